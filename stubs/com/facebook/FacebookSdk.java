// Stand-in for the Facebook SDK's FacebookSdk: each call is logged under the tag "Facebook".
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static void log(String line) { Log.i("Facebook", line); }

    /**
     * This only logs and sets up no SDK state, unlike the Facebook SDK, which initializes here.
     */
    public static void sdkInitialize(Context context) { log("sdkInitialize " + context.getPackageName()); }
    public static void setIsDebugEnabled(boolean on) { log("debug=" + on); }
    public static void addLoggingBehavior(LoggingBehavior behavior) { log("loggingBehavior " + behavior); }
    public static void setAutoLogAppEventsEnabled(boolean on) { log("autoLogAppEvents=" + on); }
    public static void setAdvertiserIDCollectionEnabled(boolean on) { log("advertiserIDCollection=" + on); }
    public static void setAutoInitEnabled(boolean on) { log("autoInit=" + on); }
    public static void fullyInitialize() { log("fullyInitialize"); }
}
