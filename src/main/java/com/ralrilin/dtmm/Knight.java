/*
 * Runs one armored enemy: it loads a tiled sprite sheet, optional sounds and a vibrator, then
 * drives a state machine of appear, wait, push, death and fade. Touches inside a shrunken hit box
 * switch between WAIT and PUSH. onUpdate, limited to one tick per 50 ms, drains life while pushed
 * and refills it while waiting, and a white bar on the sprite shows the value. At zero life the
 * death animation plays and a NakedKnight takes over touches and updates. Once that knight reports
 * destroyed, this enemy goes invisible and sets its own destroyed flag. Animation-finished
 * callbacks advance SHOW to WAIT and DEATH to HIDE.
 */
package com.ralrilin.dtmm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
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

public class Knight extends Enemy
{		
	/**
	 * Per-frame durations in milliseconds, turned into arrays by ResourcesLoader.getTOArray for
	 * each animation: SHOW and WAIT use 9 frames, PUSH 6 and DEATH 10.
	 */
	private static final long SHOW_FRAME_TO = 80;
	private static final long WAIT_FRAME_TO = 80;
	private static final long PUSH_FRAME_TO = 50;
	private static final long DEATH_FRAME_TO = 70;
	
	/**
	 * The hit box is computed from the scaled size, so it grows with this factor.
	 */
	private static final float ENEMY_SCALE = 1.7f;
	
	/**
	 * Time of the last life tick in ms; because it starts at 0, the first onUpdate ticks at once.
	 */
	private long updatePoint;
	/**
	 * Length of the HIDE fade, given to AlphaModifier in seconds.
	 */
	private static final int ALPHA_MOD_TIME = 1;	
	
	/**
	 * The sheet is cut into 7 columns by 5 rows, 35 tiles; the animations use tile indices 0 to
	 * 33.
	 */
	private static final int ATLAS_COLS = 7;
	private static final int ATLAS_ROWS = 5;	
	private static final int ATLAS_WIDTH = 1400;
	private static final int ATLAS_HEIGHT = 1000;
	
	/**
	 * Fractions of the scaled sprite size cut from each side to make the touch box. With a 200 by
	 * 200 scaled sprite at (0, 0): left 14, right 200-100=100, top 10, bottom 200-76=124.
	 */
	private static final float LEFT_RESIZE = 0.07f;
	private static final float RIGHT_RESIZE = 0.5f;
	private static final float TOP_RESIZE = 0.05f;
	private static final float BOTTOM_RESIZE = 0.38f;
	/**
	 * Debug outline of the touch box, created only by setBorders when showBorders is true; every
	 * other use is guarded by the same flag.
	 */
	private Line leftLine;
	private Line topLine;
	private Line rightLine;
	private Line bottomLine;
	private float left;
	private float right;
	private float top;
	private float bottom;
	private boolean showBorders = false;
	
	/**
	 * Minimum milliseconds between life ticks in onUpdate.
	 */
	private static final float LIFE_DEC_TO = 50;
	private static final int LIFE_INC_SPEED = 3;
	/**
	 * Life change per tick. From the full 100, pushing reaches zero on the 17th tick (100 - 16*6 =
	 * 4, then -2), so it takes more than about 850 ms of holding. Refilling from 4 reaches 100
	 * after 32 ticks.
	 */
	private static final int LIFE_DEC_SPEED = 6;
	
	/**
	 * Bar position and height relative to the sprite, since it is attached as the sprite's child;
	 * its width in pixels is the current life.
	 */
	private static final int LIFE_X = 50;
	private static final int LIFE_Y = 0;
	private static final int LIFE_HEIGHT = 10;	
	private Rectangle lifeIndicator;
	private int lifeLimit = 100;
	private int life = lifeLimit;
	
	/**
	 * Duration in ms of the last death frame, held longer before the fade starts.
	 */
	private static final int DEATH_LAST_FRAME = 600;

	private AnimatedSprite enemySprite;	
	private BuildableBitmapTextureAtlas enemyTexture;
	private Vibrator vibrator;
	private Sound dropSfx;
	private Sound attackSfx;
	private Sound deathSfx;	
	
	public Knight(BaseGameActivity context)
	{
		TextureManager tManager = context.getTextureManager();
		VertexBufferObjectManager vbom = context.getVertexBufferObjectManager();
		Context lContext = context.getApplicationContext();
		
		// The region is registered with the buildable atlas here and only gets its place when
		// build() packs the atlas below.
		enemyTexture = new BuildableBitmapTextureAtlas(tManager, ATLAS_WIDTH, ATLAS_HEIGHT, TextureOptions.BILINEAR);
		TiledTextureRegion enemyRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemyTexture, lContext, "knight_in_armor.png", ATLAS_COLS, ATLAS_ROWS);
		// Options are read through ObscuredSharedPreferences; sound and vibration count as on when
		// their keys are missing.
		SharedPreferences opt = new ObscuredSharedPreferences(lContext, lContext.getSharedPreferences("opt.dat", Context.MODE_PRIVATE));
		if(opt.getBoolean("SOUND_ON", true)==true)
		{		
			// If an asset fails to load, that sound and any after it stay null; every later use
			// checks for null.
			try 
			{
				org.andengine.audio.sound.SoundManager manager = context.getSoundManager();
				dropSfx = SoundFactory.createSoundFromAsset(manager, context, "sfx/drop.ogg");
				deathSfx = SoundFactory.createSoundFromAsset(manager, context, "sfx/knight_armor_death.ogg");
				attackSfx = SoundFactory.createSoundFromAsset(manager, context, "sfx/knight_armor_attack.ogg");
				// Looping keeps the attack sound running for the whole push until WAIT or DEATH
				// stops it or clear releases it.
				attackSfx.setLooping(true);
			} 
			catch (final IOException e) 
			{
				e.printStackTrace();
			}	
		}
		if(opt.getBoolean("VIB_ON", true)==true)
		{
			vibrator = (Vibrator)lContext.getSystemService(Context.VIBRATOR_SERVICE);
		}
		
		try
		{
			// Zero spacing and padding in the Black Pawn packer; a build failure is only logged
			// and construction goes on.
			enemyTexture.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
			enemyTexture.load();
		}
		catch (ITextureAtlasBuilder.TextureAtlasBuilderException e)
		{
			Debug.e(e);
		}	
		
		// Starts hidden at (0, 0); setPos places it and setState(SHOW) reveals it.
		enemySprite = new AnimatedSprite(0, 0, enemyRegion, vbom);
		enemySprite.setScale(ENEMY_SCALE);
		enemySprite.setVisible(false);
		
		// The bar starts at full width (life 100). As a child of the sprite it moves and scales
		// with it, and it stays hidden until PUSH.
		lifeIndicator = new Rectangle(LIFE_X, LIFE_Y, life, LIFE_HEIGHT, vbom); 
		lifeIndicator.setColor(Color.WHITE);
		lifeIndicator.setIgnoreUpdate(true);
		lifeIndicator.setVisible(false);	
		enemySprite.attachChild(lifeIndicator);
		
		// Second-phase enemy that takes over after this one dies; clear releases it together with
		// this one.
		naked = new NakedKnight(context);
	}
	
	/**
	 * When showBorders is true, this must run before setPos or setState, because those move and
	 * show the lines without creating them.
	 */
	public void setBorders(VertexBufferObjectManager vbom, LevelScene scene)
	{
		if(showBorders==true)
		{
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
	
	private void updateBorders()
	{
		// Sizes are truncated to whole pixels before the fractions are applied.
		int w = (int)(enemySprite.getWidthScaled());
		int h = (int)(enemySprite.getHeightScaled());
		// The box starts as the scaled sprite rectangle at its position, then each side moves
		// inward by its fraction.
		left  = enemySprite.getX();
		top   = enemySprite.getY();
		right = left+w;
		bottom= top+h;		
		left += w*LEFT_RESIZE;//moves border right
		right-= w*RIGHT_RESIZE;//moves border left
		top += h*TOP_RESIZE;//moves border bottom
		bottom -=h*BOTTOM_RESIZE;//moves border up
		if(showBorders==true)
		{		
			leftLine.setPosition(left, top, left, bottom);
			topLine.setPosition(left, top, right, top);	
			rightLine.setPosition(right, top, right, bottom);
			bottomLine.setPosition(right, bottom, left, bottom);
		}
	}
	
	@Override
	public AnimatedSprite getSprite()
	{
		return enemySprite;
	}

	private void setBordersVisible(boolean visible)
	{
		if(showBorders==true)
		{
			leftLine.setVisible(visible);
			topLine.setVisible(visible);
			rightLine.setVisible(visible);
			bottomLine.setVisible(visible);
		}	
	}

	@Override
	public void setState(EnemyState newState)
	{
		switch(newState)
		{
		// Resets alpha after the HIDE fade so the next SHOW starts opaque, and stops updates so
		// the hidden sprite does not animate.
		case INVISIBLE:
			setBordersVisible(false);
			enemySprite.setVisible(false);			
			enemySprite.setAlpha(1);
			enemySprite.setIgnoreUpdate(true);			
			state = EnemyState.INVISIBLE;
			break;			
		// Each appearance starts with full life and a clothed knight; frames 0–8 play once, then
		// the listener switches to WAIT.
		case SHOW:			
			isNaked = false;
			setBordersVisible(true);
			enemySprite.setVisible(true);
			enemySprite.setIgnoreUpdate(false);
			life = lifeLimit;			
			state = EnemyState.SHOW;
			enemySprite.animate(ResourcesLoader.getTOArray(SHOW_FRAME_TO, 9), 0, 8, false, new ChangeStateListener());
			if(dropSfx!=null)
			{
				dropSfx.play();
			}
			break;			
		// Frames 9–17 loop; entering WAIT also ends any vibration and attack sound left from PUSH.
		case WAIT:			
			enemySprite.setVisible(true);
			state = EnemyState.WAIT;
			enemySprite.animate(ResourcesLoader.getTOArray(WAIT_FRAME_TO, 9), 9, 17, true);
			if(vibrator!=null)
			{
				vibrator.cancel();
			}
			if(attackSfx!=null)
			{
				attackSfx.stop();
			}
			break;		
		// Frames 18–23 loop while held. The vibration pattern waits 0 ms, vibrates 50 ms, pauses
		// 100 ms and repeats from index 0 until cancel().
		case PUSH:			
			state = EnemyState.PUSH;
			enemySprite.animate(ResourcesLoader.getTOArray(PUSH_FRAME_TO, 6), 18, 23, true);
			lifeIndicator.setVisible(true);
			if(vibrator!=null)
			{
				vibrator.vibrate(new long[]{0, 50, 100}, 0);
			}
			if(attackSfx!=null)
			{
				attackSfx.play();
			}
			break;			
		// Frames 24–33 play once with the tenth frame held for DEATH_LAST_FRAME, then the listener
		// moves to HIDE.
		case DEATH:	
			state = EnemyState.DEATH;	
			lifeIndicator.setVisible(false);
			long[] frames = ResourcesLoader.getTOArray(DEATH_FRAME_TO, 10);
			frames[9] = DEATH_LAST_FRAME; 	
			enemySprite.animate(frames, 24, 33, false, new ChangeStateListener());
			if(attackSfx!=null)
			{
				attackSfx.stop();
			}
			if(deathSfx!=null)
			{
				deathSfx.play();
			}
			if(vibrator!=null)
			{
				vibrator.cancel();
			}
			// Starts the naked knight only on the first death of an appearance; from then on
			// isNaked routes touches and updates to it.
			if(isNaked==false)	
			{			
				isNaked = true;
				naked.setState(EnemyState.SHOW);
			}			
			break;			
		case HIDE:			
			state = EnemyState.HIDE;
			// Only alpha drops from 1 to 0; the sprite stays visible until the naked knight is
			// destroyed and onUpdate sets INVISIBLE.
			enemySprite.registerEntityModifier(new AlphaModifier(ALPHA_MOD_TIME, 1, 0));
			break;		
		default:
		}
	}
	
	@Override
	public void clear() 
	{
		// Frees the texture, sounds, naked knight, debug lines and vibration. The sound and naked
		// fields are nulled, so a second call skips them.
		enemyTexture.unload();
		if(deathSfx!=null)
		{
			deathSfx.release();
			deathSfx = null;
		}
		if(attackSfx!=null)
		{
			attackSfx.release();	
			attackSfx = null;
		}		
		if(dropSfx!=null)
		{
			dropSfx.release();
			dropSfx = null;
		}	
		if(naked!=null)
		{
			naked.clear();
			naked = null;
		}
		if(showBorders==true)
		{		
			leftLine.dispose();
			leftLine.detachSelf();
			topLine.dispose();
			topLine.detachSelf();
			rightLine.dispose();
			rightLine.detachSelf();
			bottomLine.dispose();
			bottomLine.detachSelf();		
		}
		if(vibrator!=null)
		{
			vibrator.cancel();
		}
		vibrator = null;
	}

	@Override
	public void setPos(int x, int y) 
	{
		// Keeps both phases at the same spot and clears the naked knight's destroyed flag.
		if(enemySprite!=null)
		{
			enemySprite.setPosition(x, y);
			updateBorders();
		}
		if(naked!=null)
		{
			naked.setPos(x, y);
			naked.destroyed = false;
		}
	}
	
	private boolean isTouchArea(int x, int y)
	{
		// The comparisons are strict, so a touch exactly on an edge counts as outside.
		return x>left&&x<right&&y>top&&y<bottom;		
	}
	
	@Override
	public void onTouch(TouchEvent touch) 
	{
		// After death every touch goes to the naked knight. Otherwise touches count only in WAIT
		// or PUSH, so they are ignored during SHOW, DEATH and HIDE.
		if(isNaked==true)
		{
			naked.onTouch(touch);
		}
		else if(state==EnemyState.WAIT||state==EnemyState.PUSH)
		{
			int x = (int)touch.getX();
			int y = (int)touch.getY();
			if(touch.isActionDown())
			{
				// A press inside restarts PUSH even if already pushing, which replays the sound
				// and vibration.
				if(isTouchArea(x, y)==true)
				{
					setState(EnemyState.PUSH);
				}
			}
			else if(touch.isActionMove())
			{
				// Dragging into or out of the box toggles PUSH and WAIT; the state check keeps
				// each move from restarting the push animation.
				if(isTouchArea(x, y)==true)
				{
					if(state!=EnemyState.PUSH)
					{
						setState(EnemyState.PUSH);
					}
				}
				else if(state==EnemyState.PUSH)
				{
					setState(EnemyState.WAIT);
				}
			}
			else if(state==EnemyState.PUSH)
			{
				// Any other action, such as a release, ends a push.
				setState(EnemyState.WAIT);
			}
		}
	}
	
	private void lifeDecrease()
	{
		life-=LIFE_DEC_SPEED;
		// At zero or below the bar is not resized; DEATH hides it instead.
		if(life<=0)
		{
			setState(EnemyState.DEATH);
		}
		else
		{
			lifeIndicator.setWidth(life);
		}
	}
	
	private void lifeIncrease()
	{
		// The refill can overshoot: from 99, life becomes 102 and the bar 102 wide, then the next
		// tick clamps it to 100 and hides the bar.
		if(life>=lifeLimit)
		{
			life = lifeLimit;
			lifeIndicator.setVisible(false);
		}
		else
		{	
			life+=LIFE_INC_SPEED;
			lifeIndicator.setWidth(life);
		}
	}
	
	@Override
	public void onUpdate()
	{
		// The naked knight updates every frame; once it reports destroyed, this enemy becomes
		// INVISIBLE and flags itself destroyed.
		if(isNaked)
		{	
			naked.onUpdate();		
			if(naked.destroyed)
			{
				setState(EnemyState.INVISIBLE);
				destroyed = true;
			}
		}		
		long current = System.currentTimeMillis();
		// Life changes only when more than 50 ms have passed since the last tick; the timestamp
		// moves forward even when neither state matches.
		if(current-updatePoint>LIFE_DEC_TO)
		{
			if(state==EnemyState.PUSH)
			{
				lifeDecrease();
			}
			else if(state==EnemyState.WAIT)
			{
				lifeIncrease();
			}
			updatePoint = current;			
		}
	}
	
	/**
	 * Only the SHOW and DEATH animations use this listener, because the looping ones never finish.
	 */
	private class ChangeStateListener implements AnimatedSprite.IAnimationListener
	{
	
		@Override
		public void onAnimationStarted(AnimatedSprite pAnimatedSprite,int pInitialLoopCount)
		{

		}

		@Override
		public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
				int pOldFrameIndex, int pNewFrameIndex)
		{
			
		}

		@Override
		public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
				int pRemainingLoopCount, int pInitialLoopCount) 
		{
			
		}

		@Override
		public void onAnimationFinished(AnimatedSprite pAnimatedSprite) 
		{
			if(state==EnemyState.SHOW)
			{
				setState(EnemyState.WAIT);
			}
			else if(state==EnemyState.DEATH)
			{
				setState(EnemyState.HIDE);
			}
		}	
	}
}
