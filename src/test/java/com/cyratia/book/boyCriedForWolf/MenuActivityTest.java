/*
 * Tests of the menu screen: its background and animated layer, the language choice with its text
 * image and voice, auto or manual flip mode, the products page, and the back key that ends the
 * application. menu() starts a fresh instance on each call, so calling it again checks what the
 * application kept between instances. assertLanguage checks the radio group, the text image and
 * the newest playing voice together.
 */
package com.cyratia.book.boyCriedForWolf;

import static com.cyratia.book.boyCriedForWolf.LoadingActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	static MenuActivity menu() {
		return TestMainApplication.start(MenuActivity.class, null);
	}

	static void assertLanguage(MenuActivity menu, int selector, int text, int voice) {
		assertEquals(selector, ((RadioGroup) menu.findViewById(R.id.LanguageSelector))
				.getCheckedRadioButtonId());
		assertEquals(text, shown((ImageView) menu.findViewById(R.id.LanguageTextImageView)));
		assertEquals(voice, TestMainApplication.playing());
	}

	@Test
	public void menuShowsPagesTextAndVoiceInDeviceLanguage() {
		MenuActivity menu = menu();

		assertEquals(R.drawable.page_1_bg,
				shown((ImageView) menu.findViewById(R.id.MenuBackground)));
		ImageView anim = menu.findViewById(R.id.MenuBackgroundAnim);
		assertEquals(R.drawable.page_2_bg, shown(anim));
		// The animation only has to be attached; its frames are not run here.
		assertNotNull(anim.getAnimation());
		assertLanguage(menu, R.id.LanguageSelectorEN, R.drawable.page_1_text_en_1,
				R.raw.page_1_voice_en_1);
		assertEquals(R.drawable.menu_pagefilp_auto_b,
				shown((ImageView) menu.findViewById(R.id.AutoFlipButtonImageView)));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void firstStartInSimplifiedChineseChoosesCN() {
		assertLanguage(menu(), R.id.LanguageSelectorCHS, R.drawable.page_1_text_cn_1,
				R.raw.page_1_voice_cn_1);
	}

	@Test
	public void chosenLanguageShowsPlaysAndOutlastsARestart() {
		MenuActivity menu = menu();
		RadioGroup selector = menu.findViewById(R.id.LanguageSelector);

		selector.check(R.id.LanguageSelectorJP);
		assertLanguage(menu, R.id.LanguageSelectorJP, R.drawable.page_1_text_jp_1,
				R.raw.page_1_voice_jp_1);

		// Traditional Chinese has its own text images, named ch, but reuses the cn voice.
		selector.check(R.id.LanguageSelectorCHT);
		assertLanguage(menu, R.id.LanguageSelectorCHT, R.drawable.page_1_text_ch_1,
				R.raw.page_1_voice_cn_1);

		// A new menu instance shows the last choice, so the choice is stored beyond the radio
		// group of one instance.
		assertLanguage(menu(), R.id.LanguageSelectorCHT, R.drawable.page_1_text_ch_1,
				R.raw.page_1_voice_cn_1);
	}

	@Test
	public void flipModeMarksTheChosenButtonAndIsKept() {
		MenuActivity menu = menu();
		ImageView auto = menu.findViewById(R.id.AutoFlipButtonImageView);
		ImageView manual = menu.findViewById(R.id.ManualFlipButtonImageView);

		manual.performClick();
		assertEquals(R.drawable.menu_pageflip_manual_b, shown(manual));
		// Only the chosen mode's button shows an image; the other is left with no drawable.
		assertNull(auto.getDrawable());

		menu = menu();
		assertEquals(R.drawable.menu_pageflip_manual_b,
				shown((ImageView) menu.findViewById(R.id.ManualFlipButtonImageView)));
		assertNull(((ImageView) menu.findViewById(R.id.AutoFlipButtonImageView)).getDrawable());

		menu.findViewById(R.id.AutoFlipButtonImageView).performClick();
		// Choosing auto again sets the application's flag back to true.
		assertTrue(((MainApplication) menu.getApplication()).isAutoFlip());
	}

	@Test
	public void moreBooksOpensTheProductsPage() {
		MenuActivity menu = menu();
		menu.findViewById(R.id.MoreBooksButtonImageView).performClick();
		TestMainApplication.assertProductsPageOpened(menu);
	}

	@Test
	public void backExitsTheWholeApplication() {
		MenuActivity menu = menu();
		// A content screen is opened too, so the test shows that back on the menu finishes every
		// listed activity, not just the menu, and stops its voice.
		ContentActivity content = TestMainApplication.start(ContentActivity.class, null);
		assertEquals(R.raw.page_3_voice_en_1, TestMainApplication.playing());

		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));

		assertEquals(0, TestMainApplication.playing());
		assertTrue(menu.isFinishing());
		assertTrue(content.isFinishing());
		// Robolectric records the kill of the process instead of ending the test run.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
