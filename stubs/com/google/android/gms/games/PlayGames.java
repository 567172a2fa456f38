// Stand-in for Play Games' PlayGames: the player counts as signed in unless the host signs them out
// of this app with setSignedIn.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class PlayGames {
    static final Set<Context> signedOut = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity.getApplicationContext());
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient(new File(activity.getFilesDir(), "snapshots"));
    }

    /** Host side: signs the player of this application in or out. */
    public static void setSignedIn(Context context, boolean signedIn) {
        if (signedIn) signedOut.remove(context.getApplicationContext());
        else signedOut.add(context.getApplicationContext());
    }
}
