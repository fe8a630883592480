/*
 * Shows the splash image, fading it in over 60 frames. It loads translations, graphics and sounds
 * at full opacity, then fades out and switches to the title screen.
 */
package com.cymevio.fruitbox.screen;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.cymevio.fruitbox.Art;
import com.cymevio.fruitbox.Language;
import com.cymevio.fruitbox.Sounds;
import com.cymevio.fruitbox.TapNcrashApp;

public class SplashScreen implements Screen {
	public String txt;
	public float alpha;
	public int wait,rotate;
	public long startedTime;
	public BitmapFont.TextBounds tb;
	public boolean canWork = false;
	
	public void update() {
		if (wait > 0) {
			wait--;
			alpha = 1-(wait/60.0f);
			rotate += 12;
		} else {
			// Runs once. Loading drops wait to -1, and the block below usually drops it again in
			// the same frame, so the fade-out starts at -2.
			if (wait == 0) {
				Language.loadTranslations();
				Art.loadGFX();
				Sounds.load();
				TapNcrashApp.oldTime = System.currentTimeMillis();
				TapNcrashApp.resetUpdate();
				wait--;
			}
			if (System.currentTimeMillis()-startedTime > 0) {
				wait--;
				alpha = 1+(wait/60.0f);
			}
		}
		// At -60 the alpha is 1 + (-60/60) = 0, so the splash ends fully faded.
		if (wait == -60) {
			TapNcrashApp.resetUpdate();
			TapNcrashApp.setScreen(new JumpTitleScreen());
		}
	}
	
	public void render() {
		Art.spriteBatch.begin();
		Art.splash.setPosition(0, 0);
		Art.splash.setColor(1, 1, 1, alpha);
		Art.splash.draw(Art.spriteBatch);
		Art.spriteBatch.end();
	}
	
	@Override
	public void dispose() {}
	
	public void init() {
		wait = 60;
		alpha = 0;
		Art.loadSplash();
		rotate = 0;
		startedTime = System.currentTimeMillis();
		txt = "studio prod.";
		canWork = true;
	}

	public boolean canWork() {
		return canWork;
	}

	@Override
	public void setInput() {}

	@Override
	public void minit() {}

	@Override
	public Object getInput() {
		return null;
	}
}
