/*
 * Checks remote config: values fetched from the file the remoteconfig.values property names
 * override the defaults, a failed fetch leaves the defaults, and either way the script's callback
 * runs as an eval of window.<object>.<method>().
 */
package com.cocos.game;

import static org.junit.Assert.*;

import app.config.ConfigHolder;
import app.factory.ServiceFactory;
import environment.Environment;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clear() {
        // Cleared so that a later test's fetch fails and falls back to the defaults.
        System.clearProperty("remoteconfig.values");
    }

    @Test
    public void fetchedValuesWinAndScriptIsCalled() throws Exception {
        var values = folder.newFile();
        // 4294967297 is 2^32 + 1; getInt is expected to return 1, the low 32 bits of that long.
        Files.writeString(values.toPath(), "{\"interstitial_interval\":\"4294967297\",\"sale\":\"true\",\"title\":\"Hunt\"}");
        System.setProperty("remoteconfig.values", values.getPath());
        TestApp.launch();
        AppActivity.initRemoteConfig("mgr", "onFetched");
        TestApp.idle();
        assertEquals(List.of("eval window.mgr.onFetched()"), TestApp.script());
        assertEquals(1, RemoteConfig.getInt("interstitial_interval"));
        assertTrue(RemoteConfig.getBoolean("sale"));
        assertEquals("Hunt", RemoteConfig.getString("title"));
    }

    @Test
    public void failedFetchCallsScriptAndDefaultsApply() {
        TestApp.launch();
        AppActivity.initRemoteConfig("mgr", "onFetched");
        // Without the property the fetch fails, yet the callback still reaches the script and
        // interstitial_interval keeps its default of 60.
        TestApp.idle();
        assertEquals(List.of("eval window.mgr.onFetched()"), TestApp.script());
        assertEquals(60, RemoteConfig.getInt("interstitial_interval"));
    }

    @Test
    public void configIsBuiltOnceAndEachSessionIsNew() {
        // The config is built once and cached, while each session is a new object sharing the
        // given environment.
        assertSame(ConfigHolder.getConfig(), ConfigHolder.getConfig());
        var environment = new Environment();
        var first = ServiceFactory.createSession(environment);
        var second = ServiceFactory.createSession(environment);
        assertNotSame(first, second);
        assertSame(environment, second.environment);
    }
}
