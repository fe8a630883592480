/*
 * Runs the world-select menu as a small Box2D scene: gravity pulls along negative x, so a 16 px
 * box slides up or down three vertical columns, or "lines", while panels, clouds, grass, smoke and
 * a rainbow trail animate around it. init() builds the world, edges, floor tiles and first box.
 * update() reads keys and touches, steps physics, moves the box to the next line when it leaves
 * the screen and animates the effects. render() draws the scene with a scrolled camera and then
 * draws rotated text. In the first lap speed is 20. After three lines, loadJumpStyle() drops speed
 * to 3, and from then on (speed < 4) the menu accepts input and the box hops at random.
 */
package com.cymevio.fruitbox.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.cymevio.fruitbox.Art;
import com.cymevio.fruitbox.Box;
import com.cymevio.fruitbox.BoxPlayer;
import com.cymevio.fruitbox.Cloud;
import com.cymevio.fruitbox.Floor;
import com.cymevio.fruitbox.Grass;
import com.cymevio.fruitbox.JumpWorld;
import com.cymevio.fruitbox.Language;
import com.cymevio.fruitbox.Rainbow;
import com.cymevio.fruitbox.Smoke;
import com.cymevio.fruitbox.Sounds;
import com.cymevio.fruitbox.TapNcrashApp;
import com.cymevio.fruitbox.Tools;
import com.cymevio.fruitbox.WorldBg;
import com.cymevio.fruitbox.input.SimpleScreenInputNoMultitouch;

/**
 * Registers itself with the Box2D world as the contact listener, so beginContact can set the
 * landing flags that update() reads right after world.step.
 */
public class JumpWorldSelectScreen implements Screen, ContactListener{

	/**
	 * False while init() runs and true once it finishes; canWork() returns it.
	 */
	private boolean canWork = false;
	
	private String nameNick;
	private String skin, defaultStart;
	private boolean showTutorial;
	private int timeBlink;
	private float zoomTutorial;
	/**
	 * frameSkin is 8.8 fixed point: the skin preview frame is frameSkin>>8. Adding 64 per update
	 * moves to the next frame every 4 updates. frameDirSkin (+1 or -1) makes the animation run
	 * back and forth.
	 */
	private int frameDirSkin, frameSkin;
	private Vector2 tmpVec;
	private float alphaQuality;
	private String[] completions1, completions2;
	/**
	 * Converts pixels to Box2D units: 64 px make one unit. For example, the 800 px column height
	 * becomes 12.5 units.
	 */
	public static float scale = 0.015625f;
	public JumpWorld jWorld;
	public BoxPlayer box;
	public Array<Box> boxes;
	public Array<Floor> floors;
	private Array<Cloud> clouds;
	private Array<WorldBg> worldBgs1, worldBgs2;
	public Array<Grass> grasses;
	/**
	 * xperiaSelected indexes both panel columns as one list: 0-3 are the first column and 4-6 the
	 * second. It is -1 while focus is on the option row, and optionSelected is -1 while focus is
	 * on the panels. Exactly one of the two is ever >= 0.
	 */
	private int xperiaSelected, optionSelected;
	public boolean canJump;
	public int time;
	/**
	 * The column the box is on: 0 and 2 run upward from y 0, and 1 runs downward from y 800.
	 */
	public int line;
	public int grassTimer;
	/**
	 * Counts down the frames of the horizontal camera pan after a line change. Physics does not
	 * step while it is above 0.
	 */
	private float smoothScroll;
	private float smoothScrollY;
	/**
	 * render() blends scrollY toward this value over the frames counted by smoothScrollY.
	 */
	private int smoothScrollYFrom;
	/**
	 * 20 during the first lap and 3 after loadJumpStyle. Many checks compare it with 4 to tell the
	 * lap apart from the interactive menu.
	 */
	public float speed;
	public float jumpSpeed;
	public static float zoom;
	/**
	 * While false, the world panels follow the box during the fast line-1 pass. Once true, they
	 * are handed to their own update().
	 */
	private boolean putWorldBgOver1, putWorldBgOver2;
	public int canPressBack;
	public boolean dontMove;
	public boolean fadeText;
	
	private Array<Smoke> smokes;
	private Array<Rainbow> rainbows;
	/**
	 * rainbowOffset swings between -1 and 1, stepping by rainbowDir, to wiggle the rainbow trail
	 * sideways.
	 */
	private int rainbowOffset, rainbowTime, rainbowDir;
	
	public boolean touchFloor;
	
	
	private int tutoSlide;
	
	World world;
	
    private SimpleScreenInputNoMultitouch input;

	
	/**
	 * Only the input handler is made here. All scene state is rebuilt in init().
	 */
	public JumpWorldSelectScreen(){
		input = new SimpleScreenInputNoMultitouch();
		
	}
	
	@Override
	public void init() {
		canWork = false;
		// Routes input to this screen's handler, whose flags (left, right, crossDown, justDown and
		// others) update() reads and clears.
		Gdx.input.setInputProcessor(input);
		
		// update() only acts on back after 10 updates, so a back press still held from the
		// previous screen is ignored.
		canPressBack = 10;
		xperiaSelected = 0;
		optionSelected = -1;
		skin = "Skin : ";
		nameNick = Language.name+" "+TapNcrashApp.nickname;
		defaultStart = "unnamed";
		
		tmpVec = new Vector2();
		frameDirSkin = 1;
		frameSkin = 0;
		
		// Number of worlds in each column
		int wldNum1 = 4;
		int wldNum2 = 3;
		
		//Tutorial
		zoomTutorial = 0;
		showTutorial = false;
		tutoSlide = 0;

		
		// Percentages for worlds 1-4. The second column continues numbering after them, so it
		// holds worlds 5-7.
		completions1 = new String[wldNum1];
		for(int i = 0;i < completions1.length;i++){
			int wld = i+1;
			completions1[i] = Tools.completedPercentStars(wld,TapNcrashApp.profile)+" % ";
		}
		completions2 = new String[wldNum2];
		for(int i = 0;i < completions2.length;i++){
			int wld = i+1+completions1.length;
			completions2[i] = Tools.completedPercentStars(wld,TapNcrashApp.profile)+" % ";
		}
		
		dontMove = false;
		fadeText = false;
		
		// Gravity along negative x makes the vertical edges at x 320, 160 and 1 px act as floors.
		// The box slides along y on them and jumps by gaining positive x velocity.
		Vector2 gravity = new Vector2(-9.0f,0.0f);
		world = new World(gravity,false);
		world.setContactListener(this);
		
		smokes = new Array<Smoke>();
		clouds =new Array<Cloud>();
		boxes = new Array<Box>();
		rainbows = new Array<Rainbow>();
		
		zoom = 1;
		
		rainbowTime = 0;
		rainbowOffset = 0;
		rainbowDir = 1;
		
		touchFloor = false;
		speed = 20f;
		jumpSpeed = 3.5f;
		time = 120;
		grassTimer = 0;
		smoothScroll = 0;
		smoothScrollY = 0;
		smoothScrollYFrom = 0;
		putWorldBgOver1 = false;
		putWorldBgOver2 = false;
		
		
		line = 0;
		
		canJump = true;
		
		alphaQuality = 0;
		timeBlink = 0;
		
		worldBgs1 = new Array<WorldBg>();
		worldBgs2 = new Array<WorldBg>();
		
		// Centres four 64 px panels with 64 px gaps (256 + 192 = 448 px) vertically. With a height
		// of 800 the first panel sits at y 176, and the others at 304, 432 and 560.
		int ey = (Tools.HEIGHT-256-192)>>1;
		for(int i = 0;i < wldNum1;i++){
			int x = 250;
			int y = ey+i*128;
			worldBgs1.add( new WorldBg(x,y,1+i,-1));
		}
		// The same centring for three panels: 192 + 128 = 320 px.
		ey = (Tools.HEIGHT-192-128)>>1;
		for(int i = 0;i < wldNum2;i++){
			int x = 130;
			int y = ey+i*128;
			worldBgs2.add( new WorldBg(x,y,1+i+completions1.length,-1));
		}
		for(int i = 0;i < 3;i++)
			addCloud(true);
		
		//Floor and walls
		addLine(new Vector2(160.0f,-30), new Vector2(160.0f,Tools.HEIGHT+30), Tools.UP);
		addLine(new Vector2(320,-30), new Vector2(320,Tools.HEIGHT+30), Tools.UP);
		addLine(new Vector2(1,-30), new Vector2(1,Tools.HEIGHT+30), Tools.UP);
		loadFloor();
	
	
	
		// Needs world and tmpVec from the lines above. line is 0, so the box starts at the bottom
		// of the rightmost column.
		resetBox();
		
		Art.initJump();
		
		canWork = true;
	}
	
	@Override
	public void dispose() {
		
	}
	
	@Override
	public void update() {
		
		// Back is only checked while this screen is still the app's current screen, so it cannot
		// fire after a screen change this frame.
		if(TapNcrashApp.screen instanceof JumpWorldSelectScreen){			
			Sounds.playTwit();
			
			// canPressBack counts down from 10 after init, so a back press still held from the
			// previous screen is ignored for the first 10 updates. Back first closes the tutorial,
			// and the count starts again so the same press does not also leave. Only with the
			// tutorial hidden does it leave for the title screen.
			if(canPressBack == 0){
				if(Gdx.input.isKeyPressed(Keys.BACK) ||
						Gdx.input.isKeyPressed(Keys.ESCAPE) ||
						input.circleDown	){
					
					if(showTutorial){
						showTutorial = false;
						tutoSlide = 0;
						input.circleDown = false;	
						canPressBack = 10;
					}
					else
						TapNcrashApp.setScreen(new JumpTitleScreen());	
					
				}
			}
		}
		
		if(!dontMove && line == 0 && speed > 4 && box.body.getPosition().y/scale < 10)
			Sounds.play(Sounds.slideScreen);
		
		if(canPressBack > 0)
			canPressBack--;
		
		// The tutorial fades in over 10 updates (0.1 per step) and out over 20 (0.05 per step).
		if(showTutorial){
			zoomTutorial += 0.1f;
			if(zoomTutorial > 1)
				zoomTutorial = 1;
		}
		else if(!showTutorial){
			zoomTutorial -= 0.05f;
			if(zoomTutorial < 0)
				zoomTutorial = 0;
		}
		
		// Menu phase: the option icons fade in by 0.02 per update, reaching full alpha after 50
		// updates.
		if(speed < 4){
			if(alphaQuality < 1){
				alphaQuality += 0.02f;
				if(alphaQuality > 1)
					alphaQuality = 1;
			}
			
			if(xperiaSelected >= 0){
				if(input.right && !showTutorial){
					input.right = false;
					xperiaSelected++;
					// Left and right wrap over all seven panels, so right from 6 goes to 0.
					if(xperiaSelected >= worldBgs1.size + worldBgs2.size)
						xperiaSelected = 0;
				}
				else if(input.left && !showTutorial){
					input.left = false;
					xperiaSelected--;
					if(xperiaSelected < 0)
						xperiaSelected = worldBgs1.size+worldBgs2.size-1;
				}
				else if(input.up && !showTutorial){
					input.up = false;
					// Up moves one column row back. It is clamped at 0, so up from 1 or 2 lands on
					// 0.
					xperiaSelected -= 4;
					if(xperiaSelected < 0)
						xperiaSelected = 0;
				}
				else if(input.down && !showTutorial){
					input.down = false;
					// Down from 0, 1 or 2 adds 4. From 3, adding 4 gives 7, which is out of range,
					// so it goes to 4 instead. From 4, 5 or 6 the sum reaches 8 or more, so focus
					// drops to the option row on option 1.
					if(xperiaSelected == 3)
						xperiaSelected = 4;
					else
						xperiaSelected += 4;
					if(xperiaSelected >= worldBgs1.size + worldBgs2.size){
						xperiaSelected = -1;
						optionSelected = 1;
					}
				}
				else if(input.crossDown){
					input.crossDown = false;
					if(showTutorial){
						tutoSlide++;
						zoomTutorial = 0;
						if(tutoSlide == Art.tutorial.length){
							showTutorial = false;
							tutoSlide = 0;
						}
					}
					else
						TapNcrashApp.setScreen(new JumpLevelSelectScreen(xperiaSelected+1,0,this));
					
					return;
				}
			}
			else{
				if(input.up && !showTutorial){
					input.up = false;
					// Up from the option row returns to panel index 4, the first world of the
					// second column.
					xperiaSelected = 4;
					optionSelected = -1;
				}
				else if(input.right && !showTutorial){
					input.right = false;
					optionSelected++;
					if(optionSelected == 8)
						optionSelected = 0;
				}
				else if(input.left && !showTutorial){
					input.left = false;
					optionSelected--;
					if(optionSelected < 0)
						optionSelected = 7;
				}
				else if(input.crossDown){
					input.crossDown = false;
					if(showTutorial){
						tutoSlide++;
						zoomTutorial = 0;
						if(tutoSlide == Art.tutorial.length){
							showTutorial = false;
							tutoSlide = 0;
						}
						return;
					}
					else{
						// Option indices: 0 skin, 1 help, 2 ranking, 3 language, 4 quality[1], 5
						// quality[0], 6 sound, 7 orientation. render() highlights the same
						// indices.
						if(optionSelected == 0)
							Art.nextSkin();
						else if(optionSelected == 1){
							showTutorial = true;
							zoomTutorial = 0;
							// Without a Moga controller the tutorial starts at slide 1, skipping
							// slide 0, which shows the controller texts.
							if(!TapNcrashApp.mogaInterface.isMogaControllerAvailable())
								tutoSlide = 1;
						}
						else if(optionSelected == 2){
							TapNcrashApp.setScreen(new JumpRankingScreen(this));
						}
						else if(optionSelected == 3){
							// Language toggles between 0 and 1. It is saved per profile before the
							// translations are reloaded.
							Language.language = 1-Language.language;
							TapNcrashApp.prefs.putInteger("language-"+TapNcrashApp.profile,Language.language);	
							TapNcrashApp.prefs.flush();
							Language.loadTranslations();
						}
						else if(optionSelected == 4){
							Tools.jumpQuality[1] = !Tools.jumpQuality[1];		
							TapNcrashApp.prefs.putBoolean("jumpQuality1-"+TapNcrashApp.profile,Tools.jumpQuality[1]);	
							TapNcrashApp.prefs.flush();			
						}
						else if(optionSelected == 5){
							Tools.jumpQuality[0] = !Tools.jumpQuality[0];		
							TapNcrashApp.prefs.putBoolean("jumpQuality0-"+TapNcrashApp.profile,Tools.jumpQuality[0]);
							TapNcrashApp.prefs.flush();				
						}
						else if(optionSelected == 6){
							TapNcrashApp.SOUND = !TapNcrashApp.SOUND;
							if(!TapNcrashApp.SOUND)
								Sounds.stopAll();
							
							TapNcrashApp.prefs.putBoolean("SOUND", TapNcrashApp.SOUND);	
							TapNcrashApp.prefs.flush();
							
						}
						else if(optionSelected == 7){
							TapNcrashApp.orientation = 1-TapNcrashApp.orientation;
							
							TapNcrashApp.droidInterface.setOrientation(TapNcrashApp.orientation);
							
							TapNcrashApp.prefs.putInteger("orientation-"+TapNcrashApp.profile,TapNcrashApp.orientation);		
							TapNcrashApp.prefs.flush();		
							
						}
					}
				}
			}
		}
		else{
			// During the fast lap the key flags are dropped, so presses made then do not take
			// effect when the menu appears.
			input.crossDown = false;
			input.down = false;
			input.up = false;
			input.left = false;
			input.right = false;
		}
		
		if(input.justDown){
			final int mx = (int) (input.x);
			final int my = (int) (input.y);
			// The touch is consumed even when it is ignored because the lap is still running.
			input.justDown = false;
			
			if(speed < 4){
				// While the tutorial shows, any tap advances one slide. Past the last slide the
				// tutorial closes and resets to slide 0.
				if(showTutorial){
					tutoSlide++;
					zoomTutorial = 0;
					if(tutoSlide == Art.tutorial.length){
						showTutorial = false;
						tutoSlide = 0;
					}
					return;
				}
				else{
					if(Tools.pointInSprite(mx, my, Art.quality[0])){
						Tools.jumpQuality[0] = !Tools.jumpQuality[0];
						TapNcrashApp.prefs.putBoolean("jumpQuality0-"+TapNcrashApp.profile,Tools.jumpQuality[0]);	
						TapNcrashApp.prefs.flush();		
					}
					else if(Tools.pointInSprite(mx, my, Art.quality[1])){
						Tools.jumpQuality[1] = !Tools.jumpQuality[1];
						TapNcrashApp.prefs.putBoolean("jumpQuality1-"+TapNcrashApp.profile,Tools.jumpQuality[1]);		
						TapNcrashApp.prefs.flush();				
					}
					else if(Tools.pointInSprite(mx, my, Art.flags[0]) || Tools.pointInSprite(mx, my, Art.flags[1])){
						Language.language = 1-Language.language;
						TapNcrashApp.prefs.putInteger("language-"+TapNcrashApp.profile,Language.language);	
						TapNcrashApp.prefs.flush();
						Language.loadTranslations();
						
					}
					else if(Tools.pointInSprite(mx, my, Art.rotateScreen)){
						
						TapNcrashApp.orientation = 1-TapNcrashApp.orientation;
						
						TapNcrashApp.droidInterface.setOrientation(TapNcrashApp.orientation);
						
						TapNcrashApp.prefs.putInteger("orientation-"+TapNcrashApp.profile,TapNcrashApp.orientation);		
						TapNcrashApp.prefs.flush();		
						
					}
					else if(Tools.pointInSprite(mx, my, Art.trophy)){
						TapNcrashApp.setScreen(new JumpRankingScreen(this));
					}
					else if(Tools.pointInSprite(mx, my, Art.help)){
						showTutorial = true;
						zoomTutorial = 0;
						if(!TapNcrashApp.mogaInterface.isMogaControllerAvailable())
							tutoSlide = 1;
					}
					else if(Tools.pointInSprite(mx, my, Art.sound)){
						TapNcrashApp.SOUND = !TapNcrashApp.SOUND;
						if(!TapNcrashApp.SOUND)
							Sounds.stopAll();
						
						TapNcrashApp.prefs.putBoolean("SOUND", TapNcrashApp.SOUND);	
						TapNcrashApp.prefs.flush();
						
					}
					else if(Tools.pointInZone(mx, my, 0, 50, 128, 128)){
						Art.nextSkin();
					}
					else if(Tools.pointInZone(mx, my, 398, 272, 72, 273)){
						TapNcrashApp.droidInterface.changeNick();
						
					}
					else{
						// If no icon matched, the panels are tested. A second-column hit is
						// numbered after all first-column worlds, so its first panel opens world
						// 5.
						for(int i = 0;i < worldBgs1.size;i++){
							if(worldBgs1.get(i).isTouched(mx, my)){
								TapNcrashApp.setScreen( new JumpLevelSelectScreen(i+1,0,this));
								return;
							}
						}
						for(int i = 0;i < worldBgs2.size;i++){
							if(worldBgs2.get(i).isTouched(mx, my)){
								int wld = worldBgs1.size+i+1;
								TapNcrashApp.setScreen( new JumpLevelSelectScreen(wld,0,this));
								return;
							}
						}
					}
				}
			}
		}
	
		if(speed < 4){
			if(canJump && Tools.randMinMax(0, 30) == 0){
				int y = (int) (box.body.getPosition().y/scale);
				int x = (int) (box.body.getPosition().x/scale);
				
				int v = 1;
				if(line == 1)
					v = -1;
				
				tmpVec.x = jumpSpeed;
				tmpVec.y = speed * v;
				box.body.setLinearVelocity(tmpVec);
				box.body.applyAngularImpulse((line == 1 ? -1 : 1) * angleImpulse, true);
				
				// Three smoke puffs behind the box, 12 px apart in y with some jitter.
				for(int i = 0;i < 3;i++){
					int _x = x-10+Tools.randMinMax(-5, 2);
					int _y = y+(i-2)*12+Tools.randMinMax(-6, 6);
					smokes.add(new Smoke(_x, _y, 0.4f));
				}
				canJump = false;
			}
			
		}

		
		
		// Keeps at least two clouds, and randomly adds more up to five.
		if(clouds.size < 2 || (clouds.size < 5 && 
				Tools.randMinMax(0, 200) == 0)){
			addCloud(false);
		}
		for(int i = 0;i < clouds.size;i++){
			clouds.get(i).update();
			// Cloud y is 8.8 fixed point. A cloud is removed only once it is off-screen in the
			// direction it moves.
			if(clouds.get(i).y>>8 > Tools.HEIGHT && clouds.get(i).vy > 0){
				clouds.removeIndex(i);
				i--;
			}
			else if(clouds.get(i).y>>8 < -256 && clouds.get(i).vy < 0){
				clouds.removeIndex(i);
				i--;
			}
		}
		// Grass is neither updated nor removed while dontMove is set.
		for(int i = 0;i < grasses.size;i++){
			
			if(!dontMove){
				grasses.get(i).update();
				if(!grasses.get(i).particule){
					
					int y = (int) (box.body.getPosition().y/scale);
					int y2 = (int) grasses.get(i).y;
					int x = (int) grasses.get(i).x;
					
					// A blade reacts when the box's y is within its 32 px. Each line has its own x
					// band and side test, and the blow direction follows the box's travel.
					if(y > grasses.get(i).y && y < grasses.get(i).y+32){
						if(line == 0){
							if(x > 280 && y > y2){
								grasses.get(i).green = true;
								grasses.get(i).blow(1);
							}
								
						}
						else if(line == 1){
							if(x > 100&& x < 280 && y < y2+16){
								grasses.get(i).green = true;
								grasses.get(i).blow(-1);
							}
						}
						else if(line == 2){
							if(x < 100 && y > y2){
								grasses.get(i).green = true;
								grasses.get(i).blow(1);
							}
						}
					}
						
				}
				else if(grasses.get(i).scale <= 0){
					grasses.removeIndex(i);
					i--;
				}	
			}
			
			
		}
		// A floor tile starts animating once the box on the current line has passed it, and stays
		// animating after that.
		for(int i = 0;i < floors.size;i++){
			int y = (int) (box.body.getPosition().y/scale);
			int y2 = floors.get(i).y;
			int x = floors.get(i).x;
			if(!floors.get(i).canUpdate){
				if(line == 0){
					if(x > 280 && y > y2)
						floors.get(i).canUpdate = true;
						
				}
				else if(line == 1){
					if(x > 100&& y < y2+48){
						floors.get(i).canUpdate = true;
					}
				}
				else if(line == 2){
					if(y > y2)
						floors.get(i).canUpdate = true;
				}
			}
			floors.get(i).update();
		}
		
		
		// Grass particles
		if(Math.abs(box.body.getAngularVelocity()) < 0.3f){
			box.update();
			
			grassTimer++;
			if(grassTimer % 3 == 0 || Tools.randMinMax(0, 3) == 0){
				int y = (int) (box.body.getPosition().y/scale)-16;
				int x = (int) (box.body.getPosition().x/scale)-16;
				float vx = 4.0f+Tools.randMinMax(-512, 512)/256f;
				float vy = -2.0f+Tools.randMinMax(-256, 256)/256f;
				grasses.add(new Grass(x, y, vx,vy, Tools.randMinMax(0, 4),1.0f,true));
				grasses.get(grasses.size-1).green = true;
			}
		}
		// Cleared just before the step so that only contacts from this step count.
		touchFloor = false;
		
		// Physics pauses during the horizontal pan and while dontMove is set.
		if(smoothScroll <= 0 && !dontMove)
			world.step(TapNcrashApp.step, 10, 10);
		
		if(touchFloor){
			// The box body is rebuilt after world.step, not inside beginContact, because Box2D
			// locks the world during a step. resetBoxEx keeps the position but zeroes the angle
			// and x velocity.
			resetBoxEx();
		}
		
		
		if(line == 0 && box.body.getPosition().y > (box.width+800)*scale){
			line++;
			smoothScroll = 20f/zoom;
			if(Art.SKIN < 0 || Art.SKIN >= Art.player.length)
				Art.SKIN = 0;
			for(int i = 0;i < Art.player[Art.SKIN].length;i++)
				Art.player[Art.SKIN][i].flip(false, true);
			resetBox();
		}
		else if(line == 1 && box.body.getPosition().y < -box.width*scale){
			smoothScroll = 20f/zoom;
			line++;
			if(Art.SKIN < 0 || Art.SKIN >= Art.player.length)
				Art.SKIN = 0;
			for(int i = 0;i < Art.player[Art.SKIN].length;i++)
				Art.player[Art.SKIN][i].flip(false, true);
			resetBox();
		}
		else if(line == 2 && box.body.getPosition().y > (box.width+800)*scale){
			smoothScroll = 20f/zoom;
			line = 0;

			time = 120;
			
			// At the end of the fast first lap (speed 20), this sets speed to 3 and starts the
			// menu phase. Later laps keep speed 3.
			if(speed > 3)
				loadJumpStyle();
			resetBox();

		}
		
		
		for(int i = 0;i < smokes.size;i++){
			smokes.get(i).update();
			if(smokes.get(i).scale <= 0){
				smokes.removeIndex(i);
				i--;
			}
		}
		
		
		if(smoothScroll > 0)
			smoothScroll--;
		if(smoothScrollY > 0)
			smoothScrollY--;
		
		
		if(!putWorldBgOver1){
			// The same centre as in init(): with a height of 800, ey is 176 for column 1 and 240
			// for column 2.
			int ey = (Tools.HEIGHT-worldBgs1.size * 64 - (worldBgs1.size-1)*64)>>1;
			// On the fast line-1 pass, the panels ride on the box's y, 128 px apart. Once the box
			// drops below the centred top position, the panels are released.
			if(line == 1 && speed > 4){
				int _ey = (int) (box.body.getPosition().y/scale);
				if(_ey < ey)
					putWorldBgOver1 = true;
				else
					for(int i = 0;i < worldBgs1.size;i++){
						int y = _ey+(i)*(128);
						worldBgs1.get(i).y = y;
					}
			}
		}
		else
			for(int i = 0;i < worldBgs1.size;i++)
				worldBgs1.get(i).update();
		
		if(!putWorldBgOver2){
			int ey = (Tools.HEIGHT-worldBgs2.size * 64 - (worldBgs2.size-1)*64)>>1;
			
			if(line == 1 && speed > 4){
				int _ey = (int) (box.body.getPosition().y/scale);
				if(_ey < ey)
					putWorldBgOver2 = true;
				else
					for(int i = 0;i < worldBgs2.size;i++){
						// The second column trails the box by a further 16 px.
						int y = (i)*(128)+_ey+16;
						worldBgs2.get(i).y = y;
					}
			}
		}
		else
			for(int i = 0;i < worldBgs2.size;i++)
				worldBgs2.get(i).update();
		
		if(speed < 4){
			
			// The offset runs 1, 1, 0, -1, -1, 0, 1..., giving a ±1 px wiggle. One segment is
			// added per update, and each is removed when its alpha reaches 0.
			rainbowTime++;
			rainbowOffset += rainbowDir;
			if(rainbowOffset < -1 || rainbowOffset > 1){
				rainbowDir = -rainbowDir;
				rainbowOffset = rainbowOffset < 0 ? -1 : 1;
				
			}
			
			rainbows.add(new Rainbow(
					(box.body.getPosition().x/scale)-8+rainbowOffset, 
					(box.body.getPosition().y/scale)-4
					));
			for(int i = 0;i < rainbows.size;i++){
				rainbows.get(i).update();
				if(rainbows.get(i).alpha <= 0){
					rainbows.removeIndex(i);
					i--;
				}
			}
		}
		

		try{
			// Example with 4 frames: frameSkin reaches 1024, 1024>>8 = 4 is out of range, so it is
			// clamped to 768 (frame 3) and the direction reverses.
			frameSkin += frameDirSkin*64;
			if(frameDirSkin > 0){
				if(frameSkin>>8 >= Art.player[Art.SKIN].length){
					frameSkin = (Art.player[Art.SKIN].length-1)<<8;
					frameDirSkin = -frameDirSkin;
				}
			}
			else{
				if(frameSkin>>8 < 0){
					frameSkin = 0;
					frameDirSkin = -frameDirSkin;
				}
			}
		}
		catch(Exception e){
			Art.SKIN = 0;
			frameSkin = 0;
			frameDirSkin = 1;
		}
		
		
		// Drives the 40-update blink of the nickname prompt in render().
		timeBlink++;
	}

	
	
	
	
	
	
	// Render
	
	
	
	@Override
	public void render() {
		
		// Horizontal scroll follows the current line
		float scrollX = Tools.WIDTH-Tools.WIDTH/zoom;
		// At zoom 1 the first term is 0, so each line gives -10 or less. The clamp then holds
		// every line at -10.
		scrollX -= line*160+(10*zoom);
		if(scrollX < -10*zoom)
			scrollX = -10*zoom;
		
		// Blends from the previous line's scroll by the share of pan frames left. For example, 10
		// of 20 frames left puts the view halfway between the two.
		if(smoothScroll > 0){
			int prevLine = line-1;
			if(prevLine < 0)
				prevLine = 2;
			float fromScroll = Tools.WIDTH-Tools.WIDTH/zoom;
			fromScroll -= prevLine*160+(10*zoom);
			
			if(fromScroll < -10*zoom)
				fromScroll = -10*zoom;
			
			float diff = (fromScroll-scrollX);
			float mul = smoothScroll/(20f/zoom);
			
			diff *= mul;
			
			scrollX += diff;
			if(Math.abs(diff) < 0.01f){
				smoothScroll = 0;
			}
		}
		
		// Centres on the box, clamped to the range HEIGHT/zoom to HEIGHT. At zoom 1 both bounds
		// equal HEIGHT, so the view is fixed.
		float scrollY = (box.body.getPosition().y/(scale))+Tools.HEIGHT/(zoom*2);
		if(scrollY < Tools.HEIGHT/zoom)
			scrollY = Tools.HEIGHT/zoom;
		else if(scrollY > Tools.HEIGHT)
			scrollY = Tools.HEIGHT;
		
		if(smoothScrollY > 0){
			int diff = (smoothScrollYFrom-(int)scrollY);
			float mul = smoothScrollY/10f;
			scrollY += (int)(diff*mul);
		}
		
		// The negative height gives a y-down projection with the origin at the top left, matching
		// the pixel coordinates used throughout.
		Art.spriteBatch.getProjectionMatrix().setToOrtho2D(0, Tools.HEIGHT, Tools.WIDTH, -Tools.HEIGHT);
		Art.spriteBatch.begin();
		// The background is opaque, so blending is off while it is drawn.
		Art.spriteBatch.disableBlending();
		
		if(!Tools.jumpQuality[1]){
					
				float val = 1;
				// JumpScreen.darky == 1 halves the green and blue channels, tinting the background
				// red.
				if(JumpScreen.darky == 1)
					val = 0.5f;
				
				Art.bgLeft.setColor(1, val, val, 1);
				
				Art.bgLeft.setPosition(0, 0);
				Art.bgLeft.draw(Art.spriteBatch);
		}
		else{
				
				float val = 1;
				if(JumpScreen.darky == 1)
					val = 0.5f;
				
				Art.hills.setColor(1, val, val, 1);
				// One flip before the loop and one per copy makes four flips per frame. The sprite
				// ends each frame as it began, and the middle copy is drawn flipped vertically.
				Art.hills.flip(false, true);
				
				for(int i = 0;i < 3;i++){
					Art.hills.setPosition(i*160,0);
					Art.hills.flip(false, true);
					Art.hills.draw(Art.spriteBatch);
				}
		}
		
		
		Art.spriteBatch.end();
		
		
		
		// The world camera uses the scroll and zoom computed above.
		Art.spriteBatch.getProjectionMatrix().setToOrtho2D(scrollX,  scrollY, Tools.WIDTH/zoom, 
				-Tools.HEIGHT/zoom);
		Art.spriteBatch.begin();
		Art.spriteBatch.enableBlending();
		
		for(int i = 0;i < clouds.size;i++)
			clouds.get(i).render();
		
		for(int i = 0;i < grasses.size && Tools.jumpQuality[0] && !dontMove;i++)
			grasses.get(i).render();
		
		for(int i = 0;i < smokes.size && Tools.jumpQuality[0];i++)
			smokes.get(i).render();
		
		
		if(!dontMove){
			
			for(int i = 0;i < rainbows.size && Tools.jumpQuality[0];i++)
				rainbows.get(i).render();
			
			
			box.render();
			
		}
		
		
		
		
		Art.spriteBatch.disableBlending();
		
		
		for(int i = 0;i < boxes.size;i++)
			boxes.get(i).render();
		for(int i = 0;i < floors.size;i++)
			floors.get(i).render();
		
		
		Art.spriteBatch.enableBlending();
		
		//Writing world and options
		
		if(speed < 4 || 
				(line == 2 && speed > 4)){
			Art.fullAlpha.setColor(0, 0, 0, 0.4f);
			Art.fullAlpha.setSize(Tools.WIDTH,Tools.HEIGHT);
			
			float y = 0;
			if(line == 2 && speed > 4)
				y = Tools.HEIGHT-(box.body.getPosition().y)/scale;
			
			Art.fullAlpha.setPosition(-10,-y);
			Art.fullAlpha.draw(Art.spriteBatch);
		}
		
		for(int i = 0;i < worldBgs1.size && (speed < 4 || line>=1) && !dontMove;i++)
			worldBgs1.get(i).render(xperiaSelected==i);
		
		for(int i = 0;i < worldBgs2.size && (speed < 4 || line>=1) && !dontMove;i++)
			worldBgs2.get(i).render(xperiaSelected==worldBgs1.size+i);
		
		int startX = 85;
		
		
		
		for(int i = 0;i < Art.quality.length && !dontMove;i++){
			
			// quality[0] is highlighted on option 5 and quality[1] on option 4. This matches the
			// toggles in update(), with rows 85 px apart.
			if(optionSelected == 1-i+4){
				Art.quality[i].setColor(0, 0.8f, 0, alphaQuality);
			}
			else{
				Art.quality[i].setColor(1, 1, 1, alphaQuality);
			}
			
			Art.quality[i].setPosition(10, Tools.HEIGHT-(3+i)*startX);
			Art.quality[i].draw(Art.spriteBatch);
			
			// A cross over an icon marks that setting as off.
			if(!Tools.jumpQuality[i]){
				Art.cross.setColor(1, 1, 1, alphaQuality);
				Art.cross.setPosition(10, Tools.HEIGHT-(3+i)*startX);
				Art.cross.draw(Art.spriteBatch);
			}
			
		}
		
		
		
		if(!dontMove){
			
			
			if(optionSelected == 6)
				Art.sound.setColor(0, 0.8f, 0, alphaQuality);
			else
				Art.sound.setColor(1, 1, 1, alphaQuality);
				
			Art.sound.setPosition(10, Tools.HEIGHT-170);
			Art.sound.draw(Art.spriteBatch);
			if(!TapNcrashApp.SOUND){
				Art.cross.setColor(1, 1, 1, alphaQuality);
				Art.cross.setPosition(10, Tools.HEIGHT-170);
				Art.cross.draw(Art.spriteBatch);
			}
			
			
	
			if(optionSelected == 7)
				Art.rotateScreen.setColor(0, 0.8f, 0, alphaQuality);
			else
				Art.rotateScreen.setColor(1, 1, 1, alphaQuality);
	
			Art.rotateScreen.setPosition(10, Tools.HEIGHT-85);
			Art.rotateScreen.draw(Art.spriteBatch);
			
			
			
			if(optionSelected == 3){
				Art.flags[Language.language].setColor(0, 0.8f, 0, alphaQuality);
			}
			else{
				Art.flags[Language.language].setColor(1, 1, 1, alphaQuality);
			}
	
			Art.flags[Language.language].setPosition(10, Tools.HEIGHT-425);
			Art.flags[Language.language].draw(Art.spriteBatch);
			
			
			
			if(optionSelected == 2){
				Art.trophy.setColor(0, 0.8f, 0, alphaQuality);
			}
			else{
				Art.trophy.setColor(1, 1, 1, alphaQuality);
			}
	
			Art.trophy.setPosition(10, Tools.HEIGHT-510);
			Art.trophy.draw(Art.spriteBatch);
			
			
			
			if(optionSelected == 1){
				Art.help.setColor(0, 0.8f, 0, alphaQuality);
			}
			else{
				Art.help.setColor(1, 1, 1, alphaQuality);
			}
	
			Art.help.setPosition(10, Tools.HEIGHT-595);
			Art.help.draw(Art.spriteBatch);
			
			
			// Option 0 marks the skin preview with a green block behind it.
			if(optionSelected == 0){
				Art.fullAlpha.setColor(0, 0.8f, 0, 1f);
				Art.fullAlpha.setSize(48,90);
				Art.fullAlpha.setPosition(18,95);
				Art.fullAlpha.draw(Art.spriteBatch);
			}
			
			
			
			// Show skin selected
			int curX = 1;
			// t runs 1, 0, -1, 0, 1, 0, -1 over the seven segments, drawing a zigzag tail. Each
			// segment is 0.1 more transparent than the one before.
			int t = 0;
			try{
				for(int i = 0;i < 7;i++){
					t+=curX;
					if(t >= 1){
						t = 1;
						curX = -curX;
					}
					else if(t <= -1){
						t = -1;
						curX = -curX;
					}
					Art.rainbow[Art.SKIN].setSize(24, 7);
					float a = alphaQuality-i/10f;
					if(a < 0)
						a = 0;
					Art.rainbow[Art.SKIN].setColor(1, 1, 1, a);
					Art.rainbow[Art.SKIN].setPosition(t+30, Tools.HEIGHT-680-i*7+24);
					Art.rainbow[Art.SKIN].draw(Art.spriteBatch);
				}
				Art.player[Art.SKIN][frameSkin>>8].setColor(1, 1, 1, alphaQuality);
				Art.player[Art.SKIN][frameSkin>>8].setSize(32,32);
				Art.player[Art.SKIN][frameSkin>>8].setOrigin(32/2f, 32/2f);
				Art.player[Art.SKIN][frameSkin>>8].setRotation(0);
				Art.player[Art.SKIN][frameSkin>>8].setPosition(26, Tools.HEIGHT-680+24);
				Art.player[Art.SKIN][frameSkin>>8].draw(Art.spriteBatch);
			}
			catch(Exception e){
				Art.SKIN = 0;
				frameSkin = 0;
			}
		}
		
		Art.spriteBatch.end();
		
		
		// Text is drawn rotated by 90 degrees, so its x axis runs along the screen height. That is
		// why centring uses Tools.HEIGHT>>1.
		Art.rotateSpritebatch(90);
		Art.spriteBatch.begin();
		
		if(!dontMove){
			
			
			Art.fontScale(1);
			BitmapFont.TextBounds tb = Art.font.getBounds(Language.worldSelect);
			float x = (Tools.HEIGHT>>1)-tb.width/2;
			
			// During the first line of the lap, the title rides just behind the box until it
			// reaches its centred place.
			if(line == 0 && speed > 4){
				float _x = (box.body.getPosition().y/scale)-tb.width;
				if(_x < x)
					x = _x;
			}
			
			Art.drawText((int)x, -380, Language.worldSelect,1.0f,1,1,0,(fadeText ? 0.3f : 1));
			
			// drawing completion percent
			
			for(int i = 0;i < completions1.length && !dontMove;i++)
				Art.drawText(worldBgs1.get(0).y+10+i*130, -250, completions1[i],0.6f,1,1,0,alphaQuality*0.8f);
			for(int i = 0;i < completions2.length && !dontMove;i++)
				Art.drawText(worldBgs2.get(0).y+10+i*130, -130, completions2[i],0.6f,1,1,0,alphaQuality*0.8f);
			
			
			
			Art.drawText(25, -56, skin, 0.6f, 1, 1, 0, alphaQuality);
			
			
			Art.fontScale(0.6f);
			
			
			
			
			
			// Rebuilt every frame so a nickname changed through changeNick shows up at once.
			nameNick = Language.name+" "+TapNcrashApp.nickname;
			tb = Art.font.getBounds(nameNick);
			float nickX = (Tools.HEIGHT>>1)-tb.width/2;
			Art.drawText((int)nickX, -454, nameNick,0.6f,1,1,0,alphaQuality);			
			
			tb = Art.font.getBounds(Language.tapToChange);
			float tapX = (Tools.HEIGHT>>1)-tb.width/2;
			// While the nickname still starts with "unnamed", the prompt blinks, shown for 20 of
			// every 40 updates. Otherwise it stays on.
			if(TapNcrashApp.nickname.toLowerCase().trim().startsWith(defaultStart)){
				if(timeBlink%40 < 20)
					Art.drawText((int)tapX, -422, Language.tapToChange,0.6f,1,1,0,alphaQuality);		
			}
			else
				Art.drawText((int)tapX, -422, Language.tapToChange,0.6f,1,1,0,alphaQuality);		
		}
		Art.spriteBatch.end();
		
		
		Art.rotateSpritebatch(0);
		
		
		
		
		
		
		//Show tutorial 
		if(showTutorial){
			Art.spriteBatch.begin();
			Art.fullAlpha.setColor(0, 0,0,0.4f);
			Art.fullAlpha.setPosition(-10,0);
			Art.fullAlpha.draw(Art.spriteBatch);
			
			// zoomTutorial is reset to 0 on each slide change, so every slide fades in as the
			// alpha climbs.
			Art.tutorial[tutoSlide].setColor(1, 1, 1,zoomTutorial);
			Art.tutorial[tutoSlide].setPosition(Art.tutorial[tutoSlide].getHeight()+10, 110);
			Art.tutorial[tutoSlide].draw(Art.spriteBatch);
			Art.spriteBatch.end();
			
			Art.rotateSpritebatch(90);
			Art.spriteBatch.begin();
			
			// Slide 0 holds the controller texts, and slides 1-4 the touch tutorial, each with its
			// own text layout.
			if(tutoSlide == 0){

				int x = 220;
				if(Language.language == 0)
					x = 270;
				
				Art.drawTextUsingColor(x, -430, Language.tutorialMoga[0],0.8f,1,0.7f,0,zoomTutorial);
				
				//Upper text
				Art.drawText(280, -350, Language.tutorialMoga[1],0.6f,1,1,0,zoomTutorial);
				Art.drawText(520, -350, Language.tutorialMoga[2],0.6f,1,1,0,zoomTutorial);
				
				//Show option
				x = 140;
				Art.drawText(x, -233, Language.tutorialMoga[3],0.5f,1,1,0,zoomTutorial);
				x = 120;
				if(Language.language == 0)
					x = 180;
				Art.drawText(x, -208, Language.tutorialMoga[4],0.5f,1,1,0,zoomTutorial);
				
				x = 160;
				if(Language.language == 0)
					x = 130;
				Art.drawText(x, -140, Language.tutorialMoga[5],0.6f,1,1,0,zoomTutorial);
				
				//Show buttons
				Art.drawText(630, -230, Language.tutorialMoga[6],0.4f,1,1,0,zoomTutorial);
				Art.drawText(630, -150, Language.tutorialMoga[7],0.4f,1,1,0,zoomTutorial);
				
				
			}
			else if(tutoSlide == 1){

				//Upper text
				Art.drawText(170, -430, Language.tutorial[0],0.6f,1,1,0,zoomTutorial);		
				Art.drawText(406, -450, Language.tutorial[1],0.6f,1,1,0,zoomTutorial);	
				Art.drawText(560, -410, Language.tutorial[2],0.6f,1,1,0,zoomTutorial);	
				Art.drawText(375, -330, Language.tutorial[3],0.6f,1,1,0,zoomTutorial);	
				
				//Show option
				Art.drawText(130, -290, Language.tutorial[19],0.6f,1,1,0,zoomTutorial);	
				Art.drawText(130, -120, Language.tutorial[4],0.6f,1,1,0,zoomTutorial);	
				Art.drawText(555, -104, Language.tutorial[5],0.6f,1,1,0,zoomTutorial);	
			}
			else if(tutoSlide == 2){
		
				//Upper text
				Art.drawText(140, -440, Language.tutorial[6],0.6f,1,1,0,zoomTutorial);		
				Art.drawText(269, -390, Language.tutorial[7],0.6f,1,1,0,zoomTutorial);	
				Art.drawText(626, -384, Language.tutorial[8],0.6f,1,1,0,zoomTutorial);		
				
				Art.drawText(130, -305, Language.tutorial[9],0.6f,1,1,0,zoomTutorial);	
				Art.drawText(126, -107, Language.tutorial[10],0.6f,1,1,0,zoomTutorial);	
				Art.drawText(429, -153, Language.tutorial[11],0.6f,1,1,0,zoomTutorial);	
				
				
			}
			else if(tutoSlide == 4){
		
				//Upper text
				Art.drawText(200, -340, Language.pressionJump,0.6f,1,1,0,zoomTutorial);	
				Art.drawText(580, -360, Language.tutorial[16],0.6f,1,1,0,zoomTutorial);	
				Art.drawText(480, -320, Language.tutorial[17],0.6f,1,1,0,zoomTutorial);	
				
				//Down text
				Art.drawText(505, -220, Language.gravityJump,0.6f,1,1,0,zoomTutorial);
				Art.drawText(505, -180, Language.tutorial[18],0.6f,1,1,0,zoomTutorial);	
				
			}
			else if(tutoSlide == 3){
				
				//Upper text
				Art.drawText(140, -440, Language.tutorial[12],0.6f,1,1,0,zoomTutorial);		
				Art.drawText(189, -400, Language.tutorial[13],0.6f,1,1,0,zoomTutorial);	
				
				//Lower text
				Art.drawText(240, -240, Language.tutorial[14],0.6f,1,1,0,zoomTutorial);	
				Art.drawText(290, -200, Language.tutorial[15],0.6f,1,1,0,zoomTutorial);		
				
				
			}

			Art.spriteBatch.end();
			
			Art.rotateSpritebatch(0);
			
		}
	}

	
	
	public void addCloud(boolean random){
		// cloudLine picks a column. x and y are 8.8 fixed point, so for column 1 the x is
		// (160-32)<<8.
		int cloudLine = Tools.randMinMax(0, 3);
		
		int x = cloudLine*160-32;
		x <<= 8;
		
		int i = Tools.randMinMax(0, 11) < 5 ? -256 : Tools.HEIGHT;
		
		// Initial clouds may start anywhere on screen. New ones start just above (-256) or just
		// below (HEIGHT) the screen.
		int y = (random ? Tools.randMinMax(0, Tools.HEIGHT) : i)<<8;
		
		int vy = Tools.randMinMax(32, 128);
		
		// A cloud starting below y 0 moves down and any other moves up. Offscreen starts therefore
		// always travel onto the screen.
		if(y > 0)
			vy = -vy;
		
		clouds.add(new Cloud(x, y, 0, vy, Tools.randMinMax(0, 4)));
	}
	
	public void initBodies(int worldNum){
		// Loads the world named "wld" plus its number, then builds its first level.
		jWorld = new JumpWorld("wld"+worldNum);
		loadLevel(0);
		
	}
	private void loadFloor(){
		// Collision floor
		floors = new Array<Floor>();
		// Floor tiles every 40 px from -20 to 780, 21 per column, at the three edge columns.
		for(int i = -20;i < 800;i+=40){
			floors.add(new Floor(307,i,0,false));
			floors.add(new Floor(147,i,0,true));
			floors.add(new Floor(-13,i,0,false));
		}
		
		grasses = new Array<Grass>();
		// Each 8 px slot of each column may get a grass blade at random.
		for(int i = 0;i < 800;i+=8){
			if(Tools.randMinMax(0, 4) == 0)
				grasses.add(new Grass(320,i,Tools.randMinMax(0, 4)));
			if(Tools.randMinMax(0, 4) == 0)
				grasses.add(new Grass(160,i,Tools.randMinMax(0, 4)));
			if(Tools.randMinMax(0, 4) == 0)
				grasses.add(new Grass(0,i,Tools.randMinMax(0, 4)));
		}
	}
	public void loadLevel(int lvl){
		// Old level bodies must be destroyed first, or they would stay in the physics world.
		cleanBodies();
		boxes.clear();
		
		Array<Body> bodies = jWorld.levels.get(lvl).build(world);
		for(int i = 0;i < bodies.size;i++)
			boxes.add((Box)bodies.get(i).getUserData());
		
		// Only the temporary list is cleared. The bodies stay in the world.
		bodies.clear();
		
	}
	public void cleanBodies(){
		if(boxes != null){
			// Destroys each level body before the list is cleared, so no Box is left pointing at a
			// body that is still live.
			for(int i = 0;i < boxes.size;i++){
				world.destroyBody(boxes.get(i).body);
			}
			boxes.clear();
		}
		
	}
	
	public void loadJumpStyle(){

		// Menu-phase values: speed drops below the threshold of 4 that unlocks input, and the hop
		// spin gets its strength.
		speed = 3f;
		jumpSpeed = 3.5f;
		angleImpulse = 0.0021f;
		
	}
	
	
	private void addLine(Vector2 vA, Vector2 vB, int userData){

		// Converts both endpoints from pixels to Box2D units in place, changing the caller's
		// vectors.
		vA.mul(scale);
		vB.mul(scale);

		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.StaticBody;
		Body groundBody = world.createBody(bd);
		
		EdgeShape groundEdge = new EdgeShape();
		groundEdge.set(vA, vB);
		
		FixtureDef def = new FixtureDef();
		def.shape = groundEdge;
		def.density = 1.0f;
		def.friction = 0;
		def.restitution = 0;
		groundBody.createFixture(def);
		// The shape can be freed here because Box2D copies it into the fixture.
		groundEdge.dispose();
		// The int is boxed to Integer, which is how beginContact recognises these edges.
		groundBody.setUserData(userData);
	}
	
	public Body createBox(int x, int y, int width, int height,boolean dead){
		PolygonShape box = new PolygonShape();
		// setAsBox takes half extents, so a 16 px box gets 8 px = 0.125 units either way.
		box.setAsBox(width/2f * scale, height/2f * scale);
		
		FixtureDef fd = new FixtureDef();
		fd.shape = box;
		fd.restitution = 0;
		fd.friction = 0;
		fd.density = 1;
		
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.DynamicBody;
		bd.position.x = x  * scale;
		bd.position.y = y * scale;
		Body body = world.createBody(bd);
		body.createFixture(fd);
		box.dispose();
		
		// The BoxPlayer wrapper goes into the body's user data, and callers read it back from the
		// returned body.
		body.setUserData(new BoxPlayer(width,height, body,dead));
		return body;
	}
	/**
	 * Stays 0 until loadJumpStyle sets it. Hops only happen in the menu phase, after that call.
	 */
	private float angleImpulse;
	public void resetBox(){
		// Destroys the previous body so only one player body is ever in the world.
		if(box != null && box.body != null)
			world.destroyBody(box.body);
		
		int y = 0;
		int v = 1;
		if(line == 1){
			y = 800;
			v = -1;
		}
		
		tmpVec.x = 0;
		tmpVec.y = speed * v;
		// x = 328 - line*160 gives 328, 168 and 8 px, placing the 16 px box against the edges at
		// 320, 160 and 1.
		box = (BoxPlayer) createBox(328-line*160,y,16,16,false).getUserData();
		box.body.setLinearVelocity(tmpVec);
		canJump = true;
	}
	
	
	public void resetBoxEx(){
		
		// Unlike resetBox, the new body is moved back to where the old one was. Only its spin and
		// sideways speed are cleared.
		Vector2 pos = box.body.getPosition();
		world.destroyBody(box.body);
		
		int y = 0;
		int v = 1;
		if(line == 1){
			y = 800;
			v = -1;
		}
		
		tmpVec.x = 0;
		tmpVec.y = speed * v;
		box = (BoxPlayer) createBox(328-line*160,y,16,16,false).getUserData();
		box.body.setLinearVelocity(tmpVec);
		box.body.setTransform(pos, 0);
		canJump = true;
	}
	
	
	
	@Override
	public boolean canWork() {
		return canWork;
	}
	

	@Override
	public void beginContact(Contact c) {
		Body bodyA = c.getFixtureA().getBody();
		Body bodyB = c.getFixtureB().getBody();
		
		// Both fixture orders are checked, because Box2D does not fix which body is A. Contact
		// counts as landing only while the box moves toward the edge (x velocity < 0), not while
		// it lifts off.
		if (bodyA.getUserData() instanceof Integer && bodyB.getUserData() instanceof BoxPlayer) {
			if(bodyB.getLinearVelocity().x < 0){
				canJump = true;
				touchFloor = true;
			}
		} 
		else if(bodyB.getUserData() instanceof Integer && bodyA.getUserData() instanceof BoxPlayer){
			if(bodyA.getLinearVelocity().x < 0){
				canJump = true;
				touchFloor = true;
			}
		}
	}

	@Override
	public void endContact(Contact c) {
		
	}
	

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		
	}

	@Override
	public void setInput() {

		// Lets the app hand input back to this screen, for example when returning from another
		// screen.
		Gdx.input.setInputProcessor(input);
		
	}

	@Override
	public Object getInput() {
		return input;
	}
	
	

	@Override
	public void minit() {
		
	}

}
