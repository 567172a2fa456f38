/*
 * Shows the Play in-app review flow and a one-button update dialog, and opens the store listing
 * for a fixed package, all through static entry points that post their work onto the UI thread of
 * the activity held by the singleton. That activity is set only by init, and every static method
 * reads it, so init must run first. openPlayMarket is shared by showPlayMarket and the update
 * dialog's button: it prefers the Play Store app for a market URI and otherwise opens the https
 * store page.
 */
package com.cocos.game;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Dialogs {
    /**
     * Null until init stores the activity; each static entry point reads it through getInstance.
     */
    private AppActivity activity = null;

    private static Dialogs instance;

    /**
     * Creates the single instance on first call; later calls return that same object, so the
     * activity set by init is seen by all static methods.
     */
    public static Dialogs getInstance() {
        if (instance == null) {
            instance = new Dialogs();
        }
        return instance;
    }

    /**
     * Requests review info asynchronously and launches the review flow only if that request
     * succeeded; a failed request or thrown exception is only logged, so the caller gets no result
     * either way.
     */
    public static void showInAppReview() {
        FirebaseCrashlytics.getInstance().log("Dialogs showInAppReview()");
        getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReviewManager manager = ReviewManagerFactory.create(getInstance().activity);

                Task<ReviewInfo> request = manager.requestReviewFlow();
                Log.d("SCAVENGER", "try to showInAppReview");

                // Runs when requestReviewFlow finishes; getResult is read only after isSuccessful,
                // and the try block keeps an exception from escaping the listener.
                request.addOnCompleteListener(task -> {
                    try {
                        FirebaseCrashlytics.getInstance().log("Dialogs showInAppReview()::OnCompleteListener");
                        if (task.isSuccessful()) {
                            Log.d("SCAVENGER", "successful showInAppReview");
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = manager.launchReviewFlow(getInstance().activity, reviewInfo);
                            // Completion of the launched flow only adds a log line; nothing
                            // reports back whether the user left a review.
                            flow.addOnCompleteListener(task2 -> {
                                FirebaseCrashlytics.getInstance().log("Dialogs showInAppReview()::finished");
                            });
                        } else {
                            Log.d("SCAVENGER", "not successful showInAppReview");
                        }
                    } catch (Exception e) {
                        Log.d("SCAVENGER", "exception showInAppReview");
                    }
                });
            }
        });
    }

    public static void showPlayMarket() {
        getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().openPlayMarket();
            }
        });
    }

    /**
     * Caller supplies all three strings; the dialog has a single positive button that opens the
     * store listing and then closes the dialog.
     */
    public static void showUpdateDialog(final String title, final String message, final String okButtonTitle) {
        FirebaseCrashlytics.getInstance().log("Dialogs showUpdateDialog()");
        getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(getInstance().activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(okButtonTitle,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The store is opened before the dialog is cancelled, so
                                        // the button always leaves the app for the listing.
                                        getInstance().openPlayMarket();
                                        dialog.cancel();
                                    }
                                })
                        .show();
            }
        });
    }

    /**
     * Must be called before showInAppReview, showPlayMarket or showUpdateDialog, since they all
     * read this activity.
     */
    public void init(AppActivity activity) {
        this.activity = activity;
    }

    /**
     * Queries activities able to handle the market details URI and takes the first one whose
     * package is com.android.vending; it pins the intent to that component, starts it and returns.
     * If no such activity exists, it falls back to the https store page, which any installed
     * browser can open.
     */
    public void openPlayMarket() {
        FirebaseCrashlytics.getInstance().log("Dialogs openPlayMarket()");

        final String appPackageName = "com.example.scavengerhunt";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activityInfo = info.activityInfo;
                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                // These flags start the store in its own task and clear activities above it when
                // that task already exists.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Setting the component sends the intent straight to the store app instead of
                // letting the system pick a handler.
                intent.setComponent(name);
                activity.startActivity(intent);
                return;
            }
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
        activity.startActivity(browserIntent);
    }
}
