/*
 * A short-lived particle launched with a random velocity and pulled by constant gravity, downward
 * or to the left, while it shrinks until marked unused. Position and velocity are 8.8 fixed point.
 * render tints the shared sparkle sprite from one of two color tables, or draws a medal image when
 * a medal index is set.
 */
package com.cymevio.fruitbox;

public class Sparkle {
	
	public int x, y;
	public boolean used;
	public int color;
	public float scale;
	
	public float speed;
	public int gravityDirection;
	public int vx, vy;
	
	/**
	 * Tints indexed by color, used when gravity is not LEFT.
	 */
	float colors[][] = {{1f, 0f, 0f}, {1f, 0.7f, 0f}, {1f, 1f, 0f}};
	/**
	 * Three tints per skin, indexed by Art.SKIN and then by color, used for LEFT-gravity sparkles.
	 */
	float colorsSparkle[][][] = 
			{{{0.93333334f, 0.34509805f, 0.13333334f}, {0.99215686f, 0.3764706f, 0.15294118f}, {0.99607843f, 0.54901963f, 0.3882353f}},
				{{1f, 1f, 0f}, {0f, 1f, 0f}, {0f, 0.5019608f, 1f}},
				{{0.8901961f, 0f, 0f}, {0.6901961f, 0.22352941f, 0.22352941f}, {1f, 0.2784314f, 0.2784314f}},
				{{0.8901961f, 0f, 0f}, {0.6901961f, 0.22352941f, 0.22352941f}, {1f, 0.2784314f, 0.2784314f}},
				{{1f, 0.64705884f, 0.90588236f}, {0.8627451f, 0.5254902f, 0.77254903f}, {1f, 0.78431374f, 0.9411765f}},
				{{0.12156863f, 0.6627451f, 0.8745098f}, {0.28627452f, 0.5372549f, 0.63529414f}, {0.30588236f, 0.78039217f, 0.93333334f}},
				{{1f, 0.64705884f, 0.90588236f}, {0.8627451f, 0.5254902f, 0.77254903f}, {1f, 0.78431374f, 0.9411765f}}
			};

	/**
	 * Index into Art.medals, or -1 for a plain sparkle.
	 */
	public int medal;
	
	public Sparkle (int x, int y, float speed, int gravityDirection, int medal) {
		this.x = x;
		this.y = y;
		this.used = true;
		this.scale = 1f;
		
		// DOWN starts with vy between -8 and -1 pixels and a small sideways drift. LEFT starts
		// with vx between 1 and 8 pixels. Any other direction leaves both at 0.
		if (gravityDirection == Tools.DOWN) {
			vy = Tools.randMinMax(-8 << 8, -1 << 8);
			vx = Tools.randMinMax(-2 << 8, 2 << 8);
		} else if (gravityDirection == Tools.LEFT) {
			vy = Tools.randMinMax(-2 << 8, 2 << 8);
			vx = Tools.randMinMax(1 << 8, 8 << 8);
		}
		
		// color
		color = Tools.randMinMax(0, 3);
		
		this.speed = speed;
		this.gravityDirection = gravityDirection;
		this.medal = medal;
	}
	
	public Sparkle (int x, int y) {
		this(x, y, 0.05f, Tools.DOWN);
	}
	
	public Sparkle (int x, int y, float speed, int gravityDirection) {
		this(x, y, speed, gravityDirection, -1);
	}
	
	public void update() {
		
		if (gravityDirection == Tools.DOWN) {
			// Gravity adds 60 per update, about 0.23 pixels in fixed point.
			vy += 30*2;
		} else if (gravityDirection == Tools.LEFT) {
			vx -= 30*2;
		}
		
		x += vx;
		y += vy;
		
		// At the default speed of 0.05, scale runs out after about 20 updates.
		scale -= speed;
		
		if (scale <= 0) {
			used = false;
		}
		
		// Passing x = HEIGHT pixels also retires the sparkle.
		if (x >> 8 > Tools.HEIGHT) {
			used = false;
		}
		
	}
	
	public void render() {
		
		if (used) {
			if (medal == -1) {
				Art.sparkle.setPosition(x >> 8, y >> 8);
				
				if (gravityDirection != Tools.LEFT) {
					Art.sparkle.setColor(colors[color][0], colors[color][1], colors[color][2], 1f);
				} else {
					// An out-of-range skin is reset to 0. The bound is the player skin count, so
					// colorsSparkle needs a row per skin.
					if (Art.SKIN < 0 || Art.SKIN >= Art.player.length) {
						Art.SKIN = 0;
					}
					Art.sparkle.setColor(colorsSparkle[Art.SKIN][color][0], colorsSparkle[Art.SKIN][color][1], colorsSparkle[Art.SKIN][color][2], 1f);
				}
				Art.sparkle.setScale(scale);
				Art.sparkle.draw(Art.spriteBatch);
			} else {
				// Medal sparkles ignore color and scale and are drawn at a fixed 12 by 12.
				Art.medals[medal].setPosition(x >> 8, y >> 8);
				Art.medals[medal].setSize(12, 12);
				Art.medals[medal].draw(Art.spriteBatch);
			}
		}
		
	}

}
