package com.cyratia.book.boyCriedForWolf;

import android.app.Activity;

/**
 * Frees an activity's images once it no longer shows; subclasses load them again in onResume.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onStop() {
		super.onStop();

		// This runs after super.onStop, once the activity is hidden. onResume must load the images
		// again before they show.
		if (shouldReleaseMemory())
			releaseMemory();
	}

	protected abstract void releaseMemory();

	protected abstract boolean shouldReleaseMemory();
}
