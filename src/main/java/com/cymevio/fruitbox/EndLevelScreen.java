/*
 * Shows the end-of-level overlay on top of the finished JumpScreen, which keeps rendering
 * underneath and keeps updating while a replay plays. init must run before update or render,
 * because it creates the input, the sparkle list and the stats, works out the medal rank from the
 * death count, and starts either a replay or the end sound. In non-stop mode init also saves and
 * submits the score. update reveals the medals one by one, handles taps on the buttons and swaps
 * in the next screen. render draws the overlay, text, medals, stats and buttons. The static
 * JumpScreen.zoom is saved in oZoom and restored on every exit path.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

public class EndLevelScreen implements Screen {
	
	private JumpScreen gameScreen;
	
	private SimpleScreenInput input;
	
	private int time;
	/**
	 * rank is the medal index earned (-1 for none); rankTmp is the animated index in 8.8 fixed
	 * point, so rankTmp >> 8 is the number of medals revealed so far.
	 */
	private int rank, rankTmp;
	
	private float oZoom;
	
	private String[] dots = {".", "..", "..."};
	
	private ArrayList<Vector2[]> stats;
	
	private boolean locked;
	
	public boolean canWork = false;
	
	private ArrayList<Sparkle> sparkles;
	
	public EndLevelScreen(JumpScreen s) {
		gameScreen = s;
	}
	
	@Override
	public void update() {
		time++;
		
		// The medal reveal climbs by 32 per frame, so each whole medal takes 8 frames. For
		// example, with rank 2, rankTmp goes from -256 to 512 in 24 frames and stops once rankTmp
		// >> 8 equals rank. With rank -1 it never starts.
		if(rankTmp >> 8 < rank && !gameScreen.replayMode) {
			// add medal unlock stuff
			rankTmp += 32;
			for(int k = 0; k < 4; k++) {
				// Sparkles are spawned only on the exact frame rankTmp lands on a medal boundary
				// (0, 256, 512, 768), giving one burst per medal. The y matches that medal's drawn
				// position in render; coordinates are passed shifted left by 8.
				if(rankTmp == k << 8) {
					for(int i = 0; i < 15; i++) {
						if(!Tools.jumpQuality[0])
							break;
						int x = 120, y = ((rankTmp >> 8) * 32) + 400 - 48;
						sparkles.add(new Sparkle(x << 8, y << 8, 0.01f, Tools.LEFT, k));
					}
				}
			}
		}
		
		for(int i = 0; i < sparkles.size(); i++) {
			sparkles.get(i).update();
		}
		
		if(gameScreen.replayMode) {
			gameScreen.update();
		}
		
		//input here
		if(input.justDown) {
			input.justDown = false;
			
			// While a replay plays, the first tap only ends the replay, so it cannot also press a
			// button that is hidden during the replay.
			if(gameScreen.replayMode) {
				gameScreen.replayMode = false;
				return;
			}
			
			if(Tools.pointInSprite(input.x, input.y, Art.back)) {
				
				// JumpScreen is built with level - 1, so setting level to 1 here restarts non-stop
				// mode at 0. Otherwise the current level is loaded again.
				if(gameScreen.nonStopMode)
					gameScreen.level = 1;
				
		    	gameScreen.destroyBodies();
		    	
		    	Sounds.stop(Sounds.replay);
		    	Sounds.stop(Sounds.endLevel);
		    	
		    	JumpScreen.zoom = oZoom;
		    	
		    	TapNcrashApp.setScreen(new JumpScreen(gameScreen.worldToLoad, 
		    			gameScreen.mode, gameScreen.level - 1, gameScreen.nonStopMode));
		    	TapNcrashApp.droidInterface.showAds(false);
				
				return;
			}
			
			if(Tools.pointInSprite(input.x, input.y, Art.stop)) {
				
				// The level select receives level - 1, so in non-stop mode it is given 11.
				if(gameScreen.nonStopMode)
					gameScreen.level = 12;
				
		    	gameScreen.destroyBodies();
		    	
		    	Sounds.stop(Sounds.replay);
		    	Sounds.stop(Sounds.endLevel);
		    	
		    	JumpScreen.zoom = oZoom;
		    	
		    	TapNcrashApp.setScreen(new JumpLevelSelectScreen(
		    			gameScreen.worldToLoad, gameScreen.level - 1,
		    			null));
				
				return;
			}
			
			if(Tools.pointInSprite(input.x, input.y, Art.next)) {
				gameScreen.destroyBodies();
	    		
		    	JumpScreen.zoom = oZoom;
		    	
		    	Sounds.stop(Sounds.replay);
		    	Sounds.stop(Sounds.endLevel);
		    	
		    	// Passes level unchanged, which loads the following level, and always leaves
		    	// non-stop mode off. The next button is only shown when recenter is false in
		    	// render.
		    	TapNcrashApp.setScreen(new JumpScreen(gameScreen.worldToLoad, 
		    			gameScreen.mode, gameScreen.level, false));
		    	TapNcrashApp.droidInterface.showAds(false);
		    	
	    		return;
			}
			
			// The send button is active only after a failed submission, as a retry. The key suffix
			// and last argument differ between the relentless variant (darky == 1, score, 13, 1)
			// and the plain non-stop run (deaths, 12, 0), matching init.
			if(Tools.pointInSprite(input.x, input.y, Art.sendScore) && Network.networkState == Network.ERROR) {
				if(gameScreen.nonStopMode) {
					
					if(JumpScreen.darky == 1) {
						
						String wld = gameScreen.worldToLoad+"-"+13;
						Network.sendScore(gameScreen.noDeathScore, wld, 1);
						
					} else {
						String wld = gameScreen.worldToLoad+"-"+12;
						Network.sendScore(gameScreen.deaths, wld, 0);
					}
				}
			}
		}
		
		// These flags are cleared without being acted on, so a stale release or drag is not
		// carried into a later frame.
		if(input.justUp) {
			input.justUp = false;
		}
		
		if(input.justDragged) {
			input.justDragged = false;
		}
	}
	
	@Override
	public void render() {		
		gameScreen.render();
		
		Art.spriteBatch.begin();
		
		float overlayAlpha = 0.4f;
		
		// During a replay the dim overlay is lighter, leaving the replay visible.
		if(gameScreen.replayMode)
			overlayAlpha = 0.1f;
		
		// stretch the alpha render
		Art.fullAlpha.setColor(0, 0, 0, overlayAlpha);
		Art.fullAlpha.setPosition(0, 0);
		Art.fullAlpha.draw(Art.spriteBatch);
		
		
		Art.spriteBatch.end();
		
		// Text and the menu background are drawn with the batch rotated 90 degrees, which is why
		// their y positions are negative and centering uses Tools.HEIGHT rather than Tools.WIDTH.
		Art.rotateSpritebatch(90);
		
		Art.spriteBatch.begin();
		
		Art.menuBG.setSize(500.0f, 350.0f);
		Art.menuBG.setPosition(150, - 450);
		Art.menuBG.setColor(1, 1, 1, 0.9f);
		if(!gameScreen.replayMode)
			Art.menuBG.draw(Art.spriteBatch);
		
		if(gameScreen.replayMode) {
			Art.fontScale(0.6f);
			
			BitmapFont.TextBounds tb = Art.font.getBounds(Language.replay);
	    	float x = (Tools.HEIGHT >> 1) - tb.width / 2.0f;
	    	
	    	// Blinks the replay label: visible for 30 frames out of every 60.
	    	if(time % 60 < 30)
	    		Art.drawText((int)x, -460, Language.replay, 0.6f, 1, 1, 0);
		}
	    
		String title = Language.levelCleared;
		if(gameScreen.nonStopMode) {
			if(JumpScreen.darky == 1)
				title = Language.gameover;
		}
		Art.fontScale(1.0f);
    	BitmapFont.TextBounds tb = Art.font.getBounds(title);
    	float x = (Tools.HEIGHT >> 1) - tb.width / 2.0f;
    	if(!gameScreen.replayMode)
    		Art.drawText((int)x, -430, title, 1, 1, 1, 0);
	    
    	String subtitle; 
    	
		if(!gameScreen.replayMode) {
			subtitle = Language.jumpDeaths.replace("%s",gameScreen.deaths+"");
	    	
	    	if(gameScreen.nonStopMode && JumpScreen.darky == 1) {
	    		subtitle = Language.jumpScored.replace("%s", gameScreen.noDeathScore+"");
	    	}
			Art.fontScale(0.6f);
	    	tb = Art.font.getBounds(subtitle);
	    	x = (Tools.HEIGHT >> 1) - tb.width / 2.0f;
	    	Art.drawText((int)x, -380, subtitle, 0.6f, 1, 1, 0);
	    	
	    	if(gameScreen.nonStopMode) {
	    		String txt = "";
	    		if(Network.networkState == Network.WORKING) {
	    			// time % 30 / 10 gives 0, 1 or 2, cycling through one to three dots every 10
	    			// frames.
	    			int frame = time % 30;
	    			frame /= 10;
		    		txt = Language.sendingScore+" "+dots[frame];
		    	} else if(Network.networkState == Network.NEW) {
		    		txt = Language.yourRank+Network.position;
		    	} else if(Network.networkState == Network.NO_NEW) {
		    		txt = Language.noNewScore;
		    	} else if(Network.networkState == Network.ERROR) {
		    		txt = Language.error;
		    	}
	    		
	    		Art.fontScale(0.6f);
	    	    tb = Art.font.getBounds(txt);
	    	    x = (Tools.HEIGHT >> 1) - tb.width / 2.0f;
	    	    Art.drawText((int)x, -340, txt, 0.6f, 1, 1, 0);
	    	}
		}
		
		// The stats label is shown only for the plain non-stop run, the same case where init
		// builds the stats bars.
		if(gameScreen.nonStopMode && JumpScreen.darky == 0) {
			
			Art.drawText(136, -48, Language.stats, 0.8f, 1, 1, 0);
			
		}
		
		
		Art.spriteBatch.end();
		
        // reset rotation
        Art.rotateSpritebatch(0.0f);
		
		Art.spriteBatch.begin();
		// draw medals
        if(!gameScreen.nonStopMode && !gameScreen.replayMode) {
        	for(int i = 0; i < Art.medals.length; i++) {
        		float alpha = 0.5f;
        		// Medals up to the currently animated index are fully opaque; the rest stay at
        		// half alpha, so medals brighten in step with the reveal in update.
        		if(rankTmp >> 8 >= i) {
        			alpha = 1;
        		}
        		Art.medals[i].setColor(alpha, alpha, alpha, alpha);
        		Art.medals[i].setSize(32, 32);
        		Art.medals[i].setOrigin(16, 16);
        		Art.medals[i].setPosition(120, i * 32 + 400 - 64);
        		Art.medals[i].setRotation(0);
        		
        		Art.medals[i].draw(Art.spriteBatch);
        	}
        }
        
        // draw sparkles
        for(int i = 0; i < sparkles.size(); i++) {
        	sparkles.get(i).render();
        }
        
    	int stopY    = 170;
    	int offset   = 32;
    	int stopX    = 160;
    	
    	// When the retry button is shown, the stop button moves left to make room.
    	if(gameScreen.nonStopMode && Network.networkState == Network.ERROR) {
			Art.sendScore.setPosition((Tools.WIDTH >> 1) - 16, (Tools.HEIGHT >> 1) - 32);
			Art.sendScore.draw(Art.spriteBatch);
			stopX = 100;
		}
    	
    	// recenter is true when no next level can be offered: the world has no further level, or
    	// the level is locked (always in relentless mode). It is also true for the non-stop stats
    	// view. In those cases stop and back slide 80 pixels to fill the gap.
    	boolean recenter = true;
    	
    	if(gameScreen.level < gameScreen.jWorld.levels.size() && !locked)
    		recenter = false;
    	
    	if(gameScreen.nonStopMode && JumpScreen.darky == 0) {
    		recenter = true;
    		
    		for(int i = 0; i < stats.size(); i++) {
    			int x1 = (int) stats.get(i)[0].x;
    			int y1 = (int) stats.get(i)[0].y;
    			int x2 = (int) stats.get(i)[1].x;
    			int y2 = (int) stats.get(i)[1].y;
    			
    			Art.drawFullLine(x1, y1, x2, y2, 4, 1, 1, 1);
    			
    			// Joins the end of each bar to the end of the next, giving a line chart of deaths
    			// along the level axis.
    			if(i + 1 < stats.size()) {
    				int nextX2 = (int) stats.get(i + 1)[1].x;
    				int nextY2 = (int) stats.get(i + 1)[1].y;
    				Art.drawLine(x2 - 2, y2, nextX2 - 2, nextY2, 4, 1, 1, 0);
    			}
    			
    			Art.drawText(x2, y2 - 8, ""+gameScreen.deathPerLevel[i], 0.45f, 1, 1, 0);
    		}
    		
    		// Vertical axis spanning the same 250 to 750 range over which init spreads the bars.
    		Art.drawFullLine(8, 250, 8, 750, 8, 1, 1, 1);
    	}
    	
		Art.stop.setPosition(stopX, stopY + (recenter ? 80 : 0));
		Art.stop.setRotation(90);
		
		if(!gameScreen.replayMode)
			Art.stop.draw(Art.spriteBatch);
    	
    	Art.back.setPosition(stopX, offset + 298 + (recenter ? 80 : 0));
		
    	Art.back.setSize(128, 128);
		Art.back.setOrigin(64, 64);
		Art.back.setRotation(90);
		
		if(!gameScreen.replayMode)
			Art.back.draw(Art.spriteBatch);
		
		if(!recenter) {
			Art.next.setPosition(stopX, offset + 458);
			Art.next.setRotation(90);
			if(!gameScreen.replayMode)
				Art.next.draw(Art.spriteBatch);
		} else {
			// Hidden next button is placed off screen rather than merely not drawn.
			Art.next.setPosition(-256, -256);
		}
		
		Art.spriteBatch.end();
	}
	
	@Override
	public void dispose() {
		// Disposing this screen also disposes the game screen it overlays.
		gameScreen.dispose();
		JumpScreen.zoom = oZoom;
	}
	
	@Override
	public void init() {
		TapNcrashApp.droidInterface.showAds(true);
		
		input = new SimpleScreenInput();
		Gdx.input.setInputProcessor(input);
		
		sparkles = new ArrayList<Sparkle>();
		
		// rankTmp starts one medal below zero (-1 in 8.8 form) so the first step of the reveal
		// lands exactly on medal 0.
		rankTmp = - 1 << 8;
		rank = - 1;
		
		// Deaths map to a rank: 0 gives 3, 1 to 3 gives 2, 4 to 9 gives 1, 10 to 15 gives 0, and
		// more than 15 gives -1 with no medal.
		if(gameScreen.deaths == 0)
			rank = 3;
		else if(gameScreen.deaths <= 3)
			rank = 2;
    	else if(gameScreen.deaths <= 9)
    		rank = 1;
    	else if(gameScreen.deaths <= 15)
    		rank = 0;
    	
		oZoom = JumpScreen.zoom;
		
		if(gameScreen.registerReplay) {
	    	
	    	JumpScreen.zoom = 1;
	    	
	    	gameScreen.replayMode = true;
			
			Sounds.play(Sounds.replay);
			
			// Builds new lists holding the same frames as replays, so the playback working set is
			// separate from the recorded list structure.
			gameScreen.tamponReplays = new ArrayList<ArrayList<ReplayFrame>>();
	    	
	    	for(int i = 0; i < gameScreen.replays.size(); i++) {
	    		ArrayList<ReplayFrame> buffer = new ArrayList<ReplayFrame>();
	    		for(int j = 0; j < gameScreen.replays.get(i).size(); j++) {
	    			buffer.add(gameScreen.replays.get(i).get(j));
	    		}
	    		gameScreen.tamponReplays.add(buffer);
	    	}
		} else {
			Sounds.play(Sounds.endLevel);
		}
		
		locked = true;
		
		time = 0;
		
    	// the next level can be reached only if there is one
    	if(gameScreen.level < gameScreen.jWorld.levels.size())
    		locked = false;
    	
    	// stats for death toll per level
    	stats = new ArrayList<Vector2[]>();
    	
    	if(gameScreen.nonStopMode) {
   			if(JumpScreen.darky == 1) {
   				// Keeps the best relentless score per world and profile, writing it only when it
   				// beats the stored value (default 0).
   				int rec = TapNcrashApp.prefs.getInteger(
   						gameScreen.worldToLoad+"-relentless"+ "-" + TapNcrashApp.profile, 0);
				if(gameScreen.noDeathScore > rec) {
					TapNcrashApp.prefs.putInteger(gameScreen.worldToLoad+"-relentless"+ "-" + TapNcrashApp.profile, gameScreen.noDeathScore);
					TapNcrashApp.prefs.flush();
				}
				
				String wld = gameScreen.worldToLoad+"-"+13;
				Network.sendScore(gameScreen.noDeathScore, wld, 1);
				
				locked = true;
				
			} else {
			
				String wld = gameScreen.worldToLoad+"-"+12;
				Network.sendScore(gameScreen.deaths, wld, 0);
			
			}
    	}
    	
    	if(gameScreen.nonStopMode && JumpScreen.darky == 0) {
    		
    		float biggest = 0;
    		
    		for(int i = 0; i < gameScreen.deathPerLevel.length; i++) {
   				if(gameScreen.deathPerLevel[i] > biggest) {
   					biggest = (float) gameScreen.deathPerLevel[i];
   				}
   			}
    		
    		// Scales the largest death count to an 80-pixel bar. For example, if the biggest count
    		// is 20, scale is 4 and a level with 5 deaths spans x 12 to 32.
    		float scale = biggest > 0 ? 80 / biggest : 0;
   			// Spreads the levels evenly over 500 pixels starting at y 250; with 11 entries the gap
   			// is 50, so the bars sit at 250, 300 and so on up to 750.
   			float gap = 500.0f / (gameScreen.deathPerLevel.length - 1);
    		
   			for(int i = 0; i < gameScreen.deathPerLevel.length; i++) {
   				
   				Vector2[] v = new Vector2[2];
   				
   				int x1 = 12;
   				int y1 = (int) (i * gap) + 250;
   				int x2 = (int) (12 + gameScreen.deathPerLevel[i] * scale);
   				int y2 = (int) (i * gap) + 250;
   				
   				// The first and last bars are nudged 2 pixels inward so the 4-pixel lines stay
   				// within the axis span.
   				if(i == 0){
   					y1 += 2; y2 += 2;
   				} else if(i == gameScreen.deathPerLevel.length - 1) {
   					y1 -= 2; y2 -= 2;
   				}
   				
   				v[0] = new Vector2(x1, y1);
   				v[1] = new Vector2(x2, y2);
   				
   				stats.add(v);
   			}
    	}
    	
		// Signals through canWork() that init has finished and the screen can be updated and
		// rendered.
		canWork = true;
	}
	
	@Override
	public boolean canWork() {
		return canWork;
	}

	@Override
	public void setInput() {
		// Reinstalls this screen's input processor when control returns to it.
		Gdx.input.setInputProcessor(input);
	}

	@Override
	public void minit() {
	}
}
