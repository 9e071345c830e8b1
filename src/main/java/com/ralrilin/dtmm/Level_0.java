/*
 * Runs one level: three coins and three fixed spots where a goblin, a skeleton and a knight appear
 * in turn, with six blades, two per row, that slash around the occupied spot. init builds the
 * scene and calls step once, and a per-frame handler then runs updateScene, which calls step again
 * whenever the current enemy is destroyed. updateScene also turns collected coins into score,
 * rearms idle blades with random timeouts, and ends the game when a moving blade hits the held
 * touch point. onTouch keeps the touch state that updateScene reads, gameOver freezes play and
 * shows the back button, and clear releases everything.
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

// Первый уровень. Три позиции для гоблина, скелета и рыцаря. Много деталей
public class Level_0 extends LevelScene {
	// Позиции монеток
		private static final int COIN_X_OFFSET = 45;
		private static final int COIN_Y_OFFSET = 45;
		/**
		 * Rows are {x, y} spots indexed by posLevel; coins are built in the same order, so
		 * coins.get(i) sits at POS[i] shifted by the offsets, e.g. spot 0 gives a coin at (285,
		 * 325).
		 */
		private static final int POS[][] = {{240, 280}, {280, 480}, {360, 750}};

		// Настройка совета
		private static final int TIP_1_X = 350;
		private static final int TIP_1_Y = 240;
		
		private static final int TIP_2_X = 240;
		private static final int TIP_2_Y = 645;
		
		private static final int TIP_3_X = 200;
		private static final int TIP_3_Y = 850;
		
		// Настройка счётчика
		private static final float FONT_SIZE = 150.0f;
		/**
		 * updateScene picks the x by digit count so the text grows leftwards: one digit stays at
		 * 660, two digits move to 590, three to 530.
		 */
		private static final int SCORE_X_1 = 660;
		private static final int SCORE_X_2 = 590;
		private static final int SCORE_X_3 = 530;
		private static final int SCORE_Y = 0;
	
		// Время до начала движения лезвий
		private static final int STOP_TO_1 = 1000;
		private static final int STOP_TO_2 = 3000;
		private static final int STOP_TO_3 = 5000;
		
		// Сложность уровня
		private static final int DIFF_FRONT_1 = 1;
		/**
		 * Thresholds on stepCounter, always compared with a strict "greater than", so the tiers
		 * begin at steps 2, 6, 11 and 16.
		 */
		private static final int DIFF_FRONT_2 = DIFF_FRONT_1 + 4;
		private static final int DIFF_FRONT_3 = DIFF_FRONT_1 + 9;
		private static final int DIFF_FRONT_4 = DIFF_FRONT_1 + 14;
		
		// Координаты кнопки назад
		private static final int BB_X = 182;
		private static final int BB_Y = 900;
		
		// Элементы уровня
		private ArrayList<Coin> coins;
		
		// Возможные враги
		private ArrayList<Enemy> enemies;
		
		// Возможные ловушки
		private ArrayList<Trap> traps;
		
		// Лезвия
		private Trap bLeftTop;
		private Trap bLeftCenter;
		private Trap bLeftBottom;
		private Trap bRightTop;
		private Trap bRightCenter;
		private Trap bRightBottom;
		
		// Кровь
		private Blood blood;
		
		// Кнопка возврата в меню
		private Button backButton;
		
		// Текстура фона, загружается отдельно
		private BitmapTextureAtlas backTexture;
		
		// Слои с подсказками
		private Tip tip1;
		private Tip tip2;
		private Tip tip3;
		
		// Указывается, что играем впервые и нужно показать краткое пояснение
		private boolean tutorial;
		
		// Текстура счёта игрока
		private ITexture scoreAtlas;
		private Text scoreText;
		
		// Звуковые эффекты, при смерти и при поднятии монетки
		private Sound scream;
		private Sound coinSfx;
		
		// Счётчик шагов, текущая позиция и тип следующего врага
		private int stepCounter;
		private int posLevel;
		private int enemyType;
		
		// Настройка времени задержки движения лезвий
		private int minTO;
		private int maxTO;
		
		private Random random;
		
		// Указатель на класс игры
		private GameActivity callback;
		
		public Level_0() {
			random = new Random();
			
			enemies = new ArrayList<Enemy>();
			traps = new ArrayList<Trap>();
			coins = new ArrayList<Coin>();
			
			minTO = 300;
			maxTO = 5000;
		}

		/**
		 * Order matters: tutorial and the tips must exist and callback must be set before the
		 * final step call, because step shows tip1 on its first run; enemies are added goblin,
		 * skeleton, knight, which fixes the rotation order.
		 */
		@Override
		public void init(final BaseGameActivity game) {
			TextureManager tManager = game.getTextureManager();
			VertexBufferObjectManager vbom = game.getVertexBufferObjectManager();
			Context context = game.getApplicationContext();
			
			// Локально подгружаем текстуру фона
			backTexture = new BitmapTextureAtlas(tManager, 800, 1280, TextureOptions.BILINEAR);
			TextureRegion backRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backTexture, context, "level_0_back.jpg", 0, 0);
			backTexture.load();
			
			// SOUND_ON defaults to true and TUT_DIS to false, so a first launch has sound and the
			// tutorial.
			SharedPreferences opt = new ObscuredSharedPreferences(context, context.getSharedPreferences("opt.dat", Context.MODE_PRIVATE));
			
			// Используем звуковой эффект
			if (opt.getBoolean("SOUND_ON", true))
				try {
					// If loading fails the sounds stay null, and every later play or release
					// checks for null.
					SoundManager manager = game.getSoundManager();
					scream = SoundFactory.createSoundFromAsset(manager, game, "sfx/splash.ogg");
					coinSfx = SoundFactory.createSoundFromAsset(manager, game, "sfx/coin.ogg");
				} catch (final IOException e) {
					Debug.e(e);
				}
			
			// Фон уровня
			Sprite backSprite = new Sprite(0, 0, backRegion, vbom);
			setBackground(new SpriteBackground(backSprite));
			
			// Добавляем монетки в нужных позициях на уровень
			for (int i = 0; i < POS.length; i++) {
				int x = POS[i][0] + COIN_X_OFFSET;
				int y = POS[i][1] + COIN_Y_OFFSET;
				Coin coin = new Coin(game, x, y);
				attachChild(coin.getSprite());
				coins.add(coin);
			}
			
			// The tips are only created here, so with the tutorial off the tip fields stay null
			// and step never touches them.
			tutorial = !opt.getBoolean("TUT_DIS", false);
			
			// Добавляем слои совета
			if (tutorial) {
				tip1 = new Tip(game, TIP_1_X, TIP_1_Y, "text_1.png");
				tip2 = new Tip(game, TIP_2_X, TIP_2_Y, "text_2.png");
				tip3 = new Tip(game, TIP_3_X, TIP_3_Y, "text_3.png");
				attachChild(tip1.getSprite());
				attachChild(tip2.getSprite());
				attachChild(tip3.getSprite());
			}
			
			//
			// Тут настраиваем врагов на текущей сцене
			//
			{
				Goblin g = new Goblin(game);
				enemies.add(g);
				attachChild(g.getSprite());
				g.setBorders(vbom, this);

				Skeleton s = new Skeleton(game);
				enemies.add(s);
				attachChild(s.getSprite());
				s.setBorders(vbom, this);
				
				Knight k = new Knight(game);
				enemies.add(k);
				// The bare knight is attached first so the armoured knight draws over it.
				attachChild(k.naked.getSprite());
				attachChild(k.getSprite());
				k.setBorders(vbom, this);
			}
			
			//
			// Здесь настраиваем лезвия на текущей сцене
			//
			{
				// Each blade gets its slot, texture and slash sound; the traps list holds all six
				// for the per-frame checks.
				bLeftTop = new Blade(game, Trap.TrapPos.LeftTop, "blade_0.png", "sfx/slash_0.ogg");
				attachChild(bLeftTop.getSprite());
				traps.add(bLeftTop);
					
				bRightTop = new Blade(game, Trap.TrapPos.RightTop, "blade_1.png", "sfx/slash_1.ogg");
				attachChild(bRightTop.getSprite());
				traps.add(bRightTop);
				
				bLeftCenter = new Blade(game, Trap.TrapPos.LeftCenter, "blade_0.png", "sfx/slash_2.ogg");
				attachChild(bLeftCenter.getSprite());
				traps.add(bLeftCenter);
					
				bRightCenter = new Blade(game, Trap.TrapPos.RightCenter, "blade_1.png", "sfx/slash_0.ogg");
				attachChild(bRightCenter.getSprite());
				traps.add(bRightCenter);
				
				bLeftBottom = new Blade(game, Trap.TrapPos.LeftBottom, "blade_0.png", "sfx/slash_1.ogg");
				attachChild(bLeftBottom.getSprite());
				traps.add(bLeftBottom);
					
				bRightBottom = new Blade(game, Trap.TrapPos.RightBottom, "blade_1.png", "sfx/slash_2.ogg");
				attachChild(bRightBottom.getSprite());
				traps.add(bRightBottom);
				
				// Обновляем сцену каждый кадр
				registerUpdateHandler(new IUpdateHandler() {

					@Override
					public void reset() {
					}
					
					@Override
					public void onUpdate(float pSecondsElapsed) {
						// The elapsed time is ignored; each frame simply runs updateScene.
						updateScene();
					}
				});
			}
			
			// Кровь на самом верхнем слое
			blood = new Blood(game);
			attachChild(blood.getSprite());
			
			// Настраиваем кнопку
			backButton = new Button(game, BB_X, BB_Y);
			attachChild(backButton.getSprite());
			
			// Локально подключаем шрифт для счёта игрока
			scoreAtlas = new BitmapTextureAtlas(tManager, 512, 512, TextureOptions.BILINEAR);
			// The base path is a static FontFactory setting, so it also applies to any later font
			// created from assets.
			FontFactory.setAssetBasePath("fonts/");
			final Font scoreFont = FontFactory.createFromAsset(game.getFontManager(), scoreAtlas, game.getAssets(), "BRLNSDB.TTF", FONT_SIZE, true, Color.WHITE);
			scoreFont.load();
			
			// Текст счёта
			scoreText = new Text(SCORE_X_1, SCORE_Y, scoreFont, "0", 3, vbom);
			attachChild(scoreText);
			
			// The cast requires the activity passed to init to be a GameActivity.
			callback = (GameActivity)game;
			
			// The first step places the goblin at the first spot in WAIT state.
			step();
		}

		/**
		 * Per frame: advance to the next enemy when the current one is destroyed, count coins,
		 * then drive the blades.
		 */
		private void updateScene() {
			if (currentEnemy != null) {
				currentEnemy.onUpdate();
				// step replaces currentEnemy and clears its destroyed flag, so each destruction
				// triggers only one step.
				if (currentEnemy.destroyed)
					step();
			}
			
			// Проверяем, не нужно ли поднять счёт
			for (Coin coin : coins)
				if (coin.collected) {
					// После проигрыша счёт больше не растёт
					if (!gameOver) {
						// The collected flag is reset below even after game over, so each pickup
						// is counted at most once.
						score++;
						String scoreString = String.valueOf(score);
						// For example score 10 gives "10", length 2, and moves the text to
						// SCORE_X_2; 100 moves it to SCORE_X_3.
						if (scoreString.length() > 2)
							scoreText.setPosition(SCORE_X_3, SCORE_Y);
						else
							if (scoreString.length() > 1)
								scoreText.setPosition(SCORE_X_2, SCORE_Y);	
						
						scoreText.setText(scoreString);
					}
					coin.collected = false;
				}
			
			// Всё, нужно проверить статус лезвий
			for (Trap trap : traps) {
				trap.onUpdate();
				
				// A Ready blade is rearmed at once; a Moving blade ends the game if the finger is
				// still down on it.
				if (trap.state == Trap.TrapStates.Ready) {
					int timeout = random.nextInt(maxTO - minTO) + minTO;	
					trap.slash(timeout);
				} else 
					if (trap.state == Trap.TrapStates.Moving)
						if (push && trap.isCollision(pushX, pushY))
							gameOver();
					
			}
		}

		@Override
		public void clear() {
			dispose();
			
			for (Enemy enemy : enemies)
				enemy.clear();
			enemies.clear();
			
			for (Trap trap : traps)
				trap.clear();
			traps.clear();
			
			for (Coin coin : coins)
				coin.clear();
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
			
			if (tip1 != null)
				tip1.clear();
			
			if (tip2 != null)
				tip2.clear();
			
			if (tip3 != null)
				tip3.clear();
			
			callback = null;
			
			blood.clear();
			
			backButton.clear();
			
			detachSelf();
		}
		
		// Задержка перед движением лезвий растёт с числом шагов
		private int getStopTimeout() {
			// Worked values: step 1 gives 0, steps 2 to 5 give 1000, 6 to 10 give 3000, 11 and
			// later 5000.
			return stepCounter > DIFF_FRONT_3 ? STOP_TO_3:
						(stepCounter > DIFF_FRONT_2) ? STOP_TO_2:
							stepCounter > DIFF_FRONT_1 ? STOP_TO_1:
								0;
		}
		
		// Настраиваем лезвия в зависимости от уровня игры - их скорости и способа активации
		private void setupBlades() {
			// Because stepCounter rises by one per step, it passes through 11 to 15 first, so
			// after step 15 the three blades not reset here keep the speeds from the lower tier;
			// below step 11 no speed is changed.
			if (stepCounter > DIFF_FRONT_4) {
				bLeftTop.setSpeed(4);
				bRightBottom.setSpeed(4);
				bRightCenter.setSpeed(-5);
				maxTO = 4000;
			} else 
				if (stepCounter > DIFF_FRONT_3) {
					bLeftTop.setSpeed(3);
					bRightBottom.setSpeed(3);
					bRightCenter.setSpeed(-4);
					bRightTop.setSpeed(-4);
					bLeftBottom.setSpeed(-4);
					bLeftCenter.setSpeed(5);
				}
			
			// posLevel 0, 1 and 2 start blades around the top, centre and bottom spot; one blade
			// starts on steps 2 to 5, two on 6 to 10, three from 11, none on step 1.
			if (posLevel == 0) {
				if (stepCounter > DIFF_FRONT_3) {
					bLeftTop.start();
					bLeftCenter.start();
					bRightTop.start();
				} else if (stepCounter > DIFF_FRONT_2) {
					bLeftTop.start();
					bRightTop.start();
				} else if (stepCounter > DIFF_FRONT_1)
					bLeftTop.start();
			} else if (posLevel == 1) {
				if (stepCounter > DIFF_FRONT_3) {
					bRightBottom.start();
					bLeftCenter.start();
					bRightCenter.start();
				} else if (stepCounter > DIFF_FRONT_2) {
					bLeftCenter.start();
					bRightCenter.start();
				} else if (stepCounter > DIFF_FRONT_1)
					bRightCenter.start(); 
			} else
				if (stepCounter > DIFF_FRONT_3) {
					bLeftCenter.start();
					bLeftBottom.start();
					bRightBottom.start();
				} else if (stepCounter > DIFF_FRONT_2) {
					bLeftBottom.start();
					bRightBottom.start();
				} else if (stepCounter > DIFF_FRONT_1)
					bRightBottom.start(); 
		}
		
		@Override
		public void step() {
			if (!gameOver) {
				// Возвращаем монетку на прошлую позицию
				if (stepCounter > 0)
					coins.get(posLevel).show();
				
				// Incremented before getStopTimeout and setupBlades, so both see the new step
				// number.
				stepCounter++;
				
				// Останавливаем старые ловушки
				for (Trap trap : traps)
					if (trap.state != Trap.TrapStates.Disabled)
						trap.stop(getStopTimeout());
				
				// Выберем рандомную позицию из массива отличную от текущей
				int newPos = 0;
				// Tutorial steps 1 and 2 use fixed spots 1 then 0; on tutorial step 3 newPos stays
				// 0, so the enemy appears at spot 0 again; otherwise the loop draws until it
				// differs from the current spot, which ends since there are three spots.
				if (tutorial && stepCounter == 1) {
					newPos = 1;
					tip1.show();
				} else if (tutorial && stepCounter == 2) {
					newPos = 0;
					tip1.hide(0);
					tip2.show();
					tip2.hide(3000);
					tip3.show();
				} else if (tutorial && stepCounter == 3)
					tip3.hide(0);
				else
					do
						newPos = random.nextInt(POS.length);
					while (newPos == posLevel);
			
				// The coin under the new enemy is hidden, and the previous spot's coin was shown
				// again above.
				posLevel = newPos;
				coins.get(posLevel).hide();
				
				setupBlades();
			
				currentEnemy = enemies.get(enemyType);
			
				currentEnemy.destroyed = false;
				// Перемещаем монстра
				currentEnemy.setPos(POS[posLevel][0], POS[posLevel][1]);
			
				// Only the very first enemy waits; every later one starts in SHOW state.
				if (stepCounter == 1)
					currentEnemy.setState(Enemy.EnemyState.WAIT);
				else
					currentEnemy.setState(Enemy.EnemyState.SHOW);
			
				enemyType++;
				if (enemyType == enemies.size())
					enemyType = 0;
			}
		}
		
		// Счёт игрока
		private int score;

		// Точка касания, в ней показывается кровь
		private int pushX;
		private int pushY;
		
		// Игра окончена
		private boolean gameOver;
		
		// Повторный вызов ничего не делает, так что кровь показывается один раз
		private void gameOver() {
			if (!gameOver) {
				blood.show(pushX, pushY);
				
				if (scream != null)
					scream.play();
			
				callback.stopMusic();
				callback.fixScore(score);
			
				push = false;
			
				// Больше не жмём
				gameOver = true;

				// Останавливаем ловушки
				for (Trap trap : traps)
					if (trap.state != Trap.TrapStates.Disabled)
						trap.stop(500);
				
				// Враг больше не толкается
				if (currentEnemy.state == Enemy.EnemyState.PUSH)
					currentEnemy.setState(Enemy.EnemyState.WAIT);
				
				// То же для раздетого рыцаря
				if (currentEnemy.isNaked)
					if (currentEnemy.naked.state == Enemy.EnemyState.PUSH)
						currentEnemy.naked.setState(Enemy.EnemyState.WAIT);
				
				backButton.show();
			}
		}
		private boolean push;

		// Нажатие запоминает точку касания, перемещение её обновляет, отпускание сбрасывает
		@Override
		public boolean onTouch(TouchEvent pSceneTouchEvent) {
			if (gameOver) {
				if (backButton.onTouch(pSceneTouchEvent))
					callback.gameOver();
			} else {
				// A press records the point and collects any touched coin; a move updates the
				// point only while pressed; any other action releases and resets it to 0, 0.
				if (pSceneTouchEvent.isActionDown()) {
					push = true;
					pushX = (int)pSceneTouchEvent.getX();
					pushY = (int)pSceneTouchEvent.getY();
					
					for (Coin coin : coins)
						if (coin.onTouch(pSceneTouchEvent)) {
							if (coinSfx != null)
								coinSfx.play();
							coin.hide();
						}
				} else if (pSceneTouchEvent.isActionMove()) {
					if (push) {
						pushX = (int)pSceneTouchEvent.getX();
						pushY = (int)pSceneTouchEvent.getY();
					}
				} else {
					push = false;
					pushX = 0;
					pushY = 0;
				}
			
				// The current enemy gets every event while the game runs, including releases.
				if (currentEnemy != null)
					currentEnemy.onTouch(pSceneTouchEvent);
			}
			
			return true;
		}
		
		private Enemy currentEnemy;
	}
