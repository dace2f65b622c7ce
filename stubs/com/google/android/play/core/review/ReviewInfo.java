/*
 * Stand-in for Play's in-app review ticket; the stand-in review manager never hands one out.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
