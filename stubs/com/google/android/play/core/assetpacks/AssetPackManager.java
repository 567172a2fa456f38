// Stand-in for Play Core's AssetPackManager: the store's packs are the folders under the directory the
// system property "assetpacks.dir" names; fetch copies one into filesDir/assetpacks/<name>.
package com.google.android.play.core.assetpacks;

import static com.google.android.play.core.assetpacks.model.AssetPackStatus.*;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.*;

public class AssetPackManager {
    private static final int PACK_UNAVAILABLE = -2, INTERNAL_ERROR = -100; // the store's error codes
    private final Set<AssetPackStateUpdateListener> listeners = new LinkedHashSet<>();
    private final File delivered;

    AssetPackManager(File delivered) {
        this.delivered = delivered;
    }

    /** The pack's folder in the store, or null. */
    private static File store(String name) {
        String dir = System.getProperty("assetpacks.dir");
        File pack = dir == null || !name.matches("\\w+") ? null : new File(dir, name);
        return pack != null && pack.isDirectory() ? pack : null;
    }

    private static List<File> files(File dir) {
        List<File> out = new ArrayList<>();
        for (File f : Objects.requireNonNull(dir.listFiles())) {
            if (f.isDirectory()) out.addAll(files(f));
            else out.add(f);
        }
        return out;
    }

    private AssetPackState state(String name, File pack) {
        if (pack == null) return new AssetPackState(name, FAILED, PACK_UNAVAILABLE, 0, 0);
        long total = files(pack).stream().mapToLong(File::length).sum();
        boolean done = getPackLocation(name) != null;
        return new AssetPackState(name, done ? COMPLETED : NOT_INSTALLED, 0, done ? total : 0, total);
    }

    public AssetPackLocation getPackLocation(String name) {
        File dir = new File(delivered, name);
        return dir.isDirectory() ? new AssetPackLocation(dir.getPath()) : null;
    }

    public Task<AssetPackStates> getPackStates(List<String> names) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String name : names) {
            AssetPackState state = state(name, store(name));
            if (state.status() == FAILED) return Task.completeLater(null, new IOException("No pack " + name));
            states.put(name, state);
        }
        return Task.completeLater(new AssetPackStates(states), null);
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners hear DOWNLOADING once per copied file, then COMPLETED or FAILED, never the PENDING
     * or TRANSFERRING states the real manager reports.
     */
    public Task<AssetPackStates> fetch(List<String> names) {
        Log.i("AssetPacks", "fetch " + names);
        Map<String, AssetPackState> states = new HashMap<>();
        for (String name : names) {
            File pack = store(name);
            AssetPackState state = state(name, pack);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (pack == null) tell(state);
                else copy(pack, state.totalBytesToDownload());
            });
            states.put(name, state);
        }
        return Task.completeLater(new AssetPackStates(states), null);
    }

    /** Copies the pack unless delivered, telling the listeners after each file. */
    private void copy(File pack, long total) {
        String name = pack.getName();
        File part = new File(delivered, name + ".part");
        long done = 0;
        try {
            if (getPackLocation(name) == null) {
                for (File from : files(pack)) {
                    Path to = part.toPath().resolve(pack.toPath().relativize(from.toPath()));
                    Files.createDirectories(to.getParent());
                    Files.copy(from.toPath(), to, StandardCopyOption.REPLACE_EXISTING);
                    tell(new AssetPackState(name, DOWNLOADING, 0, done += from.length(), total));
                }
                part.mkdirs();
                if (!part.renameTo(new File(delivered, name))) throw new IOException("cannot move " + part);
            }
            tell(new AssetPackState(name, COMPLETED, 0, total, total));
        } catch (IOException e) {
            tell(new AssetPackState(name, FAILED, INTERNAL_ERROR, done, total));
        }
    }

    private void tell(AssetPackState s) {
        Log.i("AssetPacks", s.name() + " status " + s.status() + " error " + s.errorCode()
                + " bytes " + s.bytesDownloaded() + "/" + s.totalBytesToDownload());
        for (AssetPackStateUpdateListener listener : new ArrayList<>(listeners)) listener.onStateUpdate(s);
    }

    /**
     * Always RESULT_OK with no dialog, unlike the real manager, which asks the user.
     */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        return Task.completeLater(Activity.RESULT_OK, null);
    }
}
