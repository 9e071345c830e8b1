// Stand-in for AndEngine (GLES2 API), which no registry here serves: the texture manager.
package org.andengine.opengl.texture;

public class TextureManager {
}
