/*
 * Runs one touch-driven enemy. Holding a finger inside its hit box drains its life on each update
 * tick and plays the push animation, attack loop and vibration. Releasing it lets life regrow.
 * setState switches animation, sound and vibration, and onTouch, onUpdate, the death listener and
 * the fade modifier all call it: WAIT and PUSH alternate until life runs out, then DEATH, HIDE and
 * INVISIBLE follow, and the inherited destroyed flag is set. setPos must run before touches can
 * hit, since it computes the hit box.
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
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.AnimatedSprite.IAnimationListener;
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

public class NakedKnight extends Enemy {

	/**
	 * The 1000 by 1000 sheet is cut into 5 by 5 tiles of 200 by 200, giving frames 0-24: 0-8 wait,
	 * 9-14 push, 15-24 death.
	 */
	private static final int ATLAS_WIDTH = 1000;
	private static final int ATLAS_HEIGHT = 1000;
	private static final int ATLAS_ROWS = 5;
	private static final int ATLAS_COLS = 5;
	private static final long WAIT_FRAME_TO = 80;
	private static final long PUSH_FRAME_TO = 50;
	private static final long DEATH_FRAME_TO = 70;
	private static final int DEATH_LAST_FRAME = 600;
	private static final int ALPHA_MOD_TIME = 1;
	private static final int LIFE_X = 50;
	private static final int LIFE_Y = 0;
	private static final int LIFE_HEIGHT = 10;
	/**
	 * With the limit of 100, a continuous push kills in 17 ticks (100 - 17*6 = -2), so after at
	 * least about 0.85 s.
	 */
	private static final int LIFE_DEC_SPEED = 6;
	private static final int LIFE_INC_SPEED = 3;
	private static final float LIFE_DEC_TO = 50.0f;
	/**
	 * Fractions of the scaled size trimmed from each side to form the hit box.
	 */
	private static final float TOP_RESIZE = 0.05f;
	private static final float LEFT_RESIZE = 0.07f;
	private static final float RIGHT_RESIZE = 0.5f;
	private static final float BOTTOM_RESIZE = 0.38f;
	private static final float ENEMY_SCALE = 1.7f;

	private BuildableBitmapTextureAtlas enemyTexture;
	private AnimatedSprite enemySprite;
	private Rectangle lifeIndicator;
	private Sound deathSfx;
	private Sound attackSfx;
	private Vibrator vibrator;

	private float top, right, left, bottom;
	private int life, lifeLimit = 100;
	/**
	 * Time of the last life change; starting at 0 makes the first onUpdate always count as a tick.
	 */
	private long updatePoint;

	/**
	 * Attached only to the non-looping death animation, so its end moves DEATH on to HIDE and the
	 * fade.
	 */
	private class ChangeStateListener implements IAnimationListener {

		@Override
		public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
		}

		@Override
		public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
		}

		@Override
		public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {
		}

		@Override
		public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
			if (state == EnemyState.SHOW) {
				setState(EnemyState.WAIT);
			} else if (state == EnemyState.DEATH) {
				setState(EnemyState.HIDE);
			}
		}
	}

	public NakedKnight(BaseGameActivity game) {
		TextureManager tManager = game.getTextureManager();
		VertexBufferObjectManager vbom = game.getVertexBufferObjectManager();
		Context context = game.getApplicationContext();
		life = lifeLimit;

		enemyTexture = new BuildableBitmapTextureAtlas(tManager, ATLAS_WIDTH, ATLAS_HEIGHT, TextureOptions.BILINEAR);
		final TiledTextureRegion enemyRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemyTexture, context,
				"naked_knight.png", ATLAS_COLS, ATLAS_ROWS);

		// Each extra is set up only when its saved flag is true, and a missing flag counts as
		// true. A failed sound load leaves the field null, and every use checks for null.
		SharedPreferences opt = new ObscuredSharedPreferences(context, context.getSharedPreferences(ResourcesLoader.OPT_FILE_NAME,
				Context.MODE_PRIVATE));

		if (opt.getBoolean("SOUND_ON", true)) {
			try {
				final SoundManager manager = game.getSoundManager();
				deathSfx = SoundFactory.createSoundFromAsset(manager, game, "sfx/knight_death.ogg");
				attackSfx = SoundFactory.createSoundFromAsset(manager, game, "sfx/knight_attack.ogg");
				attackSfx.setLooping(true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (opt.getBoolean("VIB_ON", true)) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}

		try {
			enemyTexture.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
			enemyTexture.load();
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException error) {
			Debug.e(error);
		}

		enemySprite = new AnimatedSprite(0, 0, enemyRegion, vbom);
		enemySprite.setScale(ENEMY_SCALE);
		enemySprite.setVisible(false);

		// Child drawn at (50, 0) relative to the sprite, with its width in pixels equal to life,
		// so full life is 100 px wide.
		lifeIndicator = new Rectangle(LIFE_X, LIFE_Y, life, LIFE_HEIGHT, vbom);
		lifeIndicator.setColor(Color.WHITE);
		lifeIndicator.setIgnoreUpdate(true);
		lifeIndicator.setVisible(false);

		enemySprite.attachChild(lifeIndicator);
	}

	/**
	 * Example: a 340 by 340 scaled sprite at (100, 50) gets left 123.8, right 440 - 170 = 270, top
	 * 67 and bottom 390 - 129.2 = 260.8.
	 */
	private void updateBorders() {
		final int width = (int) enemySprite.getWidthScaled();
		final int height = (int) enemySprite.getHeightScaled();

		left = enemySprite.getX();
		top = enemySprite.getY();
		right = left + width;
		bottom = top + height;

		left += width * LEFT_RESIZE;
		right -= width * RIGHT_RESIZE;
		top += height * TOP_RESIZE;
		bottom -= height * BOTTOM_RESIZE;
	}

	@Override
	public AnimatedSprite getSprite() {
		return enemySprite;
	}

	@Override
	public void setState(EnemyState state) {
		// SHOW refills life and recurses into WAIT, so SHOW itself is never stored in state.
		switch (state) {
		case SHOW:
			life = lifeLimit;
			enemySprite.setIgnoreUpdate(false);
			setState(EnemyState.WAIT);
			break;
		case WAIT:
			enemySprite.setVisible(true);
			this.state = EnemyState.WAIT;
			enemySprite.animate(ResourcesLoader.getTOArray(WAIT_FRAME_TO, 9), 0, 8, true);
			if (vibrator != null) {
				vibrator.cancel();
			}
			if (attackSfx != null) {
				attackSfx.stop();
			}
			break;
		case INVISIBLE:
			enemySprite.setVisible(false);
			enemySprite.setAlpha(1.0f);
			enemySprite.setIgnoreUpdate(true);
			this.state = EnemyState.INVISIBLE;
			break;
		case PUSH:
			this.state = EnemyState.PUSH;
			// Each call restarts the animation, sound and vibration, which is why onTouch checks
			// the state on moves.
			enemySprite.animate(ResourcesLoader.getTOArray(PUSH_FRAME_TO, 6), 9, 14, true);
			lifeIndicator.setVisible(true);
			if (vibrator != null) {
				// Pattern is 0 ms off, 50 ms on, 100 ms off, repeated from index 0 until WAIT,
				// DEATH or clear() cancels it.
				vibrator.vibrate(new long[] { 0, 50, 100 }, 0);
			}
			if (attackSfx != null) {
				attackSfx.play();
			}
			break;
		case DEATH:
			this.state = EnemyState.DEATH;
			lifeIndicator.setVisible(false);

			// Ten frames, the last held 600 ms, so death lasts 9*70 + 600 = 1230 ms before HIDE.
			final long frameTime[] = ResourcesLoader.getTOArray(DEATH_FRAME_TO, 10);
			frameTime[9] = DEATH_LAST_FRAME;
			enemySprite.animate(frameTime, 15, 24, false, new ChangeStateListener());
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
			// Fades over 1 s. INVISIBLE then restores alpha 1 and stops updates before destroyed
			// is set.
			final AlphaModifier alphaMod = new AlphaModifier(ALPHA_MOD_TIME, 1.0f, 0.0f) {
				@Override
				protected void onModifierFinished(IEntity pItem) {
					setState(EnemyState.INVISIBLE);
					destroyed = true;
					super.onModifierFinished(pItem);
				}
			};
			enemySprite.registerEntityModifier(alphaMod);
			break;
		default:
			break;
		}
	}

	@Override
	public void clear() {
		enemyTexture.unload();
		if (deathSfx != null) {
			deathSfx.release();
			deathSfx = null;
		}
		if (attackSfx != null) {
			attackSfx.release();
			attackSfx = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
		vibrator = null;
	}

	@Override
	public void setPos(int x, int y) {
		if (enemySprite != null) {
			enemySprite.setPosition(x, y);
			updateBorders();
		}
	}

	private boolean isTouchArea(int x, int y) {
		return (x > left && x < right && y > top && y < bottom);
	}

	@Override
	public void onTouch(TouchEvent pSceneTouchEvent) {
		// Other states ignore touches. A down inside starts PUSH, and a move toggles PUSH and WAIT
		// as the finger enters or leaves the box. Any other action, such as up, ends a push.
		if (state == EnemyState.WAIT || state == EnemyState.PUSH) {
			int x = (int) pSceneTouchEvent.getX(), y = (int) pSceneTouchEvent.getY();
			if (pSceneTouchEvent.isActionDown()) {
				if (isTouchArea(x, y)) {
					setState(EnemyState.PUSH);
				}
				return;
			}
			if (pSceneTouchEvent.isActionMove()) {
				if (isTouchArea(x, y)) {
					if (state != EnemyState.PUSH) {
						setState(EnemyState.PUSH);
					}
				} else {
					if (state == EnemyState.PUSH) {
						setState(EnemyState.WAIT);
					}
				}
				return;
			}
			if (state == EnemyState.PUSH) {
				setState(EnemyState.WAIT);
			}
		}
	}

	/**
	 * Example: from 10 one tick leaves 4; the next gives -2 and triggers DEATH without resizing
	 * the bar.
	 */
	private void lifeDecrease() {
		life -= LIFE_DEC_SPEED;
		if (life <= 0) {
			setState(EnemyState.DEATH);
		} else {
			lifeIndicator.setWidth(life);
		}
	}

	/**
	 * Life can overshoot, e.g. 98 + 3 = 101; the next tick clamps it to 100 and hides the bar.
	 */
	private void lifeIncrease() {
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
		// Ticks are time based: at most one life change per call, and only after more than 50 ms,
		// whatever the frame rate.
		long current = System.currentTimeMillis();
		if (current - updatePoint > LIFE_DEC_TO) {
			if (state == EnemyState.PUSH) {
				lifeDecrease();
			} else {
				if (state == EnemyState.WAIT) {
					lifeIncrease();
				}
			}
			updatePoint = current;
		}
	}
}
