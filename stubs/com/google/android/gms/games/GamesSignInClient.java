// Stand-in for Play Games' GamesSignInClient: answers whether the player is signed in to this app.
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    private final Context app;

    GamesSignInClient(Context app) {
        this.app = app;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        boolean signedIn = !PlayGames.signedOut.contains(app);
        Log.i("PlayGames", "isAuthenticated " + signedIn);
        return Task.completeLater(new AuthenticationResult(signedIn), null);
    }
}
