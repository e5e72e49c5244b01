package com.pellavio.contract;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.webkit.WebView;

import com.cyvaza.pay.sdk.OrderStatusChecker;
import com.cyvaza.pay.sdk.WebActivity;
import com.cyvaza.stub.PayServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: runs the game with Robolectric as its host and does the host's part only. It builds
 * GameActivity at 854x480 landscape, starts the pay server stand-in and points the pay setting at
 * it, gives GameCanvas a surface so the game's own thread runs and draws its frames, and opens the
 * pay screen when the game starts it. Input (-Dinput) is one item a second: "x,y" taps that point of
 * the 854x480 design space, "back" presses Back, "wait" does nothing. From a quarter second in,
 * every second the screen is written to target/launch/NN.png, for -Dseconds seconds. -Dsave=FILE
 * starts from that save file; the run's save is written to target/launch/save. Not part of the test
 * run: mvn test -Dtest=GameLauncher (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLauncher {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		PayServer payServer = new PayServer();
		OrderStatusChecker.serverUrl = payServer.url();
		File saveFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), Common.saveStr);
		String save = System.getProperty("save", "");
		if (!save.isEmpty()) {
			saveFile.getParentFile().mkdirs();
			Files.copy(new File(save).toPath(), saveFile.toPath());
		}
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		GameCanvas game = activity.canv;
		ScreenHolder screen = new ScreenHolder(GameActivity.actWidth, GameActivity.actHeight);
		GameCanvas.sfh = screen;
		game.surfaceCreated(screen);

		String[] input = System.getProperty("input", "").trim().split("\\s+");
		int seconds = Integer.getInteger("seconds", 10);
		File out = new File("target/launch");
		out.mkdirs();
		Thread.sleep(250);
		for (int second = 0; second <= seconds; second++) {
			screen.writePng(new File(out, String.format("%02d.png", second)));
			if (second == seconds) {
				break;
			}
			String item = second < input.length ? input[second] : "";
			if (item.equals("back")) {
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (item.contains(",")) {
				String[] xy = item.split(",");
				float x = Integer.parseInt(xy[0]) * GameActivity.actWidth / 854f;
				float y = Integer.parseInt(xy[1]) * GameActivity.actHeight / 480f;
				touch(game, MotionEvent.ACTION_DOWN, x, y);
				touch(game, MotionEvent.ACTION_UP, x, y);
			}
			System.out.println("second " + second + ": " + (item.isEmpty() ? "wait" : item));
			for (int tick = 0; tick < 10; tick++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next != null && WebActivity.class.getName().equals(next.getComponent().getClassName())) {
					WebActivity pay = Robolectric.buildActivity(WebActivity.class, next).setup().get();
					WebView page = pay.findViewById(com.cyvaza.pay.sdk.R.id.webview);
					System.out.println("pay page: " + shadowOf(page).getLastLoadedUrl());
				}
			}
		}
		GameCanvas.threadrun = false;
		payServer.stop();
		Files.copy(saveFile.toPath(), new File(out, "save").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static void touch(GameCanvas game, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		game.onTouchEvent(e);
		e.recycle();
	}

	/** The screen: the game thread locks a canvas on a bitmap, draws its frame and posts it. */
	static class ScreenHolder implements SurfaceHolder {
		private final Bitmap bitmap;
		private final ReentrantLock lock = new ReentrantLock();

		ScreenHolder(int w, int h) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}

		void writePng(File file) throws Exception {
			lock.lock();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				lock.unlock();
			}
		}

		@Override
		public Canvas lockCanvas() {
			lock.lock();
			return new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			lock.unlock();
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		@Override
		public Surface getSurface() {
			return null;
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void addCallback(Callback callback) {
		}

		@Override
		public void removeCallback(Callback callback) {
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}
	}
}
