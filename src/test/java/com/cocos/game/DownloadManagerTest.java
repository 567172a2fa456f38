/*
 * Robolectric tests of asset-pack downloads driven by script events. Before each launch the setup
 * writes two packs, each holding a maps/map.json and an intro.txt with its own name, into a
 * temporary folder that a system property hands to the store. The tests read the events sent back
 * to the script and the store's fetch log. They check progress, reloads, status, failures, and
 * when the listener stops receiving the store's updates.
 */
package com.cocos.game;

import static org.junit.Assert.*;

import com.cocos.lib.JsbBridgeWrapper;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static final String DM = "DownloadManager:";
    /**
     * A new folder for each test, removed by JUnit afterwards.
     */
    @Rule public TemporaryFolder store = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        for (String pack : new String[]{"forest", "desert"}) {
            Files.writeString(store.newFolder(pack, "maps").toPath().resolve("map.json"), pack);
            Files.writeString(Paths.get(store.getRoot().getPath(), pack, "intro.txt"), pack);
        }
        // Set before the launch so the store sees these packs; cleared again after each test.
        System.setProperty("assetpacks.dir", store.getRoot().getPath());
        TestApp.launch();
    }

    @After
    public void clearStore() {
        System.clearProperty("assetpacks.dir");
    }

    private static List<String> events(String name) {
        return TestApp.script().stream().filter(line -> line.startsWith("event " + DM + name)).collect(Collectors.toList());
    }

    /** The store sends a pack's state again: only a still registered listener hears it. */
    private static void storeResends(String pack) {
        AssetPackManagerFactory.getInstance(RuntimeEnvironment.getApplication()).fetch(Collections.singletonList(pack));
        TestApp.idle();
    }

    @Test
    public void loadAssetPackReportsProgressThenLoadedAndThePathHoldsItsFiles() throws Exception {
        TestApp.send(DM + "loadAssetPack", "forest");
        assertEquals(Arrays.asList(
                "event DownloadManager:onAssetPackLoading {\"assetPackName\":\"forest\",\"progress\":50.0}",
                "event DownloadManager:onAssetPackLoading {\"assetPackName\":\"forest\",\"progress\":100.0}",
                "event DownloadManager:onAssetPackLoaded forest"), events(""));
        // The returned path is the pack's root, so the file written in setup is found under it.
        assertEquals("forest", Files.readString(Paths.get(DownloadManager.getPathToAssetPack("forest"), "maps", "map.json")));

        // A second load of a loaded pack reports loaded once more without a new fetch: 4 events,
        // still 1 fetch.
        TestApp.send(DM + "loadAssetPack", "forest");
        assertEquals(4, events("").size());
        assertEquals(1, TestApp.log("AssetPacks").stream().filter(line -> line.startsWith("fetch")).count());
        assertEquals("event DownloadManager:onAssetPackLoaded forest", events("").get(3));
    }

    @Test
    public void statusIsTrueOnlyOnceThePackIsOnTheDevice() {
        // Status is false before loading and for an unknown pack, and true once the pack is on the
        // device.
        TestApp.send(DM + "getAssetPackStatus", "forest");
        TestApp.send(DM + "getAssetPackStatus", "nowhere");
        TestApp.send(DM + "loadAssetPack", "forest");
        TestApp.send(DM + "getAssetPackStatus", "forest");
        assertEquals(Arrays.asList(
                "event DownloadManager:onAssetPackStatusReceived {\"assetPackName\":\"forest\",\"status\":false}",
                "event DownloadManager:onAssetPackStatusReceived {\"assetPackName\":\"nowhere\",\"status\":false}",
                "event DownloadManager:onAssetPackStatusReceived {\"assetPackName\":\"forest\",\"status\":true}"),
                events("onAssetPackStatusReceived"));
    }

    @Test
    public void packsInFlightKeepTheListenerUntilTheLastIsLoaded() {
        // Dispatched without idling, so both loads are in flight together before the looper runs.
        JsbBridgeWrapper.getInstance().dispatchEventToNative(DM + "loadAssetPack", "forest");
        JsbBridgeWrapper.getInstance().dispatchEventToNative(DM + "loadAssetPack", "desert");
        TestApp.idle();
        assertEquals(Arrays.asList("event DownloadManager:onAssetPackLoaded forest", "event DownloadManager:onAssetPackLoaded desert"),
                events("onAssetPackLoaded"));

        // After the last pack has loaded, a resent state no longer adds an event.
        storeResends("forest");
        assertEquals(2, events("onAssetPackLoaded").size());
    }

    @Test
    public void failedPacksAreReportedAndLeaveTheInFlightList() {
        // An unknown pack fails to load.
        TestApp.send(DM + "loadAssetPack", "nowhere");
        // withdrawn from the store after the query, so the download itself fails
        JsbBridgeWrapper.getInstance().dispatchEventToNative(DM + "loadAssetPack", "forest");
        // Renamed before the looper runs, so the second load fails at download time.
        assertTrue(new File(store.getRoot(), "forest").renameTo(new File(store.getRoot(), "gone")));
        TestApp.idle();
        assertEquals(Arrays.asList("event DownloadManager:onAssetPackFailedToLoad nowhere", "event DownloadManager:onAssetPackFailedToLoad forest"),
                events("onAssetPackFailedToLoad"));

        // After both failures a new load works, and the resend adds nothing, so failed packs left
        // the list and the listener was removed.
        TestApp.send(DM + "loadAssetPack", "desert");
        storeResends("desert");
        assertEquals(Collections.singletonList("event DownloadManager:onAssetPackLoaded desert"), events("onAssetPackLoaded"));
    }
}
