/*
 * Runs the coin shop screen: it shows the saved coin balance and starts an in-app purchase when
 * one of four item views is tapped. The billing helper is built and set up in onCreate, and two
 * callbacks are wired to it. One applies a finished purchase by adding coins or setting the
 * ad-free flag. The other, run after a successful setup, checks whether the ad removal was already
 * bought. Balance and flags live in the obscured "opt.dat" preferences, which Skeleton also reads.
 * The purchase screen's reply arrives through onActivityResult and has to be handed back to the
 * helper for the purchase callback to run.
 */
package com.ralrilin.dtmm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class ShopActivity extends Activity implements View.OnClickListener{

	
	private IabHelper mHelper;
	private SharedPreferences opt;
	private SoundManager manager;
	/**
	 * Passed with every purchase launch so the helper can match the returned activity result to
	 * its request.
	 */
	static final int REQUEST_CODE = 505;
	/**
	 * Product ids sent to the store and compared against a finished purchase's SKU to decide what
	 * to grant.
	 */
	static final String BUY_100_COINS = "buy_100_coins";
	static final String BUY_300_COINS = "buy_300_coins";
	static final String BUY_1000_COINS = "buy_1000_coins";
	static final String REMOVE_ALL_ADS = "remove_all_ads";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);       
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.shop);
        // Lets the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        manager = SoundManager.getManager(this, new String[]{"PUSH", "CASH"});           
        TextView tv = (TextView)findViewById(R.id.score_text);
        ImageView img = (ImageView)findViewById(R.id.coin_icon);
        InputStream is = null;
        AssetManager am = getAssets(); 
        Bitmap gold = null;
        // On an IOException gold stays null, and setImageBitmap(null) below just leaves the coin
        // icon empty.
        try {
        	    is = am.open("gfx/coin.png");
        	    gold = BitmapFactory.decodeStream(is);
        	} 
        	catch(IOException ex) {
        		ex.printStackTrace();
        	} finally {
        		if(is != null) {
        		    try {
        		        is.close();
        		    } catch(IOException ex) {
        		    	// ignore
        		    }
        	    }
        	}        
        img.setImageBitmap(gold);
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/BRLNSDB.TTF");
        tv.setTypeface(tf);
		// The same preferences file and keys (SCORE, AD_DISABLE) are read and written by the
		// helpers below, so the balance shown here is the stored one.
		opt = new ObscuredSharedPreferences(this, this.getSharedPreferences("opt.dat", 
        		Context.MODE_PRIVATE));        
        tv.setText(String.valueOf(opt.getInt("SCORE", 0)));
        findViewById(R.id.item_1).setOnClickListener(this);
        findViewById(R.id.item_2).setOnClickListener(this);
        findViewById(R.id.item_3).setOnClickListener(this);
        findViewById(R.id.item_4).setOnClickListener(this);
        // Read once here and captured as final for the setup callback, so a purchase made later on
        // this screen does not change it.
        final boolean adsDisable = opt.getBoolean("AD_DISABLE", false);
        // Must be assigned before startSetup, because the setup callback passes this field to
        // queryInventoryAsync.
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                    Inventory inventory) {               
                if (result.isFailure()) {
                	Log.d("BILLING", "Query Inventory failure");
                } else {                
                    if(inventory.hasPurchase(REMOVE_ALL_ADS)) disableAds();                
                    else Log.d("BILLING", "'Remove all ads' is not purchased");
                }
            }
        };
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";       
        mHelper = new IabHelper(this, base64EncodedPublicKey);       
        mHelper.enableDebugLogging(false);
        // Setup finishes asynchronously; on failure all four items are disabled so no purchase
        // flow can be launched, and on success the owned-items query is made only while ads are
        // still enabled.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if(!result.isSuccess()) {
                	Log.d("BILLING", "Setup failure");
                	findViewById(R.id.item_1).setEnabled(false);
                	findViewById(R.id.item_2).setEnabled(false);
                	findViewById(R.id.item_3).setEnabled(false);
                	findViewById(R.id.item_4).setEnabled(false);                	 
                } else if(!adsDisable) {
                	mHelper.queryInventoryAsync(mGotInventoryListener);                        	
                }                
            }  
        });
        
		// Maps the purchased SKU to its reward: 100, 300 or 1000 coins, or the ad-free flag; an
		// unknown SKU grants nothing.
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if(result.isFailure()) {
                	Log.d("BILLING", "Purchase failure");
                } else {                	
                	 if(purchase.getSku().equals(BUY_100_COINS)) {                		
                		 addCoins(100);
                	 } else if(purchase.getSku().equals(BUY_300_COINS)) {
                		 addCoins(300);
                	 } else if(purchase.getSku().equals(BUY_1000_COINS)) {
                		 addCoins(1000);
                	 } else if(purchase.getSku().equals(REMOVE_ALL_ADS)) {
                		 disableAds();
                	 }
                }
            }            
        };
    }
    
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    /**
     * commit() writes synchronously, so the flag is stored before this returns.
     */
    private void disableAds() {
    	SharedPreferences.Editor ed = opt.edit();
		ed.putBoolean("AD_DISABLE", true);
		ed.commit();     			
    }
    
    /**
     * Read-modify-write of the stored balance, e.g. a balance of 250 plus a 300-coin pack stores
     * and shows 550.
     */
    private void addCoins(int coins) {
    	int score = opt.getInt("SCORE", 0);
    	score += coins;
    	SharedPreferences.Editor ed = opt.edit();
    	ed.putInt("SCORE", score);
    	ed.commit();
    	TextView tv = (TextView)findViewById(R.id.score_text);
        tv.setText(String.valueOf(score));
        if(manager != null) manager.playSound(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper returns false for results that are not its own, and only those go on to the
        // default handling.
        if(!mHelper.handleActivityResult(requestCode, resultCode, data)) {        
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
    	// Releases the sounds and ends the billing connection; the fields are nulled so later null
    	// checks skip them.
    	if(manager != null) {
			manager.clear();
			manager = null;
		}
    	if(mHelper != null) {
    		mHelper.dispose();
    		mHelper = null;
    	}
        super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		// Plays the tap sound before the purchase flow starts; each item view maps to one product
		// id, item_1 to item_4 in the order 100, 300, 1000 coins, then ad removal.
		if(manager != null) manager.playSound(0);
		switch(v.getId()) {
			case R.id.item_1: 
				mHelper.launchPurchaseFlow(this, BUY_100_COINS, REQUEST_CODE, 
						mPurchaseFinishedListener);				
				break;
			case R.id.item_2: 
				mHelper.launchPurchaseFlow(this, BUY_300_COINS, REQUEST_CODE, 
						mPurchaseFinishedListener);				
				break;
			case R.id.item_3: 
				mHelper.launchPurchaseFlow(this, BUY_1000_COINS, REQUEST_CODE, 
						mPurchaseFinishedListener);				
				break;
			case R.id.item_4: 
				mHelper.launchPurchaseFlow(this, REMOVE_ALL_ADS, REQUEST_CODE, 
						mPurchaseFinishedListener);				
				break;
		}
	}
}
