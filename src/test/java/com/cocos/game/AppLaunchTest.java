package com.cocos.game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    @Test
    public void launchJoinsTheModulesToTheScriptBridge() {
        TestApp.launch();

        // No product catalog is set, so the store rejects the query.
        TestApp.send("IAP:requestProducts", "[{\"bundleId\":\"gold\",\"type\":\"CONSUMABLE\"}]");

        assertTrue(TestApp.script().toString(), TestApp.script().stream().anyMatch(line -> line.startsWith("event IAP:requestProductsFail")));
    }
}
