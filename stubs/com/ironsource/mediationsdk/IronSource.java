// Stand-in for IronSource's mediation SDK entry: the lifecycle calls are logged (tag "IronSource").
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

public class IronSource {
    public static void onPause(Activity activity) {
        Log.i("IronSource", "onPause " + activity.getClass().getName());
    }

    public static void onResume(Activity activity) {
        Log.i("IronSource", "onResume " + activity.getClass().getName());
    }
}
