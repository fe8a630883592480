/*
 * Pairs a physics body with a width, height and type flags, and draws it with a hedge sprite
 * picked from the floor, wall or wood sheet, or the default sheet. update advances a fixed-point
 * frame counter, and render reads its whole part to choose the tile, so Art.loadGFX must have run
 * before either is used.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.cymevio.fruitbox.screen.JumpScreen;

public class Box {
	
	public Body body;
	/**
	 * The constructors leave this null; it must be assigned before intersect is called.
	 */
	public Rectangle hitbox;
	public int width, height, frame, angle;
	public boolean selected, canUpdate, isFloor, isWall, isWood;
	private ScaledSprite s, sv;
	
	public Box(int width, int height, Body body, int frame) {
		this(width, height, body, frame, false, false, false);
	}

	public Box(int width, int height, Body body, boolean isFloor, boolean isWall, boolean isWood) {
		this(width, height, body, 0, isFloor, isWall, isWood);
	}

	public Box(int width, int height, Body body, boolean isFloor, boolean isWall, boolean isWood, int angle) {
		this(width, height, body, 0, isFloor, isWall, isWood);
		this.angle = angle;
	}
	
	public Box(int width, int height, Body body) {
		this(width, height, body, 0);
	}


	public Box(int width, int height, Body body, int frame, boolean isFloor, boolean isWall, boolean isWood) {
		this.width = width;
		this.height = height;
		this.body = body;
		selected = false;
		// The frame is kept with 8 fractional bits: frame 2 is stored as 512, and frame >> 8 gives
		// back the tile index.
		this.frame = frame << 8;
		canUpdate = false;
		this.isFloor = isFloor;
		this.isWall = isWall;
		this.isWood = isWood;
		angle = 0;
		// dummy initialization
		s = new ScaledSprite();
		sv = new ScaledSprite();
	}

	public void update() {
		// Adds 96 per call while canUpdate is set, so starting from 0 the index reaches 1 after
		// three calls (288). The check runs before adding and 96 is under 256, so the index stops
		// at hedge.length-1 and never passes it.
		if ((frame >> 8) < Art.hedge.length-1 && canUpdate) {
			frame += 96;
		}
	}

	public boolean intersect(Rectangle hb2) {
		// Treats the four corner pixels of hb2 as 1 by 1 rectangles and reports a hit when any of
		// them lies inside hitbox. An overlap with no corner of hb2 inside hitbox returns false.
		float x1 = hb2.x;
		float x2 = hb2.x + hb2.width - 1;
		float y1 = hb2.y;
		float y2 = hb2.y + hb2.height - 1;
		return (hitbox.contains(new Rectangle(x1, y1, 1, 1)) || hitbox.contains(new Rectangle(x1, y2, 1, 1))
				|| hitbox.contains(new Rectangle(x2, y1, 1, 1)) || hitbox.contains(new Rectangle(x2, y2, 1, 1)));
	}

	public void render() {
		// Set correct textures
		s = Art.hedge[frame >> 8];
		sv = Art.hedgeV[frame >> 8];
		if (isFloor) {
			s = Art.hedge2[frame >> 8];
			sv = Art.hedge2V[frame >> 8];
		} else if (isWall) {
			s = Art.hedge3[frame >> 8];
			sv = Art.hedge3V[frame >> 8];
			Art.spriteBatch.enableBlending();
		} else if (isWood) {
			s = Art.hedge4[frame >> 8];
			sv = Art.hedge4V[frame >> 8];
			Art.spriteBatch.enableBlending();
		}
		// Boxes taller than they are wide use the vertical sheet.
		if (height > width) {
			s = sv;
		}
		
		boolean flipped = false;
		
		if (height > width) {
			// The body position divided by JumpScreen.scale gives screen units. Vertical boxes
			// left of 160 or right of 320 are drawn flipped.
			if (body.getPosition().x / JumpScreen.scale < 160) {
				s.flip(false, true);
				flipped = true;
			} else if (body.getPosition().x / JumpScreen.scale > 320) {
				s.flip(false, true);
				flipped = true;
			}
		}
		
		s.setRotation(angle);
		// stretch the short side by 10%
		int w = width, h = height;
		// Only the short side grows: a box 100 wide and 20 high is drawn 100 by 22.
		if (width > height) {
			h = (int)(height * 1.1f);
		} else {
			w = (int)(width * 1.1f);
		}
		s.setSize(w, h);
		s.setOrigin(w / 2, h / 2);
		// Centres the sprite on the body's position in screen units.
		s.setPosition(body.getPosition().x / JumpScreen.scale - w / 2,
				body.getPosition().y / JumpScreen.scale - h / 2);
		s.draw(Art.spriteBatch);
		
		// The same sprite object is used by every box showing that frame, so the flip is undone to
		// leave it as it was loaded.
		if (flipped) {
			s.flip(false, true);
		}
		
		// Blending was enabled above for walls and wood, and it is switched back off only while
		// the current screen is a JumpScreen.
		if ((isWall || isWood) && TapNcrashApp.screen instanceof JumpScreen) {
			Art.spriteBatch.disableBlending();
		}
	}
}
