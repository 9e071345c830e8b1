// Stand-in for AndEngine (GLES2 API), which no registry here serves.
package org.andengine.engine.options;

public enum WakeLockOptions {
	SCREEN_ON
}
