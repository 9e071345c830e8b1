// Stand-in for AndEngine (GLES2 API), which no registry here serves: loads sounds from assets.
package org.andengine.audio.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import java.io.IOException;

public class SoundFactory {

	/** A missing asset throws IOException. */
	public static Sound createSoundFromAsset(SoundManager soundManager, Context context, String assetPath)
			throws IOException {
		final SoundPool soundPool = soundManager.mSoundPool;
		final AssetFileDescriptor descriptor = context.getAssets().openFd(assetPath);
		final Sound sound = new Sound(soundPool, soundPool.load(descriptor, 1));
		descriptor.close();
		return sound;
	}
}
