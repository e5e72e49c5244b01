package com.pellavio.contractc;

import android.content.Context;

/** Stand-in for the ad SDK's push-message manager, which can't be had here: it receives nothing. */
public class PManager {
	private static PManager instance;

	public static synchronized PManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new PManager();
		}
		return instance;
	}

	public void receiveMessage(Context ctx, String appId, int type) {
	}
}
