/*
 * Shows a blood splash: a three-frame animated sprite, scaled 2.5 times, that stays hidden until
 * show places it at a point and plays its frames once. getSprite exposes the sprite for adding to
 * a scene, and clear unloads its texture.
 */
package com.ralrilin.dtmm;

import android.content.Context;

import org.andengine.entity.sprite.AnimatedSprite;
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

public class Blood {

	private BuildableBitmapTextureAtlas bloodTexture;
	private AnimatedSprite bloodSprite;
	
	private static final int ATLAS_WIDTH = 1200, ATLAS_HEIGHT = 400, ATLAS_COLS = 3, ATLAS_ROWS = 1;
	/**
	 * Each frame lasts 250 ms, so one run of the three tiles takes about 750 ms.
	 */
	private static final long FRAME_TO = 250l;
	private static final float SPRITE_SCALE = 2.5f;

	public Blood(BaseGameActivity game) {
		TextureManager tManager = game.getTextureManager();
		VertexBufferObjectManager vbom = game.getVertexBufferObjectManager();
		Context context = game.getApplicationContext();
		
		bloodTexture = new BuildableBitmapTextureAtlas(tManager, ATLAS_WIDTH, ATLAS_HEIGHT, TextureOptions.BILINEAR);		
		TiledTextureRegion bloodRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bloodTexture, context, "blood_tiled.png", ATLAS_COLS, ATLAS_ROWS);
		
		try { 
            // Build errors are only logged; the sprite is still created.
            bloodTexture.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0)); 
            bloodTexture.load();
        }catch(final ITextureAtlasBuilder.TextureAtlasBuilderException e){ 
            Debug.e(e); 
        }
		
		bloodSprite = new AnimatedSprite(0f, 0f, bloodRegion, vbom);
		bloodSprite.setScale(SPRITE_SCALE);
		bloodSprite.setVisible(false);
	}
	
	public void show(int x, int y) {
		// Offsets by half the unscaled width and height so that the unscaled sprite's middle lands
		// on (x, y).
		bloodSprite.setPosition(x - bloodSprite.getWidth()/2, y - bloodSprite.getHeight()/2);
		bloodSprite.setVisible(true);
		// false turns looping off, so the frames play once for each call to show.
		bloodSprite.animate(FRAME_TO, false);
	}
	
	public AnimatedSprite getSprite() {
		return bloodSprite;
	}
	
	public void clear() {
		bloodTexture.unload();
	}
	
	
}
