package com.pellavio.contract;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cyvaza.pay.sdk.CyvazaPaySDKRoot;
import com.cyvaza.pay.sdk.Order;
import com.cyvaza.pay.sdk.OrderStatusChecker;

import java.lang.reflect.Field;
import java.util.Timer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs GameActivity under Robolectric and plays the game thread's part by hand: each frame is
 * GameCanvas's own onTimer and draw. Touches are in the 854x480 design space, which is the screen
 * size the tests configure.
 */
public class GameHarness {
	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;
	public final GameCanvas game;
	public final Bitmap screen = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
	private final Canvas screenCanvas = new Canvas(screen);

	public GameHarness() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// Statics live on from test to test: start each run from the loading screen.
		GameCanvas.tempgamestate = GameCanvas.gamestate = 0;
		GameCanvas.tempgamesecstate = GameCanvas.gamesecstate = 0;
		GameCanvas.isPause = false;
		Sound.music = Sound.soundEffects = true;
		set("loadingindex", 0);
		set("keyDownIndex", (byte) -1);
		set("menustrIndex", (byte) 0);
		set("isexit", false);
		set("flag_specialHelp", 0);
		// As on a phone: no view has focus until it takes it.
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		stopOrderChecker();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		game = activity.canv;
	}

	/** Loading, the open screen, a touch: the menu. */
	public GameHarness toMenu() {
		framesUntil(() -> GameCanvas.gamestate == 4, 30);
		tap(427, 240);
		framesUntil(() -> GameCanvas.gamestate == 1, 5);
		return this;
	}

	/** Menu Story, then a level from the map; its first help page is closed. */
	public GameHarness playLevel(int level) {
		tap(168 + 80, 156 + 29);
		framesUntil(() -> GameCanvas.gamestate == 3, 20);
		tap(75 + 145 * (level % 5) + 60, 100 + 70 * (level / 5) + 35);
		framesUntil(() -> GameCanvas.gamestate == 2, 5);
		closeHelp();
		return this;
	}

	/** Closes an open help page (it takes touches after its 20-frame lead-in). */
	public void closeHelp() {
		frames(2);
		if (GameCanvas.gamesecstate == 11) {
			frames(22);
			tap(427, 20);
			frames(1);
		}
	}

	/** The pay SDK's report of a finished order for Charging's item index (0 full version, 1 gold, 2 pack). */
	public static void report(int item, boolean paid) {
		Order order = new Order();
		order.orderID = "test-" + item;
		order.customerID = "" + item;
		order.isDone = true;
		order.isPayoff = paid;
		new Charging().onOrderStatusUpdate(order);
	}

	/**
	 * Each GameActivity starts a new order checker and the SDK forgets the old one, whose timer
	 * would go on checking a later test's orders: it is stopped before the SDK is set up again.
	 */
	public static void stopOrderChecker() {
		Object current = read(CyvazaPaySDKRoot.class, "orderChecker", CyvazaPaySDKRoot.getInstance());
		if (current != null) {
			((Timer) read(OrderStatusChecker.class, "timer", current)).cancel();
		}
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.onTimer();
			game.draw(screenCanvas);
		}
	}

	public void framesUntil(java.util.function.BooleanSupplier done, int max) {
		for (int i = 0; i < max && !done.getAsBoolean(); i++) {
			frames(1);
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("not reached in " + max + " frames");
		}
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		game.onTouchEvent(e);
		e.recycle();
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void idleMain() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A private field of the game's Sound. */
	public static Object soundField(String name) {
		return read(Sound.class, name, GameCanvas.sound);
	}

	public static MediaPlayer player(int i) {
		return ((MediaPlayer[]) soundField("players"))[i];
	}

	/** A private static of GameCanvas. */
	public static Object get(String name) {
		return read(GameCanvas.class, name, null);
	}

	public static void set(String name, Object value) {
		try {
			field(GameCanvas.class, name).set(null, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** A private field of owner, read from the object from (null for a static). */
	private static Object read(Class<?> owner, String name, Object from) {
		try {
			return field(owner, name).get(from);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> owner, String name) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}
}
