// Stand-in for AndEngine (GLES2 API), which no registry here serves.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveModifier extends EntityModifier {

	public MoveModifier(float duration, float fromX, float toX, float fromY, float toY) {
		super(duration, fromX, toX, fromY, toY);
	}

	@Override
	protected void onSetValues(IEntity item, float x, float y) {
		item.setPosition(x, y);
	}
}
