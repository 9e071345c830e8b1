/*
 * A back button drawn from a two-frame tiled image: frame 0 at rest, frame 1 while pressed, with
 * an optional push sound that is loaded only when the SOUND_ON preference is on (it defaults to
 * on). The constructor builds and loads the texture and creates the sprite hidden; show() reveals
 * it. onTouch feeds each touch through a pressed flag and returns true only when a press ends,
 * either by lifting or by dragging off the sprite. clear() frees the texture and the sound.
 */
package com.ralrilin.dtmm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.entity.sprite.TiledSprite;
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
import org.andengine.util.debug.Debug;

public class Button
{
	private static final int ATLAS_COLS = 1;
	private static final int ATLAS_ROWS = 2;
	/**
	 * Two 233-pixel rows stacked in one column, so 466 pixels high, one row per frame.
	 */
	private static final int ATLAS_HEIGHT = 233 * 2;
	private static final int ATLAS_WIDTH = 435;
	private TiledSprite buttonSprite;
	private BuildableBitmapTextureAtlas buttonAtlas;
	private Sound pushSfx;
	private boolean pressed;
	
	public Button( BaseGameActivity game, int aX, int aY )
	{
		final TextureManager tManager = game.getTextureManager();
		final VertexBufferObjectManager vbom = game.getVertexBufferObjectManager();
		final Context context = game.getApplicationContext();
		
		buttonAtlas = new BuildableBitmapTextureAtlas( tManager, ATLAS_WIDTH, ATLAS_HEIGHT, TextureOptions.BILINEAR );
		final TiledTextureRegion buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset( buttonAtlas, context, "back_button.png", ATLAS_COLS, ATLAS_ROWS );
		
		final SharedPreferences sp = context.getSharedPreferences( "opt.dat", Context.MODE_PRIVATE );
		final SharedPreferences opt = new ObscuredSharedPreferences( context, sp );
		final boolean sound = opt.getBoolean( "SOUND_ON", true );
		
		if ( sound )
		{
			try
			{
				// If loading fails, pushSfx stays null, and every later use checks for null.
				pushSfx = SoundFactory.createSoundFromAsset( game.getSoundManager(), game, "sfx/push.ogg" );				
			}
			catch ( final IOException e ) 
			{
				e.printStackTrace();
			}
		}
		
		try 
		{
			// If the build fails, the error is only logged, and the sprite is still created below.
			buttonAtlas.build( new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0) );
			buttonAtlas.load();
		} 
		catch ( final ITextureAtlasBuilder.TextureAtlasBuilderException e ) 
		{
			Debug.e( e );				 
		} 
		
		buttonSprite = new TiledSprite( aX, aY, buttonRegion, vbom );
		// Frames change only through onTouch, so the sprite needs no per-frame update.
		buttonSprite.setIgnoreUpdate( true );
		buttonSprite.setVisible( false );
	}

	public void show() 
	{
		buttonSprite.setVisible( true );
	}
	
	public boolean onTouch( TouchEvent aTouch ) 
	{
		final int x = (int) aTouch.getX(); 
		final int y = (int) aTouch.getY(); 
		
		if( aTouch.isActionDown() )
		{
 			// A second down while already pressed does not replay the sound.
 			if ( buttonSprite.contains( x, y ) && !pressed ) 
			{
 				pressed = true;
 				buttonSprite.setCurrentTileIndex(1);
 				
 				if ( pushSfx != null )
 					pushSfx.play();
			}
		}
 		else
 			if ( aTouch.isActionMove() )
 			{
 				// Dragging back onto the sprite re-presses it and plays the sound again.
 				if ( buttonSprite.contains( x, y ) )
 				{
 					if ( !pressed ) 
 					{
 		 				pressed = true;
 		 				buttonSprite.setCurrentTileIndex(1);
 						
 		 				if ( pushSfx != null )
 		 					pushSfx.play();
 					}					
 				}
 				else
 					if ( pressed ) 
 					{
 		 				pressed = false;
 						buttonSprite.setCurrentTileIndex(0);
 						
 						return true;
 					}					
 			}
 			else
 			{
 				// Any action other than down or move, such as up, ends a press. A touch that never
 				// pressed the button returns false.
 				if ( pressed ) 
 				{
	 				pressed = false;
					buttonSprite.setCurrentTileIndex(0);
					
					return true;
				}				
 			}
 		
 		return false;
	}

	public TiledSprite getSprite() 
	{
		return this.buttonSprite;
	}

	public void clear() 
	{
		// After this the button's texture and sound are released.
		buttonAtlas.unload();		

		if ( pushSfx != null )
		{
			pushSfx.release();
			pushSfx = null;
		}
	}	
}
