/*
 * Drives one enemy sprite through a show, wait, push, death and hide cycle, with textures,
 * optional sounds and optional vibration set up in the constructor from stored preferences.
 * setState is the hub: touch events call it to start or end a push, animation listeners call it
 * when a one-shot animation ends, and onUpdate runs the spin and life timers on each call. Holding
 * a push drains the life bar until death, while waiting refills it; after 1.5 s of waiting the
 * enemy spins, and a touch held through a spin sets killed. The touch box in left, right, top and
 * bottom is only recomputed in setPos.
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

public class Naga extends Enemy {
    // atlas is 1000x1800, 5 cols 9 rows
	private static final int ATLAS_WIDTH = 1000;
	private static final int ATLAS_HEIGHT = 1800;
    private static final int ATLAS_COLS = 5;
    /**
     * Each tile is 1000 / 5 = 200 by 1800 / 9 = 200 pixels, so at ENEMY_SCALE 1.7 the sprite spans
     * 340 by 340.
     */
    private static final int ATLAS_ROWS = 9;
    /**
     * Per-frame durations in milliseconds, passed to ResourcesLoader.getTOArray with a frame
     * count; AnimatedSprite.animate reads the result as one duration per frame, so that count must
     * equal the size of the frame range.
     */
    private static final long SHOW_FRAME_TO = 100L;
    private static final long WAIT_FRAME_TO = 100L;
    private static final long PUSH_FRAME_TO = 60L;
    private static final long SPIN_FRAME_TO = 50L;
    private static final long DEATH_FRAME_TO = 60L;
    /**
     * Replaces the duration of the ninth and last death frame, so the final pose holds 600 ms
     * instead of 60.
     */
    private static final int DEATH_LAST_FRAME = 600;
    private static final float ENEMY_SCALE = 1.7f;
    /**
     * AlphaModifier durations are in seconds, so the HIDE fade takes one second.
     */
    private static final int ALPHA_MOD_TIME = 1;
    private static final int LIFE_X = 48;
    private static final int LIFE_Y = 0;
    private static final int LIFE_HEIGHT = 10;
    /**
     * A life tick happens only when more than 50 ms have passed since updatePoint; each tick
     * removes 6 while pushed or adds 3 while waiting, so a full bar of 100 empties on the 17th
     * tick (100 - 16 * 6 = 4, then -2).
     */
    private static final float LIFE_DEC_TO = 50.0f;
    private static final int LIFE_DEC_SPEED = 6;
    private static final int LIFE_INC_SPEED = 3; // restore speed
    
    // x on the left
    private static final float LEFT_RESIZE = 0.07f;
    // x on the right
    private static final float RIGHT_RESIZE = 0.5f;
    // y up
    private static final float TOP_RESIZE = 0.0f;
    // y down
    private static final float BOTTOM_RESIZE = 0.3f;
    
    /**
     * Milliseconds of eating, counted from waitPoint, before switchToSpin starts a spin.
     */
    private static final long WAIT_TIMEOUT = 1500L;
    /**
     * Loop count for the middle spin segment, frames 26 to 31.
     */
    private static final int SPIN_LOOPS = 5;
    /**
     * While spinning, a push must last this many ms past deathPoint for killed to be set.
     */
    private static final long DEATH_TIMEOUT = 300L;
	
    // bounds for touch events
    private float left;
    private float right;
    private float top;
    private float bottom;
	
	private BuildableBitmapTextureAtlas enemyTexture;
	private AnimatedSprite enemySprite;
    /**
     * Also the bar's full width in pixels, since the rectangle width is set straight from life.
     */
    private int lifeLimit = 100;
    private int life = lifeLimit;
    private Rectangle lifeIndicator;
    private Sound dropSfx;
    private Sound deathSfx;
    private Sound attackSfx;
    private Sound spinSfx;
    /**
     * True from startSpin until the next eating WAIT; while set, PUSH starts a kill timer instead
     * of entering PUSH, and the touch area grows to the whole sprite.
     */
    private boolean spin;
    /**
     * Counts the spin segments SpinListener has finished: 0 after frames 24-25, 1 after 26-31, and
     * any later value ends the spin.
     */
    private int spinStage;
    /**
     * Null when vibration is off in preferences or after clear(); every use checks for null.
     */
    private Vibrator vibrator;
    // starting point of spin action
    private long waitPoint;
    // starting point of death action
    private long deathPoint;
    // last life update
    private long updatePoint;
    /**
     * Set when a touch lands during a spin and cleared on touch up or cancel; switchToSpin times a
     * kill only while it is true.
     */
    private boolean push;
    /**
     * Read through isKilled and reset only in the eating branch of WAIT.
     */
    private boolean killed;
    /**
     * Set by SHOW, so the WAIT reached after the show animation opens with a spin rather than
     * eating.
     */
    private boolean firstTime;
    
    // debug lines around the touch area
    private boolean showBorders = false;
    private Line leftLine;
    private Line topLine;
    private Line rightLine;
    private Line bottomLine;

	public Naga(BaseGameActivity activity) {
        TextureManager tManager = activity.getTextureManager();
        VertexBufferObjectManager vbom = activity.getVertexBufferObjectManager();
        Context context = activity.getApplicationContext();

        /**
         * textures
         **/
        enemyTexture = new BuildableBitmapTextureAtlas(tManager, ATLAS_WIDTH,
        		ATLAS_HEIGHT, TextureOptions.BILINEAR);
        // The tiled region is registered in the buildable atlas here, but it gets its place only
        // when build() runs below.
        TiledTextureRegion enemyRegion = BitmapTextureAtlasTextureRegionFactory
        		.createTiledFromAsset(enemyTexture, context, "naga.png", ATLAS_COLS, ATLAS_ROWS);

        /**
         * sounds
         */
        SharedPreferences preferences = new ObscuredSharedPreferences(context,
                context.getSharedPreferences("opt.dat", Context.MODE_PRIVATE));
        // Sounds are created only when enabled; if one asset fails, the ones after it stay null,
        // and every use checks for null.
        boolean isSoundEn = preferences.getBoolean("SOUND_ON", true);
        if (isSoundEn) {
            try {
                SoundManager soundManager = activity.getSoundManager();
                dropSfx = SoundFactory.createSoundFromAsset(soundManager, activity, "sfx/drop.ogg");
                deathSfx = SoundFactory.createSoundFromAsset(soundManager, activity, "sfx/naga_death.ogg");
                attackSfx = SoundFactory.createSoundFromAsset(soundManager, activity, "sfx/naga_attack.ogg");
                spinSfx = SoundFactory.createSoundFromAsset(soundManager, activity, "sfx/naga_spin.ogg");

                // These two keep playing until setState or SpinListener stops them.
                attackSfx.setLooping(true);
                spinSfx.setLooping(true);
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        boolean isVibraEn = preferences.getBoolean("VIB_ON", true);
        if (isVibraEn) vibrator = (Vibrator) context.
                getSystemService(Context.VIBRATOR_SERVICE);

        /**
         * enemy sprite
         */

        try {
            /**
             * build and load textures
             */
            enemyTexture.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            // A build failure is only logged, and construction goes on with the atlas unbuilt.
            enemyTexture.load();
        } catch (ITextureAtlasBuilder.TextureAtlasBuilderException exception) {
            Debug.e(exception);
        }

        enemySprite = new AnimatedSprite(0, 0, enemyRegion, vbom);
        enemySprite.setScale(ENEMY_SCALE);
        // Stays hidden until setState(SHOW).
        enemySprite.setVisible(false);

        // life bar, its width shows the remaining life
        lifeIndicator = new Rectangle(LIFE_X, LIFE_Y, life, LIFE_HEIGHT, vbom);
        lifeIndicator.setColor(Color.WHITE);
        // The bar skips entity updates; only its width and visibility ever change.
        lifeIndicator.setIgnoreUpdate(true);
        lifeIndicator.setVisible(false);

        // attach as a child to the enemy sprite
        enemySprite.attachChild(lifeIndicator);
	}
    
    /**
     * Creates debug lines around the touch area.
     * @param vbom
     * @param scene
     */

    public void setBorders(VertexBufferObjectManager vbom, LevelScene scene) {
        // Draws the box as it currently stands, so call it after setPos; when showBorders is true
        // it must run before setPos, setState or clear, which use these lines without null checks.
        if (showBorders) {
            leftLine = new Line(left, top, left, bottom, vbom);
            leftLine.setLineWidth(3.0f);
            leftLine.setIgnoreUpdate(true);
            scene.attachChild(leftLine);

            topLine = new Line(left, top, right, top, vbom);
            topLine.setLineWidth(3.0f);
            topLine.setIgnoreUpdate(true);
            scene.attachChild(topLine);

            rightLine = new Line(right, top, right, bottom, vbom);
            rightLine.setLineWidth(3.0f);
            rightLine.setIgnoreUpdate(true);
            scene.attachChild(rightLine);

            bottomLine = new Line(right, bottom, left, bottom, vbom);
            bottomLine.setLineWidth(3.0f);
            bottomLine.setIgnoreUpdate(true);
            scene.attachChild(bottomLine);
        }
    }

    private void updateBorders() {
        // Example: w = h = 340 at position (100, 50) gives left 100 + 23.8 = 123.8, right 440 -
        // 170 = 270, top 50 and bottom 390 - 102 = 288.
        int w = (int) enemySprite.getWidthScaled();
        int h = (int) enemySprite.getHeightScaled();

        // enemy position
        left = enemySprite.getX();
        top = enemySprite.getY();
        // touch area
        right = left + w;
        bottom = top + h;
        // apply resize
        left += w * LEFT_RESIZE;
        right -=  w * RIGHT_RESIZE;
        top += h * TOP_RESIZE;
        bottom -= h * BOTTOM_RESIZE;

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
		// Each case sets this.state before starting its animation, so listeners and onUpdate see
		// the new state; PUSH during a spin is the one case that leaves the state unchanged.
		switch (state) {
		case INVISIBLE:
            setBordersVisible(false);
			enemySprite.setVisible(false);
            // Alpha is restored because HIDE fades it to 0, and ignoring updates stops animations
            // and modifiers until the next SHOW.
            enemySprite.setAlpha(1.0f);
            enemySprite.setIgnoreUpdate(true);
			this.state = EnemyState.INVISIBLE;
			break;
		case SHOW:
            setBordersVisible(true);
			enemySprite.setVisible(true);
            enemySprite.setIgnoreUpdate(false);

            // reset life
            life = lifeLimit;

			this.state = EnemyState.SHOW;
            // Frames 0 to 8 play once at 100 ms each, then ChangeStateListener moves to WAIT.
            enemySprite.animate(ResourcesLoader.getTOArray(SHOW_FRAME_TO, ATLAS_ROWS),
                    0, ATLAS_ROWS - 1, false, new ChangeStateListener());
            if (dropSfx != null) dropSfx.play();

            // first WAIT after SHOW starts with a spin
            firstTime = true;
			break;
		case WAIT:
            enemySprite.setVisible(true);
			this.state = EnemyState.WAIT;
            // if this state has come after show() - animate spin
            if (firstTime) {
                startSpin();
                firstTime = false;
            // else - eating
            } else {
                // Eating loops frames 9 to 17; the sounds, the spin and kill flags and the 1.5 s
                // wait timer are then reset, so each return to plain WAIT, from PUSH or after a
                // spin, starts a fresh cycle.
                enemySprite.animate(ResourcesLoader.getTOArray(WAIT_FRAME_TO, ATLAS_ROWS),
                        ATLAS_ROWS, ATLAS_ROWS * 2 - 1, true);
                // reset all after KILL
                if (vibrator != null) vibrator.cancel();
                if (attackSfx != null) attackSfx.stop();
                if (spinSfx != null) spinSfx.stop();

                waitPoint = System.currentTimeMillis();
                spin = false;
                spinStage = 0;
                killed = false;
            }
            break;
		case PUSH:
            // touched while spinning: killed after DEATH_TIMEOUT
            if (spin) {
                deathPoint = System.currentTimeMillis();
                push = true;
                if (vibrator != null) vibrator.vibrate(150);
                break;
            }
			this.state = EnemyState.PUSH;
            // Six frames, 18 to 23, loop while the push is held; ATLAS_ROWS - 3 gives that same
            // count.
            enemySprite.animate(ResourcesLoader.getTOArray(PUSH_FRAME_TO, ATLAS_ROWS - 3),
                    ATLAS_ROWS * 2, ATLAS_ROWS * 2 + ATLAS_ROWS - 4, true);
            lifeIndicator.setVisible(true);
            // Repeats 50 ms on, 100 ms off from index 0 until cancel() in WAIT, DEATH or clear().
            if (vibrator != null) vibrator.vibrate(new long[] { 0, 50, 100 }, 0);
            if (attackSfx != null) attackSfx.play();
			break;
		case DEATH:
			this.state = EnemyState.DEATH;
            lifeIndicator.setVisible(false);
            // Nine frames, 34 to 42, play at 60 ms each, with the last one held for
            // DEATH_LAST_FRAME; ChangeStateListener then moves to HIDE.
            long[] frames = ResourcesLoader.getTOArray(DEATH_FRAME_TO, 9);
            frames[9 - 1] = DEATH_LAST_FRAME;
            enemySprite.animate(frames, 34, 42, false, new ChangeStateListener());
            if (attackSfx != null) attackSfx.stop();
            if (deathSfx != null) deathSfx.play();
            if (vibrator != null) vibrator.cancel();
			break;
		case HIDE:
			this.state = EnemyState.HIDE;

            // After the one-second fade to transparent, the sprite goes INVISIBLE and destroyed is
            // set.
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
        default : break;
		}
	}

	@Override
	public void clear() {
        // Each released sound is set to null, so later null checks skip it.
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
        if (spinSfx != null) {
            spinSfx.release();
            spinSfx = null;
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

        if (vibrator != null) vibrator.cancel();
        vibrator = null;
	}
	
	@Override
	public void setPos(int x, int y) {
        // updateBorders reads the sprite's new position, so the touch box is current only after
        // this call.
        if (enemySprite != null) {
            enemySprite.setPosition(x, y);
            updateBorders();
        }
	}

    /**
     * The bounds are strict, so a touch exactly on an edge misses; during a spin the sprite's own
     * contains test replaces the shrunken box.
     */
    private boolean isTouchArea(int x, int y) {
        // in spin mode the whole sprite is the touch area
        if (spin) return enemySprite.contains(x, y);
        else return (x > left && x < right) && (y > top && y < bottom);
    }

	@Override
	public void onTouch(TouchEvent touch) {
		// Only WAIT and PUSH react; coordinates are truncated to int before the hit test.
		if (state == EnemyState.WAIT || state == EnemyState.PUSH) {
            int X = (int) touch.getX();
            int Y = (int) touch.getY();
            
            if (touch.isActionDown()) {
                if (isTouchArea(X, Y)) {
                    setState(EnemyState.PUSH);
                }
            } else if (touch.isActionMove()) {
            	// Moving into the box starts a push, and moving out ends it, which sends the enemy
            	// back to eating.
            	if (isTouchArea(X, Y)) {
            		if (state != EnemyState.PUSH) setState(EnemyState.PUSH);
            	} else {
            		if (state == EnemyState.PUSH) setState(EnemyState.WAIT);
            	}
			} else if (touch.isActionCancel() || touch.isActionUp()) {
                // Releasing ends any push and clears push, which stops a pending spin kill.
                if (state == EnemyState.PUSH) setState(EnemyState.WAIT);
                push = false;
			}
		}
    }

	@Override
	public void onUpdate() {
        long current = System.currentTimeMillis();
        // The spin and kill timers run first, then life changes at most once per LIFE_DEC_TO;
        // updatePoint starts at 0, so the first call always ticks.
        switchToSpin(current);

        if((current - updatePoint) > LIFE_DEC_TO) {
            if (state == EnemyState.PUSH) lifeDecrease();
            else if (state == EnemyState.WAIT) lifeIncrease();

            updatePoint = current;
        }
	}

    private void lifeDecrease() {
        // At zero or below the enemy dies without the bar narrowing further; DEATH ends the ticks,
        // since only PUSH and WAIT change life.
        life -= LIFE_DEC_SPEED;

        if (life <= 0) {
            setState(EnemyState.DEATH);
        } else {
            lifeIndicator.setWidth(life);
        }
    }

    private void lifeIncrease() {
        // Life can overshoot by up to 2, e.g. 98 + 3 = 101, before the next tick clamps it to 100
        // and hides the bar.
        if (life >= lifeLimit) {
            life = lifeLimit;
            lifeIndicator.setVisible(false);
        } else {
            life += LIFE_INC_SPEED;
            lifeIndicator.setWidth(life);
        }
    }

    private void startSpin() {
        // The spin is split into three segments chained by SpinListener: frames 24-25 once, 26-31
        // repeated SPIN_LOOPS times, then 32-33 once.
        spin = true;
        // damn hardcoding of frame numbers
        enemySprite.animate(ResourcesLoader.getTOArray(SPIN_FRAME_TO, 2), 24,
                25, false, new SpinListener());
        if (spinSfx != null) spinSfx.play();
    }

    // enemy attacks with spin
    private void switchToSpin(long current) {
        // Spins only start from WAIT, after more than 1.5 s of eating; while spinning, a push held
        // for over 300 ms sets killed.
        if (state != EnemyState.WAIT) return;

        if (!spin) {
            if ((current - waitPoint) > WAIT_TIMEOUT) startSpin();
        } else if (push) {
            if ((current - deathPoint) > DEATH_TIMEOUT) killed = true;
        }
    }

    @Override
    public boolean isKilled() {
        return killed;
    }

    private class ChangeStateListener implements AnimatedSprite.IAnimationListener {
        @Override
        public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}
        @Override
        public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {}
        @Override
        public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {}

        @Override
        public void onAnimationFinished(AnimatedSprite ap) {
            // Only the SHOW and DEATH animations use this listener, so these two checks cover
            // every use.
            if (state == EnemyState.SHOW) setState(EnemyState.WAIT);
            else if (state == EnemyState.DEATH) setState(EnemyState.HIDE);
        }
    }

    private class SpinListener implements AnimatedSprite.IAnimationListener {
        @Override
        public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}
        @Override
        public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {}
        @Override
        public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {}

        @Override
        public void onAnimationFinished(AnimatedSprite ap) {
            // The end of each segment starts the next one with a new listener; after the last,
            // WAIT takes its eating branch because firstTime is already false, which clears spin
            // and spinStage.
            if (spinStage == 0) {
                spinStage++;
                // damn hardcoding again
                enemySprite.animate(ResourcesLoader.getTOArray(SPIN_FRAME_TO, 6),
                        26, 31, SPIN_LOOPS, new SpinListener());
            } else if (spinStage == 1) {
                spinStage++;
                enemySprite.animate(ResourcesLoader.getTOArray(SPIN_FRAME_TO, 2),
                        32, 33, false, new SpinListener());
            } else {
                if (spinSfx != null) spinSfx.stop();
                setState(EnemyState.WAIT);
            }
        }
    }
}
