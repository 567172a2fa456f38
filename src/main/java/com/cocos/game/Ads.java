/*
 * Connects the Cocos JavaScript game to a native ad mediation layer: JS calls these static methods
 * to choose a mediation, set ad unit ids and callback names, and load or show banner, interstitial
 * and rewarded ads. Each mediation listener event is written to the app log and Crashlytics, then
 * forwarded to JS by evaluating window.<manager>.<callback>('<arg>') on the game thread. State is
 * shared through a lazily created singleton plus the static activity and manager name.
 * setMediation has to run before anything that touches the mediation field, and init has to run
 * before anything that posts to the UI thread or calls back into JS. Paid (revenue) events fan out
 * to Firebase, AppMetrica and the attribution SDK, and are also sent back to JS.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;

import attribution.AdRevenueData;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;

import config.AdUnitIds;

import io.appmetrica.analytics.AdRevenue;
import io.appmetrica.analytics.AdType;
import io.appmetrica.analytics.AppMetrica;

import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class Ads {
    /**
     * Assigned only in init; every method that posts work with runOnUiThread depends on init
     * having run first.
     */
    private static AppActivity activity;
    private static Ads instance;
    /**
     * Chosen by setMediation and null until then, so each static method that dereferences it
     * requires setMediation to have been called.
     */
    private Mediation mediation;

    /**
     * Name of the JS global object that receives callbacks, set in init and read by executeInCocos
     * for every callback.
     */
    private static String cocosManagerName;

    /**
     * The listener's closures capture both callback names, so every later banner load reports to
     * these names. loadBanner calls this on the UI thread the first time, when no banner has been
     * added yet.
     */
    public static void addBanner(String loadedCallback, String failedToLoadCallback) {
        AppActivity.log("add BannerView");
        Analytics.getInstance().logCrashlytics("onAdd BannerView");

        getInstance().mediation.addBanner(new Mediation.BannerListener() {
            @Override
            public void onAdLoadStarted() {
                AppActivity.log("Loading bannerAd");
                Analytics.getInstance().logCrashlytics("onStartLoad BannerAd");
            }

            @Override
            public void onAdLoaded() {
                AppActivity.log("BannerAd loaded");
                Analytics.getInstance().logCrashlytics("onAdLoaded bannerAd");
                // The loaded callback gets an empty argument, while the failure callback below
                // receives the error text.
                executeInCocos(loadedCallback, "");
            }

            @Override
            public void onAdFailedToLoad(String errorCode, String error) {
                AppActivity.log("BannerAd FailedToLoad " + error);
                Analytics.getInstance().logCrashlytics("onBannerFailedToLoad " + errorCode);
                executeInCocos(failedToLoadCallback, error);
            }
        });
    }

    /**
     * Passing "" as a callback name lets JS opt out of an event. Otherwise the call is built and
     * evaluated on the game thread; for example, manager "AdsManager", callback "onLoaded" and arg
     * "it's" evaluate window.AdsManager.onLoaded('it\'s'). A null arg formats as the literal text
     * null inside the quotes.
     */
    public static void executeInCocos(String callbackName, String arg) {
        if ("".equals(callbackName)) return;

        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                String callbackFunction = String.format("window.%s.%s('%s')", cocosManagerName, callbackName, escapeForJs(arg));
                CocosJavascriptJavaBridge.evalString(callbackFunction);
            }
        });
    }

    // Keeps the argument inside the single-quoted JS string literal
    private static String escapeForJs(String value) {
        if (value == null) return null;
        // Backslashes are doubled first so the backslashes added for quotes and newlines are not
        // doubled again; a'b\c becomes a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Created on first use and shared by every static method, so the mediation chosen once stays
     * in effect for all later calls.
     */
    public static Ads getInstance() {
        if(instance == null) {
            instance= new Ads();
        }
        return instance;
    }

    public static void hideBanner() {
        // Hiding before any banner has been added does nothing, including the log line.
        if(!getInstance().mediation.isBannerAdded()) return;

        AppActivity.log("hide Banner");
        Analytics.getInstance().logCrashlytics("onHide bannerAd");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().mediation.hideBanner();
            }
        });
    }

    public static boolean isInterstitialLoaded() {
        return getInstance().mediation.isInterstitialLoaded();
    }

    public static boolean isRewardedLoaded() {
        return getInstance().mediation.isRewardedLoaded();
    }

    /**
     * The first call adds the banner on the UI thread with these callback names. Later calls
     * reload the existing banner directly on the caller's thread, and the names passed then are
     * ignored.
     */
    public static void loadBanner(String loadedCallback, String failedToLoadCallback) {
        if(!getInstance().mediation.isBannerAdded()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addBanner(loadedCallback, failedToLoadCallback);
                }
            });
        }else {
            getInstance().mediation.loadBanner();
        }
    }

    public static void loadInterstitialAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().mediation.loadInterstitial();
            }
        });
    }

    public static void loadRewardedAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().mediation.loadRewarded();
            }
        });
    }

    /**
     * Renames the mediation bundle keys to Firebase ad_impression parameters; the revenue is sent
     * as value, alongside currency and precision.
     */
    private void logFirebasePaidEvent(Bundle info) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", info.getString("platform"));
        bundle.putString("ad_source", info.getString("adSource"));
        bundle.putString("ad_format", info.getString("adFormat"));
        bundle.putString("ad_unit_name", info.getString("unitName"));
        bundle.putDouble("value", info.getDouble("revenue"));
        bundle.putString("currency", info.getString("currency"));
        bundle.putInt("precision", info.getInt("precision"));

        Analytics.getInstance().logFirebaseAnalyticsEvent("ad_impression", bundle);
    }

    private void logSingularPaidEvent(Bundle info) {
        AdRevenueData revenue = new AdRevenueData(info.getString("platform"), info.getString("currency"), info.getDouble("revenue"));
        Analytics.logSingularAdRevenueEvent(revenue);
    }

    private void logYAMetricaPaidEvent(Bundle info) {
        // Defaults to interstitial. Only "rewarded" or "rewarded_video" map to REWARDED, and
        // "banner" to BANNER, so any other format is counted as interstitial.
        AdType type = AdType.INTERSTITIAL;
        String format = info.getString("adFormat");
        if (format.equals("rewarded") || format.equals("rewarded_video"))
            type = AdType.REWARDED;
        else if (format.equals("banner"))
            type = AdType.BANNER;

        // Currency.getInstance requires an ISO 4217 code such as "USD" and throws
        // IllegalArgumentException otherwise.
        Currency currency = Currency.getInstance(info.getString("currency"));
        AdRevenue adRevenue = AdRevenue.newBuilder(info.getDouble("revenue"), currency)
                .withAdNetwork(info.getString("platform"))
                .withAdPlacementName(info.getString("adSource"))
                .withAdType(type)
                .withAdUnitName(info.getString("unitName"))
                .build();
        AppMetrica.reportAdRevenue(adRevenue);
    }

    /**
     * JS receives only the platform, the source and a normalized format, not the revenue. For
     * example, adFormat "rewarded_video" is sent as
     * {"platform":...,"adSource":...,"adFormat":"rewarded"}, and executeInCocos escapes the JSON's
     * quotes so they survive inside the JS literal.
     */
    private void sendPaidEventToCocos(Bundle info, String callbackName) {
        try {
            JSONObject data = new JSONObject();
            data.put("platform", info.getString("platform"));
            data.put("adSource", info.getString("adSource"));
            String format = info.getString("adFormat");
            if (format.equals("rewarded") || format.equals("rewarded_video"))
                data.put("adFormat", "rewarded");
            else if (format.equals("banner"))
                data.put("adFormat", "banner");
            else
                data.put("adFormat", "interstitial");

            executeInCocos(callbackName, data.toString());
        } catch (JSONException e) {
            AppActivity.log("Paid event Json create error " + e.getMessage());
        }
    }

    public static void setBannerAdUnit(String value) {
        // Logs whatever value the mediation's setter returns.
        AppActivity.log("BannerAdUnit seted " + getInstance().mediation.setBannerAdUnit(value));
    }

    public static void setInterstitialAdUnit(String value) {
        AppActivity.log("InterstitialAdUnit seted " + getInstance().mediation.setInterstitialAdUnit(value));
    }

    /**
     * Replaces the interstitial listener. Each callback name is captured in its closure, and any
     * of them may be "" to skip that event.
     */
    public static void setInterstitialCallbacks(String loadedCallback, String failedToLoadCallback, String displayedCallback,
                                                String failedToShowCallback, String dismissedCallback) {
        getInstance().mediation.setInterstitialCallbacks(new Mediation.InterstitialListener() {
            @Override
            public void onAdLoadStarted() {
                AppActivity.log("Loading interstitialAd");
                Analytics.getInstance().logCrashlytics("onStartLoad InterstitialAd");
            }

            @Override
            public void onAdLoaded() {
                AppActivity.log("InterstitialAd loaded");
                Analytics.getInstance().logCrashlytics("onAdLoaded interstitialAd");
                executeInCocos(loadedCallback, "");
            }

            @Override
            public void onAdFailedToLoad(String errorCode, String error) {
                AppActivity.log("InterstitialAd FailedToLoad " + error);
                Analytics.getInstance().logCrashlytics("onInterstitialFailedToLoad " + errorCode);
                executeInCocos(failedToLoadCallback, error);
            }

            @Override
            public void onAdShown() {
                AppActivity.log("InterstitialAd was shown.");
                Analytics.getInstance().logCrashlytics("onAdShowed interstitialAd");
                executeInCocos(displayedCallback, "");
            }

            @Override
            public void onAdFailedToShow(String errorCode, String error) {
                AppActivity.log("InterstitialAd failed to show " + error);
                Analytics.getInstance().logCrashlytics("onAdFailedToShow interstitialAd " + errorCode);
                // The failed-to-show callback gets an empty argument rather than the error text.
                executeInCocos(failedToShowCallback, "");
            }

            @Override
            public void onAdDismissed() {
                AppActivity.log("InterstitialAd was closed.");
                Analytics.getInstance().logCrashlytics("onAdClosed interstitialAd");
                executeInCocos(dismissedCallback, "");
            }
        });
    }

    /**
     * Only the exact string "AdMob" selects AdMob, and any other name selects Applovin. Ad units
     * and callbacks set earlier went to the previous instance, so this must be called before them.
     */
    public static void setMediation(String name) {
        if (name.equals("AdMob")) {
            getInstance().mediation = new AdMob();
        } else {
            getInstance().mediation = new Applovin();
        }
    }

    /**
     * Installed from the init-complete callback, so paid events are only reported once the
     * mediation has finished initializing.
     */
    private void setPaidEventListener(String callbackName) {
        mediation.setPaidEventListener(new Mediation.PaidEventListener() {
            @Override
            public void onPaidEvent(Bundle info) {
                AppActivity.log("Paid event " + info.toString());

                // Events whose platform is "AdMob" skip this Firebase event; every platform goes
                // to AppMetrica, the attribution SDK and JS.
                if (!"AdMob".equals(info.getString("platform")))
                    logFirebasePaidEvent(info);

                logYAMetricaPaidEvent(info);

                logSingularPaidEvent(info);

                sendPaidEventToCocos(info, callbackName);
            }
        });
    }

    public static void setRewardedAdUnit(String value) {
        AppActivity.log("RewardAdUnit seted " + getInstance().mediation.setRewardedAdUnit(value));
    }

    public static void setRewardedCallbacks(String loadedCallback, String failedToLoadCallback, String displayedCallback,
                                            String failedToShowCallback, String userEarnedRewardCallback, String dismissedCallback) {
        // Replaces the rewarded listener, using the same capture and "" skip rules as the
        // interstitial callbacks.
        getInstance().mediation.setRewardedCallbacks(new Mediation.RewardListener() {
            @Override
            public void onAdLoadStarted() {
                AppActivity.log("Loading rewardedAd");
                Analytics.getInstance().logCrashlytics("onStartLoad RewardedAd");
            }

            @Override
            public void onAdLoaded() {
                AppActivity.log("RewardedAd loaded");
                Analytics.getInstance().logCrashlytics("onAdLoaded rewardedAd");
                executeInCocos(loadedCallback, "");
            }

            @Override
            public void onAdFailedToLoad(String errorCode, String error) {
                AppActivity.log("RewardedAd failed to load " + error);
                Analytics.getInstance().logCrashlytics("onRewardedFailedToLoad " + errorCode);
                executeInCocos(failedToLoadCallback, error);
            }

            @Override
            public void onAdShown() {
                AppActivity.log("RewardedAd was shown.");
                Analytics.getInstance().logCrashlytics("onAdShowed rewardedAd");
                executeInCocos(displayedCallback, "");
            }

            @Override
            public void onAdFailedToShow(String errorCode, String error) {
                AppActivity.log("RewardedAd failed to show " + error);
                Analytics.getInstance().logCrashlytics("onAdFailedToShow rewardedAd " + errorCode);
                executeInCocos(failedToShowCallback, "");
            }

            @Override
            public void onUserEarnedReward() {
                // Reward and dismissal write identical log and Crashlytics lines; only the JS
                // callback they trigger differs.
                AppActivity.log("RewardedAd was closed.");
                Analytics.getInstance().logCrashlytics("onAdClosed rewardedAd");
                executeInCocos(userEarnedRewardCallback, "");
            }

            @Override
            public void onAdDismissed() {
                AppActivity.log("RewardedAd was closed.");
                Analytics.getInstance().logCrashlytics("onAdClosed rewardedAd");
                executeInCocos(dismissedCallback, "");
            }
        });
    }

    public static void showBanner() {
        if(!getInstance().mediation.isBannerAdded()) return;

        AppActivity.log("resume Banner");
        Analytics.getInstance().logCrashlytics("onResume bannerAd");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().mediation.showBanner();
            }
        });
    }

    public static void showInterstitial() {
        // When the ad is not ready, the failed-to-show listener fires synchronously on the
        // caller's thread with code "-1", and a new load is requested. mInterstitialAdListener
        // must already be set through setInterstitialCallbacks.
        if (!getInstance().mediation.isInterstitialLoaded()) {
            getInstance().mediation.mInterstitialAdListener.onAdFailedToShow("-1", "Ad wasn't ready yet");
            getInstance().mediation.loadInterstitial();
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().mediation.showInterstitial();
            }
        });
    }

    public static void showRewarded() {
        // Unlike interstitials, a rewarded ad that is not ready reports the failure but does not
        // request a new load.
        if (!getInstance().mediation.isRewardedLoaded()) {
            getInstance().mediation.mRewardAdListener.onAdFailedToShow("-1", "Ad wasn't ready yet");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().mediation.showRewarded();
            }
        });
    }

    /**
     * The statics are stored before mediation.init so that the completion callback and later UI
     * posts can use them. On completion, the paid listener is attached first, then the JS init
     * callback runs, and finally the ad quality SDK starts with its key from resources.
     */
    public void init(AppActivity appActivity, String cocosListenerName, String cocosCallbackName, String cocosPaidListener) {
        cocosManagerName = cocosListenerName;
        activity = appActivity;

        mediation.init(appActivity, new Mediation.InitListener() {
            @Override
            public void onInitComplete(String result) {
                AppActivity.log(result);
                Analytics.getInstance().logCrashlytics(result);

                setPaidEventListener(cocosPaidListener);

                executeInCocos(cocosCallbackName, "");

                IronSourceAdQuality.getInstance().initialize(appActivity, appActivity.getString(AdUnitIds.ironSourceAppKey));
            }
        });
    }

    /**
     * The parameter shadows the static activity field. The null check covers resumes that happen
     * before setMediation.
     */
    public void onActivityResumed(Activity activity) {
        if (mediation != null)
            mediation.showActivityCloseButton(activity);
    }

    public void onPause() {
        // The IronSource lifecycle calls are skipped until init has stored the activity.
        if(activity == null) return;
        IronSource.onPause(activity);
    }

    public void onResume() {
        if(activity == null) return;
        IronSource.onResume(activity);
    }
}
