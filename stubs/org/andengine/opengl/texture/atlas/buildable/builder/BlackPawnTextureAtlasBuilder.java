// Stand-in for AndEngine (GLES2 API), which no registry here serves: the black pawn atlas builder.
package org.andengine.opengl.texture.atlas.buildable.builder;

public class BlackPawnTextureAtlasBuilder<S, T> implements ITextureAtlasBuilder<S, T> {

	public BlackPawnTextureAtlasBuilder(int textureAtlasBorderSpacing, int textureAtlasSourceSpacing,
			int textureAtlasSourcePadding) {
	}
}
