// Stand-in for AndEngine (GLES2 API), which no registry here serves: loads music from assets.
package org.andengine.audio.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicFactory {

	/** A missing asset throws IOException. */
	public static Music createMusicFromAsset(MusicManager musicManager, Context context, String assetPath)
			throws IOException {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		final AssetFileDescriptor descriptor = context.getAssets().openFd(assetPath);
		mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		descriptor.close();
		mediaPlayer.prepare();
		return new Music(mediaPlayer);
	}
}
