// Stand-in for Firebase's RemoteMessage: a push message with its notification's title and body.
package com.google.firebase.messaging;

public class RemoteMessage {
    private final Notification notification;

    /** The host's side: a message with this notification title and body (both null: data only). */
    public RemoteMessage(String title, String body) {
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Notification getNotification() { return notification; }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) { this.title = title; this.body = body; }
        public String getTitle() { return title; }
        public String getBody() { return body; }
    }
}
