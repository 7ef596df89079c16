package com.google.android.play.core.review;

/**
 * Stand-in for Play Core's review token.
 */
public final class ReviewInfo {
    ReviewInfo() {
    }
}
