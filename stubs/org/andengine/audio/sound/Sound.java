// Stand-in for AndEngine (GLES2 API), which no registry here serves: a sound loaded in the SoundPool.
package org.andengine.audio.sound;

import android.media.SoundPool;

public class Sound {

	private final SoundPool mSoundPool;
	private final int mSoundID;
	private int mStreamID;
	private int mLoopCount;

	Sound(SoundPool soundPool, int soundID) {
		mSoundPool = soundPool;
		mSoundID = soundID;
	}

	public void play() {
		mStreamID = mSoundPool.play(mSoundID, 1, 1, 1, mLoopCount, 1);
	}

	public void stop() {
		mSoundPool.stop(mStreamID);
	}

	public void setLooping(boolean looping) {
		mLoopCount = looping ? -1 : 0;
	}

	public void release() {
		mSoundPool.unload(mSoundID);
	}
}
