// Stand-in for Play Core's AssetPackState: one pack's status and byte counts.
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;

public final class AssetPackState {
    private final String name;
    private final int status, errorCode;
    private final long done, total;

    AssetPackState(String name, int status, int errorCode, long done, long total) {
        this.name = name;
        this.status = status;
        this.errorCode = errorCode;
        this.done = done;
        this.total = total;
    }

    public String name() { return name; }

    public int status() { return status; }

    public int errorCode() { return errorCode; }

    public long bytesDownloaded() { return done; }

    public long totalBytesToDownload() { return total; }

    /**
     * 0 until COMPLETED, where the real state counts up during TRANSFERRING.
     */
    public int transferProgressPercentage() { return status == AssetPackStatus.COMPLETED ? 100 : 0; }
}
