/*
 * Snapshot of one BoxPlayer at a moment of play: position, angle, animation frame, size, color,
 * death state and an explode flag.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.math.Vector2;

public class ReplayFrame {
	
	public Vector2 pos;
	public float angle;
	
	public int frame;
	
	public int width, height;
	
	public float[] color;
	
	public boolean dead;
	public int timeDead;
	
	public boolean explode;

	public ReplayFrame(BoxPlayer b, boolean explode) {
		// Position is copied into a new vector, while color keeps a reference to the player's own
		// array.
		pos = new Vector2(b.body.getPosition());
		angle = b.body.getAngle();
		
		frame = b.frame;
		
		width = b.width;
		height = b.height;
		
		color = b.color;
		
		dead = b.dead;
		timeDead = b.timeDead;
		
		this.explode = explode;
	}

}
