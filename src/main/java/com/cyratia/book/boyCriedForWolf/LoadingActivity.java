/*
 * Shows a splash screen with a background image, a text image that fades out, a replacement text
 * image that fades in, and a voice track whose completion opens the menu. onCreate registers the
 * activity in the application's shared activity list and keeps the screen on, and onDestroy
 * removes it from that list and releases the player. onPause finishes the activity, so leaving the
 * splash for any reason ends it rather than keeping it in the task.
 */
package com.cyratia.book.boyCriedForWolf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

import com.mobclick.android.MobclickAgent;

public class LoadingActivity extends Activity {

	// ======================================================================
	// Private Variables:

	// Animation Durations:
	private int anim1Offset = 1000;
	/**
	 * Times are in milliseconds. The first text stays fully visible for 1000 ms and then fades out
	 * over 1500 ms. The second fades in over another 1500 ms, so the text sequence runs about 4 s.
	 */
	private int anim1Duration = 1500;
	private int anim2Duration = 1500;

	private Animation anim1;
	private Animation anim2;

	private MediaPlayer player;

	private MainApplication application;

	// ======================================================================
	// Override Methods:

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(Constants.LOG_TAG, "device model: " + Build.MODEL);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);

		application = (MainApplication) getApplication();
		application.setScreenOn(this);
		application.allActivity.add(this);

		ImageView background = (ImageView) findViewById(R.id.LoadingPageBackground);
		background.setImageResource(application
				.getBackgroundID(Constants.LoadingPageIndex));

		final ImageView animText = (ImageView) findViewById(R.id.LoadingPageText);

		// Setup both text animations:
		anim1 = new AlphaAnimation(1.0f, 0.0f);

		// The start offset holds the first text at full opacity before the fade begins.
		anim1.setStartOffset(anim1Offset);
		anim1.setDuration(anim1Duration);

		anim1.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Log.d(Constants.LOG_TAG, "anim1 start");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d(Constants.LOG_TAG, "anim1 end");
				// The image is swapped only after the fade-out ends, so the new text first appears
				// at alpha 0 and anim2 brings it up to full opacity.
				animText.setImageResource(R.drawable.page_0_text_audiobooks);
				animText.setAnimation(anim2);
			}
		});

		anim2 = new AlphaAnimation(0.0f, 1.0f);

		anim2.setDuration(anim2Duration);
		anim2.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		// anim2 and its listener are built before this point, so the fade-out listener never reads
		// a null anim2 field.
		animText.setAnimation(anim1);

		// Play audio track:
		player = MediaPlayer.create(this, R.raw.page_0_voice_bg);
		// Only the end of the voice track opens the menu, not the end of the animations, so the
		// splash lasts as long as the track.
		player.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Intent intent = new Intent(LoadingActivity.this,
						MenuActivity.class);
				startActivity(intent);

			}
		});
		player.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		Log.d(Constants.LOG_TAG, "onPause: " + this);
		super.onPause();
		MobclickAgent.onPause(this);

		// Finishing on pause takes the splash out of the task, so once the menu covers it there is
		// no splash to return to.
		finish();

		System.gc();
	}

	@Override
	protected void onStop() {
		Log.d(Constants.LOG_TAG, "onStop: " + this);
		super.onStop();

		// Asks the application's audio service to release this voice resource; the locally created
		// player is released separately in onDestroy.
		application.releaseSound(R.raw.page_0_voice_bg);

		System.gc();
	}

	@Override
	protected void onDestroy() {
		Log.d(Constants.LOG_TAG, "onDestroy: " + this);
		super.onDestroy();

		application.allActivity.remove(this);
		player.release();

		System.gc();
	}
}
