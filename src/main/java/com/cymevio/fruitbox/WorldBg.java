/*
 * Models one world icon on a selection map. update moves its angle each step, and render draws it
 * with shared Art sprites through Art.spriteBatch, so render must run while that batch is begun. A
 * normal icon swings in a wobble that dies down to 0, while a star icon spins without stopping.
 * The icon shows medals ranked by death count, either a lock with its value or the world number,
 * and a stacked icon for each enabled mode.
 */
package com.cymevio.fruitbox;

import com.cymevio.fruitbox.screen.JumpScreen;

public class WorldBg {
	public int x, y;
	public float angleSpeed, angle, angleLimit;
	private String worldNum;
	public int lockValue;
	public int dead;
	public boolean putOver;
	public boolean[] modes;
	private int countModes;
	public boolean locked;
	public boolean star;
	
	private String lockValueString;
	
	public WorldBg(int x, int y, int worldNum, int dead, 
			boolean noAngle, 
			boolean locked, int lockValue, boolean star,
			boolean[] modes) {
		this.x = x;
		this.y  = y;
		this.angleSpeed  = 6.0f;
		// The starting swing is 25 to 44 degrees, because randMinMax excludes its upper bound.
		this.angleLimit = Tools.randMinMax(25, 45);
		this.angle = this.angleLimit;
		this.worldNum  = worldNum+"";
		this.lockValue  = lockValue;
		this.dead  = dead;
		this.putOver = false;
		// A null modes array becomes three disabled modes; an array that is passed in is kept by
		// reference.
		if(modes == null) {
			this.modes  = new boolean[3];
			for(int i = 0 ; i < this.modes.length; i++) {
				this.modes[i] = false;
			}			
		} else {
			this.modes = modes;
		}
		// Counted once here, so later changes to modes do not move where the mode icons stack.
		countModes = countModes();
		if(noAngle) {
			this.angleLimit  = 0;
			this.angle = this.angleLimit;
		}
		this.locked  = locked;
		this.star = star;
		this.lockValueString = this.lockValue+"";
	}
	
	public WorldBg(int x, int y, int worldNum, int dead) {
		this(x, y, worldNum, dead, false, false, 0, false, null);
	}
	
	public void update() {
		
		if(star) {
			angle += 2;
			if(angle > 360) {
				angle -= 360;
			}
		} else {
			// Each time the angle passes a limit, it is clamped, the limit shrinks by 4 and the
			// direction flips. With limit 30 and speed 6, it turns at -30, then at 26, then at
			// -22, until the limit reaches 0 and the icon rests at 0.
			angle -= this.angleSpeed;
			if(angle < -this.angleLimit) {
				angle = -this.angleLimit;
				this.angleLimit -= 4;
				this.angleSpeed = -this.angleSpeed;
			} else if(angle > this.angleLimit) {
				angle = this.angleLimit;
				this.angleLimit -= 4;
				this.angleSpeed = -this.angleSpeed;
			}
			if(this.angleLimit <= 0) {
				this.angleLimit = 0;
				angle = 0;
			}
		}
	}
	
	public void render(boolean selected) {
		if(selected) {
			// The Art sprites are shared by every icon, so tint and transforms are set again on
			// each draw.
			Art.worldBg.setColor(0, 1, 1, 1);
		} else {
			Art.worldBg.setColor(1, 1, 1, 1);
		}
		if(star) {
			Art.star.setSize(64, 64);
			Art.star.setOrigin(32, 32);
			Art.star.setPosition(x, y);
			Art.star.setRotation(angle);
			Art.star.draw(Art.spriteBatch);				
		} else {
			Art.worldBg.setPosition(x, y);
			Art.worldBg.setRotation(-angle);
			Art.worldBg.draw(Art.spriteBatch);	
			
			// A locked icon or a negative dead value skips the medals.
			if(dead >= 0 && !locked) {
				// rank is 3 for 0 deaths, 2 up to 3, 1 up to 9, 0 up to 15 and -1 above that.
				// Medal i is opaque when rank is at least i and half alpha otherwise, so 5 deaths
				// lights medals 0 and 1.
				int rank = -1;
				if(dead == 0)
					rank = 3;
				else if(dead <= 3)
					rank = 2;
				else if(dead <= 9)
					rank = 1;
				else if(dead <= 15)
					rank = 0;
	
				for(int i = 0; i < Art.medals.length; i++) {
					float alpha = 0.5f;
					if(rank >= i)
						alpha = 1;
					Art.medals[i].setColor(alpha, alpha, alpha, alpha);
					Art.medals[i].setSize(32,32);
					Art.medals[i].setOrigin(32, 16);
					
					Art.medals[i].setPosition(x+64-10, y-8+i*16);
					Art.medals[i].setRotation(-angle);
					Art.medals[i].draw(Art.spriteBatch);				
				}
			}
			
			if(locked) {
				Art.lock.setPosition(x, y);
				Art.lock.setRotation(-angle+90);
				Art.lock.draw(Art.spriteBatch);
				if(lockValue >= 0 && JumpScreen.darky == 0) {
					// The batch is ended before each rotateSpritebatch call and begun after it,
					// and rotateSpritebatch is called again with 0 before sprite drawing resumes.
					Art.spriteBatch.end();
					Art.rotateSpritebatch(angle/34.0f+90.0f);					
					Art.spriteBatch.begin();				
					// The text shifts by 10 for values above 9. It is drawn only when lockValue is
					// not negative and JumpScreen.darky is 0.
					Art.drawText(y+24-(lockValue > 9 ? 10 : 0), Tools.WIDTH-x-30-480, lockValueString, 0.5f, 1, 0.3f, 0.3f);
					Art.spriteBatch.end();
					Art.rotateSpritebatch(0.0f);					
					Art.spriteBatch.begin();
				}
			} else {
				Art.spriteBatch.end();
				Art.rotateSpritebatch(angle/34.0f+90.0f);					
				Art.spriteBatch.begin();				
				Art.drawText(y+24-(worldNum.length() > 1 ? 10 : 0), Tools.WIDTH-x-48-480, worldNum, 0.8f, 1, 1, 1);
				Art.spriteBatch.end();
				Art.rotateSpritebatch(0.0f);					
				Art.spriteBatch.begin();
			}

			// Enabled modes stack downward from countModes * 22 above y, so with two enabled the
			// first sits at y+44 and the second at y+22.
			int c = countModes;
			for(int i = 0; i < modes.length; i++) {
				if(!locked && modes[i]) {
					Art.modes[i].setPosition(x-6, y+c*22);
					Art.modes[i].setRotation(-angle);
					Art.modes[i].draw(Art.spriteBatch);
					c--;
				}
			}
		}
	}
	
	private int countModes() {
		int cmpt = 0;
		for(int i = 0 ; i < modes.length; i++) {
			if(modes[i]) {
				cmpt ++;	
			}
		}
		return cmpt;
	}
	
	/**
	 * Tests a 64 by 64 box from the icon's position, edges included.
	 */
	public boolean isTouched(int x, int y) {
		return Tools.pointInZone(x, y, this.x, this.y , 64, 64);
	}
	
	/**
	 * Draws with a translucent cyan tint and then restores white, because the sprite is shared
	 * with every other icon.
	 */
	public void renderSelected() {
		Art.worldBg.setColor(0, 1, 1, 0.75f);
		Art.worldBg.setPosition(this.x, this.y);
		Art.worldBg.setRotation(-angle);	
		Art.worldBg.draw(Art.spriteBatch);
		Art.worldBg.setColor(1, 1, 1, 1);
	}


}
