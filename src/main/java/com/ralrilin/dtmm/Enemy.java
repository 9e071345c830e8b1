/*
 * Abstract base for enemies. Subclasses supply state changes, the sprite, touch and per-frame
 * handling, cleanup and positioning. The base holds public flags and a link to another Enemy, and
 * isKilled() reports false unless a subclass overrides it.
 */
package com.ralrilin.dtmm;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;

public abstract class Enemy 
{
	public boolean destroyed;
	public EnemyState state;
	public Enemy naked;
	public boolean isNaked;
	
	public enum EnemyState
	{
		INVISIBLE,
		SHOW,
		WAIT,		
		PUSH,
		DEATH,
		HIDE;		
	}
	
	public Enemy()
	{
	}
	
	public abstract void setState( EnemyState aState );
	
	public abstract AnimatedSprite getSprite();
	
	public abstract void onTouch( final TouchEvent aTouch );
	
	public abstract void onUpdate(); 

	public abstract void clear();

	public abstract void setPos( int aX, int aY );	
	
	public boolean isKilled()
	{
		return false;
	}
}
