/*
 * Schedules and cancels one local notification reminder for script, and is also the broadcast
 * receiver that shows it. Script events registered in init drive permission requests, scheduling
 * and cancelling, all of which use the activity given to init. scheduleNotification arms an
 * AlarmManager alarm whose broadcast intent targets this class with title and text extras.
 * onReceive then posts the notification, but only when the app process is not in the foreground.
 * Every alarm and notification uses the same id, so there is a single reminder slot.
 */
package com.cocos.game;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cocos.lib.JsbBridgeWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends BroadcastReceiver {
  private static final int PERMISSION_REQUEST_CODE = 10;
  private static final String NOTIFICATION_CHANEL_NAME = "Scavenger";
  private static final String NOTIFICATION_CHANEL_ID = "Scavenger_notification_channel";
  private static final String PERMISSION = "android.permission.POST_NOTIFICATIONS";
  /**
   * Used as both the PendingIntent request code and the notification id, so a new schedule
   * replaces the pending one and a new notification replaces the shown one.
   */
  private static final int NOTIFICATION_ID = 10;
  /**
   * Set only by init; the receiver path (onReceive and the static showNotification) does not use
   * it.
   */
  private AppActivity activity = null;

  /**
   * A public no-argument constructor lets the framework create the receiver when a broadcast
   * arrives.
   */
  public Notifications() {
  }

  private void setCocosListeners() {
    JsbBridgeWrapper wrapper = JsbBridgeWrapper.getInstance();

    wrapper.addScriptEventListener("requestNotificationPermission", param -> {
      requestNotificationPermission();
    });

    wrapper.addScriptEventListener("scheduleNotification", param -> {
      scheduleNotification(param);
    });

    wrapper.addScriptEventListener("cancelNotification", param -> {
      cancelNotification(param);
    });
  }

  public void init(AppActivity act) {
    activity = act;
    setCocosListeners();
  }

  @SuppressLint("MissingPermission")
  public void cancelNotification(String params) {
    try {
      JSONObject data = new JSONObject(params);

      Intent intent = new Intent(activity, Notifications.class);

      intent.putExtra("title", data.getString("title"));
      intent.putExtra("text", data.getString("text"));

      int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;

      // FLAG_IMMUTABLE exists only from API 23, so older devices use FLAG_UPDATE_CURRENT alone.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        intentFlags |= PendingIntent.FLAG_IMMUTABLE;
      }

      PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, NOTIFICATION_ID, intent, intentFlags);

      AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

      alarmManager.cancel(pendingIntent);
    }
    catch (JSONException excp) {
      AppActivity.log("Json parse error " + excp.getMessage());
    }
  }

  @SuppressLint("MissingPermission")
  public static void showNotification(Context context, int notificationId, String title, String text) {
    Intent notifyIntent = new Intent(context, AppActivity.class);

    notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    PendingIntent notifyPendingIntent = null;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      notifyPendingIntent = PendingIntent.getActivity(
              context, notificationId, notifyIntent,
              PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
    }
    else {
      notifyPendingIntent = PendingIntent.getActivity(
              context, notificationId, notifyIntent,
              PendingIntent.FLAG_ONE_SHOT);
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANEL_ID)
            .setSmallIcon(R.drawable.notify)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
            .setAutoCancel(true)
            .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
            .setOnlyAlertOnce(true)
            .setContentIntent(notifyPendingIntent)
            .setContentTitle(title)
            .setContentText(text);

    NotificationManager notificationManager =
            context.getSystemService(NotificationManager.class);

    notificationManager.notify(notificationId, builder.build());
  }

  /**
   * Scans running processes for one fixed process name; if several match, the last one decides,
   * and if none match the result is false.
   */
  public boolean isForeground(Context context) {
    boolean isInForeground = false;

    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    for(ActivityManager.RunningAppProcessInfo runningProcess:activityManager.getRunningAppProcesses()) {
      if(runningProcess.processName.equals("enjoy.games.scavenger.hunt")) {
        isInForeground = runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
      }
    }

    return isInForeground;
  }

  @Override
  public void onReceive(@NonNull Context context, @NonNull Intent intent) {
    if (isForeground(context) == false) {
      showNotification(context, NOTIFICATION_ID, intent.getStringExtra("title"), intent.getStringExtra("text"));
    }
  }

  /**
   * Creates the high-importance channel first on API 26 and later, so notifications can post even
   * where no runtime permission exists. The runtime permission is only needed from API 33.
   */
  public void requestNotificationPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANEL_ID, NOTIFICATION_CHANEL_NAME, NotificationManager.IMPORTANCE_HIGH);

      NotificationManager notificationManager =
              activity.getSystemService(NotificationManager.class);

      notificationManager.createNotificationChannel(channel);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      if (ContextCompat.checkSelfPermission(activity, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
        // Permission was granted
        AppActivity.log("Permission was granted");
      }
      else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSION)) {
        // no rationale is shown, the permission is not requested again
      }
      else {
        // Ask for permission
        try {
          // The request is posted to the UI thread, and its result is reported to the activity
          // with PERMISSION_REQUEST_CODE.
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              ActivityCompat.requestPermissions(
                      activity,
                      new String[]{PERMISSION},
                      PERMISSION_REQUEST_CODE);
            }
          });
        }
        catch (Exception excp) {
          AppActivity.log("Unable to request permission " + excp.getMessage());
        }
      }
    }
  }

  /**
   * Returns silently when the user has notifications disabled. Expects JSON with time, title and
   * text, where time is wall-clock epoch milliseconds because the alarm uses RTC_WAKEUP.
   * Scheduling again replaces any pending alarm, since the PendingIntent is the same.
   */
  public void scheduleNotification(String params) {
    NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);

    if (notificationManager.areNotificationsEnabled() == false) {
      return;
    }

    try {
      JSONObject data = new JSONObject(params);
      // Read before getBroadcast, whose FLAG_UPDATE_CURRENT would rewrite the pending alarm's text.
      long time = data.getLong("time");

      Intent intent = new Intent(activity, Notifications.class);

      intent.putExtra("title", data.getString("title"));
      intent.putExtra("text", data.getString("text"));

      int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        intentFlags |= PendingIntent.FLAG_IMMUTABLE;
      }

      PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, NOTIFICATION_ID, intent, intentFlags);

      AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

      // inexact alarm that wakes the device
      alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }
    catch (JSONException excp) {
      AppActivity.log("Json parse error " + excp.getMessage());
    }
  }
}
