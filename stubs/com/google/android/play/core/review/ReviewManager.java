// Stand-in for Google Play's in-app review service (not rebuilt here): only the members the game calls.
// As with the real service, the game is not told whether a review was written.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
	ReviewManager() {
	}

	public Task<ReviewInfo> requestReviewFlow() {
		return Tasks.forResult(new ReviewInfo());
	}

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
		return Tasks.forResult(null);
	}
}
