// Stand-in for AppLovin MAX's AppLovinSdkSettings: the muted flag.
package com.applovin.sdk;

import android.util.Log;

public class AppLovinSdkSettings {
    public void setMuted(boolean muted) {
        Log.i("AppLovin", "muted " + muted);
    }
}
