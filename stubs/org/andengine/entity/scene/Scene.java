// Stand-in for AndEngine (GLES2 API), which no registry here serves: a scene, an entity that hands
// touches to its listener.
package org.andengine.entity.scene;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {

	private volatile IOnSceneTouchListener mOnSceneTouchListener;

	public void setBackground(SpriteBackground background) {
	}

	public void setOnSceneTouchListener(IOnSceneTouchListener onSceneTouchListener) {
		mOnSceneTouchListener = onSceneTouchListener;
	}

	public boolean onSceneTouchEvent(TouchEvent sceneTouchEvent) {
		final IOnSceneTouchListener listener = mOnSceneTouchListener;
		return listener != null && listener.onSceneTouchEvent(this, sceneTouchEvent);
	}
}
