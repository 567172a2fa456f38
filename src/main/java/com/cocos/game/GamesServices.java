/*
 * Saves and loads one Play Games saved-game snapshot for Cocos script. init stores the activity,
 * creates the sign-in client and registers the saveGame and loadGame script events; each handler
 * checks authentication first and does nothing when the user is not signed in. Loading reads the
 * snapshot bytes, closes it without changes and sends onSaveDataLoaded with the content as a
 * string, or an empty string on failure. Saving opens the same named snapshot, replaces its
 * contents with the given string and commits.
 */
package com.cocos.game;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

public class GamesServices {

    /**
     * Sent to script after every load attempt that gets past the sign-in check.
     */
    private static final String cocosOnGameLoaded = "GamesServices:onSaveDataLoaded";

    /**
     * A single slot name is used for both save and load.
     */
    private static final String saveGameName = "ScavengerHuntSave";
    /**
     * Passed unchanged to every open call, for both save and load.
     */
    private static final int conflictResolutionPolicy = 3;

    private AppActivity activity = null;
    private GamesSignInClient gamesSignInClient;
    private static GamesServices instance;



    /**
     * Logs each dispatch to Crashlytics, then posts it to the Cocos game thread.
     */
    private void executeInCocos(String eventName, String metaData) {
        if (eventName == "") {
            return;
        }

        Analytics.getInstance().logCrashlytics("GameServices try to dispatchEventToScript " + eventName + " with params " + metaData);

        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                JsbBridgeWrapper.getInstance().dispatchEventToScript(eventName, metaData);
            }
        });
    }

    public static GamesServices getInstance() {
        if (instance == null) {
            instance = new GamesServices();
        }
        return instance;
    }


    // load game data. load snapshot if user authenticated
    private void loadGame() {
        // When the check fails or the user is not signed in, no event is sent, so script waiting
        // for onSaveDataLoaded gets no reply.
        gamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                loadSnapshot();
            }
        });
    }

    // load saved snapshot
    private void loadSnapshot() {
        AppActivity.log("Try to load snapshot");

        SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(activity);

        // Opening with create enabled means a first load on an account creates the slot instead of
        // failing.
        final boolean createIfNotFound = true;

        snapshotsClient.open(saveGameName, createIfNotFound, conflictResolutionPolicy)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        AppActivity.log("Error while opening Snapshot. " + exception.getMessage());
                    }
                })
                .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                    @Override
                    public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        // Stays null when opening failed or reading threw, which becomes an
                        // empty-string event below.
                        byte[] result = null;
                        if (task.isSuccessful()) {
                            Snapshot snapshot = task.getResult().getData();
                            try {
                                result = snapshot.getSnapshotContents().readFully();
                            }
                            catch (IOException exception) {
                                AppActivity.log("Error while reading Snapshot. " + exception.getMessage());
                            }
                            // Loading never writes, so the snapshot is closed without committing
                            // any change.
                            snapshotsClient.discardAndClose(snapshot);

                        }
                        return result;
                    }
                }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
                    @Override
                    public void onComplete(Task<byte[]> task) {
                        // Bytes are decoded with the default charset, matching the getBytes call
                        // in saveSnapshot; script cannot tell a missing save from an error, since
                        // both arrive as an empty string.
                        if (task.isSuccessful() && task.getResult() != null) {
                            executeInCocos(cocosOnGameLoaded, new String(task.getResult()));
                        } else {
                            executeInCocos(cocosOnGameLoaded, "");
                        }
                    }
                });
    }

    // save game data. save snapshot if user authenticated
    private void saveGame(String metadata) {
        // Same sign-in gate as loadGame; unauthenticated saves are silently dropped.
        gamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                saveSnapshot(metadata);
            }
        });
    }

    // save snapshot
    private void saveSnapshot(String metadata) {
        AppActivity.log("Try to save snapshot");

        final SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(activity);

        final boolean createIfNotFound = true;

        snapshotsClient.open(saveGameName, createIfNotFound, conflictResolutionPolicy)
        .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                if (task.isSuccessful()) {
                    Snapshot snapshot = task.getResult().getData();
                    // Replaces the snapshot contents with the string's bytes in the default
                    // charset.
                    snapshot.getSnapshotContents().writeBytes(metadata.getBytes());

                    // An empty metadata change, so only the contents are committed.
                    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                            .build();

                    snapshotsClient.commitAndClose(snapshot, metadataChange);
                } else {
                    // A failed open is only logged; script gets no event for save results.
                    AppActivity.log("Error while saving Snapshot. " + task.getException().getMessage());
                }
            }
        });
    }

    private void setCocosListeners() {
        JsbBridgeWrapper jsbBridgeWrapper = JsbBridgeWrapper.getInstance();
        // saveGame's payload is the data to store; loadGame ignores its payload.
        jsbBridgeWrapper.addScriptEventListener("GamesServices:saveGame", metadata -> saveGame(metadata));
        jsbBridgeWrapper.addScriptEventListener("GamesServices:loadGame", s -> loadGame());
    }

    /**
     * Must run before script sends either event, since both handlers use the sign-in client and
     * activity set here.
     */
    public void init(AppActivity appActivity) {
        activity = appActivity;
        gamesSignInClient = PlayGames.getGamesSignInClient(appActivity);

        setCocosListeners();

        AppActivity.log("Game services inited");
    }
}
