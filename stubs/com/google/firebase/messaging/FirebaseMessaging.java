// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): the registration token
// is derived from the app's data (package name and ANDROID_ID); topics are kept in memory.
package com.google.firebase.messaging;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public final Set<String> topics = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Computed on the device, unlike Firebase, which obtains the token from its servers.
     */
    public Task<String> getToken() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Tasks.forResult("fcm-" + UUID.nameUUIDFromBytes((context.getPackageName() + ":fcm:" + androidId).getBytes()));
    }

    /**
     * Only updates the set, unlike Firebase, which also registers the subscription remotely.
     */
    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }
}
