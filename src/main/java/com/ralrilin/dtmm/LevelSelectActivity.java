/*
 * Level-select screen: shows the coin total and each level's best score, enables levels up to the
 * saved highest unlocked index, and offers paid unlocks for levels 1 and 2. Buying deducts the
 * price from the saved score and sets MAX_LEVEL to the bought level, updating the views in place.
 * Choosing a level stores its index under LEVEL and starts GameActivity. All values live in
 * ObscuredSharedPreferences, and an interstitial ad loads and shows at once unless either
 * ad-disable flag is set.
 */
package com.ralrilin.dtmm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;

public class LevelSelectActivity extends Activity implements View.OnClickListener
{
	private static final String INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	
	/**
	 * Coin prices subtracted from the saved SCORE when levels 1 and 2 are bought.
	 */
	private static final int LEVEL_1_PRICE = 300;
	private static final int LEVEL_2_PRICE = 500;

	private SoundManager manager;
	private SharedPreferences opt;	
	private InterstitialAd interstitial;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.levels);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Sounds are addressed by their position in this array: 0 push, 1 cash, 2 lock.
		manager = SoundManager.getManager(this, new String[] {"PUSH","CASH","LOCK"});
	
		TextView scoreText = (TextView)findViewById(R.id.score_text);	
		ImageView scoreImg = (ImageView)findViewById(R.id.coin_icon);		
		// The coin bitmap is shared by the score icon and every price icon; if the asset fails to
		// open, icon stays null.
		InputStream istr = null;
		AssetManager assetManager = getAssets();
		Bitmap icon = null;
		try 
		{
			istr = assetManager.open("gfx/coin.png");
			icon = BitmapFactory.decodeStream(istr);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}	
		finally
		{
			// The stream is closed in finally whether or not decoding worked; an error on close is
			// ignored.
			if(istr!=null)
			{
				try 
				{
					istr.close();
				} 
				catch (IOException e) {	}			
			}
		}		
        scoreImg.setImageBitmap(icon);			
		Typeface t = Typeface.createFromAsset(this.getAssets(), "fonts/BRLNSDB.TTF");
		scoreText.setTypeface(t);
		opt = new ObscuredSharedPreferences(this, this.getSharedPreferences("opt.dat", Context.MODE_PRIVATE));
		scoreText.setText(String.valueOf(opt.getInt("SCORE", 0)));
		// Highest unlocked level index; the default 0 leaves only level 0 playable.
		int maxLevel = opt.getInt("MAX_LEVEL", 0);		 
        Resources res = getResources();
        String pack = getPackageName();
        
		// View ids are built from the index, so the layout must define level_0 to level_2 with
		// _title and _best. Levels 1 and 2 also need _price, _icon and _unlock, while level 0 has
		// no price views, so those stay null for i == 0.
		for(int i=0;i<3;i++)
        {
	        Button lButton = (Button)findViewById(res.getIdentifier("level_"+i, "id", pack));
	        lButton.setOnClickListener(this);
			TextView bTitle = (TextView)findViewById(res.getIdentifier("level_"+i+"_title", "id", pack));
			bTitle.setTypeface(t);
			int lScore = opt.getInt("LEVEL_"+i+"_BEST", 0);
	        TextView bText = (TextView)findViewById(res.getIdentifier("level_"+i+"_best", "id", pack));
	        bText.setText(String.valueOf(lScore));
	        bText.setTypeface(t);
	        TextView pText = null;
	        ImageView pIcon = null;
	        Button uButton = null;
	        if(i>0)
	        {
	        	pText = (TextView)findViewById(res.getIdentifier("level_"+i+"_price", "id", pack));
	        	pText.setTypeface(t);
	        	pIcon = (ImageView)findViewById(res.getIdentifier("level_"+i+"_icon", "id", pack));
	        	pIcon.setImageBitmap(icon);
	        	uButton = (Button)findViewById(res.getIdentifier("level_"+i+"_unlock", "id", pack));
	        	uButton.setOnClickListener(this);
	        }
	        // Example with maxLevel 1: levels 0 and 1 show their best scores and are enabled, and
	        // level 2 is disabled with its price and unlock button shown.
	        if(i>maxLevel)
	        {
	            bTitle.setVisibility(View.INVISIBLE);
	        	bText.setVisibility(View.INVISIBLE);
	        	lButton.setEnabled(false);
	        	if(i>0)
	        	{
	        		pText.setVisibility(View.VISIBLE);
	        		pIcon.setVisibility(View.VISIBLE);
	        		uButton.setVisibility(View.VISIBLE);
	        	}
	        }
	        else
	        {
	        	bTitle.setVisibility(View.VISIBLE);
	        	bText.setVisibility(View.VISIBLE);
	        	lButton.setEnabled(true);
	        	if(i>0)
	        	{
	        		pText.setVisibility(View.INVISIBLE);
	        		pIcon.setVisibility(View.INVISIBLE);
	        		uButton.setVisibility(View.INVISIBLE);
	        	}
	        }
        }
        // Level 2 cannot be bought before level 1, so levels unlock in order; unlockLevel(1)
        // re-enables this button.
        if(maxLevel<1)
        {
        	findViewById(R.id.level_2_unlock).setEnabled(false);
        }
        // The ad is requested only when neither the promo nor the paid disable flag is true.
        if((opt.getBoolean("AD_DISABLE_PROMO", false)||opt.getBoolean("AD_DISABLE", false))==false)
        {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(INTERSTITIAL_UNIT_ID);
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					// The ad is shown as soon as it finishes loading, over this screen.
					if(interstitial.isLoaded())
					{
						interstitial.show();
					}
					super.onAdLoaded();
				}
			});
			interstitial.loadAd(adRequest); 		
        }
	}	
    
    @Override
    protected void onDestroy()
    {
    	// Releases the three sounds loaded in onCreate.
    	if(manager!=null)
    	{
	    	manager.clear();
	    	manager = null;
    	}
    	super.onDestroy();
    }

    /**
     * Saves the reduced score and the new MAX_LEVEL with a synchronous commit, then switches that
     * level's views to the same state the unlocked branch of onCreate gives them, with a best of
     * 0.
     */
    private void unlockLevel(int levelNum, int score)
    {
        Resources res = getResources();
        String pack = getPackageName();
        SharedPreferences.Editor editor = opt.edit();
        editor.putInt("SCORE", score);
        editor.putInt("MAX_LEVEL", levelNum);
        editor.commit();
        
        TextView scoreText = (TextView)findViewById(R.id.score_text);
        scoreText.setText(String.valueOf(score));        		        	
    	TextView title = (TextView)findViewById(res.getIdentifier("level_"+levelNum+"_title", "id", pack));
    	title.setVisibility(View.VISIBLE);
    	TextView bText = (TextView)findViewById(res.getIdentifier("level_"+levelNum+"_best", "id", pack));
    	bText.setText("0");
    	bText.setVisibility(View.VISIBLE);
    	Button level = (Button)findViewById(res.getIdentifier("level_"+levelNum, "id", pack));
    	level.setEnabled(true);
    	TextView priceText = (TextView)findViewById(res.getIdentifier("level_"+levelNum+"_price", "id", pack));
    	priceText.setVisibility(View.INVISIBLE);
    	ImageView icon = (ImageView)findViewById(res.getIdentifier("level_"+levelNum+"_icon", "id", pack));
    	icon.setVisibility(View.INVISIBLE);
    	Button unlock = (Button)findViewById(res.getIdentifier("level_"+levelNum+"_unlock", "id", pack));
    	unlock.setVisibility(View.INVISIBLE);
    	if(levelNum==1)
    	{
    		findViewById(R.id.level_2_unlock).setEnabled(true);
    	}    	
    }
    
	@Override
	public void onClick(View v) 
	{
		// sound indices follow the order passed to SoundManager.getManager: PUSH, CASH, LOCK
		if(manager!=null)
		{
			manager.playSound(0);
		}
		
		boolean lSelected = false;
		SharedPreferences.Editor editor = opt.edit();
		// Read before the switch, so both unlock prices are checked against the saved total.
		int score = opt.getInt("SCORE", 0);
		switch(v.getId())
		{
		case R.id.level_0:
			editor.putInt("LEVEL", 0);
			lSelected = true;
			break;
		case R.id.level_1:
			editor.putInt("LEVEL", 1);			
			lSelected = true;
			break;
		case R.id.level_2:
			editor.putInt("LEVEL", 2);			
			lSelected = true;
			break;
		case R.id.level_1_unlock:
			// Example: with 450 coins, level 1 unlocks and leaves 150, which then falls short of
			// the 500 for level 2 and plays the lock sound.
			if(score>=LEVEL_1_PRICE)
			{
				unlockLevel(1, score-LEVEL_1_PRICE);
				if(manager!=null)
				{
					manager.playSound(1);
				}
			}
			else
			{
				if(manager!=null)
				{
					manager.playSound(2);
				}				
			}
			break;
		case R.id.level_2_unlock:
			if(score>=LEVEL_2_PRICE)
			{
				unlockLevel(2, score-LEVEL_2_PRICE);
				if(manager!=null)
				{
					manager.playSound(1);
				}
			}
			else
			{
				if(manager!=null)
				{
					manager.playSound(2);
				}
			}
			break;
		default:			
		}
		if(lSelected==true)
		{
			// The editor is committed only when a level was chosen; unlocks save through their own
			// editor in unlockLevel. finish() closes this screen so it is not left beneath the
			// game.
			editor.commit();
			Intent game = new Intent(LevelSelectActivity.this, GameActivity.class);
			startActivity(game);
			finish();
		}
	}
}
