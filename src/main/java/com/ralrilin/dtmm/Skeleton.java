/*
 * Drives one skeleton enemy: a sprite sheet animation, a shrunken rectangular hit area, a
 * shrinking life bar and optional sounds and vibration. setState is the state machine: SHOW plays
 * a drop-in animation whose end moves to WAIT, touches switch between WAIT and PUSH, and the
 * time-stepped onUpdate lowers life while pushed and restores it while waiting. Reaching zero life
 * moves to DEATH, whose animation end moves to HIDE, a fade that ends in INVISIBLE and marks the
 * enemy destroyed. The inherited state and destroyed fields carry this between the touch, update
 * and animation callbacks. Sounds and vibration are created only when the stored SOUND_ON and
 * VIB_ON settings are on.
 */
package com.ralrilin.dtmm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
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

public class Skeleton extends Enemy {
	
	/**
	 * Fade length for HIDE, in seconds as AlphaModifier takes its duration.
	 */
	private static final int ALPHA_MOD_TIME = 1;
	private static final int LIFE_X = 50;
	private static final int LIFE_Y = 0;
	private static final int LIFE_HEIGHT = 10;
	/**
	 * Life lost per tick while pushed; with a limit of 100 and ticks of just over 50 ms,
	 * continuous pushing needs 25 ticks, a little over 1.25 s.
	 */
	private static final int LIFE_DEC_SPEED = 4;
	private static final int LIFE_INC_SPEED = 3;
	private static final float LIFE_DEC_TO = 50;	
	/**
	 * Per-frame durations in milliseconds for each animation; DEATH_LAST_FRAME holds the final
	 * death frame longer.
	 */
	private static final long SHOW_FRAME_TO = 100;
	private static final long WAIT_FRAME_TO = 80;
	private static final long PUSH_FRAME_TO = 50;
	private static final long DEATH_FRAME_TO = 70;
	private static final int DEATH_LAST_FRAME = 600;
	private static final float ENEMY_SCALE = 1.7f;	
	/**
	 * A 1400 by 1000 sheet split into 7 columns and 5 rows gives 35 tiles of 200 by 200; the
	 * states use tiles 0 to 33.
	 */
	private static final int ATLAS_WIDTH = 1400;
	private static final int ATLAS_HEIGHT = 1000;
	private static final int ATLAS_COLS = 7;
	private static final int ATLAS_ROWS = 5;
	/**
	 * Fractions of the scaled sprite size trimmed from each side to form the touch area.
	 */
	private static final float LEFT_RESIZE = 0.09f;
	private static final float RIGHT_RESIZE = 0.5f;
	private static final float TOP_RESIZE = 0.06f;
	private static final float BOTTOM_RESIZE = 0.38f;
	private float left;
	private float top;
	private float right;
	private float bottom;
	private BuildableBitmapTextureAtlas enemyTexture;
	private AnimatedSprite enemySprite;
	private long updatePoint;
	private Sound dropSfx;
	private Sound deathSfx;
	private Sound attackSfx;
	private Vibrator vibrator;	
	private int lifeLimit = 100;
	private int life = lifeLimit;
	/**
	 * When true, four lines tracing the touch area are drawn; setBorders must then run before
	 * setPos or any state change, since those use the lines.
	 */
	private boolean showBorders = false;
	private Line leftLine, topLine, rightLine, bottomLine;
	private Rectangle lifeIndicator;
	
	public Skeleton(BaseGameActivity activity) {
		TextureManager tManager = activity.getTextureManager();
		VertexBufferObjectManager vbom = activity.getVertexBufferObjectManager();
		Context context = activity.getApplicationContext();
		enemyTexture = new BuildableBitmapTextureAtlas(tManager, 
				ATLAS_WIDTH, ATLAS_HEIGHT, TextureOptions.BILINEAR);
		TiledTextureRegion enemyRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(enemyTexture, context, "skeleton.png", 
						ATLAS_COLS, ATLAS_ROWS);
		SharedPreferences opt = new ObscuredSharedPreferences(context,
				context.getSharedPreferences("opt.dat", Context.MODE_PRIVATE));
		// Sound files are loaded only when sound is on; otherwise the fields stay null and each
		// play, stop or release is skipped.
		if(opt.getBoolean("SOUND_ON", true)) {
			try {
				org.andengine.audio.sound.SoundManager sman = activity.getSoundManager();
    			dropSfx = SoundFactory.createSoundFromAsset(sman, activity, "sfx/drop.ogg");
    			deathSfx = SoundFactory.createSoundFromAsset(sman, activity, "sfx/skeleton_death.ogg");
    			attackSfx = SoundFactory.createSoundFromAsset(sman, activity, 
    					"sfx/skeleton_attack.ogg");    			
    			// Looping keeps the attack sound going for the whole push until WAIT or DEATH
    			// stops it.
    			attackSfx.setLooping(true);
		    } catch (IOException e) {
			    e.printStackTrace();
		    }
		}
		if(opt.getBoolean("VIB_ON", true)) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}  
	    try {
	    	enemyTexture.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, 
	    			BitmapTextureAtlas>(0, 0, 0));
	        enemyTexture.load();
	    }
	    catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
	    	Debug.e(e);
	    }
	    enemySprite = new AnimatedSprite(0, 0, enemyRegion, vbom);
	    enemySprite.setScale(ENEMY_SCALE);
	    enemySprite.setVisible(false);
	    
	    // Starts as wide as full life, so one life point is one pixel of bar width.
	    lifeIndicator = new Rectangle(LIFE_X, LIFE_Y, life, LIFE_HEIGHT, vbom);
	    lifeIndicator.setColor(Color.WHITE);
	    lifeIndicator.setIgnoreUpdate(true);
	    lifeIndicator.setVisible(false);
	    
	    // As a child of the sprite the bar moves with it, and since setIgnoreUpdate is set it
	    // changes only through the explicit setWidth calls.
	    enemySprite.attachChild(lifeIndicator);
	}
	
	public void setBorders(VertexBufferObjectManager vbom, LevelScene scene) {
		if(showBorders) {
			// Lines are built from the current bounds, which are all zero until updateBorders runs
			// through setPos.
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
	
	private void updateBorders() {
		// Example: a 200 pixel tile at scale 1.7 gives 340; at sprite position 0,0 the area
		// becomes left 30.6, right 170, top 20.4 and bottom 210.8.
		int swidth = (int) enemySprite.getWidthScaled();
	    int sheight = (int) enemySprite.getHeightScaled();
	    left = enemySprite.getX(); 
	    top = enemySprite.getY(); 
	    right = left + swidth; 
	    bottom = top + sheight;
	    left += swidth * LEFT_RESIZE;
	    right -= swidth * RIGHT_RESIZE;
	    top += sheight * TOP_RESIZE;
	    bottom -= sheight * BOTTOM_RESIZE;
		if(showBorders) {
			leftLine.setPosition(left, top, left, bottom);
			topLine.setPosition(left, top, right, top);
			rightLine.setPosition(right, top, right, bottom);
			bottomLine.setPosition(right, bottom, left, bottom);
		}						
	}
	
	public AnimatedSprite getSprite() {
		return enemySprite;
	}
	
	private void setBordersVisible(boolean visible) {
		if(showBorders) {
			leftLine.setVisible(visible);
			topLine.setVisible(visible);
			rightLine.setVisible(visible);
			bottomLine.setVisible(visible);
		}
	}

	/**
	 * Each case sets state before starting its animation, because the animation-end listener reads
	 * state to pick the next step.
	 */
	public void setState(EnemyState estate) {
		switch(estate) {
			case INVISIBLE:
				setBordersVisible(false);
				enemySprite.setVisible(false);
				// Resets the alpha left at zero by the HIDE fade so the next SHOW is fully opaque.
				enemySprite.setAlpha(1);
				enemySprite.setIgnoreUpdate(true);
				state = EnemyState.INVISIBLE;
				break;
			case SHOW:				
				setBordersVisible(true);
				enemySprite.setVisible(true);
				enemySprite.setIgnoreUpdate(false);
				// Each appearance starts with full life.
				life = lifeLimit;
				state = EnemyState.SHOW;
				// Frames 0 to 8 play once, then ChangeStateListener moves to WAIT.
				enemySprite.animate(ResourcesLoader.getTOArray(SHOW_FRAME_TO, 9), 0, 8, false, 
						new ChangeStateListener());
				if(dropSfx != null) dropSfx.play();
				break;
			case WAIT:
				enemySprite.setVisible(true);
				state = EnemyState.WAIT;
				// Frames 9 to 17 loop; any push vibration and attack sound are stopped here.
				enemySprite.animate(ResourcesLoader.getTOArray(WAIT_FRAME_TO, 9), 9, 17, true);
				if(vibrator != null) vibrator.cancel();
				if(attackSfx != null) attackSfx.stop();
				break;
			case PUSH:
				state = EnemyState.PUSH;
				enemySprite.animate(ResourcesLoader.getTOArray(PUSH_FRAME_TO, 6), 18, 23, true);
				lifeIndicator.setVisible(true);
				// Pattern 0, 50, 100 ms with repeat index 0 keeps vibrating until cancel() is
				// called in WAIT, DEATH or clear.
				if(vibrator != null) vibrator.vibrate(new long[]{0,50,100}, 0);
				if(attackSfx != null) attackSfx.play();
				break;
			case DEATH:
				state = EnemyState.DEATH;
				lifeIndicator.setVisible(false);
				long[] frames = ResourcesLoader.getTOArray(DEATH_FRAME_TO, 10);
				// Only the tenth duration, for frame 33, is lengthened so the last pose lingers
				// before the fade.
				frames[9] = DEATH_LAST_FRAME;
				enemySprite.animate(frames, 24, 33, false, new ChangeStateListener());
				if(attackSfx != null) attackSfx.stop();
				if(deathSfx != null) deathSfx.play();
				if(vibrator != null) vibrator.cancel();
				break;
			case HIDE:
				state = EnemyState.HIDE; 
				// When the one-second fade ends the enemy turns invisible and sets the inherited
				// destroyed flag.
				AlphaModifier am = new AlphaModifier(ALPHA_MOD_TIME, 1, 0) {
					@Override
					protected void onModifierFinished(IEntity pItem) {						
						setState(EnemyState.INVISIBLE);
						destroyed = true;
						super.onModifierFinished(pItem);
					}					
				};				
				enemySprite.registerEntityModifier(am);
				break;
		}
	}
	
	@Override
	public void clear() {				
		// Frees the texture, sounds, debug lines and vibration; the enemy should not be shown
		// again after this.
		enemyTexture.unload();
		if(deathSfx != null) {
			deathSfx.release();
			deathSfx = null;
		}
		if(attackSfx != null) {
			attackSfx.release();
			attackSfx = null;
		}
		if(dropSfx != null) {
			dropSfx.release();
			dropSfx = null;
		}
		if(showBorders) {
			leftLine.dispose(); leftLine.detachSelf();
			topLine.dispose(); topLine.detachSelf();
			rightLine.dispose(); rightLine.detachSelf();
			bottomLine.dispose(); bottomLine.detachSelf();
		}
		if(vibrator != null) vibrator.cancel();
		vibrator = null;
	}
	
	public void setPos(int x, int y) {
		if(enemySprite != null) {
			enemySprite.setPosition(x, y);
			updateBorders();
		}
	}
	
	/**
	 * Strict comparisons, so a touch exactly on an edge does not count.
	 */
	private boolean isTouchArea(int x, int y) {
		return (x > left && x < right && y > top && y < bottom);
	}
	
	@Override
	public void onTouch(TouchEvent event) {
		// Touches are ignored during SHOW, DEATH, HIDE and INVISIBLE. A press inside starts
		// pushing, a move enters or leaves PUSH as it crosses the area, and any other action, such
		// as lifting the finger, returns to WAIT.
		if(state == EnemyState.WAIT || state == EnemyState.PUSH) {
			int x = (int)event.getX();
			int y = (int)event.getY();
			if(event.isActionDown()) {
				if(isTouchArea(x, y)) setState(EnemyState.PUSH);
			} else if(event.isActionMove()) {
				if(isTouchArea(x, y)) {
					if(state != EnemyState.PUSH) setState(EnemyState.PUSH);
				}
				else if(state == EnemyState.PUSH) setState(EnemyState.WAIT);
			} else if(state == EnemyState.PUSH) setState(EnemyState.WAIT);
		}
	}
	
	private void lifeDecrease() {
		life -= LIFE_DEC_SPEED;
		// At zero or below the bar is not resized; DEATH hides it instead.
		if(life <= 0) {
    		setState(EnemyState.DEATH);
    	} else {
    		lifeIndicator.setWidth(life);
    	}
	}
	
	private void lifeIncrease() {
		// The cap is checked before adding, so life can pass the limit by up to 2 for one tick;
		// the next tick sets it back to the limit and hides the bar.
		if(life >= lifeLimit) {
			life = lifeLimit;
			lifeIndicator.setVisible(false);
		} else {
			life += LIFE_INC_SPEED;
			lifeIndicator.setWidth(life);
		}
	}
	
	@Override
	public void onUpdate() {
		// updatePoint starts at zero, so the first call already ticks; later ticks come only after
		// more than 50 ms of wall-clock time, however often this is called.
		long timeNow = System.currentTimeMillis();
    	if((timeNow - updatePoint) > LIFE_DEC_TO) {
    		if(state == EnemyState.PUSH) lifeDecrease();
    		else if(state == EnemyState.WAIT) lifeIncrease();
    		updatePoint = timeNow;
    	}    	
	}
	
	private class ChangeStateListener implements AnimatedSprite.IAnimationListener {
    		
		@Override
		public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
			// Only SHOW and DEATH start animations with this listener, so these are the only two
			// endings acted on.
			if(state == EnemyState.SHOW) {
				setState(EnemyState.WAIT);
			} else if(state == EnemyState.DEATH) {
				setState(EnemyState.HIDE);
			}
		}

		@Override
		public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
				int pOldFrameIndex, int pNewFrameIndex) {
		}

		@Override
		public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
				int pRemainingLoopCount, int pInitialLoopCount) {
		}

		@Override
		public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
				int pInitialLoopCount) {
		}    	
    }
}
