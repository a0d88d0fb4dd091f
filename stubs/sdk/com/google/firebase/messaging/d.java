// Stand-in for Firebase Cloud Messaging (the real service cannot be had here): the message type
// under the name the app uses (d = RemoteMessage; a() = getFrom, b() = getData,
// c() = getNotification; d.a = Notification with a() = getBody).
package com.google.firebase.messaging;

import java.util.Map;

public class d {
    private final String from;
    private final Map<String, String> data;
    private final a notification;

    d(String from, Map<String, String> data, a notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String a() {
        return from;
    }

    public Map<String, String> b() {
        return data;
    }

    public a c() {
        return notification;
    }

    public static class a {
        private final String body;

        a(String body) {
            this.body = body;
        }

        public String a() {
            return body;
        }
    }
}
