/*
 * Runs a touch-controlled shooter on a SurfaceHolder surface. A thread started from surfaceCreated
 * loops in run, calling onTimer to advance the logic and draw to paint an off-screen buffer laid
 * out in 854x480 units, which is then scaled onto the screen, aiming at one frame every 50 ms. All
 * game state is static and split into a main screen (gamestate) and an overlay (gamesecstate);
 * each has a temp copy that input handlers and game logic write and that onTimer commits at the
 * start of each unpaused tick. onTouchEvent and onKeyDown dispatch on those states to per-screen
 * handlers, which mostly set flags or keyDownIndex for the next tick to act on. During play,
 * ontimerPlay moves the hero, bullets, enemies, pickups, turrets and air strikes, spawns enemies
 * from level rows read from raw resources, and decides wins and losses; saveRMS and loadRMS
 * persist progress, scores, gold, item counts and flags in one fixed binary layout.
 */
package com.pellavio.contract;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

@SuppressLint("ViewConstructor")
public class GameCanvas extends GameInfo implements SurfaceHolder.Callback, Runnable {
	/**
	 * Holder of this view's surface; run locks its canvas each frame and posts the finished buffer
	 * back through it.
	 */
	static SurfaceHolder sfh;
	static Thread gamethread;
	/**
	 * Set to the most recently constructed instance.
	 */
	static GameCanvas me;
	/**
	 * Off-screen frame. Every draw method paints into buffercanvas in 854x480 layout units, and
	 * draw copies the bitmap onto the surface canvas stretched to GameActivity.actWidth by
	 * actHeight. The bitmap's size is divided by beiLv, which is why image widths and heights are
	 * multiplied by beiLv wherever positions are computed from them.
	 */
	private static Bitmap bufferMap = null;
	private static Canvas buffercanvas = null;
	private static Paint gamepaint = null;
	private static GameActivity act = null;
	private static boolean isdemo = false;
	private static boolean isForTest = false;
	/**
	 * isexit shows the exit dialog and routes touches to its two buttons. isexitdown is set by the
	 * confirm button and makes run call System.exit on its next loop; on the title and loading
	 * screens run exits as soon as isexit is set.
	 */
	private static boolean isexit = false;
	private static boolean isexitdown = false;
	/**
	 * Pending touch result for the current screen, read by the matching ontimer method: a button
	 * or level index while pressed, -2 once released and waiting to be acted on, and -1 for
	 * nothing. Each screen puts it back to -1 after acting, so one tap is handled once.
	 */
	private static byte keyDownIndex = -1;
	private static int tempTouchX;
	private static int tempTouchY;

	public static Sound sound = null;
	/**
	 * Loop condition of run. It is volatile because hideNotify and surfaceDestroyed clear it from
	 * another thread to stop the game loop.
	 */
	public static volatile boolean threadrun = true;// 线程控制用
	public static boolean isPause = false;
	/**
	 * Raised each time a story win moves lvlnum to 3 while sendSuccess[0] is false; once it
	 * reaches 2, ontimerChooseMap sends any level pick to Charging. It is part of the save file.
	 */
	public static byte numberOfReachLevelThird = 0;// 达到第三关的次数为2时
													// 弹出支付
	public static MyHero hero = new MyHero();// 主角
	private static Vector<Bullet> heroBulletVer = new Vector<Bullet>();// 主角子弹
	private static Vector<Bullet> enemyBulletVer = new Vector<Bullet>();// 敌人子弹
	public static Vector<Enemy> enemyVer = new Vector<Enemy>();// 敌人数组
	/**
	 * Pointer ids that own the move stick (slot 0) and the aim stick (slot 1), -1 while free; the
	 * multi-finger handler matches moves and lifts to a stick through these ids.
	 */
	public static byte[] pointID = new byte[2];
	/**
	 * Handlers and logic write the temp states; onTimer copies them into gamestate and
	 * gamesecstate at the start of each unpaused tick, so a whole tick of logic and the draw that
	 * follows see one stable pair. Writing gamestate directly skips that step, as the win path
	 * does when it jumps to the map.
	 */
	public static byte tempgamestate = Common.GAMELOADING;
	public static byte gamestate = Common.GAMELOADING;
	public static byte tempgamesecstate = Common.SEC_NULL;
	public static byte gamesecstate = Common.SEC_NULL;
	/**
	 * Tick counter for the lost and win overlays: 40 ticks of SEC_LOST lead to SEC_CONTINUE, and
	 * on SEC_WIN tick 40 does the result work.
	 */
	public static byte secindex = 0;
	/**
	 * Overlay to restore when the shop's back button is pressed during play, set to the pause,
	 * continue or new-rank screen that opened the shop.
	 */
	public static byte shopstate = Common.SEC_NULL;
	/**
	 * Loading step 0..10, one per tick; drawLoading shows it as tenths of the progress bar, and
	 * step 10 does the real setup.
	 */
	private static int loadingindex = 0;
	private static final byte MENUCOUNT = 6;
	private static final short MENURECTWIDTH = 165;
	private static final short MENURECTHEIGHT = 58;
	/**
	 * Top-left corners of the six menu buttons in 854x480 units, paired by index; all six share
	 * the MENURECTWIDTH by MENURECTHEIGHT size.
	 */
	private static final short[] MENUX = { 168, 335, 502, 168, 335, 502 };
	private static final short[] MENUY = { 156, 156, 156, 281, 281, 281 };
	/**
	 * The same menu rectangles scaled to real screen pixels at loading, because menuTouch compares
	 * raw event coordinates. Example on a 1280-wide screen: 168 * 1280 / 854 = 251.
	 */
	private static short[] menuTouchX = new short[MENUCOUNT];
	private static short[] menuTouchY = new short[MENUCOUNT];
	private static short menuTouchRectW = 0;
	private static short menuTouchRectH = 0;
	/**
	 * Cycles 0..5, one step per unpaused tick. menuIndex / 3 is 0 for three ticks and 1 for the
	 * next three, the on/off phase several screens use for blinking; drawMap uses the same value
	 * to choose between two cell images.
	 */
	private static byte menuIndex = 0;
	/**
	 * Menu button chosen on release: 0..5 are the grid buttons, 6 (MENUCOUNT) is the exit button
	 * and 7 the shop button, all acted on by ontimerMenu.
	 */
	private static byte menuSelectIndex = -1;
	private static byte helpIndex = 0;
	/**
	 * Three touch rectangles, each x, y, w, h in 854x480 units, for the music, sound-effect and
	 * vibration toggles. They are filled at loading step 10 from the panel image size and scaled
	 * to pixels in optionTouch.
	 */
	private static short[] optionTouXYWH = new short[12];
	private static final byte menustrCount = 10;
	/**
	 * Top five endless-mode scores, highest first; setRankNum keeps this order and drawRank lists
	 * them.
	 */
	private static int[] rankNum = new int[5];
	/**
	 * True while the map's back button is held, which swaps its image and lets the release confirm
	 * the back action.
	 */
	private static boolean mapselectIndex = false;
	/**
	 * Top-left of the first button on the pause panel (stopX, stopY) and on the continue panel
	 * (contX, contY), computed at loading step 10; the further buttons sit 70 or 100 units lower.
	 */
	private static int stopX = 0;
	private static int stopY = 0;
	private static int contX = 0;
	private static int contY = 0;
	private static byte newrankindex = 0;
	private static int logoindex = 0;
	
	private static final int chooseMapX = 75;
	private static final int chooseMapY = 100;

	// 大于10000时，万位表示特殊任务类型，余数为关卡时长。
	private static final int[] levelTime = {
			700,
			750, 800, 850,
			10900, 1000,
			31100, 1200, 1300,
			51400, 1500, 1600, 31700,
			41800, 1900, 22000,
			2100, 32200, 2300,
			22400, };
	/**
	 * One entry per story level, aligned with levelTime: -1 for plain levels, otherwise the index
	 * of the task explanation image (322 plus this value) that drawPlay shows. The entries other
	 * than -1 are exactly the levels whose levelTime exceeds 10000, and values 0, 4 and 5 also
	 * select the progress text in drawPlay.
	 */
	private static byte[] speID = // 特殊任务关卡的说明图序号
	{ -1, -1, -1, -1, 0, -1, 1, -1, -1, 2, -1, -1, 3, 4, -1, 5, -1, 6, -1, 7, };

	/**
	 * Kills that count towards the current special task; setKillNum raises it and addLevEnemy
	 * compares it with 30 or 100.
	 */
	private static int levelkillenemynum = 0;

	/**** 主角按钮变量 ****/
	private static Point key0point = new Point();
	/**
	 * key0 is the left move stick and key1 the right aim stick. The imgx/imgy pair is the stick's
	 * centre, set where the finger first lands, and the point is the knob, kept within KEY0ROUND
	 * or KEY1ROUND of that centre.
	 */
	private static Point key1point = new Point();
	private static int key0imgx = 0;
	private static int key0imgy = 0;
	private static int key1imgx = 0;
	private static int key1imgy = 0;
	/**
	 * Stick radius in 854x480 units: 250 / 5 = 50.
	 */
	private static final short KEY0ROUND = 250 / 5;
	private static final short KEY1ROUND = 250 / 5;
	/**
	 * Move-stick angle and knob distance from the centre, applied to the hero on every play tick;
	 * -1 in the first slot means no movement input.
	 */
	private static int[] keyleft = new int[2];

	/**** 声音开关 ****/
	private static boolean[] isSound = new boolean[2];
	private static byte backIndex = 0;// 背景随机数值

	/**
	 * Rows of the current level, four shorts each: spawn tick, enemy type, entry side and
	 * formation. The spawn loops stop at the first row still in the future, so rows must be in
	 * ascending tick order.
	 */
	private static short[][] levelsData = null;// 该关卡的数据

	/**
	 * Index of the first level row not yet passed, so each tick's spawn scan starts there instead
	 * of at row 0.
	 */
	private static short levelsIndex = 0;
	// Endless mode: the playtime at which the level data last started over.
	private static int levelsLoopTime = 0;

	/**** 当前游戏进度变量 ****/
	private static byte levelsavenum = 0;// 游戏进度
	/**
	 * Current level: 0..19 in story mode and 20 in endless mode, where it also selects the level
	 * file and the pickup table.
	 */
	public static byte lvlnum = 0;// 游戏当前关卡
	/**
	 * Ticks spent in the current level; at 50 ms per tick, 600 ticks is about 30 seconds. Story
	 * levels clamp it at the level length.
	 */
	private static int playtime = 0;// 游戏当前关卡所用时间

	/**** 炸弹变量 ****/
	private static boolean isbomb = false;// 是否使用炸弹。
	/**
	 * Item requests set by touches and consumed on the next play tick, so each effect runs on the
	 * logic pass and not inside the touch handler.
	 */
	private static boolean isField = false;// 是否使用力场。
	/**
	 * Turret request: -1 for none, 0 to place at the hero, above 0 to place at tempTouchX,
	 * tempTouchY.
	 */
	private static byte isFort = -1;
	private static boolean isAirSupport = false;
	private static boolean isLandmine = false;// 是否设置地雷。
	private static Point bombXY = new Point();// 炸弹坐标
	/**
	 * Current bomb animation frame, -1 when none; ontimerPlay advances it and sets it back to -1
	 * after bombFrameLength.length / 3 = 8 frames.
	 */
	private static byte bombframe = -1;// 炸弹的动画
	/**
	 * Three values per frame; drawPlay reads only the first value of each triple and adds 2 to get
	 * the image index.
	 */
	private static final byte bombFrameLength[] = new byte[] { 0, 0, 0, 0, 0,
			0, 1, 0, 0, 1, 0, 20, 1, 0, 0, 1, 0, 20, 2, 0, -20, 3, 0, -40, };

	/**
	 * Story mode (0) uses fixed level lengths and task rules; endless mode (1) loops level 20's
	 * rows and ends on death through setRankNum.
	 */
	public static byte chooseMode = 0;// 0为故事模式，1为无尽模式。
	private static int score = 0;// 得分

	/**** 道具变量 ****/
	private static short[] tool = new short[4 * 4];// 道具，从左到右依次是x,y,种类,时间
	/**
	 * Index of the next entry in Common.toolnum[id] to drop. The tool array above holds pickup
	 * slots of four shorts (x, y, kind, age); every loop over it uses the first three slots, and
	 * kind -1 marks a free slot.
	 */
	private static byte toolIndex = 0;
	/**
	 * Pickup pop-up: hastoolid is the picked kind plus 1 (-1 when none), drawn at hastoolXY and
	 * lifted by hastoolY 10 units per tick until -60; hastoolnum counts weapon pickups in this
	 * level.
	 */
	private static short hastoolY = 0;
	private static short[] hastoolXY = new short[2];
	private static byte hastoolid = -1;
	/**
	 * Offset of the level-up banner, rising 10 units per tick from 0; -1 hides it.
	 */
	private static short lvlupY = -1;
	private static byte hastoolnum = 0;

	/**** 生命变量 ****/
	public static byte heroLife = 2;

	/**
	 * Top-left of the item column; the four item buttons sit 54 units apart below this point.
	 */
	private static final int itemPoint[] = new int[] { 777, 99 };// 道具坐标。

	/**** 赏金变量 ****/
	private static Vector<Fund> fund = new Vector<Fund>();

	/**
	 * Force-field trails as {x, y, frame}; drawHalo advances the frame and drops an entry once its
	 * frame passes 15.
	 */
	private static Vector<int[]> halo = new Vector<int[]>();// 力场
	/**
	 * Turrets as {x, y, angle, age, target enemyID}; the target starts at -1, and the age drives
	 * building, firing and teardown in fortRun and drawFort.
	 */
	private static Vector<int[]> fort = new Vector<int[]>();// 炮台

	/**** 金币变量 ****/
	public static long gold = 0;// 金币

	/**
	 * Effect lengths in ticks; 100 ticks is about 5 seconds at 50 ms per tick.
	 */
	private static final int fieldTime = 100;
	private static final int fortTime = 200;
	private static final int airSupportTime = 40;
	/**
	 * Ticks since the force field or the air strike started, -1 while inactive; each effect ends
	 * once its count passes fieldTime or airSupportTime.
	 */
	private static int flag_field = -1;
	private static int flag_airSupport = -1;
	/**
	 * Level whose task explanation is on screen, -1 when none; tempIsDrawSup is set by a touch and
	 * closes the panel on the next play tick.
	 */
	private static byte isDrawSup = -1;
	private static boolean tempIsDrawSup = false;

	/**** 活动状态变量 ****/
	private static String demoStr = "尚未开启";
	/**
	 * Ticks left to show demoStr on the menu; while this or flag_active counts down, the menu
	 * ignores input.
	 */
	private static int demoIndex = 0;
	/**
	 * flag_activeing counts down once per tick while it is 0 or more, showing a message as it
	 * passes 40, 20 and 0.
	 */
	private static int flag_active = -1;
	private static int flag_activeing = -1;

	/**** 成就变量 ****/
	private static byte[] ach = new byte[2];

	/**** 帮助变量 ****/
	private static int flag_specialHelp = 0;// 特殊帮助开关
	/**
	 * One flag per tutorial card, true until the player dismisses that card, then saved; the index
	 * also picks the card image in drawSpecialHelp.
	 */
	private static boolean[] specialHelpFlag = new boolean[11];// 帮助开关
	/**
	 * Which tutorial card is open; flag_specialHelp counts the ticks since it opened.
	 */
	private static int specialHelpIndex = 0;

	/**** 震动变量 ****/
	private static boolean isVibrate = true;

	/**** 游戏加载的变量 ****/
	static byte flag_loading = 0;
	/**
	 * Frames waited since a menu button was released; ontimerState switches screens once this
	 * reaches menustrCount.
	 */
	private static byte menustrIndex = 0;// 当前进入下一个界面的等待时长。

	/**
	 * Screen shake for the current frame: screenRock sets it while play is drawn, and resetScreen
	 * clears it at the start of each draw.
	 */
	static boolean isRock = false;
	static String[] strInfo;
	/**
	 * Info banner: the strInfo lines are centred around infoY and shown for 20 frames after
	 * setInfo.
	 */
	static boolean isInfo = false;
	static int infoY = 0;
	static byte infoTime = 0;

	static String[] strAbout = new String[0];

	/**** 商店的变量 ****/
	static int flag_shop = 0;
	/**
	 * Purchase requests set by shopTouch and handed to Charging by onTimer on the game thread.
	 */
	static boolean isBuyGold = false;
	static boolean isBuyItemSet = false;
	/**
	 * Shop carousel scroll in 854x480 units, kept within 0..2134 (five items of 427 each); once
	 * aligned, the centred item is shopMoveX / 427. tempShopMoveX follows the finger while isMove
	 * is set, lastX is the previous touch x, and isBuy asks drawShop to buy once the carousel is
	 * aligned.
	 */
	private static int shopMoveX = 0;// 商城移动。
	private static int tempShopMoveX = 0;// 商城临时移动。
	private static int lastX = -1;
	private static boolean isMove = false;
	private static boolean isBuy = false;
	/**
	 * Prices. Rows 0..3 belong to the four items and are indexed by owned quantity / 5, capped at
	 * column 4, so holding 12 of item 2 costs cost[2][2] = 1000. Row 4 prices an extra life by
	 * heroLife - 2, so buying a fourth life at 3 lives costs cost[4][1] = 5000.
	 */
	private int[][] cost = new int[][] { { 800, 800, 800, 800, 800 },
			{ 800, 800, 800, 800, 800 }, { 1000, 1000, 1000, 1000, 1000 },
			{ 400, 400, 400, 400, 400 }, { 4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000, 12000, 13000 }, };

	/**
	 * Frame counter for the glowing borders; drawPlay and drawShop take it modulo 15 or 16.
	 */
	private int flag_lightSurround = 0;

	/**** 力场变量 ****/
	private static int flag_halo = 0;// 每隔3次出现一个力场。

	/**** 关卡延续 ****/
	public static int flag_appendEnemy = 0;
	/**
	 * Extra enemies per story level as {tick, enemy type}; each spawns at a random x along the top
	 * once playtime reaches its tick. The entries must be in ascending tick order for
	 * flag_appendEnemy to track which have spawned.
	 */
	int[][][] appendEnemys = new int[][][] { {},
			{},
			{},

			{ { 260, 1 }, { 490, 1 }, { 740, 1 }, },
			{ { 300, 1 }, { 540, 1 }, { 710, 1 }, },
			{ { 160, 1 }, { 400, 4 }, { 680, 1 }, },
			{}, {},

			{ { 300, 1 }, { 620, 1 }, { 920, 6 }, },
			{},
			{ { 400, 1 }, { 720, 1 }, { 1000, 7 }, },
			{},
			{ { 300, 1 }, { 400, 1 }, { 500, 4 }, { 600, 1 }, { 700, 1 }, },
			{ { 410, 1 }, { 730, 1 }, { 1340, 1 }, { 1580, 1 } },
			{}, {}, {}, {}, {}, {}, };

	/**** 触屏变量 ****/
	public static boolean isTouchKey0 = false;
	/**
	 * True while a finger holds the move stick (key0) or the aim stick (key1); draw shows each
	 * stick only then.
	 */
	public static boolean isTouchKey1 = false;

	/**** 触雷动画 ****/
	private static Vector<int[]> taphrogenic = new Vector<int[]>();
	/**
	 * Image offsets for each explosion type, one per frame; frames past the end reuse the last
	 * value, and type 1 holds its first image longer before the same six-step ending.
	 */
	private static final byte[][] taphrogenicFrame = new byte[][] {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 1, 2, 3, 4, 5, 6, }, };

	static boolean isImage = false;
	/**
	 * Four saved flags. sendSuccess[0] unlocks endless mode, the shop, item counts in play and the
	 * levels from index 3 on, and without it several actions call Charging instead.
	 */
	static boolean[] sendSuccess = new boolean[4];

	/**
	 * Stores this view and the activity in the statics, registers the surface callback, and
	 * creates the buffer, paint and sound; the game thread starts later, from surfaceCreated.
	 */
	public GameCanvas(Context context, GameActivity activ) {
		super(context);
		me = this;
		act = activ;
		sfh = this.getHolder();
		sfh.addCallback(this); // 通过sfh.addCallback方法设置回调函数：
		this.setFocusableInTouchMode(true);
		bufferMap = Bitmap.createBitmap(854 / beiLv, 480 / beiLv,
				Bitmap.Config.ARGB_8888);
		buffercanvas = new Canvas(bufferMap);
		gamepaint = new Paint();
		gamepaint.setAntiAlias(true);
		gamepaint.setTextSize(20);
		FONT_HEIGHT = 20;
		FONT_WIDTH = 20;
		backIndex = (byte) getRandom(0, 3);
		sound = new Sound(context);
	}

	/**
	 * One logic tick, called by run about every 50 ms unless the exit dialog is up. While paused
	 * it only keeps both music tracks paused and changes no state. Otherwise it commits the temp
	 * states, picks the music track, advances the overlay timers, and runs the main screen's logic
	 * only when no overlay is shown, so pause, help and result overlays freeze play.
	 */
	public void onTimer() {
		if (isPause) {
			sound.paused(1);
			sound.paused(0);
		} else {
			gamestate = tempgamestate;
			// The old and new overlay are compared before the commit, so pManager.showSpotAds is
			// called once, on the tick the pause overlay opens.
			if (gamesecstate != Common.SEC_STOP) {
				if (tempgamesecstate == Common.SEC_STOP) {
					GameActivity.pManager.showSpotAds(GameActivity.instance);
				}
			}
			gamesecstate = tempgamesecstate;

			menuIndex++;
			menuIndex = (byte) (menuIndex % MENUCOUNT);
			// Track 1 plays during play and track 0 on other screens; the logo and loading screens
			// keep both paused.
			if (gamestate != Common.GAMELOGO && gamestate != Common.GAMELOADING) {
				if (gamestate == Common.GAMEPLAY) {
					sound.paused(0);
					sound.startPlayer(1);
				} else {
					sound.paused(1);
					sound.startPlayer(0);
				}
			} else {
				sound.paused(0);
				sound.paused(1);
			}

			switch (gamesecstate) {
			// The lost overlay lasts 40 ticks, about 2 seconds, before the continue screen
			// replaces it.
			case Common.SEC_LOST:
				// 失败后进入继续界面
				secindex++;
				if (secindex >= 40) {
					secindex = 0;
					tempgamesecstate = Common.SEC_CONTINUE;
				}
				break;
			// On tick 40 a story win advances lvlnum and then starts the next level, returns to
			// the map or calls Charging. The tick-41 branch is reached after the Charging return
			// below, which leaves secindex at 40 with the overlay still SEC_WIN.
			case Common.SEC_WIN:
				// 结算
				secindex++;
				if (secindex >= 41) {
					tempgamesecstate = Common.SEC_NULL;
					tempgamestate = Common.CHOOSEMAP;
					gamestate = Common.CHOOSEMAP;
					secindex = 0;
					break;
				} else if (secindex >= 40) {
					if (chooseMode == 0) {
						// 关卡通过
						lvlnum++;
						// Reaching level index 3 without sendSuccess[0] clamps lvlnum to 3, counts
						// the event, unlocks levels up to index 3, saves and calls Charging.
						// Example: clearing level 2 makes lvlnum 3 and takes this path.
						if (lvlnum >= 3 && !sendSuccess[0]) {
							if (lvlnum > 3) {
								lvlnum = 3;
							}
							numberOfReachLevelThird++;
							if (levelsavenum < 3) {
								levelsavenum++;
							}
							saveRMS();
							Charging.goCharging(Charging.CHARGING_ACT);
							return;
						}
						// levelsavenum is the highest unlocked index; it advances only when the
						// level just cleared was the furthest one, so replaying an earlier level
						// unlocks nothing. Example: with levelsavenum 5, clearing level 5 makes
						// lvlnum 6 and levelsavenum 6.
						if (levelsavenum <= lvlnum) {
							levelsavenum++;
							tempgamesecstate = Common.SEC_NULL;
							saveRMS();
							// Clearing level 19 makes levelsavenum 20; it is stepped back to 19 so
							// the map still indexes 0..19, and the player returns to the map
							// instead of entering level 20.
							if (levelsavenum >= 20) {
								setInfo(new String[] { "恭喜过关!" }, 240);
								tempgamestate = Common.CHOOSEMAP;
								gamestate = Common.CHOOSEMAP;
								keyDownIndex = -1;
								mapselectIndex = false;
								levelsavenum--;
								saveRMS();
								return;
							}
						}
						// The next level starts straight away with the level-up banner;
						// initPlayData keeps the weapon here because gamesecstate is still
						// SEC_WIN.
						initPlayData();
						lvlupY = 0;
						tempgamestate = Common.GAMEPLAY;
					} else {
						saveRMS();
						newrankindex = 0;
						tempgamesecstate = Common.SEC_NEWRANK;
					}

					secindex = 0;
				}
				break;
			case Common.SEC_NEWRANK:
				// Capped at 50 so the byte cannot overflow; newRankTouch ignores input until it
				// reaches 20.
				newrankindex++;
				if (newrankindex > 50) {
					newrankindex = 50;
				}
				break;
			// shopTouch only sets these flags; Charging is called here on the game thread, and
			// each flag is cleared so one tap makes one call.
			case Common.SEC_SHOP:
				if (isBuyGold) {
					Charging.goCharging(Charging.CHARGING_GOLD);
					isBuyGold = false;
				}
				if (isBuyItemSet) {
					Charging.goCharging(Charging.CHARGING_SET);
					isBuyItemSet = false;
				}
				break;
			case Common.SEC_SPECIAL_HELP:
				onTimerSpecialHelp();
				break;
			}
			if (gamesecstate == Common.SEC_NULL) {
				switch (gamestate) {
				case Common.GAMELOGO:
					// 这里是游戏LOGO。
					logoindex++;
					// The logo runs for 60 ticks, about 3 seconds, then loading starts and the two
					// logo bitmaps are freed.
					if (logoindex >= 60) {
						tempgamestate = Common.GAMELOADING;
						removeBitmap(463);
						removeBitmap(520);
					}
					break;
				case Common.GAMELOADING:
					ontimerLoading();
					break;
				case Common.GAMEMENU:
					ontimerMenu();
					break;
				case Common.GAMEPLAY:
					ontimerPlay();
					break;
				case Common.CHOOSEMAP:
					ontimerChooseMap();
					break;
				}

				if (flag_activeing >= 0) {
					if (flag_activeing == 40) {
						setInfo(new String[] { "购买成功" }, 240);
					}
					if (flag_activeing == 20) {
						setInfo(new String[] { "死亡模式已开启" }, 240);
					}
					if (flag_activeing == 0) {
						setInfo(new String[] { "商城已开启" }, 240);
					}
					flag_activeing--;
				}
			}

		}
	}

	/**
	 * Counts ticks since the card opened: drawSpecialHelp zooms it in over ticks 0..10, and input
	 * closes it only after tick 20. Wrapping to 30 instead of 0 keeps it above 20.
	 */
	private void onTimerSpecialHelp() {

		flag_specialHelp++;
		if (flag_specialHelp > 999999999)
			flag_specialHelp = 30;
	}

	/**
	 * Stops the game loop, which run leaves after its current frame, and pauses the track of the
	 * current screen; showNotify restarts the track but not the thread.
	 */
	public void hideNotify() {
		threadrun = false;
		if (gamestate == Common.GAMEPLAY) {
			sound.paused(1);
		} else {
			sound.paused(0);
		}
	}

	public void showNotify() {
		if (gamestate == Common.GAMEPLAY) {
			sound.startPlayer(1);
		} else {
			sound.startPlayer(0);
		}
	}

	/**
	 * Steps 0..9 only advance the index, one per tick, so the bar in drawLoading fills over ten
	 * ticks. Step 10 lays out the overlay buttons from the panel image, scales the menu rectangles
	 * to the screen, loads the save and opens the title screen. Loading always ends with sound and
	 * vibration switched on, so isVibrate is not kept between runs.
	 */
	private void ontimerLoading() {
		switch (loadingindex) {
		case 0:
			ach[0] = 0;
			ach[1] = 0;
			loadingindex = 1;
			break;
		case 1:
			loadingindex = 2;
			break;
		case 2:
			loadingindex = 3;
			break;
		case 3:
			loadingindex = 4;
			break;
		case 4:
			loadingindex = 5;
			break;
		case 5:
			loadingindex = 6;
			break;
		case 6:
			loadingindex = 7;
			break;
		case 7:
			loadingindex = 8;
			break;
		case 8:
			loadingindex = 9;
			break;
		case 9:
			loadingindex = 10;
			break;
		case 10:

			createImage(313);
			optionTouXYWH[0] = 319;
			// Centres the panel vertically as (480 - H) >> 1, since the shift binds more loosely
			// than the minus, then adds 145. Example: a 300-unit panel gives 90 + 145 = 235.
			optionTouXYWH[1] = (short) ((480 - bitmap[313].getHeight() * beiLv >> 1) + 145);
			optionTouXYWH[2] = 69;
			optionTouXYWH[3] = 67;
			optionTouXYWH[4] = 394;
			optionTouXYWH[5] = (short) ((480 - bitmap[313].getHeight() * beiLv >> 1) + 145);
			optionTouXYWH[6] = 69;
			optionTouXYWH[7] = 67;
			optionTouXYWH[8] = 469;
			optionTouXYWH[9] = (short) ((480 - bitmap[313].getHeight() * beiLv >> 1) + 145);
			optionTouXYWH[10] = 69;
			optionTouXYWH[11] = 67;

			stopX = (854 - bitmap[313].getWidth() * beiLv >> 1) + 71;
			stopY = (480 - bitmap[313].getHeight() * beiLv >> 1) + 57;

			contX = (854 - bitmap[313].getWidth() * beiLv >> 1) + 71;
			contY = (480 - bitmap[313].getHeight() * beiLv >> 1) + 120;

			// Scaled by the real screen size because menuTouch works in raw pixels; example: 165 *
			// 1280 / 854 = 247 on a 1280-wide screen.
			menuTouchRectW = (short) (GameActivity.actWidth * MENURECTWIDTH / 854);
			menuTouchRectH = (short) (GameActivity.actHeight * MENURECTHEIGHT / 480);
			for (int i = 0; i < MENUCOUNT; i++) {
				menuTouchX[i] = (short) (MENUX[i] * GameActivity.actWidth / 854);
				menuTouchY[i] = (short) (MENUY[i] * GameActivity.actHeight / 480);
			}
			backIndex = (byte) getRandom(0, 3);
			tempgamestate = Common.GAMEOPEN;

			// A missing or unreadable save is replaced here by initSaveData.
			loadRMS();

			isSound[0] = true;
			isSound[1] = true;
			isVibrate = true;
			break;
		}
	}

	/**
	 * Draws the loading screen: the bar image is cropped to loadingindex tenths of its width, so
	 * step 5 shows half, and the spinner frame cycles 0..7.
	 */
	private void drawLoading() {
		for (byte i = 0; i < 10; i++) {
			createImage(i + 231);
		}

		int x = 0, y = 0;
		setColor(gamepaint, 0x00f8f2e8);
		fillRect(buffercanvas, gamepaint, 0, 0, 854, 480);
		drawImage(buffercanvas, 231, x, y, gamepaint, 0);
		drawImage(buffercanvas, 232, 0, 0, bitmap[232].getWidth() * beiLv
				* loadingindex / 10, bitmap[232].getHeight() * beiLv, 230, 184,
				0, gamepaint);
		drawImage(buffercanvas, 233 + flag_loading, x, y, gamepaint, 0);
		flag_loading++;
		if (flag_loading > 7)
			flag_loading = 0;
	}

	/**
	 * Title screen; the prompt image shows while menuIndex / 3 is 0, three ticks on and three off.
	 */
	private void drawOpen() {
		drawImage(buffercanvas, 279, 0, 0, gamepaint, 0);
		switch (menuIndex / (MENUCOUNT / 2)) {
		case 0:
			drawImage(buffercanvas, 266, 427, 380, gamepaint, 1);
			break;
		case 1:
			break;
		}

		if (isdemo) {
			createImage(11);
			drawImage(buffercanvas, 11, 0, 480 - bitmap[11].getHeight()
					* beiLv, gamepaint, 0);
		}
	}

	/**
	 * Draws the level grid of 4 rows by 5 cells: cell (i, j) at x = 145j + 75, y = 70i + 100, for
	 * level i * 5 + j, drawn locked when above levelsavenum. Example: level 12 is row 2, column 2,
	 * drawn at (365, 240).
	 */
	private void drawMap() {
		int y = 30;
		drawBack();
		createImage(164);
		drawImage(buffercanvas, 164, (854 - bitmap[164].getWidth() * beiLv) >> 1,
				y, gamepaint, 0);
		y = 100;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 5; j++)
				if (i * 5 + j > levelsavenum) {
					// 关卡未开启
					drawImage(buffercanvas, 167, j * 145 + 75, y, gamepaint, 0);
					drawImage(buffercanvas, 169, j * 145 + 105, y + 20, gamepaint, 0);
				} else {
					// 关卡开启的数字
					drawImage(buffercanvas, 165 + menuIndex / 3, j * 145 + 75, y,
							gamepaint, 0);
					// drawRankNum draws from its anchor leftwards, so two-digit numbers get an
					// anchor 10 units further right to stay centred in the cell.
					if (i * 5 + j + 1 > 9) {
						drawRankNum(i * 5 + j + 1, j * 145 + 137, y + 24);
					} else {
						drawRankNum(i * 5 + j + 1, j * 145 + 127, y + 24);
					}

					drawImage(buffercanvas, 168, j * 145 + 89, y + 20, gamepaint, 0);
				}
			y += 70;
		}

		if (mapselectIndex) {
			createImage(317);
			drawImage(buffercanvas, 317,
					854 - bitmap[317].getWidth() * beiLv, 480
							- bitmap[317].getHeight() * beiLv, gamepaint, 0);
		} else {
			createImage(316);
			drawImage(buffercanvas, 316,
					854 - bitmap[316].getWidth() * beiLv, 480
							- bitmap[316].getHeight() * beiLv, gamepaint, 0);
		}

		// The small icon is centred on the back button by using half of that button's size.
		createImage(1);
		createImage(316);
		drawImage(buffercanvas, 1,
				854 - bitmap[316].getWidth() * beiLv / 2, 480
						- bitmap[316].getHeight() * beiLv / 2, gamepaint,
				1);
		
	}

	/**
	 * keyDownIndex carries the map touch: a level index 0..19, 21 while the back button is held, -2
	 * once it is released, and -1 for nothing.
	 */
	private void ontimerChooseMap() {
		// Back was released with no cell held: return to the menu with a new background.
		if (!mapselectIndex && keyDownIndex == -2) {
			backIndex = (byte) getRandom(0, 3);
			tempgamestate = Common.GAMEMENU;
			keyDownIndex = -1;
		} else {
			// Nothing pending, or back still held: wait for a later tick.
			if (keyDownIndex < 0 || keyDownIndex == 21)
				return;
			// Cells above levelsavenum are locked; such a touch falls through and is cleared.
			if (keyDownIndex <= levelsavenum) {
				// Without sendSuccess[0], picking level index 3 or higher, or any level once level
				// 3 has been reached twice, calls Charging instead of starting play.
				if ((numberOfReachLevelThird >= 2 || keyDownIndex >= 3) && !sendSuccess[0]) {
					keyDownIndex = -1;
					// 支付
					Charging.goCharging(Charging.CHARGING_ACT);
					return;
				}

				lvlnum = keyDownIndex;
				initPlayData();
				tempgamestate = Common.GAMEPLAY;
			}
			keyDownIndex = -1;
		}
	}

	/**
	 * During the ten-frame delay after a release, the chosen button alternates between its two
	 * images on menustrIndex parity. The exit button, shop button and demo banner are drawn only
	 * when no overlay is open.
	 */
	private void drawMenu() {

		drawImage(buffercanvas, 246, 0, 0, gamepaint, 0);
		setColor(gamepaint, 0x00ffff00);

		for (int i = 0; i < MENUCOUNT; i++) {
			if (menuSelectIndex == i && menustrIndex % 2 == 1) {
				drawImage(buffercanvas, 247 + i, MENUX[i], MENUY[i], gamepaint,
						0);

			} else {
				drawImage(buffercanvas, 253 + i, MENUX[i], MENUY[i], gamepaint,
						0);
			}
		}

		if (gamesecstate == Common.SEC_NULL) {
			createImage(155);
			drawImage(buffercanvas, 155, 854 - bitmap[155].getWidth() * beiLv
					- 10, 480 - bitmap[155].getHeight() * beiLv - 10,
					gamepaint, 0);
			if (isdemo && demoIndex > 0) {
				setColor(gamepaint, 0x00ffff00, 0x88000000);
				fillRect(buffercanvas, gamepaint, 0, 220, 854, 40);
				setColor(gamepaint, 0x00ff0000, 0xdd000000);
				drawString(demoStr, 854 - getStrW(demoStr, gamepaint) >> 1, 250,
						buffercanvas, gamepaint);
			}

			createImage(426);
			drawImage(buffercanvas, 426, 0, 480 - bitmap[426].getHeight()
					* beiLv, gamepaint, 0);

			if (isdemo) {
				createImage(11);
				drawImage(buffercanvas, 11, 10, 10, gamepaint, 0);
			}
		}
	}

	/**
	 * Delays a menu choice by menustrCount (10) frames. It keeps keyDownIndex at -2 so ontimerMenu
	 * comes back each frame, and returns false until the delay is over. A flag of 1 switches the
	 * secondary state; any other flag switches the main state.
	 */
	private boolean ontimerState(byte state, byte flag) {
		boolean isReturn = true;
		menustrIndex++;
		if (menustrIndex >= menustrCount) {// 够时长才切换界面
			if (flag == 1) {
				// Entering the shop resets scroll, drag and buy state, so it opens on the first
				// item with nothing pending.
				if (state == Common.SEC_SHOP) {
					shopMoveX = 0;
					tempShopMoveX = 0;
					lastX = -1;
					isMove = false;
					isBuy = false;
				}
				tempgamesecstate = state;
			} else {
				tempgamestate = state;
			}
			menustrIndex = 0;
		} else {
			keyDownIndex = -2;
			isReturn = false;
		}
		return isReturn;
	}

	/**
	 * Acts on the choice menuTouch recorded once keyDownIndex is -2, after the demo and
	 * flag_active countdowns have run out. Screen changes go through ontimerState, which returns
	 * false during its delay; keyDownIndex is cleared only when isSelect is true, otherwise it
	 * stays -2 so the same choice is processed again next tick.
	 */
	private void ontimerMenu() {
		boolean isSelect = true;
		if (demoIndex > 0) {
			demoIndex--;
		} else if (flag_active > 0) {
			flag_active--;
		} else if (keyDownIndex == -2) {
			switch (menuSelectIndex) {
			case 0:
				if (!isdemo) {
					isSelect = ontimerState(Common.CHOOSEMAP, (byte) 0);
					if (isSelect) {
						chooseMode = 0;
						backIndex = (byte) getRandom(0, 3);
					}
				} else {
					demoIndex = 20;
				}
				break;
			case 1:
				if (!sendSuccess[0]) {
					setInfo(new String[] { "模式暂时锁定，开启完整版后精彩呈现" }, 240);
				} else {
					// After the delay, endless mode sets lvlnum to 20 and resets play data so
					// level 20's rows are loaded.
					isSelect = ontimerState(Common.GAMEPLAY, (byte) 0);
					if (isSelect) {
						chooseMode = 1;
						lvlnum = 20;
						initPlayData();
					}
				}
				break;
			case 2:
				isSelect = ontimerState(Common.SEC_RANK, (byte) 1);
				break;
			case 3:
				isSelect = ontimerState(Common.SEC_OPTION, (byte) 1);
				break;
			case 4:
				isSelect = ontimerState(Common.SEC_HELP, (byte) 1);
				break;
			case 5:
				isSelect = ontimerState(Common.SEC_ABOUT, (byte) 1);
				break;
			case 6:
				isexit = true;
				break;
			case 7:
				if (!sendSuccess[0]) {
					setInfo(new String[] { "商城暂未开启" }, 240);
				} else {
					isSelect = ontimerState(Common.SEC_SHOP, (byte) 1);
				}
				break;
			}

			// The click plays on the first delay frame only, not on each of the ten.
			if (menustrIndex == 1) {
				sound.startSoundPool(12);
			}
			if (isSelect) {
				keyDownIndex = -1;
			}
		}
	}

	/**
	 * The logo image switches after tick 30.
	 */
	private void drawLogo() {
		setColor(gamepaint, 0x00ffffff);
		fillRect(buffercanvas, gamepaint, 0, 0, 854, 480);
		if (logoindex > 30) {
			createImage(522);
			drawImage(buffercanvas, 522, 427, 240, gamepaint, 1);
		} else {
			createImage(521);
			drawImage(buffercanvas, 521, 427, 240, gamepaint, 1);
		}

	}

	/**
	 * Paints one frame into the buffer in layers: main screen, overlay, touch sticks, exit dialog
	 * and info banner, then copies the buffer to the surface canvas. resetScreen first clears
	 * isRock, so the shake lasts only while drawPlay keeps asking for it; a shaking frame is
	 * copied at a random offset of about ten units and vibrates for 50 ms when vibration is on.
	 */
	@Override
	public void draw(Canvas c) {
		resetScreen();
		if (isPause) {
			drawPause();
			drawImage(c, bufferMap, gamepaint, GameActivity.actWidth,
					GameActivity.actHeight);
		} else {

			switch (gamestate) {
			case Common.GAMELOGO:
				drawLogo();
				break;
			case Common.GAMELOADING:
				drawLoading();
				break;
			case Common.GAMEMENU:// 菜单
				drawMenu();
				break;
			case Common.GAMEPLAY:
				drawPlay();
				break;
			case Common.CHOOSEMAP:
				drawMap();
				break;
			case Common.GAMEOPEN:
				drawOpen();
				break;
			}
			switch (gamesecstate) {
			case Common.SEC_STOP:
				drawStop();
				break;
			case Common.SEC_ABOUT:
				drawAbout();
				break;
			case Common.SEC_OPTION:
				drawOption();
				break;
			case Common.SEC_HELP:
				drawHelp();
				break;
			case Common.SEC_CONTINUE:
				drawContinue();
				break;
			case Common.SEC_RANK:
				drawRank();
				break;
			case Common.SEC_NEWRANK:
				drawNewRank();
				break;
			case Common.SEC_SHOP:
				drawShop();
				break;
			case Common.SEC_SPECIAL_HELP:
				drawSpecialHelp();
				break;
			}
			if (gamestate == Common.GAMEPLAY && gamesecstate == Common.SEC_NULL) {
				// 画按钮
				if (isTouchKey0) {
					drawImage(buffercanvas, 230, key0imgx, key0imgy, gamepaint,
							1);
					drawImage(buffercanvas, 229, key0point.x, key0point.y,
							gamepaint, 1);
				}
				if (isTouchKey1) {
					drawImage(buffercanvas, 230, key1imgx, key1imgy, gamepaint,
							1);
					drawImage(buffercanvas, 229, key1point.x, key1point.y,
							gamepaint, 1);
				}
			}

			// The exit dialog is drawn on every screen except the title and loading screens, where
			// run exits without asking.
			if (isexit && !isexitdown && gamestate != Common.GAMEOPEN) {
				if (gamestate != Common.GAMELOADING) {
					drawExit();
				}
			}

			if (isInfo) {
				drawInfo(0, 0);
			}

			if (isRock && gamestate == Common.GAMEPLAY && gamesecstate == Common.SEC_NULL) {
				if (isVibrate) {
					GameActivity.vibrator.vibrate(50);
				}
				drawImage(c, bufferMap, gamepaint, getRandom(0, 20) - 10,
						getRandom(0, 20) - 10, GameActivity.actWidth,
						GameActivity.actHeight);
			} else
				drawImage(c, bufferMap, gamepaint, GameActivity.actWidth,
						GameActivity.actHeight);
		}
	}

	/**
	 * Card 0 also shows both stick rings. For its first 10 ticks the card is scaled by
	 * flag_specialHelp / 10, so 0.5 at tick 5; after tick 20 the prompt blinks four ticks out of
	 * eight, except on cards 8 and above, which close by pressing an item instead.
	 */
	private void drawSpecialHelp() {
		if (specialHelpIndex == 0) {
			drawImage(buffercanvas, 230, key0imgx, key0imgy, gamepaint, 1);
			drawImage(buffercanvas, 230, key1imgx, key1imgy, gamepaint, 1);
			drawImage(buffercanvas, 229, key0point.x, key0point.y, gamepaint, 1);
			drawImage(buffercanvas, 229, key1point.x, key1point.y, gamepaint, 1);
		}
		if (flag_specialHelp > 10) {
			createImage(179);
			drawImage(buffercanvas, 179 + specialHelpIndex, 427, 240, gamepaint,
					1);
			if (flag_specialHelp > 20 && flag_specialHelp % 8 > 3) {
				if (specialHelpIndex < 8) {
					createImage(190);
					drawImage(buffercanvas, 190, (854 - bitmap[190].getWidth()
							* beiLv) >> 1, 480 - bitmap[190].getHeight() * beiLv
							- 5, gamepaint, 0);
				}
			}
		} else {
			// 缩放出现
			drawImage(buffercanvas, gamepaint, 179 + specialHelpIndex, 427,
					240, 3, 0, flag_specialHelp / 10F,
					flag_specialHelp / 10F);
		}

	}

	/**
	 * Called while drawing play; the flag lasts only until resetScreen at the start of the next
	 * draw.
	 */
	private void screenRock() {
		isRock = true;
	}

	private void resetScreen() {
		isRock = false;
	}

	/**
	 * Shown in place of every other layer while isPause is set.
	 */
	private void drawPause() {
		qy_fillRect(buffercanvas, gamepaint, 0, 0, 0, 854, 480);
		setColor(gamepaint, 0xffffff);
		drawString("按任意键继续", 427 - (FONT_WIDTH * 3), 240, buffercanvas,
				gamepaint);

	}

	/**
	 * Pause panel with four buttons 70 units apart from stopY, in the order stopTouch tests them:
	 * resume, options, help, menu. The shop frame at (44, 97) is drawn only with sendSuccess[0],
	 * matching the hit area in stopTouch.
	 */
	private void drawStop() {
		createImage(313);
		int x = (854 - bitmap[313].getWidth() * beiLv) >> 1;
		int y = (480 - bitmap[313].getHeight() * beiLv) >> 1;
		drawImage(buffercanvas, 313, x, y, gamepaint, 0);

		createImage(331);
		drawImage(buffercanvas, 331, 427, y + bitmap[331].getHeight() * beiLv
				/ 2 + 1, gamepaint, 1);
		y = stopY;
		for (int i = 0; i < 4; i++) {
			createImage(i + 334);
			if (menuIndex / (MENUCOUNT / 2) == 0) {
				drawImage(buffercanvas, 332, stopX, y, gamepaint, 0);
			} else {
				drawImage(buffercanvas, 333, stopX, y, gamepaint, 0);
			}
			drawImage(buffercanvas, i + 334, (854 - bitmap[i + 334].getWidth()
					* beiLv) >> 1, y, gamepaint, 0);
			y += 70;
		}
		if (sendSuccess[0]) {
			drawImage(buffercanvas, 517, 44, 97, gamepaint, 0);
			drawImage(buffercanvas, flag_lightSurround % 15 + 482, 54, 101,
					gamepaint, 0);
		}
	}

	private void drawAbout() {
		createImage(313);
		drawImage(buffercanvas, 313, (854 - bitmap[313].getWidth() * beiLv) >> 1, (480 - bitmap[313].getHeight() * beiLv) >> 1, gamepaint, 0);

		createImage(0);
		drawImage(buffercanvas, 0, 323, 23, gamepaint, 0);

		for (int i = 0; i < strAbout.length; i++) {
			drawString(strAbout[i], 308, (FONT_HEIGHT + 5) * i + 145,
					buffercanvas, gamepaint);
		}

		createImage(316);
		drawImage(buffercanvas, 316, 854 - bitmap[316].getWidth() * beiLv, 480
				- bitmap[316].getHeight() * beiLv, gamepaint, 0);
		drawImage(buffercanvas, 1, 854 - bitmap[316].getWidth() * beiLv / 2,
				480 - bitmap[316].getHeight() * beiLv / 2, gamepaint,
				1);
	}

	/**
	 * Two buttons 100 units apart from contY, retry then menu, matching continueTouch; the x uses
	 * stopX, which loading sets to the same value as contX.
	 */
	private void drawContinue() {

		createImage(313);
		int x = (854 - bitmap[313].getWidth() * beiLv) >> 1;
		int y = (480 - bitmap[313].getHeight() * beiLv) >> 1;
		drawImage(buffercanvas, 313, x, y, gamepaint, 0);

		createImage(331);
		drawImage(buffercanvas, 331, 427, y + bitmap[331].getHeight() * beiLv
				/ 2 + 1, gamepaint, 1);
		y = contY;
		for (int i = 0; i < 2; i++) {
			if (menuIndex / (MENUCOUNT / 2) == 0) {
				drawImage(buffercanvas, 332, stopX, y, gamepaint, 0);
			} else {
				drawImage(buffercanvas, 333, stopX, y, gamepaint, 0);
			}

			if (i == 0) {
				createImage(338);
				drawImage(buffercanvas, 338,
						(854 - bitmap[338].getWidth() * beiLv) >> 1, y,
						gamepaint, 0);
			} else {
				createImage(337);
				drawImage(buffercanvas, 337,
						(854 - bitmap[337].getWidth() * beiLv) >> 1, y,
						gamepaint, 0);
			}
			y += 100;
		}
		if (sendSuccess[0]) {
			drawImage(buffercanvas, 517, 44, 97, gamepaint, 0);
			drawImage(buffercanvas, flag_lightSurround % 15 + 482, 54, 101,
					gamepaint, 0);
		}
	}

	/**
	 * Shows help page helpIndex (0..2), which helpTouch advances, with the tap prompt blinking on
	 * menuIndex.
	 */
	private void drawHelp() {

		createImage(helpIndex + 175);
		drawImage(buffercanvas, 175 + helpIndex,
				854 - bitmap[175 + helpIndex].getWidth() * beiLv >> 1, 480
						- bitmap[175 + helpIndex].getHeight() * beiLv >> 1,
				gamepaint, 0);

		createImage(316);
		drawImage(buffercanvas, 316, 854 - bitmap[316].getWidth() * beiLv, 480
				- bitmap[316].getHeight() * beiLv, gamepaint, 0);
		drawImage(buffercanvas, 1, 854 - bitmap[316].getWidth() * beiLv / 2,
				480 - bitmap[316].getHeight() * beiLv / 2, gamepaint,
				1);
		if (menuIndex / (MENUCOUNT / 2) == 0) {
			createImage(178);
			drawImage(buffercanvas, 178,
					(854 - bitmap[178].getWidth() * beiLv) >> 1, 480
							- bitmap[178].getHeight() * beiLv - 5, gamepaint, 0);
		}
	}

	/**
	 * Draws the three toggles and places a mark over each one that is off: music, sound effects,
	 * vibration.
	 */
	private void drawOption() {
		createImage(313);
		int x = (854 - bitmap[313].getWidth() * beiLv) >> 1;
		int y = (480 - bitmap[313].getHeight() * beiLv) >> 1;
		drawImage(buffercanvas, 313, x, y, gamepaint, 0);
		drawImage(buffercanvas, 285, 323, 23, gamepaint, 0);

		drawImage(buffercanvas, 282, 319, y + 150, gamepaint, 0);
		drawImage(buffercanvas, 283, 394, y + 150, gamepaint, 0);
		drawImage(buffercanvas, 465, 469, y + 150, gamepaint, 0);
		if (!Sound.music) {
			drawImage(buffercanvas, 284, 332, y + 162, gamepaint, 0);
		}
		if (!Sound.soundEffects) {
			drawImage(buffercanvas, 284, 407, y + 162, gamepaint, 0);
		}
		if (!isVibrate) {
			drawImage(buffercanvas, 284, 482, y + 162, gamepaint, 0);
		}

		drawImage(buffercanvas, 286, 329, y + 218, gamepaint, 0);
		drawImage(buffercanvas, 287, 404, y + 218, gamepaint, 0);
		drawImage(buffercanvas, 464, 479, y + 218, gamepaint, 0);

		createImage(316);
		drawImage(buffercanvas, 316, 854 - bitmap[316].getWidth() * beiLv, 480
				- bitmap[316].getHeight() * beiLv, gamepaint, 0);
		drawImage(buffercanvas, 1, 854 - bitmap[316].getWidth() * beiLv / 2,
				480 - bitmap[316].getHeight() * beiLv / 2, gamepaint,
				1);
	}

	/**
	 * Draws positions 1..5 on the left and their scores from rankNum on the right, 35 units apart.
	 */
	private void drawRank() {
		int y = 20;
		int x1 = 140;
		int x2 = 570;

		drawBack();

		y += 100;
		drawImage(buffercanvas, 291, x1, y, gamepaint, 0);
		drawImage(buffercanvas, 292, x2, y, gamepaint, 0);

		y += 100;
		for (int i = 0; i < rankNum.length; i++) {
			drawRankNum(i + 1, 210, y);
			drawRankNum(rankNum[i], 670, y);
			y += 35;
		}

		createImage(288);
		drawImage(buffercanvas, 288, (854 - bitmap[288].getWidth() * beiLv) / 2, 23, gamepaint, 0);

		createImage(316);
		drawImage(buffercanvas, 316, 854 - bitmap[316].getWidth() * beiLv, 480
				- bitmap[316].getHeight() * beiLv, gamepaint, 0);
		drawImage(buffercanvas, 1, 854 - bitmap[316].getWidth() * beiLv / 2,
				480 - bitmap[316].getHeight() * beiLv / 2, gamepaint,
				1);

		drawImage(buffercanvas, 528, 0, 445, gamepaint, 0);
	}

	/**
	 * Right-aligned digits: the last digit goes at x and each earlier one 26 units further left.
	 * Example 137: 7 at x, 3 at x - 26, 1 at x - 52. The do-while draws a single 0 for zero, and
	 * negatives are shown as 0.
	 */
	private void drawRankNum(int num, int x, int y) {
		if (num < 0)
			num = 0;

		int tempnum = num % 10;
		int tempx = x;
		int tempy = y;
		do {
			drawImage(buffercanvas, 293 + tempnum, tempx, tempy, gamepaint, 0);
			tempx -= 26;
			num = num / 10;
			tempnum = num % 10;
		} while (num > 0);

	}

	/**
	 * Endless result panel: score, then the retry and menu buttons centred at y - 35 and y + 35,
	 * positions newRankTouch rebuilds from the same offsets. When the score reached the table, a
	 * banner slides up 10 units per tick while newrankindex is below 20.
	 */
	private void drawNewRank() {
		createImage(313);

		int x = (854 - bitmap[313].getWidth() * beiLv) >> 1;
		int y = (480 - bitmap[313].getHeight() * beiLv) >> 1;
		drawImage(buffercanvas, 313, x, y, gamepaint, 0);

		createImage(331);
		drawImage(buffercanvas, 331, 427, y + bitmap[331].getHeight() * beiLv
				/ 2 + 1 - 65, gamepaint, 1);
		drawImage(buffercanvas, 265, 427, y + 130 - 65, gamepaint,
				1);

		y += 172;
		createImage(313);

		x += bitmap[313].getWidth() * beiLv - 60;
		drawRankScore(score, x - 55, y - 65);
		y += 40;

		drawImage(buffercanvas, 267, x - 40, y - 65, gamepaint, 0);
		y += 65;
		drawImage(buffercanvas, 338, 427, y - 35, gamepaint, 1);
		drawImage(buffercanvas, 337, 427, y + 35, gamepaint, 1);

		if (score >= rankNum[4] && newrankindex < 20) {
			drawImage(buffercanvas, 259, 336, 140 - newrankindex * 10,
					gamepaint, 0);
		}

		if (sendSuccess[0]) {
			drawImage(buffercanvas, 517, 44, 97, gamepaint, 0);
			drawImage(buffercanvas, flag_lightSurround % 15 + 482, 54, 101,
					gamepaint, 0);
		}
	}

	/**
	 * Same right-aligned digit drawing as drawRankNum, with 34-unit spacing and no clamp for
	 * negatives.
	 */
	private void drawRankScore(int num, int x, int y) {
		int tempnum = num % 10;
		int tempx = x;
		int tempy = y;
		do {
			drawImage(buffercanvas, 269 + tempnum, tempx, tempy, gamepaint, 0);
			tempx -= 34;
			num = num / 10;
			tempnum = num % 10;
		} while (num > 0);
	}

	// 商品未对齐时每帧向最近的商品位置靠拢
	private int shopMoveAdjustment(int moveX) {
		// Returns the step towards the nearest item boundary, at most 40 units per frame. Example:
		// 500 is 73 past a boundary, so it returns -40; 840 is 413 past, within 40 of the next
		// boundary, so it returns 14 and lands on 854. An aligned offset returns 0.
		int offset = 40;
		int theNum = moveX % 427;
		if (theNum >= 427 / 2) {
			return (theNum + offset >= 427) ? (427 - theNum) : offset;
		} else {
			return (theNum <= offset) ? (-theNum) : -offset;
		}
	}

	/**
	 * Also runs the shop logic each frame: it follows the finger while dragging, otherwise eases
	 * to the nearest item, wraps the offset, and completes a pending purchase once aligned. Items
	 * 0..3 are the four specials, priced from cost and limited by the hero's set methods; item 4
	 * is an extra life, up to 10. Every purchase attempt ends with saveRMS.
	 */
	private void drawShop() {
		flag_shop++;
		if (flag_shop > 9999999) {
			flag_shop = 0;
		}
		if (isMove) {
			shopMoveX = tempShopMoveX;
		} else {
			shopMoveX += shopMoveAdjustment(shopMoveX);
		}
		// Wraps into 0..2134; example: -30 becomes 2105.
		if (shopMoveX < 0) {
			shopMoveX += 427 * 5;
		}
		if (shopMoveX >= 427 * 5) {
			shopMoveX -= 427 * 5;
		}
		// The purchase waits until the carousel rests on an item, so a tap during easing buys
		// whichever item it settles on.
		if (isBuy) {
			if (shopMoveX % 427 == 0) {
				isBuy = false;
				int tempCost = 0;
				switch (shopMoveX / 427) {
				case 0:
					if (hero.getSpecialItemQuantity()[0] / 5 > 4) {
						tempCost = cost[0][4];
					} else {
						tempCost = cost[0][hero.getSpecialItemQuantity()[0] / 5];
					}
					break;
				case 1:
					if (hero.getSpecialItemQuantity()[1] / 5 > 4) {
						tempCost = cost[1][4];
					} else {
						tempCost = cost[1][hero.getSpecialItemQuantity()[1] / 5];
					}
					break;
				case 2:
					if (hero.getSpecialItemQuantity()[2] / 5 > 4) {
						tempCost = cost[2][4];
					} else {
						tempCost = cost[2][hero.getSpecialItemQuantity()[2] / 5];
					}
					break;
				case 3:
					if (hero.getSpecialItemQuantity()[3] / 5 > 4) {
						tempCost = cost[3][4];
					} else {
						tempCost = cost[3][hero.getSpecialItemQuantity()[3] / 5];
					}
					break;
				case 4:
					tempCost = cost[4][heroLife - 2];
					break;
				}
				// With too little gold a message is shown and Charging is called for gold; nothing
				// is deducted.
				if (gold < tempCost) {
					// 金币不足
					setInfo(new String[] { "金币不足" }, 240);
					sound.startSoundPool(11);
					Charging.goCharging(Charging.CHARGING_GOLD);
				} else {
					switch (shopMoveX / 427) {
					case 0:
						// Gold is deducted only when the hero accepts another unit; at the limit a
						// message is shown instead.
						if (hero.setFieldQuantity()) {
							gold -= tempCost;
							sound.startSoundPool(12);
						} else {
							setInfo(new String[] { "已到上限" }, 240);
							sound.startSoundPool(11);
						}
						break;
					case 1:
						if (hero.setFortQuantity()) {
							gold -= tempCost;
							sound.startSoundPool(12);
						} else {
							setInfo(new String[] { "已到上限" }, 240);
							sound.startSoundPool(11);
						}
						break;
					case 2:
						if (hero.setAirSupportQuantity()) {
							gold -= tempCost;
							sound.startSoundPool(12);
						} else {
							setInfo(new String[] { "已到上限" }, 240);
							sound.startSoundPool(11);
						}
						break;
					case 3:
						if (hero.setLandmineQuantity()) {
							gold -= tempCost;
							sound.startSoundPool(12);
						} else {
							setInfo(new String[] { "已到上限" }, 240);
							sound.startSoundPool(11);
						}
						break;
					case 4:
						if (heroLife < 10) {
							heroLife++;
							gold -= tempCost;
							sound.startSoundPool(12);
						} else {
							setInfo(new String[] { "已到上限" }, 240);
							sound.startSoundPool(11);
						}
						break;
					}
				}
				saveRMS();
			}

		}
		drawImage(buffercanvas, 461, 0, 0, gamepaint, 0);

		if (flag_shop % 6 / 3 == 0) {
			drawImage(buffercanvas, 427, 173, 400, gamepaint, 0);
		}
		{
			// Gold digits, right-aligned and ending at x 200, 22 units apart; the long holds large
			// totals.
			long tempGold = gold;
			short goldX = 200;
			do {
				drawImage(buffercanvas, (int) (440 + tempGold % 10), goldX, 424,
						gamepaint, 0);
				goldX -= 22;
				tempGold /= 10;
			} while (tempGold > 0);
		}

		// Item 4 is drawn once more at 0 - shopMoveX, items 0..4 at i * 427 + 427 - shopMoveX, and
		// copies of items 0 and 1 after them, so wrapping shows neighbours on both sides. Item i
		// is centred on x 427 when shopMoveX = i * 427.
		createImage(429);
		drawImage(buffercanvas, 429, 0 - shopMoveX, 228, gamepaint,
				1);
		drawImage(buffercanvas, 455, 15 - shopMoveX, 163, gamepaint,
				1);
		drawImage(buffercanvas, 460, 0 - shopMoveX, 240, gamepaint,
				1);
		drawImage(buffercanvas, 351, -100 - shopMoveX, 161, gamepaint,
				1);
		{
			int tempNum = heroLife;
			int numX = 50 - shopMoveX;
			do {
				drawImage(buffercanvas, 430 + tempNum % 10, numX, 117, gamepaint, 0);
				numX -= 24;
				tempNum = tempNum / 10;
			} while (tempNum > 0);
			tempNum = cost[4][heroLife - 2];
			numX = 58 - shopMoveX;
			do {
				drawImage(buffercanvas, 440 + tempNum % 10, numX, 313,
						gamepaint, 0);
				numX -= 24;
				tempNum = tempNum / 10;
			} while (tempNum > 0);
		}
		int tempNum;
		int numX;
		int[] specialItemQuantity = hero.getSpecialItemQuantity();
		for (byte i = 0; i < 5; i++) {
			drawImage(buffercanvas, 429, i * 427 + 427 - shopMoveX, 228,
					gamepaint, 1);
			drawImage(buffercanvas, 451 + i, i * 427 + 427 + 15 - shopMoveX,
					163, gamepaint, 1);
			drawImage(buffercanvas, 456 + i, i * 427 + 427 - shopMoveX, 240,
					gamepaint, 1);
			drawImage(buffercanvas, 347 + i, i * 427 + 327 - shopMoveX, 161,
					gamepaint, 1);
			if (i == 4) {
				tempNum = heroLife;
			} else {
				tempNum = specialItemQuantity[i];
			}
			numX = i * 427 + 477 - shopMoveX;
			do {
				drawImage(buffercanvas, 430 + tempNum % 10, numX, 117, gamepaint, 0);
				numX -= 24;
				tempNum = tempNum / 10;
			} while (tempNum > 0);

			if (i == 4) {
				tempNum = cost[4][heroLife - 2];
			} else if (hero.getSpecialItemQuantity()[i] / 5 > 4) {
				tempNum = cost[i][4];
			} else {
				tempNum = cost[i][hero.getSpecialItemQuantity()[i] / 5];
			}
			numX = i * 427 + 485 - shopMoveX;
			do {
				drawImage(buffercanvas, 440 + tempNum % 10, numX, 313,
						gamepaint, 0);
				numX -= 24;
				tempNum = tempNum / 10;
			} while (tempNum > 0);
		}
		// 循环滚动时在末尾补画开头的商品
		for (byte i = 5; i < 7; i++) {
			drawImage(buffercanvas, 429, i * 427 + 427 - shopMoveX, 228,
					gamepaint, 1);
			drawImage(buffercanvas, 451 + i - 5, i * 427 + 427 + 15 - shopMoveX,
					163, gamepaint, 1);
			drawImage(buffercanvas, 456 + i - 5, i * 427 + 427 - shopMoveX, 240,
					gamepaint, 1);
			drawImage(buffercanvas, 347 + i - 5, i * 427 + 327 - shopMoveX, 161,
					gamepaint, 1);
			tempNum = specialItemQuantity[i - 5];
			numX = i * 427 + 477 - shopMoveX;
			do {
				drawImage(buffercanvas, 430 + tempNum % 10, numX, 117, gamepaint, 0);
				numX -= 24;
				tempNum = tempNum / 10;
			} while (tempNum > 0);

			if (hero.getSpecialItemQuantity()[i - 5] / 5 > 4) {
				tempNum = cost[i - 5][4];
			} else {
				tempNum = cost[i - 5][hero.getSpecialItemQuantity()[i - 5] / 5];
			}
			numX = i * 427 + 485 - shopMoveX;
			do {
				drawImage(buffercanvas, 440 + tempNum % 10, numX, 313,
						gamepaint, 0);
				numX -= 24;
				tempNum = tempNum / 10;
			} while (tempNum > 0);
		}

		drawImage(buffercanvas, 450, 427, 240, gamepaint, 1);
		drawImage(buffercanvas, flag_lightSurround % 16 + 466, 51, 17,
				gamepaint, 0);
		drawImage(buffercanvas, flag_lightSurround % 16 + 466, 607, 17,
				gamepaint, 0);
		drawImage(buffercanvas, 518, 18, 14, gamepaint, 0);
		drawImage(buffercanvas, 519, 560, -4, gamepaint, 0);

		// During play drawPlay advances this counter; over the menu the shop advances it itself.
		if (gamestate == Common.GAMEMENU) {
			flag_lightSurround++;
		}
	}

	/**
	 * Converts the touch to 854x480 units. A press outside the four buttons starts a drag; a move
	 * scrolls by twice the finger's travel, so 10 units to the right moves the carousel 20 back,
	 * wrapped into 0..2134. A release ends the drag, or, when none began, acts on the button under
	 * the finger. lastX is updated on every event, so the first move measures from the press.
	 */
	private void shopTouch(MotionEvent event) {
		int x = (int) event.getX() * 854 / GameActivity.actWidth;
		int y = (int) event.getY() * 480
				/ GameActivity.actHeight;
		int action = event.getAction();

		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			if ((isHit(x, y, 724, 405, 130, 75))
					|| (isHit(x, y, 325, 400, 195, 80))
					|| (isHit(x, y, 52, 17, 220, 55))
					|| (isHit(x, y, 608, 17, 220, 55))) {
			} else {
				tempShopMoveX = shopMoveX;
				isMove = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isMove) {
				tempShopMoveX -= (x - lastX) * 2;
				if (tempShopMoveX < 0) {
					tempShopMoveX += 427 * 5;
				}
				if (tempShopMoveX >= 427 * 5) {
					tempShopMoveX -= 427 * 5;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isMove) {
				isMove = false;
			} else {
				if (isHit(x, y, 724, 405, 130, 75)) {
					// 返回
					if (gamestate == Common.GAMEPLAY) {
						// Opened from play, the shop returns to the overlay that opened it; from
						// the menu it just closes.
						tempgamesecstate = shopstate;
					} else {
						tempgamesecstate = Common.SEC_NULL;
					}
					sound.startSoundPool(12);
				} else if (isHit(x, y, 325, 400, 195, 80)) {
					// 购买
					isBuy = true;
				} else if (isHit(x, y, 52, 17, 220, 55)) {
					// 充值套餐
					isBuyItemSet = true;
				} else if (isHit(x, y, 608, 17, 220, 55)) {
					// 充值金币
					isBuyGold = true;
				}
			}
			break;
		}
		lastX = x;
		
	}

	/**
	 * Ignores input until the banner animation is over (20 ticks). y1 mirrors drawNewRank's button
	 * row; subtracting half a button height there turns the centred positions into top edges for
	 * isHit. The shop needs sendSuccess[0] and records this screen in shopstate.
	 */
	private void newRankTouch(MotionEvent event) {
		if (newrankindex < 20)
			return;
		int x = (int) event.getX() * 854 / GameActivity.actWidth;
		int y = (int) event.getY() * 480
				/ GameActivity.actHeight;
		int action = event.getAction();
		createImage(313);
		int y1 = (480 - bitmap[313].getHeight() * beiLv - bitmap[338].getHeight() * beiLv) / 2 + 172 + 40 + 65;
		switch (getAction(action)) {
		case MotionEvent.ACTION_UP:
			if (sendSuccess[0] && isHit(x, y, 44, 97, 238, 170)) {
				// 打开商城。
				shopstate = Common.SEC_NEWRANK;
				tempgamesecstate = Common.SEC_SHOP;
				
			} else
			{
				createImage(338);
				createImage(337);
				if (isHit(x, y, 
						(854 - bitmap[338].getWidth() * beiLv) / 2, y1 - 35,
						bitmap[338].getWidth() * beiLv, bitmap[338]
								.getHeight()* beiLv)) {
					// 继续游戏
					tempgamesecstate = Common.SEC_NULL;
					// Retry starts a fresh endless run, since lvlnum is still 20.
					initPlayData();
					sound.startSoundPool(12);
				} else if (isHit(x, y, 
						(854 - bitmap[337].getWidth() * beiLv) / 2, y1 + 35,
						bitmap[337].getWidth() * beiLv, bitmap[337].getHeight() * beiLv)) {
					// 返回菜单
					tempgamesecstate = Common.SEC_NULL;
					tempgamestate = Common.GAMEMENU;
					keyDownIndex = -1;
					sound.startSoundPool(12);
				} else if (isHit(x, y, 0,
						GameActivity.actHeight - GameActivity.actHeight * 68
								/ 480, GameActivity.actWidth * 68
								/ 854, GameActivity.actHeight
								* 68 / 480)) {
				} else if (isHit(x, y, 75,
						GameActivity.actHeight - GameActivity.actHeight * 68
								/ 480, GameActivity.actWidth * 68
								/ 854, GameActivity.actHeight
								* 68 / 480)) {
				}
			}
			break;
		}
		
	}

	/**
	 * backIndex picks the background image and is re-chosen when entering the menu or the map.
	 */
	private void drawBack() {
		createImage(backIndex + 242);
		drawImage(buffercanvas, 242 + backIndex, 0, 0, gamepaint, 0);
	}

	/**
	 * Draws play back to front: ground effects, pickups and money, hero bullets, turrets, hero,
	 * enemy bullets, enemies, bomb, air strike, pop-ups, then the HUD. It also opens the shake and
	 * time-warning tutorials, and asks screenRock to shake this frame when the hero, a hero bullet
	 * or an enemy reports a shake.
	 */
	private void drawPlay() {

		drawBack();

		drawTaphrogenic();

		drawHalo();

		drawTool();

		drawFund();

		// 英雄子弹
		int size0 = heroBulletVer.size();
		Bullet bu;
		// Vectors are walked from the end with each element in its own try, so an error on one
		// element is logged and the rest still draw.
		for (int i = size0 - 1; i >= 0; i--) {
			try {
				bu = heroBulletVer.elementAt(i);
				bu.drawBullet(buffercanvas, gamepaint);
				if (bu.isRock()) {
					screenRock();
				}
			} catch (Exception e) {
				System.out.println("drawHeroBullet数组越界。。。");
			}
		}

		drawFort();

		// 英雄
		hero.drawHero(buffercanvas, gamepaint);
		// The first hero shake opens tutorial card 5.
		if (hero.isRock()) {
			if (specialHelpFlag[5]) {
				tempgamesecstate = Common.SEC_SPECIAL_HELP;
				specialHelpIndex = 5;
			}
			screenRock();
		}
		hero.drawHeroAngle(buffercanvas, gamepaint);

		// 敌人子弹
		int size1 = enemyBulletVer.size();
		for (int i = size1 - 1; i >= 0; i--) {
			try {
				bu = enemyBulletVer.elementAt(i);
				bu.drawBullet(buffercanvas, gamepaint);
			} catch (Exception e) {
				System.out.println("drawEnemyBullet数组越界。。。");
			}
		}

		int size2 = enemyVer.size();
		for (int i = size2 - 1; i >= 0; i--) {
			try {
				Enemy en = enemyVer.elementAt(i);
				en.drawEnemy(buffercanvas, gamepaint);
				if (en.isRock()) {
					screenRock();
				}
			} catch (Exception e) {
				System.out.println("drawEnemy数组越界。。。");
			}
		}

		if (bombframe >= 0) {
			drawImage(buffercanvas, bombFrameLength[bombframe * 3] + 2,
					bombXY.x, bombXY.y, gamepaint, 1);

		}

		// 空袭
		if (flag_airSupport >= 0) {
			drawAirSupport();
		}

		drawHasTool();

		drawHasFund();

		if (lvlupY > 0) {
			drawImage(buffercanvas, 241, 427, 480 - lvlupY, gamepaint,
					1);
		}
		if (chooseMode == 0) {
			// 关卡剩余时间条
			createImage(339);
			createImage(340);
			createImage(341);
			createImage(342);
			drawImage(buffercanvas, 339,
					((854 - bitmap[339].getWidth() * beiLv) >> 1) - 40, -4,
					gamepaint, 0);
			int w;
			// Remaining-time bar: w = full width * (length - playtime) / length. Example: length
			// 800 at tick 200 gives 75% width, and card 6 opens when less than 30% remains. The
			// lvlnum check covers levels without a levelTime entry.
			if (lvlnum < GameCanvas.levelTime.length) {
				w = bitmap[340].getWidth()* beiLv
						* (GameCanvas.levelTime[lvlnum] % 10000 - playtime)
						/ (GameCanvas.levelTime[lvlnum] % 10000);
				if (specialHelpFlag[6]
						&& (1F * (GameCanvas.levelTime[lvlnum] % 10000 - playtime) / (GameCanvas.levelTime[lvlnum] % 10000) < 0.3)) {
					tempgamesecstate = Common.SEC_SPECIAL_HELP;
					specialHelpIndex = 6;
				}
			} else {
				w = 0;
			}
			if (w < 0) {
				w = 0;
			} else if (w >= bitmap[340].getWidth()* beiLv) {
				w = bitmap[340].getWidth()* beiLv;
			}

			// The bar shrinks towards its centre at (854 - w) / 2 - 40, with end caps drawn on
			// both sides.
			drawImage(buffercanvas, 340, (bitmap[340].getWidth() * beiLv - w) / 2,
					0, w, 17, (854 - w) / 2 - 40, 10, 0, gamepaint);
			drawImage(buffercanvas, 341, (w + 854 - bitmap[341].getWidth()
					* beiLv) / 2 - 40, 2, 0, gamepaint);
			drawImage(buffercanvas, 342, (w + 854 - bitmap[342].getWidth()
					* beiLv) / 2 - 40, 2, 0, gamepaint);
			drawImage(buffercanvas, 341, (854 - w - bitmap[341].getWidth()
					* beiLv) / 2 - 40, 2, 0, gamepaint);
			drawImage(buffercanvas, 342, (854 - w - bitmap[342].getWidth()
					* beiLv) / 2 - 40, 2, 0, gamepaint);
		}

		drawImage(buffercanvas, 160, -10, -4, gamepaint, 0);
		drawScore(score, 863, -4);

		drawGold(gold, 816 + 39, 44);
		createImage(516);
		drawImage(buffercanvas, 516, 0, 43, gamepaint, 0);
		// Lives show a tens digit only from 10; negative lives show 0.
		if (hero.myLife / 10 > 0) {
			drawImage(buffercanvas, 440 + hero.myLife / 10, 55 + 23, 56,
					gamepaint, 0);
		}
		drawImage(buffercanvas, 440 + (hero.myLife < 0 ? 0 : hero.myLife % 10),
				97, 56, gamepaint, 0);
		createImage(515);
		drawImage(buffercanvas, 515, 772, 93, gamepaint, 0);
		int[] specialItemQuantity = hero.getSpecialItemQuantity();
		for (byte i = 0; i < 4; i++) {
			// initPlayData sets locked items to -1, so without sendSuccess[0] a negative count
			// shows the lock icon; the counts themselves are drawn only with sendSuccess[0].
			if (!sendSuccess[0]
					&& specialItemQuantity[i] < 0) {
				drawImage(buffercanvas, 513, itemPoint[0], itemPoint[1] + i
						* 54, gamepaint, 0);
			} else {
				drawImage(buffercanvas, 347 + i, itemPoint[0], itemPoint[1] + i
						* 54, gamepaint, 0);

				if (sendSuccess[0]) {
					if (specialItemQuantity[i] / 10 > 0) {
						drawImage(buffercanvas, 394 + specialItemQuantity[i]
								/ 10, itemPoint[0] + 35, itemPoint[1] + 45 + i
								* 54, gamepaint, 0);
					}
					drawImage(buffercanvas, 394 + specialItemQuantity[i] % 10,
							itemPoint[0] + 45, itemPoint[1] + 45 + i * 54,
							gamepaint, 0);
				}
			
				drawImage(buffercanvas, flag_lightSurround % 16 + 497, 788,
						109 + i * 54, gamepaint, 0);
			}
		}

		flag_lightSurround++;

		// 特殊任务关卡说明
		if (isDrawSup != -1) {
			createImage(313);
			int y = (480 - bitmap[313].getHeight() * beiLv) >> 1;
			drawImage(buffercanvas, 313, (854 - bitmap[313].getWidth() * beiLv) >> 1, y, gamepaint, 0);

			createImage(330);
			drawImage(buffercanvas, 330, (854 - bitmap[330].getWidth() * beiLv) >> 1, y + 20, gamepaint, 0);

			// isDrawSup is only set for levels whose levelTime exceeds 10000, and each of those
			// has a speID other than -1.
			if (speID[isDrawSup] != -1) {
				createImage(322 + speID[isDrawSup]);
			}
			drawImage(buffercanvas, 322 + speID[isDrawSup], (854 - bitmap[322
					+ speID[isDrawSup]].getWidth() * beiLv) >> 1, y + 100, gamepaint, 0);
		}

		setColor(gamepaint, 0x00ffff00);
		
		if (chooseMode==0)
		{
			// Progress text for three task types: speID 0 counts towards 30, 4 towards 100 and 5
			// towards 2.
			if (speID[lvlnum] == 0) {
				drawString("任务进度：" + levelkillenemynum + " / "
						+ 30, 0, 85 + 35, buffercanvas, gamepaint);
			} else if (speID[lvlnum] == 4) {
				drawString("任务进度：" + levelkillenemynum + " / "
						+ 100, 0, 85 + 35, buffercanvas, gamepaint);
			} else if (speID[lvlnum] == 5) {
				drawString("任务进度：" + levelkillenemynum + " / "
						+ 2, 0, 85 + 35, buffercanvas, gamepaint);
			}
		}
	}

	/**
	 * Right-aligned digits 28 units apart; after the 5-unit shift, the last digit is drawn 52
	 * units left of x.
	 */
	private void drawScore(int num, int x, int y) {
		x += 5;
		createImage(161);
		drawImage(buffercanvas, 161, x - bitmap[161].getWidth() * beiLv, y,
				gamepaint, 0);
		int tempnum = num % 10;
		int tempx = x - 24;
		int tempy = y + 14;
		do {
			tempx -= 28;
			drawImage(buffercanvas, 303 + tempnum, tempx, tempy, gamepaint, 0);
			num = num / 10;
			tempnum = num % 10;
		} while (num > 0);

	}

	/**
	 * Right-aligned gold digits 12 units apart, drawn the same way as drawScore.
	 */
	private void drawGold(long num, int x, int y) {
		x += 5;
		createImage(462);
		drawImage(buffercanvas, 462, x - bitmap[462].getWidth() * beiLv, y,
				gamepaint, 0);
		int tempnum = (int) (num % 10);
		int tempx = x - 22;
		int tempy = y + 16;
		do {
			tempx -= 12;
			drawImage(buffercanvas, 394 + tempnum, tempx, tempy, gamepaint, 0);
			num = num / 10;
			tempnum = (int) (num % 10);
		} while (num > 0);

	}

	/**
	 * The plane crosses from -W to 854 + W over 40 ticks, x = -W + (2W + 854) * flag_airSupport /
	 * 40, where W is the scaled image width; at tick 20 x is 427.
	 */
	private void drawAirSupport() {
		createImage(385);
		drawImage(buffercanvas, 385,
				-bitmap[385].getWidth() * beiLv + (bitmap[385].getWidth() * beiLv
						* 2 + 854) * flag_airSupport / 40,
				(480 - bitmap[385].getHeight() * beiLv) / 2, gamepaint, 0);
	}

	/**
	 * One play tick. Tutorial checks come first: without sendSuccess[0], levels 0, 1 and 2 grant
	 * three of items 0, 1 and 2 after 300 ticks and open cards 8, 9 and 10, level 2 also sending a
	 * carrier at tick 560. While a task panel is open nothing moves. Otherwise the order is hero,
	 * bullets, enemies, pickups, money, turrets, air strike, spawning and level end, collisions,
	 * then the item requests set by touch.
	 */
	@SuppressWarnings("unused")
	private void ontimerPlay() {

		if (specialHelpFlag[0]) {
			tempgamesecstate = Common.SEC_SPECIAL_HELP;
			specialHelpIndex = 0;
		}
		// Opening a card stops ontimerPlay until specialHelpTouch marks it seen, so each grant is
		// made as its card opens.
		if (!sendSuccess[0] && specialHelpFlag[8] && playtime > 300 && lvlnum == 0) {
			tempgamesecstate = Common.SEC_SPECIAL_HELP;
			specialHelpIndex = 8;
			int[] tempQuantity=GameCanvas.hero.getSpecialItemQuantity();
			tempQuantity[0]=3;
			GameCanvas.hero.setSpecialItemQuantity(tempQuantity);
		}
		if (!sendSuccess[0] && specialHelpFlag[9] && playtime > 300 && lvlnum == 1) {
			tempgamesecstate = Common.SEC_SPECIAL_HELP;
			specialHelpIndex = 9;
			int[] tempQuantity=GameCanvas.hero.getSpecialItemQuantity();
			tempQuantity[1]=3;
			GameCanvas.hero.setSpecialItemQuantity(tempQuantity);
		}
		if (!sendSuccess[0] && specialHelpFlag[10] && playtime==560 && lvlnum == 2) {
			enemyVer.addElement(new Enemy(Enemy.ENEMY_HANGMU, getRandom(0, 854), 40, -100, -100));
		}
		if (!sendSuccess[0] && specialHelpFlag[10] && playtime>620 && lvlnum == 2) {
			tempgamesecstate = Common.SEC_SPECIAL_HELP;
			specialHelpIndex = 10;
			int[] tempQuantity=GameCanvas.hero.getSpecialItemQuantity();
			tempQuantity[2]=3;
			GameCanvas.hero.setSpecialItemQuantity(tempQuantity);
		}
		

		runTaphrogenic();

		// The panel closes here, on the logic tick after the touch.
		if (isDrawSup != -1) {
			// 点击屏幕后关闭说明
			if (tempIsDrawSup) {
				isDrawSup = -1;
			}
		} else {

			// While hero.isJa is set only the hero runs; everything else waits.
			if (GameCanvas.hero.isJa) {
				hero.myHeroRun(this);
			} else {

				if (lvlupY >= 0) {
					lvlupY += 10;
					if (lvlupY >= 480) {
						lvlupY = -1;
					}
				}

				// Stick input is reapplied every tick, so holding the stick keeps the hero moving.
				if (keyleft[0] != -1) {
					setHeroDir(keyleft[0], keyleft[1]);
				}

				hero.myHeroRun(this);

				// 子弹
				bulletRun();

				// 敌人
				enemyRun();

				toolRun();

				fundRun();

				fortRun();

				if (flag_airSupport >= 0) {
					airSupportRun();
				}

				if (chooseMode == 0) {
					addLevEnemy();
				} else {
					// 无尽模式
					addEnemy();
				}
				
				// 判断主角被撞
				hitHeroRun();

				hitTool();

				hitFund();

				// 判断炸弹
				if (bombframe >= 0) {
					bombframe++;
					if (bombframe >= bombFrameLength.length / 3) {
						bombframe = -1;
					}
				}

				if (isbomb) {
					isbomb = false;
					if (GameCanvas.hero.useBomb()) {
						hitRange(bombXY.x, bombXY.y, 250, 30);
						bombframe = 0;
						sound.startSoundPool(1);
					}
				}

				// A new field starts only when none is active; it lasts fieldTime ticks and then
				// hero.setField(false) ends it.
				if (isField) {
					isField = false;
					if (flag_field <= -1) {
						
						if (hero.setField(true)) {
							flag_field = 0;
							sound.startSoundPool(13);
						} else {
							if (sendSuccess[0]) {
								int i = GameCanvas.hero
										.getSpecialItemQuantity()[0];
							}
						}
					}
				}
				if (flag_field >= 0) {
					if (++flag_field > fieldTime) {
						hero.setField(false);
						flag_field = -1;
					}
				}
				// The request is cleared whether or not the hero had a turret to place.
				if (isFort == 0) {
					if (GameCanvas.hero.setFort(this)) {
						sound.startSoundPool(5);
					} else {
						if (sendSuccess[0]) {
							int i = GameCanvas.hero.getSpecialItemQuantity()[1];
						}
					}
					isFort = -1;
				} else if (isFort > 0) {
					if (GameCanvas.hero.setFort(this, tempTouchX, tempTouchY)) {
						sound.startSoundPool(5);
					} else {
						if (sendSuccess[0]) {
							int i = GameCanvas.hero.getSpecialItemQuantity()[1];
						}
					}
					isFort = -1;
				}
				if (isAirSupport) {
					isAirSupport = false;
					if (flag_airSupport <= -1) {
						if (GameCanvas.hero.setAirSupport()) {
							flag_airSupport = 0;
							sound.startSoundPool(0);
						} else {
							if (sendSuccess[0]) {
								int i = GameCanvas.hero
										.getSpecialItemQuantity()[2];
							}
						}
					}
				}
				if (flag_airSupport >= 0) {
					if (++flag_airSupport > airSupportTime) {
						flag_airSupport = -1;
					}
				}

				// A mine is hero bullet 7 at the hero's position; bulletRun never moves bullets 7
				// and 8.
				if (isLandmine) {
					isLandmine = false;
					if (GameCanvas.hero.setLandmine()) {
						addHeroBullet((byte) 7, GameCanvas.hero.heroXY,
								0);
						sound.startSoundPool(9);
					} else {
						if (sendSuccess[0]) {
							int i = GameCanvas.hero.getSpecialItemQuantity()[3];
						}
					}
				}
				if (chooseMode != 0) {

					// Endless achievements are tested larger first, so at most one is set and
					// saved per tick.
					if (score >= 50000 && ach[1] == 0) {
						ach[1] = 1;
						saveRMS();

					} else {
						if (score >= 10000 && ach[0] == 0) {
							ach[0] = 1;
							saveRMS();
							
						}
					}
				}

			}
		}
	}

	/**
	 * A new turret starts at age 0 with no target (-1).
	 */
	void addFort(int x, int y, int angle) {
		fort.addElement(new int[] { x, y, angle, 0, -1 });
	}

	/**
	 * Ages 0..16 play the build frames, 17..217 show the turret rotated to its angle plus 90 with
	 * a four-frame barrel cycle, and from 218 the teardown frames run backwards as the age rises.
	 */
	private void drawFort() {
		if (!fort.isEmpty()) {
			for (int i = fort.size() - 1; i >= 0; i--) {
				int[] fo = fort.elementAt(i);
				if (fo[3] > 217) {
					drawImage(buffercanvas, 638 - fo[3], fo[0] - 1, fo[1] - 13,
							gamepaint, 1);
				} else if (fo[3] > 16) {
					drawImage(buffercanvas, 421, fo[0], fo[1],
							gamepaint, 1);
					GameInfo.drawTranImg(buffercanvas, 422 + fo[3] % 4, fo[0],
							fo[1], gamepaint, 1, (fo[2] + 90) % 360);
				} else {
					drawImage(buffercanvas, 404 + fo[3], fo[0] - 1, fo[1] - 13,
							gamepaint, 1);

				}
			}
		}
	}

	/**
	 * Ages every turret by one per tick: a sound at age 15, aiming and firing from 18 to 217,
	 * removal after 230. While firing it follows its target by enemyID, switches to the enemy at
	 * index 0 when that target is gone, and fires bullet 0 on every fourth tick, five shots a
	 * second.
	 */
	private void fortRun() {
		if (!fort.isEmpty()) {
			int[] fo;
			for (int i = fort.size() - 1; i >= 0; i--) {
				fo = fort.elementAt(i);
				fo[3]++;
				if (fo[3] > 217) {
					if (fo[3] > 230) {
						fort.remove(i);
					}
					continue;
				} else {
					if (fo[3] == 15) {
						sound.startSoundPool(6);
					}
					if (fo[3] > 17) {
						if (enemyVer.isEmpty()) {
							continue;
						} else {
							// 继续瞄准原目标，目标不在时改为第一个敌人。
							Enemy en;
							boolean isDead = true;
							for (int j = enemyVer.size() - 1; j >= 0; j--) {
								en = enemyVer.elementAt(j);
								if (fo[4] == en.enemyID) {
									fo[2] = getAngle(en.enemyXY.x - fo[0],
											en.enemyXY.y - fo[1]);
									isDead = false;
									break;
								}
							}
							if (isDead) {
								en = enemyVer.elementAt(0);
								fo[4] = en.enemyID;
								fo[2] = getAngle(en.enemyXY.x - fo[0],
										en.enemyXY.y - fo[1]);
							}
							if (fo[3] % 4 == 0) {
								Point xy = new Point();
								xy.x = fo[0];
								xy.y = fo[1];
								addHeroBullet((byte) 0, xy, fo[2]);
							}
						}
					}
				}

			}
		}
	}

	/**
	 * Each tick places two strike bullets near the plane's current x, within 100 units either
	 * side, at a random y; points on or beyond the left or right edge are skipped.
	 */
	private void airSupportRun() {
		createImage(385);
		Point airSupportPoint = new Point();
		for (int i = 0; i < 2; i++) {
			airSupportPoint.x = -bitmap[385].getWidth() * beiLv + (bitmap[385].getWidth() * beiLv
					* 2 + 854) * flag_airSupport / 40
					+ getRandom(0, 200) - 100;
			airSupportPoint.y = getRandom(0, 480);
			if (airSupportPoint.x <= 0 || airSupportPoint.x >= 854) {
			} else {
				addHeroBullet((byte) 8, airSupportPoint, 0);
			}
		}

	}

	/**
	 * Blasts a 250-unit square of power 30 at the hero at once; unlike the isbomb path it does not
	 * call hero.useBomb.
	 */
	public void useBomb() {
		bombXY.x = hero.heroXY.x;
		bombXY.y = hero.heroXY.y;
		hitRange(bombXY.x, bombXY.y, 250, 30);
		bombframe = 0;
		sound.startSoundPool(1);
	}

	/**
	 * Tests the hero's pickup box against each occupied slot, both boxes centred. On levels 6, 12
	 * and 17, task type 3, touching a pickup loses the level, and no pickup is checked there while
	 * hero.heroinvtime is above 0. Kind 3 adds a bomb; kinds 0..2 set weapon kind + 1 and open
	 * that weapon's card the first time.
	 */
	private void hitTool() {
		int x, y, w, h;

		if (chooseMode == 0) {
			if ((lvlnum == 6 || lvlnum == 12 || lvlnum == 17)
					&& hero.heroinvtime > 0) {
				return;
			}
		}

		for (int i = 0; i < 3; i++) {
			if (tool[i * 4 + 2] == -1) {
				continue;
			}
			createImage(343 + tool[i * 4 + 2]);
			x = tool[i * 4] - bitmap[343 + tool[i * 4 + 2]].getWidth() * beiLv / 2;
			y = tool[i * 4 + 1]
					- bitmap[343 + tool[i * 4 + 2]].getHeight() * beiLv / 2;
			w = bitmap[343 + tool[i * 4 + 2]].getWidth() * beiLv;
			h = bitmap[343 + tool[i * 4 + 2]].getHeight() * beiLv;
			if (isHit(x, y, w, h,
					hero.heroXY.x - MyHero.heroHitToolWH[0] / 2,
					hero.heroXY.y - MyHero.heroHitToolWH[1] / 2,
					MyHero.heroHitToolWH[0], MyHero.heroHitToolWH[1])) {

				if (chooseMode == 0) {
					if (lvlnum == 6 || lvlnum == 12 || lvlnum == 17) {
						// 这些关卡拾取道具即失败
						secindex = 0;
						tempgamesecstate = Common.SEC_LOST;
						saveRMS();
						sound.startSoundPool(4);
						return;
					}
				}

				// 判断得了那个道具
				if (tool[i * 4 + 2] == 3) {
					hero.bombNum++;
				} else {
					hastoolnum++;
					hero.setWeapons((byte) (tool[i * 4 + 2] + 1));
					switch (tool[i * 4 + 2] + 1) {
					case 1:
						if (specialHelpFlag[1]) {
							tempgamesecstate = Common.SEC_SPECIAL_HELP;
							specialHelpIndex = 1;
						}
						break;
					case 2:
						if (specialHelpFlag[3]) {
							tempgamesecstate = Common.SEC_SPECIAL_HELP;
							specialHelpIndex = 3;
						}
						break;
					case 3:
						if (specialHelpFlag[2]) {
							tempgamesecstate = Common.SEC_SPECIAL_HELP;
							specialHelpIndex = 2;
						}
						break;
					}
				}
				hastoolXY[0] = tool[i * 4];
				hastoolXY[1] = tool[i * 4 + 1];
				hastoolY = 0;
				hastoolid = (byte) (tool[i * 4 + 2] + 1);
				sound.startSoundPool(8);
				tool[i * 4 + 2] = -1;
			}
		}

	}

	/**
	 * Drops the next scheduled pickup when time has reached its tick and a slot is free. Entries
	 * are {tick, kind}, stored as kind - 1, and kind 4 gives a random kind. It returns true only
	 * when a pickup was placed, and callers then skip the money drop, so one kill yields at most
	 * one of the two.
	 */
	private boolean addTool(int x, int y, int time, int id) {
		if (toolIndex >= Common.toolnum[id].length) {
			return false;
		}
		if (time >= Common.toolnum[id][toolIndex][0]) {
			for (int i = 0; i < 3; i++) {
				if (tool[i * 4 + 2] == -1) {
					tool[i * 4] = (short) x;
					tool[i * 4 + 1] = (short) y;
					tool[i * 4 + 2] = (short) (Common.toolnum[id][toolIndex][1] == 4 ? getRandom(
							0, 2)
							: Common.toolnum[id][toolIndex][1] - 1);
					tool[i * 4 + 3] = 0;
					toolIndex++;
					return true;
				}
			}
			return false;
		} else {
			return false;
		}

	}

	/**
	 * Blinks from age 80 by skipping odd ages; toolRun frees the slot at 100.
	 */
	private void drawTool() {
		for (int i = 0; i < 3; i++) {
			if (tool[i * 4 + 2] == -1
					|| (!(tool[i * 4 + 3] < 80 || tool[i * 4 + 3] % 2 == 0))) {
				continue;
			}
			drawImage(buffercanvas, 343 + tool[i * 4 + 2], tool[i * 4],
					tool[i * 4 + 1], gamepaint, 1);
		}
	}

	/**
	 * Draws the frame and the picked kind's image at the pop-up position.
	 */
	private void drawHasTool() {

		if (hastoolid > 0) {
			drawImage(buffercanvas, 170, hastoolXY[0], hastoolXY[1] + hastoolY,
					gamepaint, 1);
			drawImage(buffercanvas, 170 + hastoolid, hastoolXY[0],
					hastoolXY[1] + hastoolY, gamepaint, 1);
		}
	}

	/**
	 * Advances the pop-up and ages each pickup, so an unclaimed pickup vanishes after 100 ticks,
	 * about 5 seconds.
	 */
	private void toolRun() {
		if (hastoolid > 0) {
			hastoolY -= 10;
			if (hastoolY <= -60) {
				hastoolY = 0;
				hastoolid = -1;
			}
		}

		for (int i = 0; i < 3; i++) {
			if (tool[i * 4 + 2] == -1) {
				continue;
			}
			tool[i * 4 + 3]++;
			if (tool[i * 4 + 3] >= 100) {
				tool[i * 4 + 2] = -1;
			}
		}
	}

	/**
	 * Tests a 24x24 box at the coin's point against the hero's pickup box. setFundHit refuses
	 * coins that are still appearing and marks the coin taken, so gold rises by 50 once per coin.
	 */
	private void hitFund() {
		if (!fund.isEmpty()) {
			Fund tempFund;
			for (int i = fund.size() - 1; i >= 0; i--) {
				tempFund = fund.elementAt(i);
				if (tempFund.isHit()) {
					continue;
				}
				createImage(376);
				if (isHit(tempFund.getPoint().x + 2, tempFund.getPoint().y, 24,
						24, hero.heroXY.x - MyHero.heroHitToolWH[0] / 2,
						hero.heroXY.y - MyHero.heroHitToolWH[1] / 2,
						MyHero.heroHitToolWH[0], MyHero.heroHitToolWH[1])) {
					if (tempFund.setFundHit()) {
						gold += 50;
						sound.startSoundPool(7);
					}
				}
			}
		}
	}

	/**
	 * The first money drop opens tutorial card 4.
	 */
	private void addFund(Point point) {
		fund.addElement(new Fund(point));
		if (specialHelpFlag[4]) {
			tempgamesecstate = Common.SEC_SPECIAL_HELP;
			specialHelpIndex = 4;
		}
	}

	/**
	 * isFundDestroy also advances each coin's timers, so it must run exactly once per tick for the
	 * timings in Fund to hold.
	 */
	private void fundRun() {
		if (!fund.isEmpty()) {
			Fund tempFund;
			for (int i = fund.size() - 1; i >= 0; i--) {
				tempFund = fund.elementAt(i);
				if (tempFund.isFundDestroy()) {
					fund.remove(i);
					continue;
				}

			}
		}
	}

	/**
	 * Draws the rising "+50" of collected coins.
	 */
	private void drawHasFund() {
		if (!fund.isEmpty()) {
			for (int i = fund.size() - 1; i >= 0; i--) {
				fund.elementAt(i).drawHasFund(buffercanvas, gamepaint);
			}
		}
	}

	private void drawFund() {
		if (!fund.isEmpty()) {

			for (int i = fund.size() - 1; i >= 0; i--) {

				fund.elementAt(i).drawFund(buffercanvas, gamepaint);
			}
		}
	}

	/**
	 * Adds a trail entry on every third call, at the given point.
	 */
	public void addHalo(int x, int y) {
		flag_halo++;
		if (flag_halo > 2) {
			flag_halo = 0;
			halo.addElement(new int[] { x, y, 0 });
		}
	}

	/**
	 * frame / 2 picks the image, so each image shows for two frames; entries advance and are
	 * removed here while drawing.
	 */
	private void drawHalo() {
		if (!halo.isEmpty()) {
			int[] halo1;
			for (int i = halo.size() - 1; i >= 0; i--) {
				halo1 = halo.elementAt(i);
				drawTranImg(buffercanvas, (halo1[2] / 2) + 386, halo1[0],
						halo1[1], gamepaint, 1, 0);
				halo1[2]++;
				if (halo1[2] > 15) {
					halo.remove(i);
				}
			}
		}

	}

	/**
	 * While the hero can be hit, the first enemy whose box overlaps the hero's costs one life, and
	 * the loop stops there. If that was the last life, story mode opens the lost overlay and
	 * endless mode records the score through setRankNum.
	 */
	private void hitHeroRun() {
		// 敌人与英雄产生互动
		int size = enemyVer.size();
		if (hero.getHit()) {
			Enemy en;
			for (int i = size - 1; i >= 0; i--) {
				try {
					en = enemyVer.elementAt(i);
					if (en.canHit()) {
						if (isHit(
								hero.heroXY.x - MyHero.heroWH[0] / 2,
								hero.heroXY.y - MyHero.heroWH[1] / 2,
								MyHero.heroWH[0],
								MyHero.heroWH[1],
								en.enemyXY.x - Enemy.enemyWH[en.enemyIndex][0] / 2,
								en.enemyXY.y - Enemy.enemyWH[en.enemyIndex][1] / 2,
								Enemy.enemyWH[en.enemyIndex][0],
								Enemy.enemyWH[en.enemyIndex][1])) {
							if (hero.setLife(-1)) {
								if (chooseMode == 0) {
									secindex = 0;
									tempgamesecstate = Common.SEC_LOST;
									saveRMS();
									return;
								} else {
									setRankNum();
									return;
								}
							} else {
								sound.startSoundPool(2);
							}
							break;
						}
					}

				} catch (Exception e) {
					System.out.println("数组越界什么的！！！");
				}
			}
		}

	}

	/**
	 * Endless spawning. Carriers arrive every 900 ticks for the first 36000, 30 minutes, then two
	 * every 600. Rows are timed from levelsLoopTime: after a restart at tick 5000 a row at 120
	 * spawns at 5120. Side 0 is the top, 1 the bottom, 2 the left and others the right, each aimed
	 * across the screen; yellow enemies start inside it. Formation 0 is one enemy, 1 a plus of
	 * five, 2 and 3 rows of three or five, 4 and 5 columns of three or five, 60 units apart.
	 */
	private void addEnemy() {
		playtime++;
		if (playtime % 900 == 899 && playtime < 36000) {
			enemyVer.addElement(new Enemy(Enemy.ENEMY_HANGMU, getRandom(0, 854), 40, -100, -100));
		} else if (playtime % 600 == 599 && playtime >= 36000) {
			enemyVer.addElement(new Enemy(Enemy.ENEMY_HANGMU, getRandom(0, 854), 40, -100, -100));
			enemyVer.addElement(new Enemy(Enemy.ENEMY_HANGMU, getRandom(0, 854), 40, -100, -100));
		}
		// The scan stops at the first row still in the future; passed rows are skipped, and
		// levelsIndex keeps the last row reached.
		for (int i = levelsIndex; i < levelsData.length; i++) {
			levelsIndex = (short) i;
			if (playtime - levelsLoopTime < levelsData[i][0]) {
				return;
			} else if (playtime - levelsLoopTime == levelsData[i][0]) {
				int rand1 = (getRandom(0, 854));
				int x, y, x1, y1;
				switch (levelsData[i][2]) {
				case 0:
					// 上
					x = rand1 % 854;
					x1 = rand1 % (800) + 54;
					y = -20;
					y1 = 500;
					break;
				case 1:
					// 下
					x = rand1 % 854;
					x1 = rand1 % (800) + 54;
					y = 500;
					y1 = -20;
					break;
				case 2:
					x = -20;
					x1 = 874;
					y = rand1 % 480;
					y1 = rand1 % (400) + 80;
					break;
				default:
					x = 874;
					x1 = -20;
					y = rand1 % 480;
					y1 = rand1 % (400) + 80;
					break;
				}

				if (levelsData[i][1] == Enemy.ENEMY_YELLOW) {
					x = rand1 % (854 - 100) + 50;
					y = rand1 % (480 - 100) + 50;
					x1 = -100;
					y1 = -100;
				}
				switch (levelsData[i][3]) {
				case 0:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 1:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x
							- 60, y, x1 - 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y
							- 60, x1, y1 - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x
							+ 60, y, x1 + 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y
							+ 60, x1, y1 + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 2:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x
							- 60, y, x1 - 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x
							+ 60, y, x1 + 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 3:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x
							- 60, y, x1 - 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x
							- 120, y, x1 - 120, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x
							+ 60, y, x1 + 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x
							+ 120, y, x1 + 120, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 4:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x,
							y - 60, x1, y1 - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x,
							y + 60, x1, y1 + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 5:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x,
							y - 60, x1, y1 - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x,
							y - 120, x1, y1 - 120));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x,
							y + 60, x1, y1 + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x,
							y + 120, x1, y1 + 120));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				}
			}
		}
		// 无尽模式循环使用关卡数据
		if (levelsIndex >= levelsData.length - 1) {
			levelsIndex = 0;
			levelsLoopTime = playtime;
		}
	}

	/**
	 * Story spawning and level end. Task levels end at levelTime % 10000 ticks and are judged by
	 * levelTime / 10000: type 1 needs 30 counted kills, 4 needs 100, 2 and 5 lose if any black or
	 * blue enemy remains, 3 loses if a weapon was picked up. A shortfall in type 1 or 4 breaks out
	 * of the switch to the loss below.
	 */
	private void addLevEnemy() {
		playtime++;
		addAppendEnemy();
		// Example: 41800 is task type 4 lasting 1800 ticks.
		if (levelTime[lvlnum] > 10000) {
			if (playtime >= levelTime[lvlnum] % 10000) {
				playtime = levelTime[lvlnum] % 10000;
				Enemy en;
				switch (levelTime[lvlnum] / 10000) {
				case 1:
					if (levelkillenemynum >= 30) {
						tempgamesecstate = Common.SEC_WIN;
						saveRMS();
						secindex = 0;
						sound.startSoundPool(18);
						return;
					}
					break;
				case 2:
					for (int i = 0; i < enemyVer.size(); i++) {
						try {
							en = enemyVer.elementAt(i);
							if (en.enemyIndex == Enemy.ENEMY_BLACK) {
								secindex = 0;
								tempgamesecstate = Common.SEC_LOST;
								saveRMS();
								sound.startSoundPool(4);
								return;
							}
						} catch (Exception e) {
							System.out.println("数组越界的去史s");
						}
					}
					tempgamesecstate = Common.SEC_WIN;
					saveRMS();
					secindex = 0;
					sound.startSoundPool(18);
					return;
				case 3:
					if (hastoolnum>0) {
						secindex = 0;
						tempgamesecstate = Common.SEC_LOST;
						saveRMS();
						sound.startSoundPool(4);
						return;
					}
					tempgamesecstate = Common.SEC_WIN;
					saveRMS();
					secindex = 0;
					sound.startSoundPool(18);
					return;
				case 4:
					if (levelkillenemynum>=100) {
						tempgamesecstate = Common.SEC_WIN;
						saveRMS();
						secindex = 0;
						sound.startSoundPool(18);
						return;
					}
					
					break;
				case 5:
					for (int i = 0; i < enemyVer.size(); i++) {
						try {
							en = enemyVer.elementAt(i);
							if (en.enemyIndex == Enemy.ENEMY_BLUE) {
								secindex = 0;
								tempgamesecstate = Common.SEC_LOST;
								saveRMS();
								sound.startSoundPool(4);
								return;
							}
						} catch (Exception e) {
							System.out.println("数组越界什么的，去史");
						}
					}
					tempgamesecstate = Common.SEC_WIN;
					saveRMS();
					secindex = 0;
					sound.startSoundPool(18);
					return;
				}
				secindex = 0;
				tempgamesecstate = Common.SEC_LOST;
				saveRMS();
				sound.startSoundPool(4);
				return;
			}
		} else {
			// Plain levels win once time is up and the screen is clear; until then playtime is
			// held at the limit, so no later row can spawn.
			if (playtime >= levelTime[lvlnum]) {
				// 敌人数量为0
				if (enemyVer.isEmpty()) {
					tempgamesecstate = Common.SEC_WIN;
					saveRMS();
					return;
				} else {
					playtime = levelTime[lvlnum];
				}
			}
		}

		// Same row scan as addEnemy without the loop offset; yellow enemies here get -20 as their
		// target instead of -100.
		for (int i = levelsIndex; i < levelsData.length; i++) {
			levelsIndex = (short) i;
			if (playtime < levelsData[i][0]) {
				break;
			} else if (playtime == levelsData[i][0]) {
				int rand1 = (getRandom(0, 854));
				int x, y, x1, y1;
				switch (levelsData[i][2]) {
				case 0:
					// 上
					x = rand1 % 854;
					x1 = rand1 % (800) + 54;
					y = -20;
					y1 = 500;
					break;
				case 1:
					// 下
					x = rand1 % 854;
					x1 = rand1 % (800) + 54;
					y = 500;
					y1 = -20;
					break;
				case 2:
					x = -20;
					x1 = 874;
					y = rand1 % 480;
					y1 = rand1 % (400) + 80;
					break;
				default:
					x = 874;
					x1 = -20;
					y = rand1 % 480;
					y1 = rand1 % (400) + 80;
					break;
				}

				if (levelsData[i][1] == Enemy.ENEMY_YELLOW) {
					x = rand1 % (854 - 100) + 50;
					y = rand1 % (480 - 100) + 50;
					x1 = -20;
					y1 = -20;
				}
				switch (levelsData[i][3]) {
				case 0:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 1:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x
							- 60, y, x1 - 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y
							- 60, x1, y1 - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x
							+ 60, y, x1 + 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y
							+ 60, x1, y1 + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 2:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x
							- 60, y, x1 - 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x
							+ 60, y, x1 + 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 3:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x
							- 60, y, x1 - 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x
							- 120, y, x1 - 120, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x
							+ 60, y, x1 + 60, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x
							+ 120, y, x1 + 120, y1));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 4:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x,
							y - 60, x1, y1 - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x,
							y + 60, x1, y1 + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				case 5:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x,
							y - 60, x1, y1 - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x,
							y - 120, x1, y1 - 120));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x,
							y + 60, x1, y1 + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x,
							y + 120, x1, y1 + 120));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], x, y,
							x1, y1));
					break;
				}
			}

		}
	}

	/**
	 * Spawns each due entry from flag_appendEnemy on, at a random x along the top, and advances
	 * flag_appendEnemy per spawn so no entry repeats.
	 */
	public void addAppendEnemy() {
		for (int i = flag_appendEnemy; i < appendEnemys[lvlnum].length; i++) {
			if (playtime >= appendEnemys[lvlnum][i][0]) {
				enemyVer.addElement(new Enemy((byte) appendEnemys[lvlnum][i][1],
						getRandom(0, 854), 40, -100, -100));
				flag_appendEnemy++;
			}
		}
	}

	/**
	 * Resets everything a level uses: bullets, enemies, score, hero, sticks, timers and item
	 * requests; loads lvlnum's rows; empties pickups, money, trails and turrets; and opens the
	 * task panel when needed. The weapon is kept only when this runs during the win overlay, that
	 * is when chaining to the next level. Without sendSuccess[0], item counts are set per level,
	 * -1 meaning locked.
	 */
	public void initPlayData() {
		heroBulletVer.removeAllElements();
		enemyBulletVer.removeAllElements();
		enemyVer.removeAllElements();
		score = 0;
		// 主角
		GameCanvas.hero.initData(427, 240, heroLife, 3, 0);
		GameCanvas.hero.isJa = false;

		createImage(230);
		key0imgx = bitmap[230].getWidth() * beiLv / 2 + 50;
		key0imgy = 480 - bitmap[230].getHeight() * beiLv / 2 - 50;
		key1imgx = 854 - bitmap[230].getWidth() * beiLv / 2 - 50;
		key1imgy = key0imgy;
		resetKey0Point();
		resetKey1Point();
		pointID[0] = -1;
		pointID[1] = -1;

		// 时间
		playtime = 0;
		levelsIndex = 0;
		levelsLoopTime = 0;

		isbomb = false;
		isField = false;
		isFort = -1;
		isAirSupport = false;
		isLandmine = false;
		hero.setField(false);
		flag_field = -1;
		flag_airSupport = -1;
		bombXY.x = 0;
		bombXY.y = 0;
		if (gamesecstate != Common.SEC_WIN) {
			hero.setWeapons((byte) 0);
		}

		tempgamesecstate = Common.SEC_NULL;

		levelkillenemynum = 0;
		// 加载敌人数据
		readLevelFile(act, 2130968586 + lvlnum);

		// 加载道具
		for (int i = 0; i < tool.length; i++) {
			tool[i] = -1;
		}
		toolIndex = 0;
		hastoolid = -1;
		hastoolnum = 0;

		// 关卡演示
		isDrawSup = -1;
		tempIsDrawSup = false;
		// Task levels open their explanation panel before play starts.
		if (lvlnum < 20 && levelTime[lvlnum] > 10000) {
			isDrawSup = (byte) lvlnum;
		}

		keyleft[0] = -1;
		keyleft[1] = -1;

		fund.clear();

		halo.clear();

		fort.clear();

		flag_appendEnemy = 0;
		// The cases fall through, so a level also gets earlier levels' grants: level 2 gives items
		// 0 and 1, and item 2 only after card 10 is seen; level 1 gives item 0, and item 1 once
		// card 9 is seen; level 0 gives item 0 once card 8 is seen; later levels leave all four
		// locked.
		if (!sendSuccess[0]) {
			int[] tempQuantity = { -1, -1, -1, -1 };
			switch (lvlnum) {
			case 2:
				tempQuantity[1] = 3;
				tempQuantity[0] = 3;
				if (!specialHelpFlag[10]) {
					tempQuantity[2] = 3;
					break;
				}
			case 1:
				tempQuantity[0] = 3;
				if (!specialHelpFlag[9]) {
					tempQuantity[1] = 3;
					break;
				}
			case 0:
				if (!specialHelpFlag[8]) {
					tempQuantity[0] = 3;
				}
				break;
			}

			GameCanvas.hero.setSpecialItemQuantity(tempQuantity);
		}
	}

	/**
	 * Re-centres the move-stick knob, frees its pointer and clears the movement input.
	 */
	public void resetKey0Point() {
		key0point.x = key0imgx;
		key0point.y = key0imgy;
		pointID[0] = -1;
		keyleft[0] = -1;
		keyleft[1] = -1;
	}

	/**
	 * Re-centres the aim-stick knob and frees its pointer.
	 */
	public void resetKey1Point() {
		key1point.x = key1imgx;
		key1point.y = key1imgy;
		pointID[1] = -1;
	}

	/**
	 * Adds a hero bullet; ids 0..3 each play their own shot sound, others none.
	 */
	public void addHeroBullet(byte bulletID, Point xy, int angle) {
		Bullet bu = new Bullet(xy.x, xy.y, angle, bulletID);
		heroBulletVer.addElement(bu);
		switch (bu.bulletID) {
		case 0:
			sound.startSoundPool(14);
			break;
		case 1:
			sound.startSoundPool(15);
			break;
		case 2:
			sound.startSoundPool(16);
			break;
		case 3:
			sound.startSoundPool(17);
			break;
		}

	}

	/**
	 * Adds an enemy bullet with the shared enemy shot sound.
	 */
	public void addEnemyBullet(byte bulletID, Point xy, int angle) {
		Bullet bu = new Bullet(xy.x, xy.y, angle, bulletID);
		enemyBulletVer.addElement(bu);
		sound.startSoundPool(3);
	}

	/**
	 * Moves and resolves all bullets. sineTimes65536 returns the sine scaled by 65536, so j * cos
	 * >> 16 is j units along the path; at angle 0, j = 30 gives 30. Hero bullets are tested at
	 * every unit step up to 30, the distance they travel per tick, so they cannot pass through an
	 * enemy. Enemy bullets are tested the same way over their 10-unit step against the hero.
	 */
	private void bulletRun() {

		int size0 = heroBulletVer.size();
		for (int i = size0 - 1; i >= 0; i--) {// 循环子弹
			boolean isdie = false;
			Bullet bu = heroBulletVer.elementAt(i);
			// Spent bullets run their end animation and are removed when it finishes; strike
			// bullets (8) wait until bulletTime passes 18 before they can hit.
			if (bu.isdie) {
				if (bu.dieRun()) {
					heroBulletVer.removeElementAt(i);
				}
				continue;
			} else {
				// 空袭子弹等待落地
				if (bu.bulletID == 8 && bu.bulletTime <= 18) {
					continue;
				}

			}

			int x1, y1, j;
			int sinB = sineTimes65536(bu.angle);
			int cosB = cosineTimes65536(bu.angle);
			boolean isRange;
			for (j = 1; j <= 30 || (j == 1 && bu.bulletID == 7); j++) {
				x1 = bu.XY.x + (j * cosB >> 16);
				y1 = bu.XY.y + (j * sinB >> 16);
				Enemy en;
				int size1 = enemyVer.size();
				boolean istmp;
				isRange = false;
				for (int k = size1 - 1; k >= 0; k--) {
					en = enemyVer.elementAt(k);
					if (!en.hastohit()) {
						continue;
					}
					// Strike bullets skip the overlap test, so any hittable enemy makes them
					// burst.
					if (!isHit(x1 - (Bullet.bulletWH[bu.bulletID][0] / 2), y1
							- (Bullet.bulletWH[bu.bulletID][1] / 2),
							Bullet.bulletWH[bu.bulletID][0],
							Bullet.bulletWH[bu.bulletID][1], en.enemyXY.x
									- (Enemy.enemyWH[en.enemyIndex][0] / 2),
							en.enemyXY.y
									- (Enemy.enemyWH[en.enemyIndex][1] / 2),
							Enemy.enemyWH[en.enemyIndex][0],
							Enemy.enemyWH[en.enemyIndex][1])
							&& bu.bulletID != 8) {
						continue;
					}
					// Range bullets leave damage to hitRange below; others hit this enemy
					// directly, and a kill counts for the task, drops a pickup or, failing that,
					// money at the enemy's rate, and adds its score.
					if (Bullet.isRange[bu.bulletID]) {
						isRange = true;
						sound.startSoundPool(1);
					} else {
						istmp = en.setLife(Bullet.bulletPower[bu.bulletID]);
						if (istmp) {
							setKillNum(en.enemyIndex);
							en.setState(Enemy.STATE_DIED);
							if (!addTool(en.enemyXY.x, en.enemyXY.y, playtime,
									chooseMode == 1 ? 20 : lvlnum)) {
								if (GameInfo
										.getRandom(
												0,
												99) < Enemy.enemyFundRate[en.enemyIndex]) {
									addFund(en.enemyXY);
								}
							}
							score += Enemy.enemyScore[en.enemyIndex]; // 增加分数
							sound.startSoundPool(2);
						}
						enemyVer.setElementAt(en, k);
					}
					bu.XY.x = x1;
					bu.XY.y = y1;
					bu.isdie = true;
					heroBulletVer.setElementAt(bu, i);
					isdie = true;
					break;
				}
				// A strike bullet that has landed bursts at its own position even when no enemy is
				// near.
				if (bu.bulletID == 8) {
					isRange = true;
					bu.isdie = true;
					bu.isRock = true;
					isdie = true;
					x1 = bu.XY.x;
					y1 = bu.XY.y;
				}

				// hitRange takes the side of a square, not a radius: 250 for a landmine, 150 for
				// an air strike, and 120 for other range bullets, which use the power of bullet 2.
				if (isRange) {
					// 范围伤害
					hitRange(
							x1,
							y1,
							(bu.bulletID == 7) ? 250
									: (bu.bulletID == 8) ? 150
											: 120,
							bu.bulletID == 7 ? Bullet.bulletPower[7]
									: (bu.bulletID == 8) ? Bullet.bulletPower[8]
											: Bullet.bulletPower[2]);
				}
				if (isdie) {
					break;
				}

			}
			// An unspent moving bullet advances 30 units and is removed once outside 0..854 by
			// 0..480; mines (7) and strikes (8) stay in place.
			if (!isdie && bu.bulletID != 7
					&& bu.bulletID != 8) {
				x1 = bu.XY.x + ((cosB * 30) >> 16);
				y1 = bu.XY.y + ((sinB * 30) >> 16);
				if ((x1 < 0) || (x1 > 854) || (y1 < 0) || (y1 > 480)) {
					heroBulletVer.removeElementAt(i);
				} else {
					bu.XY.x = x1;
					bu.XY.y = y1;
					heroBulletVer.setElementAt(bu, i);
				}
			}

		}
		int size1 = enemyBulletVer.size();
		for (int i = size1 - 1; i >= 0; i--) {
			boolean isdie = false;
			Bullet bu = enemyBulletVer.elementAt(i);
			int sinB = sineTimes65536(bu.angle);
			int cosB = cosineTimes65536(bu.angle);
			Point xy = new Point();

			for (int j = 1; j <= 10; j++) {
				xy.x = bu.XY.x + (j * cosB >> 16);
				xy.y = bu.XY.y + (j * sinB >> 16);
				// Every enemy bullet uses bullet 3's box. A hit costs a life and removes the
				// bullet; a fatal hit ends the story level or the endless run at once.
				if (hero.getHit()) {
					if (isHit(xy.x - Bullet.bulletWH[3][0] / 2,
							xy.y - Bullet.bulletWH[3][1] / 2,
							Bullet.bulletWH[3][0],
							Bullet.bulletWH[3][1],
							hero.heroXY.x - (MyHero.heroWH[0] / 2),
							hero.heroXY.y - (MyHero.heroWH[1] / 2),
							MyHero.heroWH[0],
							MyHero.heroWH[1])) {
						if (hero.setLife(-1)) {
							if (chooseMode == 0) {
								secindex = 0;
								tempgamesecstate = Common.SEC_LOST;
								saveRMS();
								return;
							} else {
								setRankNum();
								return;
							}
						} else {
							sound.startSoundPool(2);
						}
						isdie = true;
						break;
					}
				}
			}
			if (isdie) {
				enemyBulletVer.removeElementAt(i);
			} else {
				xy.x = bu.XY.x + (cosB * 10 >> 16);
				xy.y = bu.XY.y + (sinB * 10 >> 16);
				// Enemy bullets get a 20-unit margin past the screen before removal.
				if ((xy.x < -20) || (xy.x > 874) || (xy.y < -20)
						|| (xy.y > 500)) {
					enemyBulletVer.removeElementAt(i);
				} else {
					bu.XY.x = xy.x;
					bu.XY.y = xy.y;
					enemyBulletVer.setElementAt(bu, i);
				}
			}
		}
	}

	/**
	 * Counts a kill for the task type: 1 gray, 2 black, 3 green, 4 any enemy, 5 blue; endless mode
	 * and plain levels count nothing.
	 */
	private void setKillNum(byte index) {
		if (chooseMode==1) {
			return;
		}
		if (levelTime[lvlnum]<10000) {
			return;
		}
		switch (levelTime[lvlnum] / 10000) {
		case 1:
			if (index == Enemy.ENEMY_GRAY) {
				levelkillenemynum++;
			}
			break;
		case 2:
			if (index == Enemy.ENEMY_BLACK) {
				levelkillenemynum++;
			}
			break;
		case 3:
			if (index == Enemy.ENEMY_GREEN) {
				levelkillenemynum++;
			}
			break;
		case 4:
			levelkillenemynum++;
			break;
		case 5:
			if (index == Enemy.ENEMY_BLUE) {
				levelkillenemynum++;
			}
			break;
		}
	}

	/**
	 * Removes vanished enemies, starts explosion effects for enemies whose isTaphrogenic is true
	 * (black enemies and carriers get five larger ones scattered within 50 units), runs each enemy
	 * towards the hero, and drops straight-line movers once their target point lies inside their
	 * own box, meaning they have crossed the screen.
	 */
	public void enemyRun() {
		int size = enemyVer.size();
		for (int i = size - 1; i >= 0; i--) {// 循环敌人
			Enemy en = enemyVer.elementAt(i);
			if (en.isDisa()) {
				enemyVer.removeElementAt(i);
				continue;
			} else {
				if (en.isTaphrogenic()) {
					if (en.enemyIndex == Enemy.ENEMY_BLACK
							|| en.enemyIndex == Enemy.ENEMY_HANGMU) {
						setTaphrogenic(en.enemyXY, 1);
						for (byte k = 0; k < 4; k++) {
							setTaphrogenic(new Point(
									en.enemyXY.x + getRandom(0, 100) - 50,
									en.enemyXY.y + getRandom(0, 100) - 50), 1);
						}
					} else {
						setTaphrogenic(en.enemyXY, 0);
					}
				}
			}
			en.enemyRun(hero.heroXY, this);

			// 到达目标点的敌人移除
			if (Enemy.SPEEDDIR[en.enemyIndex] == Enemy.SPEED_LINE) {
				if (isHit(en.enemyMoveXY.x, en.enemyMoveXY.y, en.enemyXY.x
						- (Enemy.enemyWH[en.enemyIndex][0] / 2), en.enemyXY.y
						- (Enemy.enemyWH[en.enemyIndex][1] / 2),
						Enemy.enemyWH[en.enemyIndex][0],
						Enemy.enemyWH[en.enemyIndex][1])) {
					enemyVer.removeElementAt(i);
					continue;
				}
			}
			enemyVer.setElementAt(en, i);
		}
	}

	private void setHeroDir(int angle, int len) {
		hero.setDirAngle(angle, len);
	}

	/**
	 * Damages every hittable enemy overlapping a square of side range centred on x,y. Example: 250
	 * reaches 125 px each way.
	 */
	private void hitRange(int x, int y, int range, int power) {
		int size = enemyVer.size();
		Enemy en;
		for (int i = size - 1; i >= 0; i--) {
			en = enemyVer.elementAt(i);
			if (!en.hastohit()) {
				continue;
			}
			if (!isHit(x - (range / 2),
					y - (range / 2), range, range,
					en.enemyXY.x - (Enemy.enemyWH[en.enemyIndex][0] / 2), en.enemyXY.y
							- (Enemy.enemyWH[en.enemyIndex][1] / 2), Enemy.enemyWH[en.enemyIndex][0],
					Enemy.enemyWH[en.enemyIndex][1])) {
				continue;
			}
			// Kill handling matches a direct hit in bulletRun: task count, death state, pickup or
			// money, score.
			if (en.setLife(power)) {
				setKillNum(en.enemyIndex);
				en.setState(Enemy.STATE_DIED);
				if (!addTool(en.enemyXY.x, en.enemyXY.y, playtime, chooseMode == 1 ? 20 : lvlnum)) {
					if (GameInfo.getRandom(0, 99) < Enemy.enemyFundRate[en.enemyIndex]) {
						addFund(en.enemyXY);
					}
				}
				score += Enemy.enemyScore[en.enemyIndex]; // 增加分数
				sound.startSoundPool(2);
			} else {
				enemyVer.setElementAt(en, i);
			}
		}
	}

	/**
	 * Logs each frame of the current call stack under the tag "logT"; setRankNum calls it.
	 */
	public static void findCaller() {
		final Throwable mThrowable = new Throwable();
		final StackTraceElement[] elements = mThrowable.getStackTrace();
		final int len = elements.length;
		for (int i = 0; i < len; i++) {
			final StackTraceElement item = elements[i];
			Log.e("logT", "at " + item.getClassName() + "."
					+ item.getMethodName() + "(" + item.getFileName() + ":"
					+ item.getLineNumber() + ")");
		}
	}

	/**
	 * Ends an endless run. The SEC_WIN check stops a second call in the same tick, such as a
	 * collision and a bullet both killing the hero, from inserting the score twice. A higher score
	 * replaces the fifth entry and bubbles up: [900, 700, 500, 300, 100] with 600 becomes [900,
	 * 700, 600, 500, 300].
	 */
	private void setRankNum() {
		findCaller();
		if (tempgamesecstate == Common.SEC_WIN) {
			return;
		}

		if (score > rankNum[4]) {
			rankNum[4] = score;
			for (int i = rankNum.length - 1; i > 0; i--) {
				if (rankNum[i] > rankNum[i - 1]) {
					int temp = rankNum[i - 1];
					rankNum[i - 1] = rankNum[i];
					rankNum[i] = temp;
				}
			}
		}
		secindex = 0;
		tempgamesecstate = Common.SEC_WIN;
		saveRMS();
		sound.startSoundPool(10);
	}

	/**
	 * Writes the save in a fixed order: byte progress, 5 int scores, the int item counts, long
	 * gold, byte lives, 11 tutorial flags, 4 sendSuccess flags and byte numberOfReachLevelThird,
	 * 62 bytes with four item counts. loadRMS reads the same order, so any change to order or
	 * counts must be made in both, or old saves fail to read and are reset.
	 */
	public static void saveRMS() {
		FileOutputStream fos = null;
		try {
			// If opening fails, fos stays null and the first write throws into the catch below, so
			// nothing is saved.
			fos = act.openFileOutput(Common.saveStr, Context.MODE_PRIVATE);
		} catch (Exception e) {
			System.out.println("FileOutputStream 出错");
		}
		DataOutputStream dos = new DataOutputStream(fos);
		int i;
		try {
			dos.writeByte(levelsavenum);
			for (i = 0; i < rankNum.length; i++) {
				dos.writeInt(rankNum[i]);
			}
			int[] specialItemQuantity = hero.getSpecialItemQuantity();
			for (i = 0; i < specialItemQuantity.length; i++) {
				dos.writeInt(specialItemQuantity[i]);
			}
			dos.writeLong(gold);
			dos.writeByte(heroLife);
			
			for (i = 0; i < specialHelpFlag.length; i++) {
				dos.writeBoolean(specialHelpFlag[i]);
			}

			for (i = 0; i < sendSuccess.length; i++) {
				dos.writeBoolean(sendSuccess[i]);
			}
			dos.writeByte(numberOfReachLevelThird);
			dos.close();
			fos.close();
		} catch (Exception e) {
			System.out.println("writeInt 出错");
		}
	}

	/**
	 * Restores the save written by saveRMS. A missing file, or a read that fails partway, resets
	 * all saved values through initSaveData, which also writes a fresh save.
	 */
	private void loadRMS() {
		FileInputStream fis = null;
		try {
			fis = act.openFileInput(Common.saveStr);// 读取数据流
		} catch (Exception e) {
			System.out.println("读取存档失败。");
			initSaveData();
			return;
		}
		DataInputStream dis = new DataInputStream(fis);
		int i;
		try {
			levelsavenum = dis.readByte();
			for (i = 0; i < rankNum.length; i++) {
				rankNum[i] = dis.readInt();
			}
			int[] specialItemQuantity = new int[4];
			for (i = 0; i < specialItemQuantity.length; i++) {
				specialItemQuantity[i] = dis.readInt();
			}
			hero.setSpecialItemQuantity(specialItemQuantity);
			gold = dis.readLong();
			heroLife = dis.readByte();
			
			for (i = 0; i < specialHelpFlag.length; i++) {
				specialHelpFlag[i] = dis.readBoolean();
			}
			
			for (i = 0; i < sendSuccess.length; i++) {
				sendSuccess[i] = dis.readBoolean();
			}
			numberOfReachLevelThird=dis.readByte();
			
			dis.close();
			fis.close();

		} catch (Exception e) {
			System.out.println("readInt 出错");
			try {
				dis.close();
			} catch (Exception e1) {
			}
			initSaveData();
		}

	}

	/**
	 * Default save: only level 0 open, empty ranks, 2 lives, no gold and two of each item; isdemo
	 * and isForTest replace the item counts and gold. All tutorial cards start pending except 6
	 * and 7, every sendSuccess flag starts false, and the result is written at once.
	 */
	private void initSaveData() {

		System.out.println("初始化存档。。。");
		levelsavenum = 0;// 游戏进度
		for (int i = 0; i < rankNum.length; i++) {
			rankNum[i] = 0;
		}
		if (isdemo) {
			hero.setSpecialItemQuantity(new int[] { 20, 20, 20, 20 });
			gold = 100000;
		} else {
			hero.setSpecialItemQuantity(new int[] { 2, 2, 2, 2 });
			gold = 0;
		}
		if (isForTest) {
			hero.setSpecialItemQuantity(new int[] { 5, 5, 5, 5 });
			gold = 50000;
		}
		heroLife = 2;
		for (byte i = 0; i < specialHelpFlag.length; i++) {
			specialHelpFlag[i] = true;
		}
		specialHelpFlag[6] = false;
		specialHelpFlag[7] = false;
		for (byte i = 0; i < sendSuccess.length; i++) {
			sendSuccess[i] = false;
		}
		numberOfReachLevelThird =0;
		saveRMS();

		System.out.println("初始化存档成功。");

	}

	/**
	 * Masks off the pointer index and folds the multi-touch codes: ACTION_POINTER_DOWN (5) becomes
	 * 0, ACTION_DOWN, and ACTION_POINTER_UP (6) becomes 1, ACTION_UP. Example: 261, a second
	 * finger down, masks to 5 and returns 0.
	 */
	private int getAction(int action) {
		action = action & MotionEvent.ACTION_MASK;
		action = action % 5;
		return action;
	}

	/**
	 * While a task panel shows, a press only requests its closing; otherwise one pointer goes to
	 * playTouchCount1 and more to playTouchCount2.
	 */
	private void playTouch(MotionEvent event) {
		int action = event.getAction();// 获取事件类型
		if (isDrawSup != -1) {
			if (getAction(action) == MotionEvent.ACTION_DOWN) {
				tempIsDrawSup = true;
			}
		} else {
			int count = event.getPointerCount();
			if (count == 1) {
				playTouchCount1(event);
			} else {
				playTouchCount2(event);
			}
		}
	}

	/**
	 * Single-finger play input in 854x480 units. A press first checks the pause corner (152 by
	 * 100), the two stick corners, which do nothing, and the four item buttons, whose 70-unit
	 * boxes overlap by 16 so the upper button wins. Any other press places the move stick at the
	 * finger on the left half or the aim stick on the right. Moves drag the knob, clamped to the
	 * 50-unit ring by getRoundXY, and a release resets both sticks and stops the hero.
	 */
	private void playTouchCount1(MotionEvent event) {
		int action = event.getAction();// 获取事件类型
		int x = (int) (event.getX() * 854.0F / GameActivity.actWidth);
		int y = (int) (event.getY() * 480.0F
				/ GameActivity.actHeight);
		switch (getAction(action)) {
		// 单点触屏
		case MotionEvent.ACTION_DOWN:
			createImage(230);
			if (tempgamesecstate == Common.SEC_NULL) {
				if (isHit(x, y, 0, 0, 25 + 127, 25 + 75)) {
					// 暂停
					tempgamesecstate = Common.SEC_STOP;
					break;
				}
				if (isHit(x, y, 0, 480 - bitmap[230].getHeight() * beiLv,
						bitmap[230].getWidth() * beiLv, bitmap[230]
								.getHeight() * beiLv)) {
					break;
				}
				if (isHit(x, y,
						854 - bitmap[230].getWidth() * beiLv,
						480 - bitmap[230].getHeight() * beiLv, bitmap[230]
								.getWidth() * beiLv, bitmap[230]
								.getHeight() * beiLv)) {
					break;
				}

				if (isHit(x, y, itemPoint[0], itemPoint[1] + 0, 100, 70)) {
					isField = true;
					break;
				}
				if (isHit(x, y, itemPoint[0], itemPoint[1] + 54, 100, 70)) {
					isFort = 0;
					break;
				}
				if (isHit(x, y, itemPoint[0], itemPoint[1] + 108, 100, 70)) {
					isAirSupport = true;
					break;
				}
				if (isHit(x, y, itemPoint[0], itemPoint[1] + 162, 100, 70)) {
					isLandmine = true;
					break;
				}
				if (isHit(x, y, 0, 0, 427, 480)) {
					// 左半屏为移动摇杆
					isTouchKey0 = true;
					key0imgx = x;
					key0imgy = y;
					key0point.x = x;
					key0point.y = y;

					// The stick centre was just set to the touch point, so this angle comes from a
					// zero vector and the length is 0 until the finger moves.
					int angle = getAngle(x - key0imgx, y - key0imgy);// 得到按钮需要移动的角度
					int herolen = getXYlength(x, y, key0imgx, key0imgy);
					keyleft[0] = angle;
					keyleft[1] = herolen;
					pointID[0] = (byte) event.getPointerId(0);
				} else if (isHit(x, y, 427, 0, 427, 480)) {
					// 右半屏为瞄准摇杆
					isTouchKey1 = true;
					key1imgx = x;
					key1imgy = y;
					key1point.x = x;
					key1point.y = y;
					pointID[1] = (byte) event.getPointerId(0);
				}

			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pointID[0] != -1) {
				if (isHitRound(x, y, KEY0ROUND, key0imgx, key0imgy, KEY0ROUND)) {
					key0point.x = x;
					key0point.y = y;
				} else {
					Point xy = getRoundXY(key0imgx, key0imgy, KEY0ROUND, x, y,
							KEY0ROUND);
					key0point.x = xy.x;
					key0point.y = xy.y;
				}
				keyleft[0] = getAngle(key0point.x - key0imgx, key0point.y
						- key0imgy);
				keyleft[1] = getXYlength(key0point.x, key0point.y, key0imgx,
						key0imgy);
			} else if (pointID[1] != -1) {
				if (isHitRound(x, y, KEY1ROUND, key1imgx, key1imgy, KEY1ROUND)) {
					key1point.x = x;
					key1point.y = y;
				} else {
					Point xy = getRoundXY(key1imgx, key1imgy, KEY1ROUND, x, y,
							KEY1ROUND);
					key1point.x = xy.x;
					key1point.y = xy.y;
				}
				int angle = getAngle(key1point.x - key1imgx, key1point.y
						- key1imgy);
				hero.setHeroAngle(angle);
			}
			break;
		case MotionEvent.ACTION_UP:
			resetKey0Point();
			resetKey1Point();
			hero.setHeroDir((byte) 0, 0);
			isTouchKey0 = false;
			isTouchKey1 = false;
			break;
		}
	}

	/**
	 * Multi-finger input: every pointer is tested with the same action, so on a press each pointer
	 * over a free half claims that stick, and a stick already owned keeps its pointer. Moves are
	 * matched to sticks by pointer id.
	 */
	private void playTouchCount2(MotionEvent event) {
		int action = event.getAction();// 获取事件类型
		int x;
		int y;
		for (int i = 0; i < event.getPointerCount(); i++) {
			x = (int) (event.getX(i) * 854.0F / GameActivity.actWidth);
			y = (int) (event.getY(i) * 480.0F / GameActivity.actHeight);

			switch (getAction(action)) {
			case MotionEvent.ACTION_DOWN:
				createImage(230);
				if (tempgamesecstate == Common.SEC_NULL) {
					if (isHit(x, y, 0, 0, 25 + 127, 25 + 75)) {
						// 暂停
						tempgamesecstate = Common.SEC_STOP;
						break;
					}
					if (isHit(x, y, 0, 480 - bitmap[230].getHeight() * beiLv,
							bitmap[230].getWidth() * beiLv, bitmap[230]
									.getHeight() * beiLv)) {
						break;
					}
					if (isHit(x, y, 854 - bitmap[230].getWidth() * beiLv, 480
							- bitmap[230].getHeight() * beiLv, bitmap[230]
							.getWidth() * beiLv, bitmap[230].getHeight()
							* beiLv)) {
						break;
					}

					if (isHit(x, y, itemPoint[0], itemPoint[1] + 0, 100, 70)) {
						isField = true;
						break;
					}
					if (isHit(x, y, itemPoint[0], itemPoint[1] + 54, 100, 70)) {
						isFort = 0;
						break;
					}
					if (isHit(x, y, itemPoint[0], itemPoint[1] + 108, 100, 70)) {
						isAirSupport = true;
						break;
					}
					if (isHit(x, y, itemPoint[0], itemPoint[1] + 162, 100, 70)) {
						isLandmine = true;
						break;
					}
					if (isHit(x, y, 0, 0, 427, 480)) {
						if (pointID[0] == -1) {
							isTouchKey0 = true;
							key0imgx = x;
							key0imgy = y;
							key0point.x = x;
							key0point.y = y;

							int angle = getAngle(x - key0imgx, y - key0imgy);// 得到按钮需要移动的角度
							int herolen = getXYlength(x, y, key0imgx, key0imgy);
							keyleft[0] = angle;
							keyleft[1] = herolen;
							pointID[0] = (byte) event.getPointerId(i);
						}

					} else if (isHit(x, y, 427, 0, 427, 480)) {
						if (pointID[1] == -1) {
							isTouchKey1 = true;
							key1imgx = x;
							key1imgy = y;
							key1point.x = x;
							key1point.y = y;

							pointID[1] = (byte) event.getPointerId(i);
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (pointID[0] != -1 && pointID[0] == event.getPointerId(i)) {

					if (isHitRound(x, y, KEY0ROUND, key0imgx, key0imgy,
							KEY0ROUND)) {
						key0point.x = x;
						key0point.y = y;
					} else {
						Point xy = getRoundXY(key0imgx, key0imgy, KEY0ROUND, x,
								y, KEY0ROUND);
						key0point.x = xy.x;
						key0point.y = xy.y;
					}
					keyleft[0] = getAngle(key0point.x - key0imgx, key0point.y
							- key0imgy);
					keyleft[1] = getXYlength(key0point.x, key0point.y, key0imgx,
							key0imgy);
				} else if (pointID[1] != -1
						&& pointID[1] == event.getPointerId(i)) {
					if (isHitRound(x, y, KEY1ROUND, key1imgx, key1imgy,
							KEY1ROUND)) {
						key1point.x = x;
						key1point.y = y;
					} else {
						Point xy = getRoundXY(key1imgx, key1imgy, KEY1ROUND, x,
								y, KEY1ROUND);
						key1point.x = xy.x;
						key1point.y = xy.y;
					}
					int angle = getAngle(key1point.x - key1imgx, key1point.y
							- key1imgy);
					hero.setHeroAngle(angle);
				}
				break;
			}
		}
		// 6: 第一个手指抬起，262: 第二个手指抬起
		if (action == 6) {
			// A lift releases the stick whose pointer id is 0 or 1; ids are only compared, so this
			// relies on the first two fingers carrying ids 0 and 1.
			if (pointID[0] != -1 && pointID[0] == 0) {
				resetKey0Point();
				isTouchKey0 = false;
				hero.setHeroDir((byte) 0, 0);
				pointID[0] = -1;
			} else if (pointID[1] != -1 && pointID[1] == 0) {
				resetKey1Point();
				isTouchKey1 = false;
				pointID[1] = -1;
			}
		} else if (action == 262) {
			if (pointID[0] != -1 && pointID[0] == 1) {
				resetKey0Point();
				isTouchKey0 = false;
				hero.setHeroDir((byte) 0, 0);
			} else if (pointID[1] != -1 && pointID[1] == 1) {
				resetKey1Point();
				isTouchKey1 = false;
			}
		}
	}

	/**
	 * Any press leaves the title screen for the menu and frees the title and loading images.
	 */
	private void openTouch(MotionEvent event) {
		int action = event.getAction();// 获取事件类型
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			tempgamestate = Common.GAMEMENU;
			keyDownIndex = -1;
			sound.startSoundPool(12);
			removeBitmap(279);
			for (byte i = 0; i < 10; i++) {
				removeBitmap(i + 231);
			}
			break;
		default:
			keyDownIndex = -1;
			break;
		}
	}

	/**
	 * Menu input in raw screen pixels, tested against the rectangles scaled at loading. A press
	 * records the button under the finger; a release turns it into menuSelectIndex and sets
	 * keyDownIndex to -2 for ontimerMenu. Input is ignored while the demo text or the flag_active
	 * countdown runs.
	 */
	private void menuTouch(MotionEvent event) {
		int x = (int) (event.getX());
		int y = (int) (event.getY());
		int action = event.getAction();// 获取事件类型
		if ((isdemo && demoIndex > 0) || (!sendSuccess[0] && flag_active > 0)) {
			return;
		}
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			for (int i = 0; i < MENUCOUNT; i++) {
				if (isHit(x, y, menuTouchX[i], menuTouchY[i], menuTouchRectW,
						menuTouchRectH)) {
					keyDownIndex = (byte) i;
					return;
				}
			}
			// 退出按钮
			createImage(155);
			int w, h;
			w = bitmap[155].getWidth() * beiLv * GameActivity.actWidth / 854;
			h = GameActivity.actHeight * 100 / 480;
			// The exit box is the image width by 100 units of height, both scaled; the shop box
			// below scales its height by the width ratio.
			if (isHit(x, y, GameActivity.actWidth-w, GameActivity.actHeight-h, w, h)) {
				keyDownIndex = MENUCOUNT;
			}
			// 商城按钮
			createImage(426);
			if (isHit(
					x,
					y, 0, GameActivity.actHeight - bitmap[426].getHeight() * beiLv
							* GameActivity.actWidth / 854, bitmap[426]
							.getWidth()
							* beiLv * GameActivity.actWidth
							/ 854, bitmap[426].getHeight()
							* beiLv * GameActivity.actWidth / 854)) {
				keyDownIndex = MENUCOUNT + 1;
			}
			break;

		case MotionEvent.ACTION_UP:

			if (keyDownIndex != -1) {
				menuSelectIndex = keyDownIndex;
				keyDownIndex = -2;
			}

			int w1 = GameActivity.actWidth * 68 / 854;
			int h1 = GameActivity.actHeight * 68 / 480;
			if (isHit(x, y, 0, GameActivity.actHeight - h1, w1, h1)) {
			} else if (isHit(x, y, 75, GameActivity.actHeight - h1, w1, h1)) {
			}
			break;
		}
		lvlupY = -1;
	}

	/**
	 * Map input in raw pixels. A press on a cell (123 by 79 units, scaled) stores its index for
	 * ontimerChooseMap to act on; a press on back stores 21 and shows it pressed, and the release
	 * turns that into -2, the back action.
	 */
	private void mapTouch(MotionEvent event) {
		int x = (int) (event.getX());
		int y = (int) (event.getY());
		int action = event.getAction();// 获取事件类型
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			int x1, y1, w1, h1;
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 5; j++) {
					x1 = ((j * 145 + 75) * GameActivity.actWidth / 854);
					y1 = (i * 70 + 100) * GameActivity.actHeight / 480;
					w1 = 123 * GameActivity.actWidth / 854;
					h1 = 79 * GameActivity.actHeight / 480;
					if (isHit(x, y, x1, y1, w1, h1)) {
						keyDownIndex = (byte) ((i * 5 + j));
						mapselectIndex = false;
						sound.startSoundPool(12);
						return;
					}
				}
			}
			// 返回
			createImage(316);
			w1 = bitmap[316].getWidth() * beiLv * GameActivity.actWidth / 854;
			h1 = bitmap[316].getHeight() * beiLv * GameActivity.actHeight / 480;
			if (isHit(x, y, GameActivity.actWidth-w1, GameActivity.actHeight-h1, w1, h1)) {
				keyDownIndex = 21;
				mapselectIndex = true;
				sound.startSoundPool(12);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (keyDownIndex == 21 && mapselectIndex) {
				keyDownIndex = -2;
				mapselectIndex = false;
			}
			break;
		}
	}

	/**
	 * The back button closes the about overlay.
	 */
	private void aboutTouch(MotionEvent event) {
		int x = (int) (event.getX());
		int y = (int) (event.getY());
		int action = event.getAction();// 获取事件类型
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			createImage(316);
			int w1 = bitmap[316].getWidth() * beiLv * GameActivity.actWidth / 854;
			int h1 = bitmap[316].getHeight() * beiLv * GameActivity.actHeight / 480;
			if (isHit(x, y, GameActivity.actWidth-w1, GameActivity.actHeight-h1, w1, h1)) {
				tempgamesecstate = Common.SEC_NULL;
				sound.startSoundPool(12);
			}
			break;
		}
	}

	/**
	 * Continue panel in raw pixels: the shop frame, with sendSuccess[0], records this overlay for
	 * the shop's back button; retry restarts the same level, and menu leaves play.
	 */
	private void continueTouch(MotionEvent event) {
		int x = (int) (event.getX());
		int y = (int) (event.getY());
		int action = event.getAction();// 获取事件类型
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			if (sendSuccess[0] && isHit(x, y, GameActivity.actWidth * 44 / 854, GameActivity.actHeight * 97 / 480, GameActivity.actWidth * 238 / 854, GameActivity.actHeight * 170 / 480)) {
				// 打开商城。
				shopstate = Common.SEC_CONTINUE;
				tempgamesecstate = Common.SEC_SHOP;
				return;
			}
			for (int i = 0; i < 2; i++) {
				int x1 = contX * GameActivity.actWidth / 854, y1 = (contY + i * 100) * GameActivity.actHeight / 480, w1 = 171 * GameActivity.actWidth / 854, h1 = 77 * GameActivity.actHeight / 480;
				if (isHit(x, y, x1, y1, w1, h1)) {
					switch (i) {
					case 0:
						tempgamesecstate = Common.SEC_NULL;
						initPlayData();
						break;
					case 1:
						tempgamesecstate = Common.SEC_NULL;
						tempgamestate = Common.GAMEMENU;
						keyDownIndex = -1;
						break;
					}
					sound.startSoundPool(12);
					break;
				}
			}
			break;
		}
	}

	/**
	 * The back button closes help; any other press turns to the next of three pages, wrapping to
	 * 0.
	 */
	private void helpTouch(MotionEvent event) {
		int x = (int) (event.getX());
		int y = (int) (event.getY());
		int action = event.getAction();// 获取事件类型
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			createImage(316);
			int w1 = bitmap[316].getWidth() * beiLv * GameActivity.actWidth / 854;
			int h1 = bitmap[316].getHeight() * beiLv * GameActivity.actHeight / 480;
			if (isHit(x, y, GameActivity.actWidth-w1, GameActivity.actHeight-h1, w1, h1)) {
				tempgamesecstate = Common.SEC_NULL;
				sound.startSoundPool(12);
				break;
			}
			helpIndex++;
			if (helpIndex > 2) {
				helpIndex = 0;
			}
			break;
		}
	}

	/**
	 * Each toggle flips one setting: music also starts or pauses the current track, and vibration
	 * buzzes for 500 ms when switched on. saveRMS writes none of them.
	 */
	private void optionTouch(MotionEvent event) {
		int x = (int) (event.getX());
		int y = (int) (event.getY());
		final int action = event.getAction();// 获取事件类型
		int x1, y1, w1, h1;
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:

			// 音乐
			x1 = optionTouXYWH[0] * GameActivity.actWidth / 854;
			y1 = optionTouXYWH[1] * GameActivity.actHeight / 480;
			w1 = optionTouXYWH[2] * GameActivity.actWidth / 854;
			h1 = optionTouXYWH[3] * GameActivity.actHeight / 480;
			if (isHit(x, y, x1, y1, w1, h1)) {
				Sound.music = !Sound.music;
				if (Sound.music) {
					sound.startSoundPool(12);
					if (gamestate == Common.GAMEPLAY) {
						sound.startPlayer(1);
					} else {
						sound.startPlayer(0);
					}
				} else {
					sound.paused(1);
					sound.paused(0);
				}
				break;
			}
			// 音效
			x1 = optionTouXYWH[4] * GameActivity.actWidth / 854;
			y1 = optionTouXYWH[5] * GameActivity.actHeight / 480;
			w1 = optionTouXYWH[6] * GameActivity.actWidth / 854;
			h1 = optionTouXYWH[7] * GameActivity.actHeight / 480;
			if (isHit(x, y, x1, y1, w1, h1)) {
				Sound.soundEffects = !Sound.soundEffects;
				sound.startSoundPool(12);
				break;
			}
			// 震动
			x1 = optionTouXYWH[8] * GameActivity.actWidth / 854;
			y1 = optionTouXYWH[9] * GameActivity.actHeight / 480;
			w1 = optionTouXYWH[10] * GameActivity.actWidth / 854;
			h1 = optionTouXYWH[11] * GameActivity.actHeight / 480;
			if (isHit(x, y, x1, y1, w1, h1)) {
				isVibrate = !isVibrate;
				if (isVibrate) {
					GameActivity.vibrator.vibrate(500);
				}
				sound.startSoundPool(12);
				break;
			}

			// 返回
			createImage(316);
			w1 = bitmap[316].getWidth() * beiLv * GameActivity.actWidth / 854;
			h1 = bitmap[316].getHeight() * beiLv * GameActivity.actHeight / 480;
			if (isHit(x, y, GameActivity.actWidth-w1, GameActivity.actHeight-h1, w1, h1)) {
				tempgamesecstate = Common.SEC_NULL;
				sound.startSoundPool(12);
				break;
			}
			break;
		}
	}

	/**
	 * The back button closes the rank table.
	 */
	private void rankTouch(MotionEvent event) {
		int x = (int) (event.getX());
		int y = (int) (event.getY());
		int action = event.getAction();// 获取事件类型
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			createImage(316);
			int w1 = bitmap[316].getWidth() * beiLv * GameActivity.actWidth / 854;
			int h1 = bitmap[316].getHeight() * beiLv * GameActivity.actHeight / 480;
			if (isHit(x, y, GameActivity.actWidth-w1, GameActivity.actHeight-h1, w1, h1)) {
				tempgamesecstate = Common.SEC_NULL;
				sound.startSoundPool(12);
			}
			break;
		}
	}

	/**
	 * Pause panel buttons in raw pixels, tested top to bottom 70 units apart: resume, options,
	 * help, menu. Options and help replace the pause panel as the overlay, so their back button
	 * resumes play directly.
	 */
	private void stopTouch(MotionEvent event) {
		int x = (int) (event.getX());
		int y = (int) (event.getY());
		int action = event.getAction();// 获取事件类型
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			if (sendSuccess[0] && isHit(x, y, GameActivity.actWidth * 44 / 854, GameActivity.actHeight * 97 / 480, GameActivity.actWidth * 238 / 854, GameActivity.actHeight * 170 / 480)) {
				// 打开商城。
				shopstate = Common.SEC_STOP;
				tempgamesecstate = Common.SEC_SHOP;
				return;
			}
			for (int i = 0; i < 4; i++) {
				int x1 = stopX * GameActivity.actWidth / 854, y1 = (stopY + i * 70) * GameActivity.actHeight / 480, w1 = 171 * GameActivity.actWidth / 854, h1 = 77 * GameActivity.actHeight / 480;
				if (isHit(x, y, x1, y1, w1, h1)) {
					switch (i) {
					case 0:
						tempgamesecstate = Common.SEC_NULL;
						break;
					case 1:
						tempgamesecstate = Common.SEC_OPTION;
						break;
					case 2:
						tempgamesecstate = Common.SEC_HELP;
						break;
					case 3:
						tempgamesecstate = Common.SEC_NULL;
						tempgamestate = Common.GAMEMENU;
						keyDownIndex = -1;
						break;
					}
					sound.startSoundPool(12);
					break;
				}
			}
			break;
		}
	}

	/**
	 * Any key ends a pause. Back closes an open exit dialog; in play it pauses, closes a card
	 * after its 20-tick intro and marks it seen, sends lost or continue screens to the map or
	 * menu, sends the new-rank screen to the menu, returns other overlays to play, and does
	 * nothing during the win overlay. Outside play it closes the overlay, goes from map to menu,
	 * or opens the exit dialog. Home and menu keys pause play before the superclass handles them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (isPause) {
			isPause = false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) {
			if (isexit) {
				isexit = false;
				isexitdown = false;
			} else if (gamestate == Common.GAMEPLAY) {
				if (gamesecstate == Common.SEC_NULL) {
					tempgamesecstate = Common.SEC_STOP;
				} else if (gamesecstate == Common.SEC_SPECIAL_HELP) {
					// 特殊帮助的关闭。
					if (flag_specialHelp > 20) {
						tempgamesecstate = Common.SEC_NULL;
						specialHelpFlag[specialHelpIndex] = false;
						flag_specialHelp = 0;
						saveRMS();
					}
				} else if (gamesecstate != Common.SEC_CONTINUE
						&& gamesecstate != Common.SEC_LOST) {
					if (gamesecstate == Common.SEC_WIN) {
						// 胜利
					} else if (gamesecstate == Common.SEC_NEWRANK) {
						tempgamesecstate = Common.SEC_NULL;
						tempgamestate = Common.GAMEMENU;
						keyDownIndex = -1;
					} else {
						tempgamesecstate = Common.SEC_NULL;
						tempgamestate = Common.GAMEPLAY;
						keyDownIndex = -1;
					}
				} else {
					if (chooseMode == 0) {
						tempgamesecstate = Common.SEC_NULL;
						tempgamestate = Common.CHOOSEMAP;
					} else {
						tempgamesecstate = Common.SEC_NULL;
						tempgamestate = Common.GAMEMENU;
					}
				}

			} else if (gamesecstate != Common.SEC_NULL) {
				tempgamesecstate = Common.SEC_NULL;
			} else {
				switch (gamestate) {
				case Common.GAMEMENU:
					isexit = true;
					break;
				case Common.CHOOSEMAP:
					tempgamestate = Common.GAMEMENU;
					keyDownIndex = -1;
					break;
				case Common.GAMEOPEN:
					isexit = true;
					break;
				default:
					isexit = true;
					break;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0 && gamestate == Common.GAMEMENU) {
			isexit = true;
		} else {
			if (((keyCode == KeyEvent.KEYCODE_HOME)||(keyCode == KeyEvent.KEYCODE_MENU))
					&& (event.getRepeatCount() == 0) && gamestate == Common.GAMEPLAY && gamesecstate == Common.SEC_NULL) {
				tempgamesecstate = Common.SEC_STOP;
			}
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Routes every touch and returns true so the view keeps receiving the gesture. A pause ends on
	 * release and restarts the music; the exit dialog takes presses on its confirm and cancel
	 * buttons, 60 by 57 units placed as in drawExit; otherwise the overlay's handler runs, or the
	 * main screen's when there is no overlay.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isPause) {
			if (getAction(event.getAction()) == MotionEvent.ACTION_UP) {
				if (gamestate == Common.GAMEPLAY) {
					sound.startPlayer(1);
				} else {
					sound.startPlayer(0);
				}
				isPause = false;
			}
		} else if (isexit) {
			if (gamestate != Common.GAMEOPEN && gamestate != Common.GAMELOADING) {
				int action = event.getAction();// 获取事件类型
				int phx = (int) (event.getX() * 854.0F / GameActivity.actWidth);
				int phy = (int) (event.getY() * 480.0F / GameActivity.actHeight);
				createImage(313);
				createImage(153);
				// 计算确定与取消按钮的位置。
				int x = ((854 - bitmap[313].getWidth() * beiLv) >> 1);
				int y = ((480 - bitmap[313].getHeight() * beiLv) >> 1);
				int x1 = x + 24;
				int x2 = x + bitmap[313].getWidth() * beiLv - 24
						- bitmap[153].getWidth() * beiLv;
				int y1 = y + bitmap[313].getHeight() * beiLv - 4
						- bitmap[153].getHeight() * beiLv;
				int y2 = y1;
				// 退出提示
				switch (getAction(action)) {
				case MotionEvent.ACTION_DOWN:
					if (isHit(phx, phy, x1, y1, 60, 57)) {
						isexitdown = true;
					} else if (isHit(phx, phy, x2, y2, 60, 57)) {
						isexit = false;
					}
					break;
				}
			}
		} else {
			if (gamesecstate == Common.SEC_NULL) {
				switch (gamestate) {
				case Common.GAMEMENU:
					menuTouch(event);
					break;
				case Common.GAMEPLAY:
					playTouch(event);
					break;
				case Common.CHOOSEMAP:
					mapTouch(event);
					break;
				case Common.GAMEOPEN:
					openTouch(event);
					break;
				}
				return true;
			}
			{
				switch (gamesecstate) {
				case Common.SEC_STOP:
					stopTouch(event);
					break;
				case Common.SEC_ABOUT:
					aboutTouch(event);
					break;
				case Common.SEC_OPTION:
					optionTouch(event);
					break;
				case Common.SEC_HELP:
					helpTouch(event);
					break;
				case Common.SEC_CONTINUE:
					continueTouch(event);
					break;
				case Common.SEC_RANK:
					rankTouch(event);
					break;
				case Common.SEC_NEWRANK:
					newRankTouch(event);
					break;
				case Common.SEC_SHOP:
					shopTouch(event);
					break;
				case Common.SEC_SPECIAL_HELP:
					specialHelpTouch(event);
					break;
				}
			}
		}
		return true;
	}

	/**
	 * Passes the touch to playTouch first, so the sticks work behind the card. After the 20-tick
	 * intro a press closes the card and marks it seen; cards 8, 9 and 10 close only on a press
	 * over item 0, 1 or 2 (66 by 64), which also uses that item.
	 */
	private void specialHelpTouch(MotionEvent event) {
		playTouch(event);

		int x = (int) (event.getX() * 854.0F / GameActivity.actWidth);
		int y = (int) (event.getY() * 480.0F / GameActivity.actHeight);
		if (flag_specialHelp > 20) {
			// The raw action is compared here, so only a first finger's press counts.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 道具教学需点中对应道具才关闭
				if (specialHelpIndex == 8) {
					if (isHit(x, y, itemPoint[0], itemPoint[1] + 0, 66, 64)) {
						isField = true;
					} else {
						return;
					}
				}
				if (specialHelpIndex == 9) {
					if (isHit(x, y, itemPoint[0], itemPoint[1] + 54, 66, 64)) {
						isFort = 0;
					} else {
						return;
					}
				}
				if (specialHelpIndex == 10) {
					if (isHit(x, y, itemPoint[0], itemPoint[1] + 108, 66, 64)) {
						isAirSupport = true;
					} else {
						return;
					}
				}
				tempgamesecstate = Common.SEC_NULL;
				specialHelpFlag[specialHelpIndex] = false;
				flag_specialHelp = 0;
				saveRMS();
			}
		}
	}

	/**
	 * These positions must match the hit boxes in onTouchEvent: confirm 24 units in from the
	 * panel's left, cancel 24 in from its right, both 4 units above its bottom.
	 */
	public void drawExit() {
		createImage(313);
		createImage(153);
		createImage(331);
		// 画退出

		int x = (854 - bitmap[313].getWidth() * beiLv) >> 1;
		int y = (480 - bitmap[313].getHeight() * beiLv) >> 1;

		int x1 = x + 24;
		int x2 = x + bitmap[313].getWidth() * beiLv - 24 - bitmap[153].getWidth()* beiLv;
		int y1 = y + bitmap[313].getHeight() * beiLv - 4 - bitmap[153].getHeight()* beiLv;
		int y2 = y1;

		drawImage(buffercanvas, 313, x, y, gamepaint,0);
		drawImage(buffercanvas, 331, 427, y + bitmap[331].getHeight() * beiLv / 2 + 1, gamepaint, 1);
		drawImage(buffercanvas, 152, 323, y + 150, gamepaint, 0);
		drawImage(buffercanvas, 153, x1, y1, gamepaint, 0);
		drawImage(buffercanvas, 154, x2, y2, gamepaint, 0);

	}

	/**
	 * Starts an explosion effect as {x, y, frame 0, type}.
	 */
	private void setTaphrogenic(Point point, int type) {
		taphrogenic.add(new int[] { point.x, point.y, 0, type });
	}

	/**
	 * The frame counter is clamped to the type's last entry, so the final image holds until the
	 * entry is removed.
	 */
	private void drawTaphrogenic() {
		if (taphrogenic != null && !taphrogenic.isEmpty()) {
			int[] tempTaphrogenic;
			for (int i = taphrogenic.size() - 1; i >= 0; i--) {
				tempTaphrogenic = taphrogenic.elementAt(i);
				GameInfo.drawImage(
						buffercanvas,
						48
								+ taphrogenicFrame[tempTaphrogenic[3]][tempTaphrogenic[2] > taphrogenicFrame[tempTaphrogenic[3]].length - 1 ? taphrogenicFrame[tempTaphrogenic[3]].length - 1
										: tempTaphrogenic[2]],
						tempTaphrogenic[0], tempTaphrogenic[1], gamepaint,
						1);
			}
		}
	}

	/**
	 * Removes an effect once its counter passes its frame count; type 0 has 17 entries, so it
	 * shows for 18 ticks with the last image drawn twice.
	 */
	private void runTaphrogenic() {
		if (taphrogenic != null && !taphrogenic.isEmpty()) {
			for (int i = taphrogenic.size() - 1; i >= 0; i--) {
				if (++taphrogenic.elementAt(i)[2] > taphrogenicFrame[taphrogenic
						.elementAt(i)[3]].length) {
					taphrogenic.removeElementAt(i);
				}
			}
		}
	}

	/**
	 * Saves the state, plus each level-data cell under its own key. The flag holds the row count
	 * when level data follows; -1 means there was none.
	 */
	public void saveActivity(Bundle saveState) {
		// Keys carry the row and column, such as "levelsData[3][1]"; four columns per row are
		// assumed.
		saveState.putByte("state", tempgamestate);
		saveState.putByte("secstate", tempgamesecstate);
		saveState.putInt("playtime", playtime);
		saveState.putByte("lvlnum", lvlnum);
		saveState.putByte("chooseMode", chooseMode);
		saveState.putInt("score", score);
		if (levelsData != null) {
			saveState.putInt("levelsData", levelsData.length);// 行数
			for (int i = 0; i < levelsData.length; i++) {
				for (int j = 0; j < 4; j++) {
					saveState.putShort("levelsData[" + i + "][" + j + "]",
							levelsData[i][j]);
				}
			}
		} else {
			saveState.putInt("levelsData", -1);// -1无数据
		}
	}

	/**
	 * Restores into the temp states, so onTimer commits them on its next tick; enemies, bullets
	 * and the hero are not in the bundle.
	 */
	public void readActivity(Bundle saveState) {
		tempgamestate = saveState.getByte("state");
		tempgamesecstate = saveState.getByte("secstate");
		playtime = saveState.getInt("playtime");
		lvlnum = saveState.getByte("lvlnum");
		chooseMode = saveState.getByte("chooseMode");
		score = saveState.getInt("score");
		if (saveState.getInt("levelsData") == -1) {
			levelsData = null;// -1无数据
		} else {
			// The array is made anew: after the process was ended levelsData is null.
			levelsData = new short[saveState.getInt("levelsData")][4];
			for (int i = 0; i < levelsData.length; i++) {
				for (int j = 0; j < 4; j++) {
					levelsData[i][j] = saveState.getShort("levelsData[" + i
							+ "][" + j + "]");
				}
			}
		}
	}

	/**
	 * Reads a short row count, then four shorts per row, big-endian through DataInputStream. Read
	 * errors are swallowed: levelsData stays null if the count cannot be read, and rows not
	 * reached stay zero.
	 */
	private void readLevelFile(Activity act, int id) {
		levelsData = null;
		DataInputStream in = new DataInputStream(act.getResources()
				.openRawResource(id));
		try {
			short len = in.readShort();
			levelsData = new short[len][4];
			for (int i = 0; i < len; i++) {
				for (int j = 0; j < 4; j++) {
					levelsData[i][j] = in.readShort();
				}
			}
			in.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Game loop: check exit, run onTimer, lock the surface, draw, post, then sleep so each loop
	 * lasts about 50 ms. Example: an 18 ms frame sleeps 32 ms, and a slow frame still sleeps 1 ms.
	 * Exceptions from onTimer are printed and the loop goes on; a null canvas skips drawing for
	 * that loop.
	 */
	@Override
	public void run() {
		while (threadrun) {
			Canvas c = null;
			long starttime=System.currentTimeMillis();
			try {
				if (isexit) {
					if (gamestate == Common.GAMEOPEN|| gamestate == Common.GAMELOADING) {
						System.exit(0);
						return;
					} else if (isexitdown) {
						System.exit(0);
						return;
					}
				} else {
					onTimer();
				}
			} catch (Exception e) {
				System.err.println(e.toString());
			}
			try 
		    { 
				c = sfh.lockCanvas(null);
		    } 
			catch (IllegalArgumentException e) 
		    {
		    	System.out.println("IllegalArgumentException");
		    	e.printStackTrace();
		    } 
		    catch (Exception e) 
		    {
		    }
			if (c != null) {
				draw(c);
				sfh.unlockCanvasAndPost(c);
			}
			// 每帧约50毫秒
			int time = (int) (System.currentTimeMillis()-starttime);
			if (time<50) {
				try {
		            Thread.sleep(50-time);
		        } catch (Exception e) {
		        }
			} else
				
				try {
		            Thread.sleep(1);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Starts a new game thread each time the surface appears, so returning to the app resumes the
	 * loop.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated");
		startGameThread();
	}

	/**
	 * threadrun is set before start, so the new loop does not stop at once after hideNotify or
	 * surfaceDestroyed cleared it.
	 */
	public void startGameThread() {
		threadrun = true;
		gamethread = new Thread(this, "himi_Thread_one");
		gamethread.start();
	}

	/**
	 * Stops the loop and waits for the thread to finish, retrying on interrupt, so no frame is
	 * drawn to a destroyed surface; a level in progress comes back paused.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed");
		threadrun = false;
		boolean waiting = true;
		while (waiting) {
			try {
				gamethread.join();
				waiting = false;
			} catch (InterruptedException e) {

			}
		}
		if (gamestate == Common.GAMEPLAY) {
			if (gamesecstate == Common.SEC_NULL) {
				tempgamesecstate = Common.SEC_STOP;
			}
		}
	}

	/**
	 * Shows the lines centred on y for 20 frames, restarting the timer if a message is already
	 * shown.
	 */
	public static void setInfo(String[] str, int y) {
		infoTime = 0;
		GameCanvas.strInfo = str;
		GameCanvas.isInfo = true;
		GameCanvas.infoY = y;
		GameCanvas.isImage = false;
	}

	/**
	 * Box height is FONT_HEIGHT + 4 per line; with one line and FONT_HEIGHT 20, h is 24, and after
	 * drawBar's 3-unit shift the bar starts at infoY - 14 and is 29 high.
	 */
	public void drawInfo(float x, float y) {

		if (strInfo != null) {
			int len = strInfo.length;
			int h = (FONT_HEIGHT + 4) * len;
			if (isImage) {
				drawImage(buffercanvas, 527, x + 427, 240 + y, gamepaint, 3);
			} else {
				drawBar(x, infoY + y - h / 2 - 5, 854, h + 5);
			}
			for (int i = 0; i < len; i++) {
				drawString(buffercanvas, gamepaint, strInfo[i], 0xffffff, x
						+ 427, FONT_HEIGHT + y + infoY - h / 2
						+ (FONT_HEIGHT + 4) * i + 1, 17);
			}
			if (++infoTime >= 20) {
				GameCanvas.isInfo = false;
			}
		}
	}

	/**
	 * Filled grey rectangle with a white outline, both 3 units below y.
	 */
	public void drawBar(float x, float y, int w, int h) {
		qy_fillRect(buffercanvas, gamepaint, 0x585858, (int) x, (int) y + 3, w,
				h);
		qy_drawRect(buffercanvas, gamepaint, 0xffffff, (int) x, (int) y + 3, w,
				h);
	}

	public static MyHero getHero() {
		return hero;
	}

	/**
	 * A dropped coin. Uncollected, flag_run counts ticks: 0..12 play the appear frames, the coin
	 * blinks from 93 and is removed at 113, about 5.6 seconds. Once collected, flag_destroy counts
	 * 0..5 while "+50" rises 10 units per tick, and then the coin is removed.
	 */
	static class Fund {
		private Point fundPoint = new Point();
		private byte flag_run = 0;// 0-12 出现动画
		private byte flag_destroy = -1;// 拾取后的动画

		/**
		 * Offsets the drop point so the coin's box starts 20 units left of and 14 above the
		 * enemy's centre.
		 */
		public Fund(Point point) {
			fundPoint.x = point.x - 20;
			fundPoint.y = point.y - 14;
		}

		public Point getPoint() {
			return fundPoint;
		}

		public boolean isHit() {

			return flag_destroy >= 0;
		}

		/**
		 * Returns true only once the appear animation is over (flag_run above 13), so a coin still
		 * appearing cannot be taken.
		 */
		public boolean setFundHit() {
			boolean hit=false;
			if (flag_run > 13) {
				flag_destroy = 0;
				hit=true;
			}
			return hit;
		}

		/**
		 * Advances whichever timer is active and returns true when the coin should be removed.
		 */
		public boolean isFundDestroy() {
			boolean isDestroy = true;
			if (flag_destroy <= -1) {
				flag_run++;
				if (flag_run < 113) {
					isDestroy = false;
				}
			} else {
				flag_destroy++;
				if (flag_destroy < 6) {
					isDestroy = false;
				}
			}
			return isDestroy;

		}

		/**
		 * Draws nothing once collected; before that, the appear frames, then the steady coin,
		 * blinking on odd ticks from 93.
		 */
		public void drawFund(Canvas canvas, Paint paint) {
			if (isHit())
				return;
			if (flag_run < 13) {
				createImage(362 + flag_run);
				drawImage(canvas, 362 + flag_run, fundPoint.x, fundPoint.y,
						paint, 1);
			} else {
				// 快消失时闪烁
				if (flag_run < 93|| flag_run % 2 == 0) {
					createImage(376);
					drawImage(canvas, 376 , fundPoint.x, fundPoint.y,
							paint, 1);
				}
			}

		}

		/**
		 * Draws only after collection, lifting the text 10 units per destroy tick.
		 */
		public void drawHasFund(Canvas canvas, Paint paint) {
			if (!isHit())
				return;
			drawString("+50", canvas, 0xffdb00, fundPoint.x-FONT_WIDTH * 2,
					fundPoint.y-flag_destroy*10, paint);
		}
	}

}
