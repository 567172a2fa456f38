// Stand-in for Play Core's AssetPackManagerFactory: one manager per application.
package com.google.android.play.core.assetpacks;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public final class AssetPackManagerFactory {
    private static final Map<Context, AssetPackManager> managers = new WeakHashMap<>();

    public static synchronized AssetPackManager getInstance(Context context) {
        return managers.computeIfAbsent(context.getApplicationContext(),
                app -> new AssetPackManager(new File(app.getFilesDir(), "assetpacks")));
    }
}
