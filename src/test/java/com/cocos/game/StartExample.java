package com.cocos.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches the app (its Application, then AppActivity through its lifecycle),
 * plays the script's side for an AdMob interstitial and prints what came back to the script.
 * Not part of the test run: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        TestApp.launch();

        Ads.setMediation("AdMob");
        AppActivity.initAds("adsManager", "onInitComplete", "onPaidEvent");
        TestApp.idle();
        Ads.setInterstitialCallbacks("onLoaded", "onFailedToLoad", "onDisplayed", "onFailedToShow", "onDismissed");
        Ads.setInterstitialAdUnit("-");
        Ads.loadInterstitialAd();
        TestApp.idle();
        Ads.showInterstitial();
        TestApp.idle();

        for (String line : TestApp.script()) {
            System.out.println("script <- " + line);
        }
    }
}
