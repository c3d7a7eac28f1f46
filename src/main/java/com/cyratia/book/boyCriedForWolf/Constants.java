/*
 * Holds the log tag and page indices as static fields that init fills from string and integer
 * resources. Until init runs, each int reads 0 and LOG_TAG reads null, so anything reading them
 * must run after it.
 */
package com.cyratia.book.boyCriedForWolf;

import android.content.Context;
import android.content.res.Resources;

/**
 * Application-wide constants, read from the resources once by MainApplication.
 */
public class Constants {

	public static String LOG_TAG;

	public static int LoadingPageIndex;
	public static int MenuPageIndex;
	public static int MenuBackgroundAnimPageIndex;
	public static int FirstContentPageIndex;
	public static int LastContentPageIndex;
	/**
	 * Number of text-and-voice parts on each content page; ContentActivity steps textIndex from 1
	 * up to this value.
	 */
	public static int VoiceNumPerPage;

	public static void init(Context context) {
		Resources res = context.getResources();

		LOG_TAG = res.getString(R.string.log_tag);

		LoadingPageIndex = res.getInteger(R.integer.loading_page_index);
		MenuPageIndex = res.getInteger(R.integer.menu_page_index);
		MenuBackgroundAnimPageIndex = res
				.getInteger(R.integer.menu_background_anim_page_index);
		FirstContentPageIndex = res.getInteger(R.integer.first_content_page_index);
		LastContentPageIndex = res.getInteger(R.integer.last_content_page_index);
		VoiceNumPerPage = res.getInteger(R.integer.voice_num_per_page);
	}
}
