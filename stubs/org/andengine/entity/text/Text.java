// Stand-in for AndEngine (GLES2 API), which no registry here serves: a text entity.
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends Entity {

	private volatile CharSequence mText;

	public Text(float x, float y, Font font, CharSequence text, int charactersMaximum,
			VertexBufferObjectManager vbom) {
		super(x, y, 0, 0);
		mText = text;
	}

	public CharSequence getText() {
		return mText;
	}

	public void setText(CharSequence text) {
		mText = text;
	}
}
