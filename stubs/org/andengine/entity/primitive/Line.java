// Stand-in for AndEngine (GLES2 API), which no registry here serves: a line from (x1, y1) to (x2, y2).
package org.andengine.entity.primitive;

import org.andengine.entity.Entity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Line extends Entity {

	public Line(float x1, float y1, float x2, float y2, VertexBufferObjectManager vbom) {
		setPosition(x1, y1, x2, y2);
	}

	public void setPosition(float x1, float y1, float x2, float y2) {
		setPosition(x1, y1);
		mWidth = x2 - x1;
		mHeight = y2 - y1;
	}

	/** Only the drawn width, and nothing is drawn. */
	public void setLineWidth(float lineWidth) {
	}
}
