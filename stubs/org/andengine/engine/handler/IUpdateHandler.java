// Stand-in for AndEngine (GLES2 API), which no registry here serves: a per-frame callback.
package org.andengine.engine.handler;

public interface IUpdateHandler {

	void onUpdate(float secondsElapsed);

	void reset();
}
