/*
 * Covers UnionSDK's other features: Play purchases left unverified, the OOAP shop, the store
 * listing, share, announcements, cloud data, language, role tracking, events, device and SDK info,
 * and the privacy policy dialog. Play billing state comes from PlayBillingTestSwitch, which is
 * reset before each test. Firebase events are checked by comparing FirebaseAnalytics.LOGGED with
 * its size read before the call. What reached the server is read from SdkBackend's request log,
 * lastBody and per-user records. Calls that answer later are awaited through Outcome or
 * Outcome.await on a condition.
 */
package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.android.billingclient.api.PlayBillingTestSwitch;
import com.android.billingclient.api.Purchase;
import com.dalrevex.sdk.bean.GooglePurchase;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionShareInfo;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.http.request.ShareConfigData;
import com.dalrevex.sdk.share.ShareLinkPicture;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** UnionSDK: billing leftovers, store, customer service, share, announcements, data, events, info, privacy. */
@RunWith(RobolectricTestRunner.class)
public class UnionSDKContentJobsTest extends SdkJobSupport {
    private final UnionSDK sdk = UnionSDK.getInstance();

    @Before
    public void resetBilling() {
        // Starts every test from PlayBillingTestSwitch's reset state, so purchases owned or
        // redeemed in an earlier test do not count here.
        PlayBillingTestSwitch.reset();
    }

    @Test
    public void reissueRewardsAPaidPurchaseLeftUnverifiedAndReportsItsRevenue() throws Exception {
        signInAsGuest();
        CreateOrder order = new CreateOrder();
        order.setSkuId("gem.100");
        order.setAmount("0.99");
        order.setCurrency("USD");
        Outcome<JsonObject> created = new Outcome<>();
        UnionHttpApi.createOrder(activity, order, created, new TypeToken<Resp<JsonObject>>() {
        });
        assertEquals("success", created.await().split(" ")[0]);
        // Paid on Play, but the app closed before the receipt reached the backend.
        PlayBillingTestSwitch.own("{\"orderId\":\"GPA.7\",\"productId\":\"gem.100\",\"productType\":\"inapp\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"left-1\",\"quantity\":1,\"acknowledged\":false,\"obfuscatedProfileId\":\""
                + created.data.get("orderId").getAsString() + "\"}");
        // The size before the call, so LOGGED.get(firebase) below is the first event logged after
        // it.
        int firebase = FirebaseAnalytics.LOGGED.size();

        // reissueRewardsSilently returns before its work is done. The token leaving the owned set
        // shows the leftover purchase was handled.
        sdk.reissueRewardsSilently(activity);
        Outcome.await(() -> !PlayBillingTestSwitch.owns("left-1"));
        // Exactly one reward for the token. A second grant would mean the leftover purchase was
        // handled twice.
        assertEquals(1, backend.rewardsGranted("left-1"));
        assertTrue(FirebaseAnalytics.LOGGED.get(firebase).startsWith("revenue "));
        // The revenue event must also reach the SDK's own log. lastBody may still be null, which
        // String.valueOf turns into "null" instead of throwing.
        Outcome.await(() -> String.valueOf(backend.lastBody("/sdklog/v1/")).contains("revenue"));

        // The verified order becomes an unread customer-service message.
        Outcome<JsonObject> unread = new Outcome<>();
        sdk.getCsUnReadStatus(activity, unread);
        // The answer's message is "success" as well, so the whole answer reads "success success".
        assertEquals("success success", unread.await());
        assertEquals(1, unread.data.get("unread").getAsInt());
    }

    @Test
    public void ooapConsumesTheRedeemedProductAfterRefusingAnEmptyShopAndNoRole() {
        Outcome<List<GooglePurchase>> empty = new Outcome<>();
        sdk.getOOAPShopList(activity, empty);
        // Before sign-in nothing is redeemed, so the list query fails with -1. The whole message
        // is compared exactly.
        assertEquals("failure -1 未查询到待消费商品请先前往Google Play兑换商品再查询", empty.await());
        Outcome<List<GooglePurchase>> noRole = new Outcome<>();
        // A null role is refused with -1 and the fixed message.
        sdk.doOOAPConsume(activity, null, Collections.singletonList(new GooglePurchase("gift.rew")), noRole);
        assertEquals("failure -1 unionRole info is not set", noRole.await());

        signInAsGuest();
        Purchase redeemed = PlayBillingTestSwitch.redeem("gift.rew");
        Outcome<List<GooglePurchase>> list = new Outcome<>();
        sdk.getOOAPShopList(activity, list);
        assertEquals("success Successfully", list.await());
        // Only the SKU comes from the listed item. Amount, currency and cp order id are what a
        // game adds before consuming.
        GooglePurchase chest = new GooglePurchase(list.data.get(0).getSkuId());
        chest.setAmount(1.99);
        chest.setCurrency("USD");
        chest.setCpOrderId("cp-2");
        UnionRole role = new UnionRole();
        role.setServerId("s1");
        role.setRoleId("r7");
        Outcome<List<GooglePurchase>> consumed = new Outcome<>();
        sdk.doOOAPConsume(activity, role, Collections.singletonList(chest), consumed);
        assertEquals("success Successfully", consumed.await());
        // Each consumed item carries its own consume state.
        assertEquals("success", consumed.data.get(0).getConsumeState());
        assertFalse(PlayBillingTestSwitch.owns(redeemed.getPurchaseToken()));
        // The redeemed token is no longer owned and was rewarded exactly once.
        assertEquals(1, backend.rewardsGranted(redeemed.getPurchaseToken()));
    }

    @Test
    public void startStoreGoogleOpensTheListing() {
        // For "google" with a null third argument, startStore opens the market details URL of the
        // package.
        sdk.startStore(activity, "google", null);
        assertEquals("market://details?id=com.elrebex", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void facebookShareSucceedsOtherChannelsFailAndTheShareMessageCarriesTheUser() {
        UnionUser user = signInAsGuest();
        ShareLinkPicture link = new ShareLinkPicture();
        // Local page URL used as the shared link.
        link.shareLinkUrl = "http://127.0.0.1:38291/page/share";
        Outcome<None> shared = new Outcome<>();
        sdk.share(activity, "facebook", link, shared);
        assertEquals("success success", shared.await());

        Outcome<UnionShareInfo> message = new Outcome<>();
        sdk.getSharedMessage(activity, new ShareConfigData(), message);
        assertEquals("success success", message.await());
        // The share message links back to the signed-in user through a userId query parameter.
        assertTrue(message.data.shareLinkUrl.contains("userId=" + user.getUserId()));

        Outcome<None> twitter = new Outcome<>();
        sdk.share(activity, "twitter", link, twitter);
        assertEquals("failure -1 twitter share is not support yet", twitter.await());
    }

    @Test
    public void announcementsComeAsLatestPageAndDetail() {
        assertEquals("success", initSDK().split(" ")[0]);
        // The first announcement has an empty server id and the second is for "s1". The page query
        // for "s2" below finds only the first.
        backend.addAnnouncement("", "Welcome", "to all servers");
        backend.addAnnouncement("s1", "Maintenance", "s1 at noon");

        Outcome<JsonObject> latest = new Outcome<>();
        sdk.getAnnouncement(activity, latest);
        assertEquals("success success", latest.await());
        // The latest is the one added last, the s1 maintenance note.
        assertEquals("Maintenance", latest.data.get("title").getAsString());

        Outcome<JsonObject> missing = new Outcome<>();
        // Id 9 was never added, so the answer is failure 1009.
        sdk.getAnnouncementDetail(activity, "s1", 9, missing);
        assertEquals("failure 1009 announcement does not exist", missing.await());

        Outcome<JsonObject> page = new Outcome<>();
        sdk.getAnnouncementList(activity, "s2", 0, 10, page);
        assertEquals("success success", page.await());
        assertEquals(1, page.data.get("total").getAsInt());

        Outcome<JsonObject> detail = new Outcome<>();
        // Id 2 is the second announcement added, so its content is the s1 text.
        sdk.getAnnouncementDetail(activity, "s1", 2, detail);
        assertEquals("success success", detail.await());
        assertEquals("s1 at noon", detail.data.get("content").getAsString());
    }

    @Test
    public void cloudCustomDataIsStoredForTheUserAndAnEmptyValueIsNotSent() {
        UnionUser user = signInAsGuest();
        // No answer to the empty value is awaited. The single userInfo request counted below shows
        // that nothing was sent for it.
        sdk.setCloudCustomData(activity, "", new Outcome<>());
        Outcome<None> stored = new Outcome<>();
        sdk.setCloudCustomData(activity, "{\"stage\":3}", stored);
        assertEquals("success success", stored.await());
        assertEquals("{\"stage\":3}", backend.cloudDataOf(user.getUserId()));
        assertEquals(1, backend.requests().stream().filter("POST /api/v1/userInfo"::equals).count());
    }

    @Test
    public void languageIsKeptOnlyInLanguageUnderscoreCountryForm() {
        sdk.setLanguage(activity, "fr_FR");
        // "fr_FR" is kept. "de" has no "_COUNTRY" part, so it is ignored and "fr_FR" stays.
        sdk.setLanguage(activity, "de");
        assertEquals("fr_FR", sdk.getLanguage(activity));
    }

    @Test
    public void trackRoleUploadsTheRoleWithItsUiVersion() {
        UnionUser user = signInAsGuest();
        UnionRole role = new UnionRole();
        role.setServerId("s1");
        role.setServerName("Server 1");
        role.setRoleId("r7");
        role.setRoleName("Hero");
        HashMap<String, String> extra = new HashMap<>();
        // The UI_VERSION extra shows up as "ui_version" in the uploaded role, next to "rId"
        // holding the role id.
        extra.put("UI_VERSION", "2.1");
        sdk.trackRole(activity, role, extra);
        // trackRole uploads in the background, so the test waits until SdkBackend holds a role for
        // the user.
        Outcome.await(() -> backend.roleOf(user.getUserId()) != null);
        assertTrue(backend.roleOf(user.getUserId()).contains("\"ui_version\":\"2.1\""));
        assertTrue(backend.roleOf(user.getUserId()).contains("\"rId\":\"r7\""));
    }

    @Test
    public void gameEventsReachTheOwnLogWhileSdkEventNamesAreSkipped() {
        assertEquals("success", initSDK().split(" ")[0]);
        int firebase = FirebaseAnalytics.LOGGED.size();
        // "revenue" is an SDK event name, so logEvent skips it and Firebase's log does not grow.
        sdk.logEvent(activity, "revenue");
        assertEquals(firebase, FirebaseAnalytics.LOGGED.size());

        sdk.logEvent(activity, "game_level_up");
        // A game event reaches the SDK log endpoint, and so does one sent through
        // logEventOnlySelf.
        Outcome.await(() -> String.valueOf(backend.lastBody("/sdklog/v1/")).contains("game_level_up"));
        sdk.logEventOnlySelf(activity, "game_shop_open");
        Outcome.await(() -> String.valueOf(backend.lastBody("/sdklog/v1/")).contains("game_shop_open"));
    }

    @Test
    public void deviceAndSdkInfoDescribeTheSignedInDevice() {
        UnionUser user = signInAsGuest();
        assertEquals(user.getDeviceId(), sdk.getDeviceId(activity));
        assertEquals(sdk.getDeviceId(activity), sdk.getSystemInfo(activity, "device_id"));
        assertEquals(sdk.getAndroidId(activity), sdk.getSystemInfo(activity, "android_id"));
        assertEquals("GooglePlay", sdk.getPlatform(activity));
        // No Play services here, so no GAID: only Huawei packages fall back to the OAID.
        assertEquals("", sdk.getAdvertisingId(activity));
        MetaData.getInstance(activity).setValue("UNION_PLATFORM", "Huawei");
        try {
            // Device.get(8) is filled in later, so the test waits until it is non-empty before
            // comparing.
            Outcome.await(() -> !Device.get(8).isEmpty());
            assertEquals(Device.get(8), sdk.getAdvertisingId(activity));
        } finally {
            MetaData.getInstance(activity).setValue("UNION_PLATFORM", "GooglePlay");
        }
        assertEquals(sdk.getSdkVersion(), sdk.getSdkInfo(activity, "sdk_version"));
        // "1" because the guest sign-in ran initSDK first.
        assertEquals("1", sdk.getSdkInfo(activity, "sdk_init_status"));
        // open_status mirrors getWebOpenStatus as "1" or "0".
        assertEquals(sdk.getWebOpenStatus(activity) ? "1" : "0", sdk.getSdkInfo(activity, "open_status"));
        // An unknown key gives an empty string, not null.
        assertEquals("", sdk.getSystemInfo(activity, "no_such_key"));
    }

    @Test
    public void privacyPolicyChoiceIsAnsweredAndOpensThePolicy() {
        assertEquals("success", initSDK().split(" ")[0]);
        Outcome<String> choice = new Outcome<>();
        sdk.startPrivacyPolicy(activity, choice);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the privacy link answers with data "privacy", closes the choice dialog and
        // opens a web dialog that loads the configured privacy agreement URL.
        dialog.findViewById(Resource.getId(activity, "union_privacy_policy")).performClick();
        assertEquals("success success", choice.await());
        assertEquals("privacy", choice.data);
        assertFalse(dialog.isShowing());
        WebView page = ShadowDialog.getLatestDialog().findViewById(Resource.getId(activity, "union_web_view"));
        assertEquals(ConfigStorage.getCfg().getPrivacyAgreementUrl(), shadowOf(page).getLastLoadedUrl());
    }
}
