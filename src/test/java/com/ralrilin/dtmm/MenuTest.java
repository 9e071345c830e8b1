package com.ralrilin.dtmm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The menu: play, sound, vibration, shop, exit and back, and its music. */
public class MenuTest extends AppTest {

	private static int backgroundOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static boolean playing(MenuActivity menu) {
		final MediaPlayer player = field(menu, "mp");
		return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
	}

	@Test
	public void playOpensTheLevelList() {
		final MenuActivity menu = open(MenuActivity.class);
		menu.findViewById(R.id.start).performClick();
		assertEquals(LevelSelectActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
	}

	@Test
	public void soundButtonFlipsTheSettingTheImageAndTheMusic() {
		final MenuActivity menu = open(MenuActivity.class);
		final View sound = menu.findViewById(R.id.sound);
		assertTrue(playing(menu));

		sound.performClick();
		assertFalse(opt().getBoolean("SOUND_ON", true));
		assertEquals(R.drawable.sound_off, backgroundOf(sound));
		assertFalse(playing(menu));
		// The other screens read the setting: the level list loads no sounds.
		assertNull(field(open(LevelSelectActivity.class), "manager"));

		sound.performClick();
		assertTrue(opt().getBoolean("SOUND_ON", false));
		assertEquals(R.drawable.sound_on, backgroundOf(sound));
		assertTrue(playing(menu));
	}

	@Test
	public void soundStaysOffInANewMenuAndItsMusicWaitsForResume() {
		opt().edit().putBoolean("SOUND_ON", false).commit();
		final ActivityController<MenuActivity> menu = open(MenuActivity.class, null);
		assertEquals(R.drawable.sound_off, backgroundOf(menu.get().findViewById(R.id.sound)));
		assertFalse(playing(menu.get()));

		opt().edit().putBoolean("SOUND_ON", true).commit();
		menu.pause().resume();
		assertTrue(playing(menu.get()));
		menu.pause();
		assertFalse(playing(menu.get()));
	}

	@Test
	public void vibrationButtonFlipsTheSettingAndEnemiesFollowIt() {
		final MenuActivity menu = open(MenuActivity.class);
		final View vibration = menu.findViewById(R.id.vibration);
		vibration.performClick();
		assertFalse(opt().getBoolean("VIB_ON", true));
		assertEquals(R.drawable.vibration_off, backgroundOf(vibration));

		final Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		final GameActivity game = openGame();
		final Enemy goblin = field(field(game, "levelScene"), "currentEnemy");
		final float[] at = onEnemy(goblin);
		touch(game, MotionEvent.ACTION_DOWN, at[0], at[1]);
		waitUntil("the goblin loses life", () -> (Integer) field(goblin, "life") < 100, 2000);
		assertNull(shadowOf(vibrator).getPattern());
		touch(game, MotionEvent.ACTION_UP, at[0], at[1]);

		vibration.performClick();
		assertTrue(opt().getBoolean("VIB_ON", false));
		assertEquals(R.drawable.vibration_on, backgroundOf(vibration));
		final ActivityController<GameActivity> next = loadGame();
		final Enemy nextGoblin = field(field(next.get(), "levelScene"), "currentEnemy");
		touch(next.get(), MotionEvent.ACTION_DOWN, at[0], at[1]);
		waitUntil("the goblin is pushed", () -> nextGoblin.state == Enemy.EnemyState.PUSH, 2000);
		waitUntil("the goblin vibrates", () -> shadowOf(vibrator).getPattern() != null, 2000);
		assertArrayEquals(new long[] { 0, 50, 100 }, shadowOf(vibrator).getPattern());

		// Leaving the game with the finger still down clears the level, which stops the buzz.
		next.pause().stop().destroy();
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void shopOpensTheShopAfterThePromotion() {
		final MenuActivity menu = open(MenuActivity.class);
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.offer).getVisibility());
		menu.findViewById(R.id.shop).performClick();
		assertEquals(ShopActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
		assertFalse(opt().getBoolean("PROMO", false));
	}

	@Test
	public void exitAsksForARatingAndOkOpensTheStorePage() {
		final MenuActivity menu = open(MenuActivity.class);
		menu.findViewById(R.id.exit).performClick();
		final Dialog vote = ShadowDialog.getLatestDialog();
		assertTrue(vote.isShowing());

		vote.findViewById(R.id.voteOk).performClick();
		assertTrue(opt().getBoolean("VOTE_OFF", false));
		final Intent store = nextStarted(menu);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.ralrilin.dtmm", store.getDataString());
		assertTrue(menu.isFinishing());
	}

	/** Runs an exit path; the app's System.exit is caught so that the tests go on. */
	private static void expectExit(Runnable exitPath) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			exitPath.run();
			fail("the app did not exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void backAsksForARatingAndCancelExits() {
		final MenuActivity menu = open(MenuActivity.class);
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		final Dialog vote = ShadowDialog.getLatestDialog();
		assertTrue(vote.isShowing());
		expectExit(() -> vote.findViewById(R.id.voteCancel).performClick());
		assertFalse(opt().getBoolean("VOTE_OFF", false));
	}

	@Test
	public void afterARatingExitNeedsNoDialog() {
		opt().edit().putBoolean("VOTE_OFF", true).commit();
		final MenuActivity menu = open(MenuActivity.class);
		expectExit(() -> menu.findViewById(R.id.exit).performClick());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
