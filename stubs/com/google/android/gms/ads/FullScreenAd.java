// Stand-in part shared by Google Mobile Ads' InterstitialAd and RewardedAd: loads on the main looper
// (a blank unit id fails); a show starts AdActivity and reports shown, one paid event, the reward
// when there is one, then dismissed; a shown ad is spent.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Consumer;

public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback callback = new FullScreenContentCallback() {};
    private OnPaidEventListener paidListener;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected static void load(String adUnitId, Runnable loaded, Consumer<LoadAdError> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isBlank()) {
                // 1 is ERROR_CODE_INVALID_REQUEST.
                failed.accept(new LoadAdError(1, "Invalid request: blank ad unit id"));
            } else {
                loaded.run();
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener paidListener) {
        this.paidListener = paidListener;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    protected void present(Activity activity, Runnable reward) {
        boolean spent = shown;
        shown = true;
        if (!spent) {
            Log.d("AdMob", getClass().getSimpleName() + " shown " + adUnitId);
            activity.startActivity(new Intent(activity, AdActivity.class));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (spent) {
                // 1 is ERROR_CODE_AD_REUSED.
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown"));
                return;
            }
            callback.onAdShowedFullScreenContent();
            if (paidListener != null) paidListener.onPaidEvent(new AdValue(0, "USD", 0));
            reward.run();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
