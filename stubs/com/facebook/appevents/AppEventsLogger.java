// Stand-in for the Facebook SDK's AppEventsLogger: activation, events and purchases are logged
// under the tag "Facebook".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeMap;

public class AppEventsLogger {
    public static void activateApp(Application app) { Log.i("Facebook", "activateApp " + app.getPackageName()); }
    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }
    public void logEvent(String name) { logEvent(name, null); }

    /**
     * Events are only logged and never sent, unlike the Facebook SDK, which uploads them in
     * batches.
     */
    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> map = new TreeMap<>();
        if (params != null) for (String key : params.keySet()) map.put(key, params.get(key));
        Log.i("Facebook", "event " + name + " " + map);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i("Facebook", "purchase " + amount.toPlainString() + " " + currency);
    }
}
