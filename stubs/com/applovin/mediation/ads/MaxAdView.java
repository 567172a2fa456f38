// Stand-in for AppLovin MAX's banner MaxAdView: a load reports later (a blank unit fails), then one
// revenue event; auto refresh is logged.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private final String unit;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String unit, Context context) {
        super(context);
        this.unit = unit;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        FullscreenAd.later(() -> {
            MaxError error = FullscreenAd.loadResult("MaxAdView", unit);
            MaxAd ad = new MaxAd(unit);
            if (error != null) listener.onAdLoadFailed(unit, error);
            else {
                listener.onAdLoaded(ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    /**
     * This only logs and never reloads the banner. AppLovin MAX banners reload on their own while
     * auto refresh is on.
     */
    public void startAutoRefresh() {
        Log.i("AppLovin", "autoRefresh on " + unit);
    }

    public void stopAutoRefresh() {
        Log.i("AppLovin", "autoRefresh off " + unit);
    }
}
