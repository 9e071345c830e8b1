// Stand-in for AndEngine (GLES2 API), which no registry here serves: runs its modifiers one after the
// other.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier implements IEntityModifier {

	private final IEntityModifier[] mEntityModifiers;
	private int mCurrent;

	/**
	 * With no modifiers this stub is finished at once, while AndEngine throws
	 * IllegalArgumentException.
	 */
	public SequenceEntityModifier(IEntityModifier... entityModifiers) {
		mEntityModifiers = entityModifiers;
	}

	@Override
	public float onUpdate(float secondsElapsed, IEntity item) {
		float used = 0;
		while (used < secondsElapsed && mCurrent < mEntityModifiers.length) {
			used += mEntityModifiers[mCurrent].onUpdate(secondsElapsed - used, item);
			if (mEntityModifiers[mCurrent].isFinished()) {
				mCurrent++;
			}
		}
		return used;
	}

	@Override
	public boolean isFinished() {
		return mCurrent == mEntityModifiers.length;
	}

	@Override
	public void reset() {
		mCurrent = 0;
		for (IEntityModifier entityModifier : mEntityModifiers) {
			entityModifier.reset();
		}
	}
}
