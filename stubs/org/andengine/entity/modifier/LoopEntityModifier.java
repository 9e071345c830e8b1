// Stand-in for AndEngine (GLES2 API), which no registry here serves: repeats a modifier endlessly or a
// number of times, telling its listener when each loop starts and finishes.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.LoopModifier;

public class LoopEntityModifier extends LoopModifier<IEntity> implements IEntityModifier {

	private final IEntityModifier mEntityModifier;
	private final int mLoopCount;
	private int mLoop;
	private boolean mLoopStarted;
	private ILoopModifierListener<IEntity> mLoopModifierListener;

	public LoopEntityModifier(IEntityModifier entityModifier) {
		this(entityModifier, LOOP_CONTINUOUS);
	}

	public LoopEntityModifier(IEntityModifier entityModifier, int loopCount) {
		mEntityModifier = entityModifier;
		mLoopCount = loopCount;
	}

	public void setLoopModifierListener(ILoopModifierListener<IEntity> loopModifierListener) {
		mLoopModifierListener = loopModifierListener;
	}

	@Override
	public float onUpdate(float secondsElapsed, IEntity item) {
		float used = 0;
		while (used < secondsElapsed && !isFinished()) {
			if (!mLoopStarted) {
				mLoopStarted = true;
				if (mLoopModifierListener != null) {
					mLoopModifierListener.onLoopStarted(this, mLoop, mLoopCount);
				}
			}
			used += mEntityModifier.onUpdate(secondsElapsed - used, item);
			if (mEntityModifier.isFinished()) {
				if (mLoopModifierListener != null) {
					mLoopModifierListener.onLoopFinished(this, mLoop, mLoopCount);
				}
				mLoop++;
				mLoopStarted = false;
				if (!isFinished()) {
					mEntityModifier.reset();
				}
			}
		}
		return used;
	}

	@Override
	public boolean isFinished() {
		return mLoopCount != LOOP_CONTINUOUS && mLoop >= mLoopCount;
	}

	@Override
	public void reset() {
		mLoop = 0;
		mLoopStarted = false;
		mEntityModifier.reset();
	}
}
