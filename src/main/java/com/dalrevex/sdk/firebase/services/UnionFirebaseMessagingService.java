/*
 * Handles Firebase Cloud Messaging callbacks: messages with a notification part are shown as a
 * local notification that reopens the app's current activity, and refreshed push tokens are
 * uploaded for the signed-in user. Data-only messages are only logged. A notification appears only
 * when LifecycleCallback.CREATE has a current activity and a launcher icon can be found; otherwise
 * nothing is shown.
 */
package com.dalrevex.sdk.firebase.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.firebase.features.AdditionalFeatures;

public class UnionFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.print("UnionFirebaseMessagingService - onMessageReceived", "From: ", remoteMessage.getFrom());

        // getNotification is null for data-only messages, which therefore produce no notification.
        if (remoteMessage.getNotification() != null) {
            Logger.print("UnionFirebaseMessagingService - onMessageReceived", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }

    }

    @Override
    public void onNewToken(String token) {
        Logger.print("UnionFirebaseMessagingService - onNewToken", "Refreshed token: ", token);

        sendRegistrationToServer(token);

    }

    private void sendRegistrationToServer(String token) {
        // Only a signed-in user has a token record on the server.
        if (AuthManager.accessTokenIsExist(this)) {
            // Uploads the token together with the current login user's id, passing null as the
            // last argument.
            AdditionalFeatures.uploadFirebaseToken(getApplicationContext(), AuthManager.currentLoginUser(this).getUserId(), token, null);
        }
    }

    private void sendNotification(String title, String messageBody) {

        // Without a tracked activity there is no target class for the tap intent, so no
        // notification is shown.
        if (LifecycleCallback.CREATE.getCurrentActivity() == null) return;

        Intent intent = new Intent(this, LifecycleCallback.CREATE.getCurrentActivity().getClass());

        // CLEAR_TOP makes a tap bring back an existing instance of that activity and close any
        // activities above it in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions; request code 0
        // is used for every notification.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Icon lookup order is drawable ic_launcher, then mipmap ic_launcher, then drawable
        // ic_default_launcher; 0 means the resource was not found.
        int icon = Resource.getDrawable(getApplicationContext(), "ic_launcher");
        if (icon == 0) {
            icon = Resource.getMipmap(getApplicationContext(), "ic_launcher");
            if (icon == 0) {
                icon = Resource.getDrawable(getApplicationContext(), "ic_default_launcher");
            }
        }

        if (icon == 0) {
            return;
        }

        // The UNION_APP_ID meta-data value is used as the channel id both for the builder and for
        // the channel created below, so the two match.
        String channelId = MetaData.getInstance(getApplicationContext()).getValue("UNION_APP_ID");
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(contentIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Notification",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists does not change its settings, so
            // repeating this on every message has no effect after the first.
            notificationManager.createNotificationChannel(channel);
        }

        // A fixed notification id of 0 makes each new message replace the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
