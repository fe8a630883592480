package com.cymevio.fruitbox;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;

/**
 * Draws the bodies of a Box2D world over the game, in the game's pixel coordinates: world units
 * are turned into pixels by dividing by the Box2D scale.
 */
public class MyBox2DDebugRenderer {
	private final Box2DDebugRenderer renderer = new Box2DDebugRenderer();
	private final Matrix4 projection = new Matrix4();
	private final float scale;

	public MyBox2DDebugRenderer(float scale) {
		this.scale = scale;
	}

	public void render(World world) {
		projection.set(Art.spriteBatch.getProjectionMatrix()).scale(1 / scale, 1 / scale, 1);
		renderer.render(world, projection);
	}

	public void dispose() {
		renderer.dispose();
	}
}
