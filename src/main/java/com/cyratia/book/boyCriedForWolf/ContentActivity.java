/*
 * Shows one content page at a time and narrates it through MainApplication, chaining the page's
 * voice parts and, in auto-flip mode, turning the page when the last part ends. The page index is
 * read from the application on each resume and saved back on every turn, so the screen reopens
 * where the reader left off. An index past LastContentPageIndex shows the ending layout instead.
 * The voice is released in onStop, BaseActivity's onStop clears the images, and onResume loads
 * them again.
 */
package com.cyratia.book.boyCriedForWolf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.mobclick.android.MobclickAgent;
import com.cyratia.book.boyCriedForWolf.MainApplication.Language;

/**
 * Reading screen: the two pages of PageFlipper take turns, the next page being set into the hidden
 * one before the flipper slides to it. After the last content page comes the ending layout.
 */
public class ContentActivity extends BaseActivity {

	// ======================================================================
	// Private Variables:
	MainApplication application;
	Language lang;

	/**
	 * The page being shown; values above Constants.LastContentPageIndex stand for the ending.
	 */
	int contentIndex;
	/**
	 * Index of the page's text image and voice, from 1 to Constants.VoiceNumPerPage.
	 */
	int textIndex = 1;

	private ViewFlipper flipper;

	/**
	 * Runs when a voice part ends. With VoiceNumPerPage 2, part 1 ending sets textIndex to 2,
	 * redraws the shown half's text and plays part 2; part 2 ending turns the page only when
	 * auto-flip is on. On the last content page, that turn leads to the ending.
	 */
	private MediaPlayer.OnCompletionListener voiceCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if (textIndex < Constants.VoiceNumPerPage) {
				textIndex++;
				setPage(flipper.getCurrentView());
				playVoice();
			} else if (application.isAutoFlip()) {
				turnPage(contentIndex + 1);
			}
		}
	};

	// ======================================================================
	// Override Methods:

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(Constants.LOG_TAG, "onCreate: " + this);
		super.onCreate(savedInstanceState);

		application = (MainApplication) getApplication();

		// allActivity gets this instance here and loses it in onDestroy, so a destroyed screen
		// does not stay listed.
		application.setContentActivity(this);
		application.setScreenOn(this);
		application.allActivity.add(this);
	}

	@Override
	protected void onResume() {
		Log.d(Constants.LOG_TAG, "onResume: " + this);
		super.onResume();
		MobclickAgent.onResume(this);

		lang = application.getLanguage();
		contentIndex = application.getContentIndex();
		// Each resume starts the page again from its first text part.
		textIndex = 1;

		if (contentIndex > Constants.LastContentPageIndex) {
			showEnding();
			return;
		}

		// Setting the layout on every resume gives a fresh flipper and reloads the images that
		// releaseMemory cleared.
		setContentView(R.layout.content);
		flipper = (ViewFlipper) findViewById(R.id.PageFlipper);
		setPage(flipper.getCurrentView());
		showAudioButton();
		playVoice();
	}

	@Override
	protected void onPause() {
		Log.d(Constants.LOG_TAG, "onPause: " + this);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		Log.d(Constants.LOG_TAG, "onStop: " + this);
		super.onStop();

		// Releases the voice keyed by the current page and part, or the ending voice when past the
		// last page.
		releaseVoice();
	}

	@Override
	protected void onDestroy() {
		Log.d(Constants.LOG_TAG, "onDestroy: " + this);
		super.onDestroy();

		application.allActivity.remove(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to the menu, like the on-screen button; returning true keeps the default
			// handling from running.
			onBackToMenuButtonClicked(null);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// ======================================================================
	// UI Callbacks:

	public void onNextPageButtonClicked(View v) {
		turnPage(contentIndex + 1);
	}

	public void onPreviousPageButtonClicked(View v) {
		// On the first page, previous does nothing, not even the flip sound.
		if (contentIndex > Constants.FirstContentPageIndex)
			turnPage(contentIndex - 1);
	}

	public void onAudioButtonClicked(View v) {
		boolean audioOn = !application.isAudioOn();
		application.setAudioOn(audioOn);
		showAudioButton();

		// Turning audio off pauses the sound rather than releasing it; turning it on plays the
		// current part.
		if (audioOn)
			playVoice();
		else
			application.pauseSound();
	}

	public void onBackToMenuButtonClicked(View v) {
		releaseVoice();

		Intent intent = new Intent(this, MenuActivity.class);
		// REORDER_TO_FRONT brings an existing menu to the front instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	public void onMoreBooksButtonClicked(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.storybooks.example/apps/Products.html"));
		startActivity(browserIntent);
	}

	// ======================================================================
	// Private Methods:

	private void turnPage(int index) {
		boolean forward = index > contentIndex;

		application.playPageFlipSound();

		// The index is saved before the ending check, so the ending is remembered too and the next
		// resume shows it.
		contentIndex = index;
		textIndex = 1;
		application.saveContentIndex(contentIndex);

		if (contentIndex > Constants.LastContentPageIndex) {
			showEnding();
			return;
		}

		// Fills whichever child is hidden: with child 0 shown, 1 - 0 = 1 gets the page, and
		// showNext moves to it, so the two halves take turns.
		setPage(flipper.getChildAt(1 - flipper.getDisplayedChild()));
		flipper.setInAnimation(this, forward ? R.anim.slide_in_right : R.anim.slide_in_left);
		flipper.setOutAnimation(this, forward ? R.anim.slide_out_left : R.anim.slide_out_right);
		flipper.showNext();

		playVoice();
	}

	private void setPage(View page) {
		// Each half has its own image ids, so the page view's id picks the pair; findViewById
		// searches the whole screen.
		boolean first = page.getId() == R.id.Page0;

		ImageView background = (ImageView) findViewById(first ? R.id.Page0Background
				: R.id.Page1Background);
		background.setImageResource(application.getBackgroundID(contentIndex));

		ImageView text = (ImageView) findViewById(first ? R.id.Page0Text : R.id.Page1Text);
		text.setImageResource(application.getTextID(contentIndex, lang, textIndex));
	}

	private void showEnding() {
		setContentView(R.layout.ending);

		ImageView background = (ImageView) findViewById(R.id.EndingPageBackground);
		background.setImageResource(R.drawable.page_lastpage_bg);

		ImageView text = (ImageView) findViewById(R.id.EndingPageText);
		text.setImageResource(application.getTextID("lastpage", lang));

		// The ending voice is given no completion listener, so nothing follows it.
		if (application.isAudioOn())
			application.playSound(R.raw.page_lastpage_voice, null);
	}

	private void showAudioButton() {
		ImageView audioButton = (ImageView) findViewById(R.id.ButtonAudioOnOff);
		audioButton.setImageResource(application.isAudioOn() ? R.drawable.icon_audio_on
				: R.drawable.icon_audio_off);
	}

	/**
	 * The listener passed here is what chains the parts and drives auto-flip.
	 */
	private void playVoice() {
		if (application.isAudioOn())
			application.playSound(application.getVoiceID(contentIndex, lang, textIndex),
					voiceCompletionListener);
	}

	private void releaseVoice() {
		if (contentIndex > Constants.LastContentPageIndex)
			application.releaseSound(R.raw.page_lastpage_voice);
		else
			application.releaseSound(contentIndex, textIndex);
	}

	@Override
	protected void releaseMemory() {
		Log.d(Constants.LOG_TAG, "releaseMemory: " + this);
		int[] imageIds = { R.id.Page0Background, R.id.Page0Text, R.id.Page1Background,
				R.id.Page1Text, R.id.EndingPageBackground, R.id.EndingPageText };

		for (int id : imageIds) {
			ImageView view = (ImageView) findViewById(id);
			if (view != null)
				view.setImageResource(0);
		}
	}

	@Override
	protected boolean shouldReleaseMemory() {
		return true;
	}
}
