// Stand-in for AndEngine (GLES2 API), which no registry here serves: a font of a Typeface at a size.
// There is no renderer, so loading uploads nothing.
package org.andengine.opengl.font;

import android.graphics.Typeface;

public class Font {

	private final Typeface mTypeface;
	private final float mSize;

	public Font(Typeface typeface, float size) {
		mTypeface = typeface;
		mSize = size;
	}

	public void load() {
	}
}
