// Stand-in for AndEngine (GLES2 API), which no registry here serves: a sprite showing one tile of its
// tiled region.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TiledSprite extends Sprite {

	private final int mTileCount;
	private volatile int mCurrentTileIndex;

	public TiledSprite(float x, float y, TiledTextureRegion tiledTextureRegion, VertexBufferObjectManager vbom) {
		super(x, y, tiledTextureRegion, vbom);
		mTileCount = tiledTextureRegion.getTileCount();
	}

	public int getTileCount() {
		return mTileCount;
	}

	public int getCurrentTileIndex() {
		return mCurrentTileIndex;
	}

	public void setCurrentTileIndex(int currentTileIndex) {
		mCurrentTileIndex = currentTileIndex;
	}
}
