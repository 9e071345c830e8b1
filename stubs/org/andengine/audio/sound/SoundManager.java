// Stand-in for AndEngine (GLES2 API), which no registry here serves: the sound manager, over Android's
// SoundPool.
package org.andengine.audio.sound;

import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {

	private static final int MAX_SIMULTANEOUS_STREAMS = 5;

	final SoundPool mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS, AudioManager.STREAM_MUSIC, 0);
}
