// Stand-in for AndEngine (GLES2 API), which no registry here serves: a sprite, as large as its texture
// region.
package org.andengine.entity.sprite;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends Entity {

	public Sprite(float x, float y, TextureRegion textureRegion, VertexBufferObjectManager vbom) {
		super(x, y, textureRegion.getWidth(), textureRegion.getHeight());
	}

	public void setFlippedHorizontal(boolean flippedHorizontal) {
	}

	public void setFlippedVertical(boolean flippedVertical) {
	}
}
