// Local stand-in for Play in-app review: a review flow is granted and "shown" at once; the
// launches are counted for a run to read.
package com.google.android.play.core.review;

import android.app.Activity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManager {
    private static int launchCount;

    ReviewManager() {}

    public static synchronized int getLaunchCount() {
        return launchCount;
    }

    public static synchronized void reset() {
        launchCount = 0;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        synchronized (ReviewManager.class) {
            launchCount++;
        }
        return Tasks.forResult(null);
    }
}
