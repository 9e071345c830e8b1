// Stand-in for AndEngine (GLES2 API), which no registry here serves: the loop modifier's listener.
package org.andengine.util.modifier;

public abstract class LoopModifier<T> {

	public static final int LOOP_CONTINUOUS = -1;

	public interface ILoopModifierListener<T> {
		void onLoopStarted(LoopModifier<T> loopModifier, int loop, int loopCount);

		void onLoopFinished(LoopModifier<T> loopModifier, int loop, int loopCount);
	}
}
