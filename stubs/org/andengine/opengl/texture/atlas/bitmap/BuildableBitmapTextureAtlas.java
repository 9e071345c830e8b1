// Stand-in for AndEngine (GLES2 API), which no registry here serves: an atlas whose regions a builder
// packs. There is no renderer, so there is nothing to pack.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;

public class BuildableBitmapTextureAtlas extends BitmapTextureAtlas {

	public BuildableBitmapTextureAtlas(TextureManager textureManager, int width, int height,
			TextureOptions textureOptions) {
		super(textureManager, width, height, textureOptions);
	}

	public BuildableBitmapTextureAtlas build(
			ITextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas> textureAtlasBuilder)
			throws ITextureAtlasBuilder.TextureAtlasBuilderException {
		return this;
	}
}
