// Stand-in for what AppLovin MAX's interstitial and rewarded ads share: a load or show reports later;
// a show starts AppLovinFullscreenActivity and spends the ad. Logs under "AppLovin".
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

class FullscreenAd {
    private final String unit;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    FullscreenAd(String unit) {
        this.unit = unit;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        later(() -> {
            // Any non-blank unit loads at once, with no network request. AppLovin MAX can fail a
            // load when no ad fills.
            MaxError error = loadResult(getClass().getSimpleName(), unit);
            ready = error == null;
            if (listener == null) return;
            if (ready) listener.onAdLoaded(new MaxAd(unit));
            else listener.onAdLoadFailed(unit, error);
        });
    }

    public void showAd(Activity activity) {
        MaxAd ad = new MaxAd(unit);
        if (!ready) {
            later(() -> {
                if (listener != null) listener.onAdDisplayFailed(ad, new MaxError(-24, "Ad is not ready"));
            });
            return;
        }
        ready = false;
        Log.i("AppLovin", "show " + getClass().getSimpleName() + " unit=" + unit);
        activity.startActivity(new Intent(activity, AppLovinFullscreenActivity.class));
        // Display, revenue, reward and hidden are all reported in one posted task, and no real ad
        // appears. In AppLovin MAX, hidden comes only when the user closes the ad.
        later(() -> {
            MaxAdListener l = listener;
            if (l != null) l.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (this instanceof MaxRewardedAd && l instanceof MaxRewardedAdListener r) r.onUserRewarded(ad, new MaxReward());
            if (l != null) l.onAdHidden(ad);
        });
    }

    /** Logs a load's outcome; gives the error for a null or blank unit, else null. */
    static MaxError loadResult(String kind, String unit) {
        if (unit == null || unit.isBlank()) {
            Log.i("AppLovin", "load failed " + kind + " unit=" + unit);
            return new MaxError(-5001, "Ad unit id is blank");
        }
        Log.i("AppLovin", "loaded " + kind + " unit=" + unit);
        return null;
    }

    static void later(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
