// Stand-in for Play Core's ReviewManager: both steps succeed (as the real ones do whether or not a
// dialog shows) and are logged.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Log.i("PlayReview", "requestReviewFlow");
        return Task.completeLater(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        Log.i("PlayReview", "launchReviewFlow " + activity.getClass().getName());
        return Task.completeLater(null, null);
    }
}
