package com.pellavio.contract;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Music and sound effects. Player 0 is the menu music, player 1 the play music; effect i is raw
 * resource soundi. The Options switches music and soundEffects start on.
 */
public class Sound {
	public static boolean music = true;
	public static boolean soundEffects = true;

	private final MediaPlayer[] players = new MediaPlayer[2];
	private final SoundPool pool = new SoundPool.Builder().setMaxStreams(4).build();
	private final int[] effects = new int[19];

	public Sound(Context context) {
		int[] tracks = { R.raw.music_menu, R.raw.music_play };
		for (int i = 0; i < players.length; i++) {
			players[i] = MediaPlayer.create(context, tracks[i]);
			if (players[i] != null) {
				players[i].setLooping(true);
			}
		}
		for (int i = 0; i < effects.length; i++) {
			effects[i] = pool.load(context, context.getResources().getIdentifier("sound" + i, "raw",
					context.getPackageName()), 1);
		}
	}

	/** Starts a player when music is on and it is not already playing. */
	public void startPlayer(int i) {
		MediaPlayer player = players[i];
		if (music && player != null && !player.isPlaying()) {
			player.start();
		}
	}

	public void paused(int i) {
		MediaPlayer player = players[i];
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void startSoundPool(int i) {
		if (soundEffects) {
			pool.play(effects[i], 1, 1, 0, 0, 1);
		}
	}
}
