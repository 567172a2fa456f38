/*
 * Handles Firebase Cloud Messaging callbacks: messages that carry a notification payload are shown
 * through Notifications.showNotification, while token fetches and refreshes are only logged.
 * Data-only messages produce nothing but log lines.
 */
package com.cocos.game;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessageReceiver extends FirebaseMessagingService {

    /**
     * The same id is passed for every message shown.
     */
    private static final int NOTIFICATION_ID = 0;

    /**
     * Fetches the current registration token asynchronously and only logs it; on failure it logs
     * the exception and stops.
     */
    public void getToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("SCAVENGER","Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        Log.d("SCAVENGER",token);
                    }
                });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("SCAVENGER","Push notification received");

        FirebaseCrashlytics.getInstance().log("FirebaseMessageReceiver onMessageReceived");

        // Only messages with a notification payload are shown; title and body are taken from that
        // payload.
        if (remoteMessage.getNotification() != null) {
            FirebaseCrashlytics.getInstance().log("FirebaseMessageReceiver showNotification");
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();

            Notifications.showNotification(getApplicationContext(), NOTIFICATION_ID, title, body);
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("SCAVENGER", "Refreshed token: " + token);
        FirebaseCrashlytics.getInstance().log("FirebaseMessageReceiver onNewToken");
    }
}
