/*
 * Overlays a pause menu on a running JumpScreen. render draws the game screen it was given, dims
 * it, then draws a sliding menu panel and a zoom slider. update reads touch and pad input to
 * resume, restart or quit the level, to toggle two quality settings and sound, and to set the
 * static JumpScreen zoom, saving settings under the current profile. Resuming hands the same game
 * screen back without calling its init, while restart and quit dispose it and build a new screen.
 * The constructor argument must be a JumpScreen, because every menu action casts it.
 */
package com.cymevio.fruitbox.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.cymevio.fruitbox.Art;
import com.cymevio.fruitbox.Language;
import com.cymevio.fruitbox.Sounds;
import com.cymevio.fruitbox.TapNcrashApp;
import com.cymevio.fruitbox.Tools;
import com.cymevio.fruitbox.input.SimpleScreenInput;

public class PauseScreen implements Screen {
	private Screen gameScreen;
	private int starAngle;
	private SimpleScreenInput input;
	private int xperiaSelected;
	private boolean isDraggingZoom;
	private int canPressBack;
	private int dir;
	private int[] lettersDy;
	private int y;
	public boolean canWork = false;
	
	public PauseScreen(Screen gmScreen) {
		gameScreen = gmScreen;
	}
	
	public void update() {
		starAngle += 2;
		if (starAngle >= 360) starAngle -= 360;
		// Back and start are ignored for the first 45 frames after init.
		if (canPressBack > 0) canPressBack--;
		if (canPressBack == 0 && (Gdx.input.isKeyPressed(Keys.BACK) || input.startDown)) {
			TapNcrashApp.droidInterface.showAds(false);
			input.startDown = false;
			gameScreen.setInput();
			((JumpScreen)gameScreen).backFromPause = 90;
			TapNcrashApp.setScreenNoInit(gameScreen);
			return;
		}
		// Pad up and down cycle the selection through 0 to 2 with wraparound, and the shoulders
		// step zoom by 0.2 within 1 to 2. Only one of these is handled per frame.
		if (input.down) {
			input.down = false;
			xperiaSelected++;
			if (xperiaSelected > 2) xperiaSelected = 0; 
		} else if (input.up) {
			input.up = false;
			xperiaSelected--;
			if (xperiaSelected < 0) xperiaSelected = 2;
		} else if (input.leftShoulderDown) {
			input.leftShoulderDown = false;
			JumpScreen.zoom -= 0.2f;
			if (JumpScreen.zoom < 1) JumpScreen.zoom = 1;
		} else if (input.rightShoulderDown) {
			input.rightShoulderDown = false;
			JumpScreen.zoom += 0.2f;
			if (JumpScreen.zoom > 2) JumpScreen.zoom = 2;
		}
		if (input.justDown || input.crossDown) {
			input.justDown = false;
			if (Tools.pointInSprite(input.x, input.y, Art.slide) || Tools.pointInSprite(input.x, input.y, Art.slider)) {
				isDraggingZoom = true;
				// Touch y from 310 to 556 maps linearly onto zoom 1 to 2. For example, y 433 gives
				// 123/246, which is zoom 1.5.
				float y = input.y - 310;
				if (y > 246) {
					y = 246;
				} else if (y < 0) {
					y = 0;
				} 
				JumpScreen.zoom = 1 + (y / 246);
			} else {
				isDraggingZoom = false;
			}
			// Cross activates the highlighted row and a touch activates the zone under it. The
			// checks run in order: resume, restart, quit, then the quality and sound icons.
			if ((xperiaSelected == 0 && input.crossDown) || Tools.pointInZone(input.x, input.y, 270, 220, 60, 350)) {
				TapNcrashApp.droidInterface.showAds(false);
				gameScreen.setInput();
				((JumpScreen)gameScreen).backFromPause = 90;
				TapNcrashApp.setScreenNoInit(gameScreen);
				return;
			} else if ((xperiaSelected == 1 && input.crossDown) || Tools.pointInZone(input.x, input.y, 192, 220, 60, 350)) {//Restart
				TapNcrashApp.droidInterface.showAds(false);
				gameScreen.dispose();
				// Restart rebuilds the level from the old screen's world, mode, level minus one
				// and non-stop flag.
				int lvl = ((JumpScreen)gameScreen).level-1;
				int wld = ((JumpScreen)gameScreen).worldToLoad;
				int mode = ((JumpScreen)gameScreen).mode;
				boolean nonStopMode = ((JumpScreen)gameScreen).nonStopMode;
				TapNcrashApp.setScreen(new JumpScreen(wld, mode, lvl,nonStopMode));
				return;
			} else if ((xperiaSelected == 2 && input.crossDown) || Tools.pointInZone(input.x, input.y, 120, 220, 60, 350)) {//Quit
				gameScreen.dispose();
				int lvl = ((JumpScreen)gameScreen).lvl;
				// In non-stop mode the level select receives the world's level count instead of
				// the current level.
				if (((JumpScreen)gameScreen).nonStopMode) lvl = ((JumpScreen)gameScreen).jWorld.levels.size;
				TapNcrashApp.setScreen(new JumpLevelSelectScreen(((JumpScreen)gameScreen).worldToLoad, lvl, null));
				return;
			} else if (Tools.pointInSprite(input.x, input.y, Art.quality[0])) {
				Tools.jumpQuality[0] = !Tools.jumpQuality[0];
				TapNcrashApp.prefs.putBoolean("jumpQuality0-"+TapNcrashApp.profile, Tools.jumpQuality[0]);
				TapNcrashApp.prefs.flush();
				((JumpScreen)gameScreen).clearEffects();
			} else if (Tools.pointInSprite(input.x, input.y, Art.quality[1])) {
				Tools.jumpQuality[1] = !Tools.jumpQuality[1];
				TapNcrashApp.prefs.putBoolean("jumpQuality1-"+TapNcrashApp.profile, Tools.jumpQuality[1]);
				TapNcrashApp.prefs.flush();
			} else if (Tools.pointInSprite(input.x, input.y, Art.sound)) {
				TapNcrashApp.SOUND = !TapNcrashApp.SOUND;
				if (!TapNcrashApp.SOUND) Sounds.stopAll();
				TapNcrashApp.prefs.putBoolean("SOUND", TapNcrashApp.SOUND);
				TapNcrashApp.prefs.flush();
			}
			// Cleared here so one cross press triggers at most one action.
			input.crossDown = false;
		}
		if (input.justUp) {
			// Zoom is written to preferences only when a slider drag ends, not on each drag step.
			if (isDraggingZoom == true) {
				TapNcrashApp.prefs.putFloat("zoomLevel-"+TapNcrashApp.profile, JumpScreen.zoom);
				TapNcrashApp.prefs.flush();
			}
			isDraggingZoom = false;
			input.justUp = false;
		}
		if (input.justDragged && isDraggingZoom == true) {
			float y = input.y - 310;
			if (y > 246) {
				y = 246;
			} else if (y < 0) {
				y = 0;
			} 
			JumpScreen.zoom = 1 + (y / 246);
		}
		// The panel slides in 20 per frame from -800 and stops at -440 after 18 frames.
		if (y < -450) y += 20;
		for (int i = 0; i < lettersDy.length; i++) {
			if (i%2==0) lettersDy[i] += dir*32;
			else lettersDy[i] -= dir*32;
		}
		// Offsets are fixed point with 8 fraction bits. Even and odd letters move opposite ways by
		// 32 and turn around when the first letter hits ±1024, so each swing from -4 to +4 pixels
		// takes 64 frames.
		if (lettersDy[0] == -1024 || lettersDy[0] == 1024) dir = -dir;
	}
	
	public void render() {
		// The game is drawn underneath, then dimmed with 40% black.
		gameScreen.render();
		Art.spriteBatch.begin();
		Art.fullAlpha.setColor(0, 0, 0, 0.4f);
		Art.fullAlpha.setPosition(0, 0);
		Art.fullAlpha.draw(Art.spriteBatch);
		Art.spriteBatch.end();
		// Panel and text use a batch rotated 90 degrees. The slider is drawn afterwards unrotated,
		// offset by y so it slides in with the panel.
		Art.rotateSpritebatch(90);
		Art.spriteBatch.begin();
		Art.menuBG.setSize(500,350);
		Art.menuBG.setPosition(150, y);
		Art.menuBG.setColor(1,1,1,0.9f);
		Art.menuBG.draw(Art.spriteBatch);
		for (int i = 0; i < Language.pause.length(); i++) {
			Art.drawText(300 + i*40, 20+y + (lettersDy[i]>>8), ""+Language.pause.charAt(i), 1, 1, 1, 1);
		}
		Art.drawCenterText(0, y+130, Language.resume, Tools.HEIGHT, 1, 1, 1, 1, xperiaSelected==0);
		Art.drawCenterText(0, y+200, Language.restart, Tools.HEIGHT, 1, 1, 1, 1,xperiaSelected==1);
		Art.drawCenterText(0, y+270, Language.quit, Tools.HEIGHT, 1, 1, 1, 1,xperiaSelected==2);
		Art.drawText(200, y+380, Language.zoom,0.6f, 1, 1, 0);
		Art.spriteBatch.end();
		Art.rotateSpritebatch(0);
		Art.spriteBatch.begin();
		Art.slider.setPosition(20-y-435, 310);
		Art.slider.draw(Art.spriteBatch);
		Art.slide.setPosition(15-y-435, 312 + (JumpScreen.zoom - 1) * 240);
		Art.slide.draw(Art.spriteBatch);
		Art.spriteBatch.end();
	}

	public void dispose() {}
	
	public void init() {
		Sounds.play(Sounds.pause);
		canPressBack = 45;
		xperiaSelected = 0;
		starAngle = 0;
		TapNcrashApp.droidInterface.showAds(true);
		input = new SimpleScreenInput();
		Gdx.input.setInputProcessor(input);
		isDraggingZoom = false;
		dir = 1;
		lettersDy = new int[Language.pause.length()];
		for (int i = 0; i < lettersDy.length; i++) {
			// Even letters start at -1024 and odd letters at +1024, which is -4 and +4 pixels
			// after the shift.
			lettersDy[i] = (i%2)*2048-1024;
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
	public void minit() {}

	@Override
	public Object getInput() {
		return input;
	}
}
