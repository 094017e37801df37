/*
 * Runs Play Billing purchases, subscriptions, product queries and pre-registration rewards through
 * the SDK's billing activities, service and clients. A test BillingClient's catalogue and payment
 * result are set through addInAppProduct, addSubscription and PlayBillingTestSwitch. Each purchase
 * builds a GPPay from the visitor's id and a fixed UnionPay, starts the activity with it as the
 * "pay" extra and waits on the callback registered with the client beforehand. Backend records of
 * order, verify and granted rewards let tests check that an order is created, that tokens are
 * rewarded once and that purchases are consumed.
 */
package com.dalrevex.sdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayBillingTestSwitch;
import com.dalrevex.sdk.Outcome;
import com.dalrevex.sdk.SdkJobSupport;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.billing.bean.GPPay;
import com.dalrevex.sdk.billing.clients.PreReissuedClient;
import com.dalrevex.sdk.billing.clients.PurchaseClient;
import com.dalrevex.sdk.billing.clients.QueryClient;
import com.dalrevex.sdk.billing.clients.SubscriptionClient;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends SdkJobSupport {
    private static final Gson GSON = new Gson();
    private static final String ROLE = "{\"serverId\":\"1\",\"serverName\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"hero\"}";
    /**
     * Outcome strings for a canceled and a paid flow: status word, the code for failures, then the
     * message.
     */
    private static final String CANCELED = "failure 1 User canceled the purchase";
    private static final String PAID = "success The purchase process completed successfully";
    private String userId;

    /**
     * Resetting the switch leaves every test unpaid; prices are in micro units, so 990_000 becomes
     * $0.99 and 2_990_000 a monthly $2.99, and the visitor's id goes into every GPPay.
     */
    @Before
    public void setUp() {
        PlayBillingTestSwitch.reset();
        BillingClient.addInAppProduct("gem.100", 990_000, "USD");
        BillingClient.addSubscription("vip.sub", "P1M", 2_990_000, "USD");
        UnionHttpApi.init(app);
        userId = signInAsVisitor().getUserId();
    }

    @Test
    public void unpaidPurchaseCreatesTheOrderAndFailsWithTheCancelCode() {
        assertEquals(CANCELED, pay());
        // Even a canceled attempt posts exactly one order first.
        assertEquals(1, backend.requests().stream().filter("POST /api/v1/order"::equals).count());
    }

    @Test
    public void paidPurchaseIsVerifiedThenConsumed() throws Exception {
        // With payment on, the token sent for verification must be rewarded once and no longer
        // owned, meaning it was consumed.
        PlayBillingTestSwitch.setPaid(true);
        assertEquals(PAID, pay());
        String token = lastVerifiedToken();
        assertEquals(1, backend.rewardsGranted(token));
        assertFalse(PlayBillingTestSwitch.owns(token));
    }

    @Test
    public void receiptAlreadyVerifiedIsConsumedWithoutSecondReward() throws Exception {
        PlayBillingTestSwitch.setPaid(true);
        assertEquals(PAID, pay());
        // Puts the verified purchase back among owned items and turns payment off, leaving a
        // receipt that was already rewarded.
        PlayBillingTestSwitch.own(GSON.fromJson(backend.lastBody("/api/v1/verify"), JsonObject.class).get("receiptData").getAsString());
        PlayBillingTestSwitch.setPaid(false);
        // The leftover is verified again (refused: 1014), consumed, then a new purchase opens and is canceled.
        assertEquals(CANCELED, pay());
        String token = lastVerifiedToken();
        assertFalse(PlayBillingTestSwitch.owns(token));
        // Still one reward: the repeat verification of the same token grants nothing more.
        assertEquals(1, backend.rewardsGranted(token));
    }

    @Test
    public void subscriptionFailsUnpaidAndSucceedsPaid() throws Exception {
        // Canceled while unpaid, then paid, with exactly one reward for the paid token.
        assertEquals(CANCELED, subscribe());
        PlayBillingTestSwitch.setPaid(true);
        assertEquals(PAID, subscribe());
        assertEquals(1, backend.rewardsGranted(lastVerifiedToken()));
    }

    @Test
    public void productDetailsOfTwoIdsComeBackWithPrices() {
        Outcome<Map<String, UnionSku>> details = new Outcome<>();
        QueryClient.getInstance().initSDK(app);
        // Both ids, one in-app and one subscription, come back in one map keyed by id, with prices
        // formatted from the micro units set in setUp.
        QueryClient.getInstance().querySkuDetails(activity, Arrays.asList("gem.100", "vip.sub"), true, details);
        assertEquals("success Successfully", details.await());
        assertEquals("$0.99", details.data.get("gem.100").getPrice());
        assertEquals("$2.99", details.data.get("vip.sub").getPrice());
    }

    @Test
    public void preRegisterWithoutPurchaseReportsFailure() {
        Outcome<JsonObject> reward = new Outcome<>();
        PreReissuedClient.getInstance(app).setPurchaseCallback(reward);
        Intent intent = new Intent(app, UnionPreRegisterService.class).putExtra("unionRole", GSON.fromJson(ROLE, UnionRole.class));
        ServiceController<UnionPreRegisterService> service = Robolectric.buildService(UnionPreRegisterService.class, intent).create().startCommand(0, 1);
        // Nothing is owned, so the service reports failure with code -1 and its message.
        assertEquals("failure -1 未查询到待消费商品", reward.await());
        // Destroys the service so it does not outlive the test.
        service.destroy();
    }

    /** Pays gem.100 as UnionSDK.a does: PurchaseClient's callback, then UnionPayActivity with the "pay" extra. */
    private String pay() {
        Outcome<JsonObject> outcome = new Outcome<>();
        // Registered before the activity is built so the flow's result reaches this outcome.
        PurchaseClient.getInstance(app).setPayCallback(outcome);
        return run(UnionPayActivity.class, "gem.100", outcome);
    }

    /** Subscribes to vip.sub as UnionSDK.subscribe does. */
    private String subscribe() {
        Outcome<JsonObject> outcome = new Outcome<>();
        SubscriptionClient.getInstance(app).setPurchaseCallback(outcome);
        return run(UnionSubscriptionActivity.class, "vip.sub", outcome);
    }

    private String run(Class<? extends Activity> screen, String skuId, Outcome<?> outcome) {
        // Amount, currency and role fields match ROLE; cpOrderId is fixed.
        UnionPay pay = GSON.fromJson("{\"skuId\":\"" + skuId + "\",\"amount\":0.99,\"currency\":\"USD\",\"serverId\":\"1\","
                + "\"serverName\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"hero\",\"cpOrderId\":\"cp-1\"}", UnionPay.class);
        Intent intent = new Intent(app, screen).putExtra("pay", new GPPay(userId, pay));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        // Waited on while the activity is alive; it is torn down only after the result arrives.
        String result = outcome.await();
        controller.pause().stop().destroy();
        return result;
    }

    private String lastVerifiedToken() throws Exception {
        // The verify body's receiptData is itself a JSON string, and its purchaseToken identifies
        // the purchase both in the backend and in the switch.
        String receipt = GSON.fromJson(backend.lastBody("/api/v1/verify"), JsonObject.class).get("receiptData").getAsString();
        return new JSONObject(receipt).getString("purchaseToken");
    }
}
