/*
 * Tests of sleep mode, which narrates each content page in turn and then the ending before
 * starting over at the first page, keeping the screen awake and the keyguard off meanwhile. The
 * clock is moved with idle(SOUND_MS) so that each voice ends. Other tests check that leaving and
 * returning keeps the playing voice, and that going back gives up the wake lock and re-enables the
 * keyguard once the activity is destroyed.
 */
package com.cyratia.book.boyCriedForWolf;

import static com.cyratia.book.boyCriedForWolf.LoadingActivityTest.shown;
import static com.cyratia.book.boyCriedForWolf.TestMainApplication.SOUND_MS;
import static com.cyratia.book.boyCriedForWolf.TestMainApplication.idle;
import static com.cyratia.book.boyCriedForWolf.TestMainApplication.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SleepModeActivityTest {

	/**
	 * Going back means both starting the menu and finishing the sleep screen.
	 */
	static void assertBackToMenu(SleepModeActivity sleep) {
		TestMainApplication.assertStarted(sleep, MenuActivity.class);
		assertTrue(sleep.isFinishing());
	}

	@Test
	public void sleepModeNarratesEveryPageInTurnThenStartsAgain() {
		MenuActivity menu = MenuActivityTest.menu();
		menu.findViewById(R.id.SleepModeButtonImageView).performClick();
		// Entering sleep mode from the menu plays the flip sound.
		assertTrue(TestMainApplication.played(R.raw.pageflipsound));
		Intent intent = shadowOf(menu).getNextStartedActivity();

		SleepModeActivity sleep = TestMainApplication.start(SleepModeActivity.class, intent);
		assertEquals(R.drawable.page_sleepmode_bg,
				shown((ImageView) sleep.findViewById(R.id.SleepModeBackgroundImageView)));
		assertEquals(R.drawable.page_sleepmode_text_en,
				shown((ImageView) sleep.findViewById(R.id.SleepModeTextImageView)));
		// While sleep mode shows, the latest wake lock must be held and the activity's keyguard
		// lock disabled.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow
				.extract(sleep.keyguardLock)).isEnabled());

		// Pages 3 to 22 each play their first English part, and each ends after SOUND_MS, so the
		// loop takes 20 steps.
		for (int page = 3; page <= 22; page++) {
			assertEquals(sleep.getResources().getIdentifier("page_" + page + "_voice_en_1",
					"raw", sleep.getPackageName()), playing());
			idle(SOUND_MS);
		}
		assertEquals(R.raw.page_lastpage_voice, playing());
		idle(SOUND_MS);
		// After the ending voice, narration starts again at page 3.
		assertEquals(R.raw.page_3_voice_en_1, playing());
	}

	@Test
	public void comingBackGoesOnWithThePageThatPlaysAndShowsTheImagesAgain() {
		ActivityController<SleepModeActivity> controller = TestMainApplication
				.startController(SleepModeActivity.class, null);
		ImageView background = controller.get()
				.findViewById(R.id.SleepModeBackgroundImageView);
		// One voice ending moves narration to page 4; the player count taken after that shows
		// whether resuming makes a new player.
		idle(SOUND_MS);
		int players = TestMainApplication.players.size();

		controller.pause().stop();
		// Stopping clears the images, as on the other screens.
		assertNull(background.getDrawable());

		controller.restart().start().resume();
		assertEquals(R.drawable.page_sleepmode_bg, shown(background));
		// Page 4's voice is still playing and no player was added, so leaving neither released nor
		// restarted it.
		assertEquals(R.raw.page_4_voice_en_1, playing());
		assertEquals(players, TestMainApplication.players.size());
	}

	@Test
	public void backButtonAndBackKeyReturnToTheMenuAndLetTheDeviceSleepAndLock() {
		ActivityController<SleepModeActivity> controller = TestMainApplication
				.startController(SleepModeActivity.class, null);
		SleepModeActivity sleep = controller.get();
		sleep.findViewById(R.id.SleepModeBackButton).performClick();
		assertBackToMenu(sleep);
		// Destroying gives back the wake lock, re-enables the keyguard and removes the activity
		// from the application's list.
		controller.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow
				.extract(sleep.keyguardLock)).isEnabled());
		assertFalse(sleep.application.allActivity.contains(sleep));

		sleep = TestMainApplication.start(SleepModeActivity.class, null);
		// The back key must take the same path as the back button.
		sleep.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		assertBackToMenu(sleep);
	}
}
