package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Test
    public void scheduledNotificationIsShownWhenItsAlarmFiresAndCancelRemovesIt() {
        AppActivity activity = TestApp.launch().get();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

        TestApp.send("requestNotificationPermission", "");
        assertEquals("Scavenger", notifications.getNotificationChannel("Scavenger_notification_channel").getName());

        TestApp.send("scheduleNotification", "{\"title\":\"Hunt\",\"text\":\"Come back\",\"time\":1000}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(1000, alarm.getTriggerAtMs());

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // In the foreground the alarm is dropped; in the background it is shown.
        new Notifications().onReceive(activity, fired);
        assertNull(shadowOf(notifications).getNotification(10));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("enjoy.games.scavenger.hunt", 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        new Notifications().onReceive(activity, fired);
        Notification shown = shadowOf(notifications).getNotification(10);
        assertEquals("Hunt", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));

        TestApp.send("cancelNotification", "{\"title\":\"Hunt\",\"text\":\"Come back\"}");
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void pushWithANotificationIsShownAndADataOnlyOneIsNot() {
        AppActivity activity = TestApp.launch().get();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        FirebaseMessageReceiver receiver = Robolectric.buildService(FirebaseMessageReceiver.class).create().get();

        receiver.onMessageReceived(new RemoteMessage(null, null));
        assertEquals(0, shadowOf(notifications).size());

        receiver.onMessageReceived(new RemoteMessage("Sale", "Today only"));
        assertEquals("Sale", shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
