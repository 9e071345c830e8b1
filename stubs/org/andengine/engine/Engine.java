// Stand-in for AndEngine (GLES2 API), which no registry here serves: the engine. Its own update
// thread calls the scene's onUpdate about 30 times a second while started, and hands it the
// touches of the game View, scaled to the camera, so touches and updates never run at once.
package org.andengine.engine;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine implements View.OnTouchListener {

	private static final long UPDATE_INTERVAL_MS = 1000 / 30;

	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final MusicManager mMusicManager = new MusicManager();
	private final Queue<TouchEvent> mTouchEvents = new ConcurrentLinkedQueue<TouchEvent>();
	private final Thread mUpdateThread;
	private volatile boolean mRunning;
	private volatile Scene mScene;

	public Engine(EngineOptions engineOptions) {
		mCamera = engineOptions.getCamera();
		mUpdateThread = new Thread("UpdateThread") {
			@Override
			public void run() {
				long last = System.nanoTime();
				try {
					while (true) {
						Thread.sleep(UPDATE_INTERVAL_MS);
						final long now = System.nanoTime();
						if (mRunning) {
							onTickUpdate((now - last) / 1e9f);
						}
						last = now;
					}
				} catch (InterruptedException e) {
					// onDestroy ends the thread.
				}
			}
		};
		mUpdateThread.start();
	}

	private void onTickUpdate(float secondsElapsed) {
		final Scene scene = mScene;
		TouchEvent touchEvent;
		while ((touchEvent = mTouchEvents.poll()) != null) {
			if (scene != null) {
				scene.onSceneTouchEvent(touchEvent);
			}
		}
		if (scene != null) {
			scene.onUpdate(secondsElapsed);
		}
	}

	/** FillResolutionPolicy stretches the camera over the whole view. */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		mTouchEvents.add(new TouchEvent(event.getActionMasked(),
				event.getX() * mCamera.getWidth() / view.getWidth(),
				event.getY() * mCamera.getHeight() / view.getHeight()));
		return true;
	}

	/** The game vibrates through its own Vibrator, so there is nothing to keep here. */
	public boolean enableVibrator(Context context) {
		return true;
	}

	public void setScene(Scene scene) {
		mScene = scene;
	}

	public void start() {
		mRunning = true;
	}

	public void stop() {
		mRunning = false;
	}

	public void onDestroy() {
		mRunning = false;
		mUpdateThread.interrupt();
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mVertexBufferObjectManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public SoundManager getSoundManager() {
		return mSoundManager;
	}

	public MusicManager getMusicManager() {
		return mMusicManager;
	}
}
