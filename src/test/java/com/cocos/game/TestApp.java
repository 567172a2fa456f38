package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.JsbBridgeWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches the app as Android does and plays the script's side. Robolectric keeps static fields
 * from one test to the next, so the singletons start anew for each launch.
 */
final class TestApp {
    static ActivityController<AppActivity> launch() {
        for (Class<?> type : new Class<?>[]{Ads.class, Analytics.class, Dialogs.class, DownloadManager.class,
                GamesServices.class, IAP.class, RemoteConfig.class, AppActivity.class, JsbBridgeWrapper.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        ShadowLog.clear();
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    static void send(String event, String arg) {
        JsbBridgeWrapper.getInstance().dispatchEventToNative(event, arg);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** What reached the script: "eval <script>" and "event <name> <arg>" lines. */
    static List<String> script() {
        return log("Cocos");
    }

    static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
