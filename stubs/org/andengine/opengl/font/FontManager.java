// Stand-in for AndEngine (GLES2 API), which no registry here serves: the font manager.
package org.andengine.opengl.font;

public class FontManager {
}
