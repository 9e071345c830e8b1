/*
 * A bonus coin with a timed life cycle. show() bounces it twice in place, then it waits 1.5 s,
 * then blinks for 2 s and disappears, returning to its start point. A touch during that time sends
 * it flying to (640, 30) in 0.5 s, after which it hides and sets the public collected flag, which
 * this class never clears. Timing uses wall-clock milliseconds checked each frame by an update
 * handler on the sprite. Bounce and flight end through modifier callbacks rather than the timer.
 */
package com.ralrilin.dtmm;

import android.content.Context;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.modifier.LoopModifier;

public class Coin 
{
	/**
	 * Bounce height in pixels; each half of a bounce lasts SHOW_STEP_DUR seconds.
	 */
	private static final int SHOW_OFFSET = 50;
	private static final int SHOW_LOOP_COUNT = 2;
	private static final float SHOW_STEP_DUR = 0.1f;
	private static final float MOVE_DUR = 0.5f;
	private static final int END_Y = 30;
	private static final int END_X = 640;
	/**
	 * WAIT_TO and HIDE_TO are phase lengths in ms. OFF_TO and ON_TO are how long a blink keeps the
	 * coin hidden or visible.
	 */
	private static final long WAIT_TO = 1500;
	private static final long HIDE_TO = 2000;
	private static final long OFF_TO = 200;
	private static final long ON_TO = 400;
	private static final int ATLAS_HEIGHT = 110;
	private static final int ATLAS_WIDTH = 110;
	private BitmapTextureAtlas coinTexture;
	private Sprite coinSprite;
	private CoinState currentState;
	/**
	 * Home position: every return to INVISIBLE moves the sprite back here, and both the bounce and
	 * the flight start from it.
	 */
	private int fromY;
	private int fromX;
	private long waitPoint;
	private long hidePoint;
	/**
	 * Times of entering WAIT, entering HIDE and the last blink toggle.
	 */
	private long blinkPoint;
	public boolean collected;
	
	private enum CoinState
	{
		INVISIBLE,
		SHOW,
		WAIT,
		HIDE,
		COLLECT;
	}
	
	public Coin( BaseGameActivity game, int aX, int aY )
	{
		final TextureManager tManager = game.getTextureManager();
		final VertexBufferObjectManager vbom = game.getVertexBufferObjectManager();
		final Context context = game.getApplicationContext();
		
		this.coinTexture = new BitmapTextureAtlas( tManager, ATLAS_WIDTH, ATLAS_HEIGHT, TextureOptions.BILINEAR );
		final TextureRegion coinRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset( coinTexture, context, "coin.png", 0, 0 );
		this.coinTexture.load();
		
		this.coinSprite = new Sprite( aX, aY, coinRegion, vbom );

		this.fromY = aY;
		this.fromX = aX;

		// Starts hidden at its home position.
		this.setState( CoinState.INVISIBLE );
		
		this.coinSprite.registerUpdateHandler( new IUpdateHandler()
		{			
			@Override
			public void onUpdate( float pSecondsElapsed ) 
			{
				// The elapsed seconds are ignored; update() reads the clock itself.
				update();
			}
			
			@Override
			public void reset() {			
			}
		});
	}

	public boolean onTouch( TouchEvent aTouch ) 
	{
		// Touches count during SHOW, WAIT and HIDE, even while a blink has the sprite hidden. A
		// coin already flying is left to finish, so it scores once.
		if ( currentState != CoinState.INVISIBLE && currentState != CoinState.COLLECT )
		{
			final float x = aTouch.getX();
			final float y = aTouch.getY();
			
			if ( coinSprite.contains( x, y ) ) 
			{
				this.setState( CoinState.COLLECT );
				
				return true;
			}				
		}
		
		return false;
	}
	
	private void update()
	{
		// Only WAIT and HIDE are timed here.
		final long currentTime = System.currentTimeMillis();
		
		if ( currentState == CoinState.WAIT )
		{
			// The comparison is strict, so a coin that entered WAIT at t moves to HIDE on the
			// first frame after t + 1500.
			if ( ( currentTime - waitPoint ) > WAIT_TO )
				setState( CoinState.HIDE );
		}
		else
			if ( currentState == CoinState.HIDE )
			{
				blinking( currentTime );
				
				// Going to INVISIBLE hides the sprite whatever the blink phase.
				if ( ( currentTime - hidePoint ) > HIDE_TO )
					setState( CoinState.INVISIBLE );
			}		
	}

	private void blinking( long aCoinTime ) 
	{
		final boolean visible = coinSprite.isVisible();
		// A visible coin toggles after more than 400 ms, a hidden one after more than 200 ms.
		// blinkPoint is not reset on entering HIDE, and WAIT always lasts over 1.5 s first, so the
		// first HIDE frame always hides the coin.
		final boolean blink = ( aCoinTime - blinkPoint ) > ( visible ? ON_TO : OFF_TO );
		
		if ( blink )
		{
			coinSprite.setVisible( !visible );
			blinkPoint = aCoinTime;
		}
	}
	
	public void show() 
	{
		// Enters SHOW from whatever state the coin is in.
		this.setState( CoinState.SHOW );
	}
	
	public void hide() 
	{
		// A coin in flight is left to land, so collection still completes.
		if ( currentState != CoinState.COLLECT )
			this.setState( CoinState.INVISIBLE );
	}

	public void clear()
	{
		this.coinTexture.unload();
	}
	
	private void setState( CoinState aState ) 
	{
		switch ( aState )
		{
			case INVISIBLE:
				currentState = CoinState.INVISIBLE;
				coinSprite.setVisible( false );
				// Moving home here means the next show starts from the right place.
				coinSprite.setPosition( fromX, fromY );				
				break;
			case SHOW:
				currentState = CoinState.SHOW;
				coinSprite.setVisible( true );
				this.startShow();
				break;
			case WAIT:
				currentState = CoinState.WAIT;
				this.waitPoint = System.currentTimeMillis();
				break;
			case HIDE:
				currentState = CoinState.HIDE;
				this.hidePoint = System.currentTimeMillis();
				break;
			case COLLECT:
				currentState = CoinState.COLLECT;
				// A coin touched while hidden by a blink is made visible for its flight.
				coinSprite.setVisible( true );
				this.startMove();				
				break;
		}
	}

	private void startMove() 
	{
		// Ends the bounce, so only the flight moves the coin.
		coinSprite.clearEntityModifiers();
		// The flight starts from home, not from the current position, so a coin touched mid-bounce
		// jumps back to home height first.
		coinSprite.registerEntityModifier( new MoveModifier( MOVE_DUR, fromX, END_X, fromY, END_Y )
		{
			@Override
			protected void onModifierFinished( IEntity pItem )
			{
				// The coin is parked and hidden before collected is raised.
				setState( CoinState.INVISIBLE );
				collected = true;
				super.onModifierFinished( pItem );
			}
		});
	}

	private void startShow() 
	{
		// One bounce goes up 50 pixels and back in 0.2 s; two loops take 0.4 s.
		final MoveYModifier moveUp = new MoveYModifier( SHOW_STEP_DUR, fromY, fromY - SHOW_OFFSET );
		final MoveYModifier moveDown = new MoveYModifier( SHOW_STEP_DUR, fromY - SHOW_OFFSET, fromY );
		
		final SequenceEntityModifier sequence = new SequenceEntityModifier( moveUp, moveDown );
		final LoopEntityModifier loop = new LoopEntityModifier( sequence, SHOW_LOOP_COUNT );
		
		loop.setLoopModifierListener( new LoopModifier.ILoopModifierListener< IEntity >() 
		{			
			@Override
			public void onLoopStarted( LoopModifier< IEntity > pLoopModifier, int pLoop, int pLoopCount ) 
			{
			}
			
			@Override
			public void onLoopFinished( LoopModifier< IEntity > pLoopModifier, int pLoop, int pLoopCount )
			{
				// Only a coin still in SHOW moves to WAIT, once the last bounce ends. One
				// collected mid-bounce stays in COLLECT.
				if ( currentState == CoinState.SHOW && pLoop == pLoopCount - 1 )
					setState( CoinState.WAIT );
			}
		});
		
		coinSprite.registerEntityModifier( loop );
	}

	public Sprite getSprite() 
	{
		return coinSprite;
	}
}
