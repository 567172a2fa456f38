/*
 * Launcher activity that records itself and whether the app is debuggable in static fields, then
 * hands itself to the analytics, dialogs, purchase, asset-download, games-services and
 * notification modules in a fixed order. Ads and remote config start later, from script calls to
 * the static init methods, and those read the stored activity. So they depend on onCreate having
 * run first. A lifecycle listener on the whole application passes every resumed activity to Ads,
 * and this activity's own resume and pause go to Ads, with IAP also told of resume.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * The launcher activity. It joins the modules that need only the activity; the script starts ads
 * and remote config through the static entry points below, once it knows its own names.
 */
public class AppActivity extends Activity {
    /**
     * Null until the first onCreate; each later onCreate replaces it with the newest instance,
     * which initAds and initRemoteConfig then pass on.
     */
    private static AppActivity activity;
    /**
     * Stays false until onCreate reads the debuggable flag from the application info.
     */
    private static boolean debugBuild = false;

    /**
     * Logs at debug level under one fixed tag; the analytics tests look for messages under that
     * tag.
     */
    public static void log(String message) {
        Log.d("SCAVENGER", message);
    }

    public static boolean isDebugBuild() {
        return debugBuild;
    }

    /**
     * The three script names are passed through unchanged, together with the activity stored by
     * onCreate.
     */
    public static void initAds(String cocosListenerName, String cocosCallbackName, String cocosPaidListener) {
        Ads.getInstance().init(activity, cocosListenerName, cocosCallbackName, cocosPaidListener);
    }

    public static void initRemoteConfig(String cocosManagerName, String cocosCallbackName) {
        RemoteConfig.getInstance().init(activity, cocosManagerName, cocosCallbackName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // A nonzero result of the mask means the debuggable bit is set, e.g. in a debug install.
        debugBuild = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // The banners are laid over this view with addContentView.
        setContentView(new FrameLayout(this));

        Analytics.getInstance().init(this);
        Dialogs.getInstance().init(this);
        IAP.getInstance().init(this);
        DownloadManager.getInstance().init(this);
        GamesServices.getInstance().init(this);
        // A fresh Notifications and a fresh FirebaseMessageReceiver are made here and not kept
        // after these calls.
        new Notifications().init(this);
        new FirebaseMessageReceiver().getToken();
        // Runs after every module above has been initialized.
        Analytics.getInstance().logMemoryInfo();

        // Every activity that resumes, the ad activities among them, is offered the close button.
        getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                // Gets activities this class did not start too, such as the full-screen ad
                // activities of the ad libraries.
                Ads.getInstance().onActivityResumed(resumed);
            }

            @Override
            public void onActivityCreated(Activity created, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity started) {
            }

            @Override
            public void onActivityPaused(Activity paused) {
            }

            @Override
            public void onActivityStopped(Activity stopped) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity saved, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // IAP hears only resume; only Ads hears pause as well.
        Ads.getInstance().onResume();
        IAP.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Ads.getInstance().onPause();
    }
}
