package com.ralrilin.dtmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import java.util.List;

import org.andengine.audio.music.Music;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The game: loading, level 0, losing, leaving, and the game's ads and music. */
public class GameTest extends AppTest {

	/** The coin of level 0's middle spot, where the tutorial's goblin waits. */
	private static final float COIN_X = 280 + 45 + 55;
	private static final float COIN_Y = 480 + 45 + 55;

	private static String score(LevelScene level) {
		return ((Text) field(level, "scoreText")).getText().toString();
	}

	private static boolean musicPlaying(GameActivity game) {
		final Music music = game.music;
		return music != null
				&& shadowOf((MediaPlayer) field(music, "mMediaPlayer")).getState() == ShadowMediaPlayer.State.STARTED;
	}

	@Test
	public void theStoredLevelIsBuiltAndHandedOverAndTouchesReachIt() {
		opt().edit().putInt("LEVEL", 0).commit();
		final GameActivity game = openGame();
		final LevelScene level = field(game, "levelScene");
		assertTrue(level instanceof Level_0);
		final List<?> shown = field((Scene) field(game, "mainScene"), "mChildren");
		assertEquals(1, shown.size());
		assertEquals(level, shown.get(0));

		final Enemy goblin = field(level, "currentEnemy");
		final float[] at = onEnemy(goblin);
		touch(game, MotionEvent.ACTION_DOWN, at[0], at[1]);
		waitUntil("the goblin is pushed", () -> goblin.state == Enemy.EnemyState.PUSH, 2000);
	}

	@Test
	public void levelZeroBringsItsEnemiesInTurnAndACoinScoresOnce() {
		final GameActivity game = openGame();
		final LevelScene level = field(game, "levelScene");
		final Enemy goblin = field(level, "currentEnemy");
		assertTrue(goblin instanceof Goblin);
		assertEquals(Enemy.EnemyState.WAIT, goblin.state);
		assertTrue(((Sprite) field(field(level, "tip1"), "tipSprite")).isVisible());

		holdUntil(game, goblin, Enemy.EnemyState.DEATH);
		waitUntil("the skeleton comes", () -> field(level, "currentEnemy") instanceof Skeleton, 5000);
		assertTrue(((Sprite) field(field(level, "tip2"), "tipSprite")).isVisible());
		assertEquals("0", score(level));

		tap(game, COIN_X, COIN_Y);
		waitUntil("the coin scores", () -> "1".equals(score(level)), 3000);
		pause(500);
		assertEquals("1", score(level));
	}

	@Test
	public void aFingerInAMovingBladeEndsTheGameAndBackCloses() {
		opt().edit().putInt("SCORE", 40).putInt("AD_CNT", 2).commit();
		final GameActivity game = openGame();
		final LevelScene level = field(game, "levelScene");
		assertTrue(musicPlaying(game));
		holdUntil(game, field(level, "currentEnemy"), Enemy.EnemyState.DEATH);
		waitUntil("the skeleton comes", () -> field(level, "currentEnemy") instanceof Skeleton, 5000);
		tap(game, COIN_X, COIN_Y);
		waitUntil("the coin scores", () -> "1".equals(score(level)), 3000);

		// The top left blade now swings through this point.
		touch(game, MotionEvent.ACTION_DOWN, 163, 163);
		final Button back = field(level, "backButton");
		waitUntil("the game is over", () -> back.getSprite().isVisible(), 10000);
		assertTrue(((Blood) field(level, "blood")).getSprite().isVisible());
		assertFalse(musicPlaying(game));
		assertEquals(41, opt().getInt("SCORE", 0));
		assertEquals(1, opt().getInt("LEVEL_0_BEST", 0));
		assertFalse(opt().getBoolean("TUT_DIS", false));
		assertEquals(3, opt().getInt("AD_CNT", 0));
		touch(game, MotionEvent.ACTION_UP, 163, 163);

		tap(game, 182 + 200, 900 + 100);
		waitUntil("the game closes", game::isFinishing, 2000);
	}

	@Test
	public void backAsksBeforeLeavingOnceLoaded() {
		final ActivityController<GameActivity> loading = Robolectric.buildActivity(GameActivity.class).create().start();
		loading.get().onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		loading.stop().destroy();

		final GameActivity game = openGame();
		game.onBackPressed();
		final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.exit_confirm), shadowOf(confirm).getMessage().toString());
		assertEquals(game.getString(R.string.no), confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleMainLooper();
		assertFalse(game.isFinishing());

		game.onBackPressed();
		final AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.yes), again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleMainLooper();
		assertTrue(game.isFinishing());
	}

	@Test
	public void everyThirdGameOverOffersAnInterstitialUnlessAdsAreOff() {
		final GameActivity game = openGame();
		assertNotNull(field(game, "interstitial"));
		for (int expected : new int[] { 1, 2, 3, 1 }) {
			game.fixScore(0);
			assertEquals(expected, opt().getInt("AD_CNT", 0));
		}
		idleMainLooper();

		opt().edit().putBoolean("AD_DISABLE", true).commit();
		final GameActivity adFree = openGame();
		assertNull(field(adFree, "interstitial"));
		adFree.fixScore(0);
		assertEquals(1, opt().getInt("AD_CNT", 0));
	}

	@Test
	public void musicPlaysWhileResumedWithSoundOn() {
		final ActivityController<GameActivity> game = loadGame();
		assertTrue(musicPlaying(game.get()));
		game.pause();
		assertNull(game.get().music);
		game.resume();
		assertTrue(musicPlaying(game.get()));

		opt().edit().putBoolean("SOUND_ON", false).commit();
		final GameActivity silent = openGame();
		assertNull(silent.music);
	}
}
