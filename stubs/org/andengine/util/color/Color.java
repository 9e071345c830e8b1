// Stand-in for AndEngine (GLES2 API), which no registry here serves: a colour.
package org.andengine.util.color;

public class Color {

	public static final Color WHITE = new Color(1, 1, 1);

	public Color(float red, float green, float blue) {
	}
}
