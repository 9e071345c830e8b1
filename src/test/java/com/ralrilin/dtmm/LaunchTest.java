package com.ralrilin.dtmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The launch, and the README's start command: the app starts as a launcher starts it, from the
 * activity its manifest names for MAIN / LAUNCHER, and the menu opens after the splash.
 */
public class LaunchTest extends AppTest {

	@Test
	public void launcherShowsTheSplashThenOpensTheMenu() throws Exception {
		final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		final ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		@SuppressWarnings("unchecked")
		final Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		final ActivityController<? extends Activity> splash = open(first, launch);
		final ViewGroup layout = (ViewGroup) ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0);
		final CharSequence shown = ((TextView) layout.getChildAt(0)).getText();
		System.out.println("Started " + first.getSimpleName() + " showing \"" + shown + "\"");
		assertEquals(splash.get().getString(R.string.app_name), shown);
		assertEquals(SplashActivity.class, first);

		splash.windowFocusChanged(true);
		Thread.sleep(SplashActivity.TIMEOUT + 300);
		idleMainLooper();

		final Intent next = nextStarted(splash.get());
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		final MenuActivity menu = open(MenuActivity.class, next).get();
		final StringBuilder buttons = new StringBuilder();
		for (int id : new int[] { R.id.start, R.id.shop, R.id.sound, R.id.vibration, R.id.exit })
			buttons.append(" [").append(((Button) menu.findViewById(id)).getText()).append(']');
		System.out.println("After the splash: " + menu.getClass().getSimpleName() + " opened with" + buttons);
	}
}
