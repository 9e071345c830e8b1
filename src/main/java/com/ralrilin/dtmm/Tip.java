/*
 * Loads one image asset into its own texture atlas and wraps it in a sprite that starts hidden.
 * show() makes the sprite visible. hide() only records a delay and a start time. A per-frame
 * update handler then checks that delay and, once it has passed, fades the sprite out and hides
 * it. clear() unloads the texture.
 */
package com.ralrilin.dtmm;

import android.content.Context;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

public class Tip {
	
	private BitmapTextureAtlas tipTexture; 
	private Sprite tipSprite;
	/**
	 * The region is created at 0,0 inside this atlas, so the asset is placed within a 410 by 180
	 * area.
	 */
	private static final int ATLAS_WIDTH = 410;
	private static final int ATLAS_HEIGHT = 180;
	
	private long timeout;
	private long point;
	private boolean disable;
	
	public Tip(BaseGameActivity game, int x, int y, String txName){		
		
		TextureManager tManager = game.getTextureManager();
		VertexBufferObjectManager vbom = game.getVertexBufferObjectManager();
		Context context = game.getApplicationContext();
		
		tipTexture = new BitmapTextureAtlas(tManager, ATLAS_WIDTH, ATLAS_HEIGHT, TextureOptions.BILINEAR);	
		TextureRegion tipRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(tipTexture, context, txName, 0, 0);
		tipTexture.load();
		
		tipSprite = new Sprite(x,y,tipRegion, vbom);	
		tipSprite.setVisible(false);
		// The engine calls this handler each frame while the sprite is being updated, and it
		// forwards to update().
		tipSprite.registerUpdateHandler(new IUpdateHandler() {			
		
			@Override
			public void reset() {	
			}
			
			@Override
			public void onUpdate(float pSecondsElapsed) {
				update();			
			}
		});
	}
	
	private void update() {
		long current = System.currentTimeMillis();
		// Once timeout ms have passed since hide(), fades alpha from 1 to 0 over 0.3 s, once.
		if(disable && current - point > timeout){
			disable = false;
			AlphaModifier alphaMod = new AlphaModifier(0.3f, 1,0){
				@Override
				protected void onModifierFinished(IEntity pItem) {
					tipSprite.setVisible(false);
					// This stops all further updates of the sprite, including the handler
					// registered in the constructor, so update() no longer runs after the fade.
					tipSprite.setIgnoreUpdate(true);
					super.onModifierFinished(pItem);
				}
			};		
			tipSprite.registerEntityModifier(alphaMod);	
		}
	}
	
	public Sprite getSprite(){
		return tipSprite;
	}
	
	public void show(){
		tipSprite.setVisible(true);
	}
		
	/**
	 * For example, hide(1500) called at time 10000 ms starts the fade on the first frame after
	 * 11500 ms, and the fade ends about 0.3 s later.
	 */
	public void hide(long timeout){
		this.timeout = timeout;
	    point = System.currentTimeMillis();	
	    disable = true;
	}
	
	public void clear(){
		tipTexture.unload();
	}
}
