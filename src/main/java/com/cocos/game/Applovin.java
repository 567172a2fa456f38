/*
 * Adapts the AppLovin MAX SDK to the Mediation contract: init starts the SDK, the set*AdUnit
 * methods build one interstitial and one rewarded ad, addBanner builds the banner view, and MAX
 * callbacks become the game's listener calls plus changes to bannerState, interstitialState and
 * rewardState. Call init first, because every later step reads the stored activity. Then call
 * setInterstitialCallbacks or setRewardedCallbacks before the matching set*AdUnit, and
 * setBannerAdUnit before addBanner. Each load call starts only from NOTLOADED and moves to
 * LOADING, and MAX callbacks move it on to LOADED or back to NOTLOADED. Revenue from all three
 * formats goes through getPaidEventParams to the shared paid-event listener.
 */
package com.cocos.game;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.AdSettings;

import config.AdUnitIds;

public class Applovin extends Mediation {
    private MaxAdView mBannerAdView;
    private MaxInterstitialAd mInterstitialAd;
    private MaxRewardedAd mRewardedAd;
    /**
     * Built in setInterstitialCallbacks and setRewardedCallbacks, then handed to the ad objects in
     * the set*AdUnit methods; null until the callbacks are set.
     */
    private MaxAdListener maxInterstitialAdListener;
    private MaxRewardedAdListener maxRewardedAdListener;

    private MaxAdRevenueListener maxRewardedAdRevenueListener;

    private MaxAdRevenueListener maxInterstitialAdRevenueListener;

    /**
     * Chosen in setBannerAdUnit and read only when addBanner constructs the view, so changing it
     * later does not affect a banner that already exists.
     */
    private String adBannerUnit;

    @Override
    public boolean isAdsActivity(String name) {
        // True only for an exact match with the MAX fullscreen activity's class name; every other
        // activity name returns false.
        return name.equals(AppLovinFullscreenActivity.class.getName());
    }

    /**
     * Builds the bundle sent on every revenue callback. The currency is always "USD" and the
     * format is the caller's label ("banner", "interstitial" or "rewarded_video"); source, unit,
     * revenue and precision come from the MaxAd.
     */
    private Bundle getPaidEventParams(MaxAd ad, String format) {
        final Bundle params = new Bundle();
        params.putString("platform", "Applovin");
        params.putString("adSource", ad.getNetworkName());
        params.putString("adFormat", format);
        params.putString("unitName", ad.getAdUnitId());
        params.putDouble("revenue", ad.getRevenue());
        params.putString("currency", "USD");
        params.putString("precision", ad.getRevenuePrecision());
        return params;
    }

    @Override
    public void addBanner(BannerListener listener) {
        // Stored first because loadBanner and the MAX callbacks below call this listener.
        mBannerAdListener = listener;

        // Banner Ad Initialize
        mBannerAdView = new MaxAdView(adBannerUnit, this.activity);

        // Stretch to the width of the screen
        boolean isTablet = AppLovinSdkUtils.isTablet(this.activity);
        // Banner height is 90 dp on tablets and 50 dp otherwise, converted to pixels; for example,
        // at a density of 2.0 a phone banner is 100 px high.
        int heightPx = AppLovinSdkUtils.dpToPx( this.activity, isTablet ? 90 : 50 );

        // Create a container layout for the ad view.
        final RelativeLayout multiAdContainer = new RelativeLayout( this.activity );
        RelativeLayout.LayoutParams multiAdViewLayoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, heightPx );
        // Pins the view to the bottom of the container, and the container is layered over the
        // activity's existing content by addContentView below.
        multiAdViewLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
        multiAdViewLayoutParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
        mBannerAdView.setLayoutParams( multiAdViewLayoutParams );

        // Transparent background; the ad's child views take no focus.
        mBannerAdView.setBackgroundColor( Color.TRANSPARENT );
        mBannerAdView.setDescendantFocusability( ViewGroup.FOCUS_BLOCK_DESCENDANTS );

        multiAdContainer.addView( mBannerAdView );
        this.activity.addContentView( multiAdContainer, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );

        mBannerAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // State is set before the listener runs, so anything the listener triggers already
                // sees LOADED.
                bannerState = AdState.LOADED;
                mBannerAdListener.onAdLoaded();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Going back to NOTLOADED is what lets the next loadBanner call proceed; this
                // callback does not retry on its own.
                bannerState = AdState.NOTLOADED;
                mBannerAdListener.onAdFailedToLoad(Integer.toString(error.getCode()), error.getMessage());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }
        });

        mBannerAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                mPaidEventListener.onPaidEvent(getPaidEventParams(ad, "banner"));
            }
        });

        // The banner starts hidden with auto refresh stopped, yet the load below still fetches an
        // ad; only showBanner makes it visible and resumes refreshing.
        hideBanner();
        loadBanner();
    }

    @Override
    public void hideBanner() {
        // Needs addBanner to have created the view first, since mBannerAdView is used without a
        // check.
        mBannerAdView.setVisibility(View.INVISIBLE);
        mBannerAdView.stopAutoRefresh();
    }

    @Override
    public void init(AppActivity ctx, InitListener initListener) {
        this.activity = ctx;
        AdSettings.setDataProcessingOptions( new String[] {} );

        // The SDK key is read from a string resource, and the mediation provider is set to "max".
        final AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder( ctx.getString(AdUnitIds.sdkKey), ctx )
                .setMediationProvider( "max" )
                .build();

        // Initialization is asynchronous: init returns at once, and the caller learns of
        // completion only through initListener.
        AppLovinSdk.getInstance(ctx).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                initListener.onInitComplete("Applovin onInitializationComplete");
                // Mutes MAX ads through the SDK-wide settings once initialization completes, after
                // initListener has been told.
                AppLovinSdk.getInstance(ctx).getSettings().setMuted(true);
            }
        });
    }

    @Override
    public boolean isBannerAdded() {
        // True once addBanner has created the view; it says nothing about whether an ad is loaded.
        return mBannerAdView != null;
    }

    @Override
    public boolean isInterstitialLoaded() {
        // Asks MAX for readiness instead of reading interstitialState, and needs
        // setInterstitialAdUnit to have created mInterstitialAd.
        return mInterstitialAd.isReady();
    }

    @Override
    public boolean isRewardedLoaded() {
        return mRewardedAd.isReady();
    }

    @Override
    public void loadBanner() {
        // Returns early while a load is running or an ad is loaded, and also before addBanner has
        // created the view.
        if (bannerState != AdState.NOTLOADED || mBannerAdView == null) {
            return;
        }

        // The listener hears of every banner load before the state changes.
        mBannerAdListener.onAdLoadStarted();
        bannerState = AdState.LOADING;
        mBannerAdView.loadAd();
    }

    @Override
    public void loadInterstitial() {
        // Only NOTLOADED allows a request, so repeated calls while LOADING or LOADED send nothing;
        // the ad object must already exist from setInterstitialAdUnit.
        if (interstitialState != AdState.NOTLOADED) {
            return;
        }

        mInterstitialAdListener.onAdLoadStarted();
        interstitialState = AdState.LOADING;
        mInterstitialAd.loadAd();
    }

    @Override
    public void loadRewarded() {
        if (rewardState != AdState.NOTLOADED) {
            return;
        }

        // Same gate as the interstitial: the listener hears of the start, and the state changes
        // before the request goes out.
        mRewardAdListener.onAdLoadStarted();
        rewardState = AdState.LOADING;
        mRewardedAd.loadAd();
    }

    @Override
    public String setBannerAdUnit(String unitId) {
        // The string resource is the default, and "-" keeps it while any other value replaces it;
        // for example, "-" returns the resource string and "unitA" returns "unitA".
        adBannerUnit = activity.getString(AdUnitIds.bannerAdUnit);
        if (!unitId.equals("-")) {
            adBannerUnit = unitId;
        }
        return adBannerUnit;
    }

    @Override
    public String setInterstitialAdUnit(String unitId) {
        String unit = activity.getString(AdUnitIds.interstitialAdUnit);
        if (!unitId.equals("-")) {
            unit = unitId;
        }

        // Each call makes a new MaxInterstitialAd and gives it whatever listener objects the
        // fields hold now, so setInterstitialCallbacks has to run first.
        mInterstitialAd = new MaxInterstitialAd(unit, activity);
        mInterstitialAd.setListener(maxInterstitialAdListener);
        mInterstitialAd.setRevenueListener(maxInterstitialAdRevenueListener);

        return unit;
    }

    @Override
    public void setInterstitialCallbacks(InterstitialListener listener) {
        mInterstitialAdListener = listener;

        // Only stored here; it takes effect when setInterstitialAdUnit attaches it to the ad.
        maxInterstitialAdListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad)
            {
                interstitialState = AdState.LOADED;
                // A successful load resets the failure count kept in the base class to zero.
                interstitialFails = 0;
                listener.onAdLoaded();
            }
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error)
            {
                // A failed show frees the slot, so loadInterstitial can request again.
                interstitialState = AdState.NOTLOADED;
                listener.onAdFailedToShow(Integer.toString(error.getCode()), error.getMessage());
            }
            @Override
            public void onAdClicked(MaxAd ad)
            {
            }
            @Override
            public void onAdDisplayed(MaxAd ad)
            {
                // MAX clicks themselves are not forwarded.
                listener.onAdShown();
            }
            @Override
            public void onAdHidden(MaxAd ad)
            {
                // Closing the ad frees the slot, but no new ad is requested here.
                interstitialState = AdState.NOTLOADED;
                listener.onAdDismissed();
            }
            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error)
            {
                // The state is not changed here; reloadInterstitial runs before the listener hears
                // of the failure.
                reloadInterstitial();
                listener.onAdFailedToLoad(Integer.toString(error.getCode()), error.getMessage());
            }
        };

        maxInterstitialAdRevenueListener = new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                mPaidEventListener.onPaidEvent(getPaidEventParams(ad, "interstitial"));
            }
        };
    }

    @Override
    public void setPaidEventListener(PaidEventListener listener) {
        mPaidEventListener = listener;
    }

    @Override
    public String setRewardedAdUnit(String unitId) {
        String unit = activity.getString(AdUnitIds.rewardedAdUnit);
        if (!unitId.equals("-")) {
            unit = unitId;
        }

        // Uses the same "-" default rule as the interstitial, and likewise attaches whatever
        // listeners setRewardedCallbacks has built so far.
        mRewardedAd = MaxRewardedAd.getInstance(unit, activity);
        mRewardedAd.setListener(maxRewardedAdListener);
        mRewardedAd.setRevenueListener(maxRewardedAdRevenueListener);

        return unit;
    }

    @Override
    public void setRewardedCallbacks(RewardListener listener) {
        mRewardAdListener = listener;

        maxRewardedAdListener = new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward)
            {
                // Only raises a flag; the reward is reported when the ad is hidden.
                rewardIsEarned = true;
            }
            @Override
            public void onAdLoaded(MaxAd ad)
            {
                rewardState = AdState.LOADED;
                rewardedFails = 0;
                listener.onAdLoaded();
            }
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error)
            {
                rewardState = AdState.NOTLOADED;
                listener.onAdFailedToShow(Integer.toString(error.getCode()), error.getMessage());
            }
            @Override
            public void onAdClicked(MaxAd ad)
            {
            }
            @Override
            public void onAdDisplayed(MaxAd ad)
            {
                // Cleared when the ad appears, so a flag left over from an earlier show cannot
                // carry into this one.
                rewardIsEarned = false;
                listener.onAdShown();
            }
            @Override
            public void onAdHidden(MaxAd ad)
            {
                rewardState = AdState.NOTLOADED;
                // Each hidden ad produces exactly one of onUserEarnedReward or onAdDismissed,
                // chosen by whether onUserRewarded fired since the ad appeared.
                if (rewardIsEarned) {
                    listener.onUserEarnedReward();
                } else {
                    listener.onAdDismissed();
                }
            }
            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error)
            {
                // As with interstitials, the state is left alone here, and reloadRewarded runs
                // before the listener is told.
                reloadRewarded();
                listener.onAdFailedToLoad(Integer.toString(error.getCode()), error.getMessage());
            }
        };

        maxRewardedAdRevenueListener = new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                mPaidEventListener.onPaidEvent(getPaidEventParams(ad, "rewarded_video"));
            }
        };
    }

    @Override
    public void showBanner() {
        mBannerAdView.setVisibility(View.VISIBLE);
        // Makes the view visible and resumes the auto refresh that hideBanner stopped.
        mBannerAdView.startAutoRefresh();
    }

    @Override
    public void showInterstitial() {
        customCrossScheduled = false;
        // If no ad is ready, nothing is shown and no listener callback fires; customCrossScheduled
        // is cleared either way.
        if (mInterstitialAd.isReady()) {
            mInterstitialAd.showAd(activity);
        }
    }

    @Override
    public void showRewarded() {
        // Cleared before the readiness check, so each show attempt starts without a reward.
        rewardIsEarned = false;
        customCrossScheduled = false;
        if (mRewardedAd.isReady()) {
            mRewardedAd.showAd(activity);
        }
    }
}
