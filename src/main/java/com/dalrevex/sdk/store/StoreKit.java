package com.dalrevex.sdk.store;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;

/**
 * Opens Google Play pages: the app's listing (for a review or an update) and the subscription
 * centre.
 */
public class StoreKit {

    /**
     * Opens this app's Play listing, where the player leaves the review, then answers None.
     */
    public void googleReview(Activity activity, Dispatcher<None> dispatcher) {
        gotoMarket(activity, activity.getPackageName());
        DispatcherManager.getInstance().onSuccess(dispatcher, "success", new None());
    }

    /**
     * Opens the Play Store app on the listing, or the listing web page when no store app is there.
     */
    public void gotoMarket(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Logger.print("StoreKit - gotoMarket", e.getMessage());
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public void openStoreSubscriptions(Activity activity, String skuId) {
        String url = "https://play.google.com/store/account/subscriptions?sku=" + Uri.encode(skuId) + "&package=" + activity.getPackageName();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
