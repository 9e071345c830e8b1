// Stand-in for AndEngine (GLES2 API), which no registry here serves: logging.
package org.andengine.util.debug;

import android.util.Log;

public class Debug {

	public static void e(Throwable throwable) {
		Log.e("AndEngine", throwable.getMessage(), throwable);
	}
}
