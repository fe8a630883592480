/*
 * A smoke puff at a fixed point whose scale shrinks by 0.02 per update. It is drawn with the
 * shared smoke sprite at twice that scale.
 */
package com.cymevio.fruitbox;

public class Smoke {
	
	public int x, y;
	public float scale;

	public Smoke(int x, int y, float scale) {
		this.x = x;
		this.y = y;
		this.scale = scale;
	}
	
	public Smoke(int x, int y) {
		this(x, y, 1f);
	}
	
	public void update() {
		scale -= 0.02f;
	}
	
	public void render() {
		Art.smoke.setScale(scale*2f);
		Art.smoke.setPosition(x, y);
		Art.smoke.draw(Art.spriteBatch);
	}

}
