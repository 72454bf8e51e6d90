// Local stand-in for Play in-app review's factory (the Play Store cannot be had here).
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {}

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
