/*
 * Drives one on-screen goblin enemy: it loads a 7×5 tiled sprite sheet, optional sounds and the
 * vibrator, then runs a touch-driven state machine over the sprite's animation tiles. SHOW plays
 * once and its listener moves to WAIT, and touching inside a shrunken hit box switches between
 * WAIT and PUSH. While pushed, onUpdate drains a life bar drawn as a child rectangle, and at zero
 * life it plays DEATH, whose listener starts HIDE. HIDE fades the sprite out, then sets INVISIBLE
 * and marks the enemy destroyed. setPos must run before touches count, because it computes the hit
 * box that onTouch tests.
 */
package com.ralrilin.dtmm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.audio.sound.SoundManager;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;

public class Goblin extends Enemy {
	private static final int ALPHA_MOD_TIME = 1;

	private static final int LIFE_X = 45;
	private static final int LIFE_Y = 10;
	private static final int LIFE_HEIGHT = 10;
	private static final int LIFE_DEC_SPEED = 6;
	private static final int LIFE_INC_SPEED = 3;
	/**
	 * Minimum milliseconds between life ticks in onUpdate; a tick fires only when more than this
	 * has passed.
	 */
	private static final float LIFE_DEC_TO = 50.0f;

	private static final float ENEMY_SCALE = 1.8f;
	private static final long WAIT_FRAME_TO = 70;
	private static final long PUSH_FRAME_TO = 50;
	private static final long SHOW_FRAME_TO = 100;
	private static final long DEATH_FRAME_TO = 60;
	private static final int DEATH_LAST_FRAME = 600;

	private static final int ATLAS_WIDTH = 1400;
	private static final int ATLAS_HEIGHT = 1000;
	private static final int ATLAS_COLS = 7;
	private static final int ATLAS_ROWS = 5;

	/**
	 * Fractions of the scaled sprite size trimmed from each side to form the touch box; with a
	 * scaled width of 360, left moves in 14.4 and right moves in 190.8.
	 */
	private static final float LEFT_RESIZE = 0.04f;
	private static final float RIGHT_RESIZE = 0.53f;
	private static final float TOP_RESIZE = 0.10f;
	private static final float BOTTOM_RESIZE = 0.38f;

	private float left, right, top, bottom;
	/**
	 * life is also the life bar's width in pixels, so a full bar is 100 wide.
	 */
	private int lifeLimit = 100, life = lifeLimit;
	/**
	 * Starts at 0, so the first onUpdate call always ticks.
	 */
	private long updatePoint;

	private boolean showBorders = false;
	private BuildableBitmapTextureAtlas enemyTexture;
	private Sound dropSfx, deathSfx, attackSfx;
	private Vibrator vibrator;
	private AnimatedSprite enemySprite;
	private Rectangle lifeIndicator;
	private Line leftLine, topLine, rightLine, bottomLine;

	/**
	 * Attached only to the non-looping SHOW and DEATH animations, so onAnimationFinished fires
	 * once at the end of each.
	 */
	private class ChangeStateListener implements AnimatedSprite.IAnimationListener {

		@Override
		public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
			if (state == EnemyState.SHOW) {
				setState(EnemyState.WAIT);
			} else if (state == EnemyState.DEATH) {
				setState(EnemyState.HIDE);
			}
		}

		@Override
		public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
				int pRemainingLoopCount, int pInitialLoopCount) {
		}

		@Override
		public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
				int pInitialLoopCount) {

		}

		@Override
		public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
				int pOldFrameIndex, int pNewFrameIndex) {

		}
	}

	public Goblin(BaseGameActivity game) {
		TextureManager tManager = game.getTextureManager();
		VertexBufferObjectManager vbom = game.getVertexBufferObjectManager();
		Context context = game.getApplicationContext();

		enemyTexture = new BuildableBitmapTextureAtlas(tManager, ATLAS_WIDTH,
				ATLAS_HEIGHT, TextureOptions.BILINEAR);
		TiledTextureRegion enemyRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(enemyTexture, context,
						"fat_goblin.png", ATLAS_COLS, ATLAS_ROWS);

		// Both options default to on; if either is off, the matching field stays null and every
		// later use is guarded by a null check.
		SharedPreferences opt = new ObscuredSharedPreferences(
				context,
				context.getSharedPreferences("opt.dat",
						Context.MODE_PRIVATE));
		if (opt.getBoolean("SOUND_ON", true)) {
			try {
				// If loading throws, any sound not yet created stays null, and looping is set only
				// when all three loaded.
				SoundManager manager = game.getSoundManager();
				dropSfx = SoundFactory.createSoundFromAsset(manager, game,
						"sfx/drop.ogg");
				deathSfx = SoundFactory.createSoundFromAsset(manager, game,
						"sfx/goblin_death.ogg");
				attackSfx = SoundFactory.createSoundFromAsset(manager, game,
						"sfx/goblin_attack.ogg");
				attackSfx.setLooping(true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (opt.getBoolean("VIB_ON", true)) {
			vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
		}

		try {
			// Packs the tiled region into the atlas with zero spacing and padding; on failure the
			// error is logged and the sprite is still built.
			enemyTexture
					.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(
							0, 0, 0));
			enemyTexture.load();
		} catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}

		enemySprite = new AnimatedSprite(0, 0, enemyRegion, vbom);
		enemySprite.setScale(ENEMY_SCALE);
		enemySprite.setVisible(false);

		// As a child of the sprite, the bar is placed relative to it and scaled with it; it stays
		// hidden until PUSH.
		lifeIndicator = new Rectangle(LIFE_X, LIFE_Y, life, LIFE_HEIGHT, vbom);
		lifeIndicator.setColor(Color.WHITE);
		lifeIndicator.setIgnoreUpdate(true);
		lifeIndicator.setVisible(false);
		enemySprite.attachChild(lifeIndicator);
	}

	/**
	 * Draws debug outlines of the current hit box only when showBorders is set. In that case it
	 * must run before updateBorders, setBordersVisible or clear, since those use the lines
	 * unguarded.
	 */
	public void setBorders(VertexBufferObjectManager vbom, LevelScene scene) {
		if (showBorders) {
			leftLine = new Line(left, top, left, bottom, vbom);
			leftLine.setLineWidth(3);
			leftLine.setIgnoreUpdate(true);
			scene.attachChild(leftLine);
			topLine = new Line(left, top, right, top, vbom);
			topLine.setLineWidth(3);
			topLine.setIgnoreUpdate(true);
			scene.attachChild(topLine);
			rightLine = new Line(right, top, right, bottom, vbom);
			rightLine.setLineWidth(3);
			rightLine.setIgnoreUpdate(true);
			scene.attachChild(rightLine);
			bottomLine = new Line(right, bottom, left, bottom, vbom);
			bottomLine.setLineWidth(3);
			bottomLine.setIgnoreUpdate(true);
			scene.attachChild(bottomLine);
		}
	}

	/**
	 * Takes the sprite's top-left plus its scaled size as the full rectangle, then trims each side
	 * by its fraction; left, right, top and bottom are then read by isTouchArea.
	 */
	private void updateBorders() {
		int width = (int) enemySprite.getWidthScaled();
		int height = (int) enemySprite.getHeightScaled();

		left = enemySprite.getX();
		top = enemySprite.getY();
		right = left + width;
		bottom = top + height;

		left += width * LEFT_RESIZE;
		right -= width * RIGHT_RESIZE;
		top += height * TOP_RESIZE;
		bottom -= height * BOTTOM_RESIZE;

		if (showBorders) {
			leftLine.setPosition(left, top, left, bottom);
			topLine.setPosition(left, top, right, top);
			rightLine.setPosition(right, top, right, bottom);
			bottomLine.setPosition(right, bottom, left, bottom);
		}
	}

	private void setBordersVisible(boolean visible) {
		if (showBorders) {
			leftLine.setVisible(visible);
			topLine.setVisible(visible);
			rightLine.setVisible(visible);
			bottomLine.setVisible(visible);
		}
	}

	@Override
	public AnimatedSprite getSprite() {
		return enemySprite;
	}

	@Override
	public void setState(EnemyState state) {
		switch (state) {
		case INVISIBLE:
			setBordersVisible(false);
			enemySprite.setVisible(false);
			// Restores full opacity after the HIDE fade so a later SHOW is not invisible; ignoring
			// updates halts the animation while hidden.
			enemySprite.setAlpha(1);
			enemySprite.setIgnoreUpdate(true);
			this.state = EnemyState.INVISIBLE;
			break;
		case SHOW:
			setBordersVisible(true);
			enemySprite.setVisible(true);
			enemySprite.setIgnoreUpdate(false);
			// Each appearance starts with a full life bar.
			life = lifeLimit;
			this.state = EnemyState.SHOW;
			// Nine frame durations for tiles 0–8, played once; the listener then switches to WAIT.
			enemySprite.animate(ResourcesLoader.getTOArray(SHOW_FRAME_TO, 9),
					0, 8, false, new ChangeStateListener());
			if (dropSfx != null) {
				dropSfx.play();
			}
			break;
		case WAIT:
			enemySprite.setVisible(true);
			this.state = EnemyState.WAIT;
			// Tiles 9–17 loop, and any vibration or attack sound from PUSH is stopped.
			enemySprite.animate(ResourcesLoader.getTOArray(WAIT_FRAME_TO, 9),
					9, 17, true);
			if (vibrator != null) {
				vibrator.cancel();
			}
			if (attackSfx != null) {
				attackSfx.stop();
			}
			break;
		case PUSH:
			this.state = EnemyState.PUSH;
			// Tiles 18–23 loop while held. Re-entering PUSH from a fresh touch-down restarts the
			// animation, the vibration pattern and the sound.
			enemySprite.animate(ResourcesLoader.getTOArray(PUSH_FRAME_TO, 6),
					18, 23, true);
			lifeIndicator.setVisible(true);
			if (vibrator != null) {
				// Android pattern: no delay, 50 ms on, 100 ms off. The repeat index 0 loops it
				// until cancel() in WAIT, DEATH or clear().
				vibrator.vibrate(new long[] { 0, 50, 100 }, 0);
			}
			if (attackSfx != null) {
				attackSfx.play();
			}
			break;
		case DEATH:
			this.state = EnemyState.DEATH;
			lifeIndicator.setVisible(false);
			long[] frames = ResourcesLoader
					.getTOArray(DEATH_FRAME_TO, 10);
			// Ten durations for tiles 24–33, with the last one held for 600 ms instead of 60
			// before the listener moves on to HIDE.
			frames[9] = DEATH_LAST_FRAME;
			enemySprite.animate(frames, 24, 33, false,
					new ChangeStateListener());
			if (attackSfx != null) {
				attackSfx.stop();
			}
			if (deathSfx != null) {
				deathSfx.play();
			}
			if (vibrator != null) {
				vibrator.cancel();
			}
			break;
		case HIDE:
			this.state = EnemyState.HIDE;
			// Fades alpha from 1 to 0 over one second; only when the fade ends does the enemy
			// become INVISIBLE and flagged destroyed.
			AlphaModifier alphaMod = new AlphaModifier(ALPHA_MOD_TIME, 1, 0) {
				@Override
				protected void onModifierFinished(IEntity pItem) {
					setState(EnemyState.INVISIBLE);
					destroyed = true;
					super.onModifierFinished(pItem);
				}
			};
			enemySprite.registerEntityModifier(alphaMod);
			break;
		}
	}

	@Override
	public void clear() {
		// Sounds are nulled after release so any later setState call skips them.
		enemyTexture.unload();
		if (deathSfx != null) {
			deathSfx.release();
			deathSfx = null;
		}
		if (attackSfx != null) {
			attackSfx.release();
			attackSfx = null;
		}
		if (dropSfx != null) {
			dropSfx.release();
			dropSfx = null;
		}
		if (showBorders) {
			leftLine.dispose();
			leftLine.detachSelf();
			topLine.dispose();
			topLine.detachSelf();
			rightLine.dispose();
			rightLine.detachSelf();
			bottomLine.dispose();
			bottomLine.detachSelf();
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
		vibrator = null;
	}

	@Override
	public void setPos(int x, int y) {
		// Moving the sprite also recomputes the hit box. Until this runs, all four bounds are 0
		// and isTouchArea rejects every point.
		if (enemySprite != null) {
			enemySprite.setPosition(x, y);
			updateBorders();
		}
	}

	private boolean isTouchArea(int x, int y) {
		// Strict comparisons, so a touch exactly on an edge does not count.
		return x > left && x < right && y > top && y < bottom;
	}

	@Override
	public void onTouch(TouchEvent event) {
		// Touches are ignored in SHOW, DEATH, HIDE and INVISIBLE. A down inside the box pushes; a
		// move inside pushes if not already pushing; a move outside releases. Any other action,
		// such as up or cancel, releases.
		if (state == EnemyState.WAIT || state == EnemyState.PUSH) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (event.isActionDown()) {
				if (isTouchArea(x, y)) {
					setState(EnemyState.PUSH);
				}
			} else if (event.isActionMove()) {
				if (isTouchArea(x, y)) {
					if (state != EnemyState.PUSH) {
						setState(EnemyState.PUSH);
					}
				} else if (state == EnemyState.PUSH) {
					setState(EnemyState.WAIT);
				}
			} else if (state == EnemyState.PUSH) {
				setState(EnemyState.WAIT);
			}
		}
	}

	/**
	 * At 6 per tick from 100, the 17th tick reaches −2 and triggers DEATH, so a kill takes 17
	 * ticks of just over 50 ms each.
	 */
	private void lifeDecrease() {
		life -= LIFE_DEC_SPEED;
		if (life <= 0) {
			setState(EnemyState.DEATH);
		} else {
			lifeIndicator.setWidth(life);
		}
	}

	private void lifeIncrease() {
		// Adding 3 can overshoot, for example from 98 to 101. The next tick clamps life back to
		// 100 and hides the bar.
		if (life >= lifeLimit) {
			life = lifeLimit;
			lifeIndicator.setVisible(false);
		} else {
			life += LIFE_INC_SPEED;
			lifeIndicator.setWidth(life);
		}
	}

	@Override
	public void onUpdate() {
		long current = System.currentTimeMillis();
		// Uses wall-clock time, so the tick rate is independent of the frame rate. At most one
		// tick fires per call, however long the gap.
		if ((current - updatePoint) > LIFE_DEC_TO) {
			if (state == EnemyState.PUSH) {
				lifeDecrease();
			} else if (state == EnemyState.WAIT) {
				lifeIncrease();
			}
			updatePoint = current;
		}
	}

}
