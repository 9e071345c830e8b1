/*
 * Runs one game level as an AndEngine scene. init loads the background, coins, four enemies, six
 * traps, blood, back button and score text, registers a per-frame handler, and calls step to place
 * the first enemy. Each frame, updateScene advances the current enemy, turns collected coins into
 * score, and fires or checks traps. It calls step when the enemy is destroyed, and gameOver when
 * the enemy is killed or a moving trap hits the held touch point. step moves the enemy to a new
 * one of the three positions and picks which traps start from stepCounter. onTouch keeps the touch
 * state (push, pushX, pushY) that traps and gameOver read.
 */
package com.ralrilin.dtmm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.debug.Debug;

public class Level_2 extends LevelScene {

	private static final float FONT_SIZE = 150.0F;
	
	private static final int SCORE_Y = 0;
		
	private static final int COIN_X_OFFSET = 45;
	private static final int COIN_Y_OFFSET = 45;
	
	/**
	 * Delays passed to Trap.stop, chosen by getStopTimeout as stepCounter passes the DIFF_FRONT
	 * thresholds.
	 */
	private static final int STOP_TO_1 = 1000;
	private static final int STOP_TO_2 = 4000;
	private static final int STOP_TO_3 = 6000;
	
	private static final int BB_X = 182;
	private static final int BB_Y = 900;
	
	/**
	 * Thresholds on stepCounter; every check is strict greater-than, so DIFF_FRONT_1 first takes
	 * effect on the second step.
	 */
	private static final int DIFF_FRONT_1 = 1;
	private static final int DIFF_FRONT_2 = 5;
	private static final int DIFF_FRONT_3 = 10;
	private static final int DIFF_FRONT_4 = 15;

	/**
	 * Score x positions for one, two and three digits; the text moves left as the digit count
	 * grows.
	 */
	private static final int SCORE_X_1 = 660;
	private static final int SCORE_X_2 = 590;
	private static final int SCORE_X_3 = 530;
	
	/**
	 * Enemy anchor points, one row per position, indexed by posLevel; coin i sits at row i plus
	 * the coin offsets, so each coin matches one position.
	 */
	private static final int[][] POS = {	{240, 280},
										  	{300, 480}, 
										  	{360, 750}};
	
	private Trap bRightTop;
	private Trap bLeftTop;
	private Trap bRightCenter;
	private Trap bLeftCenter;
	private Trap bRightBottom;
	private Trap bLeftBottom;
	
	private Blood blood;
	private Button backButton;
	
	private GameActivity callback;
	
	private Random random = new Random();
	private ArrayList<Enemy> enemies = new ArrayList<Enemy>();
	private ArrayList<Trap> traps = new ArrayList<Trap>();
	private ArrayList<Coin> coins = new ArrayList<Coin>();
	
	/**
	 * Starts at 0, and step never picks the current index again, so the first chosen position is 1
	 * or 2.
	 */
	private int posLevel;
	private int score;
	/**
	 * Number of steps taken so far; every difficulty choice reads it.
	 */
	private int stepCounter;
	/**
	 * Next index into enemies, cycling Knight, Naga, Goblin, Skeleton in the order init adds them.
	 */
	private int enemyType;	
	private Enemy currentEnemy;	
	
	/**
	 * True while a finger is down; pushX and pushY hold its last scene coordinates and go back to
	 * 0 on release.
	 */
	private boolean push;
	private int pushX;
	private int pushY;
	
	private boolean gameOver;
	
	/**
	 * Range for the random delay given to each ready trap; setupBlades lowers maxTO to 3000 after
	 * step 15.
	 */
	private int minTO = 200;
	private int maxTO = 5000;
	
	private Text scoreText;
	private BitmapTextureAtlas backTexture;
	private ITexture scoreAtlas;
	
	private Sound scream;
	private Sound coinSfx;

	@Override
	public void init(BaseGameActivity game) {
		
		TextureManager tManager = game.getTextureManager();
		VertexBufferObjectManager vbom = game.getVertexBufferObjectManager();
		Context context = game.getApplicationContext();	
				
		backTexture = new BitmapTextureAtlas(tManager, 800, 1280, TextureOptions.BILINEAR);
		TextureRegion backRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backTexture, context, "level_2_back.jpg", 0, 0);
		backTexture.load();
		
		// Reads the same obscured preferences MenuActivity writes; with SOUND_ON false both sounds
		// stay null, and every play site checks for null.
		SharedPreferences opt = new ObscuredSharedPreferences(context, context.getSharedPreferences("opt.dat", Context.MODE_PRIVATE));
		boolean soundOn = opt.getBoolean("SOUND_ON", true);
		
		if (soundOn) {
			try {				
				SoundManager manager = game.getSoundManager();				
				scream = SoundFactory.createSoundFromAsset(manager, game, "sfx/splash.ogg");
				coinSfx = SoundFactory.createSoundFromAsset(manager, game, "sfx/coin.ogg");
			} catch (IOException e) {
				Debug.e(e);
			}
		}
		
		Sprite backSprite = new Sprite(0, 0, backRegion, vbom);
		SpriteBackground bg = new SpriteBackground(backSprite);
		this.setBackground(bg);
		
		// Coins are created in POS order, so coins.get(posLevel) is the coin at the enemy's
		// position.
		for (int i=0; i<POS.length; i++) {
			Coin coin = new Coin(game, POS[i][0] + COIN_X_OFFSET, POS[i][1] + COIN_Y_OFFSET);		
			this.attachChild(coin.getSprite());
			coins.add(coin);
		}
				
		//Enemy
		Knight knight = new Knight(game);
		enemies.add(knight);
		// The naked sprite is attached first so it is drawn beneath the knight.
		this.attachChild(knight.naked.getSprite());
		this.attachChild(knight.getSprite());
		knight.setBorders(vbom, this);
		
		Naga naga = new Naga(game);
		enemies.add(naga);
		this.attachChild(naga.getSprite());
		naga.setBorders(vbom, this);
				
		Goblin goblin = new Goblin(game);
		enemies.add(goblin);
		this.attachChild(goblin.getSprite());
		goblin.setBorders(vbom, this);
		
		
		Skeleton skeleton = new Skeleton(game);
		enemies.add(skeleton);
		this.attachChild(skeleton.getSprite());
		skeleton.setBorders(vbom, this);
		
		//Traps
		bLeftTop = new Blade(game, Trap.TrapPos.LeftTop, "blade_0.png", "sfx/slash_0.ogg");
		this.attachChild(bLeftTop.getSprite());
		traps.add(bLeftTop);
		
		bRightTop = new Blade(game, Trap.TrapPos.RightTop, "blade_1.png", "sfx/slash_1.ogg");
		this.attachChild(bRightTop.getSprite());
		traps.add(bRightTop);
		
		bLeftCenter = new Axe(game, Trap.TrapPos.LeftCenter, "axe.png", "sfx/slash_0.ogg");
		this.attachChild(bLeftCenter.getSprite());
		traps.add(bLeftCenter);
		
		bRightCenter = new Axe(game, Trap.TrapPos.RightCenter, "axe.png", "sfx/slash_1.ogg");
		this.attachChild(bRightCenter.getSprite());
		traps.add(bRightCenter);
		
		bLeftBottom = new Blade(game, Trap.TrapPos.LeftBottom, "blade_0.png", "sfx/slash_2.ogg");
		this.attachChild(bLeftBottom.getSprite());
		traps.add(bLeftBottom);
		
		bRightBottom = new Blade(game, Trap.TrapPos.RightBottom, "blade_1.png", "sfx/slash_0.ogg");
		this.attachChild(bRightBottom.getSprite());
		traps.add(bRightBottom);
		
		// Handlers
		this.registerUpdateHandler(new IUpdateHandler() {
			
			@Override
			public void reset() {}
			
			@Override
			public void onUpdate(float pSecondsElapsed) {
					updateScene();				
			}
		});
		
		//Blood
		blood = new Blood(game);
		// Attached after enemies and traps so the splash is drawn over them.
		this.attachChild(blood.getSprite());
				
		//Buttons
		backButton = new Button(game, BB_X, BB_Y);
		this.attachChild(backButton.getSprite());
		
		// Score
		scoreAtlas = new BitmapTextureAtlas(tManager, 512, 512, TextureOptions.BILINEAR);
		FontFactory.setAssetBasePath("fonts/");
		Font font = FontFactory.createFromAsset(game.getFontManager(),
				scoreAtlas, 
				game.getAssets(),
				"BRLNSDB.TTF", 
				FONT_SIZE, true, Color.WHITE);
		font.load();
		// Capacity of 3 characters matches the three score positions.
		scoreText = new Text(SCORE_X_1, SCORE_Y,
				font, "0", 3, vbom);
		this.attachChild(scoreText);
		
		//CallBacks
		this.callback = (GameActivity)game;

		// Places the first enemy; stepCounter becomes 1, so it starts in WAIT and no trap starts.
		step();
	}
	
	private void updateScene() {
		//Enemy
		if (currentEnemy != null) {
			currentEnemy.onUpdate();
			
			// A destroyed enemy ends the step and a new one is placed; a killed enemy ends the
			// game instead.
			if (currentEnemy.destroyed) {
				step();
			} else if (currentEnemy.isKilled()) {
				gameOver();
			}
		}
		//Coins
		for (Coin coin : coins) {
			// Each collected flag is counted once and then cleared; after game over it is cleared
			// without scoring.
			if (coin.collected) {
				//Score
				if (!gameOver) {
					score++;
					String scoreString = String.valueOf(score);
					// Example: score 10 has two digits and moves the text to SCORE_X_2, and 100
					// moves it to SCORE_X_3; it never moves back, since score only grows.
					if (scoreString.length() > 2) {
						scoreText.setPosition(SCORE_X_3, SCORE_Y);
					} else if (scoreString.length() > 1) {
						scoreText.setPosition(SCORE_X_2, SCORE_Y);
					}					
					scoreText.setText(scoreString);						
				}
				coin.collected = false;
			}
		}
		//Trap
		for (Trap trap: traps) {						
			trap.onUpdate();
			
			if (trap.state == Trap.TrapStates.Ready) {
				// Example: with minTO 200 and maxTO 5000 the delay runs from 200 to 4999; after
				// step 15 the top drops to 2999.
				int timeout = random.nextInt(maxTO - minTO) + minTO;
				trap.slash(timeout);
			} else if (trap.state == Trap.TrapStates.Moving) {
				// Only a trap in motion can hit, and only while a touch is held at pushX, pushY.
				if (push) {
					if (trap.isCollision(pushX, pushY)) {						
						gameOver();
					}
				}
			}
		}		
	}

	@Override
	public void clear() {
		// Releases everything init created (enemies, traps, coins, both textures, both sounds,
		// blood and button), then detaches the scene.
		this.dispose();
		
		for (Enemy enemy : enemies) {
			enemy.clear();
		}
		enemies.clear();
		
		for (Trap trap : traps) {
			trap.clear();
		}
		traps.clear();
		
		for (Coin coin : coins) {
			coin.clear();
		}
		coins.clear();
		
		backTexture.unload();
		
		scoreAtlas.unload();
		
		if (scream != null) {
			scream.release();
			scream = null;
		}
		
		if (coinSfx != null) {
			coinSfx.release();
			coinSfx = null;
		}
		
		callback = null;
		
		blood.clear();
		
		backButton.clear();
		
		detachSelf();
	}
	
	/**
	 * Example: stepCounter 7 is above 5 but not above 10, so it returns 4000; steps 0 and 1 give
	 * 0.
	 */
	private int getStopTimeout() {
		return stepCounter > DIFF_FRONT_3 ? STOP_TO_3 : stepCounter > DIFF_FRONT_2 ? STOP_TO_2 : stepCounter > DIFF_FRONT_1 ? STOP_TO_1 : 0;
	}
	
	/**
	 * Past DIFF_FRONT_4 only two speeds are raised and maxTO is cut; the other traps keep the
	 * speeds set during steps 11 to 15.
	 */
	private void setupBlades() {
		if (stepCounter > DIFF_FRONT_4) {
			bLeftTop.setSpeed(4);
			bRightBottom.setSpeed(4);
			maxTO = 3000;
		} else if (stepCounter > DIFF_FRONT_3) {
			bLeftTop.setSpeed(3);
			bRightBottom.setSpeed(3);
			bRightCenter.setSpeed(-30);
			bRightTop.setSpeed(-4);
			bLeftBottom.setSpeed(-4);
			bLeftCenter.setSpeed(30);
		}
		
		// Each position has its own trap set, which grows by tier; for example, stepCounter 7 at
		// posLevel 2 starts bLeftBottom and bRightBottom.
		if (posLevel == 0) { 
			if (stepCounter > DIFF_FRONT_3) {
				bLeftTop.start();
				bLeftCenter.start();
				bRightTop.start();
			} else if (stepCounter > DIFF_FRONT_2) {
				bLeftTop.start();
				bRightTop.start();
			} else if (stepCounter > DIFF_FRONT_1) {
				bLeftTop.start();							
			}									
		} else if (posLevel == 1) {
			if (stepCounter > DIFF_FRONT_3) {
				bRightBottom.start();
				bLeftCenter.start();
				bRightCenter.start();
			} else if (stepCounter > DIFF_FRONT_2) {
				bLeftCenter.start();
				bRightCenter.start();
			} else if (stepCounter > DIFF_FRONT_1) {
				bLeftCenter.start();
				bRightCenter.start();			
			}								
		} else { //posLevel = 2
			if (stepCounter > DIFF_FRONT_3) {
				bLeftCenter.start();
				bLeftBottom.start();
				bRightBottom.start();
			} else if (stepCounter > DIFF_FRONT_2) {
				bLeftBottom.start();
				bRightBottom.start();
			} else if (stepCounter > DIFF_FRONT_1) {
				bRightBottom.start();
			}						
		}
	}

	@Override
	public void step() {
		
		// After game over no new enemy is placed.
		if (gameOver) return;
				
		// Shows again the coin hidden at the position being left; skipped on the first step, when
		// no coin has been hidden yet.
		if (stepCounter > 0) {
			coins.get(posLevel).show();
		}
		stepCounter++;
		
		//Traps
		for (Trap trap: traps) {
			if (trap.state != Trap.TrapStates.Disabled) {
				// Every active trap is stopped before the position changes, with a delay that
				// grows with stepCounter.
				trap.stop(getStopTimeout());
			}
		}
		
		// Redraws until the index differs from the current one, so the enemy always moves; each
		// draw has a two in three chance to end the loop.
		int newPos = random.nextInt(POS.length);
		while (newPos == posLevel) {
			newPos = random.nextInt(POS.length);
		}
		posLevel =  newPos;
		// The coin under the enemy stays hidden until the next step shows it.
		coins.get(posLevel).hide();	
				
		setupBlades();
		
		currentEnemy = enemies.get(enemyType);
		currentEnemy.destroyed = false;
		currentEnemy.setPos(POS[posLevel][0], POS[posLevel][1]);
		if (stepCounter == 1) { //first step
			currentEnemy.setState(Enemy.EnemyState.WAIT);
		} else {
			currentEnemy.setState(Enemy.EnemyState.SHOW);	
		}
		// Advances the rotation, wrapping to 0 after the fourth enemy.
		enemyType++;
		if (enemyType == enemies.size()) {
			enemyType = 0;
		}
	}

	private void gameOver() {
		
		// Stops a second run, since both the enemy and a trap can call this in the same frame.
		if (gameOver) return;
		
		// The splash goes at the last touch point, which is 0,0 when no finger is down.
		blood.show(pushX, pushY);
		if (scream != null) {
			scream.play();
		}
		callback.stopMusic();
		
		callback.fixScore(score);
		
		// Clearing push stops further trap collision checks.
		push = false;
		gameOver = true;
		
		for (Trap trap: traps) {
			if (trap.state != Trap.TrapStates.Disabled) {
				// Traps stop with a fixed 500 delay instead of the step-based one.
				trap.stop(500);
			}
		}
		
		// An enemy caught mid-push goes back to WAIT, and so does its naked form if it has one.
		if (currentEnemy.state == Enemy.EnemyState.PUSH) {
			currentEnemy.setState(Enemy.EnemyState.WAIT);
		}
		if (currentEnemy.isNaked) {
			if (currentEnemy.naked.state == Enemy.EnemyState.PUSH) {
				currentEnemy.naked.setState(Enemy.EnemyState.WAIT);
			}
		}
		
		backButton.show();
	}
	
	@Override
	public boolean onTouch(TouchEvent pSceneTouchEvent) {
		
		// After game over only the back button reacts, and a hit on it hands control to the
		// activity.
		if (gameOver) {
			if (backButton.onTouch(pSceneTouchEvent)) {
				callback.gameOver();
			}		
		} else {
			if (pSceneTouchEvent.isActionDown()) {
				push = true;
				pushX = (int)pSceneTouchEvent.getX();
				pushY = (int)pSceneTouchEvent.getY();	
				
				// Coins are checked only on the first press, not while dragging.
				for (Coin coin : coins) {
					if (coin.onTouch(pSceneTouchEvent)) {
						if (coinSfx != null) {
							coinSfx.play();
						}
						coin.hide();
					}
				}
	        } else if (pSceneTouchEvent.isActionMove()) {
	        	if (push)	{
		            pushX = (int)pSceneTouchEvent.getX();
		            pushY = (int)pSceneTouchEvent.getY();
	        	}
	        } else {
	        	// Any other action, such as up or cancel, ends the touch and resets the point to
	        	// 0,0.
	        	push = false;
	        	pushX = 0;
	        	pushY = 0;
	        }
			
			if (currentEnemy != null) {
				currentEnemy.onTouch(pSceneTouchEvent);
			}
		}
				
		// Every touch is reported as handled.
		return true;
	}
}
