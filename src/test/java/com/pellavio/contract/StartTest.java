/*
 * Checks the start path. Loading reaches the open screen within 30 frames and writes a fresh save,
 * and a touch then leads to the menu. Loaded bitmap slots show that each screen drew.
 */
package com.pellavio.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class StartTest {
	@Test
	public void loadingOpenScreenAndTouchReachTheMenu() {
		GameHarness h = new GameHarness();
		// The width follows the configured 854 dp landscape screen.
		assertEquals(854, GameActivity.actWidth);
		h.frames(1);
		assertEquals(0, GameCanvas.gamestate);
		assertTrue("the loading bar drew", GameInfo.bitmap[232] != null);
		h.framesUntil(() -> GameCanvas.gamestate == 4, 30);
		h.frames(1);
		assertTrue("the open screen drew", GameInfo.bitmap[279] != null);
		assertTrue("a fresh save was written", h.activity.getFileStreamPath(Common.saveStr).exists());
		// Taps the middle of the open screen. Two frames reach the menu, gamestate 1.
		h.tap(427, 240);
		h.frames(2);
		assertEquals(1, GameCanvas.gamestate);
		assertTrue("the menu drew its buttons", GameInfo.bitmap[253] != null && GameInfo.bitmap[155] != null);
	}
}
