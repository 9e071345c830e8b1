/*
 * Base for level scenes, which subclasses fill in: setup from the activity, a step, cleanup, and
 * touch handling that reports whether the touch was handled.
 */
package com.ralrilin.dtmm;

import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.ui.activity.BaseGameActivity;

abstract public class LevelScene extends Scene 
{
	public abstract void init(BaseGameActivity context);
	public abstract void step();
	public abstract void clear();
	public abstract boolean onTouch(TouchEvent touch);
}
