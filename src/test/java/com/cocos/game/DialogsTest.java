/*
 * Robolectric tests of the dialogs module. The review flow is checked as deferred to the main
 * thread. The market link is checked to open the store app only when that app handles it, and
 * otherwise the web page. The update dialog's texts and button are checked too. Package-manager
 * shadows decide which store activity handles market links, and the started intents are read back
 * from the activity shadow.
 */
package com.cocos.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Button;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Expected web page for the app, used whenever the store app does not take the market link.
     */
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.example.scavengerhunt";

    @Test
    public void inAppReviewIsRequestedAndLaunchedOnTheUiThread() throws Exception {
        TestApp.launch();
        // Called from a background thread; nothing reaches the review API until the main looper
        // runs.
        Thread script = new Thread(Dialogs::showInAppReview);
        script.start();
        script.join();
        assertEquals(Collections.emptyList(), TestApp.log("PlayReview"));

        TestApp.idle();
        assertEquals(Arrays.asList("requestReviewFlow", "launchReviewFlow com.cocos.game.AppActivity"), TestApp.log("PlayReview"));
    }

    @Test
    public void playMarketOpensTheStoreAppOnlyWhenItHandlesTheLinkElseTheWebPage() throws Exception {
        AppActivity activity = TestApp.launch().get();
        // Another package handles market links, so the fallback is a web intent with no component
        // set.
        handleMarketLinks(activity, "com.other.store");
        Dialogs.showPlayMarket();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WEB, web.getDataString());
        assertNull(web.getComponent());

        // Once the store package handles market links, the intent targets that store activity.
        handleMarketLinks(activity, "com.android.vending");
        Dialogs.showPlayMarket();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.scavengerhunt", store.getDataString());
        assertEquals(new ComponentName("com.android.vending", "com.android.vending.Store"), store.getComponent());
        // Only one intent was started for the call.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void updateDialogShowsTheTextsAndItsButtonOpensTheMarket() {
        AppActivity activity = TestApp.launch().get();
        Dialogs.showUpdateDialog("New version", "Please update", "Update");
        TestApp.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        assertEquals("Please update", shadowOf(dialog).getMessage().toString());
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Update", button.getText().toString());

        // The button opens the web page, as no store handles market links here, and the dialog
        // closes.
        button.performClick();
        TestApp.idle();
        assertEquals(WEB, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    /**
     * Registers an activity of the given package with a view filter for the market scheme.
     */
    private static void handleMarketLinks(AppActivity activity, String pkg) throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName store = new ComponentName(pkg, pkg + ".Store");
        pm.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        pm.addIntentFilterForActivity(store, filter);
    }
}
