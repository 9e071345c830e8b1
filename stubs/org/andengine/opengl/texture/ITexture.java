// Stand-in for AndEngine (GLES2 API), which no registry here serves: a texture. There is no renderer,
// so loading and unloading upload nothing.
package org.andengine.opengl.texture;

public interface ITexture {

	void load();

	void unload();
}
