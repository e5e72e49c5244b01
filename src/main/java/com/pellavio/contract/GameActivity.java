/*
 * Hosts the game as a full-screen Activity whose content view is a GameCanvas. It publishes the
 * instance, screen size, vibrator and spot-ad manager through static fields for other classes.
 * onCreate sets up the window, canvas, ads and pay SDK. onPause pauses sound and queues an ad
 * unless the game state is Common.SEC_STOP. The next onResume shows that ad, and isAdPause makes
 * the pause the ad causes skip queuing another. Saved state is passed through to the canvas.
 */
package com.pellavio.contract;

import android.app.Activity;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.cyvaza.pay.sdk.CyvazaPaySDKRoot;
import com.pellavio.contractc.PManager;
import com.pellavio.contractc.PopManager;

/** 游戏启动Activity */
public class GameActivity extends Activity {
	public GameCanvas canv;
	/** 屏幕宽度 */
	public static int actWidth = 0;
	/** 屏幕高度 */
	public static int actHeight = 0;
	public static Vibrator vibrator;
	public static GameActivity instance;
	static boolean isPause= false;
	/**
	 * Set by onPause and consumed by the next onResume to show a spot ad.
	 */
	boolean isAd = false;
	/**
	 * Marks that the next pause comes from the ad being shown, so that pause returns early.
	 */
	boolean isAdPause = false;
	
	public static PopManager pManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		GameActivity.instance = this;
		// requestWindowFeature only works before setContentView, so setFullScreen must run before
		// it.
		setFullScreen();
		Log.d("create","oncreate");
		if (canv == null) {
			canv = new GameCanvas(GameActivity.this, this);
			System.out.println("new GameCanvas");
		}else{
			if (savedInstanceState != null) {
				canv.showNotify();
			}
		}
		setContentView(canv);
		// In touch mode a window gives no view focus by itself; the keys (Back, Menu) go to canv.
		canv.requestFocus();
		vibrator=(Vibrator) getSystemService(VIBRATOR_SERVICE);
		System.out.println("actWidth " + actWidth);
		System.out.println("actHeight " + actHeight);	
		
		//插屏
		PManager.getInstance(this).receiveMessage(this, "YOUR_AD_APP_ID",
			2);
		// Ad setup: the spot count and download model go on the application context.
		PopManager.setSpotNum(
		this.getApplicationContext(), 3);
		
		// Kept static so onResume and other classes can show spot ads.
		pManager = PopManager.getInstance(getApplicationContext(), "YOUR_AD_APP_ID");
		pManager.loadSpotAds(getApplicationContext());
		PopManager.setDownloadModel(getApplicationContext(),1);
		
        // The pay SDK is initialised, started, then given a Charging listener, in that order.
        CyvazaPaySDKRoot.getInstance().init(this); 
        CyvazaPaySDKRoot.getInstance().startWork();
        CyvazaPaySDKRoot.getInstance().addListener(new Charging());
    }

	public void setFullScreen() {
		// 设为全屏模式
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Display dis = GameActivity.this.getWindowManager().getDefaultDisplay();
		// Screen size is read once here and not refreshed by the code shown.
		actWidth = dis.getWidth();
		actHeight = dis.getHeight();
	}

	@Override
	protected void onPause() {
		// Pauses sound channels 0 and 1 and flags GameCanvas paused before any early return, so
		// the ad's own pause still silences the game.
		GameCanvas.sound.paused(0);
		GameCanvas.sound.paused(1);
		GameCanvas.isPause = true;
		super.onPause();
		System.out.println("onPause");
		if(isAdPause){
			isAdPause = false;
			return;
		}
		// Any pause outside the pause overlay queues an ad for the next resume.
		if (GameCanvas.gamesecstate != Common.SEC_STOP) {
			isAd = true;
		}
	}

	@Override
	protected void onResume() {
		if (isAd) {
			isAd = false;
			pManager.showSpotAds(getApplicationContext());
			isAdPause = true;
		}
		super.onResume();
		System.out.println("onResume");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Game state is written by the canvas itself, and readActivity reads it back on restore.
		canv.saveActivity(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		canv.readActivity(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
