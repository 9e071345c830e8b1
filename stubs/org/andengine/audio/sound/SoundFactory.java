// Stand-in for AndEngine (GLES2 API), which no registry here serves: loads sounds from assets.
package org.andengine.audio.sound;

import android.content.Context;
import android.media.SoundPool;

import java.io.IOException;

public class SoundFactory {

	/** A missing asset throws IOException. */
	public static Sound createSoundFromAsset(SoundManager soundManager, Context context, String assetPath)
			throws IOException {
		final SoundPool soundPool = soundManager.mSoundPool;
		return new Sound(soundPool, soundPool.load(context.getAssets().openFd(assetPath), 1));
	}
}
