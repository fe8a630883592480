/*
 * Shows an online score ranking as an overlay on a world select screen, which keeps updating and
 * rendering underneath. Taps pick a world from 1 to 5 and one of two modes, and each change of
 * that pair requests a new score list from Network. The list is read every frame from Network's
 * shared scores, nicks and state. Dragging the list or its scroll thumb moves scrollY, and
 * releasing a list drag passes the last drag speed to an auto-scroll that slows down. init must
 * run before update, because it creates the input and start point that update uses.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

public class JumpRankingScreen implements Screen {

	private JumpWorldSelectScreen worldScreen;
	
	private SimpleScreenInput input;
	/**
	 * Screen y of the first score row in the rotated text pass; scrollY and diffY are added to it.
	 */
	private int yStart = -420;
	
	/**
	 * diffY holds the offset of a list drag that is still in progress and is added to scrollY on
	 * release; scrollY ranges from (scores - 15) * -25 up to 0.
	 */
	private int timeDot, diffY,scrollY;
	public boolean canWork = false;
	private String dots[] = {".","..","..."};
	
	private boolean scrolling,scrollAuto;
	private float speed, oldSpeed;
	
	private Vector2 startP;
	
	private int selected,darky;
	
	
	
	//create the screen
	public JumpRankingScreen(JumpWorldSelectScreen worldScreen){
		// Without a given world screen, a new one is built and initialised, so update and render
		// always have one to draw under the overlay.
		if(worldScreen == null){
			this.worldScreen = new JumpWorldSelectScreen();
			this.worldScreen.init();
		}else{
			this.worldScreen = worldScreen;
		}
		this.worldScreen.fadeText = true;
	}
	
	
	public void update() {
		worldScreen.update();
		timeDot++;
		// Inertial scroll: oldSpeed moves the list each update and shrinks by 1 toward zero, and
		// reaching either end stops it; for example, 35 scores limit scrollY to -500.
		if(scrollAuto){
			scrollY += oldSpeed;
			if(scrollY > 0){
				scrollY = 0;
				scrollAuto = false;
			}else if(scrollY < (Network.scores.size() - 15)*-25){
				scrollY = (Network.scores.size() - 15)*-25;
				scrollAuto = false;
			}
			
			if(oldSpeed > 0){
				oldSpeed -= 1;
				if(oldSpeed <= 0){
					oldSpeed = 0;
					scrollAuto = false;
				}
			}else if(oldSpeed < 0){
				oldSpeed += 1;
				if(oldSpeed >= 0){
					oldSpeed = 0;
					scrollAuto = false;
				}
			}
		}
		if (input.justDown) {
				// Key of the world shown before this tap; it is compared with the key after the
				// buttons below, so scores are requested only when the choice changed.
				String wld = toWorldStr(selected,darky);
				input.justDown = false;
				startP.x = input.x;
				startP.y = input.y;
				if(Tools.pointInZone(input.x,input.y,20,150,450,270)){
					scrollAuto = false;
				}
				
				if (Tools.pointInSprite(input.x,input.y,Art.scroll)){
					scrolling = true;
					scrollAuto = false;
				}
				
				if(Tools.pointInSprite(input.x,input.y, Art.back)){
					worldScreen.fadeText = false;
					worldScreen.dontMove = false;
					worldScreen.setInput();
					// render leaves worldBg resized and tinted yellow, so its size and colour are
					// restored before the world screen draws it again.
					Art.worldBg.setSize(64,64);
					Art.worldBg.setColor(1, 1, 1, 1);
					TapNcrashApp.setScreenNoInit(worldScreen);	
				}
				
				if(Tools.pointInZone(input.x, input.y, 242,480 , 46, 142)){
					darky = 0;
					resetScroll();
				}else if(Tools.pointInZone(input.x, input.y, 242,634 , 46, 142)){
					darky = 1;
					resetScroll();
				}
				for(int i=0;i<5;i++){
					if(Tools.pointInZone(input.x, input.y, 126, 479+58*i, 44, 60)){
						selected = i+1;
						resetScroll();
						break;
					}
				}
				String wld2 = toWorldStr(selected, darky);
				if(!wld.equals(wld2)){
					Network.receiveScores(wld2,3,darky);
				}
		}
		
		// Only when no request is loading does a release add the drag offset to scrollY and start
		// auto-scroll, unless the thumb was being held.
		if (input.justUp) {
			input.justUp = false;
			if(Network.networkState != Network.WORKING ){
				if(Network.scores.size() > 15){
					scrollY += diffY;
					diffY = 0;
					startP.x = input.x;
					startP.y = input.y;
					if(!scrolling){
						scrollAuto = true;
					}
				}
				scrolling = false;
			}
		}
		
		if (input.justDragged) {
			input.justDragged = false;
			if(!scrolling) {
				if(Network.scores.size() > 15){
					if(Tools.pointInZone(input.x,input.y,20,150,450,270)){
						// The screen is drawn rotated, so horizontal touch movement scrolls the
						// list vertically.
						diffY = (int) startP.x - input.x;
						if(scrollY+diffY > 0){
							diffY = 0;
							scrollY = 0;
							startP.x = input.x;
							startP.y = input.y;
						}else if(scrollY+diffY < (Network.scores.size() - 15)*-25){
							diffY = 0;
							scrollY = (Network.scores.size() - 15)*-25;
							startP.x = input.x;
							startP.y = input.y;
						}
						// oldSpeed takes half of the previous drag step and is the speed
						// auto-scroll starts with after release.
						oldSpeed = speed/2;
						speed = input.ox-input.x;
					}
				}
			}else{
				if(Network.scores.size() > 15){
					// A thumb drag maps x between 60 and 400 onto the list; x = 230 gives ratio
					// 0.5, so with 35 scores scrollY becomes -250.
					float y = input.x;
					if(y > 400){
						y = 400;
					}else if(y < 60){
						y = 60;
					}
					
					float ratio = (400-y)/340;
					float totalHeight = (Network.scores.size()-15)*-25;
					scrollY = (int) (totalHeight*ratio);
				}
				
			}
		}
		
		
		
		
	}

	/**
	 * Called whenever the mode or world changes, so a new list starts at its top with no leftover
	 * motion.
	 */
	private void resetScroll(){
		scrollY = 0;
		scrollAuto = false;
		oldSpeed = 0f;
		speed = 0f;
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
				Art.drawText(450,-450,Language.ranking, 0.7f,1,1,0,1);
				String txt = "";
				int i;
				if(Network.networkState == Network.WORKING){
					// The dots change every 10 updates; timeDot 47 gives 47 % 30 = 17, then 17 /
					// 10 = 1, which shows "..".
					int frame = timeDot % 30;
					frame = frame/10;
					txt = Language.loadingScores + " " + dots[frame];
				}else if(Network.networkState == Network.ERROR){
					txt = Language.error;
				}else if(Network.networkState == Network.NO_NEW){
					txt = Language.scorenotfound;
				}else if(Network.networkState == Network.OK){
					for(i=0;i<Network.scores.size();i++){
						int y = yStart + 25*i + scrollY;
						y = y + diffY;
						// Rows are drawn only when yStart - 20 <= y < -50; with no scroll, rows 0
						// to 14 land at -420 to -70 and row 15 at -45 is hidden, so 15 rows fit.
						if(y < -50){
							if(y >= yStart - 20){
								String line = (i+1) +". "+Network.scores.get(i)+" : "+Network.nicks.get(i);
								Art.drawText(160,y,line,0.5f,1,1,0,1);
							}
						}
					}
					// A rank or score of zero or less shows Language.none instead of the number.
					Art.drawText(450,-390,Language.yourRank + (Network.position <= 0 ? Language.none : Network.position),0.6f,1,1,0,1);
					Art.drawText(450,-360,Language.yourScore + " " + (Network.score <= 0 ? Language.none : Network.score),0.6f,1,1,0,1);
				}
				if(!txt.equals("")) Art.drawText(180,-360,txt,0.6f,1,1,0);
				
				
				Art.drawText(450,-310,"Mode :",0.75f,1,1,0,1);
					
				Art.worldBg.setSize(142, 46);
				Art.worldBg.setColor(1, 1, 0, 0.9f);
				// The mode highlight's x is 480 for mode 0 and 635 for mode 1.
				Art.worldBg.setPosition(500+(darky)*135 - (1-darky)*20, -275);
				Art.worldBg.draw(Art.spriteBatch);
				Art.drawText(500,-270,"Normal",0.75f,1,1,0,1);
				Art.drawText(640,-270,"One shot",0.75f,1,1,0,1);
				
				
				Art.worldBg.setSize(70, 40);
				// The world highlight moves 60 per world, starting at 465 for world 1.
				Art.worldBg.setPosition(495+(selected-1)*60-30, -163);
				Art.worldBg.draw(Art.spriteBatch);
				
				
				Art.drawText(450,-200,Language.world,0.75f,1,1,0,1);
				
				for(i=1;i<6;i++){
					Art.drawText(495+(i-1)*60,-160,i+"",0.75f,1,1,0,1);
				}
				
				
				
				
				
			Art.spriteBatch.end();
		Art.rotateSpritebatch(0);
		
		Art.spriteBatch.begin();
			Art.back.setPosition(-16,Tools.HEIGHT-128);
			Art.back.draw(Art.spriteBatch);
			
			if(Network.scores.size() > 15){
				float dst = 340;
				float totalHeight = (Network.scores.size() - 15)*-25;
				float current = (scrollY+diffY);
				// The thumb's position is the scrolled fraction times 340, giving x = 372 at the
				// top and 32 at the bottom.
				float y = current/totalHeight*dst;
				Art.scroll.setPosition(360-y+12,100);
				Art.scroll.draw(Art.spriteBatch);
			}
		Art.spriteBatch.end();
	}
	
	public void dispose() {}
	
	
	
	
	

	@Override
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
		startP = new Vector2(-1,-1);
		// Requests scores for world 1 in mode 0 as soon as the screen opens.
		Network.receiveScores(toWorldStr(selected,darky), 3,darky);
		
		canWork = true;
	}
	
	public String toWorldStr(int selected,int darky){
		// The key is the world number followed by 12 or 13 depending on the mode; for example,
		// world 3 in mode 1 gives "3-13".
		String wld = selected+"-"+(darky == 0 ? 12 : 13);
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
	

}
