// Stand-in for Firebase Analytics: each event is logged with its parameters under the tag
// "FirebaseAnalytics".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) { return new FirebaseAnalytics(); }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> map = new TreeMap<>();
        if (params != null) for (String key : params.keySet()) map.put(key, params.get(key));
        Log.i("FirebaseAnalytics", "event " + name + " " + map);
    }
}
