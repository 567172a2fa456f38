/*
 * Connects Play Asset Delivery packs to Cocos script. init stores the activity and registers two
 * script events, getAssetPackStatus and loadAssetPack; answers go back as script events posted to
 * the game thread by executeInCocos. loadAssetPack checks the pack's state and, if the pack is not
 * on disk, records its name in assetPackDownloading, registers the shared state listener and
 * starts a fetch. That listener reports download progress and, on completion, failure or cancel,
 * removes the name and unregisters itself once no fetch is pending.
 */
package com.cocos.game;

import android.app.Activity;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadManager {
    /**
     * Event names dispatched to script; status and progress events carry JSON, while loaded and
     * failed events carry only the plain pack name.
     */
    private static final String cocosOnAssetPackLoading = "DownloadManager:onAssetPackLoading";
    private static final String cocosOnAssetPackFailedToLoad = "DownloadManager:onAssetPackFailedToLoad";
    private static final String cocosOnAssetPackStatusReceived = "DownloadManager:onAssetPackStatusReceived";
    private static final String cocosOnAssetPackLoaded = "DownloadManager:onAssetPackLoaded";

    /**
     * Static and shared by every manager lookup; set in init, which must run before any other
     * call.
     */
    private static AppActivity activity = null;
    private static DownloadManager instance;
    /**
     * Nothing resets this, so the cellular-data confirmation is offered at most once per instance,
     * on the first WAITING_FOR_WIFI update.
     */
    private boolean waitForWifiConfirmationShown = false;
    /**
     * Names of packs with a fetch in progress; an empty list is the signal that the shared
     * listener can be unregistered.
     */
    private List<String> assetPackDownloading = new ArrayList<String>();


    /**
     * Posts the dispatch to the Cocos game thread so script handlers run there rather than on the
     * calling thread.
     */
    private void executeInCocos(String eventName, String metaData) {
        if (eventName == ""){
            return;
        }

        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                JsbBridgeWrapper.getInstance().dispatchEventToScript(eventName, metaData);
            }
        });
    }

    /**
     * Replies with status true at once when the pack already has a location; otherwise it queries
     * the pack's state and rechecks the location. Example: installed pack "levels" yields
     * {"assetPackName":"levels","status":true}. If the state result has no entry for the name,
     * neither callback runs and no reply is sent.
     */
    private void getAssetPackStatus(final String assetPackName) {
        final AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(activity);

        if (assetPackManager.getPackLocation(assetPackName) != null) {
            executeInCocos(cocosOnAssetPackStatusReceived,
                    String.format("{\"assetPackName\":\"%s\",\"status\":%b}", assetPackName, Boolean.TRUE));
            return;
        }
        getPackStates(assetPackName, new PackStatesCallback() {
            @Override
            public void onPackState(AssetPackState assetPack) {
                // Status comes from whether a location exists, not from the state's status code.
                boolean status = assetPackManager.getPackLocation(assetPackName) != null;
                String json = String.format("{\"assetPackName\":\"%s\",\"status\":%b}", assetPackName, status);
                executeInCocos(cocosOnAssetPackStatusReceived, json);
            }

            @Override
            public void onFailure(String error) {
                // A failed state query is reported as status false, not as a separate error event.
                String json = String.format("{\"assetPackName\":\"%s\",\"status\":%b}", assetPackName, Boolean.FALSE);
                executeInCocos(cocosOnAssetPackStatusReceived, json);
            }
        });
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }


    /**
     * Returns the assets directory of an installed pack; static so other code can call it without
     * the instance.
     */
    public static String getPathToAssetPack(String name) {
        AssetPackLocation assetPackLocation =
                AssetPackManagerFactory.getInstance(activity).getPackLocation(name);
        return assetPackLocation.assetsPath();
    }

    /**
     * Called once a pack is on disk, either right away or after a completed fetch; it unregisters
     * the listener if idle, then tells script the pack name.
     */
    private void initAssetPack(String assetPackName) {
        Analytics.getInstance().logCrashlytics("DownloadManager initAssetPack()");
        unregisterListenerWhenIdle();
        executeInCocos(cocosOnAssetPackLoaded, assetPackName);
    }

    /**
     * One listener serves every pack, so it is removed only when no fetch is still pending.
     */
    private void unregisterListenerWhenIdle() {
        if (assetPackDownloading.size() == 0) {
            AssetPackManagerFactory.getInstance(activity).unregisterListener(assetPackStateUpdateListener);
        }
    }

    /**
     * Shared by all fetches; registered in loadAssetPack and removed by
     * unregisterListenerWhenIdle.
     */
    AssetPackStateUpdateListener assetPackStateUpdateListener = new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(AssetPackState assetPackState) {
            switch (assetPackState.status()) {
                case AssetPackStatus.PENDING:
                    AppActivity.log("Pending");
                    break;
                case AssetPackStatus.DOWNLOADING:
                    // Percent of bytes received; for example 25,000,000 of 100,000,000 bytes gives
                    // 25.0, sent as {"assetPackName":"levels","progress":25.0}.
                    double progress = 100.0 * assetPackState.bytesDownloaded() / assetPackState.totalBytesToDownload();
                    String json = String.format("{\"assetPackName\":\"%s\",\"progress\":%s}", assetPackState.name(), Double.toString(progress));
                    executeInCocos(cocosOnAssetPackLoading, json);
                    break;
                case AssetPackStatus.TRANSFERRING:
                    break;
                // The name is removed before initAssetPack so its idle check sees the updated
                // list.
                case AssetPackStatus.COMPLETED:
                    assetPackDownloading.remove(assetPackState.name());
                    initAssetPack(assetPackState.name());
                    break;
                // Logs the error code, drops the name, tells script the pack failed by plain name
                // and unregisters if nothing else is pending.
                case AssetPackStatus.FAILED:
                    AppActivity.log("Download error " + String.valueOf(assetPackState.errorCode()));
                    assetPackDownloading.remove(assetPackState.name());
                    Analytics.logYAMetricaError("PAD", "Download error " + String.valueOf(assetPackState.errorCode()));
                    executeInCocos(cocosOnAssetPackFailedToLoad, assetPackState.name());
                    unregisterListenerWhenIdle();
                    break;
                // Handled like a failure, but without an error code in the log.
                case AssetPackStatus.CANCELED:
                    assetPackDownloading.remove(assetPackState.name());
                    Analytics.logYAMetricaError("PAD", "Download canceled");
                    executeInCocos(cocosOnAssetPackFailedToLoad, assetPackState.name());
                    unregisterListenerWhenIdle();
                    break;
                case AssetPackStatus.WAITING_FOR_WIFI:
                    // ask the user once whether to download over mobile data
                    if (!waitForWifiConfirmationShown) {
                        // The confirmation is shown on the UI thread; the flag is set right after
                        // posting, before the user answers.
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(activity);
                                        Task<Integer> task = assetPackManager.showCellularDataConfirmation(activity);
                                        task.addOnSuccessListener(
                                                new OnSuccessListener<Integer>() {
                                                    @Override
                                                    public void onSuccess(Integer resultCode) {
                                                        // The user's choice is only logged; no event is sent
                                                        // to script for it.
                                                        if (resultCode == Activity.RESULT_OK) {
                                                            AppActivity.log("Confirmation dialog has been accepted.");
                                                        } else if (resultCode == Activity.RESULT_CANCELED) {
                                                            AppActivity.log("Confirmation dialog has been denied by the user.");
                                                        }
                                                    }
                                                });
                                    }
                                });
                        waitForWifiConfirmationShown = true;
                    }
                    break;
                // NOT_INSTALLED, like TRANSFERRING, needs no action here.
                case AssetPackStatus.NOT_INSTALLED:
                    break;
            }
        }
    };

    /**
     * Queries the state of one pack and hands the entry for that name to the callback. getResult
     * throws when the task failed, which lands in the catch and reaches onFailure with the
     * message. When the result has no entry for the name, neither callback is called.
     */
    private void getPackStates(final String assetPackName, final PackStatesCallback packStatesCallback) {
        Analytics.getInstance().logCrashlytics("DownloadManager getPackStates()");
        AssetPackManager mgr = AssetPackManagerFactory.getInstance(activity);
        mgr.getPackStates(Collections.singletonList(assetPackName)).addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
            @Override
            public void onComplete(Task<AssetPackStates> task) {
                try {
                    final AssetPackState assetPack = task.getResult().packStates().get(assetPackName);
                    if (assetPack != null) {
                        AppActivity.log("assetPack status: "
                                + assetPack.status() + ", "
                                + "name: "
                                + assetPack.name() + ", "
                                + "errorCode: "
                                + assetPack.errorCode() + ", "
                                + "bytesDownloaded: "
                                + assetPack.bytesDownloaded() + ", "
                                + "totalBytesToDownload: "
                                + assetPack.totalBytesToDownload() + ", "
                                + "transferProgressPercentage: "
                                + assetPack.transferProgressPercentage());
                        packStatesCallback.onPackState(assetPack);
                    }
                } catch (Exception ex) {
                    AppActivity.log("PAD error: " + ex.getMessage());
                    Analytics.logYAMetricaError("PAD", ex.getMessage());
                    packStatesCallback.onFailure(ex.getMessage());
                }
            }
        });
    }

    /**
     * Both events take the pack name as their string payload.
     */
    private void setCocosListeners() {
        JsbBridgeWrapper jsbBridgeWrapper = JsbBridgeWrapper.getInstance();
        jsbBridgeWrapper.addScriptEventListener("DownloadManager:getAssetPackStatus", packName -> getAssetPackStatus(packName));
        jsbBridgeWrapper.addScriptEventListener("DownloadManager:loadAssetPack", packName -> loadAssetPack(packName));
    }

    /**
     * Sets the static activity used by every AssetPackManager lookup, then registers the script
     * events.
     */
    public void init(AppActivity appActivity) {
        activity = appActivity;

        setCocosListeners();
    }

    /**
     * Entry point from script. A pack with no location is tracked, the listener registered and a
     * fetch started, with the outcome arriving through the listener; a pack already on disk is
     * reported loaded at once.
     */
    public void loadAssetPack(final String assetPackName) {
        Analytics.getInstance().logCrashlytics("DownloadManager loadAssetPack()");
        AppActivity.log("start downloading asset pack");
        getPackStates(assetPackName, new PackStatesCallback() {
            @Override
            public void onPackState(AssetPackState assetPack) {
                final AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(activity);

                if (assetPackManager.getPackLocation(assetPackName) == null) {
                    AppActivity.log("assetPack not ready");
                    // The contains check keeps one entry per name, so a single COMPLETED or FAILED
                    // removal clears it.
                    if (!assetPackDownloading.contains(assetPackName)) assetPackDownloading.add(assetPackName);
                    assetPackManager.registerListener(assetPackStateUpdateListener);
                    assetPackManager.fetch(ListHelper.listOf(assetPackName));
                } else {
                    initAssetPack(assetPackName);
                }

            }

            @Override
            public void onFailure(String error) {
                // A failed state query is reported to script as a failed load, with the plain pack
                // name.
                Analytics.logYAMetricaError("PAD", error);
                executeInCocos(cocosOnAssetPackFailedToLoad, assetPackName);
            }
        });
    }

    /**
     * Result pair for getPackStates; at most one of the two methods runs per query.
     */
    interface PackStatesCallback {
        void onPackState(AssetPackState assetPack);

        void onFailure(String error);
    }
}
