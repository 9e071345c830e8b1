// Stand-in for AndEngine (GLES2 API), which no registry here serves: an atlas image source.
package org.andengine.opengl.texture.atlas.bitmap.source;

public interface IBitmapTextureAtlasSource {
}
