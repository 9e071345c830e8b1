/*
 * Runs one game level. init loads the background, optional sounds, one coin per position, three
 * enemies that take turns, six traps and the score text, then hooks updateScene into the engine's
 * per-frame update. Each frame advances the current enemy, adds collected coins to the score,
 * rearms ready traps and tests moving traps against the finger point that onTouch records. step
 * moves to a new enemy at a different position, hides that position's coin, and adds faster and
 * more traps as stepCounter grows. gameOver freezes the round once, after which touches only reach
 * the back button, and clear frees what init loaded and attached.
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

public class Level_1 extends LevelScene{
	private static final int BB_X = 182;
	private static final int BB_Y = 900;
	
	/**
	 * Added to a POS entry to place that position's coin.
	 */
	private static final int COIN_X_OFFSET = 45;
	private static final int COIN_Y_OFFSET = 45;
	
	/**
	 * Step thresholds, always compared with '>', so DIFF_FRONT_1 first takes effect on the second
	 * step, DIFF_FRONT_2 on the sixth, DIFF_FRONT_3 on the eleventh and DIFF_FRONT_4 on the
	 * sixteenth.
	 */
	private static final int DIFF_FRONT_1 = 1;
	private static final int DIFF_FRONT_2 = 5;
	private static final int DIFF_FRONT_3 = 10;
	private static final int DIFF_FRONT_4 = 15;
	
	/**
	 * Timeouts passed to trap.stop at the start of a step, chosen by getStopTimeout.
	 */
	private static final int STOP_TO_1 = 1000;
	private static final int STOP_TO_2 = 4000;
	private static final int STOP_TO_3 = 6000;
	
	private static final float FONT_SIZE = 150;
	/**
	 * The score text starts at SCORE_X_1 and moves left to SCORE_X_2 and SCORE_X_3 as it gains a
	 * second and third digit.
	 */
	private static final int SCORE_X_1 = 660,
								SCORE_X_2 = 590,
								SCORE_X_3 = 530,
								SCORE_Y = 0;
	/**
	 * Three enemy positions as {x, y}; posLevel indexes both this array and coins, which init
	 * fills in the same order.
	 */
	private static final int[][] POS = new int[][] { {240, 280}, {280, 480}, {360, 750} }; 
	
	private Trap bLeftTop;
	private Trap bRightTop;
	
	private Trap bLeftCenter;
	private Trap bRightCenter;
		
	private Trap bLeftBottom;
	private Trap bRightBottom;	

	private Random random = new Random();
	private ArrayList<Enemy> enemies = new ArrayList<Enemy>();	
	private ArrayList<Trap> traps = new ArrayList<Trap>();
	private ArrayList<Coin> coins = new ArrayList<Coin>();
	private Enemy currentEnemy;
	private BitmapTextureAtlas backTexture;
	
	private GameActivity callback;
	private Blood blood;
	private Button backButton;
	private boolean gameOver;
	
	private Sound scream;
	private Sound coinSfx;
	
	private int posLevel;
	private int enemyType;
	private int stepCounter;
	/**
	 * Bounds for the random delay given to Trap.slash; nextInt(maxTO - minTO) needs maxTO above
	 * minTO, and setupBlades lowers maxTO to 4000.
	 */
	private int minTO = 200, maxTO = 5000;
	
	private int score;
	private Text scoreText;
	private ITexture scoreAtlas;
	
	/**
	 * The held finger, set on down and move and cleared on release; updateScene tests moving traps
	 * against it and gameOver draws blood there.
	 */
	private boolean push;
	private int pushX;
	private int pushY;
		
	@Override
	public void init(BaseGameActivity game) {
		TextureManager tManager = game.getTextureManager();
		VertexBufferObjectManager vbom = game.getVertexBufferObjectManager();
		Context context = game.getApplicationContext();
		
		backTexture = new BitmapTextureAtlas(tManager, 800, 1280, TextureOptions.BILINEAR);
		TextureRegion backRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(backTexture, context, "level_1_back.jpg", 0, 0);
		backTexture.load();
						
		// When the sound option is off or loading fails, scream and coinSfx stay null, and every
		// later use checks for that.
		SharedPreferences opt = new ObscuredSharedPreferences(context,
				context.getSharedPreferences("opt.dat", Context.MODE_PRIVATE));					
		if ( opt.getBoolean("SOUND_ON", true) )
		try {
			org.andengine.audio.sound.SoundManager manager = game.getSoundManager();
			scream = SoundFactory.createSoundFromAsset(manager, game, "sfx/splash.ogg");
			coinSfx = SoundFactory.createSoundFromAsset(manager, game, "sfx/coin.ogg");
		} catch (IOException e) { Debug.e(e); }
			
		Sprite backSprite = new Sprite(0, 0, backRegion, vbom);		
		setBackground(new SpriteBackground( backSprite ));
				
		// One coin per position, so coins.get(posLevel) always belongs to POS[posLevel].
		for(int i=0; i<POS.length; i++) {
			Coin coin = new Coin(game, POS[i][0] + COIN_X_OFFSET, POS[i][1] + COIN_Y_OFFSET);
			attachChild(coin.getSprite());
			coins.add(coin);
		}
		
		//--- knight ---//				
		Knight knight = new Knight(game);
		enemies.add(knight);
		// The naked sprite is attached first so the knight draws over it.
		attachChild(knight.naked.getSprite());
		attachChild(knight.getSprite());		
		knight.setBorders(vbom, this);
				
		//--- naga ---//
		Naga naga = new Naga(game);
		enemies.add(naga);
		attachChild(naga.getSprite());
		naga.setBorders(vbom, this);
		
		//--- skeleton ---//
		Skeleton skeleton = new Skeleton(game);
		enemies.add(skeleton);
		attachChild(skeleton.getSprite());
		skeleton.setBorders(vbom, this);
		
		//--- blades ---//
		bLeftTop = new Blade(game, Trap.TrapPos.LeftTop, "blade_0.png", "sfx/slash_0.ogg");
		attachChild(bLeftTop.getSprite());
		traps.add(bLeftTop);
		
		bRightTop = new Blade(game, Trap.TrapPos.RightTop, "blade_1.png" , "sfx/slash_1.ogg");
		attachChild(bRightTop.getSprite());
		traps.add(bRightTop);
		
		bLeftCenter = new Saw(game, Trap.TrapPos.LeftCenter, "saw_0.png", "sfx/saw_0.ogg");
		attachChild(bLeftCenter.getSprite());
		traps.add(bLeftCenter);
		
		bRightCenter = new Saw(game, Trap.TrapPos.RightCenter, "saw_0.png", "sfx/saw_1.ogg");
		attachChild(bRightCenter.getSprite());
		traps.add(bRightCenter);
		
		bLeftBottom = new Blade(game, Trap.TrapPos.LeftBottom, "blade_0.png", "sfx/slash_2.ogg");
		attachChild(bLeftBottom.getSprite());
		traps.add(bLeftBottom);
		
		bRightBottom = new Blade(game, Trap.TrapPos.RightBottom, "blade_1.png", "sfx/slash_0.ogg");
		attachChild(bRightBottom.getSprite());
		traps.add(bRightBottom);
										
		registerUpdateHandler(new IUpdateHandler() {		
			@Override
			public void reset() { }
					
			@Override
			public void onUpdate(float pSecondsElapsed) {	
				updateScene();					
			}			
		});	
		
		// Blood, the back button and the score are attached after enemies and traps, so they draw
		// on top.
		blood = new Blood(game);
		attachChild(blood.getSprite());
		
		backButton = new Button(game, BB_X, BB_Y);
		attachChild(backButton.getSprite());
		
		scoreAtlas = new BitmapTextureAtlas(tManager, 512, 512, TextureOptions.BILINEAR);
		FontFactory.setAssetBasePath("fonts/");
		
		Font font = FontFactory.createFromAsset(
				game.getFontManager(), scoreAtlas,
				game.getAssets(), "BRLNSDB.TTF", FONT_SIZE, 
				true,  Color.WHITE);
		font.load();
		
        // The text is built with room for three characters, matching the three score positions.
        scoreText = new Text(SCORE_X_1, SCORE_Y, font, "0", 3, vbom);
        attachChild(scoreText);
        
		// The cast needs game to be a GameActivity; stopMusic, fixScore and gameOver are called on
		// it.
		callback = (GameActivity)game;
        // The first step makes stepCounter 1, so the first enemy waits and no trap starts yet.
        step(); //enemy step
	}
	
	private void updateScene() {
		// A destroyed enemy means the round is passed and the next step begins; a killed one ends
		// the game.
		if(currentEnemy != null) {
			currentEnemy.onUpdate();
			if(currentEnemy.destroyed)
				step();
			else if(currentEnemy.isKilled())
				gameOver();
		}

		// Each collected flag is cleared once read, so a coin counts once; after game over it is
		// cleared without scoring. Example: score 9 becomes 10, "10" has two digits, and the text
		// moves to SCORE_X_2.
		for(Coin coin: coins) {
			if(coin.collected) {
				if(!gameOver) {
					score++;
					String scoreString = String.valueOf(score);
					if(scoreString.length() > 2)
						scoreText.setPosition(SCORE_X_3, SCORE_Y);
					else if(scoreString.length() > 1)
						scoreText.setPosition(SCORE_X_2, SCORE_Y);
					scoreText.setText(scoreString);
				}
				coin.collected = false;
			}
		}

		for(Trap trap: traps) {
			trap.onUpdate();
			if(trap.state == Trap.TrapStates.Ready) {
				// With minTO 200 and maxTO 5000 the delay falls in 200..4999; from step 16 the top
				// is 3999.
				int timeout = random.nextInt(maxTO - minTO) + minTO;
				trap.slash(timeout);
			} else if(trap.state == Trap.TrapStates.Moving && push) {
				if(trap.isCollision(pushX, pushY))
					gameOver();
			}
		}
	}

	@Override
	public void clear() {
		dispose();
		for(Enemy enemy: enemies)
			enemy.clear();
		enemies.clear();
		for(Trap trap: traps)
			trap.clear();
		traps.clear();
		for(Coin coin: coins)
			coin.clear();
		coins.clear();
		backTexture.unload();	
		scoreAtlas.unload();
		if(scream != null) {
			scream.release();
			scream = null;
		}
		if(coinSfx != null) {
			coinSfx.release();
			coinSfx = null;
		}
		callback = null;
		blood.clear();
		backButton.clear();
		detachSelf();
	}
	
	/**
	 * Example: stepCounter 1 gives 0, 2..5 give 1000, 6..10 give 4000, and 11 or more give 6000.
	 */
	private int getStopTimeout() {
		return (stepCounter > DIFF_FRONT_3) ? STOP_TO_3 :
									((stepCounter > DIFF_FRONT_2) ? STOP_TO_2 :
											(( stepCounter > DIFF_FRONT_1) ? STOP_TO_1 : 0));
	}
	
	/**
	 * Speeds change from step 11 and again from step 16; they are never reset within the level, so
	 * step 16 still has the left center, right top and left bottom speeds set at step 11. Then, by
	 * posLevel, one trap starts from step 2, two from step 6 and three from step 11.
	 */
	private void setupBlades() {
		if(stepCounter > DIFF_FRONT_4) {
			bLeftTop.setSpeed(4);
			bRightBottom.setSpeed(4);
			bRightCenter.setSpeed(-28);
			maxTO = 4000;
		} else if(stepCounter > DIFF_FRONT_3) {
			bLeftTop.setSpeed(3);
			bRightBottom.setSpeed(3);
			bRightCenter.setSpeed(-22);
			bRightTop.setSpeed(-4);
			bLeftBottom.setSpeed(-4);
			bLeftCenter.setSpeed(28);
		}
		
		if(posLevel == 0) {
			if(stepCounter > DIFF_FRONT_3) {
				bLeftTop.start();
				bLeftCenter.start();
				bRightTop.start();				
			} else if(stepCounter > DIFF_FRONT_2) {
				bLeftTop.start();
				bRightTop.start();				
			} else if(stepCounter > DIFF_FRONT_1) {
				bLeftTop.start();
			}
		} else if(posLevel == 1) {
			if(stepCounter > DIFF_FRONT_3) {
				bRightBottom.start();
				bLeftCenter.start();
				bRightCenter.start();
			} else if(stepCounter > DIFF_FRONT_2) {
				bLeftCenter.start();
				bRightCenter.start();				
			} else if(stepCounter > DIFF_FRONT_1) {
				bRightCenter.start();
			}
		} else {
			if(stepCounter > DIFF_FRONT_3) {
				bLeftCenter.start();
				bLeftBottom.start();
				bRightBottom.start();
			} else if(stepCounter > DIFF_FRONT_2) {
				bLeftBottom.start();
				bRightBottom.start();				
			} else if(stepCounter > DIFF_FRONT_1) {
				bRightBottom.start();
			}
		}		
	}
	
	@Override
	public void step() {
		if(gameOver)
			return;
		
		// From the second step on, the coin at the position being left is shown again.
		if(stepCounter > 0)
			coins.get(posLevel).show();
		
		stepCounter++;

		// Every trap that is not disabled is stopped, on the first step with a timeout of 0.
		for(Trap trap: traps)
			if(trap.state != Trap.TrapStates.Disabled)
				trap.stop(getStopTimeout());
		
		// pick a position different from the current one
		int newPos;
		// POS has three entries, so the loop ends; on the first step posLevel is still 0, so the
		// enemy starts at position 1 or 2.
		do {
			newPos = random.nextInt(POS.length);
		} while(newPos == posLevel);
		posLevel = newPos;
		
		coins.get(posLevel).hide();
		setupBlades();

		// enemyType runs 0, 1, 2 and wraps, giving knight, naga, skeleton in turn.
		currentEnemy = enemies.get(enemyType);
		currentEnemy.destroyed = false;
		currentEnemy.setPos(POS[posLevel][0], POS[posLevel][1]);
				
		// Only the very first enemy starts in WAIT; the others start in SHOW.
		if(stepCounter == 1)
			currentEnemy.setState(Enemy.EnemyState.WAIT);
		else
			currentEnemy.setState(Enemy.EnemyState.SHOW);
					
		enemyType++;
		if(enemyType == enemies.size())
			enemyType = 0;
	}
	
	/**
	 * Both kill paths in updateScene can reach this on the same frame, so the flag makes it run
	 * once.
	 */
	private void gameOver() {
		if(gameOver)
			return;
		blood.show(pushX, pushY);
		if(scream != null)
			scream.play();
		callback.stopMusic();		
		callback.fixScore(score);
		// Clearing push stops trap collision checks; traps then halt with a 500 timeout.
		push = false;
		gameOver = true;
		for(Trap trap: traps) 
			if(trap.state != Trap.TrapStates.Disabled)
				trap.stop(500);
		// An enemy caught in PUSH, or the naked form of a naked enemy caught in PUSH, is set back
		// to WAIT.
		if(currentEnemy.state == Enemy.EnemyState.PUSH)
			currentEnemy.setState(Enemy.EnemyState.WAIT);
		if(currentEnemy.isNaked && currentEnemy.naked.state == Enemy.EnemyState.PUSH)
			currentEnemy.naked.setState(Enemy.EnemyState.WAIT);
		backButton.show();
	}
	
	@Override
	public boolean onTouch(TouchEvent pSceneTouchEvent) {		
		// After game over, a touch on the back button hands control to the activity.
		if(gameOver) {
			if(backButton.onTouch(pSceneTouchEvent))
				callback.gameOver();
		} else {
			if(pSceneTouchEvent.isActionDown()) {
				push = true;
				pushX = (int) pSceneTouchEvent.getX();
				pushY = (int) pSceneTouchEvent.getY();

				// A touched coin plays coinSfx when it is loaded and is hidden.
				for(Coin coin: coins) {
					if(coin.onTouch(pSceneTouchEvent)) {
						if(coinSfx != null)
							coinSfx.play();
						coin.hide();
					}
				}
			} else if(pSceneTouchEvent.isActionMove()) {
				if(push) {
					pushX = (int) pSceneTouchEvent.getX();
					pushY = (int) pSceneTouchEvent.getY();
				}
			} else {
				push = false;
				pushX = 0;
				pushY = 0;
			}
			
			// The current enemy also gets every touch while the game runs.
			if(currentEnemy != null) 
				currentEnemy.onTouch(pSceneTouchEvent);
		}	
		// Always reports the touch as handled.
		return true;
	}
}
