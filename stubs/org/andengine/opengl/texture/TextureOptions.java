// Stand-in for AndEngine (GLES2 API), which no registry here serves: texture filtering, which only a
// renderer would use.
package org.andengine.opengl.texture;

public class TextureOptions {

	public static final TextureOptions BILINEAR = new TextureOptions();
}
