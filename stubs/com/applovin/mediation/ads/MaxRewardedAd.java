// Stand-in for AppLovin MAX's MaxRewardedAd: one per unit and app; a show also rewards.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<Context, Map<String, MaxRewardedAd>> INSTANCES = new WeakHashMap<>();

    private MaxRewardedAd(String unit) {
        super(unit);
    }

    public static synchronized MaxRewardedAd getInstance(String unit, Activity activity) {
        return INSTANCES.computeIfAbsent(activity.getApplicationContext(), app -> new HashMap<>())
                .computeIfAbsent(unit, MaxRewardedAd::new);
    }
}
