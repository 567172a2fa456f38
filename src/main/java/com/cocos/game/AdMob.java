/*
 * Adapts the Google Mobile Ads SDK to the Mediation type: it owns one banner view, one
 * interstitial and one rewarded ad, and tracks each in inherited state fields. init must run
 * first, since it stores the activity every other method uses. The set*AdUnit methods pick unit
 * ids, and setInterstitialCallbacks and setRewardedCallbacks must run before the matching load,
 * which passes the callbacks built there. A successful load stores the ad and wires its show and
 * paid-event callbacks. Dismissal or show failure clears it so the next load can start. Paid
 * events from all formats reach one shared listener as a Bundle.
 */
package com.cocos.game;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.ads.metadata.MetaData;

import ads.AdUnitIds;

import java.util.Map;

public class AdMob extends Mediation {
    private static final String AD_BANNER_UNIT_TEST = "ca-app-pub-3940256099942544/6300978111";
    private static final String AD_INTERSTITIAL_UNIT_TEST = "ca-app-pub-3940256099942544/1033173712";
    private static final String AD_REWARDED_UNIT_TEST = "ca-app-pub-3940256099942544/5224354917";
    /**
     * Unit ids chosen by the set*AdUnit methods; each must be set before the matching add or load
     * call, which passes it to the SDK.
     */
    private String adBannerUnit;
    private String adInterstitialUnit;
    private String adRewardedUnit;
    /**
     * Null until addBanner runs; isBannerAdded tests it, while hideBanner and showBanner use it
     * without a check.
     */
    private AdView mBannerAdView;
    /**
     * Holds the interstitial only from a successful load until its dismissal or show failure;
     * isInterstitialLoaded is a null test on it.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Built by setInterstitialCallbacks and reused for every InterstitialAd.load call.
     */
    private InterstitialAdLoadCallback mInterstitialAdLoadCallback;
    /**
     * Same lifecycle as mInterstitialAd, for the rewarded format.
     */
    private RewardedAd mRewardedAd;
    private RewardedAdLoadCallback mRewardedAdLoadCallback;

    private AdSize getBannerAdSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics fills in the default display's size; the width below is pixels divided by
        // density, truncated to int, e.g. 1080 px at density 2.75 gives 392.7, so 392 dp.
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Banner width in dp across the full screen width
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this.activity, (int) (displayMetrics.widthPixels / displayMetrics.density));
    }

    /**
     * Packs one paid event into a Bundle for mPaidEventListener. Revenue goes from micros to
     * currency units, e.g. 1,500,000 micros becomes 1.5, while currency code and precision type
     * are copied unchanged and adSource carries the mediation adapter class that served the ad.
     */
    private Bundle getPaidEventParams(AdValue adValue, String adFormat, String adSource, String unitName) {
        double revenue = adValue.getValueMicros() / 1000000.0d;
        Bundle bundle = new Bundle();
        bundle.putString("platform", "AdMob");
        bundle.putString("adSource", adSource);
        bundle.putString("adFormat", adFormat);
        bundle.putString("unitName", unitName);
        bundle.putDouble("revenue", revenue);
        bundle.putString("currency", adValue.getCurrencyCode());
        bundle.putInt("precision", adValue.getPrecisionType());
        return bundle;
    }

    /**
     * Builds the banner view, wraps it in a RelativeLayout added over the activity content, and
     * starts its first load. adBannerUnit must be set first; each further call adds another layout
     * and replaces mBannerAdView.
     */
    @Override
    public void addBanner(final Mediation.BannerListener bannerListener) {
        this.mBannerAdView = new AdView(this.activity);
        RelativeLayout relativeLayout = new RelativeLayout(this.activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchor the banner at the bottom, horizontally centered
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.mBannerAdView.setLayoutParams(layoutParams);
        this.mBannerAdView.setAdSize(getBannerAdSize());
        this.mBannerAdView.setAdUnitId(this.adBannerUnit);
        this.mBannerAdView.setBackgroundColor(Color.TRANSPARENT);
        // Keeps every child view of the banner from taking focus.
        this.mBannerAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        relativeLayout.addView(this.mBannerAdView);
        // The wrapper spans the full width and only its content's height; the banner inside sits
        // bottom-aligned and centered within it.
        this.activity.addContentView(relativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only load success and failure matter here: they move bannerState and forward to the
        // caller's listener, while click, open and close events are ignored.
        this.mBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdMob.this.bannerState = Mediation.AdState.NOTLOADED;
                bannerListener.onAdFailedToLoad(Integer.toString(loadAdError.getCode()), loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded() {
                AdMob.this.bannerState = Mediation.AdState.LOADED;
                bannerListener.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
            }
        });
        // Reads the adapter class from the banner's current response info at event time and sends
        // it, with the unit id, to the shared mPaidEventListener, which setPaidEventListener must
        // already have set.
        this.mBannerAdView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                mPaidEventListener.onPaidEvent(getPaidEventParams(adValue, "banner", mBannerAdView.getResponseInfo().getMediationAdapterClassName(), mBannerAdView.getAdUnitId()));
            }
        });
        // State and onAdLoadStarted come before loadAd, so the listener hears the start before any
        // result, and both listeners were attached above so no result is missed.
        this.bannerState = Mediation.AdState.LOADING;
        bannerListener.onAdLoadStarted();
        this.mBannerAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void hideBanner() {
        // INVISIBLE, so the banner keeps its layout space. Requires addBanner to have run first.
        this.mBannerAdView.pause();
        this.mBannerAdView.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the activity first, since every other method reads it, then starts SDK
     * initialization, which completes later through the callback.
     */
    @Override
    public void init(final AppActivity appActivity, final Mediation.InitListener initListener) {
        this.activity = appActivity;
        MobileAds.initialize(appActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // The report has a header line plus one line per mediation adapter with its
                // description and latency, e.g. two adapters give three lines; the whole text goes
                // to initListener.
                Map<String, AdapterStatus> adapterStatusMap = initializationStatus.getAdapterStatusMap();
                String report = "AdMob onInitializationComplete";
                for (String adapterName : adapterStatusMap.keySet()) {
                    AdapterStatus adapterStatus = adapterStatusMap.get(adapterName);
                    report = report + "\n" + String.format("Adapter name: %s, Description: %s, Latency: %d", adapterName, adapterStatus.getDescription(), adapterStatus.getLatency());
                }
                initListener.onInitComplete(report);
            }
        });
        // Sets the Unity Ads privacy consent metadata to true and commits it; this runs right
        // after initialize is called, without waiting for its callback.
        MetaData metaData = new MetaData(appActivity);
        metaData.set("privacy.consent", Boolean.TRUE);
        metaData.commit();
        // Mutes ad audio for ads served through the SDK.
        MobileAds.setAppMuted(true);
    }

    @Override
    public boolean isAdsActivity(String className) {
        // Compares the fully qualified class name; className must not be null.
        return className.equals(AdActivity.class.getName());
    }

    /**
     * Reports only whether addBanner has created the view, not whether a banner has loaded.
     */
    @Override
    public boolean isBannerAdded() {
        return this.mBannerAdView != null;
    }

    @Override
    public boolean isInterstitialLoaded() {
        // Tests the ad object rather than interstitialState.
        return this.mInterstitialAd != null;
    }

    @Override
    public boolean isRewardedLoaded() {
        return this.mRewardedAd != null;
    }

    /**
     * Banner loading is started inside addBanner, so nothing happens here.
     */
    @Override
    public void loadBanner() {
    }

    /**
     * Starts a load only from NOTLOADED, so repeated calls while LOADING or LOADED do nothing.
     * setInterstitialCallbacks must have run, because both mInterstitialAdListener and the load
     * callback come from it.
     */
    @Override
    public void loadInterstitial() {
        if (this.interstitialState == Mediation.AdState.NOTLOADED) {
            this.mInterstitialAdListener.onAdLoadStarted();
            this.interstitialState = Mediation.AdState.LOADING;
            InterstitialAd.load(this.activity, this.adInterstitialUnit, new AdRequest.Builder().build(), this.mInterstitialAdLoadCallback);
        }
    }

    /**
     * Same guard as loadInterstitial; setRewardedCallbacks must have run first to supply the
     * listener and load callback.
     */
    @Override
    public void loadRewarded() {
        if (this.rewardState == Mediation.AdState.NOTLOADED) {
            this.mRewardAdListener.onAdLoadStarted();
            this.rewardState = Mediation.AdState.LOADING;
            RewardedAd.load(this.activity, this.adRewardedUnit, new AdRequest.Builder().build(), this.mRewardedAdLoadCallback);
        }
    }

    /**
     * The id "-" selects the default unit from the string resource AdUnitIds.banner; any other
     * value is stored as given. init must have set activity, unitId must not be null, and the
     * stored id is returned.
     */
    @Override
    public String setBannerAdUnit(String unitId) {
        if (!unitId.equals("-")) {
            this.adBannerUnit = unitId;
        } else {
            this.adBannerUnit = this.activity.getString(AdUnitIds.banner);
        }
        return this.adBannerUnit;
    }

    /**
     * Same "-" rule as setBannerAdUnit, using AdUnitIds.interstitial.
     */
    @Override
    public String setInterstitialAdUnit(String unitId) {
        if (!unitId.equals("-")) {
            this.adInterstitialUnit = unitId;
        } else {
            this.adInterstitialUnit = this.activity.getString(AdUnitIds.interstitial);
        }
        return this.adInterstitialUnit;
    }

    /**
     * Builds the show callbacks, paid-event listener and load callback for interstitials; the
     * first two are attached to each ad only once it loads.
     */
    @Override
    public void setInterstitialCallbacks(final Mediation.InterstitialListener interstitialListener) {
        final FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing the ad and returning to NOTLOADED lets the next loadInterstitial pass
                // its guard.
                AdMob.this.interstitialState = Mediation.AdState.NOTLOADED;
                AdMob.this.mInterstitialAd = null;
                interstitialListener.onAdDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                AdMob.this.interstitialState = Mediation.AdState.NOTLOADED;
                AdMob.this.mInterstitialAd = null;
                interstitialListener.onAdFailedToShow(Integer.toString(adError.getCode()), adError.getMessage());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                interstitialListener.onAdShown();
            }
        };
        final OnPaidEventListener paidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // Reads mInterstitialAd when the event fires, so it reports the ad currently held.
                mPaidEventListener.onPaidEvent(getPaidEventParams(adValue, "interstitial", mInterstitialAd.getResponseInfo().getMediationAdapterClassName(), mInterstitialAd.getAdUnitId()));
            }
        };
        this.mInterstitialAdListener = interstitialListener;
        this.mInterstitialAdLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdMob.this.mInterstitialAd = null;
                AdMob.this.reloadInterstitial();
                interstitialListener.onAdFailedToLoad(Integer.toString(loadAdError.getCode()), loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // On success the fail counter resets to 0 and both callbacks are attached before
                // the listener hears onAdLoaded, so a show started from that callback is fully
                // wired.
                AdMob.this.interstitialState = Mediation.AdState.LOADED;
                AdMob.this.interstitialFails = 0;
                AdMob.this.mInterstitialAd = interstitialAd;
                AdMob.this.mInterstitialAd.setFullScreenContentCallback(contentCallback);
                AdMob.this.mInterstitialAd.setOnPaidEventListener(paidEventListener);
                interstitialListener.onAdLoaded();
            }
        };
    }

    @Override
    public void setPaidEventListener(Mediation.PaidEventListener paidEventListener) {
        this.mPaidEventListener = paidEventListener;
    }

    /**
     * Same "-" rule as setBannerAdUnit, using AdUnitIds.rewarded.
     */
    @Override
    public String setRewardedAdUnit(String unitId) {
        if (!unitId.equals("-")) {
            this.adRewardedUnit = unitId;
        } else {
            this.adRewardedUnit = this.activity.getString(AdUnitIds.rewarded);
        }
        return this.adRewardedUnit;
    }

    /**
     * Same structure as setInterstitialCallbacks plus reward tracking; the listener is stored
     * first so loadRewarded can call its onAdLoadStarted.
     */
    @Override
    public void setRewardedCallbacks(final Mediation.RewardListener rewardListener) {
        this.mRewardAdListener = rewardListener;
        final FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                AdMob.this.rewardState = Mediation.AdState.NOTLOADED;
                AdMob.this.mRewardedAd = null;
                // rewardIsEarned is reset in showRewarded and set by the SDK reward callback
                // during the show, so on dismissal the listener gets exactly one of
                // onUserEarnedReward or onAdDismissed; e.g. closing a video before the reward is
                // granted gives onAdDismissed.
                if (AdMob.this.rewardIsEarned) {
                    rewardListener.onUserEarnedReward();
                } else {
                    rewardListener.onAdDismissed();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                AdMob.this.rewardState = Mediation.AdState.NOTLOADED;
                AdMob.this.mRewardedAd = null;
                rewardListener.onAdFailedToShow(Integer.toString(adError.getCode()), adError.getMessage());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                rewardListener.onAdShown();
            }
        };
        final OnPaidEventListener paidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                mPaidEventListener.onPaidEvent(getPaidEventParams(adValue, "rewarded_video", mRewardedAd.getResponseInfo().getMediationAdapterClassName(), mRewardedAd.getAdUnitId()));
            }
        };
        this.mRewardedAdLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // As with interstitials, rewardState is left as it was and reloadRewarded runs
                // before the listener is told.
                AdMob.this.mRewardedAd = null;
                AdMob.this.reloadRewarded();
                rewardListener.onAdFailedToLoad(Integer.toString(loadAdError.getCode()), loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                // Mirrors the interstitial success path, resetting rewardedFails instead.
                AdMob.this.rewardState = Mediation.AdState.LOADED;
                AdMob.this.rewardedFails = 0;
                AdMob.this.mRewardedAd = rewardedAd;
                AdMob.this.mRewardedAd.setFullScreenContentCallback(contentCallback);
                AdMob.this.mRewardedAd.setOnPaidEventListener(paidEventListener);
                rewardListener.onAdLoaded();
            }
        };
    }

    /**
     * Requires addBanner to have run, since mBannerAdView is used without a null check.
     */
    @Override
    public void showBanner() {
        this.mBannerAdView.resume();
        // resume restarts the banner after a pause in hideBanner.
        this.mBannerAdView.setVisibility(View.VISIBLE);
    }

    /**
     * Requires a loaded interstitial, since mInterstitialAd is used without a null check;
     * isInterstitialLoaded tells whether one is held. customCrossScheduled is cleared before the
     * show.
     */
    @Override
    public void showInterstitial() {
        this.customCrossScheduled = false;
        this.mInterstitialAd.show(this.activity);
    }

    @Override
    public void showRewarded() {
        // Reset before each show so a reward from an earlier show cannot decide this one's
        // dismissal outcome.
        this.rewardIsEarned = false;
        this.customCrossScheduled = false;
        this.mRewardedAd.show(this.activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                AdMob.this.rewardIsEarned = true;
            }
        });
    }
}
