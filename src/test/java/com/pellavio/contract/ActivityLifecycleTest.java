/*
 * Checks how the game follows the activity lifecycle. Pausing the activity pauses the game and its
 * music, and only a released touch resumes them. A save-and-recreate round trip must bring back
 * the level, mode, score and level table held in GameCanvas statics.
 */
package com.pellavio.contract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class ActivityLifecycleTest {
	@Test
	public void pauseStopsTheMusicAndATouchResumes() {
		GameHarness h = new GameHarness().toMenu();
		// Player 0 plays on the menu. The harness reads it from Sound's private players array.
		MediaPlayer menuMusic = GameHarness.player(0);
		assertTrue(menuMusic.isPlaying());

		h.controller.pause();
		assertTrue(GameCanvas.isPause);
		assertFalse(menuMusic.isPlaying());
		// Frames run while paused must not restart the music by themselves.
		h.frames(3);
		assertFalse("still paused: press any key", menuMusic.isPlaying());
		// The activity is back in front, but the game stays paused until the player touches.
		h.controller.resume();

		h.touch(MotionEvent.ACTION_DOWN, 427, 240);
		assertTrue("the press itself does not resume", GameCanvas.isPause);
		// The release, not the press, lifts the pause. Gamestate 1 shows the run is back on the
		// menu.
		h.touch(MotionEvent.ACTION_UP, 427, 240);
		assertFalse(GameCanvas.isPause);
		assertTrue(menuMusic.isPlaying());
		assertEquals(1, GameCanvas.gamestate);
	}

	@Test
	public void recreatingTheActivityKeepsTheRun() {
		GameHarness h = new GameHarness().toMenu().playLevel(0);
		GameHarness.set("score", 4321);
		short[][] levelData = (short[][]) GameHarness.get("levelsData");
		Bundle saved = new Bundle();
		// The state is saved before the teardown, as Android orders it, so the Bundle alone
		// carries the run across.
		h.controller.saveInstanceState(saved).pause().stop().destroy();

		// As after the process was ended: the statics are gone.
		GameCanvas.lvlnum = 7;
		GameCanvas.chooseMode = 1;
		GameHarness.set("score", 0);
		GameHarness.set("levelsData", null);
		GameCanvas.tempgamestate = 1;

		// The old activity's order timer is cancelled before the new activity starts another.
		GameHarness.stopOrderChecker();
		Robolectric.buildActivity(GameActivity.class).setup(saved);
		assertEquals(0, GameCanvas.lvlnum);
		assertEquals(0, GameCanvas.chooseMode);
		assertEquals(4321, GameHarness.get("score"));
		// Play comes back as state 2, even though 1 was written into the static above.
		assertEquals(2, GameCanvas.tempgamestate);
		assertArrayEquals(levelData, (short[][]) GameHarness.get("levelsData"));
	}
}
