/*
 * Holds one player box tied to a Box2D body. While alive, update advances a back-and-forth walk
 * animation and plays a step sound; once dead, it counts down a death timer instead. render draws
 * the current skin frame at the body's position and angle. The frame counter keeps 8 fractional
 * bits, so frame >> 8 indexes Art.player[Art.SKIN], and a bad skin index is caught and reset to
 * skin 0 rather than thrown. flip mirrors every frame of the current skin in the shared Art
 * sprites.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.physics.box2d.Body;
import com.cymevio.fruitbox.screen.JumpLevelSelectScreen;
import com.cymevio.fruitbox.screen.JumpRankingScreen;
import com.cymevio.fruitbox.screen.JumpScreen;
import com.cymevio.fruitbox.screen.JumpWorldSelectScreen;

public class BoxPlayer {
	public int							width, height;
	public Body							body;
	/**
	 * frame is fixed point with 8 fractional bits; timeDead drops by one per update once dead.
	 */
	public int							frame, timeDead;
	public float[]						color;
	public boolean						dead, flippedX;
	public int							sndStep, frameDir;

	public BoxPlayer(int w, int h, Body b, boolean isDead) {
		width = w;
		height = h;
		body = b;

		frame = 0;
		// render turns this into alpha timeDead / 160, so a dead box starts at about 0.56 opacity
		// and fades from there.
		timeDead = 90;
		color = new float []{1, 1, 1};

		dead = isDead;
		// Dead boxes are tinted dark red instead of drawn untinted.
		if (dead) color = new float []{0.5f, 0, 0};

		sndStep = 0;
		frameDir = 1;
		flippedX = false;
	}

	public void update() {
		if (dead) timeDead--;
		else {
			sndStep++;
			// The step sound plays on every eighth update, except on the world-select,
			// level-select and ranking screens.
			if (sndStep % 8 == 0 && !(TapNcrashApp.screen instanceof JumpWorldSelectScreen ||
					TapNcrashApp.screen instanceof JumpLevelSelectScreen ||
					TapNcrashApp.screen instanceof JumpRankingScreen))
				Sounds.play(Sounds.step);
			try {
				// 64 is a quarter frame, so each sprite frame stays for four updates.
				frame += (frameDir * 64);
				if (frameDir > 0) {
					// Ping-pong: with 4 frames, frame reaches 1024, 1024 >> 8 = 4 >= 4, so it is
					// clamped to 768 (frame 3) and the direction turns negative.
					if (frame >> 8 >= Art.player[Art.SKIN].length) {
						frame = (Art.player[Art.SKIN].length - 1) << 8;
						frameDir = -frameDir;
					}
				} else {
					if (frame >> 8 < 0) {
						frame = 0;
						frameDir = -frameDir;
					}
				}
			} catch (Exception ie) {
				// An out-of-range Art.SKIN makes the array access throw, so the animation restarts
				// on skin 0.
				frame = 0;
				frameDir = 1;
				Art.SKIN = 0;
			}
		}
	}

	public void render() {
		float x = body.getPosition().x / JumpScreen.scale;
		float y = body.getPosition().y / JumpScreen.scale;
		float alpha = (timeDead / 160f);
		if (!dead) alpha = 1;
		// If drawing threw, the skin is reset when out of range and frame goes to 0, then the draw
		// is tried once more.
		if (!drawPlayer(x, y, alpha)) {
			if (Art.SKIN >= Art.player.length || Art.SKIN < 0) Art.SKIN = 0;
			frame = 0;
			drawPlayer(x, y, alpha);
		}
	}

	private boolean drawPlayer(float x, float y, float alpha) {
		boolean ret = true;
		try {
			// The sprite is drawn 5% larger than the box, centred on the body position and rotated
			// by the body angle converted from radians to degrees.
			Art.player[Art.SKIN][frame >> 8].setOrigin(width / 2f, height / 2f);
			Art.player[Art.SKIN][frame >> 8].setSize(width * 1.05f, height * 1.05f);
			Art.player[Art.SKIN][frame >> 8].setOrigin(width / 2f, height / 2f);
			Art.player[Art.SKIN][frame >> 8].setColor(color[0], color[1], color[2], alpha);
			Art.player[Art.SKIN][frame >> 8].setPosition(x -
					Art.player[Art.SKIN][frame >> 8].getWidth() / 2, y -
					Art.player[Art.SKIN][frame >> 8].getHeight() / 2);
			Art.player[Art.SKIN][frame >> 8].setRotation((float) Math.toDegrees(body.getAngle()));
			Art.player[Art.SKIN][frame >> 8].draw(Art.spriteBatch);
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	public void flip() {
		try {
			for (int i = 0; i < Art.player[Art.SKIN].length; i++)
				Art.player[Art.SKIN][i].flip(true, false);
			flippedX = !flippedX;
		} catch (Exception e) {}
	}
}
