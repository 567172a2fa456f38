/*
 * Robolectric tests of saved games sent through the script bridge. A save followed by a load
 * returns the same text, and a second save replaces it. Signing out through the PlayGames shadow
 * makes save and load send nothing. A load after signing back in returns an empty payload, since
 * the signed-out save was dropped.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.games.PlayGames;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamesServicesTest {
    /**
     * Keeps every games-services event sent to the script.
     */
    private static List<String> loaded() {
        return TestApp.script().stream().filter(line -> line.startsWith("event GamesServices:")).collect(Collectors.toList());
    }

    @Test
    public void savedGameLoadsBackAndALoadedSaveCanBeSavedOver() {
        TestApp.launch();
        TestApp.send("GamesServices:saveGame", "{\"level\":3}");
        TestApp.send("GamesServices:loadGame", "");
        // A save after a load overwrites the loaded data, so the second load returns level 4.
        TestApp.send("GamesServices:saveGame", "{\"level\":4}");
        TestApp.send("GamesServices:loadGame", "");
        assertEquals(Arrays.asList("event GamesServices:onSaveDataLoaded {\"level\":3}",
                "event GamesServices:onSaveDataLoaded {\"level\":4}"), loaded());
    }

    @Test
    public void signedOutPlayerNeitherSavesNorLoads() {
        AppActivity activity = TestApp.launch().get();
        PlayGames.setSignedIn(activity, false);
        // Signed out, neither call sends any event, not even a failure.
        TestApp.send("GamesServices:saveGame", "lost");
        TestApp.send("GamesServices:loadGame", "");
        assertEquals(Collections.emptyList(), loaded());

        PlayGames.setSignedIn(activity, true);
        TestApp.send("GamesServices:loadGame", "");
        // The save made while signed out was not kept, so the payload is empty.
        assertEquals(Collections.singletonList("event GamesServices:onSaveDataLoaded "), loaded());
    }
}
