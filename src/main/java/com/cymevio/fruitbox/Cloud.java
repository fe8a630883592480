/*
 * Drifting cloud whose position keeps 8 fractional bits. update adds the velocity each tick, and
 * render draws the shared Art.clouds sprite at x >> 8, y >> 8.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.math.MathUtils;

public class Cloud {
	public int	x, y, vx, vy, type;
	public float	scale, alpha;

	public Cloud(int x, int y, int vx, int vy, int type) {
		this.x = x;
		this.y = y;
		this.vx = vx;
		this.vy = vy;
		this.type = type;
		// Scale falls in 0.3 to 1.0 and alpha in 0.5 to 1.0.
		scale = MathUtils.random(0.7f) + 0.3f;
		alpha = MathUtils.random(0.5f) + 0.5f;
	}

	public Cloud(int x, int y, int vx, int type) {
		this(x, y, vx, 0, type);
	}

	public void update() {
		x += vx;
		y += vy;
	}

	public void render() {
		Art.clouds.setScale(scale);
		Art.clouds.setColor(1, 1, 1, alpha);
		Art.clouds.setPosition(x >> 8, y >> 8);
		Art.clouds.draw(Art.spriteBatch);
	}
}
