package com.pellavio.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class PlayTest {
	@Test
	public void aLevelIsPlayedWonAndLost() throws Exception {
		GameHarness h = new GameHarness().toMenu().playLevel(0);
		assertEquals(2, GameCanvas.gamestate);
		MyHero hero = GameCanvas.hero;
		assertEquals(427, hero.heroXY.x);

		// Left stick pushed right: the hero moves right, and stops when it is let go.
		h.touch(MotionEvent.ACTION_DOWN, 200, 250);
		h.touch(MotionEvent.ACTION_MOVE, 260, 250);
		h.frames(5);
		assertTrue(hero.heroXY.x >= 427 + 5 * 7);
		h.touch(MotionEvent.ACTION_UP, 260, 250);
		h.frames(1);
		int stopped = hero.heroXY.x;
		h.frames(3);
		assertEquals(stopped, hero.heroXY.x);

		// Back opens the pause overlay; Resume closes it.
		h.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		h.frames(1);
		assertEquals(1, GameCanvas.gamesecstate);
		h.tap(341 + 85, 122 + 38);
		h.frames(1);
		assertEquals(0, GameCanvas.gamesecstate);

		// Right stick pushed up: the hero aims up and fires; the enemy above takes the hits.
		Enemy enemy = new Enemy(Enemy.ENEMY_PURPLE, hero.heroXY.x, 120, hero.heroXY.x, 120);
		GameCanvas.enemyVer.add(enemy);
		h.touch(MotionEvent.ACTION_DOWN, 600, 300);
		h.touch(MotionEvent.ACTION_MOVE, 600, 260);
		h.frames(4);
		assertFalse(((Vector<?>) GameHarness.get("heroBulletVer")).isEmpty());
		assertTrue(enemy.isDied() || enemy.isDisa());
		assertEquals((int) Enemy.enemyScore[Enemy.ENEMY_PURPLE], GameHarness.get("score"));
		h.touch(MotionEvent.ACTION_UP, 600, 260);
		h.closeHelp();

		// Time up with no enemy left: settlement, then the next level unlocked, saved and started.
		GameCanvas.enemyVer.clear();
		GameHarness.set("playtime", 700);
		h.frames(1);
		assertEquals(7, GameCanvas.tempgamesecstate);
		h.frames(42);
		assertEquals(1, GameCanvas.lvlnum);
		assertEquals(2, GameCanvas.gamestate);
		try (DataInputStream save = new DataInputStream(new FileInputStream(
				h.activity.getFileStreamPath(Common.saveStr)))) {
			assertEquals("level 2 unlocked in the save", 1, save.readByte());
		}
		h.closeHelp();

		// A hit with the last life: the failure countdown, then the continue screen; Retry restarts.
		hero.myLife = 0;
		GameCanvas.enemyVer.add(new Enemy(Enemy.ENEMY_PURPLE, hero.heroXY.x, hero.heroXY.y,
				hero.heroXY.x, hero.heroXY.y));
		h.frames(1);
		assertEquals(8, GameCanvas.tempgamesecstate);
		h.frames(42);
		assertEquals(5, GameCanvas.gamesecstate);
		h.tap(341 + 85, 185 + 38);
		h.frames(1);
		assertEquals(0, GameCanvas.gamesecstate);
		assertEquals(GameCanvas.heroLife, hero.myLife);
		assertEquals(1, GameCanvas.lvlnum);
	}
}
