// Stand-in for AndEngine (GLES2 API), which no registry here serves: the vertex buffer manager.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
