package com.ralrilin.dtmm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app's screens as a player does and plays the game through its View. Robolectric's
 * MediaPlayer is told the music's length, as it knows no media of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void knowTheMusic() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens)
			if (!screen.get().isDestroyed())
				screen.pause().stop().destroy();
	}

	static SharedPreferences opt() {
		final Context context = RuntimeEnvironment.getApplication();
		return new ObscuredSharedPreferences(context, context.getSharedPreferences("opt.dat", Context.MODE_PRIVATE));
	}

	<T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		final ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller;
	}

	<T extends Activity> T open(Class<T> screen) {
		return open(screen, null).get();
	}

	/** Opens the game and waits until ResourcesLoader has handed the level over. */
	ActivityController<GameActivity> loadGame() {
		final ActivityController<GameActivity> game = open(GameActivity.class, null);
		waitUntil("the level loads", () -> field(game.get(), "loaded"), 10000);
		return game;
	}

	GameActivity openGame() {
		return loadGame().get();
	}

	static <T> T field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static void idleMainLooper() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on the game's View at a camera point (800 x 1280). */
	static void touch(Activity game, int action, float x, float y) {
		final View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		final long now = SystemClock.uptimeMillis();
		final MotionEvent event = MotionEvent.obtain(now, now, action,
				x * view.getWidth() / GameActivity.CAMERA_WIDTH, y * view.getHeight() / GameActivity.CAMERA_HEIGHT, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(Activity game, float x, float y) {
		touch(game, MotionEvent.ACTION_DOWN, x, y);
		touch(game, MotionEvent.ACTION_UP, x, y);
	}

	/** A camera point inside the hit box of every enemy, on the sprite's left middle. */
	static float[] onEnemy(Enemy enemy) {
		final org.andengine.entity.sprite.AnimatedSprite sprite = enemy.getSprite();
		return new float[] { sprite.getX() + sprite.getWidthScaled() * 0.3f, sprite.getY() + sprite.getHeightScaled() * 0.35f };
	}

	/** Holds a finger on an enemy until it reaches the state, then lifts it. */
	static void holdUntil(Activity game, Enemy enemy, Enemy.EnemyState state) {
		final float[] at = onEnemy(enemy);
		touch(game, MotionEvent.ACTION_DOWN, at[0], at[1]);
		waitUntil("the enemy reaches " + state, () -> enemy.state == state, 5000);
		touch(game, MotionEvent.ACTION_UP, at[0], at[1]);
	}

	/** Lets time pass as a player does, the main thread serving what the game hands it. */
	static void pause(long ms) {
		final long end = System.currentTimeMillis() + ms;
		do {
			idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Waits as a player does, while the engine's thread runs the game. */
	static void waitUntil(String what, BooleanSupplier condition, long timeoutMs) {
		final long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting until " + what);
			pause(20);
		}
	}
}
