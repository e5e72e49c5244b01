/*
 * Polls the pay server for unfinished orders on a daemon timer that runs each task 3 seconds after
 * it is scheduled. A task sends the IDs of the unfinished stored orders in one request, marks the
 * orders the JSON reply reports as finished, fires listeners for them and writes them back to the
 * store. It reschedules itself while any order is unfinished. checkLock guards isChecking and
 * needStart, so a startCheck call during a running chain adds one more round instead of a second
 * chain.
 */
package com.cyvaza.pay.sdk;

import android.content.Context;

import com.cyvaza.log.LogFactory;
import com.cyvaza.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusChecker {
	/** The pay server's address: status queries and pay pages are built on it. */
	public static String serverUrl = "https://api.cyvaza.com/mobile_service/sdkpayment/";

	protected Timer timer;
	protected HttpHelper hh;
	protected Boolean isChecking = false;
	protected final Object checkLock = new Object();
	protected boolean needStart;

	public OrderStatusChecker() {
		timer = new Timer("OrderStatusChecker", true);
		hh = new HttpHelper();
	}

	public void init(Context ctx) {
		hh.init(ctx);
	}

	/**
	 * If a chain is already running, this only sets needStart, so the chain's last task schedules
	 * one more round.
	 */
	public void startCheck() {
		synchronized (checkLock) {
			if (isChecking) {
				needStart = true;
			} else {
				isChecking = true;
				rescheduleTask();
			}
		}

	}

	protected void rescheduleTask() {
		timer.schedule(new OrderCheckTask(), 3000);
	}

	class OrderCheckTask extends TimerTask {

		@Override
		public void run() {
			List<Order> toCheck = new ArrayList<Order>();
			List<Order> lst = CyvazaPaySDKRoot.getInstance().orderAccess
					.getOrders();
			for (Order o : lst) {
				if (!o.isDone) {
					toCheck.add(o);
				}
			}
			// After the request, only orders that turned done are kept; unchanged ones are neither
			// reported nor saved this round.
			if (toCheck.size() > 0) {
				checkOrderStatus(toCheck);
				List<Order> lst1 = new ArrayList<Order>(toCheck);
				toCheck.clear();
				for (Order o : lst1) {
					if (o.isDone)
						toCheck.add(o);
				}
				OrderStatusListenersHolder l = CyvazaPaySDKRoot.getInstance().holder;
				for (Order o : toCheck) {
					l.fireOrderStatusUpdate(o);
				}

				CyvazaPaySDKRoot.getInstance().orderAccess
						.addOrUpdateOrder(toCheck);
			}
			synchronized (checkLock) {
				if (ifNeedRecheck()) {
					// 还有订单未付款
					rescheduleTask();
				} else {
					// 所有订单全部更新过状态，结束任务。
					isChecking = false;
				}
			}
		}

		protected boolean ifNeedRecheck() {
			List<Order> lst = CyvazaPaySDKRoot.getInstance().orderAccess
					.getOrders();
			boolean needRecheck = false;
			for (Order o : lst) {
				if (!o.isDone) {
					needRecheck = true;
					break;
				}
			}
			// With no unfinished orders left, a startCheck call made during this round still
			// forces one more pass, and the flag is then cleared.
			if (!needRecheck) {
				needRecheck = needStart;
				needStart = false;
			}
			return needRecheck;
		}
	}

	protected void checkOrderStatus(List<Order> lst) {
		String val = requestHttp(lst);
		LogFactory.getLog(OrderStatusChecker.class).debug(
				"check order status: " + val);
		if (val != null) {
			try {
				JSONObject jso = new JSONObject(val);
				JSONArray ja = jso.getJSONArray("result");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject tmp = ja.getJSONObject(i);
					updateOrderInList(tmp, lst);
				}
			} catch (JSONException e) {
				LogFactory.getLog(OrderStatusChecker.class).error("", e);
			}
		}
	}

	/**
	 * Status "1" marks the matching order done and paid, and "2" marks it done and unpaid. Any
	 * other status leaves both flags alone but still replaces msg. A missing field throws and
	 * stops the rest of the reply.
	 */
	protected void updateOrderInList(JSONObject data, List<Order> lst)
			throws JSONException {
		String newStatus = data.getString("status");
		for (Order o : lst) {
			if (o.orderID.equals(data.getString("id"))) {
				if (newStatus.equals("1")) {
					o.isDone = true;
					o.isPayoff = true;
				} else if (newStatus.equals("2")) {
					o.isDone = true;
					o.isPayoff = false;
				}
				o.msg = data.getString("prompt");
				break;
			}
		}
	}

	protected String requestHttp(List<Order> lst) {
		String s = null;
		StringBuilder sb = new StringBuilder();
		sb.append(serverUrl);
		sb.append("index.php?action=api&display=json&ids=");
		for (Order o : lst) {
			sb.append(o.orderID).append(",");
		}
		// Drops the trailing comma, so IDs A1 and B2 give ids=A1,B2; run only calls this with at
		// least one order.
		sb.setLength(sb.length() - 1);
		InputStream is = hh.httpRequest(sb.toString());
		// A null stream or a read failure returns null, which checkOrderStatus skips, so those
		// orders stay unfinished and are queried again next round.
		if (is != null) {
			try {
				byte[] data = Util.readDataFromIS(is);
				s = new String(data, "UTF-8");
			} catch (IOException e) {
				LogFactory.getLog(OrderStatusChecker.class).error("", e);
			}
		}
		return s;
	}

}
