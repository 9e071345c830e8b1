/*
 * The game's single activity: a fixed portrait 800×1280 camera with sound and music turned on or
 * off by a stored preference. It first shows a loading scene with a spinning progress image while
 * a ResourcesLoader runs. loadComplete swaps in the level scene and only then routes touches to
 * it. Music is created on resume and released on pause. fixScore stores scores and per-level
 * bests, and shows an interstitial ad on every third call unless ads are disabled.
 */
package com.ralrilin.dtmm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.WakeLockOptions;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.SimpleBaseGameActivity;

public class GameActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener
{
	public static final int FPS = 30;
	
	public static final int CAMERA_WIDTH = 800;	
	public static final int CAMERA_HEIGHT = 1280;
		
	/**
	 * Places the 369-pixel spinner near the centre: (800 − 369) / 2 = 215.5 and (1280 − 369) / 2 =
	 * 455.5.
	 */
	public static final int PROGRESS_X = 214;
	public static final int PROGRESS_Y = 458;	
		
    public static final int PROGRESS_HEIGHT = 369;	
    public static final int PROGRESS_WIDTH = 369;
    
    private static final String INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_UNIT_ID";

    private TextureRegion loadingRegion;
    private BitmapTextureAtlas loadingTexture;
    private Scene loadingScene;
    private Scene mainScene;        
    private LevelScene levelScene;
    private boolean loaded;
    private BitmapTextureAtlas progressTexture;
    private TextureRegion progressRegion;
    private boolean soundOn;
    public Music music;
    private InterstitialAd interstitial;

    public GameActivity() 
    {
    }

    @Override
	protected void onCreate( Bundle pSavedInstanceState ) 
	{		
        final SharedPreferences sp = getSharedPreferences( "opt.dat", Context.MODE_PRIVATE );
        final SharedPreferences opt = new ObscuredSharedPreferences( this.getApplicationContext(), sp );
	    final boolean adDis = opt.getBoolean( "AD_DISABLE", false );
		
	    // When ads are disabled, interstitial stays null, and fixScore checks for that.
	    if ( !adDis )
	    {
	        interstitial = new InterstitialAd( this );
	        interstitial.setAdUnitId( INTERSTITIAL_UNIT_ID );

	        AdRequest adRequest = new AdRequest.Builder().build();
	        interstitial.loadAd( adRequest );
	    }
	    
	    super.onCreate( pSavedInstanceState );
	}
	
    @Override
	public EngineOptions onCreateEngineOptions() 
	{
        final SharedPreferences sp = getSharedPreferences( "opt.dat", Context.MODE_PRIVATE );
        final SharedPreferences opt = new ObscuredSharedPreferences( getApplicationContext(), sp );
		
        // Read once here and kept, so a change takes effect only when the engine is created again.
        // When it is off, the engine's music and sound support is not requested, and startMusic
        // also skips.
        soundOn = opt.getBoolean( "SOUND_ON", true );
		final Camera camera = new Camera( 0, 0, CAMERA_WIDTH, CAMERA_HEIGHT );
		final EngineOptions engineOptions = new EngineOptions( true, ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(), camera );
		
		engineOptions.getAudioOptions().setNeedsMusic( soundOn ).setNeedsSound( soundOn );
		engineOptions.setWakeLockOptions( WakeLockOptions.SCREEN_ON );
		engineOptions.getRenderOptions().setDithering( true );
		engineOptions.getTouchOptions().setNeedsMultiTouch( false );
		
		return engineOptions;
	}

	@Override
	protected void onCreateResources() 
	{
		mEngine.enableVibrator( this );
		
		// Later createFromAsset calls on this factory look under gfx/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath( "gfx/" );
		
		final TextureManager tManager = getTextureManager();
				
		loadingTexture = new BitmapTextureAtlas( tManager, CAMERA_WIDTH, CAMERA_HEIGHT, TextureOptions.BILINEAR );
		
		loadingRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset( loadingTexture, this, "loading.jpg", 0, 0 );		
		loadingTexture.load();
		
        progressTexture = new BitmapTextureAtlas( tManager, PROGRESS_HEIGHT, PROGRESS_WIDTH, TextureOptions.BILINEAR );
        
        progressRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset( progressTexture, this, "progress_bar.png", 0, 0 );
        progressTexture.load();
	}

	@Override
	protected Scene onCreateScene() 
	{
		final VertexBufferObjectManager vbom = getVertexBufferObjectManager();
		
		loadingScene = new Scene();
		loadingScene.setIgnoreUpdate( false );
		final Sprite loadingSprite = new Sprite( 0, 0, loadingRegion, vbom );
		final SpriteBackground loadingBackground = new SpriteBackground( loadingSprite );
		loadingScene.setBackground( loadingBackground );
		
        final Sprite progress = new Sprite( PROGRESS_X, PROGRESS_Y, progressRegion, vbom );
        // Spins forever, one turn per 1.5 s.
        progress.registerEntityModifier( new LoopEntityModifier( new RotationModifier( 1.5f, 0, 360 ) ) );
        
        loadingScene.attachChild( progress );
        
        mainScene = new Scene();
        // The loading scene is a child of mainScene, so it can be removed and the level attached
        // in its place.
        mainScene.attachChild( loadingScene );
		
		final ResourcesLoader rLoader = new ResourcesLoader( this );
		// Started only after the loading scene exists, so there is something on screen while
		// loading.
		rLoader.start();
        
        return mainScene;
	}

	public void loadComplete( LevelScene aLevelScene )
	{
		// The loading textures are freed once they are no longer shown.
		loadingScene.dispose();
		progressTexture.unload();
		loadingTexture.unload();
		loadingScene.detachSelf();
		mainScene.attachChild( aLevelScene );
		// Touches reach the level only from here on; before this there is no listener.
		mainScene.setOnSceneTouchListener( this );
		levelScene = aLevelScene;
		// Enables the exit dialog in onBackPressed.
		loaded = true;
	}

	@Override
	protected synchronized void onResume() 
	{
		// startMusic does nothing while music exists, so repeated resumes do not stack players.
		startMusic();
		super.onResume();
	}

	@Override
	protected void onPause() 
	{
		// Music is released rather than paused, so on resume the theme starts from the beginning.
		stopMusic();
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored while loading.
		if ( loaded )
			showExitConfirm();
	}
	
	
	@Override
	protected void onDestroy() 
	{
		// Null if the activity is destroyed before loading finishes.
		if ( levelScene != null )
			levelScene.clear();
		
		stopMusic();		
		super.onDestroy();
	}

	public void gameOver() 
	{
		finish();
	}

	public void stopMusic() 
	{
		if ( music != null )
	    {
	    	music.stop();
	    	music.release();
	    	music = null;
	    }		
	}
	
	private void startMusic() 
	{
		if ( soundOn && ( music == null ) )
		{
			try
	    	{
				music = MusicFactory.createMusicFromAsset( getMusicManager(), this, "mfx/main_theme.ogg" );
				music.setLooping( true );
				music.play();
	    	}
	    	catch ( final IOException e ) 
	    	{
				e.printStackTrace();
			}			
		}		
	}

	/**
	 * Example: a stored SCORE of 10 and aScore 3 give 13; TUT_DIS is set because 3 > 1; with LEVEL
	 * 2, LEVEL_2_BEST becomes 3 if it was lower.
	 */
	public void fixScore( int aScore ) 
	{
        final SharedPreferences sp = getSharedPreferences( "opt.dat", Context.MODE_PRIVATE );
        final SharedPreferences opt = new ObscuredSharedPreferences( this.getApplicationContext(), sp );
        final int oldScore =opt.getInt( "SCORE", 0 );
        final int score = oldScore + aScore;

        final SharedPreferences.Editor editor = opt.edit();
        
        editor.putInt( "SCORE", score );
        
        if ( aScore > 1 )
        	editor.putBoolean( "TUT_DIS", true );
        
        final int lvl = opt.getInt( "LEVEL", 0 );
        final int lvlBest = opt.getInt( "LEVEL_" + lvl + "_BEST", 0 );
        
        if ( aScore > lvlBest )
        	editor.putInt( "LEVEL_" + lvl + "_BEST", aScore );

	    final boolean adDis = opt.getBoolean( "AD_DISABLE", false );
		
	    if ( !adDis )
	    {
	        int adCnt = opt.getInt( "AD_CNT", 0 );
	        
	        adCnt++;
	        
	        // AD_CNT cycles 1, 2, 3, 1, and the ad is tried when the count hits 3, so on every
	        // third call.
	        if ( adCnt > 3 )
	        	adCnt = 1;
	        
	        if ( adCnt == 3 )
	            if ( interstitial != null )
	            {
	                // Posted to the UI thread, because the ad must be shown there.
	                this.runOnUiThread( new Runnable()
	                {
	                    public void run()
	                    {
	                        // If the ad has not finished loading, this turn is skipped; the
	                        // counter still advances.
	                        if ( interstitial.isLoaded() )
	                            interstitial.show();
	                    }
	                });
	            }
	        
	        editor.putInt( "AD_CNT", adCnt );
	    }
	    
        // All edits are written together in one synchronous commit.
        editor.commit();
	}
	
    private void showExitConfirm()
    {
		final Resources res = getResources();			
		final AlertDialog.Builder builder = new AlertDialog.Builder( this );
		final String message = res.getString( R.string.exit_confirm );
		final String yes = res.getString( R.string.yes );
		final String no = res.getString( R.string.no );
		
		// Not cancelable, so only yes or no closes the dialog.
		builder.setMessage( message )
			   .setCancelable( false )
		       .setPositiveButton( yes, new DialogInterface.OnClickListener() 
		       {
		           public void onClick( DialogInterface dialog, int id ) 
		           {
		        	   GameActivity.this.finish();
		           }
	       		}
		       )
		       .setNegativeButton( no, new DialogInterface.OnClickListener() 
		       {
	       			public void onClick( DialogInterface dialog, int id ) 
		               {
		                    dialog.cancel();
		               }
	       		}
	       		);
       
	       final AlertDialog alert = builder.create();        
	       alert.show();
    }

	@Override
	public boolean onSceneTouchEvent( Scene pScene, TouchEvent pSceneTouchEvent ) 
	{
		// The level scene decides whether the touch was handled.
		return levelScene.onTouch( pSceneTouchEvent );
	}
}
