/*
 * Floor tile that, once canUpdate is set, plays forward through Art.floor at 96/256 of a frame per
 * tick until it reaches frame 7.
 */
package com.cymevio.fruitbox;

public class Floor {
	public int		x, y, frame;
	public boolean	canUpdate	= false, flipY;

	public Floor(int x, int y, int frame, boolean flipY) {
		this.frame = frame << 8;
		this.x = x;
		this.y = y;
		this.flipY = flipY;
	}

	public void update() {
		if (frame >> 8 < 7 && canUpdate) frame += 96;
	}

	public void render() {
		// Vertical flips are applied before the draw and reverted after it, so the shared
		// Art.floor sprites are left as they were.
		if (flipY) {
			Art.floor[frame >> 8].flip(false, true);
			if (frame >> 8 > 0) Art.floor[0].flip(false, true);
		}
		Art.floor[frame >> 8].setPosition(x, y);
		if (frame >> 8 >= 0) Art.floor[frame >> 8].draw(Art.spriteBatch);
		if (flipY) {
			Art.floor[frame >> 8].flip(false, true);
			if (frame >> 8 > 0) Art.floor[0].flip(false, true);
		}
	}
}
