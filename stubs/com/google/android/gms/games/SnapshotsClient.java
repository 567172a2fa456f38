// Stand-in for Play Games' SnapshotsClient: a snapshot is the file filesDir/snapshots/<name>;
// writes reach it only through commitAndClose. An opened snapshot can't be opened again until
// commitAndClose or discardAndClose closes it.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SnapshotsClient {
    private static final Set<File> open = Collections.synchronizedSet(new HashSet<>());
    private final File dir;

    SnapshotsClient(File dir) {
        this.dir = dir;
    }

    /**
     * conflictPolicy is ignored and the result is never a conflict, unlike the real client, which
     * reports or resolves conflicts by that policy.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        Log.i("PlayGames", "open " + name);
        File file = new File(dir, name);
        try {
            if (open.contains(file)) throw new IOException("Snapshot already open: " + name);
            if (!file.isFile()) {
                // A missing snapshot fails with FileNotFoundException, where the real client fails
                // with an ApiException.
                if (!createIfNotFound) throw new FileNotFoundException("Snapshot not found: " + name);
                dir.mkdirs();
                Files.write(file.toPath(), new byte[0]);
            }
            Opened opened = new Opened(file, Files.readAllBytes(file.toPath()));
            open.add(file);
            return Task.completeLater(new DataOrConflict<>(opened), null);
        } catch (IOException e) {
            return Task.completeLater(null, e);
        }
    }

    /**
     * The metadata change is ignored; the real client applies it to the saved game's description.
     */
    public Task<Void> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        Opened opened = (Opened) snapshot;
        Log.i("PlayGames", "commit " + opened.file.getName() + ": " + opened.data.length + " bytes");
        open.remove(opened.file);
        try {
            Files.write(opened.file.toPath(), opened.data);
            return Task.completeLater(null, null);
        } catch (IOException e) {
            return Task.completeLater(null, e);
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        open.remove(((Opened) snapshot).file);
        return Task.completeLater(null, null);
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    private static final class Opened implements Snapshot, SnapshotContents {
        final File file;
        byte[] data;

        Opened(File file, byte[] data) {
            this.file = file;
            this.data = data;
        }

        public SnapshotContents getSnapshotContents() {
            return this;
        }

        public byte[] readFully() {
            return data.clone();
        }

        public boolean writeBytes(byte[] content) {
            data = content.clone();
            return true;
        }
    }
}
