// Stand-in for AndEngine (GLES2 API), which no registry here serves: a region of a texture, with its
// size.
package org.andengine.opengl.texture.region;

public class TextureRegion {

	private final float mWidth;
	private final float mHeight;

	public TextureRegion(float width, float height) {
		mWidth = width;
		mHeight = height;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}
}
