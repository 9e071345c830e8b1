/*
 * Shows a full-screen splash layout, then opens MenuActivity and finishes itself TIMEOUT
 * milliseconds after the window first gains focus. A Timer created in onCreate schedules that
 * launch, and onDestroy cancels it.
 */
package com.ralrilin.dtmm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
    public static final long TIMEOUT = 2000; //2 seconds
    private Timer timer;
    private boolean start;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		
        timer = new Timer();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
                // This callback fires on focus loss as well as gain, so the start flag makes sure
                // the launch is scheduled only once.
                if(!start)
                {
                	start = true;
                    timer.schedule(new TimerTask()
                       {

                           @Override
                           public void run()
                           {
                               // The task runs on the Timer's background thread, not the UI
                               // thread.
                               Intent menu = new Intent(getApplicationContext(), MenuActivity.class);
                               startActivity(menu);
                               finish();

                           }

                       }, TIMEOUT);
               }
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling drops a launch that is still pending if the activity is destroyed first.
		timer.cancel();
		super.onDestroy();
	}
}
