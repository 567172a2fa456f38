// Stand-in for Google Mobile Ads' RewardedAd: loads on the main looper (a blank unit id fails); a show
// starts AdActivity and reports shown, one paid event, the reward, dismissed; a shown ad is spent.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.*;

public class RewardedAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isBlank()) {
                // 1 is ERROR_CODE_INVALID_REQUEST.
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: blank ad unit id"));
            } else {
                loadCallback.onAdLoaded(new RewardedAd(adUnitId));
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

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        boolean spent = shown;
        shown = true;
        if (!spent) {
            Log.d("AdMob", "rewarded shown " + adUnitId);
            activity.startActivity(new Intent(activity, AdActivity.class));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback events = callback != null ? callback : new FullScreenContentCallback() {};
            if (spent) {
                // 1 is ERROR_CODE_AD_REUSED.
                events.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown"));
                return;
            }
            events.onAdShowedFullScreenContent();
            if (paidListener != null) paidListener.onPaidEvent(new AdValue(0, "USD", 0));
            rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
            events.onAdDismissedFullScreenContent();
        });
    }
}
