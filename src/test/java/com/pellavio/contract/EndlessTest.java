/*
 * Drives endless mode from the menu. The mode stays shut until the full-version order is reported
 * paid. It then plays a spawn table that loops, and a death stores the score as the top rank,
 * which the rank screen then shows.
 */
package com.pellavio.contract;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class EndlessTest {
	@Test
	public void endlessModeOpensWhenPaidAndEndsInTheNewRecordAndRank() {
		GameHarness h = new GameHarness().toMenu();
		// This is menu button 1 of the 3x2 grid: 168 + 167 = 335, plus 80 to reach its middle.
		// Twelve frames wait out the choice's blink.
		h.tap(335 + 80, 156 + 29);
		h.frames(12);
		assertEquals("locked without the full version", 1, GameCanvas.gamestate);

		GameHarness.report(Charging.CHARGING_ACT, true);
		h.tap(335 + 80, 156 + 29);
		h.frames(12);
		assertEquals(2, GameCanvas.gamestate);
		assertEquals(1, GameCanvas.chooseMode);
		assertEquals(20, GameCanvas.lvlnum);
		h.closeHelp();
		h.frames(60);
		assertEquals("the endless table spawns", false, GameCanvas.enemyVer.isEmpty());

		// Past the table's last row it starts over.
		short[][] table = (short[][]) GameHarness.get("levelsData");
		// Playtime is set one frame short of the last row's time, with the index on that row, so
		// the next frame spawns it and wraps to the start.
		GameHarness.set("playtime", table[table.length - 1][0] - 1);
		GameHarness.set("levelsIndex", (short) (table.length - 1));
		h.frames(1);
		GameCanvas.enemyVer.clear();
		// After table[0][0] more frames, the first row's time comes round again.
		h.frames(table[0][0]);
		assertEquals("the first row spawns again", false, GameCanvas.enemyVer.isEmpty());

		GameHarness.set("score", 12345);
		GameCanvas.hero.myLife = 0;
		GameCanvas.hero.heroinvtime = 0;
		GameCanvas.enemyVer.add(new Enemy(Enemy.ENEMY_PURPLE, GameCanvas.hero.heroXY.x,
				GameCanvas.hero.heroXY.y, 0, 0));
		// With no lives left, the rammer's hit starts the failure countdown, and 43 frames reach
		// secondary state 9.
		h.frames(43);
		assertEquals(9, GameCanvas.gamesecstate);
		assertEquals(12345, ((int[]) GameHarness.get("rankNum"))[0]);

		h.frames(20);
		h.tap(427, 377);
		h.frames(1);
		assertEquals(1, GameCanvas.gamestate);
		// This is button 2 of the top row (168 + 2 * 167 = 502), which opens the rank screen.
		h.tap(502 + 80, 156 + 29);
		h.frames(12);
		assertEquals("the rank shows", 6, GameCanvas.gamesecstate);
	}
}
