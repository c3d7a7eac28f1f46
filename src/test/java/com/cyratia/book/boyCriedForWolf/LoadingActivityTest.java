/*
 * Tests the launch path: the package's launcher activity is LoadingActivity, which shows the
 * splash images and background voice, waits, swaps the text, opens the menu and leaves
 * MainApplication's activity list when destroyed. shown() is shared with the other test classes to
 * read which drawable resource an ImageView was given.
 */
package com.cyratia.book.boyCriedForWolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	static int shown(ImageView view) {
		// Robolectric records the resource id a drawable was created from; views cleared to no
		// drawable are checked through getDrawable being null instead.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launcherShowsSplashThenOpensMenuWhenVoiceEnds() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());

		ActivityController<LoadingActivity> controller = Robolectric
				.buildActivity(LoadingActivity.class, launch).setup();
		LoadingActivity activity = controller.get();
		ImageView text = activity.findViewById(R.id.LoadingPageText);
		assertEquals(R.drawable.page_0_bg,
				shown((ImageView) activity.findViewById(R.id.LoadingPageBackground)));
		assertEquals(R.drawable.page_0_text_loading, shown(text));
		assertEquals(R.raw.page_0_voice_bg, TestMainApplication.playing());
		// Nothing is started until the voice and the text change have run.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// The voice ends after a second; the text fades out and is swapped after 2.5 s.
		TestMainApplication.idle(3000);
		assertEquals(R.drawable.page_0_text_audiobooks, shown(text));
		TestMainApplication.assertStarted(activity, MenuActivity.class);

		controller.pause().stop().destroy();
		// Destroying removes the activity from the application's list.
		assertFalse(((MainApplication) app).allActivity.contains(activity));
	}
}
