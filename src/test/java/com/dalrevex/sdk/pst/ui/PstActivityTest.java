/*
 * Drives the payment-channel chooser end to end. pstHelper gets a game activity, an order and a
 * two-channel list. The chooser intent it starts is used to build PstActivity, and tapping the
 * first row must hand the order to UnionPayActivity and close the chooser. Robolectric records
 * started activities instead of running them, so each step reads the next started intent from the
 * game activity's shadow.
 */
package com.dalrevex.sdk.pst.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.billing.UnionPayActivity;
import com.dalrevex.sdk.billing.bean.GPPay;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.pst.bean.PstResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PstActivityTest {
    private static final Gson GSON = new Gson();

    @Test
    public void listsTheChannelsAndCarriesThePurchaseOnThroughGooglePlay() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Parsed from JSON so no setters are needed; skuId is the value the purchase intent is
        // checked for at the end.
        UnionPay pay = GSON.fromJson("{\"skuId\":\"gem.100\",\"amount\":0.99,\"currency\":\"USD\",\"serverId\":\"1\",\"serverName\":\"s1\","
                + "\"roleId\":\"r1\",\"roleName\":\"hero\",\"cpOrderId\":\"cp-1\"}", UnionPay.class);
        // The cft values 1 and 2 give two rows, and only the second carries an ad tip, which the
        // row's tip view must show.
        PstResult pst = GSON.fromJson("{\"psts\":\"3\",\"pstChannelList\":[{\"name\":\"Google Play\",\"cft\":1},"
                + "{\"name\":\"Web\",\"cft\":2,\"ad\":\"+10%\"}]}", PstResult.class);
        // The callback is empty because the checks look at started intents, not at the
        // dispatcher's answer.
        UnionSDK.getInstance().pstHelper(game, pay, pst, (DispatcherSuccess<JsonObject>) (message, data) -> {
        });
        // pstHelper does not show the chooser itself; it starts an activity from game, and that
        // intent is replayed into PstActivity so the screen receives whatever pstHelper put in it.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        PstActivity screen = Robolectric.buildActivity(PstActivity.class, chooser).setup().get();

        ListView channels = screen.findViewById(Resource.getId(screen, "union_pst_channels"));
        assertEquals(2, channels.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so each position can be checked
        // without laying out the list.
        View web = channels.getAdapter().getView(1, null, channels);
        assertEquals("+10%", ((TextView) web.findViewById(Resource.getId(screen, "tv_pst_channel_choose_tip"))).getText().toString());
        View play = channels.getAdapter().getView(0, null, channels);
        assertEquals("Google Play", ((TextView) play.findViewById(Resource.getId(screen, "tv_pst_channel_choose_name"))).getText().toString());
        play.findViewById(Resource.getId(screen, "lin_pst_channel_choose")).performClick();

        // The purchase is read from the game activity's shadow again, and its "pay" extra must
        // arrive as a GPPay that keeps the original skuId.
        Intent purchase = shadowOf(game).getNextStartedActivity();
        assertEquals(UnionPayActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("gem.100", ((GPPay) purchase.getSerializableExtra("pay")).getSkuId());
        assertTrue(screen.isFinishing());
    }
}
