// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage, read from the extras of a
// MESSAGING_EVENT intent: "from", and "title"/"body" of the notification payload.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data == null ? new Bundle() : data;
    }

    public String getFrom() {
        return data.getString("from");
    }

    public Notification getNotification() {
        if (data.getString("title") == null && data.getString("body") == null) {
            return null;
        }
        return new Notification(data.getString("title"), data.getString("body"));
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
