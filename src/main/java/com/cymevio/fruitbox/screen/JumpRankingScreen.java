/*
 * Shows an online leaderboard as an overlay on a JumpWorldSelectScreen, which keeps being updated
 * and rendered underneath. The player picks one of seven worlds and one of two modes. Each change
 * is turned into a world string and passed to Network.receiveScores, and render reads Network's
 * state, scores and nicks. The list scrolls by drag, fling or scrollbar thumb: scrollY holds the
 * committed offset and diffY the uncommitted part of the current drag. init must run before
 * update, since it creates input and startP.
 */
package com.cymevio.fruitbox.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.cymevio.fruitbox.Art;
import com.cymevio.fruitbox.Language;
import com.cymevio.fruitbox.Network;
import com.cymevio.fruitbox.TapNcrashApp;
import com.cymevio.fruitbox.Tools;
import com.cymevio.fruitbox.input.SimpleScreenInput;

public class JumpRankingScreen implements Screen {
	private JumpWorldSelectScreen worldScreen;
	private SimpleScreenInput input;
	private int selected;
	private int timeDot;
	private int darky;
	private int yStart = -420;
	private int scrollY;
	private int diffY;
	private float speed;
	private float oldSpeed;
	private Vector2 startP;
	private boolean scrollAuto;
	private boolean scrolling;
	private String[] dots = new String[] { ".", "..", "..." };
	public boolean canWork = false;

	public JumpRankingScreen(JumpWorldSelectScreen worldScreen) {
		// With no screen passed, a new one is created and initialised so the overlay still has a
		// background to draw.
		if (worldScreen == null) {
			this.worldScreen = new JumpWorldSelectScreen();
			this.worldScreen.init();
		} else {
			this.worldScreen = worldScreen;
		}
		this.worldScreen.fadeText = true;
	}

	public void update() {
		worldScreen.update();
		timeDot++;
		// A fling adds oldSpeed to scrollY each update, then moves oldSpeed one step toward zero.
		// A speed of 6 therefore scrolls 6+5+4+3+2+1 = 21 px before stopping.
		if (scrollAuto) {
			scrollY += oldSpeed;
			if (oldSpeed > 0) {
				oldSpeed -= 1;
				if (oldSpeed <= 0) {
					oldSpeed = 0;
					scrollAuto = false;
				}
			} else if (oldSpeed < 0) {
				oldSpeed += 1;
				if (oldSpeed >= 0) {
					oldSpeed = 0;
					scrollAuto = false;
				}
			}
		}
		// Leaving restores the world screen's flags, gives input back to it and resets worldBg to
		// 64x64 white, because render here resizes and tints that shared sprite. setScreenNoInit
		// returns to the existing world screen without reinitialising it.
		if (Gdx.input.isKeyPressed(Keys.BACK) || Gdx.input.isKeyPressed(Keys.ESCAPE) || input.circleDown) {
			worldScreen.fadeText = false;
			worldScreen.dontMove = false;
			worldScreen.setInput();
			input.circleDown = false;
			Art.worldBg.setSize(64, 64);
			Art.worldBg.setColor(1, 1, 1, 1);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			TapNcrashApp.setScreenNoInit(worldScreen);
			return;
		} else {
			if (input.down) {
				scrollY -= 20;
			} else if (input.up) {
				scrollY += 20;
			} else if (input.left) {
				input.left = false;
				// selected wraps within 1 to 7, so left from 1 gives 7.
				selected -= 1;
				if (selected < 1) {
					selected = 7;
				}
			} else if (input.right) {
				input.right = false;
				selected += 1;
				if (selected > 7) {
					selected = 1;
				}
			} else if (input.crossDown) {
				input.crossDown = false;
				String wld2 = toWorldStr(selected, darky);
				Network.receiveScores(wld2, 3, darky);
			}
			if (input.leftShoulderDown || input.rightShoulderDown) {
				input.leftShoulderDown = false;
				input.rightShoulderDown = false;
				// darky toggles between 0 (drawn as Normal) and 1 (One shot); the scroll resets
				// and scores are fetched for the new string.
				darky = 1 - darky;
				resetScroll();
				String wld2 = toWorldStr(selected, darky);
				Network.receiveScores(wld2, 3, darky);
			}
			// With more than 15 scores, scrollY stays in [-(size - 15) * 25, 0]. 15 rows fit and a
			// row is 25 px, so 40 scores give -625. With 15 or fewer it stays at 0.
			if (scrollY > 0) {
				scrollY = 0;
				scrollAuto = false;
			} else if (scrollY < Math.min(0, -(Network.scores.size - 15) * 25)) {
				scrollY = Math.min(0, -(Network.scores.size - 15) * 25);
				scrollAuto = false;
			}
			// wld records the world string before the tap, so a fetch happens only if the tap
			// changed world or mode.
			if (input.justDown) {
				String wld = toWorldStr(selected, darky);
				input.justDown = false;
				startP.x = input.x;
				startP.y = input.y;
				if (Tools.pointInZone(input.x, input.y, 20, 150, 450, 270)) {
					scrollAuto = false;
				}
				if (Tools.pointInSprite(input.x, input.y, Art.scroll)) {
					scrolling = true;
					scrollAuto = false;
				}
				if (Tools.pointInSprite(input.x, input.y, Art.back)) {
					worldScreen.fadeText = false;
					worldScreen.dontMove = false;
					worldScreen.setInput();
					Art.worldBg.setSize(64, 64);
					Art.worldBg.setColor(1, 1, 1, 1);
					TapNcrashApp.setScreenNoInit(worldScreen);
				}
				// These zones match the mode highlight drawn in render, at 480 for Normal and 635
				// for One shot.
				if (Tools.pointInZone(input.x, input.y, 242, 480, 46, 142)) {
					darky = 0;
					resetScroll();
				} else if (Tools.pointInZone(input.x, input.y, 242, 634, 46, 142)) {
					darky = 1;
					resetScroll();
				}
				// Worlds 1 to 5 sit in one row and 6 and 7 in the row at 81, with buttons 58 apart
				// starting at 479.
				for (int i = 0; i < 5; i++) {
					if (Tools.pointInZone(input.x, input.y, 126, 479 + i * 58, 44, 60)) {
						selected = i + 1;
						resetScroll();
						break;
					}
				}
				for (int i = 0; i < 2; i++) {
					if (Tools.pointInZone(input.x, input.y, 81, 479 + i * 58, 44, 60)) {
						selected = i + 1 + 5;
						resetScroll();
						break;
					}
				}
				String wld2 = toWorldStr(selected, darky);
				if (!wld.equals(wld2)) {
					Network.receiveScores(wld2, 3, darky);
				}
			}
			// On release, diffY is folded into scrollY and startP is reset, unless a fetch is
			// still WORKING. A release after a list drag, not a thumb drag, starts the fling.
			if (input.justUp) {
				input.justUp = false;
				if (Network.networkState != Network.WORKING) {
					if (Network.scores.size > 15) {
						scrollY += diffY;
						diffY = 0;
						startP.x = input.x;
						startP.y = input.y;
						if (!scrolling) {
							scrollAuto = true;
						}
					}
					scrolling = false;
				}
			}
			if (input.justDragged) {
				input.justDragged = false;
				if (!scrolling) {
					// The list is rotated, so screen x is its vertical axis. diffY is the finger's
					// travel since startP, and it is clamped so scrollY + diffY stays between the
					// lowest offset and 0, restarting the drag from the current point. speed is
					// the latest move's delta, and oldSpeed keeps half of the previous one for the
					// fling.
					if (Network.scores.size > 15 && Tools.pointInZone(input.x, input.y, 20, 150, 450, 270)) {
						diffY = (int) startP.x - input.x;
						if (scrollY + diffY > 0) {
							diffY = 0;
							scrollY = 0;
							startP.x = input.x;
							startP.y = input.y;
						} else if (scrollY + diffY < -(Network.scores.size - 15) * 25) {
							diffY = 0;
							scrollY = -(Network.scores.size - 15) * 25;
							startP.x = input.x;
							startP.y = input.y;
						}
						oldSpeed = speed / 2;
						speed = input.ox - input.x;
					}
				} else {
					if (Network.scores.size > 15) {
						// Dragging the thumb maps x, clamped to 60..400, linearly onto the scroll
						// range. With 40 scores the range is -625, and x = 230 gives ratio 0.5 and
						// scrollY -312.
						float y = input.x;
						if (y > 400) {
							y = 400;
						} else if (y < 60) {
							y = 60;
						}
						float ratio = (400 - (y)) / 340;
						float totalHeight = -(Network.scores.size - 15) * 25;
						scrollY = (int) (totalHeight * ratio);
					}
				}
			}
		}
	}

	/**
	 * Clears the committed scroll and any fling, so a newly chosen world or mode starts at the top
	 * of its list.
	 */
	private void resetScroll() {
		scrollY = 0;
		scrollAuto = false;
		oldSpeed = 0;
		speed = 0;
	}

	public void render() {
		worldScreen.render();
		Art.spriteBatch.begin();
		Art.fullAlpha.setColor(0, 0, 0, 0.4f);
		Art.fullAlpha.setPosition(-10, 0);
		Art.fullAlpha.draw(Art.spriteBatch);
		Art.spriteBatch.end();
		Art.rotateSpritebatch(90);
		Art.spriteBatch.begin();
		Art.menuBG.setSize(640, 450);
		Art.menuBG.setPosition(150, -460);
		Art.menuBG.setColor(1, 1, 1, 0.9f);
		Art.menuBG.draw(Art.spriteBatch);
		Art.spriteBatch.end();
		Art.rotateSpritebatch(0);
		Art.spriteBatch.begin();
		Art.rankingBars.setPosition(18, 155);
		Art.rankingBars.draw(Art.spriteBatch);
		Art.spriteBatch.end();
		Art.rotateSpritebatch(90);
		Art.spriteBatch.begin();
		Art.drawText(460, -446, Language.ranking, 0.7f, 1, 1, 0, 1);
		String txt = "";
		if (Network.networkState == Network.WORKING) {
			// timeDot counts updates, so the dots change every 10 updates and repeat every 30.
			int frame = timeDot % 30;
			frame /= 10;
			txt = Language.loadingScores + " " + dots[frame];
		} else if (Network.networkState == Network.ERROR) {
			txt = Language.error;
		} else if (Network.networkState == Network.NO_NEW) {
			txt = Language.scorenotfound;
		} else if (Network.networkState == Network.OK) {
			for (int i = 0; i < Network.scores.size; i++) {
				// A row is drawn only while y is in [yStart - 20, -50). At zero scroll, rows 0 to
				// 14 qualify: the 15 rows the scroll limits assume.
				int y = yStart + i * 25 + scrollY + diffY;
				if (y < -50 && y >= yStart - 20) {
					String line = (i + 1) + ". " + Network.scores.get(i) + " : " + Network.nicks.get(i);
					Art.drawText(160, y, line, 0.5f, 1, 1, 0, 1);
				}
			}
			Art.drawText(460, -390, Language.yourRank + (Network.position <= 0 ? Language.none : Network.position), 0.6f, 1, 1, 0, 1);
			Art.drawText(460, -360, Language.yourScore + " " + (Network.score <= 0 ? Language.none : Network.score), 0.6f, 1, 1, 0, 1);
		}
		if (!txt.equals("")) {
			Art.drawText(180, -360, txt, 0.6f, 1, 1, 1);
		}

		Art.drawText(460, -315, "Mode :", 0.75f, 1, 1, 0, 1);
		if (TapNcrashApp.mogaInterface.isMogaControllerAvailable()) {
			Art.drawText(570, -308, Language.lrToChange, .5f, 1, 1, 0, 1);
		}

		Art.worldBg.setSize(142, 46);
		Art.worldBg.setColor(1, 1, 0, .9f);
		// The highlight sits at 480 for darky 0 and 635 for darky 1, behind the two mode labels.
		Art.worldBg.setPosition(500 + darky * 135 - (1 - darky) * 20, -275);
		Art.worldBg.draw(Art.spriteBatch);
		Art.drawText(500, -270, "Normal", 0.75f, 1, 1, 0, 1);
		Art.drawText(640, -270, "One shot", 0.75f, 1, 1, 0, 1);

		Art.worldBg.setSize(70, 40);
		// Worlds 1 to 5 highlight in the upper row and 6 and 7 in the lower; for example, selected
		// 7 gives s 1 and x 525.
		if (selected < 6) {
			Art.worldBg.setPosition((selected - 1) * 60 + 495 - 30, -163);
		} else {
			int s = selected - 6;
			Art.worldBg.setPosition((s) * 60 + 495 - 30, -118);
		}
		Art.worldBg.draw(Art.spriteBatch);
		Art.drawText(460, -200, Language.world, 0.75f, 1, 1, 0, 1);
		for (int i = 1; i < 6; i++) {
			Art.drawText((i - 1) * 60 + 495, -160, "" + (i), 0.75f, 1, 1, 0, 1);
		}
		for (int i = 1; i < 3; i++) {
			Art.drawText((i - 1) * 60 + 495, -115, "" + (i + 5), 0.75f, 1, 1, 0, 1);
		}
		Art.spriteBatch.end();
		Art.rotateSpritebatch(0);
		Art.spriteBatch.begin();
		Art.back.setRotation(90);

		Art.back.setPosition(-16, Tools.HEIGHT - 128);
		Art.back.draw(Art.spriteBatch);

		if (Network.scores.size > 15) {
			float dst = 340;
			float totalHeight = -(Network.scores.size - 15) * 25;
			float current = scrollY + diffY;
			// The thumb uses the inverse of the drag mapping: the scrolled fraction of the range
			// times 340 px, subtracted from 372.
			float y = (current / totalHeight) * dst;
			Art.scroll.setPosition(400 - 40 - (y) + 12, 100);
			Art.scroll.draw(Art.spriteBatch);
		}
		Art.spriteBatch.end();
	}

	public void dispose() {

	}

	public void init() {
		input = new SimpleScreenInput();
		Gdx.input.setInputProcessor(input);
		scrolling = false;
		scrollAuto = false;
		speed = 0;
		oldSpeed = 0;
		Art.back.setSize(128, 128);
		Art.back.setOrigin(64, 64);
		selected = 1;
		darky = 0;
		timeDot = 0;
		scrollY = 0;
		diffY = 0;
		startP = new Vector2(-1, -1);
		Network.receiveScores(toWorldStr(selected, darky), 3, darky);
		canWork = true;
	}

	public String toWorldStr(int selected, int darky) {
		// Normal mode maps to suffix 12 and One shot to 13, so world 3 in One shot gives "3-13".
		String wld = selected + "-" + (darky == 0 ? 12 : 13);
		return wld;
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

	@Override
	public Object getInput() {
		return input;
	}
}
