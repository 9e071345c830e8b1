/*
 * Drives a trap whose tiled sprite slides in horizontally from one side of the screen, reaches an
 * end position and retracts, all on one slash. The constructor loads the texture and the optional
 * sound, attaches an invisible hit rectangle to the sprite, and calls setPosition to pick the
 * start and end positions and the speeds for that side. slash arms a Wait state with a delay.
 * onUpdate then starts the move and steps the position every 20 ms, forward and back, before
 * settling in Ready, or in Disabled once a stop timeout has passed. isCollision tests touch points
 * against the hit rectangle, and clear frees the texture and the sound.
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

public class Axe extends Trap {

	private BuildableBitmapTextureAtlas bladeTexture;
	private TiledSprite bladeSprite;
	private Rectangle shape;
	
	private boolean showBorders = false;
	/**
	 * Horizontal sprite positions in pixels: startPos lies off screen and endPos is where the
	 * blade turns back. currentPos is clamped to one of these two at each turn, so an overshooting
	 * step never shows.
	 */
	private int startPos, endPos, currentPos;
	/**
	 * Pixels per movement step. The sign of speedForward points from startPos toward endPos, and
	 * speedReverse points back. newSpeed is a pending forward speed that slash copies in, so
	 * setSpeed never alters a swing that is already running.
	 */
	private int speedForward, speedReverse, newSpeed;
	private long changeTimeout;
	private boolean dirMove;
	
	// halt during usable
	private boolean halt;
	/**
	 * Set by stop: the trap keeps working until stopTimeout ms after stopPoint, and after that it
	 * disables itself at the end of the next full swing.
	 */
	private long stopTimeout, stopPoint;
	
	/**
	 * Time of the last state change or movement step. Both the slash delay and the 20 ms step
	 * interval are measured from it.
	 */
	private long updatePoint;
	
	private Sound slashSfx;
	
	private static final int ATLAS_WIDTH = 470, ATLAS_HEIGHT = 1180, ATLAS_COLS = 1, ATLAS_ROWS = 2;
	private static final int BLADE_MOVE_TO = 20;
	private static final float BORDERS_OFFSET = 0.1f;
	
	private static final float WIDTH_OFFSET = 0.18f;
	
	public Axe(BaseGameActivity game, TrapPos position, String txName, String soundName) {
		
		TextureManager tManager = game.getTextureManager();
		VertexBufferObjectManager vbom = game.getVertexBufferObjectManager();
		Context context = game.getApplicationContext();
		
		bladeTexture = new BuildableBitmapTextureAtlas(tManager, ATLAS_WIDTH, ATLAS_HEIGHT, TextureOptions.BILINEAR);
		TiledTextureRegion bladeRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bladeTexture, context, txName, ATLAS_COLS, ATLAS_ROWS);
		
		// The sound is only loaded when the SOUND_ON option is true, which is also the default. If
		// loading fails, slashSfx stays null, which onUpdate and clear check for.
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
            // A failed atlas build is only logged, and construction carries on.
            bladeTexture.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            bladeTexture.load();
            
        } catch (ITextureAtlasBuilder.TextureAtlasBuilderException e){
            Debug.e(e);
        }
		
		state = TrapStates.Disabled;
		dirMove = true;
		
		bladeSprite = new TiledSprite(0f, 0f, bladeRegion, vbom);
		bladeSprite.setIgnoreUpdate(true);
		
		int spriteHeight = (int)bladeSprite.getHeight();
		int spriteWidth = (int)bladeSprite.getWidth();
		
		// The hit rectangle is trimmed by 10% of the height at top and bottom and by 18% of the
		// width on one side. For example, a 470×590 tile gives borderOffset 59, biteOffset 84 and
		// a 386×472 rectangle.
		int borderOffset = (int) (spriteHeight * BORDERS_OFFSET);
		int biteOffset = (int) (spriteWidth * WIDTH_OFFSET);
		int shapeLeft = 0, shapeWidth = spriteWidth - biteOffset;
		
		// For right-hand positions the trimmed strip is taken from the left edge instead of the
		// right.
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
	 * Ends a swing: snaps back to startPos, flips the direction so the next slash goes forward
	 * again, and lets the engine skip the sprite's updates. The trap becomes Disabled only when
	 * stop was called and its timeout has run out; otherwise it becomes Ready.
	 */
	private void switchToForward(long curTime) {
		currentPos = startPos;
		dirMove = !dirMove;
		if(halt && ( (curTime - stopPoint) > stopTimeout) ) {
			state = TrapStates.Disabled;
		} else {
			state = TrapStates.Ready;
		}
		bladeSprite.setIgnoreUpdate(true);		
	}
	
	private void switchToReverse() {
		dirMove = !dirMove;
		currentPos = endPos;
	}
	
	/**
	 * updatePoint holds the time of the last movement step (zero before any move), so the slash
	 * delay counts from there rather than from the slash call. On the first slash the delay has
	 * therefore already passed.
	 */
	@Override
	public void onUpdate() {
		long curTime = System.currentTimeMillis();
		if(state == TrapStates.Wait) {
			if( (curTime - updatePoint) > changeTimeout ) {
				// start moving
				bladeSprite.setIgnoreUpdate(false);
				state = TrapStates.Moving;
				updatePoint = curTime;
				// play sound
				if(slashSfx != null) {
					slashSfx.play();
				}
			}
		} else if(state == TrapStates.Moving && ( (curTime - updatePoint) > BLADE_MOVE_TO ) ) {
			// do movement
			if(dirMove) {
				currentPos = currentPos + speedForward;
				// A positive startPos marks the right side, where forward motion decreases x, so
				// the end test is flipped. For example, RightCenter with a width of 400 runs 800,
				// 775 … down to 400 after 16 steps, then returns by 15 px per step until it is at
				// least 800.
				if(startPos > 0) {
					if(currentPos <= endPos) {
						// move reverse
						switchToReverse();
					}
				} else {
					if(currentPos >= endPos) {
						// move reverse
						switchToReverse();
					}
				}
			} else {
				currentPos = currentPos + speedReverse;
				if(startPos > 0) {
					if(currentPos >= startPos) {
						// move forward
						switchToForward(curTime);
					}
				} else {
					if(currentPos <= startPos) {
						// move forward
						switchToForward(curTime);
					}
				}
			}
			// Only x changes here; y keeps the value set in setPosition.
			updatePoint = curTime;
			bladeSprite.setPosition(currentPos, bladeSprite.getY());
		}
	}

	/**
	 * Picks up any speed stored by setSpeed and enters Wait whatever the current state is. Only
	 * the forward speed is replaced; the reverse speed keeps its value.
	 */
	@Override
	public void slash(long timeout) {
		if(speedForward != newSpeed) {
			speedForward = newSpeed;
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

	/**
	 * Only records the halt. The state change to Disabled happens in switchToForward.
	 */
	@Override
	public void stop(long timeout) {
		stopTimeout = timeout;
		stopPoint = System.currentTimeMillis();
		halt = true;	
	}

	/**
	 * The shape is a child of the sprite, so it moves with it. A hit also switches the sprite to
	 * tile 1, the second row of the atlas.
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
	 * Uses the scaled size. Only LeftCenter and RightCenter are handled; any other position leaves
	 * the positions and speeds at zero, so newSpeed becomes 0 as well.
	 */
	private void setPosition(TrapPos position) {
		
		int spriteHeight = (int)bladeSprite.getHeightScaled();
		int spriteWidth = (int)bladeSprite.getWidthScaled();
		
		switch (position) {
			case LeftCenter:
				// Starts one sprite width off the left edge, moves right 25 px per step until x
				// reaches 0, then goes back 15 px per step.
				startPos = -spriteWidth;
				endPos = 0;
				speedForward = 25;
				speedReverse = -15;
				// set fresh position
				currentPos = startPos;
				// 640 - height/2 centres the sprite vertically on y = 640.
				bladeSprite.setPosition(startPos, 640 - spriteHeight/2);
				break;
				
			case RightCenter:
				bladeSprite.setFlippedHorizontal(true);
				bladeSprite.setFlippedVertical(true);
				
				startPos = 800;
				endPos = (int) (800f - bladeSprite.getWidth());
				speedForward = -25;
				speedReverse = 15;
				// set fresh position
				currentPos = startPos;
				bladeSprite.setPosition(startPos, 640 - spriteHeight/2);
				break;
				
			default:
				break;
		}
		newSpeed = speedForward;
	}

	@Override
	public void clear() {
		// Nulling the sound keeps a second clear from releasing it again.
		bladeTexture.unload();
		if(slashSfx != null) {
			slashSfx.release();
			slashSfx = null;
		}
	}

	/**
	 * The value is only stored here; it takes effect at the next slash.
	 */
	@Override
	public void setSpeed(int speed) {
		newSpeed = speed;
	}

}
