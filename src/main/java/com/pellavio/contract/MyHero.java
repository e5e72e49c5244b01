package com.pellavio.contract;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * The player's ship. The left stick moves it, the right stick aims it and fires while held. A hit
 * that leaves lives plays the hit sequence (isJa, while only the hero runs), spends a bomb on a blast
 * around it if one is left, and then leaves it blinking and unhurt for heroinvtime frames. Special
 * items, in the order field, fort, air support, landmine: -1 is locked.
 */
public class MyHero {
	/** The box that enemies and enemy bullets hit. */
	public static final short[] heroWH = { 30, 30 };
	/** The box that picks up tools and coins. */
	public static final short[] heroHitToolWH = { 60, 60 };

	/** Pixels a frame with the stick at its full radius. */
	private static final int SPEED = 8;
	private static final int STICK_RADIUS = 50;
	/** Frames between two shots, by weapon. */
	private static final byte[] FIRE_RATE = { 3, 3, 8, 4 };
	/** Hit sequence: images 195..200, three frames each. */
	private static final int JA_TIME = 18;
	private static final int INVINCIBLE_TIME = 60;
	/** Item counts show two digits. */
	private static final int MAX_ITEMS = 99;

	public Point heroXY = new Point();
	public int myLife;
	public boolean isJa;
	public int heroinvtime;
	public int bombNum;

	private byte weapon;
	private int dirAngle;
	private int dirLen;
	private int heroAngle;
	private int fireTime;
	private int jaTime;
	private int frame;
	private boolean field;
	private boolean rock;
	private int[] specialItemQuantity = { -1, -1, -1, -1 };

	public void initData(int x, int y, int life, int bombs, int weaponID) {
		heroXY.set(x, y);
		myLife = life;
		bombNum = bombs;
		weapon = (byte) weaponID;
		heroAngle = 270;
		dirLen = 0;
		fireTime = 0;
		heroinvtime = 0;
		isJa = false;
		rock = false;
	}

	public void myHeroRun(GameCanvas game) {
		frame++;
		if (isJa) {
			if (++jaTime >= JA_TIME) {
				isJa = false;
				heroinvtime = INVINCIBLE_TIME;
				if (useBomb()) {
					game.useBomb();
				}
			}
			return;
		}
		if (heroinvtime > 0) {
			heroinvtime--;
		}
		int x = heroXY.x + (SPEED * dirLen * GameInfo.cosineTimes65536(dirAngle) / STICK_RADIUS >> 16);
		int y = heroXY.y + (SPEED * dirLen * GameInfo.sineTimes65536(dirAngle) / STICK_RADIUS >> 16);
		heroXY.x = Math.max(heroWH[0] / 2, Math.min(854 - heroWH[0] / 2, x));
		heroXY.y = Math.max(heroWH[1] / 2, Math.min(480 - heroWH[1] / 2, y));

		if (fireTime > 0) {
			fireTime--;
		}
		if (GameCanvas.isTouchKey1 && fireTime == 0) {
			fireTime = FIRE_RATE[weapon];
			game.addHeroBullet(weapon, heroXY, heroAngle);
		}
		if (field) {
			game.addHalo(heroXY.x, heroXY.y);
		}
	}

	public void drawHero(Canvas g, Paint p) {
		if (isJa) {
			GameInfo.drawImage(g, 195 + jaTime / 3, heroXY.x, heroXY.y, p, 1);
		} else if (heroinvtime <= 0 || frame % 2 == 0) {
			GameInfo.drawTranImg(g, 191 + weapon, heroXY.x, heroXY.y, p, 1, heroAngle);
		}
	}

	/** The aim marker, 60 px out along the aim. */
	public void drawHeroAngle(Canvas g, Paint p) {
		if (!isJa) {
			GameInfo.drawImage(g, 201, heroXY.x + (60 * GameInfo.cosineTimes65536(heroAngle) >> 16),
					heroXY.y + (60 * GameInfo.sineTimes65536(heroAngle) >> 16), p, 1);
		}
	}

	/** Moves toward angle, faster the further the stick is pushed (len up to its radius). */
	public void setDirAngle(int angle, int len) {
		dirAngle = angle;
		dirLen = len;
	}

	public void setHeroDir(byte dir, int len) {
		setDirAngle(dir, len);
	}

	public void setHeroAngle(int angle) {
		heroAngle = angle;
	}

	public void setWeapons(byte weaponID) {
		weapon = weaponID;
	}

	/** Whether the hero can be hurt now. */
	public boolean getHit() {
		return !isJa && heroinvtime <= 0 && !field;
	}

	/** Changes the lives; true once the last is gone. A loss that leaves lives starts the hit sequence. */
	public boolean setLife(int change) {
		myLife += change;
		if (myLife < 0) {
			return true;
		}
		isJa = true;
		jaTime = 0;
		rock = true;
		return false;
	}

	/** Reports a hit once. */
	public boolean isRock() {
		boolean is = rock;
		rock = false;
		return is;
	}

	public boolean useBomb() {
		if (bombNum > 0) {
			bombNum--;
			return true;
		}
		return false;
	}

	public int[] getSpecialItemQuantity() {
		return specialItemQuantity;
	}

	public void setSpecialItemQuantity(int[] quantity) {
		specialItemQuantity = quantity;
	}

	/** Switches the shield on, spending a field, or off. */
	public boolean setField(boolean on) {
		if (on && !spend(0)) {
			return false;
		}
		field = on;
		return true;
	}

	public boolean setFort(GameCanvas game) {
		return setFort(game, heroXY.x, heroXY.y);
	}

	public boolean setFort(GameCanvas game, int x, int y) {
		if (!spend(1)) {
			return false;
		}
		game.addFort(x, y, heroAngle);
		return true;
	}

	public boolean setAirSupport() {
		return spend(2);
	}

	public boolean setLandmine() {
		return spend(3);
	}

	public boolean setFieldQuantity() {
		return add(0);
	}

	public boolean setFortQuantity() {
		return add(1);
	}

	public boolean setAirSupportQuantity() {
		return add(2);
	}

	public boolean setLandmineQuantity() {
		return add(3);
	}

	private boolean spend(int item) {
		if (specialItemQuantity[item] <= 0) {
			return false;
		}
		specialItemQuantity[item]--;
		return true;
	}

	private boolean add(int item) {
		if (specialItemQuantity[item] >= MAX_ITEMS) {
			return false;
		}
		specialItemQuantity[item]++;
		return true;
	}
}
