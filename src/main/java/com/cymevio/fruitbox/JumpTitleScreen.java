/*
 * Runs the title screen that follows the splash screen. Each update advances a frame counter,
 * pulses the logo scale between 0.9 and 1, and moves the clouds, dropping those that leave the
 * screen and adding one whenever fewer than ten remain. A tap switches to the world select screen.
 * Once exiting is set, alpha rises until the app disposes its sounds and quits. render draws the
 * background, clouds, logo, a blinking rotated prompt and, while exiting, a darkening overlay with
 * the logo sliding left. init must run before update or render, because it creates the input
 * processor and the cloud list.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

public class JumpTitleScreen implements Screen {
	private SimpleScreenInput input;
	private Vector2 vTap = new Vector2(235 , 7);
	private Vector2 vN = new Vector2(320 , 264);
	private Vector2 vCrash = new Vector2(163 , 455);
	private boolean canWork = false;
	public static boolean exiting;
	private float alpha;
	
	private ArrayList<Cloud> clouds;
	
	private float zoom;
	private int zoomDir;
	private int time;

	@Override
	public void update() {
		Sounds.playTwit();
		// Escape is ignored for the first 21 updates after init.
		if(TapNcrashApp.droidInterface.isDesktop() && Gdx.input.isKeyPressed(Keys.ESCAPE) && time > 20){
			exiting = true;
		}
		time++;
		// The scale moves 0.0025 per frame, so one sweep between 1 and 0.9 takes 40 frames before
		// zoomDir flips.
		zoom += zoomDir * 0.0025f;
		if(zoom > 1) {
			zoom = 1;
			zoomDir = -zoomDir;
		} else if(zoom < 0.9f){
			zoom = 0.9f;
			zoomDir = -zoomDir;
		}
		if(input.justDown && !exiting){
			input.justDown = false;
			Sounds.stop(Sounds.lvlSelectDarky);
			// Undoes the 90 degree cloud rotation that init applied, because the sprite is shared
			// with other screens.
			Art.clouds.setRotation(0);
			TapNcrashApp.setScreen(new JumpWorldSelectScreen());
			TapNcrashApp.droidInterface.showAds(true);
		}
		
		if(exiting){
			// alpha grows 0.02 per frame and passes 1.2 after about 60 frames. render clamps the
			// overlay at 1, so the screen stays fully black for roughly the last 10 frames before
			// exit.
			alpha += 0.02f;
			if(alpha >= 1.2f){
				Sounds.disposeAll();
				System.exit(0);
			}
		}
		for(int i = 0; i < clouds.size(); i++){
			clouds.get(i).update();
			// Cloud coordinates carry 8 fractional bits, so y >> 8 is the pixel row. A cloud is
			// removed only once it has passed the edge it is moving toward. i-- keeps the loop
			// from skipping the cloud that shifts into the freed slot.
			if((clouds.get(i).y >> 8) > Tools.HEIGHT && clouds.get(i).vy > 0){
				clouds.remove(i);
				i--;
			} else if((clouds.get(i).y >> 8) < -256 && clouds.get(i).vy < 0){
				clouds.remove(i);
				i--;
			}
		}
		if(clouds.size() < 10)
			addCloud(false);
	}

	@Override
	public void render() {
		Art.spriteBatch.begin();
		Art.spriteBatch.disableBlending();
		Art.title.setPosition(0, 0);
		Art.title.draw(Art.spriteBatch);
		Art.spriteBatch.enableBlending();
		for(int i = 0; i < clouds.size(); i++){
			clouds.get(i).render();
		}
		if(!exiting){
			Art.logo.setPosition(260, 61);
			Art.logo.setScale(zoom);
			Art.logo.draw(Art.spriteBatch);
		}
		Art.spriteBatch.end();
		// The prompt is visible while time % 60 is 31 to 59, which is 29 of every 60 frames.
		if(time%60 > 30){
			Art.rotateSpritebatch(90);
			Art.spriteBatch.begin();
			Art.drawText(300, -190, Language.touchScreen, 1, 1, 1, 0);
			Art.spriteBatch.end();
			Art.rotateSpritebatch(0);
		}
		if(exiting){
			Art.spriteBatch.begin();
			Art.fullAlpha.setColor(0, 0, 0, alpha > 1 ? 1 : alpha);
			Art.fullAlpha.setPosition(0, 0);
			Art.fullAlpha.draw(Art.spriteBatch);
			// The logo moves 150 pixels left per unit of alpha and stops at 160, which it reaches
			// at alpha of about 0.67.
			float x = 260 - alpha * 150;
			if(x < 160) x = 160;
			Art.logo.setPosition(x, 61);
			Art.logo.setScale(1);
			Art.logo.draw(Art.spriteBatch);
			Art.spriteBatch.end();
		}
	}

	@Override
	public void dispose() {

	}

	@Override
	public void init() {
		exiting = false;
		alpha = 0;
		Art.clouds.setRotation(90);
		TapNcrashApp.droidInterface.showAds(false);
		input = new SimpleScreenInput();
		Gdx.input.setInputProcessor(input);
		clouds = new ArrayList<Cloud>();
		for(int i = 0; i < 10; i++){
			addCloud(true);
		}
		zoom = 1;
		zoomDir = -1;
		Art.reloadPlayer();
		vTap = new Vector2(235, 7);
		vN = new Vector2(320, 264);
		vCrash = new Vector2(163, 455);
		
		showPlayer = new boolean[3];
		for(int i = 0; i < showPlayer.length; i++){
			showPlayer[i] = false;
		}
		addX = new float[3];
		addY = new float[3];
		addY[0] = -300;
		addY[1] = 0;
		addY[2] = 500;
		addX[0] = 0;
		addX[1] = 300;
		addX[2] = 0;
		time = 0;
		canWork = true;
	}
	private boolean[] showPlayer;
	private float[] addX,addY;
	
	/**
	 * Positions are shifted left by 8 into fixed point. With random false, a cloud starts just off
	 * the bottom (-256) or the top (Tools.HEIGHT) and moves toward the other side. A positive y
	 * gets a negative vy, and y = -256 gets a positive vy. With random true, used by init to fill
	 * the screen, y is anywhere on screen and the direction is a coin flip.
	 */
	public void addCloud(boolean random){
		int x = MathUtils.random(0, 480);
		x = x << 8;
		int y;
		if(Tools.randMinMax(0, 11) < 5){
			y = -256;
		} else {
			y = Tools.HEIGHT;
		}
		if(random){
			y = Tools.randMinMax(0, Tools.HEIGHT);
		}
		y = y << 8;
		int vy = Tools.randMinMax(32, 128);
		if(random){
			vy = vy * (MathUtils.random(1) == 0 ? -1 : 1);
		} else if(y > 0){
			vy = -vy;
		}
		clouds.add(new Cloud(x, y, 0, vy, Tools.randMinMax(0, 4)));
	}
	@Override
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
