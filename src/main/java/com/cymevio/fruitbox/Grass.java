/*
 * Grass blade or leaf particle drawn from Art.grass. A particle moves by its velocity, slows
 * horizontally (the other way when flipped), shrinks and spins each tick. Once green, a blade set
 * off by blow sways 4 degrees a tick between plus and minus lim. The limit narrows by 4 at each
 * turn until it reaches zero and the blade rests upright.
 */
package com.cymevio.fruitbox;

public class Grass {
	public float	x, y;
	public int	frame;
	public boolean	green;
	public int	angle, dir;
	private int	lim;
	public float	vx, vy, scale;
	public boolean	particule, flipped;

	public Grass(int x, int y, int f) {
		this(x, y, 0, 0, f, 1, false);
	}

	public Grass(int x, int y, float vx, float vy, int f, float s, boolean particule) {
		this(x, y, vx, vy, f, s, particule, false);
	}

	public Grass(int x, int y, float vx, float vy, int f, float s, boolean particule,
		boolean flipped) {
		this.x = x;
		this.y = y;
		frame = f;
		green = false;
		angle = 0;
		lim = 30;
		dir = 0;
		this.vx = vx;
		this.vy = vy;
		scale = s;
		this.particule = particule;
		this.flipped = flipped;
		if(this.flipped) this.vx = -this.vx;
	}

	/**
	 * With d = 1, angle climbs to 36, exceeds 34, is clamped to 34, lim becomes 30 and the swing
	 * reverses. This continues down to lim = -2, which stops the sway.
	 */
	public void blow(int d) {
		dir = d;
		lim = 34;
	}

	public void update() {
		if (particule) {
			x += vx;
			y += vy;
			if(!flipped) vx -= 0.2f;
			else vx += 0.2f;
			scale -= .04f;
			angle += 4;
		}

		if (lim <= 0) {
			angle = 0;
			dir = 0;
		} else if (green) {
			angle += (dir) * 4;

			if (angle > lim) {
				angle = lim;
				lim -= 4;
				dir = -dir;
			} else if (angle < -lim) {
				angle = -lim;
				lim -= 4;
				dir = -dir;
			}
		}
	}

	public void render() {
		// Green blades are drawn opaque green; the others are drawn white at half alpha.
		if (green) Art.grass[frame].setColor(0, .75f, 0, 1);
		else Art.grass[frame].setColor(1, 1, 1, .5f);

		// The horizontal flip is undone after drawing because the Art.grass sprites are shared.
		if(flipped) Art.grass[frame].flip(true, false);
		
		Art.grass[frame].setScale(scale);
		Art.grass[frame].setRotation(angle);
		Art.grass[frame].setPosition(x, y);
		Art.grass[frame].draw(Art.spriteBatch);
		
		if(flipped) Art.grass[frame].flip(true, false);
	}
}
