// Stand-in for AndEngine (GLES2 API), which no registry here serves.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveYModifier extends EntityModifier {

	public MoveYModifier(float duration, float fromY, float toY) {
		super(duration, fromY, toY, 0, 0);
	}

	@Override
	protected void onSetValues(IEntity item, float y, float unused) {
		item.setPosition(item.getX(), y);
	}
}
