package com.cymevio.fruitbox;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A Sprite that also answers the width and height it was last sized to, before any scale.
 */
public class ScaledSprite extends Sprite {

	public ScaledSprite() {
		super();
	}

	public ScaledSprite(TextureRegion region) {
		super(region);
	}

	public float getOWidth() {
		return getWidth();
	}

	public float getOHeight() {
		return getHeight();
	}
}
