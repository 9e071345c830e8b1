package com.ralrilin.dtmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;
import org.junit.Test;

/** The game's rules: life under a finger, the traps' hit shapes, the naga, the score. */
public class RulesTest extends AppTest {

	@Test
	public void anEnemyLosesLifeOnlyWhileAFingerIsHeldInsideItsHitBox() {
		final GameActivity game = openGame();
		final Enemy goblin = field(field(game, "levelScene"), "currentEnemy");
		// The tutorial's goblin stands at (280, 480); its hit box spans x 294 to 449, y 516 to 703.
		touch(game, MotionEvent.ACTION_DOWN, 460, 600);
		pause(400);
		assertEquals(Enemy.EnemyState.WAIT, goblin.state);
		assertEquals(100, (int) field(goblin, "life"));

		touch(game, MotionEvent.ACTION_MOVE, 370, 600);
		waitUntil("the goblin loses life", () -> (Integer) field(goblin, "life") < 70, 2000);
		touch(game, MotionEvent.ACTION_MOVE, 460, 600);
		waitUntil("the goblin waits", () -> goblin.state == Enemy.EnemyState.WAIT, 1000);
		waitUntil("the goblin heals", () -> (Integer) field(goblin, "life") == 100, 3000);

		touch(game, MotionEvent.ACTION_MOVE, 370, 600);
		touch(game, MotionEvent.ACTION_UP, 370, 600);
		pause(400);
		assertEquals(Enemy.EnemyState.WAIT, goblin.state);
	}

	@Test
	public void bladesHitInsideTheirTrimmedRotatedShape() {
		final GameActivity game = openGame();
		// At rest the top left blade lies along y -240 to 0 and swings about its left end.
		final Blade leftTop = new Blade(game, Trap.TrapPos.LeftTop, "blade_0.png", "sfx/slash_0.ogg");
		assertFalse(leftTop.isCollision(400, -230));
		assertFalse(leftTop.isCollision(400, 0));
		assertEquals(0, leftTop.getSprite().getCurrentTileIndex());
		assertTrue(leftTop.isCollision(400, -120));
		assertEquals(1, leftTop.getSprite().getCurrentTileIndex());

		// The left centre blade starts turned to -90 degrees: it points up from (-120, 640).
		final Blade leftCenter = new Blade(game, Trap.TrapPos.LeftCenter, "blade_0.png", "sfx/slash_0.ogg");
		assertTrue(leftCenter.isCollision(-120, 300));
		assertFalse(leftCenter.isCollision(300, 640));

		// Right blades are flipped: the trimmed strip is at their left end.
		final Blade rightTop = new Blade(game, Trap.TrapPos.RightTop, "blade_1.png", "sfx/slash_1.ogg");
		assertFalse(rightTop.isCollision(140, -120));
		assertTrue(rightTop.isCollision(200, -120));
	}

	@Test
	public void axesAndSawsHitInsideTheirShapes() {
		final GameActivity game = openGame();
		final Axe left = new Axe(game, Trap.TrapPos.LeftCenter, "axe.png", "sfx/slash_0.ogg");
		assertTrue(left.isCollision(-300, 640));
		assertFalse(left.isCollision(-50, 640));
		final Axe right = new Axe(game, Trap.TrapPos.RightCenter, "axe.png", "sfx/slash_1.ogg");
		assertFalse(right.isCollision(850, 640));
		assertTrue(right.isCollision(900, 640));

		// A saw is scaled 1.2 about its centre: at rest it spans x -520 to -40.
		final Saw saw = new Saw(game, Trap.TrapPos.LeftCenter, "saw_0.png", "sfx/saw_0.ogg");
		assertTrue(saw.isCollision(-50, 600));
		assertFalse(saw.isCollision(-30, 600));
		assertEquals(1, saw.getSprite().getCurrentTileIndex());
	}

	@Test
	public void aFingerHeldOnASpinningNagaKillsOnlyIfItStays() {
		final GameActivity game = openGame();
		final Naga naga = new Naga(game);
		naga.setPos(240, 280);
		naga.setState(Enemy.EnemyState.SHOW);
		// SHOW's nine frames pass, and the first WAIT starts a spin.
		for (int i = 0; i < 20; i++)
			naga.getSprite().onUpdate(0.05f);
		assertEquals(Enemy.EnemyState.WAIT, naga.state);

		naga.onTouch(new TouchEvent(MotionEvent.ACTION_DOWN, 340, 380));
		naga.onTouch(new TouchEvent(MotionEvent.ACTION_UP, 340, 380));
		pause(350);
		naga.onUpdate();
		assertFalse(naga.isKilled());

		naga.onTouch(new TouchEvent(MotionEvent.ACTION_DOWN, 340, 380));
		pause(350);
		naga.onUpdate();
		assertTrue(naga.isKilled());
	}

	@Test
	public void clearingAPushedEnemyStopsItsVibration() {
		final GameActivity game = openGame();
		final Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		final Knight knight = new Knight(game);
		for (Enemy enemy : new Enemy[] { new Skeleton(game), new Naga(game), knight.naked, knight }) {
			enemy.setState(Enemy.EnemyState.PUSH);
			assertTrue(shadowOf(vibrator).isVibrating());
			enemy.clear();
			assertFalse(enemy.getClass().getSimpleName(), shadowOf(vibrator).isVibrating());
		}
	}

	@Test
	public void aGameOverAddsTheRunRaisesOnlyTheBestAndEndsTheTutorialPastOne() {
		opt().edit().putInt("SCORE", 10).putInt("LEVEL", 1).putInt("LEVEL_1_BEST", 7).commit();
		final GameActivity game = openGame();
		game.fixScore(1);
		assertEquals(11, opt().getInt("SCORE", 0));
		assertEquals(7, opt().getInt("LEVEL_1_BEST", 0));
		assertFalse(opt().getBoolean("TUT_DIS", false));

		game.fixScore(9);
		assertEquals(20, opt().getInt("SCORE", 0));
		assertEquals(9, opt().getInt("LEVEL_1_BEST", 0));
		assertEquals(0, opt().getInt("LEVEL_0_BEST", 0));
		assertTrue(opt().getBoolean("TUT_DIS", false));
	}
}
