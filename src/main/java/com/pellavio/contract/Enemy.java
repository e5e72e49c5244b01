/*
 * Runs one enemy of a shoot-'em-up: its position, type, life, heading, bullet timer and animation.
 * All per-type behaviour comes from static tables indexed by enemyIndex, including life, speed,
 * steering mode, fire pattern, size and score. The game calls enemyRun once per tick. It advances
 * the frame of the current state and, in STATE_STOP, steers, moves and fires through GameCanvas.
 * drawEnemy renders that same state and frame. setLife only reports death; the state moves to
 * STATE_DIED through setState, which restarts the frame counter. The query methods read state so
 * callers can decide on hits and removal.
 */
package com.pellavio.contract;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class Enemy {

	public static final byte ENEMY_GRAY=0;
	public static final byte ENEMY_GREEN=1;
	public static final byte ENEMY_RED=2;
	public static final byte ENEMY_PURPLE=3;
	public static final byte ENEMY_BLUE=4;
	public static final byte ENEMY_YELLOW=5;
	public static final byte ENEMY_BLACK=6;
	public static final byte ENEMY_HANGMU=7;
	public static final byte ENEMY_XIAOFEIJI=8;
	
	/**
	 * Body animation frames per type, indexed by enemyIndex; drawing adds 70 to an entry to get
	 * the image id passed to GameInfo.
	 */
	private static final byte[][] ENEMYFRAME={{0,1,2,3,4,5,6,7},
		                                      {24,25,26,27},
		                                      {40,41,42,43,44,45,46,47},
		                                      {8,9,10,11,12,13,14,15},
		                                      {28,29,30,31},
		                                      {32,33,34,35,36,37,38,39},
		                                      {72,73},
		                                      {56,57,58,59},
		                                      {48,49,50,51,52,53,54,55},
		                                      };
	
	/**
	 * Death frames: row 1 is used for ENEMY_BLACK and ENEMY_HANGMU, row 0 for every other type.
	 */
	private static final byte[][] ENEMY_DIEFRAME={{74,75,76,77,78,79,80,81},{74,75,76,77,78,79,80,81}};
	
	/**
	 * Frames played in STATE_FLASH, the state ENEMY_YELLOW starts in.
	 */
	private static final byte ENEMY_FLASHFRAME[]={16,17,18,19,20,21,22,23};
	
	public static final byte STATE_STOP=0;
	public static final byte STATE_DIED=1;
	public static final byte STATE_FLASH=2;
	public static final byte STATE_DISA=3;
	
	/**
	 * Shared counter handing each new Enemy a distinct enemyID; once it reaches 999999999 it stays
	 * there, so later enemies share that ID.
	 */
	private static int tempID=0;
	public int enemyID=0;
	
	/** 敌人的类型 */
	public byte enemyIndex=0;
	
	private int myLife=0;
	
	public Point enemyXY=new Point();

	/**
	 * Starting life per type, indexed by enemyIndex.
	 */
	private static final int[] LIFE={3,30,3,1,30,3,200,150,1};
	
	private static final byte BULLET_NO=0;
	
	private static final byte BULLET_ONLY=1;
	
	private static final byte BULLET_THREE=2;
	
	private static final byte BULLET_FIVE=3;
	
	private static final byte BULLET_ZIDAN=4;
	
	private static final byte BULLET_YUEYA=5;
	
	private static final byte BULLET_FEIJI=6;
	
	private static final byte BULLET_HUWANGTANKE=7;

	/**
	 * Maps enemyIndex to a BULLET_ pattern, e.g. ENEMY_RED (2) gives 5, BULLET_YUEYA.
	 */
	private static final byte[] BULLETTYPE={0,1,5,0,2,0,3,7,4};
	
	/**
	 * Shot interval in ticks, indexed by BULLET_ pattern rather than by type; entry 0 is never
	 * read because BULLET_NO skips firing.
	 */
	private final int[] BULLETTIME={0,105,105,105,150,150,60,40};
	
	/**
	 * Pixels moved per tick, per type.
	 */
	private static final int[] ENEMYSPEED={5,2,5,6,4,4,2,2,4};
	
	public static final byte SPEED_LINE=0;
	
	public static final byte SPEED_HERO=1;
	
	public static final byte SPEED_RANDOM=2;

	/**
	 * Steering mode per type: ENEMY_GRAY heads for enemyMoveXY, every other type listed here turns
	 * toward the hero.
	 */
	public static final byte[] SPEEDDIR={0,SPEED_HERO,SPEED_HERO,SPEED_HERO,SPEED_HERO,SPEED_HERO,SPEED_HERO,SPEED_HERO,SPEED_HERO};
	/** 敌人移动的目标点 */
	public Point enemyMoveXY=new Point();
	
	private int bulletTimer = 0;
	/**
	 * Width and height per type, indexed by enemyIndex.
	 */
	public final static short[][] enemyWH ={{42,42},{60,60},{42,42},{42,42},{50,50},{42,42},{80,80},{135,135},{35,35}};
	
	/**
	 * Ticks left until the next steering update; starting at 5, a SPEED_HERO enemy first re-aims
	 * on its fifth tick, then every 20.
	 */
	private byte enemyIntTime=5;
	
	/**
	 * Heading in degrees, fed to the GameInfo sine and cosine tables each tick.
	 */
	private int enemyAngle=0;
	
	/**
	 * Total turn chosen by the SPEED_RANDOM branch, spread over the following ticks.
	 */
	private int tempEnemyAngle=0;
	
	private byte state=STATE_STOP;
	
	/**
	 * Frame counter within the current state; drawEnemy clamps it to the array of that state.
	 */
	private byte frame=0;
	
	public static final byte[] enemyFundRate={15,15,15,15,15,15,15,15,15};
	public static final short[] enemyScore={100,500,200,150,600,300,5000,8000,10};
	
	/**
	 * Random offset applied to the death image of ENEMY_BLACK and ENEMY_HANGMU, set to
	 * GameInfo.getRandom(0,50)-25 per axis.
	 */
	private int boom_X=0;
	private int boom_Y=0;
	
	/**
	 * Aims the first heading from (x,y) at (movex,movey); ENEMY_YELLOW starts in STATE_FLASH, so
	 * canHit is false until its flash frames end.
	 */
	public Enemy(byte index, int x, int y, int movex, int movey) {

		enemyID=tempID;
		tempID++;
		if(tempID>999999999){
			tempID=999999999;
		}
		enemyIndex = index;
		myLife= LIFE[enemyIndex];
		enemyXY.x = x;
		enemyXY.y = y;
		enemyMoveXY.x=movex;
		enemyMoveXY.y=movey;
		enemyAngle=GameInfo.getAngle(movex-x,movey-y);
		if(index==ENEMY_YELLOW){
			state=STATE_FLASH;
		}else{
			state=STATE_STOP;
		}
		if(SPEEDDIR[enemyIndex]==SPEED_RANDOM){
			enemyIntTime=1;
		}
	}
	
	public void enemyRun(Point heroXY, GameCanvas game) {
		if(state==STATE_DIED){
			frame++;
			if(enemyIndex==ENEMY_BLACK||enemyIndex==ENEMY_HANGMU){
				// The 8-frame death row runs three times for these types, so frame must reach 24
				// before STATE_DISA.
				if(frame>=(ENEMY_DIEFRAME[1].length*3)){
					setState(STATE_DISA);
				}
			}else{
				if(frame>=ENEMY_DIEFRAME[0].length){
					setState(STATE_DISA);
				}
			}
		}else if(state==STATE_FLASH){
			frame++;
			if(frame>=ENEMY_FLASHFRAME.length){
				setState(STATE_STOP);
			}
		}else if(state==STATE_STOP){
			frame++;
			if(frame>=ENEMYFRAME[enemyIndex].length){
				frame=0;
			}
			// Re-aims at the hero when the countdown hits zero, then waits 20 ticks.
			if(SPEEDDIR[enemyIndex]==SPEED_HERO){
				enemyIntTime--;
				if(enemyIntTime==0){
					enemyIntTime=20;
					enemyAngle=GameInfo.getAngle(heroXY.x - enemyXY.x,heroXY.y - enemyXY.y);
				}
			}else if(SPEEDDIR[enemyIndex]==SPEED_RANDOM){
				enemyIntTime--;
				// Every 40 ticks picks a new turn that depends on which edge the enemy is within
				// 40 pixels of: x at most 40 or at least 814, y at most 40 or at least 440.
				if(enemyIntTime<=0){
					enemyIntTime=40;
					if(enemyXY.x<=40){ //敌人在左侧边界
						if(enemyXY.y<=40){ //敌人在上侧边界
							tempEnemyAngle=(GameInfo.getRandom(0, 2)==1?-enemyAngle+45:360-enemyAngle+45);
						}else if(enemyXY.y>=440){ //敌人在下侧边界
							tempEnemyAngle=(GameInfo.getRandom(0, 2)==1?-enemyAngle-45:360-enemyAngle-45);
						}else{
							tempEnemyAngle=(GameInfo.getRandom(0, 2)==1?-enemyAngle:360-enemyAngle);
						}
					}else if(enemyXY.x>=814){ //敌人在右侧边界
						if(enemyXY.y<=40){ //敌人在上侧边界
							tempEnemyAngle=(GameInfo.getRandom(0, 2)==1?-enemyAngle+180-45:360-enemyAngle+180-45);
						}else if(enemyXY.y>=440){ //敌人在下侧边界
							tempEnemyAngle=(GameInfo.getRandom(0, 2)==1?-enemyAngle+180+45:360-enemyAngle+180+45);
						}else{
							tempEnemyAngle=(GameInfo.getRandom(0, 2)==1?-enemyAngle+180:360-enemyAngle+180);
						}
					}else{
						if(enemyXY.y<=40){ //敌人在上侧边界
							tempEnemyAngle=(GameInfo.getRandom(0, 2)==1?-enemyAngle+90:360-enemyAngle+90);
						}else if(enemyXY.y>=440){ //敌人在下侧边界
							tempEnemyAngle=(GameInfo.getRandom(0, 2)==1?-enemyAngle+270:360-enemyAngle+270);
						}else{
							tempEnemyAngle=(GameInfo.getRandom(0, 2)==1?GameInfo.getRandom(-90,90):0);
						}
					}
				}
				// Java's % and / truncate toward zero, so a negative turn keeps its sign through
				// the split below.
				tempEnemyAngle=tempEnemyAngle%360;
				// Splits the turn over 20 ticks: at 40 it applies the remainder, then at ticks 39
				// to 21 one nineteenth each; for a turn of 100 that is 100-5*19=5 once, then 5
				// nineteen times, 100 in total.
				if(enemyIntTime==40){
					enemyAngle=(enemyAngle+(tempEnemyAngle-(((tempEnemyAngle)/19)*19))<0?enemyAngle+(tempEnemyAngle-(((tempEnemyAngle)/19)*19))+360:enemyAngle+(tempEnemyAngle/19)>=360?enemyAngle+(tempEnemyAngle-(((tempEnemyAngle)/19)*19))-360:enemyAngle+(tempEnemyAngle-(((tempEnemyAngle)/19)*19)));
				}else if(enemyIntTime>=21){
					enemyAngle=(enemyAngle+(tempEnemyAngle/19)<0?enemyAngle+(tempEnemyAngle/19)+360:enemyAngle+(tempEnemyAngle/19)>=360?enemyAngle+(tempEnemyAngle/19)-360:enemyAngle+(tempEnemyAngle/19));
				}
			}else{
				enemyAngle=GameInfo.getAngle(enemyMoveXY.x-enemyXY.x,enemyMoveXY.y-enemyXY.y);
			}
			// Sine and cosine come scaled by 65536, so speed times the value shifted right 16
			// gives whole pixels; speed 5 at angle 0 with cosine 65536 moves 5 pixels in x.
			int sinB=GameInfo.sineTimes65536(enemyAngle);
			int cosB=GameInfo.cosineTimes65536(enemyAngle);
			enemyXY.x+=(ENEMYSPEED[enemyIndex]*cosB)>>16;
			enemyXY.y+=(ENEMYSPEED[enemyIndex]*sinB)>>16;
			// Fires only while within -20..874 horizontally and -20..500 vertically.
			if(enemyXY.x>=-20&&enemyXY.x<=874&&enemyXY.y>=-20&&enemyXY.y<=500){
				if(BULLETTYPE[enemyIndex]!=BULLET_NO){
					// The timer counts up each tick and fires once it exceeds the interval, so an
					// interval of 105 gives one shot every 107 ticks.
					if(bulletTimer>BULLETTIME[BULLETTYPE[enemyIndex]]) {
						bulletTimer = 0;
						int bulletAngle=GameInfo.getAngle(heroXY.x - enemyXY.x,heroXY.y - enemyXY.y);
						if (BULLETTYPE[enemyIndex] == BULLET_ONLY) {
							// 单发子弹
							game.addEnemyBullet((byte) 4,enemyXY,bulletAngle ) ;
						}else if(BULLETTYPE[enemyIndex] == BULLET_THREE){
							// Three-way spread: the aimed shot plus 30 degrees either side, each
							// wrapped through GameInfo.getAngle.
							game.addEnemyBullet((byte) 4,enemyXY,GameInfo.getAngle(bulletAngle-30) ) ;
							game.addEnemyBullet((byte) 4,enemyXY,bulletAngle ) ;
							game.addEnemyBullet((byte) 4,enemyXY,GameInfo.getAngle(bulletAngle+30) ) ;
						} else if (BULLETTYPE[enemyIndex] == BULLET_FIVE) {
							game.addEnemyBullet((byte) 4,enemyXY,GameInfo.getAngle(bulletAngle-60) ) ;
							game.addEnemyBullet((byte) 4,enemyXY,GameInfo.getAngle(bulletAngle-30) ) ;
							game.addEnemyBullet((byte) 4,enemyXY,bulletAngle ) ;
							game.addEnemyBullet((byte) 4,enemyXY,GameInfo.getAngle(bulletAngle+30) ) ;
							game.addEnemyBullet((byte) 4,enemyXY,GameInfo.getAngle(bulletAngle+60) ) ;
						}else if(BULLETTYPE[enemyIndex]==BULLET_ZIDAN){
							game.addEnemyBullet((byte) 6,enemyXY,GameInfo.getAngle(bulletAngle	)) ;
						}else if(BULLETTYPE[enemyIndex]==BULLET_YUEYA){
							game.addEnemyBullet((byte) 5,enemyXY,GameInfo.getAngle(bulletAngle	)) ;
						}else if(BULLETTYPE[enemyIndex]==BULLET_FEIJI){
							// Instead of a bullet, adds an ENEMY_XIAOFEIJI 60 pixels off in each
							// axis, with a random move target.
							GameCanvas.enemyVer.addElement(new Enemy(Enemy.ENEMY_XIAOFEIJI, enemyXY.x+(GameInfo.getRandom(1,3)==2?60:(-60)), enemyXY.y+(GameInfo.getRandom(1,3)==2?60:(-60)), GameInfo.getRandom(-100,100),GameInfo.getRandom(-100,100)));
						}else if(BULLETTYPE[enemyIndex]==BULLET_HUWANGTANKE){
							// A roll of 25 or more spawns an ENEMY_XIAOFEIJI 100 pixels off;
							// otherwise fires the five-way spread.
							if(GameInfo.getRandom(0,99)>=25){
								GameCanvas.enemyVer.addElement(new Enemy(Enemy.ENEMY_XIAOFEIJI, enemyXY.x+(GameInfo.getRandom(1,2)==2?100:(-100)), enemyXY.y+(GameInfo.getRandom(1,2)==2?100:(-100)), GameInfo.getRandom(-100,100),GameInfo.getRandom(-100,100)));
							}else{
								game.addEnemyBullet((byte) 4,enemyXY,GameInfo.getAngle(bulletAngle-60) ) ;
								game.addEnemyBullet((byte) 4,enemyXY,GameInfo.getAngle(bulletAngle-30) ) ;
								game.addEnemyBullet((byte) 4,enemyXY,bulletAngle ) ;
								game.addEnemyBullet((byte) 4,enemyXY,GameInfo.getAngle(bulletAngle+30) ) ;
								game.addEnemyBullet((byte) 4,enemyXY,GameInfo.getAngle(bulletAngle+60) ) ;
							}
						}
					}else {
						bulletTimer++;
					}
				}
			}
		}
	}
	
	/** 判断敌人生命值 */
	public boolean setLife(int life) {
		// Subtracts damage and returns true whenever life is at or below zero, on every later call
		// too; the caller must change the state.
		myLife -= life;
		if (myLife <= 0) {
			// 敌人死亡
			return true;
		}
		return false;
	}
	
	/**
	 * Cleared the first time isTaphrogenic() sees the enemy dead.
	 */
	private boolean isTaphrogenic=true;
	
	public void drawEnemy(Canvas g, Paint p) {
		// Nothing is drawn in STATE_DISA; every other state clamps frame before using it as an
		// index.
		if (state!=STATE_DISA) {
			if(state==STATE_DIED){
				if(enemyIndex==ENEMY_BLACK||enemyIndex==ENEMY_HANGMU){
					// Picks a new offset at the start of each 8-frame cycle, so the explosion
					// jumps position each repeat.
					if(frame%ENEMY_DIEFRAME[1].length==0){
						if(frame/ENEMY_DIEFRAME[1].length>=2){
							boom_X=0;
							boom_Y=0;
							
						}
						boom_X=GameInfo.getRandom(0,50)-25;
						boom_Y=GameInfo.getRandom(0,50)-25;
					}
					// Caps frame at 39 so the byte counter stays in range.
					if(frame>=(ENEMY_DIEFRAME[1].length*5)){
						frame=(byte)(ENEMY_DIEFRAME[1].length*5-1);
					}
				}else{
					if(frame>=ENEMY_DIEFRAME[0].length){
						frame=(byte)(ENEMY_DIEFRAME[0].length-1);
					}
				}
			}else if(state==STATE_FLASH){
				if(frame>=ENEMY_FLASHFRAME.length){
					frame=(byte)(ENEMY_FLASHFRAME.length-1);
				}
			}else{
				if(frame>=ENEMYFRAME[enemyIndex].length){
					frame=(byte)(ENEMYFRAME[enemyIndex].length-1);
				}
			}
			if(state==STATE_STOP){
				int angle=enemyAngle;
				// Draws the body frame rotated by the heading; ENEMY_HANGMU gets image 130 drawn
				// on top at the same angle.
				GameInfo.drawTranImg(g,70+ENEMYFRAME[enemyIndex][frame],enemyXY.x,enemyXY.y,p, 1,angle);
				if(enemyIndex==ENEMY_HANGMU){
					GameInfo.drawTranImg(g,130,enemyXY.x,enemyXY.y,p,1,angle);
				}
			}else if(state==STATE_DIED){
				if(enemyIndex==ENEMY_BLACK||enemyIndex==ENEMY_HANGMU){
					// Frame modulo 8 repeats the death row across the longer count.
					GameInfo.drawImage(g, 70+ENEMY_DIEFRAME[1][frame%ENEMY_DIEFRAME[1].length], enemyXY.x+boom_X, enemyXY.y+boom_Y, p,1);
				}else{
					GameInfo.drawImage(g, 70+ENEMY_DIEFRAME[0][frame], enemyXY.x, enemyXY.y, p,1);
				}
			}else if(state==STATE_FLASH){
				GameInfo.drawImage(g, 70+ENEMY_FLASHFRAME[frame], enemyXY.x, enemyXY.y, p,1);
			}
			
		}
	}
	
	public void setState(byte newState) {
		// Restarting at 0 lets each new state play its animation from its first image.
		frame=0;
		state=newState;
	}
	
	public boolean hastohit(){
		// True only in STATE_STOP, the same as canHit.
		return state==STATE_STOP;
	}
	
	public boolean canHit(){
		boolean isAttack=false;
		if(state==STATE_STOP){
			isAttack=true;
		}
		return isAttack;
	}
	
	public boolean isDisa(){
		return state==STATE_DISA;
	}
	
	public boolean isDied(){
		return state==STATE_DIED;
	}
	
	public boolean isRock(){
		// True while an ENEMY_HANGMU or ENEMY_BLACK is playing its death animation.
		return (enemyIndex==ENEMY_HANGMU||enemyIndex==ENEMY_BLACK)&&state==STATE_DIED;
	}
	
	public boolean isTaphrogenic(){
		// Returns true on the first call after the enemy dies and false after that, because the
		// flag is never reset.
		boolean is=false;
		if(isDied()&&isTaphrogenic){
			isTaphrogenic=false;
			is=true;
		}
		return is;
	}
}
