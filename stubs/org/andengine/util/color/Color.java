// Stand-in for AndEngine (GLES2 API), which no registry here serves: a colour.
package org.andengine.util.color;

public class Color {

	public static final Color WHITE = new Color(1, 1, 1);

	private final float mRed;
	private final float mGreen;
	private final float mBlue;

	public Color(float red, float green, float blue) {
		mRed = red;
		mGreen = green;
		mBlue = blue;
	}
}
