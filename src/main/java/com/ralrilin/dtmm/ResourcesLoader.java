/*
 * Loads the current level off the UI thread. It reads the saved level number (0 if unset) and
 * builds the class named Level_<n> in the app package through its no-argument constructor. It then
 * initializes the level with the activity, passes it to loadComplete and drops the activity
 * reference. getTOArray builds uniform frame-duration arrays.
 */
package com.ralrilin.dtmm;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;

public class ResourcesLoader extends Thread {

	public static final String OPT_FILE_NAME = "opt.dat";
	private GameActivity context;

	public ResourcesLoader(GameActivity context) {
		super();
		this.context = context;
	}

	@Override
	public void run() {
		final SharedPreferences opt = new ObscuredSharedPreferences(context, context.getSharedPreferences(OPT_FILE_NAME,
				Context.MODE_PRIVATE));
		LevelScene levelScene = null;
		final int lvl = opt.getInt("LEVEL", 0);

		try {
			levelScene = (LevelScene) Class.forName(context.getPackageName() + ".Level_" + lvl).getConstructor().newInstance();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		levelScene.init(context);

		context.loadComplete(levelScene);
		context = null;
		super.run();
	}

	/**
	 * For example, getTOArray(80, 9) gives nine entries of 80.
	 */
	public static long[] getTOArray(long timeOut, int frameCounter) {
		final long[] array = new long[frameCounter];
		for (int i = 0; i < array.length; i++) {
			array[i] = timeOut;
		}
		return array;
	}
}
