// Stand-in for AndEngine (GLES2 API), which no registry here serves: a scene's background sprite.
package org.andengine.entity.scene.background;

import org.andengine.entity.sprite.Sprite;

public class SpriteBackground {

	public SpriteBackground(Sprite sprite) {
	}
}
