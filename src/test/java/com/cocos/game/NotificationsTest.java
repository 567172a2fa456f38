/*
 * Checks local and push notifications from outside: bridge events schedule or cancel an alarm
 * whose intent targets the Notifications receiver, the receiver posts a notification only when the
 * app is in the background, and FirebaseMessageReceiver posts pushes and logs tokens. Results are
 * read from Robolectric's shadows of NotificationManager, AlarmManager and ActivityManager and
 * from the "SCAVENGER" log, with a fresh TestApp launch per test.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.cocos.lib.JsbBridgeWrapper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * The framework's runtime permission for posting notifications, written out as text.
     */
    private static final String PERMISSION = "android.permission.POST_NOTIFICATIONS";

    @Test
    public void permissionIsAskedOnTheUiThreadUnlessGranted() throws InterruptedException {
        AppActivity activity = TestApp.launch().get();

        // The script's events come from the game thread.
        Thread game = new Thread(() -> JsbBridgeWrapper.getInstance().dispatchEventToNative("requestNotificationPermission", ""));
        game.start();
        game.join();
        // The channel already exists once the game thread returns, before any looper run, while
        // the permission request, asserted null next, waits for the main looper.
        assertEquals("Scavenger", activity.getSystemService(NotificationManager.class)
                .getNotificationChannel("Scavenger_notification_channel").getName());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        TestApp.idle();
        // After idle() the request has run on the UI thread, with request code 10.
        assertEquals(PERMISSION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
        // A new launch after granting asks nothing and logs that the permission is held.
        activity = TestApp.launch().get();
        TestApp.send("requestNotificationPermission", "");
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(TestApp.log("SCAVENGER").contains("Permission was granted"));
    }

    @Test
    public void aScheduleSetsOneAlarmThatALaterScheduleReplacesAndCancelRemoves() {
        AppActivity activity = TestApp.launch().get();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

        TestApp.send("scheduleNotification", "{\"title\":\"Hunt\",\"text\":\"Come back\",\"time\":1000}");
        TestApp.send("scheduleNotification", "{\"title\":\"Hunt\",\"text\":\"Clues wait\",\"time\":2000}");
        // The second schedule replaced the first instead of adding an alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // time goes straight into the trigger: 2000 gives an RTC_WAKEUP alarm at 2000 ms.
        assertEquals(2000, alarm.getTriggerAtMs());
        // The PendingIntent's saved intent is what the receiver gets when the alarm fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Notifications.class.getName(), fired.getComponent().getClassName());
        assertEquals("Clues wait", fired.getStringExtra("text"));

        // JSON without a field is only logged: the pending alarm keeps its time and text.
        TestApp.send("scheduleNotification", "{\"title\":\"Hunt\",\"text\":\"Other\"}");
        TestApp.send("cancelNotification", "{\"title\":\"Hunt\"}");
        // One parse error for the schedule missing time and one for the cancel missing text.
        assertEquals(2, TestApp.log("SCAVENGER").stream().filter(line -> line.startsWith("Json parse error")).count());
        alarm = alarms.peekNextScheduledAlarm();
        assertEquals(2000, alarm.getTriggerAtMs());
        assertEquals("Clues wait", shadowOf(alarm.operation).getSavedIntent().getStringExtra("text"));

        TestApp.send("cancelNotification", "{\"title\":\"Hunt\",\"text\":\"Clues wait\"}");
        // A cancel with the same title and text removes the alarm.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void nothingIsScheduledWhenNotificationsAreTurnedOff() {
        AppActivity activity = TestApp.launch().get();
        // With notifications turned off in the system, a schedule sets no alarm.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);

        TestApp.send("scheduleNotification", "{\"title\":\"Hunt\",\"text\":\"Come back\",\"time\":1000}");
        assertEquals(0, shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void aFiredAlarmIsShownOnlyWhenTheAppIsNotInTheForeground() {
        AppActivity activity = TestApp.launch().get();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        TestApp.send("scheduleNotification", "{\"title\":\"Hunt\",\"text\":\"Come back\",\"time\":1000}");
        // The intent the alarm would deliver, taken from its PendingIntent.
        Intent fired = shadowOf(shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation).getSavedIntent();

        // Just after launch the app counts as foreground, so the receiver posts nothing.
        new Notifications().onReceive(activity, fired);
        assertEquals(0, shadowOf(notifications).size());

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        // Reporting the app's process as cached makes it count as background for the receiver.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        new Notifications().onReceive(activity, fired);
        // Alarm notifications are posted under id 10.
        Notification shown = shadowOf(notifications).getNotification(10);
        assertEquals("Hunt", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notify, shown.getSmallIcon().getResId());
        assertNotNull(shown.getLargeIcon());
        // Tapping the notification opens AppActivity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aPushIsShownOnlyWithANotificationAndTokensAreLogged() {
        AppActivity activity = TestApp.launch().get();
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        TestApp.idle();
        // The app logs the token once the main looper has run.
        assertTrue(TestApp.log("SCAVENGER").contains(token.getResult()));

        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        FirebaseMessageReceiver receiver = Robolectric.buildService(FirebaseMessageReceiver.class).create().get();
        // A message with neither title nor body shows nothing.
        receiver.onMessageReceived(new RemoteMessage(null, null));
        assertEquals(0, shadowOf(notifications).size());

        receiver.onMessageReceived(new RemoteMessage("Sale", "Today only"));
        // Pushes are posted under id 0, unlike the alarm's 10.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today only", shown.extras.getString(Notification.EXTRA_TEXT));

        receiver.onNewToken("fresh");
        assertTrue(TestApp.log("SCAVENGER").contains("Refreshed token: fresh"));
    }
}
