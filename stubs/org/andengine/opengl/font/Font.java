// Stand-in for AndEngine (GLES2 API), which no registry here serves: a font.
// There is no renderer, so loading uploads nothing.
package org.andengine.opengl.font;

public class Font {

	public void load() {
	}
}
