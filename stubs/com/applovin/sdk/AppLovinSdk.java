// Stand-in for AppLovin MAX's AppLovinSdk: one per application, initialize logs its configuration
// (tag "AppLovin") and reports onSdkInitialized later on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static final Map<Context, AppLovinSdk> INSTANCES = new WeakHashMap<>();
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public static synchronized AppLovinSdk getInstance(Context context) {
        return INSTANCES.computeIfAbsent(context.getApplicationContext(), app -> new AppLovinSdk());
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        Log.i("AppLovin", "initialize sdkKey=" + config.sdkKey + " mediationProvider=" + config.mediationProvider);
        // Success is reported with an empty configuration and no server contact, unlike AppLovin
        // MAX, which contacts its servers first.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }
}
