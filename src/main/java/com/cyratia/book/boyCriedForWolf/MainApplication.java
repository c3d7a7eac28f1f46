/*
 * Holds process-wide state for the book: persisted settings (audio, auto-flip, language) in
 * SharedPreferences, resource-ID lookups built from file-name patterns, and a started and bound
 * AudioService through which the sound calls pass. onCreate starts and binds the service, loads
 * the settings, seeds the language from the device locale on first run, and builds the language
 * and selector-button maps. The sound methods dereference boundService, so they depend on the
 * connection callback having already run. exitApplication finishes the menu and content activities
 * registered through the setters and everything in allActivity, then kills the process.
 */
package com.cyratia.book.boyCriedForWolf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainApplication extends Application {

	// ======================================================================
	// Enums
	public enum Language {
		/**
		 * CH and CN share the cn voice files but have separate text drawables and separate
		 * selector buttons (CHT and CHS).
		 */
		EN, CH, CN, JP
	}

	public enum SettingKey {
		/**
		 * Each constant's toString is used as its SharedPreferences key.
		 */
		AUDIO, FLIP, LANG
	}

	// ======================================================================
	// Private Variables:
	public ArrayList<Activity> allActivity = new ArrayList<Activity>();

	/**
	 * Built lazily in getCurrentLanguage. Only the two Chinese locales are mapped, and any other
	 * locale falls back to EN.
	 */
	private Map<Locale, Language> localeToLangMap;
	/**
	 * Together with langToIdMap, this forms a two-way mapping between Language and the selector
	 * radio-button IDs, filled at the end of onCreate.
	 */
	private Map<Integer, Language> idToLangMap;
	private Map<Language, Integer> langToIdMap;

	private Language language;
	private SharedPreferences settings;
	/**
	 * These fields are cached copies. The getters re-read the preferences on every call, so the
	 * stored value is what counts.
	 */
	private boolean audioOn;
	private boolean autoFlip;

	// Keep track of activities to finish on exit:
	private Activity contentActivity;
	/**
	 * Any activity registered through the setters is finished by exitApplication.
	 */
	private Activity menuActivity;

	private AudioService boundService;
	/**
	 * Set to true as soon as binding is requested, not when the connection arrives. It guards
	 * unbinding and does not signal that boundService is ready.
	 */
	private boolean isBound;

	/**
	 * Used to skip sound while the lock screen restricts input, and to re-enable the keyguard in
	 * releaseUnlock.
	 */
	KeyguardManager km;
	KeyguardManager.KeyguardLock keyguardLock;

	// XXX: is this sufficient for binding/unbinding the service?
	private ServiceConnection serviceConnection = new ServiceConnection() {

		// Stores the local service instance so the sound methods can call it directly. Until this
		// runs, boundService is null.
		public void onServiceConnected(ComponentName className, IBinder service) {
			// XXX: This will be called only in the main ui thread?
			boundService = ((AudioService.LocalBinder) service).getService();
		}

		// Drops the reference when the connection to the service is lost.
		public void onServiceDisconnected(ComponentName className) {
			// XXX: This will be called only in the main ui thread?
			boundService = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		
		km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// The lock object is created once here so that releaseUnlock can call reenableKeyguard on
		// it later.
		keyguardLock = km.newKeyguardLock("dd");

		// Initialize application constants.
		Constants.init(this);

		// The service is started before it is bound. bindService returns before onServiceConnected
		// fires, so boundService is still null when onCreate returns.
		doStartService();
		doBindService();

		Log.d(Constants.LOG_TAG, "onCreate: " + this);

		// The preference file is named after the class's toString, which has the form "class "
		// followed by the fully qualified class name.
		settings = getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE);

		// Must run before the language is read below. On first launch it saves the locale-derived
		// language, so valueOf reads that instead of the EN default.
		initSettings();
		
		// Get settings for user persistence:
		audioOn = settings.getBoolean(SettingKey.AUDIO.toString(), true);
		autoFlip = settings.getBoolean(SettingKey.FLIP.toString(), true);

		// valueOf throws IllegalArgumentException if the stored string is not one of the four
		// constant names.
		language = Language.valueOf(settings.getString(
				SettingKey.LANG.toString(), Language.EN.toString()));

		initLanguageMaps();
	}

	@Override
	public void onTerminate() {
		Log.d(Constants.LOG_TAG, "onTerminate: " + this);
		super.onTerminate();
		// Sound is released while boundService is still connected; then the binding is dropped,
		// and only then is the service stopped.
		releaseSound();
		doUnbindService();
		doStopService();
	}

	// ======================================================================
	// Public Methods:

	public SharedPreferences getSettings() {
		return settings;
	}

	/**
	 * Re-reads the stored value each time, so writes made through getSettings() elsewhere are
	 * seen. The default is true.
	 */
	public boolean isAudioOn() {
		audioOn = settings.getBoolean(SettingKey.AUDIO.toString(), true);

		return audioOn;
	}

	public void setAudioOn(boolean audioOn) {
		this.audioOn = audioOn;

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SettingKey.AUDIO.toString(), audioOn);
		editor.commit();
	}

	public boolean isAutoFlip() {
		autoFlip = settings.getBoolean(SettingKey.FLIP.toString(), true);

		return autoFlip;
	}

	public void setAutoFlip(boolean autoFlip) {
		this.autoFlip = autoFlip;

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SettingKey.FLIP.toString(), autoFlip);
		editor.commit();
	}

	public Language getLanguage() {
		language = Language.valueOf(settings.getString(
				SettingKey.LANG.toString(), Language.EN.toString()));

		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;

		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SettingKey.LANG.toString(), language.toString());
		editor.commit();
	}

	/**
	 * Returns null for any ID other than the four selector buttons.
	 */
	public Language getLanguageForID(int resid) {
		return idToLangMap.get(resid);
	}

	/**
	 * Unboxing throws NullPointerException for a null or unmapped lang. All four constants are
	 * mapped.
	 */
	public int getIDForLanguage(Language lang) {
		return langToIdMap.get(lang);
	}

	/**
	 * getIdentifier returns 0 when no resource has that name, so callers receive 0 rather than an
	 * exception.
	 */
	public int getDrawableID(String name) {
		return getResources().getIdentifier(name, "drawable", getPackageName());
	}

	public int getRawID(String name) {
		return getResources().getIdentifier(name, "raw", getPackageName());
	}

	/**
	 * Example: page 3, JP, index 2 gives page_3_voice_jp_2. Index 0 adds no suffix, so page 3, EN,
	 * index 0 gives page_3_voice_en. CH and CN both resolve to the cn file.
	 */
	public int getVoiceID(int page, Language lang, int index) {
		String filename = "page_" + page + "_voice_";

		if (lang == Language.CH || lang == Language.CN)
			filename += "cn";
		else
			filename += lang.toString().toLowerCase();

		if (index != 0)
			filename += "_" + index;

		return getRawID(filename);
	}

	/**
	 * Same rules as the page form, but the caller supplies the whole prefix in place of
	 * page_N_voice_.
	 */
	public int getVoiceID(String prefix, Language lang, int index) {
		String filename = prefix;

		if (lang == Language.CH || lang == Language.CN)
			filename += "cn";
		else
			filename += lang.toString().toLowerCase();

		if (index != 0)
			filename += "_" + index;

		return getRawID(filename);
	}

	/**
	 * Unlike voice names, text names keep ch and cn apart and always carry the index. For example,
	 * page 2, CH, index 1 gives page_2_text_ch_1.
	 */
	public int getTextID(int page, Language lang, int index) {
		String name = "page_" + page + "_text_" + lang.toString().toLowerCase()
				+ "_" + index;
		return getDrawableID(name);
	}

	/**
	 * The page is taken as a string and no index is appended, so page "x" with EN gives
	 * page_x_text_en.
	 */
	public int getTextID(String page, Language lang) {
		String name = "page_" + page + "_text_" + lang.toString().toLowerCase();
		return getDrawableID(name);
	}

	/**
	 * Example: page 0 gives page_0_bg.
	 */
	public int getBackgroundID(int page) {
		String name = "page_" + page + "_bg";
		return getDrawableID(name);
	}

	/**
	 * Defaults forceReset to true.
	 */
	public void playSound(int resid, MediaPlayer.OnCompletionListener listener) {

		playSound(resid, listener, true);
	}

	/**
	 * Sound is skipped while the lock screen restricts input. boundService is null until the
	 * service connects, so calls made right after onCreate would fail.
	 */
	public void playSound(int resid, MediaPlayer.OnCompletionListener listener,
			boolean forceReset) {

		if (!km.inKeyguardRestrictedInputMode()) {
			boundService.playSound(resid, listener, forceReset);
		}
	}

	public void playPageFlipSound() {

		playSound(R.raw.pageflipsound, null);
	}

	public void setSoundLooping(boolean looping) {
		boundService.setSoundLooping(looping);
	}

	public void pauseSound() {
		boundService.pauseSound();
	}

	public void releaseSound() {
		releaseSound(-1);
	}

	public void releaseSound(int contentIndex, int textIndex) {
		// Uses the cached language field rather than getLanguage(). With the same page and index
		// as the playback call, it rebuilds that call's voice name for the language last set or
		// loaded here.
		int voiceId = getVoiceID(contentIndex, language, textIndex);
		releaseSound(voiceId);
	}

	public void releaseSound(int resid) {
		boundService.releaseSound(resid);
	}

	// ======================================================================
	// Private Methods:

	private void initSettings() {
		// A null default tells "never saved" apart from any saved language.
		String langString = settings.getString(SettingKey.LANG.toString(), null);

		if (langString == null) {
			setLanguage(getCurrentLanguage());
		}
	}

	private void initLanguageMaps() {
		langToIdMap = new EnumMap<Language, Integer>(Language.class);
		langToIdMap.put(Language.EN, R.id.LanguageSelectorEN);
		langToIdMap.put(Language.CN, R.id.LanguageSelectorCHS);
		langToIdMap.put(Language.CH, R.id.LanguageSelectorCHT);
		langToIdMap.put(Language.JP, R.id.LanguageSelectorJP);

		idToLangMap = new HashMap<Integer, Language>();
		idToLangMap.put(R.id.LanguageSelectorEN, Language.EN);
		idToLangMap.put(R.id.LanguageSelectorCHS, Language.CN);
		idToLangMap.put(R.id.LanguageSelectorCHT, Language.CH);
		idToLangMap.put(R.id.LanguageSelectorJP, Language.JP);
	}

	private Language getCurrentLanguage() {

		if (localeToLangMap == null) {
			// Lookup needs an exact Locale match. Only zh_CN and zh_TW are mapped, so zh_HK or
			// plain zh fall back to EN.
			localeToLangMap = new HashMap<Locale, MainApplication.Language>();
			localeToLangMap.put(Locale.SIMPLIFIED_CHINESE, Language.CN);
			localeToLangMap.put(Locale.TRADITIONAL_CHINESE, Language.CH);
		}

		Log.i(Constants.LOG_TAG, "Current locale: " + Locale.getDefault());

		Language lang = localeToLangMap.get(Locale.getDefault());

		if (lang == null)
			lang = Language.EN;

		return lang;
	}

	// ======================================================================
	// AudioService additions:
	// ======================================================================

	void doStartService() {
		startService(new Intent(this, AudioService.class));
	}

	void doStopService() {
		stopService(new Intent(this, AudioService.class));
	}

	/**
	 * isBound is set without checking bindService's return value.
	 */
	void doBindService() {
		bindService(new Intent(this, AudioService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
		isBound = true;
	}

	void doUnbindService() {
		// The guard prevents a second unbindService call, which would throw
		// IllegalArgumentException.
		if (isBound) {
			// Release information about the service's state.
			unbindService(serviceConnection);
			isBound = false;
		}
	}

	public Activity getMenuActivity() {
		return menuActivity;
	}

	public void setMenuActivity(Activity menuActivity) {
		this.menuActivity = menuActivity;
	}

	public Activity getContentActivity() {
		return contentActivity;
	}

	public void setContentActivity(Activity contentActivity) {
		this.contentActivity = contentActivity;
	}

	// ======================================================================
	// Application Exit Method:
	// ======================================================================

	public void exitApplication() {
		// killProcess at the end ends the process at once, so every finish call has to come before
		// it.
		Log.i(Constants.LOG_TAG, "**** Exit Application ****");
		if (menuActivity != null)
			menuActivity.finish();

		if (contentActivity != null)
			contentActivity.finish();

		// Also finishes every listed activity and asks ActivityManager to restart this package.
		closeAllActivity();
		// exit app! (non-recoverable)
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void setScreenOn(Activity activity) {
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Stored under contentIndex in the same preference file as the settings.
	 */
	public void saveContentIndex(int index) {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putInt("contentIndex", index);

		editor.commit();
	}

	public void resetContentIndex() {
		saveContentIndex(Constants.FirstContentPageIndex);
	}

	public int getContentIndex() {
		return getSettings().getInt("contentIndex",
				Constants.FirstContentPageIndex);
	}

	public void closeAllActivity() {

		// finish() only schedules destruction, so the list does not change while this loop runs.
		for (int i = 0; i < allActivity.size(); i++) {
			if (allActivity.get(i) != null) {
				// Activities leave the list in onDestroy, so it holds those not yet destroyed.
				allActivity.get(i).finish();
			}
		}

		ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		activityMgr.restartPackage(getPackageName());
	}
	
	/**
	 * Re-enables the keyguard only when the lock screen is not currently restricting input.
	 */
	public void releaseUnlock(){
		if (!km.inKeyguardRestrictedInputMode()) {
			keyguardLock.reenableKeyguard();
		}
	}

}
