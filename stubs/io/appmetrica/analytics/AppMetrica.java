// Stand-in for AppMetrica: activation and each report are logged with their fields under the tag
// "AppMetrica".
package io.appmetrica.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Activation and reports go only to the log, where the real library sends them to AppMetrica's
 * servers.
 */
public final class AppMetrica {
    private static void log(String line) { Log.i("AppMetrica", line); }

    public static void activate(Context context, AppMetricaConfig config) {
        log("activate " + context.getPackageName() + " apiKey=" + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application app) { log("activityAutoTracking " + app.getPackageName()); }
    public static void reportEvent(String name, Map<String, Object> attributes) { log("event " + name + " " + new TreeMap<>(attributes)); }
    public static void reportEvent(String name, String json) { log("event " + name + " " + json); }
    public static void reportError(String identifier, String message) { log("error " + identifier + ": " + message); }
    public static void reportAdRevenue(AdRevenue adRevenue) { log("adRevenue " + adRevenue); }
    public static void reportRevenue(Revenue revenue) { log("revenue " + revenue); }

    public static void reportExternalAttribution(ExternalAttribution attribution) {
        log("externalAttribution " + attribution.source() + " " + new TreeMap<>(attribution.data()));
    }
}
