/*
 * Loads the game's textures into static sprites, holds the shared SpriteBatch and bitmap font, and
 * draws text and lines through them. loadSplash must run first because it creates the batch, sets
 * the y-down projection and loads the font. loadGFX then fills the remaining sprite fields, and
 * initJump resizes some of those sprites for the jump screen, so it needs loadGFX to have run.
 * Every region is flipped vertically on load to match a projection whose top edge is y 0. The
 * sprites are shared objects, so a size, origin, rotation or colour set by one caller stays in
 * place for the next one.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public class Art {

	/**
	 * Created in loadSplash. Every draw helper here and Box.render draw into it, so it is null
	 * until loadSplash has run.
	 */
	public static SpriteBatch spriteBatch;
	/**
	 * Scratch matrix and axis that rotateSpritebatch reuses instead of allocating on each call.
	 */
	private static Matrix4 tmpMat = new Matrix4();
	private static Vector3 tmpVec = new Vector3();

	public static ScaledSprite[] floor;
	public static ScaledSprite[] darkWorld;
	public static ScaledSprite[] grass;
	public static ScaledSprite[] hedge, hedgeV, hedge2, hedge2V, hedge3, hedge3V, hedge4, hedge4V;
	/**
	 * Indexed as [skin][animation frame]. The outer length is the skin count fixed in loadGFX.
	 */
	public static ScaledSprite[][] player;
	public static ScaledSprite[] modes;
	public static ScaledSprite star, slide, slider, deadBody, sparkle, smoke;
	public static ScaledSprite[] medals;
	public static ScaledSprite fullLine;
	public static ScaledSprite line;
	public static ScaledSprite worldBg, hills, bgLeft;
	public static ScaledSprite title;
	public static ScaledSprite finger;
	public static ScaledSprite eye;
	public static ScaledSprite pause;
	public static ScaledSprite cross;
	public static ScaledSprite logo;
	public static ScaledSprite[] rainbow;
	public static ScaledSprite clouds;
	public static ScaledSprite fullAlpha;
	public static ScaledSprite scroll;
	public static ScaledSprite back;
	public static ScaledSprite lock;
	public static ScaledSprite psxButtons[];
	public static ScaledSprite mogaButtons[];
	public static ScaledSprite next;
	public static ScaledSprite stop;
	public static ScaledSprite trophy;
	public static ScaledSprite sound;
	public static ScaledSprite[] flags;
	public static ScaledSprite[] quality;
	public static ScaledSprite help;
	public static ScaledSprite rotateScreen;
	public static ScaledSprite[] tutorial;
	public static ScaledSprite sendScore;
	public static ScaledSprite menuBG, rankingBars;
	
	// currently selected player skin
	public static int SKIN = 7;
	/**
	 * Advances to the next skin and wraps to 0 past the last one: with 7 skins, 6 becomes 7 and
	 * then 0. The choice is stored under a key that includes the current profile, so each profile
	 * keeps its own skin.
	 */
	public static void nextSkin() {
		SKIN++;
		if (SKIN >= player.length || SKIN < 0) {
			SKIN = 0;
		}
		TapNcrashApp.prefs.putInteger("skin"+TapNcrashApp.profile, SKIN);
		TapNcrashApp.prefs.flush();
	}
	
	// multiplier applied to every text scale
	public static float txtZoom = 1.0f;

	public static ScaledSprite splash;
	public static BitmapFont font;

	public static void loadGFX() {
		// number of player skins
		SKIN = 7;
		// SKIN briefly holds the skin count so that the array gets 7 slots. It is then replaced by
		// the saved choice for the profile.
		player = new ScaledSprite[SKIN][];
		SKIN = TapNcrashApp.prefs.getInteger("skin"+TapNcrashApp.profile, 0);
		// A stored value outside 0 to 6 falls back to the first skin.
		if (SKIN < 0 || SKIN >= player.length) {
			SKIN = 0;
		}
		
		// Split sheets come back unrotated, so sheets that must be rotated are turned 90 degrees
		// here one sprite at a time.
		quality = split("gfx/quality.png",64,64);
		for (int i = 0; i < quality.length; i++) {
			quality[i].setRotation(90);
		}
		psxButtons = split("gfx/psxButtons.png",64,64,true);
		for (int i = 0; i < psxButtons.length; i++) {
			psxButtons[i].setRotation(90);
		}
		mogaButtons = new ScaledSprite[2];
		mogaButtons[0] = new ScaledSprite(loadTxSprite("gfx/mogaButtonX.png",32,32));
		mogaButtons[0].setRotation(90);
		mogaButtons[1] = new ScaledSprite(loadTxSprite("gfx/mogaButtonY.png",32,32));
		mogaButtons[1].setRotation(90);
		scroll = new ScaledSprite(loadTxSprite("gfx/scroll.png",48,48));
		clouds = new ScaledSprite(loadTxSprite("gfx/clouds.png",256,128,true));
		
		rankingBars = new ScaledSprite(loadTxSprite("gfx/rankingBars.png",431,647));
		rankingBars.setOrigin(0,0);
		
		title = new ScaledSprite(loadTxSprite("gfx/title.png",480,800));
		
		finger = new ScaledSprite(loadTxSprite("gfx/finger.png",64,64));
		pause = new ScaledSprite(loadTxSprite("gfx/pause.png",64,64));
		logo = new ScaledSprite(loadTxSprite("gfx/logo.png",165,682));
		rainbow = split("gfx/rainbow.png",12,7);
		medals = split("gfx/medals.png", 32, 32, true);
		cross = new ScaledSprite(loadTxSprite("gfx/cross.png",64,64));
		cross.setRotation(90);
		slider = new ScaledSprite(loadTxSprite("gfx/slider.png", 32, 310, true));
		
		slide = new ScaledSprite(loadTxSprite("gfx/slide.png", 28, 64, true));
		slide.setSize(42,64);
		deadBody = new ScaledSprite(loadTxSprite("gfx/deadBody.png", 32, 32));
		hills = new ScaledSprite(loadTxSprite("gfx/hills.png", 160, 800));
		flags = split("gfx/flags.png",64,64);
		for (int i = 0; i < flags.length; i++) {
			flags[i].setRotation(90);
		}
		
		rotateScreen = new ScaledSprite(loadTxSprite("gfx/rotateScreen.png",64,64));
		rotateScreen.setRotation(90);
		hedge2 = split("gfx/hedge2.png", 256, 64, false);
		hedge2V = split("gfx/hedge2V.png", 64, 256, false);
		hedge3 = split("gfx/hedge3.png", 256, 64, false);
		hedge3V = split("gfx/hedge3V.png", 64, 256, false);
		hedge4 = split("gfx/hedge4.png", 256, 64, false);
		hedge4V = split("gfx/hedge4V.png", 64, 256, false);
		hedge = split("gfx/hedge.png", 256, 64, false);
		hedgeV = split("gfx/hedgeV.png", 64, 256, false);
		floor = split("gfx/floor.png", 15, 48);
		grass = split("gfx/grass.png", 32, 32);
		for (int i = 0; i < player.length; i++) {
			// Loads gfx/player1.png through gfx/player7.png, each cut into 32 by 32 frames.
			player[i] = split("gfx/player" + (i + 1) + ".png", 32, 32);
		}
		darkWorld = split("gfx/darkWorld.png", 128, 128, true);
		modes = split("gfx/modes.png", 16, 16);
		for (int i = 0; i < modes.length; i++) {
			// An x origin of 16 equals the tile width, so each mode icon pivots about the middle
			// of its right edge.
			modes[i].setOrigin(16, 8);
		}

		fullLine = new ScaledSprite(loadTxSprite("gfx/fullLine.png", 32, 2, false));
		line = new ScaledSprite(loadTxSprite("gfx/line.png", 32, 2, false));

		worldBg = new ScaledSprite(loadTxSprite("gfx/worldBg.png", 64, 64, true));
		worldBg.setOrigin(64, 32);
		
		star = new ScaledSprite(loadTxSprite("gfx/star.png", 64, 64));
		fullAlpha = new ScaledSprite(loadTxSprite("gfx/fullAlpha.png", 60, 25));
		// Stretched to the full screen so that it can cover the whole view.
		fullAlpha.setSize(Tools.WIDTH,Tools.HEIGHT);
		
		sparkle = new ScaledSprite(loadTxSprite("gfx/sparkle.png", 8, 8));
		back = new ScaledSprite(loadTxSprite("gfx/back.png",128,128,true));
		lock = new ScaledSprite(loadTxSprite("gfx/lock.png",64,64));
		eye = new ScaledSprite(loadTxSprite("gfx/eye.png",128,128,true));
		eye.setSize(96,96);
		eye.setOrigin(48f,48f);
		next = new ScaledSprite(loadTxSprite("gfx/next.png",128,128));
		stop = new ScaledSprite(loadTxSprite("gfx/stop.png",128,128));
		trophy = new ScaledSprite(loadTxSprite("gfx/trophy.png", 64, 64));
		trophy.setRotation(90);
		sound = new ScaledSprite(loadTxSprite("gfx/sound.png",64,64));
		sound.setRotation(90);
		help = new ScaledSprite(loadTxSprite("gfx/help.png",64,64));
		help.setRotation(90);
		tutorial = new ScaledSprite[5];
		for (int i = 0; i < tutorial.length; i++) {
			tutorial[i] = new ScaledSprite(loadTxSprite("gfx/tutorial"+i+".png",680,440));
			tutorial[i].setRotation(90);
			tutorial[i].setOrigin(0,0);
		}
		sendScore = new ScaledSprite(loadTxSprite("gfx/sendScore.png", 64, 64));
		sendScore.setRotation(90);
		menuBG = new ScaledSprite(loadTxSprite("gfx/menuBG.png", 320, 400));
		menuBG.setOrigin(0, 0);
		
		bgLeft = new ScaledSprite(loadTxSprite("gfx/bgLeft.gif", 45, 50));
		bgLeft.setOrigin(0, 0);
		
		smoke = new ScaledSprite(loadTxSprite("gfx/smoke.png",18,24));
	}

	// disposes and reloads the textures of every player skin
	public static void reloadPlayer() {
		// Disposes each frame's texture and cuts the file again into new sprite objects. Sizes and
		// origins set earlier by initJump are not carried over to the new sprites.
		for (int i = 0; i < player.length; i++) {
			for (int j = 0; j < player[i].length; j++) {
				player[i][j].getTexture().dispose();
			}
			player[i] = split("gfx/player" + (i + 1) + ".png", 32, 32);
		}
	}

	public static void invertScreen(float height) {
		// Bottom becomes Tools.HEIGHT minus height and top becomes height. When height equals
		// Tools.HEIGHT, bottom is 0 and top is Tools.HEIGHT, so y grows upward, which is the
		// reverse of setDefaultProjectionMatrix.
		spriteBatch.getProjectionMatrix().setToOrtho(0, Tools.WIDTH, Tools.HEIGHT-height, height, 0, 1);
	}
	
	/**
	 * Shrinks the grass tiles and every player frame to 16 by 16 and places pause at the right
	 * edge, for the jump screen. The values are absolute, so calling it again gives the same
	 * result.
	 */
	public static void initJump() {
		for (int i = 0; i < grass.length; i++) {
			grass[i].setSize(16, 16);
			grass[i].setOrigin(0,8);
		}
		// Sizes to be used in JumpScreen
		clouds.setRotation(90);
		for (int i = 0; i < player.length; i++) {
			for (int j = 0; j < player[i].length; j++) {
				player[i][j].setSize(16, 16);
				player[i][j].setOrigin(8, 8);
			}
		}
		deadBody.setSize(16, 16);
		deadBody.setSize(8, 8);
		bgLeft.setSize(Tools.WIDTH,Tools.HEIGHT);
		// x is Tools.WIDTH minus the sprite width, so the sprite's right edge meets the screen
		// edge.
		pause.setPosition(Tools.WIDTH-pause.getWidth(),0);
		pause.setRotation(90);
	}

	public static void setDefaultProjectionMatrix() {
		// Bottom is Tools.HEIGHT and top is 0, so y 0 is the top of the screen and y grows
		// downward. This is why loaded regions and the font are flipped.
		spriteBatch.getProjectionMatrix().setToOrtho(0, Tools.WIDTH, Tools.HEIGHT, 0, 0, 1);
	}
	
	public static void rotateSpritebatch(float angle) {
		// Replaces the whole transform with a rotation of angle degrees about the z axis through
		// 0,0. An angle of 0 restores the identity transform.
		tmpMat.setToRotation(tmpVec.set(0, 0, 1), angle);
		spriteBatch.setTransformMatrix(tmpMat);
	}

	public static void loadSplash() {
		spriteBatch = new SpriteBatch();
		setDefaultProjectionMatrix();
		splash = new ScaledSprite(loadTxSprite("gfx/splash.png", 480, 800));
		// The two true flags load the font flipped for the y-down projection and place glyphs on
		// whole pixels.
		font = new BitmapFont(Gdx.files.internal("gfx/font.fnt"), Gdx.files.internal("gfx/font.png"), true, true);
		font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
	}

	private static ScaledSprite[] split(String fN, int w, int h) {
		return split(fN, w, h, false, 1, false);
	}
	/**
	 * Here the boolean selects linear filtering, not restartOrigin.
	 */
	private static ScaledSprite[] split(String fN, int w, int h, boolean l) {
		return split(fN, w, h, false, 1, l);
	}
	/**
	 * Cuts the texture into a grid of whole w by h tiles, stored row by row at index i + j * wL,
	 * and ignores leftover pixels at the right or bottom. For example, a 128 by 64 image with 32
	 * by 32 tiles gives wL 4 and hL 2, so 8 sprites, and the tile in column 1, row 1 lands at
	 * index 5. All the tiles share one Texture.
	 */
	private static ScaledSprite[] split(String fN, int w, int h, boolean restartOrigin, float scale, boolean linear) {
		Texture t = new Texture(Gdx.files.internal(fN));
		if (linear) {
			t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		} else {
			t.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		}
		int wL = t.getWidth() / w;
		int hL = t.getHeight() / h;
		ScaledSprite[] res = new ScaledSprite[wL * hL];
		for (int j = 0; j < hL; j++) {
			for (int i = 0; i < wL; i++) {
				res[i + j * wL] = new ScaledSprite(new TextureRegion(t, i * w, j * h, w, h));
				// Each tile is flipped vertically for the y-down projection. restartOrigin also
				// flips it horizontally.
				res[j * wL + i].flip(restartOrigin, true);
				// With any scale other than 1, the origin moves to the corner so that scaling
				// grows from there.
				if (scale != 1) {
					res[j * wL + i].setOrigin(0,0);
				}
				res[j * wL + i].setScale(scale);
			}
		}
		return res;
	}

	/**
	 * Takes the w by h region at the top-left of a new texture with nearest filtering. Each call
	 * creates its own Texture.
	 */
	public static TextureRegion loadTxSprite(String fileName, int w, int h) {
		Texture t = new Texture(Gdx.files.internal(fileName));
		t.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		TextureRegion res = new TextureRegion(t, 0, 0, w, h);
		res.flip(false, true);
		return res;
	}

	/**
	 * Works like the three-argument version, except that linear chooses smooth filtering instead
	 * of nearest.
	 */
	public static TextureRegion loadTxSprite(String fileName, int w, int h, boolean linear) {
		Texture t = new Texture(Gdx.files.internal(fileName));
		if (!linear) {
			t.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		} else {
			t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}
		TextureRegion res = new TextureRegion(t, 0, 0, w, h);
		res.flip(false, true);
		return res;
	}

	public static void drawText(int x, int y, String text, float f, float r, float g, float b) {
		drawText(x,y,text,f,r,g,b,1.0f);
	}
	// always draws white text, only alpha is used
	public static void drawText(int x, int y, String text, float f, float r, float g, float b, float alpha) {
		// The font keeps this scale and colour after the call, so later font draws that don't set
		// them inherit them.
		f *= txtZoom;
		font.setScale(f);
		font.setColor(1, 1, 1, alpha);
		font.draw(spriteBatch, text, x, y);
	}
	
	public static void drawTextUsingColor(int x, int y, String text, float f, float r, float g, float b, float alpha) {
		f *= txtZoom;
		font.setScale(f);
		font.setColor(r, g, b, alpha);
		font.draw(spriteBatch, text, x, y);
	}

	/**
	 * Applies txtZoom to the given scale the same way the draw helpers do, without drawing
	 * anything.
	 */
	public static void fontScale(float xy) {
		font.setScale(txtZoom * xy);
	}
	
	public static void drawCenterText(int x, int y, String text, int maxW, float f, float r, float g, float b) {
		drawCenterText(x, y, text, maxW, f, r, g, b, 1.0f, false);
	}
	
	public static void drawCenterText(int x, int y, String text, int maxW, float f, float r, float g, float b, boolean isPushed) {
		drawCenterText(x, y, text, maxW, f, r, g, b, 1.0f, isPushed);
	}
	
	public static void drawCenterText(int x, int y, String text, int maxW, float f, float r, float g, float b, float alpha) {
		drawCenterText(x, y, text, maxW, f, r, g, b, alpha, false);
	}
	
	/**
	 * Wraps the text within maxW and centres each line in the span from x to x plus maxW. When
	 * selected is true, the given colour is replaced by green (0.1, 1, 0.1).
	 */
	public static void drawCenterText(int x, int y, String text, int maxW, float f, float r, float g, float b, float alpha, boolean selected) {
		f *= txtZoom;
		font.setScale(f);
		if (selected) {
			r = b = 0.1f;
			g = 1.0f;
		}
		font.setColor(r, g, b, alpha);
		font.drawMultiLine(spriteBatch, text, x, y, maxW, HAlignment.CENTER);
	}

	public static void drawLine(int x1, int y1, int x2, int y2, int size, float r, float g, float b) {
		// Stretches the line sprite to the distance between the points and to size pixels thick,
		// and colours it fully opaque. It rotates the sprite about its centre by the angle from
		// Tools.getAngle, then moves its position back from x1,y1 by half the length along that
		// angle before drawing.
		double length = Tools.getDistance(x1, y1, x2, y2);
		float angle = Tools.getAngle(x2, y2, x1, y1);
		line.setColor(r, g, b, 1);
		line.setSize((float) length, size);
		line.setOrigin((float)length/2, (size >> 1));
		line.setRotation(angle);
		float lx = x1 - line.getOWidth() / 2;
		float ly = y1 - line.getOHeight() / 2;
		lx = (float) (lx + -Math.cos(Math.toRadians(angle)) * (length / 2));
		ly = (float) (ly + -Math.sin(Math.toRadians(angle)) * (length / 2));
		line.setPosition(lx, ly);
		line.draw(spriteBatch);
	}
	/**
	 * Places the sprite the same way as drawLine but uses the fullLine sprite, whose colour, size
	 * and rotation stay set after drawing.
	 */
	public static void drawFullLine(int x1, int y1, int x2, int y2, int size, float r, float g, float b) {
		double length = Tools.getDistance(x1, y1, x2, y2);
		float angle = Tools.getAngle(x2, y2, x1, y1);
		fullLine.setColor(r, g, b, 1);
		fullLine.setSize((float) length, size);
		fullLine.setOrigin((float)length/2, (size >> 1));
		fullLine.setRotation(angle);
		float lx = x1 - fullLine.getOWidth() / 2;
		float ly = y1 - fullLine.getOHeight() / 2;
		lx = (float) (lx + -Math.cos(Math.toRadians(angle)) * (length / 2));
		ly = (float) (ly + -Math.sin(Math.toRadians(angle)) * (length / 2));
		fullLine.setPosition(lx, ly);
		fullLine.draw(spriteBatch);
	}
	
}
