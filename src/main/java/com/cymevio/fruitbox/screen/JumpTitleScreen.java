/*
 * Runs the title screen. update advances a frame counter, pulses the logo scale, keeps up to ten
 * clouds drifting and reads input, and render draws the backdrop, clouds, logo and a blinking
 * prompt. A tap or cross opens the profile screen. Escape on desktop, or circle, sets the static
 * exiting flag, after which update fades to black and ends the process while render slides the
 * logo left. init must run first, since it creates the input, the cloud list and the animation
 * state.
 */
package com.cymevio.fruitbox.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.cymevio.fruitbox.Art;
import com.cymevio.fruitbox.Cloud;
import com.cymevio.fruitbox.Language;
import com.cymevio.fruitbox.Sounds;
import com.cymevio.fruitbox.TapNcrashApp;
import com.cymevio.fruitbox.Tools;
import com.cymevio.fruitbox.input.SimpleScreenInput;

/**
 * Title screen. A tap opens the profile screen. Escape or circle fades to black and then ends
 * the process.
 */
public class JumpTitleScreen implements Screen {
	private Array<Cloud> clouds;
	public int time;
	private SimpleScreenInput input;
	public static boolean exiting = false;
	private float alpha;
	private float zoom;
	private int zoomDir;
	private Vector2 vTap = new Vector2(235,7);
	private Vector2 vN = new Vector2(320,264);
	private Vector2 vCrash = new Vector2(163,455);
	private boolean[] showPlayer;
	private float[] addX,addY;
	private boolean canWork = false;
	
	public void update() {
		Sounds.playTwit();
		// Escape counts only on desktop, circle counts anywhere, and neither is checked until time
		// passes 20.
		if ((TapNcrashApp.droidInterface.isDesktop() || input.circleDown) && (Gdx.input.isKeyPressed(Keys.ESCAPE) || input.circleDown) && time > 20) {
			exiting = true;
		}
		time++;
		// Scale bounces between 0.9 and 1 at 0.0025 per frame, so each sweep takes 40 frames.
		zoom += zoomDir*0.0025f;
		if (zoom > 1) {
			zoom = 1;
			zoomDir = - zoomDir;
		} else if (zoom < 0.9f) {
			zoom = 0.9f;
			zoomDir = - zoomDir;
		}
		if ((input.justDown || input.crossDown) && !exiting) {
			input.justDown = false;
			Sounds.stop(Sounds.lvlSelectDarky);
			Art.clouds.setRotation(0);
			TapNcrashApp.setScreen(new JumpProfileScreen());
			TapNcrashApp.droidInterface.showAds(true);
		}
		
		if (exiting) {
			// At 0.02 per frame the process exits 60 frames after exiting starts, and render caps
			// the overlay at 1, so the last 10 frames hold on black.
			alpha += 0.02f;
			if (alpha >= 1.2f) {
				Sounds.disposeAll();
				System.exit(0);
			}
		}
		
		for (int i = 0; i < clouds.size; i++) {
			clouds.get(i).update();
			// Positions are fixed point with 8 fraction bits. A cloud is removed once it is above
			// the top while rising or below -256 while falling, and i-- rechecks the index that
			// the removal shifted.
			if (clouds.get(i).y>>8 > Tools.HEIGHT && clouds.get(i).vy > 0) {
				clouds.removeIndex(i);
				i--;
			} else if (clouds.get(i).y>>8 < -256 && clouds.get(i).vy < 0) {
				clouds.removeIndex(i);
				i--;
			}
		}
		if (clouds.size < 10) addCloud(false);
	}
	
	public void render() {
		Art.spriteBatch.begin();
		Art.spriteBatch.disableBlending();
		Art.title.setPosition(0, 0);
		Art.title.draw(Art.spriteBatch);
		Art.spriteBatch.enableBlending();
		for (int i = 0; i < clouds.size; i++) {
			clouds.get(i).render();
		}
		if (!exiting) {
			Art.logo.setPosition(260,61);
			Art.logo.setScale(zoom);
			Art.logo.draw(Art.spriteBatch);
		}
		Art.spriteBatch.end();
		// The prompt is visible on frames 31 to 59 of every 60.
		if (time%60>30) {
			Art.rotateSpritebatch(90);
			Art.spriteBatch.begin();
			Art.drawText(300, -190, Language.touchScreen, 1, 1, 1, 1);
			Art.spriteBatch.end();
			Art.rotateSpritebatch(0);
		}
		
		if (exiting) {
			Art.spriteBatch.begin();
			Art.fullAlpha.setColor(0,0,0,alpha>1?1:alpha);
			Art.fullAlpha.setPosition(0,0);
			Art.fullAlpha.draw(Art.spriteBatch);
			// The logo slides left 150 per unit of alpha and stops at 160, which it reaches once
			// alpha passes about 0.67.
			float x = 260-alpha*150;
			if (x < 160) x = 160;
			Art.logo.setPosition(x,61);
			Art.logo.setScale(1);
			Art.logo.draw(Art.spriteBatch);
			Art.spriteBatch.end();
		}
	}
	
	public void dispose() {}
	
	public void init() {
		exiting = false;
		alpha = 0;
		// update puts this back to 0 when leaving for the profile screen.
		Art.clouds.setRotation(90);
		TapNcrashApp.droidInterface.showAds(false);
		input = new SimpleScreenInput();
		Gdx.input.setInputProcessor(input);
		clouds = new Array<Cloud>();
		for (int i = 0; i < 10; i++) addCloud(true);
		zoom = 1;
		zoomDir = -1;
		Art.reloadPlayer();
		vTap = new Vector2(235,7);
		vN = new Vector2(320,264);
		vCrash = new Vector2(163,455);
		showPlayer = new boolean[3];
		for (int i = 0; i < showPlayer.length; i++) showPlayer[i] = false;
		addX = new float[3];
		addY = new float[3];
		addY[0] = -300;
		addY[1] = 0;
		addY[2] = 500 ;
		addX[0] = 0;
		addX[1] = 300;
		addX[2] = 0;
		time = 0;
		canWork = true;
	}
	
	public void addCloud(boolean random) {
		int dx = MathUtils.random(0, 480);
		dx <<= 8;
		int dy = Tools.HEIGHT;
		if (Tools.randMinMax(0, 11) < 5) dy = -256;
		// An initial fill scatters clouds over the full height with a random direction. Otherwise
		// a top spawn moves down and a bottom spawn at -256 moves up, which matches the removal
		// rules in update.
		if (random) dy = Tools.randMinMax(0, Tools.HEIGHT);
		dy <<= 8;
		int dvy = Tools.randMinMax(32, 128);
		if (random) dvy *= MathUtils.random(1)==0?-1:1;
		else if (dy > 0) dvy = -dvy;
		clouds.add(new Cloud(dx, dy, 0, dvy, Tools.randMinMax(0, 4) ));
	}

	@Override
	public boolean canWork() {
		return canWork;
	}

	@Override
	public void setInput() {}

	@Override
	public void minit() {}

	@Override
	public Object getInput() {
		return input;
	}
}
