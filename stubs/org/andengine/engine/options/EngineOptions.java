// Stand-in for AndEngine (GLES2 API), which no registry here serves: the engine's options. Audio,
// render, touch and wake lock options are taken and not acted on: the stand-in has sound and music
// always, draws nothing and reads single touches.
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;

public class EngineOptions {

	private final Camera mCamera;
	private final AudioOptions mAudioOptions = new AudioOptions();
	private final RenderOptions mRenderOptions = new RenderOptions();
	private final TouchOptions mTouchOptions = new TouchOptions();

	public EngineOptions(boolean fullscreen, ScreenOrientation screenOrientation,
			FillResolutionPolicy resolutionPolicy, Camera camera) {
		mCamera = camera;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public AudioOptions getAudioOptions() {
		return mAudioOptions;
	}

	public RenderOptions getRenderOptions() {
		return mRenderOptions;
	}

	public TouchOptions getTouchOptions() {
		return mTouchOptions;
	}

	public EngineOptions setWakeLockOptions(WakeLockOptions wakeLockOptions) {
		return this;
	}

	public static class AudioOptions {
		public AudioOptions setNeedsMusic(boolean needsMusic) {
			return this;
		}

		public AudioOptions setNeedsSound(boolean needsSound) {
			return this;
		}
	}

	public static class RenderOptions {
		public RenderOptions setDithering(boolean dithering) {
			return this;
		}
	}

	public static class TouchOptions {
		public TouchOptions setNeedsMultiTouch(boolean needsMultiTouch) {
			return this;
		}
	}
}
