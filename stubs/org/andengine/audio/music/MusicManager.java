// Stand-in for AndEngine (GLES2 API), which no registry here serves: the music manager.
package org.andengine.audio.music;

public class MusicManager {
}
