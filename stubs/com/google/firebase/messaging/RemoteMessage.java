// Stand-in for Firebase Cloud Messaging's RemoteMessage: the message is the bundle it arrived in;
// the notification's title and body are its "gcm.notification.title" and "gcm.notification.body".
package com.google.firebase.messaging;

import android.os.Bundle;
import androidx.collection.ArrayMap;
import java.util.Map;

public class RemoteMessage {
    public final Bundle bundle;
    /** The data payload, built on first use. */
    public ArrayMap<String, String> dataMap;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The bundle's String values, without the keys the messaging service reserves. */
    public Map<String, String> getData() {
        if (dataMap == null) {
            dataMap = new ArrayMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    dataMap.put(key, (String) value);
                }
            }
        }
        return dataMap;
    }

    public Notification getNotification() {
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        return title == null && body == null ? null : new Notification(title, body);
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
