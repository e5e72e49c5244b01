/*
 * Walks the menu's side screens: help pages, About, the rank table and the exit prompt. Each test
 * starts on the menu. The helpers tap buttons by their place in the 3x2 grid, and tap the
 * lower-right corner for back.
 */
package com.pellavio.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class MenuScreensTest {
	private GameHarness h;

	@Before
	public void toMenu() {
		h = new GameHarness().toMenu();
	}

	/** Taps menu button i (0 Story .. 5 About) and waits out the choice's blink. */
	private void menuButton(int i) {
		// Columns are 167 apart from x 168, and rows are 125 apart from y 156. For example, i = 4
		// gives x 168 + 167 + 80 = 415 and y 156 + 125 + 29 = 310.
		h.tap(168 + 167 * (i % 3) + 80, 156 + 125 * (i / 3) + 29);
		h.frames(12);
	}

	private void back() {
		// Taps 30 px and 20 px in from the lower-right edges.
		h.tap(854 - 30, 480 - 20);
		h.frames(1);
	}

	@Test
	public void helpPagesTurnAndBackCloses() {
		menuButton(4);
		assertEquals(4, GameCanvas.gamesecstate);
		byte first = (Byte) GameHarness.get("helpIndex");
		// Any tap turns the page. The help cycles through three pages, so three taps return to the
		// first.
		for (int page = 1; page <= 3; page++) {
			h.tap(427, 240);
			h.frames(1);
			assertEquals((first + page) % 3, (byte) (Byte) GameHarness.get("helpIndex"));
		}
		back();
		assertEquals(0, GameCanvas.gamesecstate);
		assertEquals(1, GameCanvas.gamestate);
	}

	@Test
	public void aboutAndRankOpenAndBackClosesThem() {
		menuButton(5);
		assertEquals(2, GameCanvas.gamesecstate);
		back();
		assertEquals(0, GameCanvas.gamesecstate);
		menuButton(2);
		assertEquals(6, GameCanvas.gamesecstate);
		assertTrue("the rank digits drew", GameInfo.bitmap[293] != null);
		back();
		assertEquals(0, GameCanvas.gamesecstate);
	}

	@Test
	public void exitAsksAndNoKeepsTheGame() {
		// The exit corner is 50 px in from the lower right. Two frames let the prompt draw.
		h.tap(854 - 50, 480 - 50);
		h.frames(2);
		assertTrue((Boolean) GameHarness.get("isexit"));
		assertTrue("the confirm dialog drew", GameInfo.bitmap[153] != null);
		// The right-hand dialog button at x 499 is No. Yes is the left one at x 294.
		h.tap(499 + 30, 354 + 28);
		h.frames(2);
		assertFalse((Boolean) GameHarness.get("isexit"));
		assertFalse((Boolean) GameHarness.get("isexitdown"));
		assertEquals(1, GameCanvas.gamestate);
		// Back asks again; Yes leaves it to the game thread to end the process.
		h.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		h.frames(1);
		h.tap(294 + 30, 354 + 28);
		assertTrue((Boolean) GameHarness.get("isexitdown"));
		// isexitdown is cleared here because the harness constructor does not reset it, and later
		// tests would inherit it.
		GameHarness.set("isexitdown", false);
	}
}
