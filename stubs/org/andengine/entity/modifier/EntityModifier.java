// Stand-in for AndEngine (GLES2 API), which no registry here serves: a modifier that moves up to two
// values from their start to their end over its duration, then calls onModifierFinished once.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class EntityModifier implements IEntityModifier {

	private final float mDuration;
	private final float mFromA;
	private final float mToA;
	private final float mFromB;
	private final float mToB;
	private float mSecondsElapsed;
	private boolean mFinished;

	protected EntityModifier(float duration, float fromA, float toA, float fromB, float toB) {
		mDuration = duration;
		mFromA = fromA;
		mToA = toA;
		mFromB = fromB;
		mToB = toB;
	}

	protected abstract void onSetValues(IEntity item, float a, float b);

	protected void onModifierFinished(IEntity item) {
	}

	@Override
	public float onUpdate(float secondsElapsed, IEntity item) {
		if (mFinished) {
			return 0;
		}
		float used = secondsElapsed;
		if (secondsElapsed >= mDuration - mSecondsElapsed) {
			used = mDuration - mSecondsElapsed;
			mFinished = true;
		}
		mSecondsElapsed = mFinished ? mDuration : mSecondsElapsed + used;
		final float percent = mFinished ? 1 : mSecondsElapsed / mDuration;
		onSetValues(item, mFromA + (mToA - mFromA) * percent, mFromB + (mToB - mFromB) * percent);
		if (mFinished) {
			onModifierFinished(item);
		}
		return used;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void reset() {
		mSecondsElapsed = 0;
		mFinished = false;
	}
}
