// Stand-in for AndEngine (GLES2 API), which no registry here serves.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class RotationModifier extends EntityModifier {

	public RotationModifier(float duration, float fromRotation, float toRotation) {
		super(duration, fromRotation, toRotation, 0, 0);
	}

	@Override
	protected void onSetValues(IEntity item, float rotation, float unused) {
		item.setRotation(rotation);
	}
}
