// Stand-in for AndEngine (GLES2 API), which no registry here serves.
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface IOnSceneTouchListener {

	boolean onSceneTouchEvent(Scene scene, TouchEvent sceneTouchEvent);
}
