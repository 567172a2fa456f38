/*
 * Wraps Firebase Remote Config for the game: init installs XML defaults and starts a
 * fetch-and-activate. When the fetch finishes, successful or not, the named script callback on a
 * named global manager object runs on the game thread. Static getters read values through the
 * shared instance, which init must prepare first.
 */
package com.cocos.game;

import androidx.annotation.NonNull;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteConfig {
  private static AppActivity activity;
  private FirebaseRemoteConfig mFirebaseRemoteConfig;
  private String cocosManagerName;

  /**
   * Reads through mFirebaseRemoteConfig, which is null until init, so any getter called earlier
   * throws.
   */
  public static boolean getBoolean(String key) {
    return getInstance().mFirebaseRemoteConfig.getBoolean(key);
  }

  public static RemoteConfig getInstance() {
    if (instance == null) {
      instance = new RemoteConfig();
    }

    return instance;
  }

  public static int getInt(String key) {
    // The long is narrowed by a cast, so values beyond int range wrap; for example 4294967297
    // becomes 1.
    return (int)getInstance().mFirebaseRemoteConfig.getLong(key);
  }

  public static String getString(String key) {
    return getInstance().mFirebaseRemoteConfig.getString(key);
  }

  private void onFetchComplete(String cb) {
    Analytics.getInstance().logCrashlytics("RemoteConfig onFetchComplete()");

    CocosHelper.runOnGameThread(new Runnable() {
      public void run() {
        // With manager "gameManager" and cb "onConfig" this evaluates
        // window.gameManager.onConfig().
        CocosJavascriptJavaBridge.evalString(String.format("window.%s.%s()", cocosManagerName, cb));
      }
    });
  }

  public void fetchAndActivate(String cb) {
    Analytics.getInstance().logCrashlytics("RemoteConfig fetchAndActivate()");

    // The listener is scoped to the activity, so it is detached if the activity stops before the
    // task completes.
    mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
      @Override
      public void onComplete(@NonNull Task<Boolean> task) {
        if (task.isSuccessful()) {
          Boolean updated = task.getResult();

          AppActivity.log("FBRemoteConfig params updated: " + updated);
        }
        else {
          AppActivity.log("FBRemoteConfig fetch failed");
        }

        // Runs on both branches, so script is always called back and then reads cached or default
        // values.
        onFetchComplete(cb);
      }
    });
  }

  public void init(AppActivity act, String manager, String cb) {
    activity = act;
    cocosManagerName = manager;
    mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

    AppActivity.log("FBRemoteConfig init");

    // Defaults are set before the fetch starts so the getters return them until a fetch activates.
    mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

    fetchAndActivate(cb);
  }

  private static RemoteConfig instance;
}
