/*
 * Abstract base for traps: enums for positions and states, a public state field, and abstract
 * collision, update, speed, stop, slash and cleanup methods.
 */
package com.ralrilin.dtmm;

import org.andengine.entity.sprite.TiledSprite;

public abstract class Trap {
	public enum TrapPos {
		LeftTop,
		RightTop,
		RightCenter,
		RightBottom,
		LeftBottom,
		LeftCenter, ;
	}
	
	public enum TrapStates{
		Ready, Wait, Moving, Disabled
	}

	/**
	 * No method here writes this field.
	 */
	public TrapStates state;
	
	 abstract public boolean isCollision(int playerX, int playerY);
	 
	 abstract public void clear();
	 
	 abstract public void start();
	 
	 abstract public void onUpdate();
	 
	 abstract public void stop(long duration);
	 
	 abstract public void setSpeed(int speed);
	 	 
	 abstract public TiledSprite getSprite();
	 
	 abstract public void slash(long duration);
}
