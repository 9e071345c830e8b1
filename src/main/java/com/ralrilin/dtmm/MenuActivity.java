/*
 * Shows the main menu and routes its buttons to level selection, the shop, exit, and the sound and
 * vibration toggles. Settings live in ObscuredSharedPreferences under opt.dat, the same store the
 * levels read SOUND_ON from. Background music is created in onResume when sound is on and released
 * in onPause, and the sound toggle starts or stops it directly. onCreate checks a fixed promotion
 * cutoff and a stored PROMO flag, which together switch the shop button to an external store
 * search. Exiting through the button or the back key shows a vote dialog until its OK is pressed
 * once; after that the process exits at once.
 */
package com.ralrilin.dtmm;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class MenuActivity extends Activity
	implements View.OnClickListener, View.OnKeyListener {

	/**
	 * Project sound helper loaded with the single PUSH sound, played on every button click.
	 */
	private SoundManager manager;
	
	private SharedPreferences opt;
	
	private MediaPlayer mp;
	
	/**
	 * When true, the shop button opens a store search instead of ShopActivity.
	 */
	private boolean promo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.menu);
		
		// Volume keys then adjust the music stream the menu music plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		manager = SoundManager.getManager(this, new String[] {"PUSH"});
		
		View v = findViewById(R.id.start);
		v.setOnClickListener(this);		
		
		v = findViewById(R.id.exit);
		v.setOnClickListener(this);
		
		v = findViewById(R.id.shop);
		v.setOnClickListener(this);
		
		opt = new ObscuredSharedPreferences(this,
				this.getSharedPreferences("opt.dat", Context.MODE_PRIVATE));
	
		Button sound = (Button) findViewById(R.id.sound);
		sound.setOnClickListener(this);
		
		Button vibration = (Button) findViewById(R.id.vibration);
		vibration.setOnClickListener(this);
		
		boolean soundOn = opt.getBoolean("SOUND_ON", true);
		if (!soundOn) {
			sound.setBackgroundResource(R.drawable.sound_off);
		}		
		
		boolean vibOn = opt.getBoolean("VIB_ON", true);
		if (!vibOn) {
			vibration.setBackgroundResource(R.drawable.vibration_off);
		}
		
		// Promotion is on only before a fixed cutoff time; while it lasts, the shop button changes
		// and the stored flags, including MAX_LEVEL 2, are written.
		Calendar point = Calendar.getInstance();
		point.set(2014, Calendar.FEBRUARY, 6, 20, 0, 0);
		Date current = new Date();
		if (current.before(point.getTime())) {
			promo = true;
		} else {
			promo = false;
		}
		if (!promo) {
			v = findViewById(R.id.offer);	
			v.setVisibility(View.INVISIBLE);
		} else {
			v = findViewById(R.id.shop);	
			v.setBackgroundResource(R.drawable.more);
			Editor ed = opt.edit();
			ed.putBoolean("PROMO", true);
			ed.putBoolean("AD_DISABLE_PROMO", true);
			ed.putInt("MAX_LEVEL", 2);
			ed.commit();
		}
		
		// Once PROMO is stored, the promotion stays on after the cutoff; this local shadows the
		// field, so the field is set explicitly.
		boolean promo = opt.getBoolean("PROMO", false);
		if (promo) {
			v = findViewById(R.id.shop);	
			v.setBackgroundResource(R.drawable.more);	
			this.promo = true;
		}
	}
	
	@Override
	protected void onResume() {
		boolean soundOn = opt.getBoolean("SOUND_ON", true);
		// The null check keeps a second player from starting while one exists.
		if (mp == null && soundOn) {
			startBackMusic();
		}
		super.onResume();
	}
	
	private void startBackMusic() {
		mp = new MediaPlayer();
		try {
			AssetFileDescriptor descriptor = getAssets().openFd("mfx/main_theme.ogg");
			mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			// The descriptor can be closed once setDataSource has taken its file range.
			descriptor.close();			
			mp.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mp != null) {
			mp.setLooping(true);
			mp.start();
		}
	}
	
	private void stopBackMusic() {
		if (mp != null) {
			// Releasing and nulling lets onResume or the toggle build a fresh player.
			mp.release();
			mp = null;
		}
	}
	
	@Override
	protected void onPause() {
		stopBackMusic();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (manager != null) {
			manager.clear();
			manager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
		// The click sound plays for every button, before its action.
		if (manager != null) {
			manager.playSound(0);
		}
		
		Editor ed = opt.edit();
		
		switch (v.getId()) {
		case R.id.start:
			Intent levels = new Intent(this, LevelSelectActivity.class);
			startActivity(levels);
			break;
		case R.id.shop:
			if (promo) {
				try {
				    String url = "market://search?q=pub:OGUREC APPS";
				    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				    startActivity(i);
				} catch (ActivityNotFoundException e) {
					Toast toastError = Toast.makeText(this.getApplicationContext(), "Play Store required", Toast.LENGTH_SHORT);
		            toastError.show();			
				}
			} else {
				Intent shop = new Intent(this, ShopActivity.class);
				startActivity(shop);	
			}
			break;
		case R.id.exit:
			boolean voteOff = opt.getBoolean("VOTE_OFF", false);
			// Once the vote dialog has been accepted, exit ends the process directly.
			if (voteOff) {
				System.exit(0);
			} else {
				voteOnExit();	
			}
			break;
		case R.id.sound:
			boolean soundOn = opt.getBoolean("SOUND_ON", true);
			soundOn = !soundOn;
			ed.putBoolean("SOUND_ON", soundOn);
			ed.commit();			
			// The manager is fetched again after the setting flips.
			manager = SoundManager.getManager(this, new String[] {"PUSH"});
			Button sound = (Button) findViewById(R.id.sound);
			if (soundOn) {
				sound.setBackgroundResource(R.drawable.sound_on);
				startBackMusic();
			} else {
				sound.setBackgroundResource(R.drawable.sound_off);
				stopBackMusic();
			}
			break;
		case R.id.vibration:
			boolean vibOn = opt.getBoolean("VIB_ON", true);
			vibOn = !vibOn;
			ed.putBoolean("VIB_ON", vibOn);
			ed.commit();
			Button vibration = (Button) findViewById(R.id.vibration);
			if (vibOn) {
				vibration.setBackgroundResource(R.drawable.vibration_on);		
			} else {
				vibration.setBackgroundResource(R.drawable.vibration_off);		
			}
			break;
		}
	
	}
	
	private void voteOnExit() {
		// custom dialog
		final Dialog dialog = new Dialog(MenuActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.vote);
		// Being cancelable, the dialog can be dismissed with back, which neither exits nor sets
		// VOTE_OFF.
		dialog.setCancelable(true);
		
		Button buttonOk = (Button) dialog.findViewById(R.id.voteOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				Context appContext = getApplicationContext();
				Editor ed = opt.edit();
				// VOTE_OFF is saved before the store page opens, so the dialog does not return
				// even if opening fails.
				ed.putBoolean("VOTE_OFF", true);
				ed.commit();
				try {				    
				    Uri uri = Uri.parse("market://details?id=" + getPackageName());
				    Intent i = new Intent(Intent.ACTION_VIEW, uri);
				    startActivity(i);
				} catch (ActivityNotFoundException e) {
					Toast toastError = Toast.makeText(appContext, "Play Store required", Toast.LENGTH_SHORT);
		            toastError.show();			
				}
				finish();	
			}
		});
		Button buttonCancel = (Button) dialog.findViewById(R.id.voteCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Cancel ends the process without saving VOTE_OFF, so the dialog returns on the
				// next exit.
				System.exit(0);	
			}
		});
		
		dialog.show();
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = false;
		
	    // Back behaves like the exit button and is always consumed.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean voteOff = opt.getBoolean("VOTE_OFF", false);
			if (voteOff) {
				System.exit(0);
			} else {
				voteOnExit();	
			}
	        result = true;
	    } else {
	    	result = super.onKeyDown(keyCode, event);
	    }

	    return result;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
	    // Returning false leaves key events on views to default handling.
	    return false;
	}
}
