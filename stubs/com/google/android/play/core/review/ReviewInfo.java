// Stand-in for Google Play's in-app review service: see ReviewManager.
package com.google.android.play.core.review;

public class ReviewInfo {
	ReviewInfo() {
	}
}
