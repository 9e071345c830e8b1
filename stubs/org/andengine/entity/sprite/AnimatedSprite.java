// Stand-in for AndEngine (GLES2 API), which no registry here serves: a tiled sprite that steps through
// a range of tiles, each shown for its own duration, once, a number of extra times or endlessly.
// The listener hears the start, each frame change, each loop's end and the finish; the finish call
// may start the next animation.
package org.andengine.entity.sprite;

import java.util.Arrays;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends TiledSprite {

	public static final int LOOP_CONTINUOUS = -1;

	private long[] mFrameDurations;
	private int mFirstTileIndex;
	private int mFrame;
	private int mLoopCount;
	private int mRemainingLoopCount;
	private float mFrameMilliseconds;
	private boolean mAnimationRunning;
	private boolean mAnimationStarted;
	private IAnimationListener mAnimationListener;

	public interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite animatedSprite, int initialLoopCount);

		void onAnimationFrameChanged(AnimatedSprite animatedSprite, int oldFrameIndex, int newFrameIndex);

		void onAnimationLoopFinished(AnimatedSprite animatedSprite, int remainingLoopCount, int initialLoopCount);

		void onAnimationFinished(AnimatedSprite animatedSprite);
	}

	public AnimatedSprite(float x, float y, TiledTextureRegion tiledTextureRegion, VertexBufferObjectManager vbom) {
		super(x, y, tiledTextureRegion, vbom);
	}

	/** Every tile of the region, each for the same time. */
	public void animate(long frameDuration, boolean loop) {
		final long[] frameDurations = new long[getTileCount()];
		Arrays.fill(frameDurations, frameDuration);
		animate(frameDurations, 0, frameDurations.length - 1, loop);
	}

	public void animate(long[] frameDurations, int firstTileIndex, int lastTileIndex, boolean loop) {
		animate(frameDurations, firstTileIndex, lastTileIndex, loop, null);
	}

	public void animate(long[] frameDurations, int firstTileIndex, int lastTileIndex, boolean loop,
			IAnimationListener animationListener) {
		animate(frameDurations, firstTileIndex, lastTileIndex, loop ? LOOP_CONTINUOUS : 0, animationListener);
	}

	/** Plays the tiles firstTileIndex to lastTileIndex once and then loopCount times more. */
	public synchronized void animate(long[] frameDurations, int firstTileIndex, int lastTileIndex, int loopCount,
			IAnimationListener animationListener) {
		mFrameDurations = Arrays.copyOf(frameDurations, lastTileIndex - firstTileIndex + 1);
		mFirstTileIndex = firstTileIndex;
		mFrame = 0;
		mLoopCount = mRemainingLoopCount = loopCount;
		mFrameMilliseconds = 0;
		mAnimationListener = animationListener;
		mAnimationStarted = false;
		mAnimationRunning = true;
		setCurrentTileIndex(firstTileIndex);
	}

	@Override
	protected synchronized void onManagedUpdate(float secondsElapsed) {
		if (!mAnimationRunning) {
			return;
		}
		final IAnimationListener listener = mAnimationListener;
		if (!mAnimationStarted) {
			mAnimationStarted = true;
			if (listener != null) {
				listener.onAnimationStarted(this, mLoopCount);
			}
		}
		mFrameMilliseconds += secondsElapsed * 1000;
		while (mFrameMilliseconds >= mFrameDurations[mFrame]) {
			mFrameMilliseconds -= mFrameDurations[mFrame];
			final int oldTileIndex = getCurrentTileIndex();
			if (++mFrame == mFrameDurations.length) {
				mFrame = 0;
				if (mLoopCount != LOOP_CONTINUOUS && --mRemainingLoopCount < 0) {
					mAnimationRunning = false;
					if (listener != null) {
						listener.onAnimationFinished(this);
					}
					return;
				}
				if (listener != null) {
					listener.onAnimationLoopFinished(this, mRemainingLoopCount, mLoopCount);
				}
			}
			setCurrentTileIndex(mFirstTileIndex + mFrame);
			if (listener != null) {
				listener.onAnimationFrameChanged(this, oldTileIndex, getCurrentTileIndex());
			}
		}
	}
}
