package com.pellavio.contract;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Base of GameCanvas: images by id and the drawing and geometry helpers the game uses. Everything
 * is laid out in an 854x480 design space; the draw buffer is that size divided by beiLv, and an
 * image's design size is its pixel size times beiLv. Anchors: 0 top-left, 1 and 3 centre; text
 * anchor 17 centres horizontally, with y on the baseline.
 */
public class GameInfo extends SurfaceView {
	/** Loaded images by id; image n comes from assets/img/n.png. */
	public static Bitmap[] bitmap = new Bitmap[541];
	public static int beiLv = 1;
	public static int FONT_HEIGHT = 20;
	public static int FONT_WIDTH = 20;

	private static AssetManager assets;
	private static final Random random = new Random();
	/** sin and cos of each whole degree, times 65536. */
	private static final int[] SIN = new int[360];
	private static final int[] COS = new int[360];
	static {
		for (int a = 0; a < 360; a++) {
			SIN[a] = (int) Math.round(Math.sin(Math.toRadians(a)) * 65536);
			COS[a] = (int) Math.round(Math.cos(Math.toRadians(a)) * 65536);
		}
	}

	public GameInfo(Context context) {
		super(context);
		assets = context.getAssets();
	}

	public static void createImage(int id) {
		image(id);
	}

	/** Frees an image; the next draw of it loads it again. */
	public static void removeBitmap(int id) {
		bitmap[id] = null;
	}

	/** The image, loaded first when it is not yet. */
	private static Bitmap image(int id) {
		Bitmap b = bitmap[id];
		if (b == null) {
			try (InputStream in = assets.open("img/" + id + ".png")) {
				b = BitmapFactory.decodeStream(in);
				bitmap[id] = b;
			} catch (IOException e) {
				Log.e("GameInfo", "image " + id + " missing", e);
			}
		}
		return b;
	}

	public static void drawImage(Canvas g, int id, float x, float y, Paint p, int anchor) {
		Bitmap b = image(id);
		if (anchor == 1 || anchor == 3) {
			x -= b.getWidth() * beiLv / 2f;
			y -= b.getHeight() * beiLv / 2f;
		}
		float left = x / beiLv;
		float top = y / beiLv;
		g.drawBitmap(b, null, new RectF(left, top, left + b.getWidth(), top + b.getHeight()), p);
	}

	public static void drawImage(Canvas g, int id, int x, int y, int anchor, Paint p) {
		drawImage(g, id, x, y, p, anchor);
	}

	/** Draws the part sx, sy, sw, sh of an image at dx, dy. */
	public static void drawImage(Canvas g, int id, int sx, int sy, int sw, int sh, int dx, int dy,
			int anchor, Paint p) {
		Bitmap b = image(id);
		if (anchor == 1 || anchor == 3) {
			dx -= sw / 2;
			dy -= sh / 2;
		}
		g.drawBitmap(b, new Rect(sx / beiLv, sy / beiLv, (sx + sw) / beiLv, (sy + sh) / beiLv),
				new Rect(dx / beiLv, dy / beiLv, (dx + sw) / beiLv, (dy + sh) / beiLv), p);
	}

	/** Draws an image turned by angle degrees and scaled by scaleX, scaleY about its anchor. */
	public static void drawImage(Canvas g, Paint p, int id, int x, int y, int anchor, int angle,
			float scaleX, float scaleY) {
		Bitmap b = image(id);
		Matrix m = new Matrix();
		if (anchor == 1 || anchor == 3) {
			m.setTranslate(-b.getWidth() / 2f, -b.getHeight() / 2f);
		}
		m.postScale(scaleX, scaleY);
		m.postRotate(angle);
		m.postTranslate(x / (float) beiLv, y / (float) beiLv);
		g.drawBitmap(b, m, p);
	}

	public static void drawTranImg(Canvas g, int id, int x, int y, Paint p, int anchor, int angle) {
		drawImage(g, p, id, x, y, anchor, angle, 1, 1);
	}

	/** Blits the whole buffer onto the screen, stretched to w x h. */
	public static void drawImage(Canvas g, Bitmap b, Paint p, int w, int h) {
		drawImage(g, b, p, 0, 0, w, h);
	}

	/** Blits the whole buffer onto the screen shifted by dx, dy. */
	public static void drawImage(Canvas g, Bitmap b, Paint p, int dx, int dy, int w, int h) {
		g.drawBitmap(b, null, new Rect(dx, dy, dx + w, dy + h), p);
	}

	public static void drawString(String s, int x, int y, Canvas g, Paint p) {
		g.drawText(s, x / (float) beiLv, y / (float) beiLv, p);
	}

	public static void drawString(String s, Canvas g, int color, int x, int y, Paint p) {
		setColor(p, color);
		drawString(s, x, y, g, p);
	}

	public static void drawString(Canvas g, Paint p, String s, int color, float x, float y, int anchor) {
		setColor(p, color);
		if ((anchor & 1) != 0) {
			x -= getStrW(s, p) / 2f;
		}
		g.drawText(s, x / beiLv, y / beiLv, p);
	}

	/** Sets an opaque colour from 0xRRGGBB. */
	public static void setColor(Paint p, int rgb) {
		p.setColor(0xff000000 | rgb);
	}

	/** Sets 0xRRGGBB with the alpha byte of alpha (0xAA000000). */
	public static void setColor(Paint p, int rgb, int alpha) {
		p.setColor((alpha & 0xff000000) | (rgb & 0xffffff));
	}

	public static void fillRect(Canvas g, Paint p, int x, int y, int w, int h) {
		g.drawRect(x / (float) beiLv, y / (float) beiLv, (x + w) / (float) beiLv, (y + h) / (float) beiLv, p);
	}

	public static void qy_fillRect(Canvas g, Paint p, int color, int x, int y, int w, int h) {
		setColor(p, color);
		fillRect(g, p, x, y, w, h);
	}

	public static void qy_drawRect(Canvas g, Paint p, int color, int x, int y, int w, int h) {
		setColor(p, color);
		p.setStyle(Paint.Style.STROKE);
		fillRect(g, p, x, y, w, h);
		p.setStyle(Paint.Style.FILL);
	}

	/** Width of a text in design pixels. */
	public static int getStrW(String s, Paint p) {
		return (int) p.measureText(s) * beiLv;
	}

	/** A random whole number from min to max, both included. */
	public static int getRandom(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/** Direction of the vector dx, dy in whole degrees 0..359; y points down, 0 is to the right. */
	public static int getAngle(int dx, int dy) {
		return getAngle((int) Math.round(Math.toDegrees(Math.atan2(dy, dx))));
	}

	/** An angle wrapped into 0..359. */
	public static int getAngle(int angle) {
		return (angle % 360 + 360) % 360;
	}

	/** sin(angle) times 65536: shifting a product right by 16 gives pixels. */
	public static int sineTimes65536(int angle) {
		return SIN[getAngle(angle)];
	}

	public static int cosineTimes65536(int angle) {
		return COS[getAngle(angle)];
	}

	/** Whether the point px, py lies in the rectangle x, y, w, h. */
	public static boolean isHit(int px, int py, int x, int y, int w, int h) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/** Whether two rectangles overlap. */
	public static boolean isHit(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * Whether the knob at x, y (radius r, which does not move its centre) lies within radius cr of
	 * the stick's centre cx, cy.
	 */
	public static boolean isHitRound(int x, int y, int r, int cx, int cy, int cr) {
		return getXYlength(x, y, cx, cy) <= cr;
	}

	/** The point at distance r from cx, cy toward the finger at x, y (radius r2). */
	public static Point getRoundXY(int cx, int cy, int r, int x, int y, int r2) {
		double len = Math.hypot(x - cx, y - cy);
		return new Point(cx + (int) Math.round((x - cx) * r / len), cy + (int) Math.round((y - cy) * r / len));
	}

	public static int getXYlength(int x1, int y1, int x2, int y2) {
		return (int) Math.hypot(x2 - x1, y2 - y1);
	}
}
