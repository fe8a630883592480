/*
 * A score number that stays in place for 60 updates, then flies toward the point (20, HEIGHT-100)
 * and marks itself over once it passes that height. Position and velocity are 8.8 fixed point
 * (shifted left by 8) and shifted back for drawing.
 */
package com.cymevio.fruitbox;

public class ShowScore {
	
	public String value;
	public int x, y;
	public int vx, vy;
	public int time;
	public boolean over;
	public int color;
	
	public int intValue;
	
	public ShowScore(int x, int y, int value, int color) {
		this.value = value+"";
		this.x = x << 8;
		this.y = y << 8;
		
		vx = 0;
		vy = 0;
		
		time = 60;
		over = false;
		
		this.color = color;
		intValue = value;
	}
	
	public void update() {
		x += vx;
		y += vy;
		
		if (time > 0) {
			time--;
		}
		
		if (time == 0) {
			if (vx == 0 && vy == 0) {
				int x1 = x >> 8;
				int y1 = y >> 8;
				
				int x2 = 20;
				int y2 = Tools.HEIGHT-100;
				
				// The direction is set once, when time reaches 0 and the number is still at rest.
				// The speed is 20 pixels per update, times 256 for fixed point.
				vx = (int)(-Tools.getCos(x1, y1, x2, y2) * 20  * 256);
				vy = (int)(-Tools.getSin(x1, y1, x2, y2) * 20 * 256);
			}
			
			// Only vertical travel ends the flight. A vy of 0 never sets over.
			if (vy > 0) {
				if ((y >> 8) > (Tools.HEIGHT-100)) {
					over = true;
				}
			} else if (vy < 0) {
				if ((y >> 8) < (Tools.HEIGHT-100)) {
					over = true;
				}
			}
		}
	}
	
	public void render() {
		if (color == 0) {
			Art.drawText(x >> 8, y >> 8, value, 0.4f, 1f, 1f, 0f);
		} else {
			Art.drawText(x >> 8, y >> 8, value, 0.4f, 1f, 1f, 1f);
		}
	}

}
