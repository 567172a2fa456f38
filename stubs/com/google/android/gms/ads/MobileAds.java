// Stand-in for Google Mobile Ads' MobileAds: initialization completes on the main looper with no
// mediation adapters.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Map;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.d("AdMob", "MobileAds.initialize");
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(() -> Map.of()));
    }

    public static void setAppMuted(boolean muted) {
        Log.d("AdMob", "MobileAds.setAppMuted " + muted);
    }
}
