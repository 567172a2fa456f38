// Stand-in for Firebase Crashlytics: log messages, non-fatal exceptions and custom keys are logged
// under the tag "Crashlytics".
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() { return INSTANCE; }
    public void log(String message) { Log.i("Crashlytics", "log " + message); }
    public void recordException(Throwable e) { Log.w("Crashlytics", "non-fatal " + e, e); }
    public void setCustomKey(String key, double value) { Log.i("Crashlytics", "key " + key + "=" + value); }
}
