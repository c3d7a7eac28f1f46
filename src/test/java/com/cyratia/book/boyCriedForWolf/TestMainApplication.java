package com.cyratia.book.boyCriedForWolf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric creates this in place of MainApplication. It plays the part of the media system,
 * which the host leaves out: every sound prepares, lasts SOUND_MS and completes, and each player
 * made is kept for the tests to look at. AudioService is bound for real
 * (robolectric.bindRealServices in the pom).
 */
public class TestMainApplication extends MainApplication {

	static final int SOUND_MS = 1000;

	static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Override
	public void onCreate() {
		// players is static and outlives each test's application. Clearing it here gives every
		// test an empty list.
		players.clear();
		// Frames run only as idle() moves the clock, so the menu's endless animation does not.
		ShadowChoreographer.setPaused(true);
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
		// Every player created is recorded, including ones already released.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		super.onCreate();
	}

	/**
	 * Starts an activity once AudioService's connection, which the main looper hands on, has
	 * arrived; on a device the splash screen gives it that time.
	 */
	static <T extends Activity> ActivityController<T> startController(Class<T> activityClass,
			Intent intent) {
		// With idle(0), one pass runs the tasks due now. That delivers the queued service
		// connection without moving the clock.
		idle(0);
		return Robolectric.buildActivity(activityClass, intent).setup();
	}

	static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		return startController(activityClass, intent).get();
	}

	/** Asserts that the activity's next start opens the given activity. */
	static void assertStarted(Activity activity, Class<? extends Activity> started) {
		assertEquals(started.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Asserts that the activity's next start opens the products web page. */
	static void assertProductsPageOpened(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.storybooks.example/apps/Products.html",
				intent.getData().toString());
	}

	/** The raw resource of the newest player that is playing, or 0. */
	static int playing() {
		// Players are searched newest first, so the latest started sound is the one reported.
		for (int i = players.size() - 1; i >= 0; i--) {
			ShadowMediaPlayer player = shadowOf(players.get(i));
			if (player.getState() == ShadowMediaPlayer.State.STARTED)
				return player.getSourceResId();
		}
		return 0;
	}

	/** Whether a player was ever made for that raw resource. */
	static boolean played(int resid) {
		for (MediaPlayer player : players)
			if (shadowOf(player).getSourceResId() == resid)
				return true;
		return false;
	}

	/**
	 * Runs the main looper's clock on, so that sounds complete; in steps of a frame, so that
	 * animations run.
	 */
	static void idle(int ms) {
		// The do-while form means idle(0) still runs one pass. For example, idle(40) advances 16,
		// then 16, then 8 ms.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 16)));
			ms -= 16;
		} while (ms > 0);
	}
}
