// Stand-in for AndEngine (GLES2 API), which no registry here serves: makes texture regions from asset
// images. A region is as large as its image, read from the asset's bounds; a tile is that size
// divided by the columns and rows.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.debug.Debug;

public class BitmapTextureAtlasTextureRegionFactory {

	private static String sAssetBasePath = "";

	public static void setAssetBasePath(String assetBasePath) {
		sAssetBasePath = assetBasePath;
	}

	public static TextureRegion createFromAsset(BitmapTextureAtlas bitmapTextureAtlas, Context context,
			String assetPath, int textureX, int textureY) {
		final BitmapFactory.Options bounds = readBounds(context, assetPath);
		return new TextureRegion(bounds.outWidth, bounds.outHeight);
	}

	public static TiledTextureRegion createTiledFromAsset(BuildableBitmapTextureAtlas buildableBitmapTextureAtlas,
			Context context, String assetPath, int tileColumns, int tileRows) {
		final BitmapFactory.Options bounds = readBounds(context, assetPath);
		return new TiledTextureRegion(bounds.outWidth / tileColumns, bounds.outHeight / tileRows,
				tileColumns * tileRows);
	}

	/** A missing image is logged and gives a region of size 0, as in the engine. */
	private static BitmapFactory.Options readBounds(Context context, String assetPath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			final InputStream in = context.getAssets().open(sAssetBasePath + assetPath);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			Debug.e(e);
		}
		return options;
	}
}
