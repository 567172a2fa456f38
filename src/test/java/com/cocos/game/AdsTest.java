/*
 * Robolectric tests of the ads bridge, most of which repeat the whole scenario once for the AdMob
 * and once for the AppLovin mediation. start relaunches the activity, picks the mediation before
 * initAds and runs the looper. After that, each test drives the static Ads methods and compares
 * the script calls that TestApp captured. A unit of "-" resolves to the real resource unit and
 * loads, while an empty unit fails. idle runs pending work, and idleFor advances time so that
 * delayed retries and the close button can be checked.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.google.android.gms.ads.AdActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String[] BOTH = {"AdMob", "AppLovin"};
    /**
     * Prefix every captured script call of the ads manager starts with; calls() strips it.
     */
    private static final String JS = "eval window.ads.";
    private AppActivity app;

    /**
     * A launch clears the captured script, so after each start the only call is onInit; the
     * mediation must be chosen before initAds reads it.
     */
    private void start(String mediation) {
        app = TestApp.launch().get();
        Ads.setMediation(mediation);
        AppActivity.initAds("ads", "onInit", "onPaid");
        TestApp.idle();
    }

    /**
     * Callback names are set before the unit, and both stay static for the rest of the test.
     */
    private static void interstitial(String unit) {
        Ads.setInterstitialCallbacks("iLoaded", "iFailed", "iShown", "iShowFailed", "iClosed");
        Ads.setInterstitialAdUnit(unit);
    }

    private static void rewarded(String unit) {
        Ads.setRewardedCallbacks("rLoaded", "rFailed", "rShown", "rShowFailed", "rEarned", "rClosed");
        Ads.setRewardedAdUnit(unit);
    }

    /** The ads manager's calls that reached the script, paid events left out. */
    private static List<String> calls() {
        // Keeps only lines with the prefix and drops paid events, so the other tests can compare
        // exact call sequences.
        return TestApp.script().stream().filter(l -> l.startsWith(JS) && !l.contains("onPaid"))
                .map(l -> l.substring(JS.length())).collect(Collectors.toList());
    }

    /**
     * Counts a tag's captured log lines that start with the prefix, used where paid events or
     * repeated failures are needed.
     */
    private static long count(String tag, String prefix) {
        return TestApp.log(tag).stream().filter(l -> l.startsWith(prefix)).count();
    }

    @Test
    public void initTellsScriptAndStartsAdQualityWithResourceKey() {
        for (String m : BOTH) {
            start(m);
            // The init callback receives an empty argument.
            assertEquals(m, List.of("onInit('')"), calls());
            assertEquals(List.of("adQuality initialize appKey=" + app.getString(config.AdUnitIds.ironSourceAppKey)),
                    TestApp.log("IronSource"));
        }
    }

    @Test
    public void bannerLoadsOrFailsWithErrorAndHideShowToggleIt() {
        for (String m : BOTH) {
            boolean admob = m.equals("AdMob");
            start(m);
            // A blank unit fails, and the error text differs per mediation, as the next assertion
            // shows.
            Ads.setBannerAdUnit("");
            Ads.loadBanner("bLoaded", "bFailed");
            TestApp.idle();
            assertEquals(List.of("onInit('')", "bFailed('"
                    + (admob ? "Invalid request: blank ad unit id" : "Ad unit id is blank") + "')"), calls());

            start(m);
            // With no banner loaded, both calls must return without effect or error.
            Ads.hideBanner(); // no banner yet: both do nothing
            Ads.showBanner();
            Ads.setBannerAdUnit("-");
            Ads.loadBanner("bLoaded", "bFailed");
            TestApp.idle();
            assertEquals(List.of("onInit('')", "bLoaded('')"), calls());
            ViewGroup content = app.findViewById(android.R.id.content);
            // Index 0 of the content is the FrameLayout from setContentView; the banner sits in
            // the container added after it.
            View banner = ((ViewGroup) content.getChildAt(1)).getChildAt(0);
            // centered on the content's bottom edge
            int[] at = new int[2], edge = new int[2];
            banner.getLocationInWindow(at);
            content.getLocationInWindow(edge);
            // Centered: the left gap equals the right gap, e.g. content 1080 wide and banner 320
            // wide put its left edge at 380.
            assertEquals(m, content.getWidth(), 2 * at[0] + banner.getWidth());
            assertEquals(m, edge[1] + content.getHeight(), at[1] + banner.getHeight());
            // AdMob shows the banner as soon as it loads, while AppLovin keeps it invisible until
            // showBanner.
            assertEquals(m, admob ? View.VISIBLE : View.INVISIBLE, banner.getVisibility());
            Ads.hideBanner();
            assertEquals(View.INVISIBLE, banner.getVisibility());
            Ads.showBanner();
            assertEquals(View.VISIBLE, banner.getVisibility());
        }
    }

    @Test
    public void interstitialLoadsOnGivenUnitShowsThenDismisses() {
        for (String m : BOTH) {
            start(m);
            interstitial("unit-i");
            assertFalse(Ads.isInterstitialLoaded());
            Ads.loadInterstitialAd();
            TestApp.idle();
            assertTrue(m, Ads.isInterstitialLoaded());
            Ads.showInterstitial();
            TestApp.idle();
            // Showing consumes the ad: shown and closed follow the load, and the loaded flag drops
            // back to false.
            assertEquals(List.of("onInit('')", "iLoaded('')", "iShown('')", "iClosed('')"), calls());
            assertFalse(Ads.isInterstitialLoaded());
            // The AppMetrica event records the unit the script set, not a resource unit.
            assertTrue(m, TestApp.log("AppMetrica").stream().anyMatch(l -> l.endsWith(" unit=unit-i")));
        }
    }

    @Test
    public void rewardedViewEndsInRewardNotDismissed() {
        for (String m : BOTH) {
            start(m);
            rewarded("unit-r");
            Ads.loadRewardedAd();
            TestApp.idle();
            assertTrue(m, Ads.isRewardedLoaded());
            Ads.showRewarded();
            TestApp.idle();
            // A finished rewarded view ends with the reward callback, and no close callback
            // follows it.
            assertEquals(m, List.of("onInit('')", "rLoaded('')", "rShown('')", "rEarned('')"), calls());
            assertFalse(Ads.isRewardedLoaded());
        }
    }

    @Test
    public void showWhileNotLoadedFailsAndOnlyInterstitialLoadsAgain() {
        for (String m : BOTH) {
            start(m);
            interstitial("-");
            rewarded("-");
            Ads.showInterstitial();
            Ads.showRewarded();
            TestApp.idle();
            // Both shows fail at once; afterwards only the interstitial starts a load by itself,
            // so iLoaded is the last call and no rLoaded follows.
            assertEquals(m, List.of("onInit('')", "iShowFailed('')", "rShowFailed('')", "iLoaded('')"), calls());
        }
    }

    @Test
    public void failedLoadsRetryAfter5And15And30SecondsThenStop() {
        for (String m : BOTH) {
            start(m);
            interstitial("");
            rewarded("");
            Ads.loadInterstitialAd();
            Ads.loadRewardedAd();
            // Each pair is extra wait then expected failures. Cumulative time 0 gives 1, 5 gives
            // 2, 20 gives 3 and 50 gives 4, so retries come 5, 15 and 30 apart; at 650 the count
            // is still 4, so retries stop.
            int[][] waitsAndFails = {{0, 1}, {4, 1}, {1, 2}, {14, 2}, {1, 3}, {29, 3}, {1, 4}, {600, 4}};
            for (int[] step : waitsAndFails) {
                TestApp.idleFor(step[0]);
                assertEquals(m + " +" + step[0], step[1], count("Cocos", JS + "iFailed("));
                assertEquals(m + " +" + step[0], step[1], count("Cocos", JS + "rFailed("));
            }
        }
    }

    @Test
    public void paidEventsOfEachFormatReachScriptAppMetricaAttributionAndFirebaseForAppLovin() {
        for (String m : BOTH) {
            boolean admob = m.equals("AdMob");
            start(m);
            Ads.setBannerAdUnit("-");
            // Empty callback names send nothing to the script, so only the banner's paid event is
            // seen.
            Ads.loadBanner("", "");
            interstitial("-");
            rewarded("-");
            Ads.loadInterstitialAd();
            Ads.loadRewardedAd();
            TestApp.idle();
            Ads.showInterstitial();
            Ads.showRewarded();
            TestApp.idle();
            // The paid JSON spells the AppLovin platform "Applovin", and that same spelling is the
            // attribution network.
            String platform = admob ? "AdMob" : "Applovin";
            String source = admob ? "com.google.ads.mediation.admob.AdMobAdapter" : "AppLovin";
            // "-" takes each unit from ads.AdUnitIds (AdMob) or config.AdUnitIds (AppLovin).
            int[] units = admob ? new int[]{ads.AdUnitIds.banner, ads.AdUnitIds.interstitial, ads.AdUnitIds.rewarded}
                    : new int[]{config.AdUnitIds.bannerAdUnit, config.AdUnitIds.interstitialAdUnit, config.AdUnitIds.rewardedAdUnit};
            String[] formats = {"banner", "interstitial", "rewarded"};
            for (int i = 0; i < 3; i++) {
                assertEquals(m + formats[i], 1, count("Cocos", JS + "onPaid('{\"platform\":\"" + platform
                        + "\",\"adSource\":\"" + source + "\",\"adFormat\":\"" + formats[i] + "\"}')"));
                // The AppMetrica revenue line ends with the upper-case format and the unit text
                // resolved from its resource.
                String ending = "type=" + formats[i].toUpperCase() + " unit=" + app.getString(units[i]);
                assertTrue(m + ending, TestApp.log("AppMetrica").stream().anyMatch(l -> l.startsWith("adRevenue") && l.endsWith(ending)));
            }
            // One attribution revenue event per format, three in all, each in USD.
            assertEquals(3, count("Attribution", "adRevenue network=" + platform + " currency=USD"));
            // Only the AppLovin path also sends an ad_impression event to Firebase Analytics.
            assertEquals(m, admob ? 0 : 3, count("FirebaseAnalytics", "event ad_impression"));
        }
    }

    @Test
    public void closeButtonAppears30sAfterAdActivityResumesAndClosesIt() {
        for (String m : BOTH) {
            start(m);
            interstitial("-");
            Ads.loadInterstitialAd();
            TestApp.idle();
            Ads.showInterstitial();
            TestApp.idle();
            Class<? extends Activity> type = m.equals("AdMob") ? AdActivity.class : AppLovinFullscreenActivity.class;
            // Building and resuming the ad activity directly fires the application-wide resume
            // callback that AppActivity registered.
            Activity ad = Robolectric.buildActivity(type).setup().get();
            ViewGroup content = ad.findViewById(android.R.id.content);
            // At 29 the content is still empty; one more step, reaching 30, adds the button.
            TestApp.idleFor(29);
            assertEquals(m, 0, content.getChildCount());
            TestApp.idleFor(1);
            // The button is the first child of a container added as the ad content's first child.
            ImageButton close = (ImageButton) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
            close.performClick();
            assertTrue(m, ad.isFinishing());
            // A click finishes the ad activity and logs a custom close event with empty
            // parameters.
            assertTrue(TestApp.log("AppMetrica").contains("event ad_custom_close {}"));
        }
    }

    @Test
    public void pauseAndResumeReachIronSourceOnlyOnceInitHasRun() {
        // Launched without start, so initAds has not run for the first pause and resume.
        ActivityController<AppActivity> controller = TestApp.launch();
        controller.pause().resume();
        Ads.setMediation("AdMob");
        AppActivity.initAds("ads", "onInit", "onPaid");
        TestApp.idle();
        controller.pause().resume();
        String name = AppActivity.class.getName();
        // Only the pause and resume after initAds reach IronSource, each carrying the activity's
        // class name.
        assertEquals(List.of("onPause " + name, "onResume " + name),
                TestApp.log("IronSource").stream().filter(l -> l.startsWith("on")).collect(Collectors.toList()));
    }

    @Test
    public void scriptArgumentEscapesQuoteBackslashAndLineBreak() {
        start("AdMob");
        // Escaping traced: the quote becomes \', the backslash becomes \\, and CR LF becomes the
        // two escapes \r\n.
        Ads.executeInCocos("cb", "It's C:\\x\r\nend");
        // An empty handler name sends nothing to the script.
        Ads.executeInCocos("", "no handler");
        TestApp.idle();
        assertEquals(List.of("onInit('')", "cb('It\\'s C:\\\\x\\r\\nend')"), calls());
    }
}
