/*
 * A rainbow image at a fixed spot that fades a little on each update and is drawn with the sprite
 * of the current skin.
 */
package com.cymevio.fruitbox;

public class Rainbow {
	
	public float x, y;
	public float alpha;
	
	public Rainbow (float x, float y) {
		this.x = x;
		this.y = y;
		
		alpha = 1f;
	}
	
	public void update() {
		// Steps of 0.03 take 34 updates to fall below 0, after which alpha stays clamped at 0.
		alpha -= 0.03f;
		if (alpha < 0) {
			alpha = 0;
		}
	}
	
	public void render() {
		
		// If the current skin has no usable rainbow sprite, the skin is reset to 0 and the draw is
		// tried again.
		if (!drawRainbow()) {
			Art.SKIN = 0;
			drawRainbow();
		}
	}
	
	private boolean drawRainbow() {
		try {
			Art.rainbow[Art.SKIN].setSize(12, 7);
			Art.rainbow[Art.SKIN].setColor(1f, 1f, 1f, alpha);
			Art.rainbow[Art.SKIN].setPosition(x, y);
			Art.rainbow[Art.SKIN].draw(Art.spriteBatch);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
