package com.cyratia.book.boyCriedForWolf;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * Holds the one MediaPlayer that all of the application's sound goes through.
 */
public class AudioService extends Service {

	public class LocalBinder extends Binder {
		AudioService getService() {
			return AudioService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	private MediaPlayer player;
	private int playerResid;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		releaseSound(-1);
		super.onDestroy();
	}

	/**
	 * Plays a raw resource. Without forceReset, the same sound that is already playing goes on.
	 */
	public void playSound(int resid, MediaPlayer.OnCompletionListener listener,
			boolean forceReset) {
		// A sound that is still playing goes on with only its listener swapped. A paused or
		// finished one is made again, so it starts from the beginning.
		if (!forceReset && player != null && playerResid == resid
				&& player.isPlaying()) {
			player.setOnCompletionListener(listener);
			return;
		}

		releaseSound(-1);

		// create gives null when the resource cannot be prepared. The old player is already freed
		// by then, so nothing plays and player stays null.
		player = MediaPlayer.create(this, resid);
		if (player == null)
			return;

		playerResid = resid;
		player.setOnCompletionListener(listener);
		player.start();
	}

	public void setSoundLooping(boolean looping) {
		if (player != null)
			player.setLooping(looping);
	}

	public void pauseSound() {
		if (player != null && player.isPlaying())
			player.pause();
	}

	/**
	 * Frees the player if it holds resid; -1 frees it whatever it holds.
	 */
	public void releaseSound(int resid) {
		// After a release, player is null, so a second call does nothing.
		if (player != null && (resid == -1 || resid == playerResid)) {
			player.release();
			player = null;
		}
	}
}
