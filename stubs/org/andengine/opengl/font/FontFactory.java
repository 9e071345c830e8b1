// Stand-in for AndEngine (GLES2 API), which no registry here serves: makes fonts from asset Typefaces.
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

public class FontFactory {

	private static String sAssetBasePath = "";

	public static void setAssetBasePath(String assetBasePath) {
		sAssetBasePath = assetBasePath;
	}

	public static Font createFromAsset(FontManager fontManager, ITexture texture, AssetManager assetManager,
			String assetPath, float size, boolean antiAlias, int color) {
		// Reads the font file, as the engine does; there is no renderer to hand it to.
		Typeface.createFromAsset(assetManager, sAssetBasePath + assetPath);
		return new Font();
	}
}
