/*
 * Unit checks of GameInfo's math helpers. They cover rectangle hit tests, whole-degree angles with
 * sines and cosines scaled by 65536, an inclusive random range, and keeping a point on a circle of
 * a given radius.
 */
package com.pellavio.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameInfoTest {
	@Test
	public void hitTests() {
		assertTrue(GameInfo.isHit(10, 10, 10, 10, 5, 5));
		// x = 15 is 10 + 5, one past the box, so the far edges are excluded.
		assertFalse("the far edges are outside", GameInfo.isHit(15, 12, 10, 10, 5, 5));
		assertFalse(GameInfo.isHit(9, 12, 10, 10, 5, 5));
		assertTrue(GameInfo.isHit(0, 0, 10, 10, 9, 9, 10, 10));
		// The second box starts at x 10, exactly where the first ends (0 + 10), so a shared edge
		// does not count as a hit.
		assertFalse("touching is not overlapping", GameInfo.isHit(0, 0, 10, 10, 10, 0, 10, 10));
		assertFalse(GameInfo.isHit(0, 0, 10, 10, 0, 10, 10, 10));
	}

	@Test
	public void anglesAndTheirSinesAndCosines() {
		assertEquals(0, GameInfo.getAngle(5, 0));
		assertEquals(90, GameInfo.getAngle(0, 5));
		assertEquals(180, GameInfo.getAngle(-5, 0));
		assertEquals(270, GameInfo.getAngle(0, -5));
		assertEquals(45, GameInfo.getAngle(7, 7));
		// Angles wrap into 0..359: -30 becomes 330 and 390 becomes 30.
		assertEquals(330, GameInfo.getAngle(-30));
		assertEquals(30, GameInfo.getAngle(390));
		assertEquals(65536, GameInfo.sineTimes65536(90));
		assertEquals(-65536, GameInfo.cosineTimes65536(180));
		assertEquals(GameInfo.sineTimes65536(330), GameInfo.sineTimes65536(-30));
		// Scaled values are shifted back by 16 bits: 30 * -65536 >> 16 = -30, and negative y is up
		// on the screen.
		assertEquals("a 30 px step at 270 goes 30 px up", -30, 30 * GameInfo.sineTimes65536(270) >> 16);
	}

	@Test
	public void randomIncludesBothEnds() {
		boolean low = false, high = false;
		// Over 2000 draws from five values, missing an end is very unlikely, so a miss points to
		// an exclusive bound.
		for (int i = 0; i < 2000; i++) {
			int r = GameInfo.getRandom(-2, 2);
			assertTrue(r >= -2 && r <= 2);
			low |= r == -2;
			high |= r == 2;
		}
		assertTrue(low && high);
	}

	@Test
	public void theStickKnobStaysOnItsCircle() {
		assertTrue(GameInfo.isHitRound(130, 100, 50, 100, 140, 50));
		assertFalse(GameInfo.isHitRound(131, 100, 50, 100, 141, 50));
		// The target is 300 right and 400 up, a 3-4-5 direction of length 500. Scaled to radius
		// 50, it lands at (100 + 30, 100 - 40).
		Point p = GameInfo.getRoundXY(100, 100, 50, 100 + 300, 100 - 400, 50);
		assertEquals(130, p.x);
		assertEquals(60, p.y);
		assertEquals(50, GameInfo.getXYlength(100, 100, p.x, p.y));
	}
}
