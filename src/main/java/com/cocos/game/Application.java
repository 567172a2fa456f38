/*
 * Runs app-wide startup before any activity exists. It activates AppMetrica with the API key from
 * resources and turns on activity auto-tracking. It then reports one "apps" event recording which
 * packages from a fixed list are installed, and finally initializes the Play Games SDK.
 */
package com.cocos.game;

import android.content.pm.PackageManager;

import com.google.android.gms.games.PlayGamesSdk;

import config.AdUnitIds;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.util.HashMap;
import java.util.Map;

public class Application extends android.app.Application {
    private boolean isAppInstalled(String name) {
        PackageManager pm = getApplicationContext().getPackageManager();
        boolean installed = false;
        // getPackageInfo throws NameNotFoundException for a package that cannot be found, which is
        // treated as not installed.
        try {
            pm.getPackageInfo(name, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private void logInstalledApps() {
        String[] apps = {
                "com.discord",
                "com.twitter.android",
                "com.facebook.katana",
                "com.facebook.lite",
                "com.pinterest",
                "com.instagram.android",
                "com.snapchat.android",
                "com.zhiliaoapp.musically",
                "com.nnxshcwrkg.scavengerhunt",
                "com.gamincat.jigsort",
                "net.wooga.junes_journey_hidden_object_mystery_game",
                "com.find.out.hidden.objects",
                "com.easybrain.find.the.difference",
                "spot.hidden.difference",
                "puzzle.game.find.differences",
                "com.superswell.findthedifference",
                "com.gamma.find.diff"
        };

        // Only installed packages become keys, each mapped to true; for example, two installed
        // packages give {pkgA:true, pkgB:true}, and none gives {none:true}.
        Map<String, Object> eventCtx = new HashMap<>();
        boolean hasAppInstalled = false;
        for (String app : apps) {
            boolean installed = isAppInstalled(app);
            if (installed) {
                eventCtx.put(app, true);
                hasAppInstalled = true;
            }
        }
        if(!hasAppInstalled) eventCtx.put("none", true);
        AppMetrica.reportEvent("apps", eventCtx);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppMetricaConfig.Builder configBuilder = AppMetricaConfig.newConfigBuilder(getString(AdUnitIds.appMetricaApiKey));

        // Activation comes before logInstalledApps so the "apps" event is reported through an
        // activated AppMetrica.
        AppMetrica.activate(getApplicationContext(), configBuilder.build());

        AppMetrica.enableActivityAutoTracking(this);

        logInstalledApps();

        PlayGamesSdk.initialize(this);
    }
}
