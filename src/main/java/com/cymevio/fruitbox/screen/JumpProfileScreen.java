/*
 * Shows three save profiles over a background of floor rows and lets the player pick one to go on
 * to world selection. init builds the floors and per-profile percent strings and must run before
 * update or render, which read them. Each update handles taps on the profile columns and their
 * clear zones, then advances a bobbing offset that render applies to the title.
 */
package com.cymevio.fruitbox.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Array;
import com.cymevio.fruitbox.Art;
import com.cymevio.fruitbox.Floor;
import com.cymevio.fruitbox.Language;
import com.cymevio.fruitbox.Sounds;
import com.cymevio.fruitbox.TapNcrashApp;
import com.cymevio.fruitbox.Tools;
import com.cymevio.fruitbox.input.SimpleScreenInputNoMultitouch;

public class JumpProfileScreen implements Screen {
	public Array<Floor> floors;
	private boolean canWork;
	public int selectedProfile;
	private SimpleScreenInputNoMultitouch input;
	public String[][] percents;
	public int floating;
	public int floatingDir;
	private int offSetleft;

	public JumpProfileScreen() {
		canWork = false;
		input = new SimpleScreenInputNoMultitouch();
	}

	public void update() {
		Sounds.playTwit();
		// A non-negative result is used directly as a row of percents, and both of that row's
		// strings become "0", so the next render shows zero without reloading.
		int profile = TapNcrashApp.droidInterface.canResetPercent();
		if (profile >= 0) {
			percents[profile][0] = "0";
			percents[profile][1] = "0";
		}
		if (input.justDown) {
			input.justDown = false;
			// Choosing a profile takes two taps on the same column. The first sets
			// selectedProfile. The second stores the profile number (1 to 3), switches to the
			// world select screen and returns, so nothing else runs this update. Zones use
			// offSetleft + i * 188, the same x as the columns drawn in render.
			for (int i = 0; i < 3; i++) {
				if (Tools.pointInZone(input.x, input.y, 104, offSetleft + i * 188, 256, 128)) {
					if (selectedProfile == i + 1) {
						TapNcrashApp.profile = i + 1;
						TapNcrashApp.setScreen(new JumpWorldSelectScreen());
						return;
					} else {
						selectedProfile = i + 1;
					}

				}
			}
			for (int i = 0; i < 3; i++) {
				// Each column's narrower zone at 24 calls resetScores for that profile; percents
				// is left unchanged here.
				if (Tools.pointInZone(input.x, input.y, 24, offSetleft + i * 188, 64, 128)) {
					TapNcrashApp.droidInterface.resetScores(i + 1);
				}
			}
		}
		// floating is fixed point with 8 fractional bits, so a step of 64 is 0.25 px. From 0 it
		// first exceeds 8 px at 2304 (9 px), after 36 updates; it is then clamped to 2048 and
		// reversed.
		floating += floatingDir * 64;
		if (floating >> 8 > 8) {
			floating = (8 << 8);
			floatingDir = -floatingDir;
		} else if (floating >> 8 < -8) {
			floating = (-8 << 8);
			floatingDir = -floatingDir;
		}
	}

	public void render() {
		Art.spriteBatch.getProjectionMatrix().setToOrtho2D(0, Tools.HEIGHT, Tools.WIDTH, -Tools.HEIGHT);
		Art.spriteBatch.begin();
		if (!Tools.jumpQuality[1]) {
			float val = 1.0f;
			if (JumpScreen.darky == 1) {
				val = 0.5f;
			}
			Art.bgLeft.setColor(1.0f, val, val, 1.0f);
			Art.bgLeft.setPosition(0, 0);
			Art.bgLeft.draw(Art.spriteBatch);
		} else {
			float val = 1.0f;
			if (JumpScreen.darky == 1) {
				val = 0.5f;
			}
			Art.hills.setColor(1.0f, val, val, 1.0f);
			// hills is flipped once before the loop and once per copy, four flips in all. The
			// three copies therefore alternate orientation, and the sprite ends the frame as it
			// started.
			Art.hills.flip(false, true);
			for (int i = 0; i < 3; i++) {
				Art.hills.setPosition(i * 160, 0);
				Art.hills.flip(false, true);
				Art.hills.draw(Art.spriteBatch);
			}
		}
		for (int i = 0; i < floors.size; i++) {
			floors.get(i).render();
		}
		Art.fullAlpha.setColor(0, 0, 0, 0.4f);
		Art.fullAlpha.setPosition(0, 0);
		Art.fullAlpha.draw(Art.spriteBatch);
		Art.spriteBatch.end();
		// Text is drawn with the batch rotated 90 degrees, which is why the title is centred on
		// half of Tools.HEIGHT and column offsets run along x.
		Art.rotateSpritebatch(90);
		Art.spriteBatch.begin();
		Art.fontScale(1);
		BitmapFont.TextBounds tb = Art.font.getBounds(Language.profile);
		float x = (Tools.HEIGHT >> 1) - tb.width / 2;
		Art.drawText((int) x, (floating >> 8) - 460, Language.profile, 1, 1, 1, 0, 1);

		for (int i = 0; i < 3; i++) {
			Art.drawText(offSetleft + i * 188 + 56, -340, "" + (i + 1), 1, 1, 1, 0, 1);
			Art.drawCenterText(offSetleft + i * 188, -230, Language.completed, 128, .48f, 1, 1, 0, 1);
			// Only the completed percent (index 1) is drawn; index 0 holds the unlocked percent.
			Art.drawCenterText(offSetleft + i * 188, -200, percents[i][1] + " %", 128, .6f, 1, 1, 0, 1);
			Art.drawCenterText(offSetleft + 10 + i * 188, -72, Language.clear, 112, .7f, 1, 1, 0, 1);
		}
		Art.spriteBatch.end();
		Art.rotateSpritebatch(0);
	}

	public void dispose() {

	}

	public void init() {
		canWork = false;
		Gdx.input.setInputProcessor(input);
		loadFloor();
		loadPercents();
		offSetleft = 120;
		selectedProfile = 0;
		floating = 0;
		floatingDir = 1;
		canWork = true;
	}

	private void loadPercents() {
		percents = new String[3][];
		for (int i = 0; i < 3; i++) {
			percents[i] = new String[2];
			percents[i][0] = Tools.unlockedPercent(i + 1);
			percents[i][1] = Tools.completedPercent(i + 1);
		}
	}

	private void loadFloor() {
		floors = new Array<Floor>();
		for (int i = -20; i < 800; i += 40) {
			floors.add(new Floor(307, i, 0, false));
			floors.add(new Floor(147, i, 0, true));
			floors.add(new Floor(-13, i, 0, false));
		}
	}

	public boolean canWork() {
		return canWork;
	}

	public void setInput() {
		Gdx.input.setInputProcessor(input);
	}

	public void minit() {

	}

	public Object getInput() {
		return input;
	}
}
