/*
 * Checks the shop, which opens from the menu's lower-left corner only after the full version is
 * reported paid. The card in the middle of the carousel is bought with gold, too little gold sends
 * the player to buy more, and item counts and lives stop at their caps.
 */
package com.pellavio.contract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvaza.pay.sdk.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class ShopTest {
	private GameHarness openShop() {
		GameHarness h = new GameHarness().toMenu();
		h.tap(60, 440);
		h.frames(12);
		// Without the full version, the tap leaves secondary state 0. State 10 is the shop.
		assertEquals("locked without the full version", 0, GameCanvas.gamesecstate);
		GameHarness.report(Charging.CHARGING_ACT, true);
		h.tap(60, 440);
		h.frames(12);
		assertEquals(10, GameCanvas.gamesecstate);
		return h;
	}

	private void buy(GameHarness h) {
		// The buy button under the middle card.
		h.tap(325 + 97, 400 + 40);
		h.frames(1);
	}

	@Test
	public void buyingWithGoldAndWithoutIt() {
		GameHarness h = openShop();
		GameCanvas.gold = 1000;
		buy(h);
		assertArrayEquals(new int[] { 3, 2, 2, 2 }, GameCanvas.hero.getSpecialItemQuantity());
		// The middle card costs 800: 1000 - 800 = 200, and item 0's count rises by one.
		assertEquals(200, GameCanvas.gold);
		assertNull(shadowOf(h.activity).getNextStartedActivity());

		// 200 gold is too little, so nothing changes and the pay page opens for customer ID 1, the
		// gold item.
		buy(h);
		assertArrayEquals(new int[] { 3, 2, 2, 2 }, GameCanvas.hero.getSpecialItemQuantity());
		assertEquals(200, GameCanvas.gold);
		Intent pay = shadowOf(h.activity).getNextStartedActivity();
		assertEquals("too little gold goes to buying gold", WebActivity.class.getName(),
				pay.getComponent().getClassName());
		assertEquals("1", pay.getStringExtra("CUSTOMER_ID"));

		// Dragging the carousel one card left and buying the turret.
		GameCanvas.gold = 1000;
		// A 214 px drag to the left moves the carousel one card, and 5 frames let it settle on
		// item 1.
		h.touch(android.view.MotionEvent.ACTION_DOWN, 600, 240);
		h.touch(android.view.MotionEvent.ACTION_MOVE, 600 - 214, 240);
		h.frames(1);
		h.touch(android.view.MotionEvent.ACTION_UP, 600 - 214, 240);
		h.frames(5);
		buy(h);
		h.frames(1);
		assertArrayEquals(new int[] { 3, 3, 2, 2 }, GameCanvas.hero.getSpecialItemQuantity());
	}

	@Test
	public void itemCountsAndLivesStopAtTheirCaps() {
		GameHarness h = openShop();
		GameCanvas.gold = 100000;
		GameCanvas.hero.setSpecialItemQuantity(new int[] { 99, 2, 2, 2 });
		buy(h);
		// At 99 the buy is refused and no gold is taken.
		assertEquals(99, GameCanvas.hero.getSpecialItemQuantity()[0]);
		assertEquals("nothing paid at the cap", 100000, GameCanvas.gold);

		// shopMoveX 4 * 427 = 1708 puts card 4, the lives, in the middle without a drag.
		GameHarness.set("shopMoveX", 4 * 427);
		GameCanvas.heroLife = 9;
		buy(h);
		assertEquals(10, GameCanvas.heroLife);
		// Going from 9 lives to 10 costs 11000. At 10 the next buy is refused and the gold is
		// untouched.
		assertEquals(100000 - 11000, GameCanvas.gold);
		buy(h);
		assertEquals(10, GameCanvas.heroLife);
		assertEquals(100000 - 11000, GameCanvas.gold);
	}
}
