// Stand-in for AndEngine (GLES2 API), which no registry here serves: a region cut into equal tiles;
// its size is one tile's.
package org.andengine.opengl.texture.region;

public class TiledTextureRegion extends TextureRegion {

	private final int mTileCount;

	public TiledTextureRegion(float tileWidth, float tileHeight, int tileCount) {
		super(tileWidth, tileHeight);
		mTileCount = tileCount;
	}

	public int getTileCount() {
		return mTileCount;
	}
}
