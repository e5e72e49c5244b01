/*
 * One bullet's position, angle and style, drawn each frame and played through an explosion
 * sequence once it is marked dead. The static tables are indexed by bulletID and hold nine entries
 * each.
 */
package com.pellavio.contract;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class Bullet
{
	public Point XY = new Point();
	public int angle,bulletTime = 1;
	public byte bulletID = 0; // 子弹样式
	private byte dieIndex=0;
	public boolean isRock = false,isdie;
	public static final byte bulletSpeed = 30, bulletEnemySpeed = 10; // 子弹速度
	//伤害
	public static final short[] bulletPower = new short[] { 1, 2, 8, 2, 1, 1, 0, 140,		9999 };
	public static final boolean[] isRange = new boolean[] { false, false, true, false, false, false, false, true,		true };
	//boom帧 boom帧顺序参数
	public static final byte[][] boomFrame = new byte[][] {
			{ 0, 1, 2 },
			{ 3, 4, 5, 6 },
			{ 7, 8, 9, 10, 11 },
			{ 0, 1, 2 },
			{ 0, 1, 2 },
			{ 0, 1, 2 },
			{ },
			new byte[] { 23, 24, 25, 26, 27, 28, 29, 29, 29, 29, 29, 29, 29,
					29, 29, 29, 29, 30, 31, 32, 33, 34, 35 },
			new byte[] { 45, 46, 47, 48, 49, 50, 29, 29, 29, 29, 29, 29, 29,
					29, 29, 29, 29, 30, 31, 32, 33, 34, 35 }, };
	public static final short[][] bulletWH = new short[][]{{15,9},{15,12},{48,40},{20,20},{15,12},{15,9},{0,0},{100,100},{0,0}};
	
	//构造参数，x,y,角度
	public Bullet( int x, int y, int anglet ,byte id)
	{
		XY.x=x;XY.y=y;angle = anglet;
		bulletID=id;
		isdie=false;
		dieIndex=0;
	}

	//绘制子弹和爆炸
	public void drawBullet( Canvas g, Paint p )
	{
		if(isdie){
			// Clamps the frame index to the last explosion frame; the image drawn is that frame's
			// value plus 19.
			if(dieIndex>=boomFrame[bulletID].length)dieIndex=(byte) (boomFrame[bulletID].length-1);
			GameInfo.drawImage( g, (boomFrame[bulletID][dieIndex] + 19 ), XY.x,XY.y, p,1);	
			return;
		}
		
		
		// The image index is 12 plus bulletID, except that id 7 cycles through eight images and id
		// 8 through nine; id 7 at bulletTime 10 gives 12+7+15+2 = 36.
		GameInfo.drawTranImg( g, 12+
				(bulletID == 7?
				bulletID + 15 + (bulletTime)% 8:
					(bulletID == 8?
					bulletID + 35 + (bulletTime)% 9:
						bulletID)), XY.x, XY.y ,p, 1,angle);
		
		// Wraps the animation counter back to 1 before it grows large.
		bulletTime++; if(bulletTime>50000)bulletTime=1;
	}
	//爆炸处理
	public boolean dieRun()
	{
		// Advances one explosion frame per call and returns true once past the last one, resetting
		// the index to 0.
		if(isdie){
			dieIndex++;
			if(dieIndex>=boomFrame[bulletID].length){
				dieIndex=0;
				return true;
			}
		}
		return false;
	}
	
	public boolean isRock()
	{
		// Reports a pending isRock flag once and then clears it.
		if(isRock){
			isRock=false;
			return true;
		}
		return false;
	}
}
