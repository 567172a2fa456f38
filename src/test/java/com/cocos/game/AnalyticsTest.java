package com.cocos.game;

import static com.cocos.game.Analytics.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import attribution.AdRevenueData;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * containsAll allows other lines and any order; the failure message prints the tag's whole
     * log.
     */
    private static void has(String tag, String... lines) {
        assertTrue(TestApp.log(tag).toString(), TestApp.log(tag).containsAll(List.of(lines)));
    }

    @Test
    public void appStartReportsInstalledAppsOrNone() {
        TestApp.launch();
        app.onCreate(); // launch cleared its log
        // With none of the watched packages installed, the apps event reports none=true.
        has("AppMetrica", "activate enjoy.games.scavenger.hunt apiKey=placeholder-appmetrica-key",
                "activityAutoTracking enjoy.games.scavenger.hunt", "event apps {none=true}");
        has("PlayGames", "initialize enjoy.games.scavenger.hunt");

        // Of the three installed packages only the first two are reported, so the report covers a
        // fixed set of packages.
        for (String name : new String[]{"com.discord", "com.gamma.find.diff", "com.other"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Clears the log so that the check below sees only the second onCreate.
        ShadowLog.clear();
        app.onCreate();
        has("AppMetrica", "event apps {com.discord=true, com.gamma.find.diff=true}");
    }

    @Test
    public void initStartsSdksAndForwardsCallbacks() throws Exception {
        TestApp.launch();
        // A non-debuggable launch must not turn on the debug flag.
        assertFalse(TestApp.log("Facebook").contains("debug=true"));

        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The installer package given here comes back as the installer in the external attribution
        // line.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, "com.android.vending");
        TestApp.launch();
        has("Facebook", "debug=true", "fullyInitialize");
        has("AppMetrica", "externalAttribution singular {installer=com.android.vending}");
        has("SCAVENGER", "SDK is initialized");

        // A main thread that runs nothing for 5 s is reported to Crashlytics as a non-fatal ANR.
        long end = System.currentTimeMillis() + 15000;
        // Polls every 100 ms for up to 15 s of real time; the assertion below fails if the
        // deadline passed with no ANR reported.
        while (TestApp.log("Crashlytics").stream().noneMatch(line -> line.startsWith("non-fatal com.github.anrwatchdog.ANRError"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(TestApp.log("Crashlytics").toString(), System.currentTimeMillis() < end);
    }

    @Test
    public void scriptStaticsReachTheirServices() {
        AppActivity activity = TestApp.launch().get();
        logFacebookAddToCartEvent();
        logFacebookAddToWhishlistEvent();
        logFacebookCompleteRegistrationEvent();
        logFacebookCompleteTutorialEvent();
        logFacebookInitiateCheckoutEvent();
        // Amount and currency pass through as text.
        logFacebookPurchaseEvent("1.99", "USD");
        has("Facebook", "event fb_mobile_add_to_cart {}", "event fb_mobile_add_to_wishlist {}",
                "event fb_mobile_complete_registration {}", "event fb_mobile_tutorial_completion {fb_success=1}",
                "event fb_mobile_initiated_checkout {}", "purchase 1.99 USD");

        logSingularEvent("level_up");
        logSingularAdRevenueEvent(new AdRevenueData("AdMob", "USD", 0.5));
        logSingularPurchaseEvent("USD", 1.99, "receipt");
        // Without a receipt the revenue line has no purchase part.
        logSingularPurchaseEvent("gold", 2.5);
        has("Attribution", "event level_up", "adRevenue network=AdMob currency=USD revenue=0.5",
                "revenue USD 1.99 purchase=receipt", "revenue gold 2.5");

        logYAMetricaError("boom", "why");
        logYAMetricaEvent("level", "{\"n\":1}");
        // Exact micros (64.99 * 1e6 = 64989999.99...), beyond int range too.
        logYAMetricaPurchaseEvent("USD", 64.99, "gold");
        logYAMetricaPurchaseEvent("IDR", 15000, "gems");
        has("AppMetrica", "error boom: why", "event level {\"n\":1}",
                "revenue micros=64990000 currency=USD product=gold", "revenue micros=15000000000 currency=IDR product=gems");

        var memory = new ActivityManager.MemoryInfo();
        // Shifting by 20 gives mebibytes: 2048 << 20 bytes comes back as memory_total=2048.0.
        memory.totalMem = 2048L << 20;
        memory.availMem = 512L << 20;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        getInstance().logMemoryInfo();
        getInstance().logCrashlytics("hello");
        has("Crashlytics", "key memory_total=2048.0", "key memory_available=512.0", "log hello");
    }

    @Test
    public void firebaseParamsAsTextBadJsonOnlyLogged() throws Exception {
        TestApp.launch();
        logFirebaseAnalyticsEvent("start", "{}");
        // Unparsable JSON sends no event at all and is only logged.
        logFirebaseAnalyticsEvent("bad", "{level:");
        assertEquals(List.of("event start {}"), TestApp.log("FirebaseAnalytics"));
        assertTrue(TestApp.log("SCAVENGER").stream().anyMatch(m -> m.startsWith("AnalyticsParams Json parse error")));

        Bundle[] sent = new Bundle[1];
        // The static field is replaced after the launch, so the next event goes to the capturing
        // subclass.
        var field = Analytics.class.getDeclaredField("mFirebaseAnalytics");
        field.setAccessible(true);
        field.set(null, new FirebaseAnalytics() {
            @Override public void logEvent(String name, Bundle params) { sent[0] = params; }
        });
        logFirebaseAnalyticsEvent("end", "{\"level\":3,\"won\":true}");
        // Every value arrives as text: the number 3 becomes "3" and true becomes "true".
        assertEquals(List.of("3", "true"), List.of(sent[0].get("level"), sent[0].get("won")));
    }
}
