/*
 * Counts wait down from 60 to 0 over 60 updates while fading the splash in. At 0 it loads
 * translations, graphics and sounds in a single update, then keeps decrementing to fade back out,
 * and switches to the title screen when wait reaches -60.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * Splash screen.
 * 
 * The first screen of the game: fades the splash image in, loads the
 * remaining assets, then fades out to the title screen.
 * 
 * 
 */

public class SplashScreen implements Screen {

	public boolean canWork = false;

	public float alpha;
	public int wait;
	public BitmapFont.TextBounds tb;
	public String txt;
	public int rotate;

	public long startedTime;

	@Override
	public void update() {
		if (wait > 0) {
			wait--;
			// With wait at 30 this gives alpha 0.5, and it reaches 1 at wait 0.
			alpha = 1 - (wait / 60f);
			rotate = rotate + 12;
		} else {

			// This runs once, because wait drops below zero straight afterwards. On that same
			// update the second decrement below also fires, so wait goes from 0 to -2.
			if (wait == 0) {
				Language.loadTranslations();
				Art.loadGFX();
				Sounds.load();
				TapNcrashApp.oldTime = System.currentTimeMillis();
				TapNcrashApp.resetUpdate();
				wait--;
			}
			if (System.currentTimeMillis() - startedTime > 0) {
				wait--;
				// Alpha falls back from 1, for example 0.5 at wait -30 and 0 at wait -60.
				alpha = 1 + (wait / 60f);
			}
		}
		// wait only ever steps down by one after the loading update, so it hits -60 exactly.
		if (wait == -60) {
			TapNcrashApp.resetUpdate();
			TapNcrashApp.setScreen(new JumpTitleScreen());

		}
	}

	@Override
	public void render() {
		Art.spriteBatch.begin();
		Art.splash.setPosition(0, 0);
		Art.splash.setColor(1, 1, 1, alpha);
		Art.splash.draw(Art.spriteBatch);
		Art.spriteBatch.end();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void init() {
		wait = 60;
		alpha = 0;
		Art.loadSplash();
		rotate = 0;
		startedTime = System.currentTimeMillis();
		txt = "Studio Example prod.";
		canWork = true;
	}

	public boolean canWork() {
		return canWork;
	}

	@Override
	public void setInput() {

	}

	@Override
	public void minit() {
		
	}

}
