/*
 * Checks the options screen's two switches. Music stops the current screen's player and restarts
 * it: player 0 on the menu, player 1 in play. Effects off keeps the SoundPool from playing the
 * click.
 */
package com.pellavio.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class OptionsTest {
	private static void tapMusic(GameHarness h) {
		// Taps the music switch, 34 px and 33 px into the control at (319, 210).
		h.tap(319 + 34, 210 + 33);
		h.frames(1);
	}

	@Test
	public void musicToggleStopsAndRestartsThePlayerOfTheScreen() {
		GameHarness h = new GameHarness().toMenu();
		assertTrue("menu music plays", GameHarness.player(0).isPlaying());
		// Menu button 3 (first column, second row) opens the options, secondary state 3.
		h.tap(168 + 80, 281 + 29);
		h.frames(12);
		assertEquals(3, GameCanvas.gamesecstate);
		tapMusic(h);
		assertFalse(Sound.music);
		assertFalse(GameHarness.player(0).isPlaying());
		tapMusic(h);
		assertTrue(GameHarness.player(0).isPlaying());
		assertFalse(GameHarness.player(1).isPlaying());

		// In play the options come from the pause box; music back on starts the play music.
		h.tap(854 - 30, 480 - 20);
		h.frames(1);
		h.playLevel(0);
		assertTrue(GameHarness.player(1).isPlaying());
		// A tap at the top left opens the pause box, and its button at y 192 opens the options.
		h.tap(50, 50);
		h.frames(1);
		h.tap(341 + 85, 192 + 38);
		h.frames(1);
		assertEquals(3, GameCanvas.gamesecstate);
		tapMusic(h);
		assertFalse(GameHarness.player(1).isPlaying());
		tapMusic(h);
		assertTrue(GameHarness.player(1).isPlaying());
		assertFalse(GameHarness.player(0).isPlaying());
	}

	@Test
	public void effectsToggleSilencesTheEffects() {
		GameHarness h = new GameHarness().toMenu();
		ShadowSoundPool pool = shadowOf((SoundPool) GameHarness.soundField("pool"));
		// sound12 is the click that choosing a menu button plays.
		int click = h.activity.getResources().getIdentifier("sound12", "raw", h.activity.getPackageName());
		h.tap(168 + 80, 281 + 29);
		h.frames(12);
		assertTrue(pool.wasResourcePlayed(click));
		pool.clearPlayed();
		// The switch at x 394 toggles effects. The tap at x 469 is used only to see whether a
		// click sounds.
		h.tap(394 + 34, 210 + 33);
		h.frames(1);
		assertFalse(Sound.soundEffects);
		h.tap(469 + 34, 210 + 33);
		h.frames(1);
		assertFalse("no click with effects off", pool.wasResourcePlayed(click));
		h.tap(394 + 34, 210 + 33);
		h.frames(1);
		assertTrue(Sound.soundEffects);
		// Switching effects back on plays the click at once.
		assertTrue(pool.wasResourcePlayed(click));
	}
}
