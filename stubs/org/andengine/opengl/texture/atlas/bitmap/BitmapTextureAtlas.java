// Stand-in for AndEngine (GLES2 API), which no registry here serves: a texture atlas. There is no
// renderer, so loading and unloading upload nothing.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas implements ITexture {

	public BitmapTextureAtlas(TextureManager textureManager, int width, int height, TextureOptions textureOptions) {
	}

	@Override
	public void load() {
	}

	@Override
	public void unload() {
	}
}
