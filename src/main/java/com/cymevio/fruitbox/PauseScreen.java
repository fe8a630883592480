/*
 * Shows a pause menu over a suspended game screen, which the casts require to be a JumpScreen.
 * render draws the game underneath, dims it, then draws the rotated menu, which slides in, with
 * bobbing title letters and a zoom slider. On a tap, update either starts a zoom drag that maps
 * the touch y onto JumpScreen.zoom between 1 and 2, or resumes, restarts or quits according to
 * which of three bands was hit. When the drag ends, the zoom is stored per profile in preferences.
 * init must run first, because it creates the input processor and the letter offsets.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.Gdx;

/**
 * A pause screen for jump n crash.
 * 
 * 
 */
public class PauseScreen implements Screen {

	public boolean canWork = false;

	private SimpleScreenInput input;
	/**
	 * Kept and rendered beneath the menu. On resume it is reinstated without calling init again.
	 */
	private Screen gameScreen;
	private int y;
	private int[] lettersDy;
	private int dir;
	private boolean isDraggingZoom;

	public PauseScreen(Screen gameScreen) {
		this.gameScreen = gameScreen;
	}

	@Override
	public void update() {
		if (input.justDown) {
			input.justDown = false;
			if (Tools.pointInSprite(input.x, input.y, Art.slide)
					|| Tools.pointInSprite(input.x, input.y, Art.slider)) {
				isDraggingZoom = true;
				int y = input.y;
				int dy = 310;
				// Maps touch y from 310 to 556 onto zoom 1 to 2. For example, y = 433 gives diff
				// 123 and zoom 1.5, and anything above 556 caps at 2.
				float diff = y - dy;
				if (diff > 246) {
					diff = 246;
				} else if (diff < 0) {
					diff = 0;
				}
				JumpScreen.zoom = 1 +diff / 246f;
			} else {
				isDraggingZoom = false;
			}
			// The three bands differ only in their first coordinate: 270 resumes, 192 restarts and
			// 120 quits. Each branch returns immediately because the active screen has just been
			// replaced.
			if (Tools.pointInZone(input.x, input.y, 270, 220, 60, 350)) {
				TapNcrashApp.droidInterface.showAds(false);
				gameScreen.setInput();
				((JumpScreen) gameScreen).backFromPause = 90;
				TapNcrashApp.setScreenNoInit(gameScreen);
				return;
			} else if (Tools.pointInZone(input.x, input.y, 192, 220, 60, 350)) {
				TapNcrashApp.droidInterface.showAds(false);
				gameScreen.dispose();
				// The level, world, mode and non-stop flag are read from the disposed screen and
				// passed to a fresh JumpScreen.
				int lvl = ((JumpScreen) gameScreen).level - 1;
				int wld = ((JumpScreen) gameScreen).worldToLoad;
				int mode = ((JumpScreen) gameScreen).mode;
				boolean nonStopMode = ((JumpScreen)gameScreen).nonStopMode;
				TapNcrashApp.setScreen(new JumpScreen(wld, mode, lvl, nonStopMode));
				return;
			} else if (Tools.pointInZone(input.x, input.y, 120, 220, 60, 350)) {
				gameScreen.dispose();
				int lvl = ((JumpScreen) gameScreen).lvl;
				// In non-stop mode the level select screen receives the world's level count
				// instead of the current level.
				if(((JumpScreen) gameScreen).nonStopMode){
					lvl = ((JumpScreen) gameScreen).jWorld.levels.size();
				}
				TapNcrashApp.setScreen(new JumpLevelSelectScreen(
						((JumpScreen) gameScreen).worldToLoad, lvl,
						null));
				return;
			}
		}
		// justUp is always consumed. The zoom is saved only when the release ends a drag that
		// began on the slider.
		if(input.justUp){
			if(isDraggingZoom){
				TapNcrashApp.prefs.putFloat("zoomLevel-" + TapNcrashApp.profile, JumpScreen.zoom);
				TapNcrashApp.prefs.flush();
			}
			isDraggingZoom = false;
			input.justUp = false;
		}
		if(input.justDragged){
			// Drags change zoom only when the press began on the slider, using the same 310 to 556
			// mapping as the tap.
			if (isDraggingZoom) {
				int y = input.y;
				int dy = 310;
				float diff = y - dy;
				if (diff > 246) {
					diff = 246;
				} else if (diff < 0) {
					diff = 0;
				}
				JumpScreen.zoom = 1 +diff / 246f;
			}
		}
		// The menu starts at -800 and rises 20 per frame until it reaches -440, which takes 18
		// frames.
		if (y < -450) {
			y += 20;
		}

		// Offsets use 8 fractional bits. Even and odd letters move in opposite directions by 32
		// per frame, so going from -1024 to 1024 takes 64 frames, a swing of 8 pixels, and dir
		// flips when letter 0 hits either end.
		for (int i = 0; i < lettersDy.length; i++) {
			if (i % 2 == 0) {
				lettersDy[i] += dir * 32;
			} else {
				lettersDy[i] -= dir * 32;
			}
		}
		if (lettersDy[0] == -1024 || lettersDy[0] == 1024) {
			dir = -dir;
		}
	}

	@Override
	public void render() {
		gameScreen.render();
		Art.spriteBatch.begin();
		Art.fullAlpha.setColor(0, 0, 0, 0.4f);
		Art.fullAlpha.setPosition(0, 0);
		Art.fullAlpha.draw(Art.spriteBatch);
		Art.spriteBatch.end();
		Art.rotateSpritebatch(90f);
		Art.spriteBatch.begin();
		Art.menuBG.setSize(500, 350);
		Art.menuBG.setPosition(150, y);
		Art.menuBG.setColor(1, 1, 1, 0.9f);
		Art.menuBG.draw(Art.spriteBatch);
		for (int i = 0; i < Language.pause.length(); i++) {
			Art.drawText(300 + i * 40, y + 20 + (lettersDy[i] >> 8),
					"" + Language.pause.charAt(i), 1, 1, 1, 0);
		}
		Art.drawCenterText(0, y + 130, Language.resume, Tools.HEIGHT, 1, 1, 1,
				0);
		Art.drawCenterText(0, y + 200, Language.restart, Tools.HEIGHT, 1, 1, 1,
				0);
		Art.drawCenterText(0, y + 270, Language.quit, Tools.HEIGHT, 1, 1, 1, 0);

		Art.drawText(200, y + 380, Language.zoom, 0.6f, 1, 1, 0);
		Art.spriteBatch.end();
		Art.rotateSpritebatch(0f);

		Art.spriteBatch.begin();
		// The slider's x is tied to the menu's y, so it slides in with the menu and ends at x 25
		// once y settles at -440. The knob's y rises 240 pixels across zoom 1 to 2.
		Art.slider.setPosition(20 - y - 435, 310);
		Art.slider.draw(Art.spriteBatch);
		Art.slide
				.setPosition(15 - y - 435, 312 + (JumpScreen.zoom - 1) * 240);
		Art.slide.draw(Art.spriteBatch);
		Art.spriteBatch.end();

	}

	@Override
	public void dispose() {

	}

	@Override
	public void init() {
		Sounds.play(Sounds.pause);
		TapNcrashApp.droidInterface.showAds(true);
		input = new SimpleScreenInput();
		Gdx.input.setInputProcessor(input);
		isDraggingZoom = false;
		dir = 1;
		lettersDy = new int[Language.pause.length()];
		for (int i = 0; i < lettersDy.length; i++) {
			// Even letters start at -1024 and odd letters at +1024, so neighbours bob out of
			// phase.
			lettersDy[i] = (i % 2) * 2048 - 1024;
		}
		y = -800;
		canWork = true;
	}

	public boolean canWork() {
		return canWork;
	}

	@Override
	public void setInput() {
		Gdx.input.setInputProcessor(input);
	}

	@Override
	public void minit() {
		
	}
}
