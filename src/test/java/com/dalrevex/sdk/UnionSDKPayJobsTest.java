/*
 * Runs UnionSDK's payment routes. Products come from BillingClient.addInAppProduct and
 * addSubscription, and setUp has already signed in a guest. Screens the SDK starts are found by
 * polling the activity's started intents, then built with Robolectric from those intents so their
 * code runs. Web pages are found through the union_web_view of the latest dialog.
 * UNION_PACKAGE_TYPE "1" moves purchase from Play billing onto the channel-check routes, and
 * finally sets it back to "0".
 */
package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayBillingTestSwitch;
import com.android.billingclient.api.Purchase;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.billing.UnionPayActivity;
import com.dalrevex.sdk.billing.UnionPreRegisterService;
import com.dalrevex.sdk.billing.UnionSubscriptionActivity;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.pst.ui.PstActivity;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

/** UnionSDK: purchase and its routes, subscribe, product details and the pre-registration reward. */
@RunWith(RobolectricTestRunner.class)
public class UnionSDKPayJobsTest extends SdkJobSupport {
    private static final Gson GSON = new Gson();
    /**
     * Role members in JSON, wrapped in braces for Gson in preRegister. The values match the server
     * and role fields set in pay().
     */
    private static final String ROLE = "\"serverId\":\"1\",\"serverName\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"hero\"";

    @Before
    public void setUp() {
        PlayBillingTestSwitch.reset();
        // Prices are in millionths: 990_000 shows as "$0.99" and 4_990_000 as "$4.99". "P1M" is
        // the ISO 8601 period of one month.
        BillingClient.addInAppProduct("gem.100", 990_000, "USD");
        BillingClient.addSubscription("vip.sub", "P1M", 2_990_000, "USD");
        // Signs in as a guest, which also runs initSDK, so every test starts initialised and
        // signed in.
        signInAsGuest();
    }

    @After
    public void resetBilling() {
        PlayBillingTestSwitch.reset();
    }

    @Test
    public void purchaseOfTheDefaultPackagePaysThroughPlayBilling() {
        // With paid on, the billing flow completes as a payment. Without it, as in subscribe
        // below, the purchase ends as user-cancelled.
        PlayBillingTestSwitch.setPaid(true);
        Outcome<JsonObject> paid = new Outcome<>();
        UnionSDK.getInstance().purchase(activity, pay("gem.100"), paid);
        // purchase only starts UnionPayActivity. Building it from that intent runs the payment,
        // which ends in the verify request.
        Robolectric.buildActivity(UnionPayActivity.class, startedScreen(UnionPayActivity.class)).setup();
        assertEquals("success", paid.await().split(" ")[0]);
        assertTrue(backend.requests().contains("POST /api/v1/verify"));
    }

    @Test
    public void purchaseOfPackageType1FollowsTheChannelCheck() throws Exception {
        MetaData.getInstance(activity).setValue("UNION_PACKAGE_TYPE", "1");
        try {
            awaitConfig();
            // With check result "2" and an empty channel list, purchase opens the web pay page at
            // GtUrl, as the asserts below show.
            backend.setCheckPst("2", "[]");
            UnionPay noExt = pay("gem.100");
            // Without ext, the answer is an error and no web page opens.
            noExt.setExt(null);
            Outcome<JsonObject> refused = new Outcome<>();
            UnionSDK.getInstance().purchase(activity, noExt, refused);
            assertTrue(refused.await(), refused.await().startsWith("error "));
            assertNull(webPage());

            Thread.sleep(850);
            UnionSDK.getInstance().purchase(activity, pay("gem.100"), new Outcome<>());
            String page = awaitPage();
            assertTrue(page, page.startsWith(ConfigStorage.getCfg().getGtUrl() + "?userId="));
            assertTrue(page, page.contains("&skuId=gem.100&"));

            Thread.sleep(850);
            // With check result "3" and one Google Play channel, purchase starts PstActivity
            // instead of a web page.
            backend.setCheckPst("3", "[{\"name\":\"Google Play\",\"cft\":1}]");
            UnionSDK.getInstance().purchase(activity, pay("gem.100"), new Outcome<>());
            startedScreen(PstActivity.class);
        } finally {
            MetaData.getInstance(activity).setValue("UNION_PACKAGE_TYPE", "0");
        }
    }

    @Test
    public void pageHelperOpensThePayPageForTheRole() {
        awaitConfig();
        // pageHelper opens GtPyUrl. Its sid, rid, sn and rn parameters carry pay()'s server id,
        // role id, server name and role name.
        UnionSDK.getInstance().pageHelper(activity, pay("gem.100"), new Outcome<None>());
        String page = awaitPage();
        assertTrue(page, page.startsWith(ConfigStorage.getCfg().getGtPyUrl() + "?l="));
        assertTrue(page, page.contains("&sid=1&rid=r1&sn=s1&rn=hero&rl=0&sku_id=gem.100&"));
    }

    @Test
    public void subscribeRunsTheSubscriptionScreenWhichStaysUnpaid() {
        Outcome<JsonObject> subscription = new Outcome<>();
        UnionSDK.getInstance().subscribe(activity, pay("vip.sub"), subscription);
        Robolectric.buildActivity(UnionSubscriptionActivity.class, startedScreen(UnionSubscriptionActivity.class)).setup();
        // setPaid was not turned on after the reset, so the subscription screen ends with code 1
        // and the cancel message.
        assertEquals("failure 1 User canceled the purchase", subscription.await());
    }

    @Test
    public void productDetailsComeBackForIdsAndAnEmptyListIsRefused() {
        BillingClient.addInAppProduct("gem.500", 4_990_000, "USD");
        Outcome<Map<String, UnionSku>> details = new Outcome<>();
        Outcome<Map<String, UnionSku>> overlapping = new Outcome<>();
        UnionSDK.getInstance().getProductIdDetails(activity, Collections.singletonList("gem.100"), details);
        // A second query that starts before the first has answered.
        UnionSDK.getInstance().getProductIdDetails(activity, Collections.singletonList("gem.500"), overlapping);
        assertEquals("success Successfully", details.await());
        assertEquals("$0.99", details.data.get("gem.100").getPrice());
        assertEquals("success Successfully", overlapping.await());
        assertEquals("$4.99", overlapping.data.get("gem.500").getPrice());

        // An empty id list is refused with a toast. One idle runs the posted toast before it is
        // read.
        UnionSDK.getInstance().getProductIdDetails(activity, Collections.emptyList(), new Outcome<>());
        Outcome.idle();
        assertEquals("SKU must be set.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preRegisterVerifiesTheRedeemedPreRegistrationReward() {
        Purchase reward = PlayBillingTestSwitch.redeem("gift.pre");
        Outcome<JsonObject> granted = new Outcome<>();
        UnionSDK.getInstance().preRegister(activity, GSON.fromJson("{" + ROLE + "}", UnionRole.class), granted);
        Intent start = shadowOf(activity).getNextStartedService();
        // The advertising id lookup of initSDK asked for a service first.
        while (start.getComponent() == null) {
            start = shadowOf(activity).getNextStartedService();
        }
        assertEquals(UnionPreRegisterService.class.getName(), start.getComponent().getClassName());
        // startCommand runs the service, which verifies the redeemed reward. The backend must
        // grant it exactly once.
        Robolectric.buildService(UnionPreRegisterService.class, start).create().startCommand(0, 1);
        assertEquals("success", granted.await().split(" ")[0]);
        assertEquals(1, backend.rewardsGranted(reward.getPurchaseToken()));
    }

    /** The purchase as a game fills it. */
    private static UnionPay pay(String skuId) {
        UnionPay pay = new UnionPay();
        pay.setSkuId(skuId);
        pay.setSkuDesc("gems");
        pay.setAmount(0.99);
        pay.setCurrency("USD");
        pay.setCpOrderId("cp-1");
        pay.setExt("e1");
        pay.setServerId("1");
        pay.setServerName("s1");
        pay.setRoleId("r1");
        pay.setRoleName("hero");
        return pay;
    }

    /** Waits for initSDK's config (the page URLs). */
    private static void awaitConfig() {
        // A non-null GtPyUrl shows that initSDK's config has been stored.
        Outcome.await(() -> ConfigStorage.getCfg().getGtPyUrl() != null);
    }

    /** The intent of the screen the game's activity started, asserted to be of that class. */
    private Intent startedScreen(Class<? extends Activity> screen) {
        Intent started = null;
        // Polls for up to 1000 idles of at least 10 ms each. If no screen starts, started stays
        // null and the test fails at getComponent.
        for (int i = 0; i < 1000 && started == null; i++) {
            Outcome.idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The URL the SDK web page dialog loaded. */
    private String awaitPage() {
        WebView page = null;
        // Polls the same way for a web dialog. If none appears, shadowOf(null) fails the test.
        for (int i = 0; i < 1000 && page == null; i++) {
            Outcome.idle();
            page = webPage();
        }
        return shadowOf(page).getLastLoadedUrl();
    }

    /** The web view of the latest dialog, if it is the SDK web page dialog (the loading view is a dialog too). */
    private WebView webPage() {
        // Null when there is no dialog, or when the latest dialog has no union_web_view, as with
        // the loading view.
        return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(Resource.getId(activity, "union_web_view"));
    }
}
