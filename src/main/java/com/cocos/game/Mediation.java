/*
 * Holds the shared base for ad-network adapters: subclasses implement loading, showing and
 * callbacks for interstitial, rewarded and banner ads, while this class keeps their public state
 * fields and two shared helpers. The reload methods retry failed full-screen loads on the main
 * looper with growing delays, counting failures per ad type. The close-button helper waits a fixed
 * time after an ad activity is shown, then overlays a button that finishes that activity. Listener
 * interfaces define the callbacks that subclasses report through.
 */
package com.cocos.game;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public abstract class Mediation {
  public static enum AdState {
    NOTLOADED,
    LOADING,
    LOADED
  }

  public AppActivity activity = null;
  public AdState interstitialState = AdState.NOTLOADED;
  public AdState rewardState = AdState.NOTLOADED;
  public AdState bannerState = AdState.NOTLOADED;
  public boolean rewardIsEarned = false;
  /**
   * Failure counters read by the reload methods to pick the retry delay; they are incremented
   * there and are not reset in this class.
   */
  public int interstitialFails = 0;
  public int rewardedFails = 0;
  public RewardListener  mRewardAdListener;
  public InterstitialListener mInterstitialAdListener;
  public BannerListener mBannerAdListener;
  public PaidEventListener mPaidEventListener;
  /**
   * Protected so subclasses can read or clear it; while true, showActivityCloseButton returns at
   * once.
   */
  protected boolean customCrossScheduled = false;
  private static final int bannerLoadDelay = 30000;
  private static final int delayBeforeCustomCross = 30000;
  /**
   * Retry delays in milliseconds, indexed by failure count minus one, so only three retries can be
   * scheduled.
   */
  private static final int[] videoLoadDelay = {5000, 15000, 30000};

  public abstract void init(AppActivity act, InitListener listener);
  public abstract String setInterstitialAdUnit(String unit);
  public abstract void setInterstitialCallbacks(InterstitialListener listener);
  public abstract void showInterstitial();
  public abstract void loadInterstitial();
  public abstract boolean isInterstitialLoaded();
  public abstract String setRewardedAdUnit(String unit);
  public abstract void setRewardedCallbacks(RewardListener listener);
  public abstract void showRewarded();
  public abstract void loadRewarded();
  public abstract boolean isRewardedLoaded();
  public abstract String setBannerAdUnit(String unit);
  public abstract void loadBanner();
  public abstract void addBanner(BannerListener listener);
  public abstract boolean isBannerAdded();
  public abstract void hideBanner();
  public abstract void showBanner();
  public abstract void setPaidEventListener(PaidEventListener listener);
  public abstract boolean isAdsActivity(String className);

  /**
   * Counts the failure and schedules a retry on the main thread. Example: the first failure waits
   * 5000 ms, the second 15000, the third 30000; the fourth stops retrying and only resets the
   * state.
   */
  public void reloadRewarded() {
    ++rewardedFails;

    if (rewardedFails < 4) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          // The state is reset inside the delayed task, just before loadRewarded, not when the
          // retry is scheduled.
          rewardState = AdState.NOTLOADED;

          loadRewarded();
        }
      }, videoLoadDelay[rewardedFails - 1]);
    }
    else {
      rewardState = AdState.NOTLOADED;
    }
  }

  /**
   * Same backoff as reloadRewarded, using the interstitial counter and state.
   */
  public void reloadInterstitial() {
    ++interstitialFails;

    if (interstitialFails < 4) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          interstitialState = AdState.NOTLOADED;

          loadInterstitial();
        }
      }, videoLoadDelay[interstitialFails - 1]);
    }
    else {
      interstitialState = AdState.NOTLOADED;
    }
  }

  /**
   * Builds the overlay on the ad activity's UI thread: a full-size transparent layout padded 50
   * px, holding an 80 by 80 px transparent button.
   */
  private void drawCloseButton(final Activity adActivity) {
    adActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final ViewGroup layout = adActivity.findViewById(android.R.id.content);

        final LinearLayout crossLayout = new LinearLayout(adActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        crossLayout.setLayoutParams(layoutParams);
        crossLayout.setGravity(Gravity.TOP);
        crossLayout.setPadding(50, 50, 50, 50);
        crossLayout.setBackgroundColor(Color.TRANSPARENT);
        // A high elevation draws the overlay above views the ad itself adds to the content root.
        crossLayout.setZ(1000.0f);

        ImageButton btnClose = new ImageButton(adActivity);

        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(80, 80);

        btnClose.setLayoutParams(btnLayoutParams);
        btnClose.setBackgroundColor(Color.TRANSPARENT);
        btnClose.setImageResource(R.drawable.close);

        // Tapping finishes the ad activity directly and then logs a custom-close analytics event.
        btnClose.setOnClickListener(v -> {
          adActivity.finish();
          Analytics.logYAMetricaEvent("ad_custom_close", "{}");
        });

        crossLayout.addView(btnClose);

        // The overlay is added only when the content root is one of these three layout types;
        // otherwise the button is built but never shown.
        if (layout instanceof RelativeLayout || layout instanceof LinearLayout || layout instanceof FrameLayout) {
          layout.addView(crossLayout);
        }
      }
    });
  }

  /**
   * Schedules the cross at most once while the flag is set. A null activity still sets the flag
   * and schedules the task, which then draws nothing.
   */
  public void showActivityCloseButton(@Nullable final Activity adActivity) {
    if (customCrossScheduled == true) {
      return;
    }

    customCrossScheduled = true;

    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        // Checked after the 30000 ms delay, so the activity's class name must still be recognised
        // as an ad activity by the subclass at that point.
        if (adActivity != null && isAdsActivity(adActivity.getClass().getName())) {
          drawCloseButton(adActivity);
        }
      }
    }, delayBeforeCustomCross);
  }

  interface InitListener {
    void onInitComplete(String status);
  }

  interface InterstitialListener {
    void onAdLoaded();
    void onAdFailedToLoad(String code, String message);
    void onAdLoadStarted();
    void onAdDismissed();
    void onAdFailedToShow(String code, String message);
    void onAdShown();
  }

  interface RewardListener {
    void onUserEarnedReward();
    void onAdLoaded();
    void onAdFailedToLoad(String code, String message);
    void onAdLoadStarted();
    void onAdDismissed();
    void onAdFailedToShow(String code, String message);
    void onAdShown();
  }

  interface BannerListener {
    void onAdLoadStarted();
    void onAdFailedToLoad(String code, String message);
    void onAdLoaded();
  }

  interface PaidEventListener {
    void onPaidEvent(Bundle params);
  }
}
