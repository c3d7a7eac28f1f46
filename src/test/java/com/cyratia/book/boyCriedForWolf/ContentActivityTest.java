/*
 * Robolectric tests of the reading screen, driven through real clicks and lifecycle calls on the
 * test application, where every sound lasts SOUND_MS and each player is recorded. Most tests enter
 * through read(), which opens the screen from the menu's read button. Pages are checked by
 * resource names built from the page number. The fixtures take English narration, page 3 as the
 * first content page and page 22 as the last.
 */
package com.cyratia.book.boyCriedForWolf;

import static com.cyratia.book.boyCriedForWolf.LoadingActivityTest.shown;
import static com.cyratia.book.boyCriedForWolf.TestMainApplication.SOUND_MS;
import static com.cyratia.book.boyCriedForWolf.TestMainApplication.assertStarted;
import static com.cyratia.book.boyCriedForWolf.TestMainApplication.idle;
import static com.cyratia.book.boyCriedForWolf.TestMainApplication.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

	/**
	 * Starts the screen as the menu does, after checking that the menu's intent asks for
	 * REORDER_TO_FRONT.
	 */
	static ContentActivity read() {
		MenuActivity menu = MenuActivityTest.menu();
		menu.findViewById(R.id.ReadButtonImageView).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags());
		return TestMainApplication.start(ContentActivity.class, intent);
	}

	/**
	 * Checks only the half the flipper shows, since the hidden half may still hold the previous
	 * page. Names follow page_N_bg and page_N_text_en_1, so page 4 expects page_4_bg; this holds
	 * only for English and text part 1.
	 */
	static void assertPage(ContentActivity content, int page) {
		View shown = ((ViewFlipper) content.findViewById(R.id.PageFlipper)).getCurrentView();
		String name = "page_" + page;
		assertEquals(id(content, name + "_bg", "drawable"), shown((ImageView) shown
				.findViewById(shown.getId() == R.id.Page0 ? R.id.Page0Background
						: R.id.Page1Background)));
		assertEquals(id(content, name + "_text_en_1", "drawable"), shown((ImageView) shown
				.findViewById(shown.getId() == R.id.Page0 ? R.id.Page0Text : R.id.Page1Text)));
		// Also proves the turn saved the index in the application.
		assertEquals(page, content.application.getContentIndex());
	}

	static int id(ContentActivity content, String name, String type) {
		// getIdentifier returns 0 when no resource has that name, which then fails the comparison.
		return content.getResources().getIdentifier(name, type, content.getPackageName());
	}

	static void click(ContentActivity content, int id) {
		content.findViewById(id).performClick();
	}

	@Test
	public void readingOpensOnTheFirstContentPageWithItsVoice() {
		ContentActivity content = read();
		assertPage(content, 3);
		assertEquals(R.raw.page_3_voice_en_1, playing());
	}

	@Test
	public void nextAndPreviousTurnThePageInTheOtherHalfOfTheFlipper() {
		ContentActivity content = read();
		ViewFlipper flipper = content.findViewById(R.id.PageFlipper);
		// Clearing the list lets the next check see only players made by the click.
		TestMainApplication.players.clear();

		// On the first page, previous must make no turn and no player, not even for the flip
		// sound.
		click(content, R.id.ButtonPreviousPage);
		assertPage(content, 3);
		assertTrue(TestMainApplication.players.isEmpty());

		click(content, R.id.ButtonNextPage);
		// Page 4 goes into child 1 because child 0 was showing; going back returns to child 0.
		assertEquals(1, flipper.getDisplayedChild());
		assertPage(content, 4);
		assertTrue(TestMainApplication.played(R.raw.pageflipsound));
		assertEquals(R.raw.page_4_voice_en_1, playing());

		click(content, R.id.ButtonPreviousPage);
		assertEquals(0, flipper.getDisplayedChild());
		assertPage(content, 3);
	}

	@Test
	public void theVoiceEndTurnsThePageOnlyInAutoFlipMode() {
		ContentActivity content = read();
		// With auto-flip on from the start, the page-3 voice ending after SOUND_MS turns to page
		// 4.
		idle(SOUND_MS);
		assertPage(content, 4);

		// With auto-flip off, the next voice end leaves page 4 shown.
		content.application.setAutoFlip(false);
		idle(SOUND_MS);
		assertPage(content, 4);
	}

	@Test
	public void audioButtonSwitchesNarrationOffAndOnAndIsKept() {
		ContentActivity content = read();
		ImageView audio = content.findViewById(R.id.ButtonAudioOnOff);
		assertEquals(R.drawable.icon_audio_on, shown(audio));

		click(content, R.id.ButtonAudioOnOff);
		assertEquals(R.drawable.icon_audio_off, shown(audio));
		// Off pauses the player, so no player is left in the started state.
		assertEquals(0, playing());

		click(content, R.id.ButtonNextPage);
		// A new instance reads the audio setting back from the application, which shows the
		// setting is kept.
		content = TestMainApplication.start(ContentActivity.class, null);
		assertEquals(R.drawable.icon_audio_off,
				shown((ImageView) content.findViewById(R.id.ButtonAudioOnOff)));
		// With audio off, the turn to page 4 made no player for its voice.
		assertFalse(TestMainApplication.played(R.raw.page_4_voice_en_1));

		click(content, R.id.ButtonAudioOnOff);
		assertEquals(R.raw.page_4_voice_en_1, playing());
	}

	@Test
	public void backButtonAndBackKeyReturnToTheMenuAndReleaseTheVoice() {
		ContentActivity content = read();
		click(content, R.id.ButtonBackToMenu);
		assertEquals(0, playing());
		assertStarted(content, MenuActivity.class);

		content = read();
		// The back key must take the same path as the button: voice released and menu started.
		content.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		assertEquals(0, playing());
		assertStarted(content, MenuActivity.class);
	}

	@Test
	public void afterTheLastPageComesTheEnding() {
		ContentActivity content = read();
		// Saves index 22 and starts a new instance, which reads it on resume, to reach the last
		// page without turning through the pages before it.
		content.application.saveContentIndex(22);
		content = TestMainApplication.start(ContentActivity.class, null);
		assertPage(content, 22);

		click(content, R.id.ButtonNextPage);
		assertEquals(R.drawable.page_lastpage_bg,
				shown((ImageView) content.findViewById(R.id.EndingPageBackground)));
		assertEquals(R.drawable.page_lastpage_text_en,
				shown((ImageView) content.findViewById(R.id.EndingPageText)));
		assertEquals(R.raw.page_lastpage_voice, playing());
		assertEquals(View.GONE, content.findViewById(R.id.EndingFeedbackButton).getVisibility());

		click(content, R.id.EndingMoreBooksButton);
		TestMainApplication.assertProductsPageOpened(content);

		click(content, R.id.EndingBackToMenuButton);
		// The ending's back button releases the ending voice before the menu starts.
		assertEquals(0, playing());
		assertStarted(content, MenuActivity.class);
	}

	@Test
	public void leavingReleasesVoiceAndImagesWhichComeBackOnResume() {
		// A controller lets the test drive pause, stop and restart itself.
		ActivityController<ContentActivity> controller = TestMainApplication
				.startController(ContentActivity.class, null);

		// Stopping releases the voice and, through BaseActivity.onStop, clears the images.
		controller.pause().stop();
		assertEquals(0, playing());
		assertNull(((ImageView) controller.get().findViewById(R.id.Page0Background))
				.getDrawable());

		// Resume sets the layout again, reloads page 3 and starts its first voice part again.
		controller.restart().start().resume();
		assertPage(controller.get(), 3);
		assertEquals(R.raw.page_3_voice_en_1, playing());
	}
}
