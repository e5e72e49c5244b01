/*
 * Holds the pay SDK's shared state as a lazily created singleton. init builds the order store from
 * a file in the app's private files directory, loads the saved orders, then creates the listener
 * holder and the status checker that other classes reach through getInstance. init must run before
 * startWork, addListener or removeListener, because the fields they use stay null until then.
 */
package com.cyvaza.pay.sdk;

import android.content.Context;

import com.cyvaza.log.LogManager;

import java.io.File;

public class CyvazaPaySDKRoot {
	private static CyvazaPaySDKRoot instance = null;
	public static String Version = "1";

	OrderAccess orderAccess;
	OrderStatusChecker orderChecker;
	OrderStatusListenersHolder holder;

	private CyvazaPaySDKRoot() {
	}

	public synchronized static CyvazaPaySDKRoot getInstance() {
		if (instance == null) {
			instance = new CyvazaPaySDKRoot();
		}
		return instance;
	}

	public void init(Context ctx) {
		LogManager.manager.init();
		orderAccess = new OrderAccess();
		orderAccess.storeFile = genStoreFilePath(ctx);
		orderAccess.loadOrders();

		holder = new OrderStatusListenersHolder();

		orderChecker = new OrderStatusChecker();
		orderChecker.init(ctx);
	}

	public void startWork() {
		orderChecker.startCheck();
	}

	/**
	 * True once init has assigned the order store.
	 */
	public boolean isInitReady() {
		return orderAccess != null;
	}

	protected File genStoreFilePath(Context ctx) {
		String path = ctx.getFilesDir().getAbsolutePath();
		return new File(path + "/orders.store");
	}

	public void addListener(OrderStatusListener l) {
		holder.addListener(l);
	}

	public boolean removeListener(OrderStatusListener l) {
		return holder.removeListener(l);
	}

}
