package com.ralrilin.dtmm;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

public class SoundManager {

	 /**
	  * Index to decide which sound to play
	  * DECL VARIABLES - UPDATE IF NEW SOUND ADDED
	  */
	 public static final int PUSH = 0;
	 public static final int CASH = 1;
	 public static final int LOCK = 2;
	 private HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
	 /**
	  * maxStreams is 1, so at most one sound plays at a time.
	  */
	 private SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	 
	    public SoundManager(final Context context, String[] sounds) {                   //CONSTRUCTOR   
	      /*
	       ** Loads the listed sounds into the SoundPool
	       ** NOTE: SoundPool is very costly in memory.
	       **  try to only create an instance when you need it!
	       */
	      int res = 0;
	      for(int i=0; i<sounds.length; i++){
	  		
	  		// The sound index is read from the constant with the same name
	  		try {
				// Looks up the public constant named by the entry, so "CASH" gives key 1. If the
				// lookup fails, res keeps the previous entry's value (0 for the first).
				res = (Integer) getClass().getDeclaredField(sounds[i]).get(this);
		         
				} catch (IllegalArgumentException e) {
		 			e.printStackTrace();
		 		} catch (SecurityException e) {
		 			e.printStackTrace();
		 		} catch (IllegalAccessException e) {
		 			e.printStackTrace();
		 		} catch (NoSuchFieldException e) {
		 			e.printStackTrace();
		 		}
	        try{//File prefix
	       	// The file name is the entry lowercased, so "CASH" loads "sfx/cash.ogg".
	       	AssetFileDescriptor afd = context.getAssets().openFd("sfx/" + sounds[i].toLowerCase()+".ogg");
	        map.put(res, pool.load(afd, 1)); 
	    
	       
	        afd.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	      }   
	    }
	 
	    /**
	     * Returns null when SOUND_ON is false or construction throws, so callers must check for
	     * null.
	     */
	    public static SoundManager getManager(Context context, String[] files){
	    	SoundManager manager = null;
	    	ObscuredSharedPreferences pref = new ObscuredSharedPreferences(context, context.getSharedPreferences("opt.dat", Context.MODE_PRIVATE));	
	    	boolean sound = pref.getBoolean("SOUND_ON", true);
			if(sound){
				try{
					manager = new SoundManager(context, files);
					}catch(Exception ex){
						
					}
			}
	    	return manager;
	    }
	 
	 /**
	  * Afterwards pool and map are null, so playSound must not be called again.
	  */
	 public void clear(){
	  if(pool!=null){
	   pool.release();
	   pool = null;
	   map = null;
	  }
	 }

		/**
		 * index must be a key that loaded; otherwise map.get yields null and unboxing throws.
		 */
		public void playSound(int index) {
			pool.play(map.get(index), 1, 1, 1, 0, 1f);
		}
}
