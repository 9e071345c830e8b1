// Stand-in for AndEngine (GLES2 API), which no registry here serves: a modifier that changes an entity
// over time.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public interface IEntityModifier {

	/** Advances by up to secondsElapsed and returns the seconds it used. */
	float onUpdate(float secondsElapsed, IEntity item);

	boolean isFinished();

	void reset();
}
