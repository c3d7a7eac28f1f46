/*
 * Runs the main menu. On every onResume it rebuilds its images, language selector, flip-mode
 * buttons and greeting voice, and releaseMenu clears those images again when the base class asks
 * for memory to be released. The language radio group and flip buttons write their choices
 * straight into MainApplication's stored settings, where later screens read them. Back or Home
 * exits the whole application, and each resume resets the saved reading position to the first
 * content page.
 */
package com.cyratia.book.boyCriedForWolf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.mobclick.android.MobclickAgent;
import com.cyratia.book.boyCriedForWolf.MainApplication.Language;

public class MenuActivity extends BaseActivity {

	// ======================================================================
	// Private Variables:
	MainApplication application;
	/**
	 * Suffix used in the menu's text-image and voice names; with EN, for example, the voice is
	 * page_<MenuPageIndex>_voice_en_1.
	 */
	int menuSuffixIndex = 1;

	// ======================================================================
	// Override Methods:

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(Constants.LOG_TAG, "onCreate: " + this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		application = (MainApplication) getApplication();

		// Registering here lets exitApplication finish this activity. The addition to allActivity
		// is matched by the removal in onDestroy.
		application.setMenuActivity(this);
		application.setScreenOn(this);
		application.allActivity.add(this);

		System.gc();
	}

	public void onStart() {
		super.onStart();
		Log.d(Constants.LOG_TAG, "onStart" + this);

	}

	public void onRestart() {
		super.onRestart();
		Log.d(Constants.LOG_TAG, "onRestart" + this);
	}

	/**
	 * Called from onResume, so the images, the selector listener and the greeting are set up again
	 * on every return to the menu.
	 */
	private void initMenu() {
		ImageView backgroundView = (ImageView) findViewById(R.id.MenuBackground);
		backgroundView.setImageResource(application
				.getBackgroundID(Constants.MenuPageIndex));

		ImageView animView = (ImageView) findViewById(R.id.MenuBackgroundAnim);
		animView.setImageResource(application
				.getBackgroundID(Constants.MenuBackgroundAnimPageIndex));
		Animation backgroundAnimation = AnimationUtils.loadAnimation(this,
				R.anim.menu_bg_anim);

		animView.startAnimation(backgroundAnimation);

		Language lang = application.getLanguage();

		ImageView langText = (ImageView) findViewById(R.id.LanguageTextImageView);
		langText.setImageResource(application.getTextID(
				Constants.MenuPageIndex, lang, menuSuffixIndex));

		RadioGroup selector = (RadioGroup) findViewById(R.id.LanguageSelector);
		// check() runs before the listener is attached, so selecting the saved language does not
		// trigger onLanguageSelected and replay the voice.
		selector.check(application.getIDForLanguage(lang));
		selector.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onLanguageSelected(application.getLanguageForID(checkedId));
			}
		});

		int resId;
		int viewId;
		// Only the active flip mode's view is given its highlighted image here.
		if (application.isAutoFlip()) {
			resId = R.drawable.menu_pagefilp_auto_b;
			viewId = R.id.AutoFlipButtonImageView;
		} else {
			resId = R.drawable.menu_pageflip_manual_b;
			viewId = R.id.ManualFlipButtonImageView;
		}

		ImageView flipButton = (ImageView) findViewById(viewId);
		flipButton.setImageResource(resId);

		// Plays the greeting in the stored language on each resume.
		application.playSound(
				application.getVoiceID(Constants.MenuPageIndex, lang,
						menuSuffixIndex), null);
		
		
		System.gc();
	}

	/**
	 * Setting resource 0 clears each ImageView's image. The auto-flip check is repeated to find
	 * which flip button currently holds an image.
	 */
	private void releaseMenu() {
		ImageView backgroundView = (ImageView) findViewById(R.id.MenuBackground);
		backgroundView.setImageResource(0);

		ImageView animView = (ImageView) findViewById(R.id.MenuBackgroundAnim);
		animView.setImageResource(0);

		ImageView langText = (ImageView) findViewById(R.id.LanguageTextImageView);
		langText.setImageResource(0);

		int viewId;
		if (application.isAutoFlip()) {
			viewId = R.id.AutoFlipButtonImageView;
		} else {
			viewId = R.id.ManualFlipButtonImageView;
		}

		ImageView flipButton = (ImageView) findViewById(viewId);
		flipButton.setImageResource(0);
		
		System.gc();
	}

	@Override
	protected void onResume() {
		Log.d(Constants.LOG_TAG, "onResume: " + this);
		super.onResume();
		MobclickAgent.onResume(this);

		initMenu();

		// Because of this reset, reading from the menu starts at FirstContentPageIndex rather than
		// the last saved page.
		application.resetContentIndex();
	}

	@Override
	protected void onPause() {
		Log.d(Constants.LOG_TAG, "onPause: " + this);
		super.onPause();
		MobclickAgent.onPause(this);

		System.gc();
	}

	@Override
	protected void onStop() {
		Log.d(Constants.LOG_TAG, "onStop: " + this);
		super.onStop();

		// Passes the same page and suffix as initMenu. The application resolves them with its
		// current language, which onLanguageSelected updates when the user picks a language.
		application.releaseSound(Constants.MenuPageIndex, menuSuffixIndex);

		System.gc();
	}

	@Override
	protected void onDestroy() {
		Log.d(Constants.LOG_TAG, "onDestroy: " + this);
		super.onDestroy();

		application.allActivity.remove(this);
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		Log.d(Constants.LOG_TAG, "onKeyDown( keyCode: " + keyCode + " event: "
				+ event + " )");

		switch (keyCode) {
		// Home and Back both release sound and exit the whole application instead of returning to
		// a previous screen.
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			application.releaseSound();
			application.exitApplication();
			finish();
			
			result = true;
			break;
		default:
			// Other keys go to BaseActivity's handling.
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	// ======================================================================
	// UI Callbacks:

	public void onMoreBooksButtonClicked(View v) {

		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.storybooks.example/apps/Products.html"));
		startActivity(browserIntent);
	}

	public void onSleepModeButtonClicked(View v) {
		application.playPageFlipSound();

		Intent intent = new Intent(this, SleepModeActivity.class);
		startActivity(intent);
		
		System.gc();
	}

	public void onReadButtonClicked(View v) {
		application.playPageFlipSound();

		Intent intent = new Intent(this, ContentActivity.class);
		// REORDER_TO_FRONT brings an existing ContentActivity forward instead of creating a second
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		
		System.gc();
	}

	public void onAutoFlipButtonClicked(View v) {
		ImageView autoFlipButton = (ImageView) v;
		// The highlight moves to the clicked button and the other button's image is cleared. The
		// saved choice is what initMenu reads on the next resume.
		autoFlipButton.setImageResource(R.drawable.menu_pagefilp_auto_b);
		ImageView manualFlipButton = (ImageView) findViewById(R.id.ManualFlipButtonImageView);
		manualFlipButton.setImageDrawable(null);

		application.setAutoFlip(true);
		
		System.gc();
	}

	public void onManualFlipButtonClicked(View v) {
		ImageView manualFlipButton = (ImageView) v;
		manualFlipButton.setImageResource(R.drawable.menu_pageflip_manual_b);
		ImageView autoFlipButton = (ImageView) findViewById(R.id.AutoFlipButtonImageView);
		autoFlipButton.setImageDrawable(null);

		application.setAutoFlip(false);
		
		System.gc();
	}

	/**
	 * Both branches run the same steps: update the text image, play the new language's greeting,
	 * and save the language. The method always returns null.
	 */
	private Dialog onLanguageSelected(Language lang) {

		if (lang == Language.JP) {
			ImageView langText = (ImageView) findViewById(R.id.LanguageTextImageView);
			langText.setImageResource(application.getTextID(
					Constants.MenuPageIndex, lang, menuSuffixIndex));

			application.playSound(
					application.getVoiceID(Constants.MenuPageIndex, lang,
							menuSuffixIndex), null);

			// The voice ID above comes from the lang argument, so the greeting is already in the
			// new language before the setting is saved.
			application.setLanguage(lang);
			
			System.gc();
		} else {
			ImageView langText = (ImageView) findViewById(R.id.LanguageTextImageView);
			langText.setImageResource(application.getTextID(
					Constants.MenuPageIndex, lang, menuSuffixIndex));

			application.playSound(
					application.getVoiceID(Constants.MenuPageIndex, lang,
							menuSuffixIndex), null);

			application.setLanguage(lang);
			
			System.gc();
		}

		return null;
	}

	@Override
	protected void releaseMemory() {
		Log.d(Constants.LOG_TAG, "releaseMemory: " + this);
		releaseMenu();
	}

	@Override
	protected boolean shouldReleaseMemory() {
		// Returns true unconditionally; releaseMemory above is what clears the menu images.
		return true;
	}
}
