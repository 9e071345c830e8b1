// Stand-in for AndEngine (GLES2 API), which no registry here serves.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class AlphaModifier extends EntityModifier {

	public AlphaModifier(float duration, float fromAlpha, float toAlpha) {
		super(duration, fromAlpha, toAlpha, 0, 0);
	}

	@Override
	protected void onSetValues(IEntity item, float alpha, float unused) {
		item.setAlpha(alpha);
	}
}
