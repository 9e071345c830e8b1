/*
 * Drives a trap whose tiled sprite swings by rotating about one edge, from a start angle to an end
 * angle on one slash and back again on the next. The constructor loads the texture and the
 * optional sound, attaches an invisible hit rectangle to the sprite, and calls setPosition.
 * setPosition places the sprite for one of six positions and sets its pivot, its angles and its
 * angular step. slash arms a Wait state with a delay. onUpdate then starts the move, flips
 * dirMove, and every 20 ms adds or subtracts the step until it reaches the target angle, where it
 * clamps and settles in Ready, or in Disabled once a stop timeout has passed. start and stop
 * control that halt, and clear frees the texture and the sound.
 */
package com.ralrilin.dtmm;

import android.content.Context;

import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.debug.Debug;

public class Blade extends Trap{
	
	private BuildableBitmapTextureAtlas bladeTexture;
	private TiledSprite bladeSprite;
	private Rectangle shape;
	
	private boolean showBorders = false;
	private int currentAngle;
	/**
	 * Angles are in degrees. The sign of speedAngle matches the direction from startAngle to
	 * endAngle. newSpeed is a pending step that slash copies in, so setSpeed never changes a swing
	 * in progress.
	 */
	private int startAngle, endAngle, speedAngle, newSpeed;
	private long changeTimeout;
	/**
	 * Starts false, and onUpdate flips it before each swing. So the first swing goes toward
	 * endAngle and the next one returns to startAngle.
	 */
	private boolean dirMove;
	
	// time of the last movement step
	private long updatePoint;
	
	// halt during usable
	private boolean halt;
	/**
	 * Set by stop: once more than stopTimeout ms have passed since stopPoint, the next finished
	 * swing disables the trap.
	 */
	private long stopTimeout, stopPoint;
	
	private Sound slashSfx;
	
	private static final int ATLAS_WIDTH = 800, ATLAS_HEIGHT = 480, ATLAS_COLS = 1, ATLAS_ROWS = 2;
	private static final int BLADE_MOVE_TO = 20;
	/**
	 * The hit rectangle is trimmed by 26% of the height at top and bottom and by 4% of the width
	 * on one side. For example, an 800×240 tile gives offsets of 62 and 32 and a 768×116
	 * rectangle.
	 */
	private static final float BORDERS_OFFSET = 0.26f;
	
	private static final float WIDTH_OFFSET = 0.04f;
	

	
	public Blade(BaseGameActivity game, TrapPos position, String txName, String soundName) {
		
		TextureManager tManager = game.getTextureManager();
		VertexBufferObjectManager vbom = game.getVertexBufferObjectManager();
		Context context = game.getApplicationContext();
		
		bladeTexture = new BuildableBitmapTextureAtlas(tManager, ATLAS_WIDTH, ATLAS_HEIGHT, TextureOptions.BILINEAR);
		TiledTextureRegion bladeRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bladeTexture, context, txName, ATLAS_COLS, ATLAS_ROWS);
		
		// The sound is loaded only when SOUND_ON is true, which is the default. If loading fails,
		// slashSfx stays null, and onUpdate and clear check for that.
		ObscuredSharedPreferences options = new ObscuredSharedPreferences(context, context.getSharedPreferences("opt.dat", Context.MODE_PRIVATE));
		boolean isSound = options.getBoolean("SOUND_ON", true);
		
		if(isSound) {
			try {
				slashSfx = SoundFactory.createSoundFromAsset(game.getSoundManager(), game, soundName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
            bladeTexture.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            bladeTexture.load();
            
        } catch (ITextureAtlasBuilder.TextureAtlasBuilderException e){
            Debug.e(e);
        }
		
		state = TrapStates.Disabled;
		
		bladeSprite = new TiledSprite(0f, 0f, bladeRegion, vbom);
		bladeSprite.setIgnoreUpdate(true);
		
		int spriteHeight = (int)bladeSprite.getHeight();
		int spriteWidth = (int)bladeSprite.getWidth();
		
		int borderOffset = (int) (spriteHeight * BORDERS_OFFSET);
		int biteOffset = (int) (spriteWidth * WIDTH_OFFSET);
		int shapeLeft = 0, shapeWidth = spriteWidth - biteOffset;
		
		if(position == TrapPos.RightTop || position == TrapPos.RightCenter || position == TrapPos.RightBottom)
			shapeLeft = biteOffset;
		
		shape = new Rectangle(shapeLeft, borderOffset, shapeWidth, spriteHeight - borderOffset * 2, vbom) ;
		shape.setVisible(showBorders);
		shape.setIgnoreUpdate(true);
		bladeSprite.attachChild(shape);
		setPosition(position);
	}
	
	
	@Override
	public TiledSprite getSprite() {
		return bladeSprite;
	}
	
	/**
	 * updatePoint is the time of the last movement step (zero before any move), so the slash delay
	 * counts from there rather than from the slash call.
	 */
	@Override
	public void onUpdate() {
		long curTime = System.currentTimeMillis();
		if(state == TrapStates.Wait) {
			if( (curTime - updatePoint) > changeTimeout ) {
				// start moving
				state = TrapStates.Moving;
				dirMove = !dirMove;
				updatePoint = curTime;
				// play sound
				if(slashSfx != null) {
					slashSfx.play();
				}
			}
		} else if(state == TrapStates.Moving && ( (curTime - updatePoint) > BLADE_MOVE_TO ) ) {
			// do movement
			if(dirMove) {
				currentAngle = currentAngle + speedAngle;
				// The forward test compares magnitudes, so it works for both signs. LeftTop goes
				// 0, 2, 4 … and clamps at 90 after 45 steps, while RightTop mirrors it down to
				// -90. LeftCenter passes through 0 on its way from -90 to 90 and stops after 60
				// steps of 3.
				if(Math.abs(currentAngle) >= Math.abs(endAngle)) {
					// complete move
					if(halt && ( (curTime - stopPoint) > stopTimeout) ) {
						state = TrapStates.Disabled;
					} else {
						state = TrapStates.Ready;
					}
					currentAngle = endAngle;
				}
			} else {
				currentAngle = currentAngle - speedAngle;
				// The return swing subtracts the step, so the sign of endAngle decides from which
				// side startAngle is reached. With endAngle -90 the angle rises back; with 90 it
				// falls. For example, LeftCenter falls 90, 87 … to -90.
				if(endAngle < 0) {
					if(currentAngle >= startAngle) {
						// complete move
						if(halt && ( (curTime - stopPoint) > stopTimeout) ) {
							state = TrapStates.Disabled;
						} else {
							state = TrapStates.Ready;
						}
						currentAngle = startAngle;
					}
				} else {
					if(currentAngle <= startAngle) {
						// complete move
						if(halt && ( (curTime - stopPoint) > stopTimeout) ) {
							state = TrapStates.Disabled;
						} else {
							state = TrapStates.Ready;
						}
						currentAngle = startAngle;
					}
				}
			}
			// The rotation is applied on every step, including the clamped last one.
			bladeSprite.setRotation(currentAngle);
			updatePoint = curTime;
		}
	}

	@Override
	public void slash(long timeout) {
		// Copies in any speed stored by setSpeed and enters Wait, whatever the current state is.
		if(speedAngle != newSpeed) {
			speedAngle = newSpeed;
		}
		changeTimeout = timeout;
		state = TrapStates.Wait;
	}
	
	@Override
	public void start() {
		halt = false;
		if(state == TrapStates.Disabled) {
			state = TrapStates.Ready;
		}
	}

	@Override
	public void stop(long timeout) {
		stopTimeout = timeout;
		stopPoint = System.currentTimeMillis();
		halt = true;	
	}
	
	/**
	 * The shape is a child of the sprite, so it follows its position and rotation. A hit switches
	 * the sprite to tile 1, the second row of the atlas.
	 */
	@Override
	public boolean isCollision(int x, int y) {
		// check finger position on blade shape
		boolean result = true;
		if(shape.contains(x, y)) {
			bladeSprite.setCurrentTileIndex(1);
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Offsets use the unscaled height. Left cases pivot on x = 0, while the horizontally flipped
	 * right cases pivot on the sprite's width. Top cases sit at y = -height, bottom cases at y =
	 * 1280, and side cases are centred on y = 640.
	 */
	private void setPosition(TrapPos trapPos) {
		float spriteHeight = bladeSprite.getHeight();
		
		switch (trapPos) {
			// edges
			case LeftTop:
				bladeSprite.setPosition(-spriteHeight/2, -spriteHeight);
				startAngle = 0;
				endAngle = 90;
				speedAngle = 2;
				// set fresh position
				currentAngle = startAngle;
				bladeSprite.setRotationCenterX(0f);
				break;
				
			case RightTop:
				bladeSprite.setFlippedHorizontal(true);
				bladeSprite.setPosition(spriteHeight/2, -spriteHeight);
				startAngle = 0;
				endAngle = -90;
				speedAngle = -2;
				// set fresh position
				currentAngle = startAngle;
				bladeSprite.setRotationCenterX(bladeSprite.getWidth());
				break;
				
			case LeftBottom:
				bladeSprite.setPosition(-spriteHeight/2, 1280f);
				startAngle = 0;
				endAngle = -90;
				speedAngle = -2;
				// set fresh position
				currentAngle = startAngle;
				bladeSprite.setRotationCenterX(0f);
				break;
				
			case RightBottom:
				bladeSprite.setFlippedHorizontal(true);
				bladeSprite.setPosition(spriteHeight/2, 1280f);
				startAngle = 0;
				endAngle = 90;
				speedAngle = 2;
				// set fresh position
				currentAngle = startAngle;
				bladeSprite.setRotationCenterX(bladeSprite.getWidth());
				break;
				
				// side
			case LeftCenter:
				// Side cases rotate to their start angle at once; edge cases start at 0 and need
				// no rotation.
				bladeSprite.setPosition(-spriteHeight/2, 640f - spriteHeight/2);
				startAngle = -90;
				endAngle = 90;
				speedAngle = 3;
				// set fresh position
				currentAngle = startAngle;
				bladeSprite.setRotationCenterX(0f);
				bladeSprite.setRotation(currentAngle);
				break;
				
			case RightCenter:
				bladeSprite.setFlippedHorizontal(true);
				bladeSprite.setPosition(spriteHeight/2, 640f - spriteHeight/2);
				startAngle = 90;
				endAngle = -90;
				speedAngle = -3;
				// set fresh position
				currentAngle = startAngle;
				bladeSprite.setRotationCenterX(bladeSprite.getWidth());
				bladeSprite.setRotation(currentAngle);
				break;
			default:
				break;
		}
		// Any position not listed leaves the angles and the step at zero, so newSpeed is 0 too.
		newSpeed = speedAngle;
	}
	
	@Override
	public void setSpeed(int speedAngle) {
		// The value is only stored here; it takes effect at the next slash.
		newSpeed = speedAngle;
	}

	@Override
	public void clear() {
		// Nulling the sound keeps a repeated clear from releasing it twice.
		bladeTexture.unload();
		if(slashSfx != null) {
			slashSfx.release();
			slashSfx = null;
		}
	}
}
