package com.cyvaza.log;

import android.util.Log;

/** A log of the pay SDK, written through android.util.Log under its class's name. */
public class Logger {
	private final String tag;

	Logger(String tag) {
		this.tag = tag;
	}

	public void debug(String msg) {
		if (LogManager.manager.ready) {
			Log.d(tag, msg);
		}
	}

	public void error(String msg, Throwable t) {
		if (LogManager.manager.ready) {
			Log.e(tag, msg, t);
		}
	}
}
