package com.ralrilin.dtmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The level list: showing, unlocking and picking levels, and its interstitial. */
public class LevelSelectTest extends AppTest {

	private static String text(LevelSelectActivity levels, int id) {
		return ((TextView) levels.findViewById(id)).getText().toString();
	}

	private static boolean playable(LevelSelectActivity levels, int level, int unlock) {
		final View button = levels.findViewById(level);
		final boolean unlockShown = unlock != 0 && levels.findViewById(unlock).getVisibility() == View.VISIBLE;
		return button.isEnabled() && !unlockShown;
	}

	@Test
	public void listShowsCoinsBestsAndTheLevelsUnlocked() {
		opt().edit().putInt("SCORE", 450).putInt("LEVEL_0_BEST", 12).putInt("LEVEL_1_BEST", 7).putInt("MAX_LEVEL", 1).commit();
		final LevelSelectActivity levels = open(LevelSelectActivity.class);
		assertEquals("450", text(levels, R.id.score_text));
		assertEquals("12", text(levels, R.id.level_0_best));
		assertEquals("7", text(levels, R.id.level_1_best));
		assertTrue(playable(levels, R.id.level_0, 0));
		assertTrue(playable(levels, R.id.level_1, R.id.level_1_unlock));
		assertFalse(playable(levels, R.id.level_2, R.id.level_2_unlock));
		assertEquals(View.INVISIBLE, levels.findViewById(R.id.level_2_best).getVisibility());
		assertEquals(View.VISIBLE, levels.findViewById(R.id.level_2_price).getVisibility());
		assertTrue(levels.findViewById(R.id.level_2_unlock).isEnabled());
	}

	@Test
	public void unlockingPaysFromTheCoinsAndKeepsTheLevelOpen() {
		opt().edit().putInt("SCORE", 450).commit();
		final LevelSelectActivity levels = open(LevelSelectActivity.class);
		assertFalse(levels.findViewById(R.id.level_2_unlock).isEnabled());

		levels.findViewById(R.id.level_1_unlock).performClick();
		assertEquals(150, opt().getInt("SCORE", 0));
		assertEquals(1, opt().getInt("MAX_LEVEL", 0));
		assertEquals("150", text(levels, R.id.score_text));
		assertTrue(playable(levels, R.id.level_1, R.id.level_1_unlock));
		assertTrue(levels.findViewById(R.id.level_2_unlock).isEnabled());

		// 150 coins are short of level 2's 500: refused.
		levels.findViewById(R.id.level_2_unlock).performClick();
		assertEquals(150, opt().getInt("SCORE", 0));
		assertEquals(1, opt().getInt("MAX_LEVEL", 0));
		assertFalse(playable(levels, R.id.level_2, R.id.level_2_unlock));

		// opt.dat keeps no value in plain text.
		final SharedPreferences file = RuntimeEnvironment.getApplication().getSharedPreferences("opt.dat", Context.MODE_PRIVATE);
		assertFalse(file.getAll().containsValue("150"));
		assertFalse(file.getAll().containsValue("1"));

		// The unlock stays on the next visit.
		final LevelSelectActivity again = open(LevelSelectActivity.class);
		assertTrue(playable(again, R.id.level_1, R.id.level_1_unlock));
		assertEquals("150", text(again, R.id.score_text));
	}

	@Test
	public void tooFewCoinsRefuseLevelOne() {
		opt().edit().putInt("SCORE", 299).commit();
		final LevelSelectActivity levels = open(LevelSelectActivity.class);
		levels.findViewById(R.id.level_1_unlock).performClick();
		assertEquals(299, opt().getInt("SCORE", 0));
		assertEquals(0, opt().getInt("MAX_LEVEL", 0));
		assertFalse(playable(levels, R.id.level_1, R.id.level_1_unlock));
	}

	@Test
	public void exactPriceUnlocksLevelTwo() {
		opt().edit().putInt("SCORE", 500).putInt("MAX_LEVEL", 1).commit();
		final LevelSelectActivity levels = open(LevelSelectActivity.class);
		levels.findViewById(R.id.level_2_unlock).performClick();
		assertEquals(0, opt().getInt("SCORE", -1));
		assertEquals(2, opt().getInt("MAX_LEVEL", 0));
		assertTrue(playable(levels, R.id.level_2, R.id.level_2_unlock));
		assertEquals("0", text(levels, R.id.level_2_best));
	}

	@Test
	public void pickingALevelStoresItAndStartsTheGame() {
		opt().edit().putInt("MAX_LEVEL", 2).commit();
		final LevelSelectActivity levels = open(LevelSelectActivity.class);
		levels.findViewById(R.id.level_2).performClick();
		assertEquals(2, opt().getInt("LEVEL", 0));
		assertEquals(GameActivity.class.getName(), nextStarted(levels).getComponent().getClassName());
		assertTrue(levels.isFinishing());
	}

	@Test
	public void anInterstitialIsAskedForUnlessAdsAreOff() {
		assertNotNull(field(open(LevelSelectActivity.class), "interstitial"));
		opt().edit().putBoolean("AD_DISABLE", true).commit();
		assertNull(field(open(LevelSelectActivity.class), "interstitial"));
		opt().edit().putBoolean("AD_DISABLE", false).putBoolean("AD_DISABLE_PROMO", true).commit();
		assertNull(field(open(LevelSelectActivity.class), "interstitial"));
	}
}
