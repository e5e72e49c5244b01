/*
 * Checks the rules of story play: special-task levels judged when time runs out, the payment gate
 * after level 3, spending items, and what a hit costs the hero. Levels start directly through
 * initPlayData. timeOut runs the one frame in which playtime reaches the level's length and reads
 * tempgamesecstate as the verdict: 7 for cleared, 8 for failed.
 */
package com.pellavio.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class PlayRulesTest {
	/**
	 * The number of enemies in one spawn row, indexed by the row's formation value row[3]. count
	 * uses it to total what a table spawns.
	 */
	private static final int[] FORMATION_SIZE = { 1, 5, 3, 5, 3, 5 };
	private GameHarness h;

	@Before
	public void toMenu() {
		h = new GameHarness().toMenu();
		// Every specialHelpFlag entry is reset, since the static array outlives earlier tests.
		Arrays.fill((boolean[]) GameHarness.get("specialHelpFlag"), false);
	}

	/** Starts story level n directly, as the map does after its checks. */
	private void level(int n) {
		// The states are set after initPlayData, so the next frame is already play.
		GameCanvas.chooseMode = 0;
		GameCanvas.lvlnum = (byte) n;
		GameCanvas.tempgamesecstate = GameCanvas.gamesecstate = 0;
		h.game.initPlayData();
		GameCanvas.tempgamestate = GameCanvas.gamestate = 2;
	}

	/** Runs the frame in which level n's time runs out; the judged secondary state. */
	private byte timeOut(int n) {
		// Playtime is one frame short of the length, so the next frame is the one where time runs
		// out.
		GameHarness.set("playtime", length(n) - 1);
		h.frames(1);
		byte judged = GameCanvas.tempgamesecstate;
		// Both secondary states go back to 0 so the same level can be judged again.
		GameCanvas.tempgamesecstate = GameCanvas.gamesecstate = 0;
		return judged;
	}

	private static int length(int n) {
		// Only the value mod 10000 is the length. For example, 12600 gives 2600.
		return ((int[]) GameHarness.get("levelTime"))[n] % 10000;
	}

	private static int count(short[][] rows, int kind) {
		int n = 0;
		for (short[] row : rows) {
			// row[1] is the enemy kind. A negative kind counts every row.
			n += kind < 0 || row[1] == kind ? FORMATION_SIZE[row[3]] : 0;
		}
		return n;
	}

	@Test
	public void specialTasksShowTheirDescriptionAreWinnableAndJudgedAtTimeOut() {
		level(4);
		// isDrawSup holds the level number while the task description is up, and becomes -1 once a
		// tap closes it.
		assertEquals("the description holds the level", (byte) 4, GameHarness.get("isDrawSup"));
		h.tap(427, 240);
		h.frames(1);
		assertEquals((byte) -1, GameHarness.get("isDrawSup"));
		assertTrue("30 grey can be killed", count((short[][]) GameHarness.get("levelsData"), 0) >= 30);
		GameCanvas.enemyVer.clear();
		// 29 kills fail with 8 and 30 clear with 7, so the target is reached at exactly the task's
		// count.
		GameHarness.set("levelkillenemynum", 29);
		assertEquals(8, timeOut(4));
		GameHarness.set("levelkillenemynum", 30);
		assertEquals(7, timeOut(4));

		level(13);
		assertTrue(count((short[][]) GameHarness.get("levelsData"), -1) >= 100);
		// The description is dismissed by setting -1 directly instead of tapping.
		GameHarness.set("isDrawSup", (byte) -1);
		GameCanvas.enemyVer.clear();
		GameHarness.set("levelkillenemynum", 99);
		assertEquals(8, timeOut(13));
		GameHarness.set("levelkillenemynum", 100);
		assertEquals(7, timeOut(13));

		// Every blue (level 9) and every black (levels 15, 19) must die; they come early enough.
		int[][] mustDie = { { 9, Enemy.ENEMY_BLUE }, { 15, Enemy.ENEMY_BLACK }, { 19, Enemy.ENEMY_BLACK } };
		for (int[] task : mustDie) {
			level(task[0]);
			GameHarness.set("isDrawSup", (byte) -1);
			short[][] rows = (short[][]) GameHarness.get("levelsData");
			assertTrue(count(rows, task[1]) > 0);
			for (short[] row : rows) {
				// Each row of that kind must spawn at least 600 before the level's end, leaving
				// time to kill it.
				assertTrue("spawned in time to be killed", row[1] != task[1] || row[0] < length(task[0]) - 600);
			}
			GameCanvas.enemyVer.clear();
			// One live enemy of the task's kind at time-out fails the level. An empty field clears
			// it.
			GameCanvas.enemyVer.add(new Enemy((byte) task[1], 60, 60, 60, 60));
			assertEquals(8, timeOut(task[0]));
			GameCanvas.enemyVer.clear();
			assertEquals(7, timeOut(task[0]));
		}

		// No pickups on levels 6, 12 and 17: one fails the level at once.
		level(6);
		GameHarness.set("isDrawSup", (byte) -1);
		GameCanvas.enemyVer.clear();
		assertEquals(7, timeOut(6));
		// The pickup is placed on the hero's position and its other two values are zeroed, so the
		// next frame collects it.
		short[] tool = (short[]) GameHarness.get("tool");
		tool[0] = (short) GameCanvas.hero.heroXY.x;
		tool[1] = (short) GameCanvas.hero.heroXY.y;
		tool[2] = 0;
		tool[3] = 0;
		h.frames(1);
		assertEquals(8, GameCanvas.tempgamesecstate);
	}

	@Test
	public void levelThreeStaysBehindThePaymentUntilTheFullVersion() {
		// levelsavenum 2 opens the map up to the third level, index 2.
		GameHarness.set("levelsavenum", (byte) 2);
		h.playLevel(2);
		assertEquals(2, GameCanvas.lvlnum);
		GameCanvas.enemyVer.clear();
		// Time is already at the length with no enemy left, so the level clears. 42 frames later
		// the settlement has run.
		GameHarness.set("playtime", length(2));
		h.frames(42);
		Intent pay = shadowOf(h.activity).getNextStartedActivity();
		assertNotNull("clearing level 3 goes to payment", pay);
		// Customer ID 0 is Charging's full-version item.
		assertEquals("0", pay.getStringExtra("CUSTOMER_ID"));
		assertEquals(3, GameCanvas.gamestate);
		assertEquals((byte) 3, GameHarness.get("levelsavenum"));
		assertEquals((byte) 1, GameCanvas.numberOfReachLevelThird);

		h.frames(1);
		// Level 4 is column 3 of row 0: 75 + 145 * 3 + 60 = 570.
		h.tap(75 + 145 * 3 + 60, 100 + 35);
		h.frames(2);
		assertEquals("level 4 does not start", 3, GameCanvas.gamestate);
		// Tapping the locked level starts the payment activity again.
		assertNotNull(shadowOf(h.activity).getNextStartedActivity());
	}

	@Test
	public void itemsSpendTheirCounts() {
		level(0);
		MyHero hero = GameCanvas.hero;
		// One of each of the four items. Their buttons run down the right side, 54 px apart from y
		// 120.
		hero.setSpecialItemQuantity(new int[] { 1, 1, 1, 1 });
		for (int item = 0; item < 4; item++) {
			h.tap(800, 120 + 54 * item);
			h.frames(1);
		}
		assertEquals("spent", "[0, 0, 0, 0]", Arrays.toString(hero.getSpecialItemQuantity()));
		assertFalse("the field shields the hero", hero.getHit());
		assertEquals(1, ((Vector<?>) GameHarness.get("fort")).size());
		assertTrue("the air strike flies", (Integer) GameHarness.get("flag_airSupport") >= 0);
		// 110 frames outlast the field, so the hero can be hit again.
		h.frames(110);
		assertTrue("the field has ended", hero.getHit());

		int bullets = ((Vector<?>) GameHarness.get("heroBulletVer")).size();
		// Item 0 (the field) and item 3 (the landmine) are tapped again with none left.
		h.tap(800, 120);
		h.tap(800, 120 + 54 * 3);
		h.frames(1);
		assertTrue("none left: no field", hero.getHit());
		assertEquals("none left: no landmine", bullets, ((Vector<?>) GameHarness.get("heroBulletVer")).size());
	}

	@Test
	public void aHitWithLivesLeftStunsTheHeroThenBlastsAndShieldsIt() {
		level(0);
		MyHero hero = GameCanvas.hero;
		GameCanvas.enemyVer.clear();
		// The rammer starts on the hero, so the first frame hits.
		Enemy rammer = new Enemy(Enemy.ENEMY_PURPLE, hero.heroXY.x, hero.heroXY.y, 0, 0);
		GameCanvas.enemyVer.add(rammer);
		h.frames(1);
		assertEquals(GameCanvas.heroLife - 1, hero.myLife);
		assertTrue(hero.isJa);
		int x = rammer.enemyXY.x;
		h.frames(5);
		// During the stun, enemies are frozen. The stun ends within 20 frames.
		assertEquals("only the hero runs", x, rammer.enemyXY.x);
		h.frames(15);
		assertFalse(hero.isJa);
		assertEquals("a bomb is spent", 2, hero.bombNum);
		assertTrue("its blast killed the rammer", rammer.isDied() || rammer.isDisa());
		assertTrue(hero.heroinvtime > 0);
		assertFalse("unhurt while it blinks", hero.getHit());
	}
}
