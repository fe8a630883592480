/*
 * Profile picker showing three save slots over a scenery background with floor tiles and each
 * slot's completion percentage. The first tap on a slot highlights it, and a second tap on the
 * same slot sets TapNcrashApp.profile and opens world select. A smaller zone under each slot asks
 * droidInterface to reset that profile's scores. init builds floors and percents, so it must run
 * before update or render use them.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.ArrayList;

public class JumpProfileScreen implements Screen{
	
	private boolean canWork = false;
	private SimpleScreenInputNoMultitouch input = new SimpleScreenInputNoMultitouch();
	public ArrayList<Floor> floors;
	public int selectedProfile, floating, floatingDir;
	private int offSetleft;
	public String[][] percents;
	
	public JumpProfileScreen() {
		
	}
	
	@Override
	public void update() {
		Sounds.playTwit();
		
		// A non-negative result zeroes both stored figures in that row of percents.
		int profile = TapNcrashApp.droidInterface.canResetPercent();
		if (profile >= 0) {
			percents[profile][0] = "0";
			percents[profile][1] = "0";
		}
		if (input.justDown) {
			input.justDown = false;
			
			int i;
			for (i = 0; i < 3; i++) {
				// Hit zones follow the same 188 px spacing as the drawn slots: slot 2 starts at
				// 120 + 2 * 188 = 496.
				if (Tools.pointInZone(input.x, input.y, 104, offSetleft+i*188, 256, 128)) {
					// selectedProfile is 1-based and 0 means nothing is highlighted yet.
					if (selectedProfile == i+1) {
						TapNcrashApp.profile = i+1;
						TapNcrashApp.setScreen(new JumpWorldSelectScreen());
						// Returning here skips the reset zones for a tap that has just left this
						// screen.
						return;
					}
					selectedProfile = i+1;
				} 
			}
			for (i = 0; i < 3; i++) {
				if (Tools.pointInZone(input.x, input.y, 24, offSetleft+i*188, 64, 128)) {
					TapNcrashApp.droidInterface.resetScores(i+1);
				}
			}
			
		}
		
		// floating is in 1/256 px, so it moves 0.25 px per tick and bounces between -8 and 8 px to
		// bob the title.
		floating += floatingDir*64;
		if (floating>>8 > 8) {
			floating = 8*256;
			floatingDir = -floatingDir;
		} else if (floating>>8 < -8) {
			floating = -8*256;
			floatingDir = -floatingDir;
		}
	}

	@Override
	public void render() {
		Art.spriteBatch.getProjectionMatrix().setToOrtho2D(0, Tools.HEIGHT, Tools.WIDTH, -Tools.HEIGHT);
		Art.spriteBatch.begin();
		int i;
		if (!Tools.jumpQuality[1]) {
			float val = 1;
			if (JumpScreen.darky == 1) {
				val = 0.5f;
			}
			Art.bgLeft.setColor(1, val, val, 1);
			Art.bgLeft.setPosition(0, 0);
			Art.bgLeft.draw(Art.spriteBatch);
		} else {
			float val = 1;
			if (JumpScreen.darky == 1) {
				val = 0.5f;
			}
			Art.hills.setColor(1, val, val, 1);
			Art.hills.flip(false, true);
			for (i = 0; i < 3; i++) {	
				Art.hills.setPosition(i*160, 0);
				Art.hills.flip(false, true);
				Art.hills.draw(Art.spriteBatch);
			}
		}
		
		for (i = 0; i < floors.size(); i++) {
			floors.get(i).render();
		}
		
		Art.fullAlpha.setColor(0F, 0F, 0F, 0.4f);
		Art.fullAlpha.setPosition(0, 0);
		Art.fullAlpha.draw(Art.spriteBatch);
		
		for (i = 0; i < 3; i++) {
			Art.profile.setSize(128, 256);
			if (selectedProfile == i+1) {
				Art.profile.setColor(1, 0.6f, 0.6f, 1);
			} else {
				Art.profile.setColor(1, 1, 1, 1);
			}
			Art.profile.setPosition(360, offSetleft + i * 188);
			Art.profile.draw(Art.spriteBatch);	
			
			Art.profile2.setSize(128, 64);
			Art.profile2.setPosition(88, offSetleft + i * 188);
			Art.profile2.draw(Art.spriteBatch);
		}
		
		Art.spriteBatch.end();
		Art.rotateSpritebatch(90);
		Art.spriteBatch.begin();
		
		Art.fontScale(1);
		BitmapFont.TextBounds tb;
		tb = Art.font.getBounds(Language.profile);
		// The title is centred across the rotated width using the font's measured bounds.
		float x = (Tools.HEIGHT >> 1) - tb.width / 2f;
		
		Art.drawText((int)x, (floating>>8) - 460, Language.profile, 1, 1, 1, 0, 1);
		for (i = 0; i < 3; i++) {
			Art.drawText(offSetleft + i * 188 + 56, -340, "" + (i+1), 1, 1, 1, 0, 1);
			Art.drawCenterText(offSetleft + i * 188, -230, Language.completed, 128, 0.48f, 1, 1, 0, 1);
			// Only the completed figure is drawn, and the unlocked figure in column 0 is not
			// shown.
			Art.drawCenterText(offSetleft + i * 188, -200, percents[i][1] + " %", 128, 0.6f, 1, 1, 0, 1);
			Art.drawCenterText(offSetleft + 10 + i * 188, -72, Language.clear, 112, 0.7f, 1, 1, 0, 1);
		}
		
		Art.spriteBatch.end();
		Art.rotateSpritebatch(0);
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void init() {
		// canWork stays false until floors, percents and the layout fields are ready.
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
			percents[i][0] = Tools.unlockedPercent(i+1);
			percents[i][1] = Tools.completedPercent(i+1);
		}
	}
	
	private void loadFloor() {
		floors = new ArrayList<Floor>();
		// The loop covers 21 rows from -20 to 780, 40 px apart, with three tiles each, 63 floors
		// in all; the middle column is built with the opposite flag.
		for (int i = -20; i < 800; i += 40) {
			floors.add(new Floor(307, i, 0, false));
			floors.add(new Floor(147, i, 0, true));
			floors.add(new Floor(-13, i, 0, false));
		}
	}
	
	@Override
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
