// Local stand-in for Play in-app review's review permission.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {}
}
