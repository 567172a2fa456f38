/*
 * Robolectric tests that a launch wires the modules to the script bridge. One test sends an event
 * and reads the captured script answer. The other checks that a rotation keeps the same activity
 * and does not double the answer to an event.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    @Test
    public void launchJoinsTheModulesToTheScriptBridge() {
        TestApp.launch();

        // No product catalog is set, so the store rejects the query.
        TestApp.send("IAP:requestProducts", "[{\"bundleId\":\"gold\",\"type\":\"CONSUMABLE\"}]");

        // With no catalog the store rejects the product query, and the failure reaches the script.
        assertTrue(TestApp.script().toString(), TestApp.script().stream().anyMatch(line -> line.startsWith("event IAP:requestProductsFail")));
    }

    @Test
    public void rotationKeepsTheActivityAndOneAnswerPerEvent() {
        ActivityController<AppActivity> app = TestApp.launch();
        AppActivity activity = app.get();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

        // A configuration change on the controller, to landscape here.
        app.configurationChange(landscape);
        TestApp.send("GamesServices:loadGame", "");

        // The same instance survives, and one event still yields exactly one answer.
        assertSame(activity, app.get());
        // Nothing was saved, so the loaded payload is empty.
        assertEquals(List.of("event GamesServices:onSaveDataLoaded "), TestApp.script());
    }
}
