/*
 * Sets up and wraps the app's analytics and crash-reporting SDKs. init sets up Firebase Analytics,
 * an ANR watchdog that reports to Crashlytics, Facebook app events, an attribution SDK whose
 * attribution data is forwarded to AppMetrica, and a tracking SDK. The static log methods used by
 * the game and by Ads read the static fields that init assigns, so init must run before them.
 * logMemoryInfo stores device memory as Crashlytics custom keys.
 */
package com.cocos.game;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import attribution.AdRevenueData;
import attribution.Attribution;
import attribution.AttributionConfig;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import config.AdUnitIds;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.ExternalAttributions;
import io.appmetrica.analytics.Revenue;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tracking.TrackingSdk;

public class Analytics {
    private static Analytics instance;

    private static AppActivity activity;

    private static FirebaseAnalytics mFirebaseAnalytics;

    private static AppEventsLogger facebookEventsLogger;

    public static Analytics getInstance() {
        if(instance == null) {
            instance= new Analytics();
        }
        return instance;
    }

    private void initANRWatchDog() {
        ANRWatchDog anrWatchDog = new ANRWatchDog();
        // Each detected ANR is recorded in Crashlytics as a non-fatal exception.
        anrWatchDog = anrWatchDog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError anrError) {
                FirebaseCrashlytics.getInstance().recordException(anrError);
            }
        });
        // Limits the ANR report to the main thread's stack instead of all threads.
        anrWatchDog = anrWatchDog.setReportMainThreadOnly();
        anrWatchDog.start();
    }

    public static void logFacebookAddToCartEvent() {
        // facebookEventsLogger is assigned in init, so each Facebook event method requires init to
        // have run.
        facebookEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART);
    }

    public static void logFacebookAddToWhishlistEvent() {
        facebookEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST);
    }

    public static void logFacebookCompleteRegistrationEvent() {
        facebookEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
    }

    public static void logFacebookCompleteTutorialEvent() {
        Bundle eventParameters = new Bundle();
        eventParameters.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
        facebookEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, eventParameters);
    }

    public static void logFacebookInitiateCheckoutEvent() {
        facebookEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT);
    }

    public static void logFacebookPurchaseEvent(String price, String currency) {
        // price is a decimal string such as "4.99", parsed as a BigDecimal so no binary rounding
        // occurs; a non-numeric string throws NumberFormatException.
        facebookEventsLogger.logPurchase(new BigDecimal(price), Currency.getInstance(currency));
    }

    public static void logSingularAdRevenueEvent(AdRevenueData adRevenue) {
        Attribution.adRevenue(adRevenue);
    }

    public static void logSingularEvent(String eventName) {
        Attribution.event(eventName);
    }

    public static void logSingularPurchaseEvent(String currency, double amount, Object receiptAndProductsInLegacyFormat) {
        Attribution.revenueWithPurchase(currency, amount, receiptAndProductsInLegacyFormat);
    }

    public static void logYAMetricaError(String desc, String reason) {
        AppMetrica.reportError(desc, reason);
    }

    public static void logYAMetricaEvent(String name, String desc) {
        AppMetrica.reportEvent(name, desc);
    }

    public static void logYAMetricaPurchaseEvent(String currency, double price, String sku) {
        // AppMetrica Revenue takes the price in millionths of the currency unit, so 0.99 becomes
        // 990000, rounded to the nearest micro.
        Revenue revenueInfo =
                Revenue.newBuilder(Math.round(price * 1e6), Currency.getInstance(currency))
                        .withProductID(sku)
                        .build();
        AppMetrica.reportRevenue(revenueInfo);
    }

    public void init(AppActivity app) {
        activity = app;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);

        initANRWatchDog();

        FacebookSdk.sdkInitialize(app);

        // Debug builds also turn on verbose Facebook SDK logging of app events.
        if(AppActivity.isDebugBuild()) {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }

        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();

        AppEventsLogger.activateApp(app.getApplication());

        facebookEventsLogger = AppEventsLogger.newLogger(app);

        AttributionConfig singularConfiguration = new AttributionConfig(app.getString(AdUnitIds.attributionApiKey), app.getString(AdUnitIds.attributionSecret));
        // Each attribution result map is passed on to AppMetrica as a singular-type external
        // attribution.
        singularConfiguration.withAttributionCallback(map -> AppMetrica.reportExternalAttribution(ExternalAttributions.singular(map)));
        Attribution.init(app, singularConfiguration);

        TrackingSdk.init(app.getApplication(), app.getString(AdUnitIds.trackingSdkKey), app.getString(AdUnitIds.trackingSdkSecret),
                error -> {
                    // A null error means the tracking SDK initialized successfully; otherwise the
                    // error code's name is logged.
                    if (error == null) {
                        AppActivity.log("SDK is initialized");
                    } else {
                        AppActivity.log("SDK initialized with error: " + error.getCode().name());
                    }
                });
    }

    public void logCrashlytics(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public void logFirebaseAnalyticsEvent(String name, Bundle params) {
        mFirebaseAnalytics.logEvent(name, params);
    }

    /**
     * Flattens a JSON object into string parameters, because getString converts values; for
     * example {"level":3} becomes level="3". Malformed JSON is logged and the event is not sent at
     * all, while "{}" sends the event with no parameters.
     */
    public static void logFirebaseAnalyticsEvent(String name, String params) {
        try {
            Bundle bundle = new Bundle();
            JSONObject json = new JSONObject(params);
            if(json.length() > 0) {
                JSONArray keys = json.names();
                for (int i = 0; i < keys.length(); i++) {
                    String paramName = keys.getString(i);
                    String value= json.getString(paramName);
                    bundle.putString(paramName, value);
                }
            }
            mFirebaseAnalytics.logEvent(name, bundle);
        } catch (JSONException e) {
            AppActivity.log("AnalyticsParams Json parse error " + e.getMessage());
        }
    }

    public void logMemoryInfo() {
        if(activity == null) return;
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // The division is done on longs before widening to double, so megabytes are truncated;
        // 1,572,864 bytes gives 1.0, not 1.5.
        double availableMegs = memoryInfo.availMem / 1048576L;

        double totalMegs = memoryInfo.totalMem / 1048576L;

        FirebaseCrashlytics.getInstance().setCustomKey("memory_total", totalMegs);
        FirebaseCrashlytics.getInstance().setCustomKey("memory_available", availableMegs);

        AppActivity.log("Total memory: " + String.valueOf(totalMegs));
        AppActivity.log("Available memory: " + String.valueOf(availableMegs));
    }

    public static void logSingularPurchaseEvent(String purchaseRevenueProductId, double revenue) {
        // Overload that records revenue against a product id without a currency or receipt.
        Attribution.revenue(purchaseRevenueProductId, revenue);
    }
}
