/*
 * Makes plain GET requests with HttpURLConnection and returns the open body only for status 200;
 * any other status or an IOException is logged and gives null.
 */
package com.cyvaza.pay.sdk;

import android.content.Context;

import com.cyvaza.log.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	public void init(Context ctx) {
		// HttpURLConnection needs nothing from the context.
	}

	/** The body of a GET, or null when the request fails. */
	public InputStream httpRequest(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any other status, such as 404 or 500, falls through to the log line and the null
			// return.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The caller owns this stream and must close it, as Util.readDataFromIS does.
				return conn.getInputStream();
			}
			LogFactory.getLog(HttpHelper.class).error("HTTP " + conn.getResponseCode() + " from " + url, null);
		} catch (IOException e) {
			LogFactory.getLog(HttpHelper.class).error("request failed: " + url, e);
		}
		return null;
	}
}
