package com.cyratia.book.boyCriedForWolf;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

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
		players.clear();
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		super.onCreate();
	}

	/** The raw resource of the newest player that is playing, or 0. */
	static int playing() {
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

	/** Runs the main looper's clock on, so that animations end and sounds complete. */
	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
