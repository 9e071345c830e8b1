// Stand-in for AndEngine (GLES2 API), which no registry here serves: music, over Android's MediaPlayer.
package org.andengine.audio.music;

import android.media.MediaPlayer;

public class Music {

	private final MediaPlayer mMediaPlayer;

	Music(MediaPlayer mediaPlayer) {
		mMediaPlayer = mediaPlayer;
	}

	public void play() {
		mMediaPlayer.start();
	}

	public void stop() {
		mMediaPlayer.stop();
	}

	public void setLooping(boolean looping) {
		mMediaPlayer.setLooping(looping);
	}

	public void release() {
		mMediaPlayer.release();
	}
}
