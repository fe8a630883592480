/*
 * Shows the end-of-level overlay over a finished JumpScreen. init rates the run by its deaths,
 * saves and uploads nonstop scores, builds the stats bars and may start a replay. update animates
 * the medal counter, moves the selection between the stop, retry, next and resend icons from keys
 * or taps, and switches screens. render draws the game screen dimmed underneath, then rotated
 * text, then the unrotated medals, sparkles, stats and icons. init must run before update or
 * render, because it creates the input, sparkles and stats that both of them read. JumpScreen.zoom
 * is saved in init and written back whenever this screen is left or disposed.
 */
package com.cymevio.fruitbox.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.cymevio.fruitbox.Art;
import com.cymevio.fruitbox.Language;
import com.cymevio.fruitbox.Network;
import com.cymevio.fruitbox.ReplayFrame;
import com.cymevio.fruitbox.Sounds;
import com.cymevio.fruitbox.Sparkle;
import com.cymevio.fruitbox.TapNcrashApp;
import com.cymevio.fruitbox.Tools;
import com.cymevio.fruitbox.input.SimpleScreenInput;

public class EndLevelScreen implements Screen {
    /**
     * Finished level whose deaths, scores, replays and level index drive every choice here; its
     * bodies are destroyed before any switch to another screen.
     */
    private JumpScreen gameScreen;

    private SimpleScreenInput input;

    private Array<Sparkle> sparkles;

    /**
     * Medal reached, from 3 (no deaths) down to 0, or -1 when there are more than 15 deaths.
     */
    private int rank;
    /**
     * Animated counter toward rank in 8-bit fixed point: the medal index is rankTmp>>8.
     */
    private int rankTmp;
    /**
     * JumpScreen.zoom as it was before init forced it to 1 for a replay; restored on stop, retry,
     * next and dispose.
     */
    private float oZoom;
    /**
     * Ticks of update since init; drives the replay label blink and the sending-dots cycle.
     */
    private int time;
    /**
     * True when there is no next level, and also after a nonstop run with darky 1, so that Next is
     * neither shown nor accepted.
     */
    private boolean locked;
    /**
     * One start point and one end point per level bar in the nonstop stats chart.
     */
    private Array<Vector2[]> stats;

    /**
     * True while the resend-score icon holds keyboard focus; left and right are ignored then.
     */
    private boolean errorUploadSelected;
    private int selectedIcon; //0 = stop
    //1 =back
    //2 = continue
   // -1=upload
    
    private String[] dots = new String[]{".", "..", "..."};

	public EndLevelScreen(JumpScreen gameScreen) {
		this.gameScreen = gameScreen;
		
		errorUploadSelected = false;
		
		// locked has not been set by init yet, so here only the level count decides whether Next
		// exists and gets the first focus.
		boolean recenter = true;
    	if (gameScreen.level<gameScreen.jWorld.levels.size && !locked)
        {
    		recenter = false;
        }
    	if (recenter) {
    		selectedIcon = 0;
    	}
    	else {
    		selectedIcon = 2;
    	}
    	// A darky 1 nonstop run has no next level to offer, so focus starts on retry.
    	if (gameScreen.nonStopMode && JumpScreen.darky==1) {
    		selectedIcon = 1;
    	}
    	
	}

    public void update() {
    	time+= 1;
        // rankTmp climbs 32 per tick, so each medal takes 8 ticks. With rank 2 it goes from -256
        // up to 512 and then stops, since 512>>8 is no longer below 2. With rank -1 it never
        // moves, because -256>>8 is already -1.
        if (rankTmp>>8<rank && !gameScreen.replayMode) {
            rankTmp+=32;


            for (int k=0;k<4;k++) {
            // Sparkles are added only on the tick the counter lands exactly on a medal. For k=1
            // the y value is (400+32-48)<<8, the centre of that medal as placed in render.
            if (rankTmp==k<<8 && Tools.jumpQuality[0]==true)
                for(int i=0;i<15;i++) {
                int y = (400+(rankTmp>>8)*32-16*3)<<8;
                sparkles.add(new Sparkle(30*1024,y,.01f,Tools.LEFT,k));
            }
            }
        }

        for(int i=0;i<sparkles.size;i++)
            sparkles.get(i).update();

            // During a replay the underlying game keeps stepping, so the recorded run plays behind
            // the overlay.
            if (gameScreen.replayMode) {
            	gameScreen.update();
            }
        
        //Input
        if ((input.right || input.left || input.justDown || input.crossDown || input.up || input.down)) {
        	// Any key or tap during a replay only ends the replay; the press is consumed, so it
        	// can't also trigger an icon.
        	if (gameScreen.replayMode) {
        		input.justDown=false;
        		input.crossDown = false;
        		input.right = false;
        		input.left = false;
        		gameScreen.replayMode = false;
        		return;
        	}
        	
        	// Up and down switch focus between the resend icon (selectedIcon -1) and retry, but
        	// only while a nonstop upload has failed.
        	if (gameScreen.nonStopMode && Network.networkState==Network.ERROR) {
        		if (input.up) {
        			input.up = false;
        			selectedIcon = -1;
        			errorUploadSelected = true;
        			return;
        		}
        		if (input.down) {
            		input.down = false;
            		selectedIcon = 1;
            		errorUploadSelected = false;
            		return;
        		}
        	}
        	
        	if (errorUploadSelected) {
        		input.right = false;
        		input.left = false;
        	}
        	
        	// recenter true means only stop (0) and retry (1) take part in the cycle; otherwise
        	// Next (2) joins it.
        	boolean recenter = true;
        	if (gameScreen.level<gameScreen.jWorld.levels.size && !locked)
	        {
        		recenter = false;
	        }
	    	
            // Focus wraps around: with recenter, right goes 0 to 1 to 0; without it, left from 0
            // goes to 2.
            if (input.right) {
            	input.right = false;
            	selectedIcon++;
            	
            	if (recenter) {
            		if (selectedIcon>1) {
                		selectedIcon = 0;
                	}
                }
        		else   {
        			if (selectedIcon>2) {
        				selectedIcon = 0;
                	}
        		}
            }
            else if (input.left) {
            	input.left = false;
            	selectedIcon--;
            	
            	if (recenter) {
            		if (selectedIcon<0) {
                		selectedIcon = 1;
                	}
                }
        		else   {
        			if (selectedIcon<0) {
        				selectedIcon = 2;
                	}
        		}
            }
            
            
 
            // Confirming while resend has focus sends nothing; it returns focus to retry and
            // consumes the press.
            if (input.crossDown && errorUploadSelected) {
            	selectedIcon = 1;
            	errorUploadSelected = false;
            	input.crossDown = false;
            	return;
            }
            
            //TAP - STOP
            if ((input.justDown && Tools.pointInSprite(input.x, input.y, Art.stop)) || (input.crossDown && selectedIcon==0)) {
            	if (gameScreen.nonStopMode) {
            		// In nonstop mode the level selector opens at index 11, whatever level was
            		// reached.
            		gameScreen.level=12;
            	}
            	
                gameScreen.destroyBodies();
                Sounds.stop(Sounds.replay);
                Sounds.stop(Sounds.endLevel);
                
                // The zoom is restored before the next screen is built so that it starts from the
                // player's own zoom and not from the replay zoom of 1.
                JumpScreen.zoom=oZoom;
                TapNcrashApp.setScreen(new JumpLevelSelectScreen(gameScreen.worldToLoad, gameScreen.level-1, null));
                
                return;
            }
            //TAP - RETRY
            else if ((input.justDown && Tools.pointInSprite(input.x, input.y, Art.back)) || (input.crossDown && selectedIcon==1)) {
            	if (gameScreen.nonStopMode) {
            		// In nonstop mode a retry restarts from the first level, since the new
            		// JumpScreen gets level-1 = 0.
            		gameScreen.level=1;
            	}
            	
                gameScreen.destroyBodies();
                Sounds.stop(Sounds.replay);
                Sounds.stop(Sounds.endLevel);
                
                JumpScreen.zoom=oZoom;
       	 		TapNcrashApp.setScreen(new JumpScreen(gameScreen.worldToLoad, gameScreen.mode, gameScreen.level-1, gameScreen.nonStopMode));
       	 	
       	 		TapNcrashApp.droidInterface.showAds(false);
       	 		
       	 		return;

            }
            //TAP - NEXT
            else if ((input.justDown && Tools.pointInSprite(input.x, input.y, Art.next)) || (input.crossDown && selectedIcon==2)) {
            	// The same test as recenter, so a tap on Next does nothing when it is hidden.
            	if (gameScreen.level<gameScreen.jWorld.levels.size && !locked) {
            		gameScreen.destroyBodies();
                    JumpScreen.zoom=oZoom;
                    
                    Sounds.stop(Sounds.replay);
                    Sounds.stop(Sounds.endLevel);
                    
                    // gameScreen.level is passed without the -1 used by stop and retry, so the
                    // following level loads, and always in normal mode.
                    TapNcrashApp.setScreen(new JumpScreen(gameScreen.worldToLoad, gameScreen.mode, gameScreen.level, false));
                    
                    TapNcrashApp.droidInterface.showAds(false);
                    
                    return;
                }
            }
            //TAP - SEND SCORE
            else if (input.justDown && Tools.pointInSprite(input.x, input.y, Art.sendScore)) {
            	// A tap on the resend icon repeats the upload from init with the same key and
            	// score, and only while the network state is ERROR.
            	if (Network.networkState==Network.ERROR && gameScreen.nonStopMode) {
            		if (JumpScreen.darky==1) {
            			String wld = gameScreen.worldToLoad+"-"+13;
            			Network.sendScore(gameScreen.noDeathScore, wld, 1);
            		}
            		else {
            			String wld = gameScreen.worldToLoad+"-"+12;
            			Network.sendScore(gameScreen.deaths, wld, 0);
            		}
            			
            	}
            }
   
            // One-shot flags are cleared after handling so that a single press can't fire again on
            // the next tick.
            input.justDown=false;
            input.crossDown = false;
            input.squareDown = false;
            input.triangleDown = false;
        }
        if (input.justUp) {
            input.justUp=false;
        }
        if (input.justDragged) {
            input.justDragged=false;
        }

    }

    public void render() {
    	// The game is drawn first so that the overlay, text and icons sit on top of it.
    	gameScreen.render();
    	
    	Art.spriteBatch.begin();
    	// During a replay the dimming is much lighter so that the run stays visible.
    	float a=0.4f;
    	if (gameScreen.replayMode) {
    		a=0.1f;
    	}
    	Art.fullAlpha.setColor(0,0,0,a);
        Art.fullAlpha.setPosition(0,0);
        Art.fullAlpha.draw(Art.spriteBatch);
        Art.spriteBatch.end();
        
        
        // In the rotated batch, text is centred on Tools.HEIGHT/2 and placed at negative y, which
        // is the rotated layout of the panel.
        Art.rotateSpritebatch(90);
        Art.spriteBatch.begin();

        Art.menuBG.setSize(500, 350);
        Art.menuBG.setPosition(150, -450);
        Art.menuBG.setColor(1,1,1,0.9f);
        
        if (!gameScreen.replayMode){
        	Art.menuBG.draw(Art.spriteBatch);
        }
        
        if (gameScreen.replayMode) {
        	Art.fontScale(0.6f);
        	BitmapFont.TextBounds tb = Art.font.getBounds(Language.replay);
        	
        	float x = (Tools.HEIGHT>>1) - tb.width/2f;
        	
        	// The replay label shows for 30 ticks of every 60, so it blinks.
        	if (time%60<30) {
        		Art.drawText((int)x, -460, Language.replay, 0.6f, 1, 1, 1);
        	}
        }

        String title = Language.levelCleared;
        if (gameScreen.nonStopMode && JumpScreen.darky==1) {
        	title = Language.gameover;
        }
        
        Art.fontScale(1);
        BitmapFont.TextBounds tb = Art.font.getBounds(title);
        
        float x = (Tools.HEIGHT>>1)-tb.width/2f;
        if (!gameScreen.replayMode) {
        	Art.drawText((int)x, -430, title, 1, 1, 1, 1);
        }
        
        if (!gameScreen.replayMode) {
	        String subtitle = Language.jumpDeaths;
	        // The death count replaces %s in the translated template.
	        subtitle = subtitle.replace("%s", gameScreen.deaths+"");
	        if (gameScreen.nonStopMode && JumpScreen.darky==1) {
	        	subtitle = Language.jumpScored;
	        	subtitle = subtitle.replace("%s", gameScreen.noDeathScore+"");
	        }
	        
	        
	        Art.fontScale(0.6f);
	        tb = Art.font.getBounds(subtitle);
	        x = (Tools.HEIGHT>>1)-tb.width/2f;
	        Art.drawText((int)x, -380, subtitle, .6f, 1, 1, 1);
	        if (gameScreen.nonStopMode) {

	        	subtitle="";
	        	
	        	if (Network.networkState==Network.WORKING) {
	        		// time 25 gives 25%30=25, and 25/10=2, so three dots are shown; each dot count
	        		// lasts 10 ticks.
	        		int d = time%30;
	        		d /= 10;
	        		subtitle = Language.sendingScore+" "+dots[d];
	        	}
	        	else if (Network.networkState==Network.NEW)
	        		subtitle = Language.yourRank+Network.position;	
	        	else if (Network.networkState==Network.NO_NEW) {
	        		subtitle=Language.noNewScore;
	        	}
	        	else if (Network.networkState==Network.ERROR) {
	        		subtitle = Language.error;
	        	}
	        	
	        	Art.fontScale(0.6f);
		        tb = Art.font.getBounds(subtitle);
		        x = (Tools.HEIGHT>>1)-tb.width/2f;
		        Art.drawText((int)x, -340, subtitle, .6f, 1, 1, 1);
	        }
        }
        	
        if (gameScreen.nonStopMode && JumpScreen.darky==0) {
        	
        	Art.drawText(136, -48, Language.stats, .8f, 1, 1, 1);
        	
        }
      
    	Art.spriteBatch.end();

    	// Medals, sparkles, stats and icons are drawn unrotated, in the same space where update
    	// tests taps against the sprites.
    	Art.rotateSpritebatch(0);
    	Art.spriteBatch.begin();
    	
    	if (!gameScreen.nonStopMode && !gameScreen.replayMode) {
    		for (int i=0;i<Art.medals.length;i++)
            {
            	float f = .5f;
            	// A medal turns fully bright once the animated counter reaches its index, so they
            	// light up in order as rankTmp climbs.
            	if (rankTmp>>8>=i) {
            		f = 1.0f;
            	}
                Art.medals[i].setColor(f,f,f,f);
                Art.medals[i].setSize(32, 32);
                Art.medals[i].setOrigin(16, 16);
                // Medals are stacked 32 px apart starting at y 336, matching the y values given to
                // the sparkles.
                Art.medals[i].setPosition(120, 400+i*32-16*4);
                Art.medals[i].setRotation(0);
                Art.medals[i].draw(Art.spriteBatch);
            }
    	}


    	for(int i=0;i<sparkles.size;i++)
            sparkles.get(i).render();
    	
    	int iconY = 170;
    	int iconX = 160;
    	// When a nonstop upload fails, the resend icon takes the centre and the other icons move
    	// left to x 100.
    	if (gameScreen.nonStopMode && Network.networkState==Network.ERROR) {
    		if (errorUploadSelected) {
    			Art.sendScore.setColor(0,1,0,1);
    		}
    		else {
    			Art.sendScore.setColor(1,1,1,1);
    		}

    		Art.sendScore.setPosition((Tools.WIDTH>>1)-16,(Tools.HEIGHT>>1)-16*2);
    		Art.sendScore.draw(Art.spriteBatch);
    		
    		iconX = 100;
    	}
    	
    	
    	boolean recenter = true;
    	if (gameScreen.level<gameScreen.jWorld.levels.size && !locked)
        {
    		recenter = false;
        }
    	
    	// The stats view never offers Next, so the icons are laid out as if recentered.
    	if (gameScreen.nonStopMode && JumpScreen.darky==0) {
    		recenter=true;
    		
    		for (int i=0;i<stats.size;i++) {
    			int x1 = (int)stats.get(i)[0].x;
    			int y1 = (int)stats.get(i)[0].y;
    			int x2 = (int)stats.get(i)[1].x;
    			int y2 = (int)stats.get(i)[1].y;

    			Art.drawFullLine(x1, y1, x2, y2, 4, 1, 1, 1);
    			if (i+1<stats.size) {
    				int x3 = (int)stats.get(i+1)[1].x;
        			int y3 = (int)stats.get(i+1)[1].y;
        			// A yellow line joins the ends of neighbouring bars into a curve of deaths per
        			// level.
        			Art.drawLine(x2-2, y2, x3-2, y3, 4, 1, 1, 0);
    			}
    			
    			Art.drawText(x2, y2-8, gameScreen.deathPerLevel[i]+"", .45f,1,1,1);
    		}
    		
    		// The vertical axis spans y 250 to 750, the same range the bars were spread over in
    		// init.
    		Art.drawFullLine(8, 250, 8, 750, 8,1,1,1);
    	}
    	

        // Without Next, stop and retry shift up 80 px to fill the gap.
        Art.stop.setPosition(iconX,iconY+(recenter? 80:0));
        Art.stop.setRotation(90);

        if (!gameScreen.replayMode) {
	        if (selectedIcon==0) {
	        	Art.stop.setColor(0,1,0,1);
	        }
	        else {
	        	Art.stop.setColor(1,1,1,1);
	        }
	        
	        Art.stop.draw(Art.spriteBatch);
        }

        Art.back.setPosition(iconX,330+(recenter? 80:0));
        Art.back.setSize(128, 128);
        Art.back.setOrigin(64, 64);
        Art.back.setRotation(90);
        
        if (!gameScreen.replayMode) {
        	
	        if (selectedIcon==1) {
	        	Art.back.setColor(0,1,0,1);
	        }
	        else {
	        	Art.back.setColor(1,1,1,1);
	        }
	        Art.back.draw(Art.spriteBatch);
        }

        if (!recenter) {
        	Art.next.setPosition(iconX,490);
            Art.next.setRotation(90);
            
            if (!gameScreen.replayMode) {
	            if (selectedIcon==2) {
	            	Art.next.setColor(0,1,0,1);
	            }
	            else {
	            	Art.next.setColor(1,1,1,1);
	            }
	            Art.next.draw(Art.spriteBatch);
            }
        }
        else {
        	// The hidden Next sprite is moved off the visible area.
        	Art.next.setPosition(-256,-256);
        }

        Art.spriteBatch.end();
    }
    
    
    
    /**
     * The game screen is disposed with this one, and the saved zoom goes back into the shared
     * static.
     */
    public void dispose() {
    	gameScreen.dispose();
    	JumpScreen.zoom = oZoom;
    }

    public void init() {

    	// Ads are shown on the end panel and hidden again when retry or next starts a level.
    	TapNcrashApp.droidInterface.showAds(true);
    	
        input = new SimpleScreenInput();
        Gdx.input.setInputProcessor(input);

        sparkles = new Array<Sparkle>();


        // The counter starts one medal below 0, so the first medal is reached after 8 ticks.
        rankTmp=-1*256;
        rank = -1;

         // Example: 2 deaths gives rank 2; 16 or more deaths leaves rank -1, so no medal lights.
         if (gameScreen.deaths==0)
             rank = 3;
        else if (gameScreen.deaths<=3)
             rank = 2;
        else if (gameScreen.deaths<=9)
             rank = 1;
        else if (gameScreen.deaths<=15)
             rank = 0;

        // The zoom is saved before a replay forces it to 1, so stop, retry, next and dispose can
        // restore the player's value.
        oZoom = JumpScreen.zoom;
        
        if (gameScreen.registerReplay) {
        	JumpScreen.zoom=1;
        	gameScreen.replayMode = true;
        	Sounds.play(Sounds.replay);
        	gameScreen.recreateBoxes();

        	// The outer and inner Arrays are new, but they hold the same ReplayFrame objects as
        	// replays.
        	gameScreen.tamponReplays = new Array<Array<ReplayFrame>>();

        	for (int i = 0; i < gameScreen.replays.size; i++) {
        		Array<ReplayFrame> buffer = new Array<ReplayFrame>();
        		for (int j = 0; j < gameScreen.replays.get(i).size; j++) {
        			buffer.add(gameScreen.replays.get(i).get(j));
        		}
        		gameScreen.tamponReplays.add(buffer);
        	}
        	
        }
        else {
        	Sounds.play(Sounds.endLevel);
        }
        
        // Next is unlocked only when the finished level is not the last of its world.
        locked = true;
        time = 0;
        
        if (gameScreen.level<gameScreen.jWorld.levels.size)
        {
        	locked = false;
        }
        
        stats = new Array<Vector2[]>();
        
        if (gameScreen.nonStopMode) {
        	
        	if (JumpScreen.darky==1) {
        		// The best relentless score is kept per world and profile, and is written and
        		// flushed only when beaten.
        		int rec = TapNcrashApp.prefs.getInteger(gameScreen.worldToLoad+"-"+"relentless"+"-"+TapNcrashApp.profile,0);
        	
        		if (gameScreen.noDeathScore>rec) {
        			TapNcrashApp.prefs.putInteger(gameScreen.worldToLoad+"-"+"relentless"+"-"+TapNcrashApp.profile,gameScreen.noDeathScore);
        			TapNcrashApp.prefs.flush();
        		}
        	
        		String wld = gameScreen.worldToLoad+"-"+13;
        		Network.sendScore(gameScreen.noDeathScore, wld, 1);
        		// A darky 1 nonstop run ends here, so Next is locked.
        		locked=true;
        	}
        	else {
        		// Other nonstop runs upload their total deaths under the -12 key, with the flag 0.
        		String wld = gameScreen.worldToLoad+"-"+12;      		
        		Network.sendScore(gameScreen.deaths, wld, 0);
        	}
        }
        
        if (gameScreen.nonStopMode && JumpScreen.darky==0) {
        	float biggest = 0;
        	for (int i=0;i<gameScreen.deathPerLevel.length;i++) {
        		if (gameScreen.deathPerLevel[i]>biggest) biggest = gameScreen.deathPerLevel[i];
        	}
        	// with no deaths at all every bar keeps its base length
        	float scale = biggest>0 ? 80/biggest : 0;
        	// Bars are spread evenly from y 250 to 750: with 12 levels the gap is about 45.45, so
        	// bar 1 sits at y 295. With one level the division gives Infinity, 0*Infinity is NaN,
        	// and the cast makes the y offset 0.
        	float gap = 500f/(gameScreen.deathPerLevel.length-1);
        	
        	for (int i=0;i<gameScreen.deathPerLevel.length;i++) {
        		Vector2[] v = new Vector2[2];
        		int x1 = 12;
        		int y1 = (int) (i*gap)+250;
        		int x2 = (int) (12+(gameScreen.deathPerLevel[i]*scale));
        		int y2 = (int) (i*gap)+250;
        		
        		// The first and last bars move 2 px inward so that their 4 px lines stay within
        		// the 250 to 750 axis.
        		if (i==0) {
        			y1+=2;
        			y2+=2;
        		}
        		else if (i==gameScreen.deathPerLevel.length-1) {
        			y1-=2;
        			y2-=2;
        		}
        		
        		v[0] = new Vector2(x1,y1);
        		v[1] = new Vector2(x2,y2);
        		
        		stats.add(v);
        	}
        }
        
        
        
        // Set last, so canWork reports true only once init has built everything that update and
        // render use.
        canWork = true;

    }


    public boolean canWork = false;
    public boolean canWork() {
        return canWork;
    }
    
    /**
     * Registers this screen's input processor again, for example after another processor replaced
     * it.
     */
    public void setInput() {
        Gdx.input.setInputProcessor(input);
    }
    
    public void minit() {
	}
    
    public Object getInput() {
        return input;
    }
	
}
