/*
 * Level picker for one world, drawn on top of a JumpWorldSelectScreen whose bodies and level
 * preview it controls. Each node in places stands for a level, and a player sprite walks node by
 * node toward the tapped one. Tapping the node the player stands on starts a JumpScreen.
 * Completion is read from prefs under "world-level-profile" keys, where Integer.MAX_VALUE means no
 * score yet. A button fades between the two darky modes and rebuilds the nodes, and init must run
 * before update because it creates input.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

public class JumpLevelSelectScreen implements Screen {
	public JumpWorldSelectScreen worldScreen;
	public boolean canWork;
	private SimpleScreenInput input;
	
	private WorldBg[] places;
	private boolean glance;
	/**
	 * current is the node the player stands on, selected is the node it is heading for, and aimTo
	 * is the next node on the way, or -1 when idle; frame counts in 1/256 steps and frame >> 8 is
	 * the sprite index.
	 */
	private int current, selected, wld, frame, aimTo;
	private float coeff;
	private Vector2 ppos, pspeed;
	private JumpWorld jWorld;
	
	private ArrayList<Integer> deads;
	/**
	 * timeSwap runs from 20 down to 0 and back to 20 during a mode fade, and timeSwapDir is its
	 * per-tick step, 0 when no fade is running.
	 */
	private int timeSwap, timeSwapDir;
	
	public JumpLevelSelectScreen(int world, int toSelect, JumpWorldSelectScreen back) {
		if (back == null) {
			worldScreen = new JumpWorldSelectScreen();
			worldScreen.init();
		} else {
			worldScreen = back;	
		}
		canWork = false;
		glance = false;
		jWorld = new JumpWorld("wld" + world);
		
		int add = 0;
		// A stored value for the last level means it was finished; with 10 levels the key checked
		// is "world-9-profile".
		if (TapNcrashApp.prefs.getInteger("" + world + "-" + (jWorld.levels.size()-1) + "-" + TapNcrashApp.profile, Integer.MAX_VALUE) != Integer.MAX_VALUE) {
			//last level finished: the extra relentless level is shown
			add = 1;
		}
		
		places = new WorldBg[jWorld.levels.size() + add];
		selected = toSelect;
		aimTo = -1;
		current = toSelect;
		frame = 0;
		coeff = 1;
		wld = world;
		timeSwap = 0;
		timeSwapDir = 0;
		loadStats();
		
		worldScreen.fadeText = true;
		worldScreen.initBodies(world);
		initPlaces();
		
		// The 32 px player sprite is offset by 16 so it sits centred on the 64 px node.
		ppos = new Vector2(places[selected].x + 16, places[selected].y + 16);
		pspeed = new Vector2(0, 0);
		// selected can equal levels.size() when it is the relentless node, which has no level to
		// preview.
		if (selected < jWorld.levels.size()) {
			worldScreen.loadLevel(selected);
		}
	}
	
	@Override
	public void update() {
		if (JumpScreen.darky == 0) {
			Sounds.play(Sounds.lvlSelect);
		} else {
			Sounds.play(Sounds.lvlSelectDarky);
		}
		
		worldScreen.update();
		
		if (input.justDown) {
			input.justDown = false;
			
			for (int i = 0; i < places.length; i++) {
				if (places[i].isTouched(input.x, input.y)) {
					// A new target is taken only while idle, so taps on other nodes during a walk
					// are ignored.
					if (aimTo == -1 && i != selected) {
						selected = i;
						coeff = 1;
						aimTo = getGoto();
						Sounds.play(Sounds.choose);
					} else if (i == selected && current == i && (places[i].star || !places[i].locked)) {
						//go to level
						worldScreen.world.destroyBody(worldScreen.box.body);
						worldScreen.cleanBodies();
						// The relentless node starts at level 0 with the star flag set; normal
						// nodes start at their own index.
						TapNcrashApp.setScreen(new JumpScreen(wld, 0, places[i].star ? 0 : i, places[i].star));
					} else if (i == selected && coeff < 10) {
						//jump there directly
						coeff = 10;
					}
				}	
			}
			
			if (Tools.pointInSprite(input.x, input.y, Art.back)) {
				//back to world select
				worldScreen.fadeText = false;
				worldScreen.dontMove = false;
				worldScreen.cleanBodies();
				worldScreen.setInput();
				JumpScreen.darky = 0;
				Sounds.stop(Sounds.lvlSelect);
				Sounds.stop(Sounds.lvlSelectDarky);
				TapNcrashApp.setScreenNoInit(worldScreen);
				
			} else if (Tools.pointInSprite(input.x, input.y, Art.eye)) {
				glance = true;
			} else if (Tools.pointInSprite(input.x, input.y, Art.darkWorld[JumpScreen.darky])) {
				// The fade counts down to 0, where darky flips, then back up to 20, where it
				// stops.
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
		
		//processed/changed variables
		if (aimTo > -1) {
			int x1 = (int)ppos.x + 16, y1 = (int)ppos.y + 16;
			int x2 = places[aimTo].x + 32, y2 = places[aimTo].y + 32;
			
			if (coeff == 1) {
				// coeff == 1 marks a walk that has just begun, and the speed is then set once from
				// the distance in nodes: walking from node 1 to node 4 gives gap 5 and coeff 10,
				// which holds for the rest of the walk.
				float gap = Math.abs(aimTo - selected) + 2;
				coeff = 2 * gap;
			}
			pspeed.x = -(float)Tools.getCos(x1, y1, x2, y2) * coeff; 
			pspeed.y = -(float)Tools.getSin(x1, y1, x2, y2) * coeff; 
		}
			
		if (aimTo > -1) {
			ppos.x += pspeed.x;
			ppos.y += pspeed.y;
			
			int x1 = (int)ppos.x + 16, y1 = (int)ppos.y + 16;
			int x2 = places[aimTo].x + 32, y2 = places[aimTo].y + 32;
			// Within 16 px the player snaps onto the node. It stops if this is the target, or else
			// takes the next neighbour, so every node in between is visited.
			if (Tools.getDistance(x1, y1, x2, y2) < 16) {
				ppos.x = x2 - 16;
				ppos.y = y2 - 16;
				places[aimTo].angleLimit = Tools.randMinMax(25, 45) / 1.4f;
				places[aimTo].angle = places[aimTo].angleLimit;
				current = aimTo;
				Sounds.play(Sounds.hover);
				if (aimTo == selected) {
					pspeed = new Vector2(0, 0);
					coeff = 1;
					aimTo = -1;
					// Locked levels are not previewed.
					if (!places[selected].locked) {
						worldScreen.loadLevel(selected);
					}
				} else {
					aimTo = getGoto();
				}
			}
		}
		
		// While moving, frame gains 48 per tick, so the sprite changes about every 5 ticks, and it
		// resets to 0 after the last sprite or when the player is still.
		if (frame >> 8 < Art.player[Art.SKIN].length - 1 && (pspeed.x != 0 || pspeed.y != 0)) {
			frame += 48;
		} else {
			frame = 0;
		}
		
		for (int i = 0; i < places.length; i++) {
			places[i].update();
		}
		
		
		if (timeSwapDir != 0) {
			timeSwap += timeSwapDir;
			if (timeSwap == 20) {
				//stop
				timeSwapDir = 0;
			} else if (timeSwap == 0) {
				timeSwapDir = -timeSwapDir;
				
				// darky toggles between 0 and 1 while the overlay is fully black, so the rebuilt
				// nodes appear during the fade back in.
				JumpScreen.darky = 1 - JumpScreen.darky;
				Sounds.play(Sounds.lvlSelectTrans);
				if (JumpScreen.darky == 0) {
					Sounds.stop(Sounds.lvlSelectDarky);
					Sounds.play(Sounds.lvlSelect);
				} else {
					Sounds.stop(Sounds.lvlSelect);
					Sounds.play(Sounds.lvlSelectDarky);
				}
				initPlaces();
			}
		}
	}

	@Override
	public void render() {
		worldScreen.render();
		Art.spriteBatch.begin();
		
		if (!glance) {
			Art.fullAlpha.setColor(0F, 0F, 0F, 0.4f);
			Art.fullAlpha.setPosition(0, 0);
			Art.fullAlpha.draw(Art.spriteBatch);
		}
		
		Art.spriteBatch.end();
		// Text is drawn in a batch rotated by 90 degrees, hence the negative y positions.
		Art.rotateSpritebatch(90f);
		Art.spriteBatch.begin();
		
		if (!glance) {
			int x = 138;
			String txt = "" + Language.level + " : " + (current + 1);
			if (places[current].star) {
				txt = Language.relentless;
			}
			Art.drawText(x, -460, "" + Language.levelSelect + " - " + txt, 0.8f, 1, 1, 0);	
			
			if (JumpScreen.darky == 0) {
				int score = TapNcrashApp.prefs.getInteger(""+ wld + "-" + current + "-" + TapNcrashApp.profile, Integer.MAX_VALUE);
				
				String txt1 = "";
				if (places[current].locked && !places[current].star) {
					if (places[current].locked) {
						// The level before node i is shown as number i, because nodes are shown
						// 1-based.
						txt1 = Language.needFinish.replace("%s", "" + current);
					}
				} else {
					txt1 = "" + Language.deathCount + " " + (score == Integer.MAX_VALUE ? Language.noScore : score);
				}
				Art.drawText(x, -410, txt1, 0.6f, 1, 1, 0);	
				Art.drawText(x, -380, "" + Language.totalDeath + " " + totalDeaths(), 0.6f, 1, 1, 0);	
			} else {
				float sz = 0.5F;
				Art.drawText(x, -410, Language.oneShot, sz, 1, 1, 0);
				if (places[current].star) {
					int rec = TapNcrashApp.prefs.getInteger("" + wld + "-relentless-" + TapNcrashApp.profile, Integer.MAX_VALUE);
					// No relentless record is shown as 0.
					if (rec == Integer.MAX_VALUE) rec = 0;
					Art.drawText(x, -380, "" + Language.bestScore + " " + rec, sz, 1, 1, 0);
				}	
			}
			
		}
		Art.spriteBatch.end();
		Art.rotateSpritebatch(0f);
		Art.spriteBatch.begin();
		
		
		// Each link to the next node is drawn before the node itself, so nodes cover the line
		// ends.
		for (int i = 0; i < places.length && !glance; i++) {
			if (i < places.length - 1) {
				int x1 = places[i].x + 32, y1 = places[i].y + 32;
				int x2 = places[i+1].x + 32, y2 = places[i+1].y + 32;
				Art.drawLine(x1, y1, x2, y2, 12, 1, 1, 0);
			}
			
			places[i].render();
		}
		
		if (!glance) {
			Art.player[Art.SKIN][frame >> 8].setSize(32, 32);
			Art.player[Art.SKIN][frame >> 8].setPosition(ppos.x, ppos.y);
			Art.player[Art.SKIN][frame >> 8].setRotation(0);
			Art.player[Art.SKIN][frame >> 8].setColor(1, 1, 1, 1);
			Art.player[Art.SKIN][frame >> 8].draw(Art.spriteBatch);
			// The shared player sprite goes back to 16x16 after being drawn at 32x32 here.
			Art.player[Art.SKIN][frame >> 8].setSize(16, 16);
			
			Art.back.setPosition(16, 700);
			Art.back.setRotation(90);
			Art.back.setSize(96, 96);
			Art.back.setOrigin(48, 48);
			Art.back.draw(Art.spriteBatch);
			
			Art.darkWorld[JumpScreen.darky].setSize(96, 96);
			Art.darkWorld[JumpScreen.darky].setOrigin(48, 48);
			Art.darkWorld[JumpScreen.darky].setPosition(176, 700);
			Art.darkWorld[JumpScreen.darky].setRotation(90);
			Art.darkWorld[JumpScreen.darky].draw(Art.spriteBatch);
		}
		
		// The eye button appears only when the player stands on the selected node.
		if (current == selected) {
			Art.eye.setPosition(368, 700);
			Art.eye.setRotation(90);
			Art.eye.draw(Art.spriteBatch);
		}
		
		if (timeSwapDir != 0) {
			// The black overlay alpha is 1 - timeSwap / 20, fully opaque at timeSwap 0, when the
			// mode flips.
			float a = 1.f * timeSwap / 20f;
			Art.fullAlpha.setColor(0F, 0F, 0F, 1 - a);
			Art.fullAlpha.setPosition(0, 0);
			Art.fullAlpha.draw(Art.spriteBatch);
			
			Art.darkWorld[JumpScreen.darky].setSize(256, 256);
			Art.darkWorld[JumpScreen.darky].setOrigin(128, 128);
			Art.darkWorld[JumpScreen.darky].setPosition((Tools.WIDTH >> 1) - 128, (Tools.HEIGHT >> 1) - 128);
			Art.darkWorld[JumpScreen.darky].setRotation(90);
			Art.darkWorld[JumpScreen.darky].setColor(1, 1, 1, 1);
			Art.darkWorld[JumpScreen.darky].draw(Art.spriteBatch);
		}
		
		Art.spriteBatch.end();
	}

	private void initPlaces() {
		for (int i = 0; i < places.length; i++) {
			// Nodes fill columns of four, 160 px apart. Nodes 0-3 at x 250 go upward, nodes 4-7 at
			// x 130 come back down, and nodes 8-11 at x 10 go up again; for example, i = 5 gives y
			// = (3 - 1) * 160 + 128 = 448.
			int x = 250;
			int y = i * 160 + 128;
			if (i >= 4) {
				if (i < 8) {
					x = 250 - 120;
					y = (3 - (i % 4)) * 160 + 128;
					
				} else if (i < 12) {
					x = 250 - 240;
					y = (i - 8) * 160 + 128;
				}
			}
			
			// The index just past the last level is the relentless node, present only when places
			// was sized with the extra slot.
			if (i == jWorld.levels.size()) {
				//extra relentless level
				WorldBg w = new WorldBg(x, y, i+1, -1, true, true, 0, true, null);
				places[i] = w;
			} else {
				//normal level
				boolean locked = true;
				int goal = -1;
				if (i > 0) {
					// A level unlocks once the previous level has a stored score, and level 0 is
					// always open.
					if (TapNcrashApp.prefs.getInteger("" + wld + "-" + (i-1) + "-" + TapNcrashApp.profile, Integer.MAX_VALUE) != Integer.MAX_VALUE) {
						locked = false;
					}
				} else {
					locked = false;
				}
				// The mode flags are highJump, doubleJump, longJump, pressionJump and gravityJump,
				// in that order.
				boolean[] modes = new boolean[5];
				if (jWorld.levels.get(i).highJump) {
					modes[0] = true;
				}
				if (jWorld.levels.get(i).doubleJump) {
					modes[1] = true;
				}
				if (jWorld.levels.get(i).longJump) {
					modes[2] = true;
				}
				if (jWorld.levels.get(i).pressionJump) {
					modes[3] = true;
				}
				if (jWorld.levels.get(i).gravityJump) {
					modes[4] = true;
				}
				
				WorldBg w = new WorldBg(x, y, i+1, TapNcrashApp.prefs.getInteger(""+ wld + "-" + i + "-" + TapNcrashApp.profile, Integer.MAX_VALUE), true, locked, goal, false, modes);
				places[i] = w;
			}
		}
	}
	
	private int totalDeaths() {
		int total = 0;
		for (int i = 0; i < places.length; i++) {
			if (!places[i].locked && !places[i].star) {
				// A missing key reads as 0 here and MAX_VALUE is skipped, so levels never played
				// add nothing.
				int score = TapNcrashApp.prefs.getInteger(""+ wld + "-" + i + "-" + TapNcrashApp.profile, 0);
				if (score != Integer.MAX_VALUE) {
					total += score;
				}
			}
		}
		return total;
	}
	
	private void loadStats() {
		//load deaths in each level in deads : Array of ints.
		deads = new ArrayList<Integer>();
		for (int i = 0; i < jWorld.levels.size(); i++) {
			//get each levels death count
			int dead = TapNcrashApp.prefs.getInteger("" + wld + "-" + i + "-" + TapNcrashApp.profile, Integer.MAX_VALUE);
			deads.add(dead);
		}
	}
	
	/**
	 * Returns the neighbour one step toward selected, or -1 when already there.
	 */
	public int getGoto() {
		int pgoto = -1;
		if (selected > current) {
			pgoto = current + 1;
		} else if (selected < current) {
			pgoto = current - 1;
		}
		return pgoto;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void init() {
		Sounds.stopTwits();
		input = new SimpleScreenInput();
		Gdx.input.setInputProcessor(input);
		// dontMove is set on the world screen while this screen is active; the back button clears
		// it again.
		worldScreen.dontMove = true;
		canWork = true;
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
