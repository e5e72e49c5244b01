package com.pellavio.contractc;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's interstitial ("spot") ad manager, which can't be had here. It shows no
 * ad and takes no money: each call only logs what the real SDK would have done.
 */
public class PopManager {
	private static PopManager instance;

	public static synchronized PopManager getInstance(Context ctx, String appId) {
		if (instance == null) {
			instance = new PopManager();
		}
		return instance;
	}

	public static void setSpotNum(Context ctx, int num) {
	}

	public static void setDownloadModel(Context ctx, int model) {
	}

	public void loadSpotAds(Context ctx) {
	}

	public void showSpotAds(Context ctx) {
		Log.d("PopManager", "ad stand-in: no ad shown");
	}
}
