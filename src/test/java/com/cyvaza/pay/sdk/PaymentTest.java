/*
 * Robolectric tests of the pay flow against a local PayServer. They cover the game opening a pay
 * page for level four, orders that WebActivity makes being checked until done, and only a paid
 * order granting the full version and items. They also cover Charging rewards, stored orders
 * coming back after a second init, and retrying after a failed request. Before each test,
 * OrderStatusChecker.serverUrl is pointed at a fresh server, and that server is stopped
 * afterwards.
 */
package com.cyvaza.pay.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.cyvaza.stub.PayServer;
import com.pellavio.contract.Charging;
import com.pellavio.contract.Common;
import com.pellavio.contract.GameCanvas;
import com.pellavio.contract.GameHarness;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class PaymentTest {
	private PayServer server;

	@Before
	public void startPayServer() throws Exception {
		GameHarness.stopOrderChecker();
		server = new PayServer();
		OrderStatusChecker.serverUrl = server.url();
	}

	@After
	public void stopPayServer() {
		server.stop();
	}

	private static CyvazaPaySDKRoot root() {
		return CyvazaPaySDKRoot.getInstance();
	}

	/** Waits for the checker to finish the order with this id. */
	private static Order finished(String id) throws InterruptedException {
		// Polls up to 100 times at 100 ms each, about ten seconds, scanning fresh copies of the
		// stored orders each time.
		for (int i = 0; i < 100; i++) {
			for (Order o : root().orderAccess.getOrders()) {
				if (o.orderID.equals(id) && o.isDone) {
					return o;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("order " + id + " not finished");
	}

	private static boolean fullVersion() {
		// The test treats the first slot of the game's sendSuccess array as the full-version flag.
		return ((boolean[]) GameHarness.get("sendSuccess"))[0];
	}

	/** The order the pay page the game started has made and stored. */
	private Order payPageOrder(GameHarness h) {
		Intent intent = shadowOf(h.activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		// Counting before the page is built shows that building it adds exactly one order, which
		// is then the last in the list.
		int before = root().orderAccess.getOrders().size();
		WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		List<Order> orders = root().orderAccess.getOrders();
		assertEquals(before + 1, orders.size());
		Order order = orders.get(before);
		assertFalse(order.isDone);
		WebView web = page.findViewById(R.id.webview);
		// For example, the loaded URL must begin with server.url() + "index.php?action=pay&id=" +
		// that order's id.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "index.php?action=pay&id=" + order.orderID));
		return order;
	}

	@Test
	public void levelFourOpensThePayPageAndOnlyAPaidOrderGrantsTheFullVersion() throws Exception {
		GameHarness h = new GameHarness().toMenu();
		GameHarness.set("levelsavenum", (byte) 3);
		h.tap(168 + 80, 156 + 29);
		h.frames(12);
		// Taps 75 + 145*3 + 60 = 570, 135. gamestate staying 3 shows no level started.
		h.tap(75 + 145 * 3 + 60, 100 + 35);
		h.frames(2);
		assertEquals("no level without the full version", 3, GameCanvas.gamestate);
		Order order = payPageOrder(h);
		// The stored order carries customer 0, item 0001 and price 4.0 from the intent extras.
		assertEquals("0", order.customerID);
		assertEquals("0001", order.itemID);
		assertEquals(4.0, order.dealPrice, 0);

		// With no markPaid, the checker finishes the order unpaid with msg "not paid", and the
		// full version stays off.
		Order unpaid = finished(order.orderID);
		assertFalse(unpaid.isPayoff);
		assertEquals("not paid", unpaid.msg);
		assertFalse(fullVersion());

		// The same tap opens a second pay page with a new order. markPaid on that id lets the
		// checker finish it as paid.
		h.tap(75 + 145 * 3 + 60, 100 + 35);
		h.frames(2);
		Order second = payPageOrder(h);
		server.markPaid(second.orderID);
		assertTrue(finished(second.orderID).isPayoff);
		assertTrue(fullVersion());
		// The paid grant also sets each of the four special items to 2.
		assertArrayEquals(new int[] { 2, 2, 2, 2 }, GameCanvas.hero.getSpecialItemQuantity());
		try (DataInputStream save = new DataInputStream(new FileInputStream(
				h.activity.getFileStreamPath(Common.saveStr)))) {
			// Skips 1 + 20 + 16 + 8 + 1 + 11 = 57 bytes to the boolean that the test reads as the
			// full-version flag.
			save.skipBytes(1 + 5 * 4 + 4 * 4 + 8 + 1 + 11);
			assertTrue("the save keeps the full version", save.readBoolean());
		}
		h.tap(75 + 145 * 3 + 60, 100 + 35);
		h.frames(2);
		// gamestate 2 now: the same tap starts the level.
		assertEquals("level 4 now starts", 2, GameCanvas.gamestate);
	}

	@Test
	public void chargingGrantsGoldAndTheItemPackOnlyWhenPaid() {
		new GameHarness().toMenu();
		GameCanvas.hero.setSpecialItemQuantity(new int[] { 1, 0, 3, -1 });
		GameCanvas.gold = 10;
		GameHarness.report(Charging.CHARGING_GOLD, false);
		GameHarness.report(Charging.CHARGING_SET, false);
		// Unpaid reports change nothing, so gold stays 10.
		assertEquals(10, GameCanvas.gold);
		GameHarness.report(Charging.CHARGING_GOLD, true);
		// A paid gold report adds 5000, from 10 to 5010.
		assertEquals(5010, GameCanvas.gold);
		GameHarness.report(Charging.CHARGING_SET, true);
		assertEquals(6010, GameCanvas.gold);
		// A paid set adds 1000 gold and 2 to each item, so the locked landmine slot goes from -1
		// to 1.
		assertArrayEquals(new int[] { 3, 2, 5, 1 }, GameCanvas.hero.getSpecialItemQuantity());
	}

	@Test
	public void ordersSurviveARestartOfTheSdk() {
		Context ctx = RuntimeEnvironment.getApplication();
		root().init(ctx);
		// Right after init, the test expects no stored orders.
		assertTrue(root().orderAccess.getOrders().isEmpty());
		Order order = new Order();
		order.orderID = "kept";
		order.customerID = "2";
		root().orderAccess.addOrUpdateOrder(Collections.singletonList(order));
		order.isDone = true;
		// The second call carries the same id, so it updates the stored order rather than adding
		// one.
		root().orderAccess.addOrUpdateOrder(Collections.singletonList(order));

		// A second init must bring the order back once, with its customer and done flag.
		root().init(ctx);
		List<Order> orders = root().orderAccess.getOrders();
		assertEquals("updated by id, not added twice", 1, orders.size());
		assertEquals("2", orders.get(0).customerID);
		assertTrue(orders.get(0).isDone);
	}

	@Test
	public void aFailedRequestLeavesTheOrderPendingAndItIsCheckedAgain() throws Exception {
		// With the server stopped before the work starts, every request fails and HttpHelper
		// returns null.
		server.stop();
		root().init(RuntimeEnvironment.getApplication());
		Order order = new Order();
		order.orderID = "pending";
		root().orderAccess.addOrUpdateOrder(Collections.singletonList(order));
		root().startWork();
		// After four seconds the order is still not done and the checker still reports isChecking.
		Thread.sleep(4000);
		assertFalse(root().orderAccess.getOrders().get(0).isDone);
		assertTrue("still checking", root().orderChecker.isChecking);

		// A new server at the updated URL lets the pending order finish, unpaid because markPaid
		// is never called.
		server = new PayServer();
		OrderStatusChecker.serverUrl = server.url();
		assertFalse(finished("pending").isPayoff);
	}
}
