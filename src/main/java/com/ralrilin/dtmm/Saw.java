/*
 * Drives a spinning blade that slides in from a screen edge and back. slash arms it. onUpdate
 * waits out the delay, then steps the blade to its end position and back at half speed while it
 * spins and the sound plays. Afterwards the trap is Ready again, or Disabled if a stop's timeout
 * has passed. start, stop and setSpeed only set values that onUpdate or slash read later.
 */
package com.ralrilin.dtmm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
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

public class Saw extends Trap {

	/**
	 * Minimum gap in ms between position steps.
	 */
	private static final int BLADE_MOVE_TO = 20;
	private static final float BLADE_SCALE = 1.2f;
	private static final int ATLAS_WIDTH = 400;
	private static final int ATLAS_HEIGHT = 800;
	/**
	 * One column of two 400 by 400 tiles; isCollision switches to tile 1.
	 */
	private static final int ATLAS_ROWS = 2;
	private static final int ATLAS_COLS = 1;

	private BuildableBitmapTextureAtlas bladeTexture;
	/**
	 * One full turn per second, repeated; registered for the move, removed on return.
	 */
	private LoopEntityModifier rotation = new LoopEntityModifier(new RotationModifier(1, 0, 360));
	private Sound slashSfx;

	private long changeTimeout;
	private int currentPos, startPos, endPos, speedForward, speedReverse, newSpeed;
	private boolean dirMove, halt;
	private long updatePoint, stopPoint, stopTimeout;
	private TiledSprite bladeSprite;

	public Saw(BaseGameActivity game, TrapPos position, String txName, String soundName) {
		TextureManager tManager = game.getTextureManager();
		VertexBufferObjectManager vbom = game.getVertexBufferObjectManager();
		Context context = game.getApplicationContext();

		bladeTexture = new BuildableBitmapTextureAtlas(tManager, ATLAS_WIDTH, ATLAS_HEIGHT, TextureOptions.BILINEAR);
		final TiledTextureRegion bladeRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bladeTexture,
				context, txName, ATLAS_COLS, ATLAS_ROWS);

		SharedPreferences opt = new ObscuredSharedPreferences(context, context.getSharedPreferences(ResourcesLoader.OPT_FILE_NAME,
				Context.MODE_PRIVATE));
		if (opt.getBoolean("SOUND_ON", true)) {
			try {
				slashSfx = SoundFactory.createSoundFromAsset(game.getSoundManager(), game, soundName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			bladeTexture.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
			bladeTexture.load();
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException error) {
			Debug.e(error);
		}

		state = TrapStates.Disabled;
		dirMove = true;

		bladeSprite = new TiledSprite(0, 0, bladeRegion, vbom);
		bladeSprite.setIgnoreUpdate(true);
		bladeSprite.setScale(BLADE_SCALE);

		setPosition(position);
	}

	@Override
	public TiledSprite getSprite() {
		return bladeSprite;
	}

	/**
	 * Called when the blade is back at the start. A pending stop disables the trap only if more
	 * than stopTimeout ms have passed since stop; otherwise halt stays set for the next return.
	 */
	private void switchToForward(long current) {
		currentPos = startPos;
		dirMove = !dirMove;
		if (halt && (current - stopPoint > stopTimeout)) {
			state = TrapStates.Disabled;
		} else {
			state = TrapStates.Ready;
		}
		bladeSprite.setIgnoreUpdate(true);
		bladeSprite.unregisterEntityModifier(rotation);
	}

	private void switchToReverse() {
		dirMove = !dirMove;
		currentPos = endPos;
	}

	@Override
	public void onUpdate() {
		final long current = System.currentTimeMillis();
		// The delay counts from updatePoint, the last movement step or launch, not from the slash
		// call.
		if (state == TrapStates.Wait) {
			if (current - updatePoint > changeTimeout) {
				bladeSprite.setIgnoreUpdate(false);
				bladeSprite.registerEntityModifier(rotation);
				state = TrapStates.Moving;
				updatePoint = current;
				if (slashSfx != null) {
					slashSfx.play();
				}
			}
			return;
		}
		if (state == TrapStates.Moving) {
			if (current - updatePoint > BLADE_MOVE_TO) {
				if (dirMove) {
					currentPos += speedForward;
					// A positive start marks a right-side blade moving left, so the end test flips
					// with it. Overshoot is clamped by the switch methods.
					if (startPos > 0) {
						if (currentPos <= endPos) {
							switchToReverse();
						}
					} else {
						if (currentPos >= endPos) {
							switchToReverse();
						}
					}
				} else {
					currentPos += speedReverse;
					if (startPos > 0) {
						if (currentPos >= startPos) {
							switchToForward(current);
						}
					} else {
						if (currentPos <= startPos) {
							switchToForward(current);
						}
					}
				}
				updatePoint = current;
				bladeSprite.setPosition(currentPos, bladeSprite.getY());
			}
			return;
		}
	}

	@Override
	public void slash(long timeout) {
		// The return speed is half the new speed with the opposite sign, truncated: -15 gives 7.
		// The sign must suit the side.
		if (speedForward != newSpeed) {
			speedForward = newSpeed;
			speedReverse = -speedForward / 2;
		}
		changeTimeout = timeout;
		state = TrapStates.Wait;
	}

	@Override
	public void start() {
		halt = false;
		// The cleared halt cancels any pending stop, even in Wait or Moving.
		if (state == TrapStates.Disabled) {
			state = TrapStates.Ready;
		}
	}

	@Override
	public void stop(long timeout) {
		stopTimeout = timeout;
		stopPoint = System.currentTimeMillis();
		halt = true;
	}

	@Override
	public boolean isCollision(int x, int y) {
		if (bladeSprite.contains(x, y)) {
			bladeSprite.setCurrentTileIndex(1);
			return true;
		}
		return false;
	}

	private void setPosition(TrapPos pos) {
		final int bHeight = (int) bladeSprite.getHeightScaled();
		final int bWidth = (int) bladeSprite.getWidthScaled();

		// Example for RightCenter: startPos = 800 + 400*0.2 = 880, y = 640 - 480/2 = 400. The
		// blade goes out in 30 steps of 16 and back in 60 steps of 8. Other positions leave all at
		// 0.
		switch (pos) {
		case RightCenter:
			startPos = (int) (800 + bladeSprite.getWidth() * (BLADE_SCALE - 1));
			endPos = 400;
			speedForward = -16;
			speedReverse = 8;
			currentPos = startPos;
			bladeSprite.setPosition(startPos, 640 - bHeight / 2);
			break;
		case LeftCenter:
			startPos = -bWidth;
			endPos = 0;
			speedForward = 16;
			speedReverse = -8;
			currentPos = startPos;
			bladeSprite.setPosition(startPos, 640 - bHeight / 2);
			break;
		default:
			break;
		}
		newSpeed = speedForward;
	}

	@Override
	public void clear() {
		bladeTexture.unload();
		if (slashSfx != null) {
			slashSfx.release();
			slashSfx = null;
		}
	}

	@Override
	public void setSpeed(int speed) {
		// Stored only; the next slash applies it.
		newSpeed = speed;
	}
}
