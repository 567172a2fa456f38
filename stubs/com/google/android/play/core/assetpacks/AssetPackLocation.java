// Stand-in for Play Core's AssetPackLocation: where a delivered pack's files are.
package com.google.android.play.core.assetpacks;

public final class AssetPackLocation {
    private final String path;

    AssetPackLocation(String path) {
        this.path = path;
    }

    public String assetsPath() {
        return path;
    }
}
