/*
 * Gets the Firebase Cloud Messaging token, keeps the last one received in a static field and
 * uploads it for a user through UnionHttpApi. Both fetch paths update the same field.
 * firebaseToken returns at once without waiting, while the first uploadFirebaseToken waits for the
 * fetch and only then calls the overload that sends. A failed fetch reaches the dispatcher as an
 * error through DispatcherManager.
 */
package com.dalrevex.sdk.firebase.features;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.UploadFirebaseToken;

public class AdditionalFeatures {

    /**
     * The last FCM token fetched; "" until the first fetch completes.
     */
    private static String token = "";

    /**
     * Starts a token fetch and returns the token known so far.
     */
    public static String firebaseToken() {
        // The result arrives later, so the first call returns "" and later calls return the token
        // from an earlier fetch.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    token = task.getResult();
                }
            }
        });
        return token;
    }

    /**
     * Fetches the current FCM token and uploads it for the user.
     */
    public static void uploadFirebaseToken(final Context context, final String userId, final Dispatcher<None> dispatcher) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    token = task.getResult();
                    // Passes the token just received rather than reading the field again.
                    uploadFirebaseToken(context, userId, token, dispatcher);
                } else {
                    // A failed fetch sends nothing and passes the task's exception on.
                    DispatcherManager.getInstance().onError(dispatcher, task.getException());
                }
            }
        });
    }

    public static void uploadFirebaseToken(Context context, String userId, String token, Dispatcher<None> dispatcher) {
        UnionHttpApi.uploadFirebaseToken(context, new UploadFirebaseToken(userId, token), dispatcher, new TypeToken<Resp<None>>() {
        });
    }

    /**
     * Asks Play services to prompt the user to install, update or enable them on this activity.
     */
    public static void makeGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
    }
}
