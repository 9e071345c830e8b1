package com.ralrilin.dtmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Levels 1 and 2, each with its own enemies and traps. */
public class LevelsTest extends AppTest {

	private static List<String> kinds(List<?> things) {
		final List<String> kinds = new ArrayList<String>();
		for (Object thing : things)
			kinds.add(thing.getClass().getSimpleName());
		return kinds;
	}

	@Test
	public void levelOneSendsAKnightThenItsNakedSelfThenTheNaga() {
		opt().edit().putInt("LEVEL", 1).commit();
		final GameActivity game = openGame();
		final LevelScene level = field(game, "levelScene");
		assertTrue(level instanceof Level_1);
		assertEquals(List.of("Knight", "Naga", "Skeleton"), kinds(field(level, "enemies")));
		assertEquals(List.of("Blade", "Blade", "Saw", "Saw", "Blade", "Blade"), kinds(field(level, "traps")));

		final Enemy knight = field(level, "currentEnemy");
		assertEquals(Enemy.EnemyState.WAIT, knight.state);
		holdUntil(game, knight, Enemy.EnemyState.DEATH);
		waitUntil("the naked knight waits", () -> knight.naked.state == Enemy.EnemyState.WAIT, 1000);
		assertTrue(knight.isNaked);

		holdUntil(game, knight.naked, Enemy.EnemyState.DEATH);
		waitUntil("the naga comes", () -> field(level, "currentEnemy") instanceof Naga, 5000);
		assertTrue(knight.destroyed);
	}

	@Test
	public void levelTwoSendsAKnightAmongBladesAndAxes() {
		opt().edit().putInt("LEVEL", 2).commit();
		final GameActivity game = openGame();
		final LevelScene level = field(game, "levelScene");
		assertTrue(level instanceof Level_2);
		assertEquals(List.of("Knight", "Naga", "Goblin", "Skeleton"), kinds(field(level, "enemies")));
		assertEquals(List.of("Blade", "Blade", "Axe", "Axe", "Blade", "Blade"), kinds(field(level, "traps")));

		final Enemy knight = field(level, "currentEnemy");
		holdUntil(game, knight, Enemy.EnemyState.DEATH);
		waitUntil("the naked knight waits", () -> knight.naked.state == Enemy.EnemyState.WAIT, 1000);
	}
}
