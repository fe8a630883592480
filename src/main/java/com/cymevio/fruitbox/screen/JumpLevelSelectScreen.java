/*
 * Runs the level-select screen for one jump world. It lays out one node per level on a snaking
 * three-column path, plus an extra star node once the last level has a saved score. It walks a
 * player sprite node by node toward the chosen node and starts a JumpScreen for it. update reads
 * and clears SimpleScreenInput flags, moves the sprite through aimTo, current, selected and
 * getGoto, and runs the dark-world swap fade. render draws the parent world screen, then the text,
 * path, nodes and buttons. init must run before update, because it creates the input object.
 */
package com.cymevio.fruitbox.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.cymevio.fruitbox.Art;
import com.cymevio.fruitbox.JumpWorld;
import com.cymevio.fruitbox.Language;
import com.cymevio.fruitbox.Sounds;
import com.cymevio.fruitbox.TapNcrashApp;
import com.cymevio.fruitbox.Tools;
import com.cymevio.fruitbox.WorldBg;
import com.cymevio.fruitbox.input.SimpleScreenInput;

public class JumpLevelSelectScreen implements Screen {

	/**
	 * Saved score per level, filled by loadStats, holding Integer.MAX_VALUE where no score is
	 * stored under the world-level-profile preference key.
	 */
	private Array<Integer> deads;

	/**
	 * While true, render skips the dim overlay, texts, path, nodes and player, so the world behind
	 * stays visible.
	 */
	private boolean glance;
	private JumpWorld jWorld;
	private SimpleScreenInput input;
	/**
	 * Node index equals level index; when present, the star node sits at index jWorld.levels.size.
	 */
	private WorldBg[] places;
	/**
	 * selected is the node the player asked for, current is the node the sprite last reached, and
	 * aimTo is the next node on the way there, or -1 when the sprite is idle.
	 */
	private int selected;
	private int aimTo;
	private int current;
	
	private int frame; // player animation frame

	private float coeff; // for movement of player

	private int wld;

	/**
	 * During a swap, timeSwap counts from 20 down to 0 and back up to 20; timeSwapDir is -1, then
	 * +1, and 0 when no swap runs.
	 */
	private int timeSwap;
	private int timeSwapDir;
	
	/**
	 * Lower-left corner of the 32-pixel sprite, so its centre is ppos+16, while node centres are
	 * node position+32.
	 */
	private Vector2 ppos;
	public JumpWorldSelectScreen worldScreen; 
	private Vector2 pspeed;
	
	public JumpLevelSelectScreen(int wld, int lvl, JumpWorldSelectScreen worldScreen) {
		if(worldScreen == null){
			this.worldScreen = new JumpWorldSelectScreen();
			this.worldScreen.init();
		}else{
			this.worldScreen = worldScreen;
		}
		
		canWork = false;
		
		glance = false;		
		
		jWorld = new JumpWorld("wld" + wld);
		
		// For example, with 12 levels and level 11 scored, places gets 13 entries and the last one
		// is the star node.
		int add = 0;
		if(TapNcrashApp.prefs.getInteger(wld + "-"
				+ (jWorld.levels.size - 1) + "-" + TapNcrashApp.profile,
				Integer.MAX_VALUE) != Integer.MAX_VALUE) add = 1;
		
		places = new WorldBg[jWorld.levels.size + add];
		
		selected = lvl;
		aimTo = -1;
		current = lvl;
		
		frame = 0;
		
		coeff = 1;
		
		this.wld = wld;
		
		timeSwap = 0;
		timeSwapDir = 0;
		
		
		loadStats();
		
		
		
		this.worldScreen.fadeText = true;
		this.worldScreen.initBodies(wld);
		initPlaces();
		
		// The +16 offset centres the 32-pixel sprite on the 64-pixel node.
		ppos = new Vector2(places[selected].x + 16, places[selected].y + 16);
		pspeed = new Vector2(0, 0);
		
		// The star node has no level, so nothing is loaded when starting on it.
		if (selected < jWorld.levels.size) {
			this.worldScreen.loadLevel(selected);
		}

	}

	public void update() {
		if(JumpScreen.darky == 0){
			Sounds.play(Sounds.lvlSelect);
		}else{
			Sounds.play(Sounds.lvlSelectDarky);
		}
		this.worldScreen.update();
		
		// Going back hands control to the world screen without re-initialising it; its input
		// processor is restored first.
		if (Gdx.input.isKeyPressed(Keys.BACK) || Gdx.input.isKeyPressed(Keys.ESCAPE) || input.circleDown) {
			worldScreen.canPressBack = 10;
			
			this.worldScreen.fadeText = false;
			this.worldScreen.dontMove = false;
			worldScreen.cleanBodies();
			worldScreen.setInput();
			input.circleDown = false;

			JumpScreen.darky = 0;
			Sounds.stop(Sounds.lvlSelect);
			Sounds.stop(Sounds.lvlSelectDarky);
			TapNcrashApp.setScreenNoInit(worldScreen);
			return;
		}

		boolean xperiaMoved = false;
		
		// Direction keys follow the snake layout: nodes 0-3 go up column one, 4-7 go down column
		// two, 8-11 go up column three. For example, pressing right with node 6 selected gives 5.
		// Keys are ignored while the sprite is moving.
		if (input.right) {
			input.right = false;
			if (aimTo != -1) {
			} else {
				if (selected > 2 && selected < 8) {
					if (selected >= 5 && selected <= 7) selected--;
				}    else selected++;
				xperiaMoved = true;
				// This clamp makes pressing right on the last node a no-op rather than an
				// out-of-range index.
				if (selected >= places.length) {
					selected = places.length - 1;
					xperiaMoved = false;
				}
			}
		} else if (input.left) {
			input.left = false;
			if (aimTo != -1) {
			} else {
				if (selected > 3 && selected < 9) {
					if (selected >= 4 && selected <= 6) selected++;
				}else selected--;
				xperiaMoved = true;
				if (selected < 0) {
					selected = 0;
					xperiaMoved = false;
				}
			}
		} else if (input.up) {
			input.up = false;
			if (aimTo != -1) {
			} else {
				// Up only crosses between columns, from 4 to 3 and from 8 to 7.
				if(selected == 4 || selected == 8){
					selected--;
					xperiaMoved = true;
					if (selected < 0) {
						selected = 0;
						xperiaMoved = false;
					}
				}
			}
			
			
		} else if (input.down) {
			input.down = false;
			if (aimTo != -1) {
			} else {
				// Down crosses from 3 to 4 and from 7 to 8, clamped to the last real level.
				if(selected == 3 || selected == 7){
					selected++;
					xperiaMoved = true;
					if (selected >= jWorld.levels.size) {
						selected = jWorld.levels.size - 1;
						xperiaMoved = false;
					}
				}
			}

		} else if (input.crossDown) {
			input.crossDown = false;
			// A star node starts level 0 with the star flag set; otherwise the selected level
			// starts.
			if (!places[selected].locked || places[selected].star) {
				worldScreen.world.destroyBody(worldScreen.box.body);
				worldScreen.cleanBodies();
				TapNcrashApp.setScreen(new JumpScreen(wld, 0,
						(places[selected].star ? 0	: selected), places[selected].star));
				return;
			}
		}else 

		if (input.triangleDown) {
			glance = true;
			input.triangleDown = false;
		}
		
		
		else if (input.triangleUp)  {		
			glance = false;
			input.triangleUp = false;
		}else if (input.squareDown) {
			input.squareDown = false;
			// A new swap starts only when none is running.
			if (timeSwapDir == 0)  {
				timeSwap = 20;
				timeSwapDir = -1;
			}
		}
		
		
		// Key moves use a high speed of 20, and the first hop goes to the neighbour of current.
		if(xperiaMoved){
			coeff = 20;
			aimTo = getGoto(); 
		}
		
		// TOUCH INPUT	
		if (input.justDown) {
			input.justDown = false;
			// When idle, touching another node selects it. Touching the selected node while
			// standing on it starts it. Touching the selected node while the sprite is on its way
			// raises the speed to at least 10.
			for (int i = 0; i < places.length; i++) {
				if (places[i].isTouched(input.x, input.y)) {
					if (aimTo != -1 || i == selected) {
						if (i == selected && current == i) {
							if (places[i].star || !places[i].locked) {
								worldScreen.world.destroyBody(worldScreen.box.body);
								worldScreen.cleanBodies();
								TapNcrashApp.setScreen(new JumpScreen(wld, 0, (places[i].star ? 0
												: i), places[i].star));
								return;
							}
						}
						if (i == selected && coeff < 10) {
							coeff = 10;
						}
					} else {
						selected = i;
						coeff = 1;
						aimTo = getGoto();
						Sounds.play(Sounds.choose);
					}
				}
			}
			

			if (Tools.pointInSprite(input.x, input.y, Art.back)) {
				this.worldScreen.fadeText = false;
				this.worldScreen.dontMove = false;
				worldScreen.cleanBodies();
				worldScreen.setInput();

				JumpScreen.darky = 0;
				Sounds.stop(Sounds.lvlSelect);
				Sounds.stop(Sounds.lvlSelectDarky);
				
				TapNcrashApp.setScreenNoInit(worldScreen);
				
			}
			else if (Tools.pointInSprite(input.x, input.y, Art.eye)) {
				glance = true;
			}
			else if (Tools.pointInSprite(input.x, input.y, Art.darkWorld[JumpScreen.darky]) && timeSwapDir == 0)  {
				timeSwap = 20;
				timeSwapDir = -1;
			}
		}
		
		if (input.justUp) {
			input.justUp = false;
			if (glance) {
				glance = false;
			}
		}
		
		if (input.justDragged) {
			input.justDragged = false;
		}		
		
		
		// check is there a new aim
		if (aimTo > - 1) {
			int x1 = (int)ppos.x + 16;
			int y1 = (int)ppos.y + 16;
			
			int x2 = places[aimTo].x + 32;
			int y2 = places[aimTo].y + 32;
			
			// A coeff of 1 marks a touch move, whose speed scales with the distance. For example,
			// with current 2, selected 5 and aimTo 3, gap is 4 and coeff is 8. The speed then
			// stays at that value for the later hops until arrival.
			if (coeff == 1) {
				float gap = Math.abs(aimTo - selected) + 2;
				coeff = 2*gap;
			}
			
			// The velocity is recomputed every frame along the line between the sprite centre and
			// the target node centre.
			pspeed.x = -(float) Tools.getCos(x1, y1, x2, y2)*coeff;
			pspeed.y = -(float) Tools.getSin(x1, y1, x2, y2)*coeff;
		}    		

		if (aimTo > -1) {
			ppos.x += pspeed.x;
			ppos.y += pspeed.y;
			
			int x1 = (int)ppos.x + 16;
			int y1 = (int)ppos.y + 16;
			
			int x2 = places[aimTo].x + 32;
			int y2 = places[aimTo].y + 32;

			// Within 16 pixels, the sprite snaps onto the node, gives it a random wobble angle,
			// and marks it as current.
			if (Tools.getDistance(x1, y1, x2, y2) < 16.0) {
				ppos.x = x2 - 16;
				ppos.y = y2 - 16;

				places[aimTo].angleLimit = Tools.randMinMax(25, 45)/1.4f;
				places[aimTo].angle = places[aimTo].angleLimit;
				
				current = aimTo;
				
				Sounds.play(Sounds.hover);
				
				// On reaching the final node the sprite stops, coeff resets, and an unlocked level
				// is loaded as the background preview; otherwise the next hop is chosen.
				if (aimTo == selected) {
					pspeed = new Vector2(0, 0);
					coeff = 1;
					aimTo = -1;
					if (!places[selected].locked) {
						worldScreen.loadLevel(selected);
						
					}
					
				} else aimTo = getGoto();
				
				
			}
		}
		
		try {
			// frame>>8 is the image index, and adding 48 per update advances one image about every
			// 5.3 updates. frame resets when the sprite stops or reaches the last image. A skin
			// without images falls back to skin 0.
			if (frame >> 8 < Art.player[Art.SKIN].length - 1
					&& (pspeed.x != 0 || pspeed.y != 0)) frame += 48;
			else frame = 0;
		}catch(Exception ex){
			Art.SKIN = 0;
			frame = 0;
			
		}
		
		for (int i = 0; i < places.length; i++) places[i].update();
		
		// Once timeSwap reaches 0, the screen is fully black. The world flips between normal and
		// dark, the music swaps, and the nodes are rebuilt, then the fade climbs back to 20 and
		// stops.
		if (timeSwapDir != 0) {
			timeSwap += timeSwapDir;
			if (timeSwap == 20) timeSwapDir = 0;
			else if (timeSwap == 0) {
				timeSwapDir = -timeSwapDir;
				
				JumpScreen.darky = 1 - JumpScreen.darky;
				Sounds.play(Sounds.lvlSelectTrans);
				if(JumpScreen.darky == 0){
					Sounds.stop(Sounds.lvlSelectDarky);
					Sounds.play(Sounds.lvlSelect);
				}else{
					Sounds.stop(Sounds.lvlSelect);
					Sounds.play(Sounds.lvlSelectDarky);
				}

				initPlaces();
			}
		}
	}
	
	
	public void render() {
		this.worldScreen.render();
		
		Art.spriteBatch.begin();
		
		if (!glance) {
			// Black at 40% alpha dims the world so the text stays readable.
			Art.fullAlpha.setColor(0, 0, 0, 0.4f);
			Art.fullAlpha.setPosition(0, 0);
			Art.fullAlpha.draw(Art.spriteBatch);
		}
		
		
		Art.spriteBatch.end();
		
		// Text is drawn while the batch is rotated by 90 degrees, so these coordinates follow that
		// rotated frame.
		Art.rotateSpritebatch(90);
		Art.spriteBatch.begin();
		
		if (!glance) {
		
		
			float x = 46*3;
			String txt = Language.level + " : " + (current + 1);
			if (places[current].star) txt = Language.relentless;
			Art.drawText((int)x, -460, Language.levelSelect + " - " + txt, 0.8f, 1, 1, 1);
			
			if (JumpScreen.darky == 0) {
				int score = TapNcrashApp.prefs.getInteger(wld + "-"
						+ current + "-" + TapNcrashApp.profile,
						Integer.MAX_VALUE);
				String txt1 = "";
				if (places[current].locked && !places[current].star) {
					if (places[current].locked){
						// Node index current is level number current+1, so %s becomes the number
						// of the previous level, which must be finished first.
						txt1 = Language.needFinish.replace("%s", "" + (current));
					}
				}
				else txt1 = Language.deathCount + " " + (score == Integer.MAX_VALUE ? Language.noScore : score);
				
				Art.drawText((int)x, -410, txt1,
						0.6f, 1, 1, 1);
				
				Art.drawText((int)x, -380, Language.totalDeath + " " + totalDeaths(),
						0.6f, 1, 1, 1);
				
			}else {
				// The dark world shows the one-shot notice, and on the star node the best
				// relentless score, with 0 when none is saved.
				float sz = 0.5f;
				Art.drawText((int)x, -410, Language.oneShot, sz, 1, 1, 1);
				if (places[current].star) {
					int rec = TapNcrashApp.prefs.getInteger(wld + "-relentless-"
							+ TapNcrashApp.profile, Integer.MAX_VALUE);
					if (rec == Integer.MAX_VALUE) rec = 0;
					
					
					
					Art.drawText((int)x, -380, Language.bestScore + " " + rec,
							sz, 1, 1, 1);
				}
			}
			
		}
		
		
		
		Art.spriteBatch.end();

		Art.rotateSpritebatch(0);
		Art.spriteBatch.begin();
		
		for (int i = 0; i < places.length; i++) {
			if (glance) break;
			if (i < places.length - 1) {
				int x1 = places[i].x + 32;
				int y1 = places[i].y + 32;
				int x2 = places[i + 1].x + 32;
				int y2 = places[i + 1].y + 32;
				
				// Each node is joined to the next by a 12-pixel line between centres.
				Art.drawLine(x1, y1, x2, y2, 12, 1, 0.75f, 0);
			}
			
			places[i].render(false);
		}
		
		
			
		if (!glance) {
			// On failure, the player is drawn again with skin 0 and frame 0.
			if(!drawPlayer()){
				Art.SKIN = 0;
				frame = 0;
				drawPlayer();
			}
			
			
			
			Art.back.setColor (1, 1, 1, 1);
			Art.back.setPosition (-8, 700);
			Art.back.setRotation (90);
			Art.back.setSize (96, 96);
			Art.back.setOrigin (96/2f, 96/2f);
			Art.back.draw (Art.spriteBatch);		
			

			
			Art.darkWorld[JumpScreen.darky].setSize(96, 96);
			Art.darkWorld[JumpScreen.darky].setOrigin(96/2f, 96/2f);
			Art.darkWorld[JumpScreen.darky].setPosition(190, 700);
			Art.darkWorld[JumpScreen.darky].setRotation (90);
			Art.darkWorld[JumpScreen.darky].draw (Art.spriteBatch);
			
			// The controller's own button image replaces the generic one when the controller
			// interface reports a controller.
			if(!TapNcrashApp.mogaInterface.isMogaControllerAvailable()){
				Art.psxButtons[3].setColor (1, 1, 1, 1);
				Art.psxButtons[3].setSize (32, 32);
				Art.psxButtons[3].setOrigin (32/2f, 32/2f);
				Art.psxButtons[3].setRotation (90);
				Art.psxButtons[3].setPosition (156, 732);
				Art.psxButtons[3].draw (Art.spriteBatch);
			}else{
				Art.mogaButtons[0].setPosition(156, 732);
				Art.mogaButtons[0].draw(Art.spriteBatch);
			}
			
		}
		
		// The eye hint shows only while the sprite stands on the selected node.
		if (current == selected) {
			
			Art.eye.setPosition (368, 700);
			Art.eye.setRotation (90);
			Art.eye.draw (Art.spriteBatch);
			
			if(!TapNcrashApp.mogaInterface.isMogaControllerAvailable()){
				Art.psxButtons[0].setColor (1, 1, 1, 1);
				Art.psxButtons[0].setSize (32, 32);
				Art.psxButtons[0].setOrigin (32/2f, 32/2f);
				Art.psxButtons[0].setRotation (90);
				Art.psxButtons[0].setPosition (352, 732);
				Art.psxButtons[0].draw (Art.spriteBatch);
			}else{
				Art.mogaButtons[1].setPosition(352, 732);
				Art.mogaButtons[1].draw(Art.spriteBatch);
				
			}
			
		}
		
		
		if(timeSwapDir != 0){
			float a = timeSwap/20f;
			// Alpha is 1 - timeSwap/20, so the screen is fully black at timeSwap 0 and clear at
			// 20, with the world icon drawn large in the centre.
			Art.fullAlpha.setColor(0, 0, 0, 1 - a);
			Art.fullAlpha.setPosition(0, 0);
			Art.fullAlpha.draw(Art.spriteBatch);
			
			Art.darkWorld[JumpScreen.darky].setSize(256, 256);
			Art.darkWorld[JumpScreen.darky].setOrigin(256/2f, 256/2f);
			Art.darkWorld[JumpScreen.darky].setPosition((Tools.WIDTH>>1) - 128, (Tools.HEIGHT>>1) - 128);
			Art.darkWorld[JumpScreen.darky].setRotation(90);
			Art.darkWorld[JumpScreen.darky].setColor (1, 1, 1, 1);
			Art.darkWorld[JumpScreen.darky].draw (Art.spriteBatch);
		}
		
		Art.spriteBatch.end();
		
	}

	/**
	 * Draws the current frame at ppos, then shrinks that sprite back to 16 pixels. Returns false
	 * if any exception occurs, such as a bad skin or frame index.
	 */
	private boolean drawPlayer() {
		boolean z = false;
		try {
		
			Art.player[Art.SKIN][frame >> 8].setSize(
					32, 32);
			Art.player[Art.SKIN][frame >> 8].setPosition(
					ppos.x, ppos.y);
			Art.player[Art.SKIN][frame >> 8].setRotation(0);
			Art.player[Art.SKIN][frame >> 8].setColor(1,
					1, 1, 1);
			Art.player[Art.SKIN][frame >> 8].draw(Art.spriteBatch);

			Art.player[Art.SKIN][frame >> 8].setSize(
					16, 16);
			z = true;
		}catch(Exception ex) {}
		return z;
	}
	
	/**
	 * Columns sit at x 250, 130 and 10. Column one runs upward with y=128+160i, column two runs
	 * downward (node 4 at y 608, node 7 at y 128), and column three runs upward again. Node
	 * positions are recomputed on each swap so their state follows the current world.
	 */
	private void initPlaces() {
		for (int i = 0; i < places.length; i++) {
			int x =  250;
			int y =  i*160 + 128;
			
			if (i >= 4) {
				if (i < 8) {
					x -= 120;
					y = (3 - (i%4))*160 + 128;
					
				}else if (i < 12) {
					x -= 240;
					y = (i - 8)*160 + 128;
				}
				
			}
			if (i == jWorld.levels.size) {
				WorldBg w = new WorldBg(x, y, i + 1, -1, true, true, 0, true, null);
				places[i] = w;
			} else {
				boolean locked = true;
				int lack = -1;
				
				// A level is unlocked once the previous level has a saved score; level 0 is always
				// open.
				if (i > 0) {
					if (TapNcrashApp.prefs.getInteger(wld + "-"
							+ (i - 1) + "-" + TapNcrashApp.profile,
							Integer.MAX_VALUE) != Integer.MAX_VALUE) locked = false;
				} else locked = false;
				
				// Flag order is high, double, long, pression and gravity jump, as passed to
				// WorldBg.
				boolean[] modes = new boolean[5];
				
				if (jWorld.levels.get(i).highJump) modes[0] = true;
				if (jWorld.levels.get(i).doubleJump) modes[1] = true;
				if (jWorld.levels.get(i).longJump) modes[2] = true;
				if (jWorld.levels.get(i).pressionJump) modes[3] = true;
				if (jWorld.levels.get(i).gravityJump) modes[4] = true;
				
				WorldBg w = new WorldBg(x, y, i + 1,
						TapNcrashApp.prefs.getInteger(wld + "-"
								+ (i) + "-" + TapNcrashApp.profile,
								Integer.MAX_VALUE), true, locked, lack, false, modes);
				
				
				places[i] = w;
			}
			
		}
	}

	/**
	 * Sums the saved scores of unlocked, non-star nodes. Missing keys read as 0, and
	 * Integer.MAX_VALUE entries are skipped.
	 */
	private int totalDeaths() {
		int total = 0;
		for (int i = 0; i < places.length; i++) {
			if (places[i].locked || places[i].star) continue;
			int score = TapNcrashApp.prefs.getInteger(wld + "-"
					+ i + "-" + TapNcrashApp.profile,
					0);
			if (score == Integer.MAX_VALUE) continue;
			total += score;
		}
		return total;
	}
	
	private void loadStats(){		
		deads = new Array<Integer>();
		for (int i = 0; i < jWorld.levels.size; i++){
			int dead = TapNcrashApp.prefs.getInteger(wld + "-"
					+ (i) + "-" + TapNcrashApp.profile,
					Integer.MAX_VALUE);
			deads.add(dead);
		}
	}
	
	public void dispose() {}

	/**
	 * Creates the input object used by update, routes device input to it, freezes the world
	 * screen's movement, and marks the screen ready.
	 */
	public void init() {
		Sounds.stopTwits();
		input = new SimpleScreenInput();
		Gdx.input.setInputProcessor(input);
		this.worldScreen.dontMove = true;
		canWork = true;
		
	}

	public boolean canWork;
	@Override
	public boolean canWork(){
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


	/**
	 * Returns one step from current toward selected, or -1 when they are equal. For example,
	 * current 2 and selected 5 give 3.
	 */
	public int getGoto() {
		int pgoto = -1;
		if (selected > current) pgoto = current + 1;
		else if(selected < current) pgoto = current - 1;
		return pgoto;
	}

	
}
