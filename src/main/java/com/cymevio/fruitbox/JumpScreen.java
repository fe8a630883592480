package com.cymevio.fruitbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

/**
 * Also serves as the world's contact listener, so the flags it sets in beginContact are read back
 * in update after world.step returns.
 */
public class JumpScreen implements Screen, ContactListener {
	/**
	 * Contact point of the last deadly hit, in world units; killPlayer converts it to pixels to
	 * place the explosion sparkles.
	 */
	private Vector2 expPoint;
	/**
	 * Static zoom factor, kept between 1 and 2 by the pinch code. The visible area is
	 * Tools.WIDTH/zoom by Tools.HEIGHT/zoom pixels.
	 */
	public static float zoom;
	/**
	 * Converts pixels to Box2D units: multiply a pixel value by scale to get world units, divide a
	 * world value by it to get pixels (64 pixels per unit).
	 */
	public static float scale = 0.015625f;
	/**
	 * Zoom value last written to prefs, so prefs are written only once after a pinch, not on every
	 * frame.
	 */
	private float lastZoom;
	/**
	 * rainbowOffset bounces between -1 and 1 in steps of rainbowDir to make the rainbow trail
	 * wobble sideways.
	 */
	private int rainbowDir, rainbowOffset, rainbowTime;
	private ArrayList<Sparkle> sparkles;
	private ArrayList<Smoke> smokes;
	private ArrayList<Cloud> clouds;
	private ArrayList<Rainbow> rainbows;
	private World world;
	private MyBox2DDebugRenderer renderer;
	/**
	 * line is the current line: 0 and 2 run upward from y=0, and 1 runs downward from y=800.
	 * deaths counts deaths in the current run.
	 */
	public int line, deaths;
	private int bestScore;
	public JumpWorld jWorld;
	/**
	 * time counts down from 120 frames while playing, which keeps the mode text visible, and
	 * counts up during game over. numJump counts the extra presses used by double and long jumps.
	 */
	public int level, time, numJump;
	public boolean doubleJump, highJump, longJump, pressionJump, gravityJump;
	private boolean gameOver;
	/**
	 * reset is raised by beginContact on a deadly hit and is handled after world.step.
	 * registerReplay turns on per-frame recording of the player.
	 */
	public boolean reset, nonStopMode, registerReplay;
	public int grassTimer;
	/**
	 * smoothScroll is the number of frames left in the camera slide between lines and pauses
	 * physics while above zero. smoothScrollY is a 10-frame vertical camera ease after a death,
	 * which starts from smoothScrollYFrom.
	 */
	private float smoothScroll, smoothScrollY, angleImpulse;
	private int smoothScrollYFrom;
	/**
	 * Static mode flag. At 1, backgrounds are dimmed and a death sends the player back to the
	 * start instead of respawning on the same line.
	 */
	public static int darky = 0;
	/**
	 * noDeathScore goes up once for each floor that the player activates. backFromPause holds
	 * countdown frames after a pause, shown as seconds at 30 frames each.
	 */
	public int noDeathScore, backFromPause;
	/**
	 * Deaths per level, indexed by level-1. Filled only in non-stop mode with darky 0.
	 */
	public int[] deathPerLevel;
	private int playerSize = 16;
	/**
	 * nightComing drifts down toward nightAim by 0.001 per frame. Both start at 1.
	 */
	private float nightAim, nightComing;
	/**
	 * Each entry of replays is one recorded run as a list of frames, which render consumes one
	 * frame at a time. tamponReplays is copied into replays when playback has emptied it.
	 */
	public ArrayList<ArrayList<ReplayFrame>> replays, tamponReplays;
	private ArrayList<ReplayFrame> currentReplay;
	public boolean replayMode;
	/**
	 * Frames since replay playback started. Replay i begins drawing only once this exceeds i*5.
	 */
	public int waitReplay;
	public int worldToLoad, mode, lvl;
	public BoxPlayer box;
	public ArrayList<Box> boxes;
	public ArrayList<BoxPlayer> deadPlayers;
	public ArrayList<Floor> floors;
	public ArrayList<Grass> grasses;
	private ArrayList<Body> lines;
	/**
	 * Set in beginContact: canJump on landing, jumpInvert on a wall hit, touchFloor when the box
	 * should be re-created upright.
	 */
	public boolean canJump, jumpInvert, touchFloor;
	/**
	 * speed is the running speed along a line (y). jumpSpeed is the x speed pushed away from the
	 * wall on a jump.
	 */
	public float speed, jumpSpeed;
	private boolean started;
	private int helpStep, helpTime;
	private SimpleScreenInput input;
	
	/**
	 * Only stores the arguments; all world and level setup is deferred to init. Non-stop mode
	 * always starts from level index 0.
	 */
	public JumpScreen(int wtl, int m, int l, boolean reg) {
		worldToLoad = wtl;
		mode = m;
		lvl = l;
		nonStopMode = reg;
		if (reg) {
			lvl = 0;
		}
	}
	
	@Override
	public void update() {
		//////////// Compose music ////////////
		if (TapNcrashApp.screen instanceof JumpScreen || replayMode) {
			Sounds.playTwit();
		}
		//////////// Pause time ////////////
		if (backFromPause > 0) {
			backFromPause--;
			if (!started) {
				backFromPause = 0;
			}
		}
		
		else {	
		
		//////////// Control zoom ////////////
		if (input.touches.size() == 2) {
			// A pinch of 100 gives add = 0.2 and lowers zoom by 0.2, clamped to [1, 2].
			float add = input.getPinchValue()/500;
			zoom -= add; 
			if (zoom > 2) {
				zoom = 2;
			}
			else if (zoom < 1) {
				zoom = 1;
			}
		}
		else if (input.touches.size() == 0 && lastZoom != zoom) {
			if (!replayMode) {
				TapNcrashApp.prefs.putFloat("zoomLevel-" + TapNcrashApp.profile, zoom);
				TapNcrashApp.prefs.flush();
				lastZoom = zoom;
			}
		}
		
		//////////// Refresh Replays ////////////
		if (replays.size() == 0 && replayMode && registerReplay) {
			replays = new ArrayList<ArrayList<ReplayFrame>>();
			for (int i = 0; i < tamponReplays.size(); i++) {
				ArrayList<ReplayFrame> buffer = new ArrayList<ReplayFrame>();
				for (int j = 0; j < tamponReplays.get(i).size(); j++) {
					buffer.add(tamponReplays.get(i).get(j));
				}
				replays.add(buffer);
			}
			waitReplay = 0;
		}
		
		//////////// Update interface ////////////
			
			// Update sparkles
			for (int i = 0; i < sparkles.size() && Tools.jumpQuality[0]; i++) {
				sparkles.get(i).update();
				if (!sparkles.get(i).used) {
					sparkles.remove(i);
					i--;
				}
			}
		
		// In replay mode only the playback clock advances; input, physics and level logic below
		// are skipped.
		if (replayMode) {
			waitReplay++;
		}
			
		else {
			
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			TapNcrashApp.setScreenDisposeChoice(new PauseScreen(this), false);
			return;
		}
			
			
			// Help level 1
			if (helpStep == 0) {
				// Crossing y=320 (and y=500 below) switches to a help step. Steps 1 and 3 freeze
				// physics and grass until the player taps.
				if (this.box.body.getPosition().y/scale >= 320) {
					helpStep = 1;
				}
			}
			
			// Help level 3
			if (helpStep == 2) {
				if (this.box.body.getPosition().y/scale >= 500) {
					helpStep = 3;
				}
			}
			
			// Add clouds?
			if (clouds.size() < 2 || (clouds.size() < 5 && Tools.randMinMax(0, 200) == 0)) {
				addCloud(false);
			}
			for (int i = 0; i < clouds.size(); i++) {
				clouds.get(i).update();
				// Cloud coordinates are fixed point with 8 fractional bits (>>8 gives pixels). A
				// cloud is removed only once it is off the edge it is moving toward.
				if ((clouds.get(i).y >> 8) > Tools.HEIGHT && clouds.get(i).vy > 0) {
					clouds.remove(i);
					i--;
				}
				else if ((clouds.get(i).y >> 8) < -256 && clouds.get(i).vy < 0) {
					clouds.remove(i);
					i--;
				}
			}
			
			// Update floor
			for (int i = 0; i < floors.size(); i++) {
				int playerY = (int)((this.box.body.getPosition().y)/scale);
				int floorY = floors.get(i).y;
				int floorX = floors.get(i).x;
				if (!floors.get(i).canUpdate) {
					if (this.line == 0) {
						if (floorX > 280) {
							if( playerY > floorY) {
								floors.get(i).canUpdate = true;
								noDeathScore ++;
							}
						}
					}
					else if (this.line == 1) {
						if (floorX > 100) {
							if (playerY < floorY + 48) {
								floors.get(i).canUpdate = true;
								noDeathScore ++;
							}
						}
					}
					else if (this.line == 2) {
						if (playerY > floorY) {
							floors.get(i).canUpdate = true;
							noDeathScore ++;
						}
					}
				}
				floors.get(i).update();
			}
			
			// Update grass
			for (int i = 0; i < grasses.size() && (helpStep != 1 && helpStep != 3) && Tools.jumpQuality[0]; i++) {
				grasses.get(i).update();
				if (!grasses.get(i).particule) {
					int playerY = (int)((this.box.body.getPosition().y)/scale);
					int grassY = (int) grasses.get(i).y;
					int grassX = (int) grasses.get(i).x;
					if (playerY > grasses.get(i).y && playerY < grasses.get(i).y + 32) {
						if (this.line == 0) {
							if (grassX > 280) {
								if (playerY > grassY) {
									grasses.get(i).green = true;
									grasses.get(i).blow(1);
								}
							}
						}
						else if (this.line == 1) {
							if (grassX > 100 && grassX < 280) {
								if (playerY < grassY + 16) {
									grasses.get(i).green = true;
									grasses.get(i).blow(-1);
								}
							}
						}
						else if (this.line == 2) {
							if (grassX < 100) {
								if (playerY > grassY) {
									grasses.get(i).green = true;
									grasses.get(i).blow(1);
								}
							}
						}
					}
				}
				else if (grasses.get(i).scale <= 0) {
					grasses.remove(i);
					i--;
				}
			}
			
			// Update floating boxes
			for (int i = 0; i < boxes.size(); i++) {
				int playerY = (int)((this.box.body.getPosition().y)/scale);
				int boxY = (int)((boxes.get(i).body.getPosition().y)/scale);
				int boxX = (int)((boxes.get(i).body.getPosition().x)/scale);
				if (!boxes.get(i).canUpdate && !boxes.get(i).isWall) {
					if (this.line == 0) {
						if (boxX > 320) {
							if( playerY > boxY) {
								boxes.get(i).canUpdate = true;
								Sounds.play(Sounds.activate[MathUtils.random(2)]);
							}
						}
					}
					else if (this.line == 1) {
						if (boxX > 160) {
							if (playerY < boxY) {
								boxes.get(i).canUpdate = true;
								Sounds.play(Sounds.activate[MathUtils.random(2)]);
							}
						}
					}
					else if (this.line == 2) {
						if (playerY > boxY) {
							boxes.get(i).canUpdate = true;
							Sounds.play(Sounds.activate[MathUtils.random(2)]);
						}
					}
				}
				boxes.get(i).update();
			}
			
			// Update dead players
			for (int i = 0; i < deadPlayers.size() && Tools.jumpQuality[0]; i++) {
				deadPlayers.get(i).update();
				// The body is destroyed in the world before the list drops it; otherwise it would
				// keep colliding and simulating unseen.
				if (deadPlayers.get(i).timeDead <= 0) {
					world.destroyBody(deadPlayers.get(i).body);
					deadPlayers.remove(i);
					i--;
				}
			}
			
			// Show particle effects
			if (started && Math.abs(this.box.body.getAngularVelocity()) < 0.3f && !gameOver && (helpStep != 1 && helpStep != 3)) {
				this.box.update();
				int timer = ++grassTimer;
				if ((timer%5) == 0 || Tools.randMinMax(0, 5) == 0) {
					int grassY = (int) ((this.box.body.getPosition().y)/scale) - 16;
					int grassX = (int) ((this.box.body.getPosition().x)/scale) - 16;
					if (this.box.flippedX) {
						grassX = (int) ((this.box.body.getPosition().x)/scale);
					}
					// vx = [-512,512]/256 + 4, about 2 to 6. vy = [-256,256]/256 - 2, about -3 to
					// -1.
					float vx = Tools.randMinMax(-512, 512)/256f + 4;
					float vy = Tools.randMinMax(-256, 256)/256f - 2;
					grasses.add(new Grass(grassX, grassY, vx, vy, Tools.randMinMax(0, 4), 1, true, this.box.flippedX));
					grasses.get(grasses.size() - 1).green = true;
				}
			}
			
			// Update buttons
			if (input.justDown || jumpInvert) {
				// A touch on the pause sprite never jumps; it only highlights the button.
				if (!Tools.pointInSprite(input.x, input.y, Art.pause)) {
					if (helpStep == 3) {
						helpStep = -1;
						input.justDown = false;
						return;
					}
					
					// Start
					if (!started) {
						started = true;
					}
					
					// Jump
					if ((canJump || jumpInvert) && helpStep != 0) {
						int boxY = (int) ((this.box.body.getPosition().y)/scale);
						int boxX = (int) ((this.box.body.getPosition().x)/scale);
						if ((boxY > Tools.HEIGHT - 50 && this.line == 1) || (boxY < 50 && this.line != 1)) {
							
						}
						
						else {
							int v = 1;
							if (this.line == 1) {
								v = -1;
							}
							// A wall bounce reverses vertical travel: rising (vy>0) gives v=-1,
							// otherwise +1. It also counts as a used jump (numJump=1) and restores
							// normal gravity.
							if (jumpInvert) {
								if (this.box.body.getLinearVelocity().y > 0) {
									v = -1;
								}
								else {
									v = 1;
								}
								jumpInvert = false;
								numJump = 1;
								world.setGravity(new Vector2(-9f, 0f));
								input.justDown = false;
							}
							
							if (this.helpStep == 1) {
								this.helpStep = 2;
							}
						
							// Gravity jump: gravity switches side, the box is launched at 1.1
							// times jumpSpeed toward the new gravity side, and the sprite is
							// mirrored.
							if (gravityJump) {
								if (world.getGravity().x > 0) {
									world.setGravity(new Vector2(-9f, 0f));
									this.box.body.setLinearVelocity(new Vector2(-jumpSpeed*1.1f, speed*v));
								}
								else {
									world.setGravity(new Vector2(9f, 0f));
									this.box.body.setLinearVelocity(new Vector2(jumpSpeed*1.1f, speed*v));
								}
								this.box.flip();
								
								input.justDown = false;
							}
							
							// Jump
							else {
								// Normal jump: positive x moves away from the wall against the -9
								// gravity. The spin impulse changes sign on the downward line.
								this.box.body.setLinearVelocity(new Vector2(jumpSpeed, speed*v));
								this.box.body.applyAngularImpulse(angleImpulse*(this.line==1?-1:1));
							}
							this.box.frame = 0;
							Sounds.play(Sounds.jump[MathUtils.random(2)]);
							
							// Add smoke
							for (int i = 0; i < 3; i++) {
								int x = boxX - 10 + Tools.randMinMax(-5, 2);
								int y = boxY + (i - 2)*12 + Tools.randMinMax(-6, 6);
								smokes.add(new Smoke(x, y, 0.4f));
							}
							canJump = false;
						}
					}
					
					// Long jump
					else {
						// Long jump: holding in the air after a release zeroes gravity and x
						// velocity so the box glides along the line. Gravity is restored on
						// release.
						if (longJump && numJump > 0) {
							world.setGravity(new Vector2(0, 0));
							this.box.frame = 0;
							Vector2 v = this.box.body.getLinearVelocity();
							v.x = 0;
							this.box.body.setLinearVelocity(v);
						}
					}
				}
				// Highlight the pause button while it is pressed
				else if (input.justDown) {
					Art.pause.setColor(1, 1, 1, 1);
					input.justDown = false;
				}
			}
			if (input.justUp) {
				input.justUp = false;
				input.justDown = false;
				
				Art.pause.setColor(1, 1, 1, 0.3f);
				// Pression jump: releasing while still moving away from the wall cuts x speed to a
				// quarter (for example 4.55 becomes about 1.14), so a short tap gives a short
				// jump.
				if (pressionJump && this.box.body.getLinearVelocity().x > 0) {
					float y = this.box.body.getLinearVelocity().y;
					float x = 0.25f*this.box.body.getLinearVelocity().x;
					this.box.body.setLinearVelocity(new Vector2(x, y));
				}
				// Double jump: the first release after a jump grants one more jump.
				if (doubleJump && numJump == 0 && !canJump) {
					numJump ++;
					canJump = true;
				}
				else if (longJump && !canJump) {
					// Long jump counts releases. After the third, numJump goes back to 0, which
					// blocks further glides until the next landing.
					if (numJump == 3) {
						numJump = 0;
						world.setGravity(new Vector2(-9f, 0f));
					}
					else {
						numJump ++;
						world.setGravity(new Vector2(-9f, 0f));
					}
				}
				
				// time counts up during game over, so a tap restarts from level 1 only after more
				// than 60 frames.
				if (gameOver && time > 60) {
					this.line = 0;
					level = 1;
					time = 120;
					loadLevel(level - 1);
					Art.reloadPlayer();
					resetBox();
					clearDeadBodies();
					gameOver = false;
					nightAim = 1;
					nightComing = 1;
					deaths = 0;
					noDeathScore = 0;
					return;
				}
				else if (Tools.pointInSprite(input.x, input.y, Art.pause)) {
					TapNcrashApp.setScreenDisposeChoice(new PauseScreen(this), false);
					return;
				}
			}
			// Cleared before world.step so that they only reflect contacts raised during this
			// frame's step.
			reset = false;
			touchFloor = false;
			jumpInvert = false;

			// Move
			if (!gameOver && started && smoothScroll <= 0 && (helpStep != 1 && helpStep != 3)) {
				// Recording adds a frame for the live box and one for each dead player. Dead
				// player i maps to replay index size-(count-i); for example, 3 dead and 10 replays
				// give indices 7, 8 and 9.
				world.step(TapNcrashApp.step, 10, 10);
				if (registerReplay) {
					currentReplay.add(new ReplayFrame(box, reset));
					for (int i = 0; i < deadPlayers.size(); i++) {
						replays.get(replays.size() - (deadPlayers.size() - i)).add(new ReplayFrame(deadPlayers.get(i), false));
					}
				}
			}
			
			// Reset player
			if (reset) {
				// Handled here, not in beginContact, because Box2D does not allow bodies to be
				// destroyed while the world is stepping.
				killPlayer();
			}
			
			if (touchFloor) {
				// Re-creates the box upright at its current position after a landing.
				resetBoxEx();
			}
			
			if (!gameOver) {
				if (time > 0) {
					time --;
				}
				if (this.line == 0) {
					if (this.box.body.getPosition().y > (this.box.width + 800)*scale) {
						this.line ++;
						smoothScroll = 20/zoom;
						for (int i = 0; i < Art.player[Art.SKIN].length; i++) {
							Art.player[Art.SKIN][i].flip(false, true);
						}
						resetBox();
					}
				}
				else if (this.line == 1) {
					if (this.box.body.getPosition().y < -this.box.width*scale) {
						smoothScroll = 20/zoom;
						this.line ++;
						for (int i = 0; i < Art.player[Art.SKIN].length; i++) {
							Art.player[Art.SKIN][i].flip(false, true);
						}
						resetBox();
					}
				}
				else if (this.line == 2) {
					if (this.box.body.getPosition().y > (this.box.width + 800)*scale) {
						// The finished run is stored as a replay, keeping at most the 50 newest.
						if (registerReplay) {
							replays.add(currentReplay);
							if (replays.size() > 50) {
								replays.remove(0);
							}
						}
						
						// End level
						if (!nonStopMode) {
							// Best death count per world, level and profile. The default is
							// Integer.MAX_VALUE, so the first completion is always stored, and
							// later ones only if they used fewer deaths.
							int dead = TapNcrashApp.prefs.getInteger(this.worldToLoad + "-" + (this.level - 1) + "-" + TapNcrashApp.profile, Integer.MAX_VALUE);
							if (deaths < dead) {
								TapNcrashApp.prefs.putInteger(this.worldToLoad + "-" + (this.level - 1) + "-" + TapNcrashApp.profile, deaths);
								TapNcrashApp.prefs.flush();
							}
							
							rainbows.clear();
							smokes.clear();
							grasses.clear();
							TapNcrashApp.setScreenDisposeChoice(new EndLevelScreen(this), false);
							return;
						}
						
						// Next level
						else {
							// In non-stop mode, finishing the last level ends the world and stores
							// the total under the level count as key.
							if (level == jWorld.levels.size()) {
							// End world
								int dead = TapNcrashApp.prefs.getInteger(this.worldToLoad + "-" + jWorld.levels.size() + "-" + TapNcrashApp.profile, Integer.MAX_VALUE);
								if (deaths < dead) {
									TapNcrashApp.prefs.putInteger(this.worldToLoad + "-" + jWorld.levels.size() + "-" + TapNcrashApp.profile, deaths);
									TapNcrashApp.prefs.flush();
								}
								TapNcrashApp.setScreenDisposeChoice(new EndLevelScreen(this), false);
								return;
							}
							else {
								gotoNextLevel();
							}
						}
					}
				}
		}
			else {
				time ++;
			}
			
			// Update smoke
			for (int i = 0; i < smokes.size() && Tools.jumpQuality[0]; i++) {
				smokes.get(i).update();
				if (smokes.get(i).scale <= 0) {
					smokes.remove(i);
					i --;
				}
			}
			
			// Update end level effect
			if (smoothScroll > 0) {
				smoothScroll --;
			}
			
			if (smoothScrollY > 0) {
				smoothScrollY --;
			}
		
			
			// Night coming
			if (smoothScrollY == 0) {
				// The night darkens only after the death camera ease has ended, and it never
				// overshoots nightAim.
				if (nightComing > nightAim) {
					nightComing -= 0.001f;
					if (nightComing < nightAim) {
						nightComing = nightAim;
					}
				}
			}
			
			// Rainbow
			if (Tools.jumpQuality[0]) {
				if (highJump) {
					rainbowTime ++;
					if ((rainbowTime%1) == 0) {
						// Each frame adds one rainbow segment at the box. The wobble offset runs
						// 0, 1, 1, 0, -1, -1, 0, ..., because stepping past ±1 flips the direction
						// and clamps the offset back to the limit.
						rainbowOffset += rainbowDir;
						if (rainbowOffset < -1 || rainbowOffset > 1) {
							rainbowDir = -rainbowDir;
							rainbowOffset = rainbowOffset < 0 ? -1 : 1;
						}
						rainbows.add(new Rainbow(this.box.body.getPosition().x/scale - 6 + rainbowOffset, this.box.body.getPosition().y/scale - 4));
					}
				}
				else {
					rainbowTime ++;
					if ((rainbowTime%1) == 0) {
						rainbowOffset += rainbowDir;
						if (rainbowOffset < -1 || rainbowOffset > 1) {
							rainbowDir = -rainbowDir;
							rainbowOffset = rainbowOffset < 0 ? -1 : 1;
						}
						rainbows.add(new Rainbow(this.box.body.getPosition().x/scale - 6 + rainbowOffset, this.box.body.getPosition().y/scale - 4));
					}
				}
				
				for (int i = 0; i < rainbows.size(); i++) {
					rainbows.get(i).update();
					if (rainbows.get(i).alpha <= 0) {
						rainbows.remove(i);
						i --;
					}
				}
			}
			}
		}
	}
	
	@Override
	public void render() {
		// Camera left edge in pixels. Lines sit 160 pixels apart, so each higher line shifts the
		// view toward x=0. The result is clamped to -5*zoom so the view never goes further left.
		float x = Tools.WIDTH - Tools.WIDTH/zoom;
		x -= line*160+(5*zoom);
		if (x < -5*zoom) {
			x = -5*zoom;
		}
		
		if (smoothScroll > 0) {
			int pLine = line - 1;
			if (pLine < 0) {
				pLine = 2;
			}
			float px = Tools.WIDTH - Tools.WIDTH/zoom;
			px -= pLine*160+(5*zoom);
			if (px < -5*zoom) {
				px = -5*zoom;
			}
			float dif = px - x;
			float mul = (smoothScroll/(20/zoom));
			dif *= mul;
			x += dif;
			if (Math.abs(dif) < 0.01f) {
				smoothScroll = 0;
			}
		}
		
		// Camera top edge: the player's y plus half the zoomed view height, clamped between
		// HEIGHT/zoom and HEIGHT so the view stays inside the level.
		float y = (this.box.body.getPosition().y)/scale;
		y += Tools.HEIGHT/(zoom*2);
		if (y < Tools.HEIGHT/zoom) {
			y = Tools.HEIGHT/zoom;
		}
		else if (y > Tools.HEIGHT) {
			y = Tools.HEIGHT;
		}
		
		if (smoothScrollY > 0) {
			// dif is an int, so dif *= mul truncates. For example, from 600 toward y=400 with
			// smoothScrollY 5: dif = 200*0.5 = 100 and y becomes 500.
			int dif = smoothScrollYFrom - (int)y;
			float mul = smoothScrollY/10;
			dif *= mul;
			y += dif;
		}

		Art.spriteBatch.disableBlending();
		
		// Screen-space projection with y flipped (top 800, negative height), used for the
		// background and HUD.
		Art.spriteBatch.getProjectionMatrix().setToOrtho2D(0, 800, Tools.WIDTH, -Tools.HEIGHT);
		
		// With quality flag 1 off, only a flat background is drawn; with it on, hills are drawn
		// for each line in world space.
		if (!Tools.jumpQuality[1]) {
			Art.spriteBatch.begin();
			float val = 1;
			if (darky == 1) {
				val = 0.5f;
			}
			Art.bgLeft.setColor(1, val, val, 1);
			Art.bgLeft.setPosition(0, 0);
			Art.bgLeft.draw(Art.spriteBatch);
			Art.spriteBatch.end();
		}
		
		Art.spriteBatch.getProjectionMatrix().setToOrtho2D(x, y, Tools.WIDTH/zoom, -Tools.HEIGHT/zoom);
		
		Art.spriteBatch.begin();
		
		if (Tools.jumpQuality[1]) {
			float val = 1;
			if (darky == 1) {
				val = 0.5f;
			}
			else if (nonStopMode && bestScore > -1 && deaths > bestScore) {
				val = 0.4f;
			}
			Art.hills.setColor(1, val, val, 1);
			Art.hills.flip(false, true);
			for (int i = 0; i < 3; i++) {
				Art.hills.setPosition(i*160, 0);
				Art.hills.flip(false, true);
				Art.hills.draw(Art.spriteBatch);
			}
		}
		
		Art.spriteBatch.enableBlending();
		
		// Draw clouds
		for (int i = 0; i < clouds.size(); i++) {
			clouds.get(i).render();
		}
		
		// Draw grass
		for (int i = 0; i < grasses.size() && Tools.jumpQuality[0]; i++) {
			grasses.get(i).render();
		}
		
		// Draw smoke
		for (int i = 0; i < smokes.size() && Tools.jumpQuality[0]; i++) {
			smokes.get(i).render();
		}
		
		// Draw dead players
		for (int i = 0; i < deadPlayers.size() && Tools.jumpQuality[0]; i++) {
			deadPlayers.get(i).render();
		}
		
		// Draw replays
		for (int i = 0; i < replays.size() && replayMode && registerReplay; i++) {
			if (replays.get(i).size() > 0 && waitReplay > i*5) {
				ReplayFrame r = replays.get(i).remove(0);
				float xx = (r.pos.x)/scale;
				float yy = (r.pos.y)/scale;
				float alpha = (float)r.timeDead/160;
				if (!r.dead) {
					alpha = 1;
				}
				Art.player[Art.SKIN][r.frame >> 8].setSize(r.width*1.05f, r.height*1.05f);
				Art.player[Art.SKIN][r.frame >> 8].setOrigin(r.width / 2f, r.height / 2f);
				Art.player[Art.SKIN][r.frame >> 8].setColor(r.color[0], r.color[1], r.color[2], alpha);
				Art.player[Art.SKIN][r.frame >> 8].setPosition(xx - Art.player[Art.SKIN][r.frame >> 8].getWidth() / 2, yy - Art.player[Art.SKIN][r.frame >> 8].getHeight() / 2);
				Art.player[Art.SKIN][r.frame >> 8].setRotation((float)Math.toDegrees(r.angle));
				Art.player[Art.SKIN][r.frame >> 8].draw(Art.spriteBatch);
				if (r.explode) {
					for (int k = 0; k < 20 && Tools.jumpQuality[0]; k++) {
						sparkles.add(new Sparkle((int)xx << 8, (int)yy << 8, 0.01f, Tools.LEFT));
					}
				}
				if (replays.get(i).size() == 0) {
					replays.remove(i);
					i --;
				}
			}
		}
		
		// Draw rainbow
		for (int i = 0; i < rainbows.size() && Tools.jumpQuality[0]; i++) {
			rainbows.get(i).render();
		}
		
		// Draw player
		box.render();
		
		// Draw platforms
		Art.spriteBatch.disableBlending();
		for (int i = 0; i < boxes.size(); i++) {
			boxes.get(i).render();
		}
		Art.spriteBatch.enableBlending();
		
		// Draw floor
		for (int i = 0; i < floors.size(); i++) {
			floors.get(i).render();
		}
		
		// Draw sparkles
		for (int i = 0; i < sparkles.size() && Tools.jumpQuality[0]; i++) {
			sparkles.get(i).render();
		}
		
		Art.spriteBatch.end();
		
		// The HUD is drawn back in screen space. Text is drawn after the batch is rotated 90
		// degrees, so it reads along the long side.
		Art.spriteBatch.getProjectionMatrix().setToOrtho2D(0, 800, Tools.WIDTH, -Tools.HEIGHT);
		Art.spriteBatch.begin();
		Art.pause.draw(Art.spriteBatch);
		
		if (gameOver) {
			Art.fullAlpha.setColor(0, 0, 0, 0.7f);
			Art.fullAlpha.setPosition(0, 0);
			Art.fullAlpha.draw(Art.spriteBatch);
			
			Art.spriteBatch.end();
			Art.rotateSpritebatch(90f);
			Art.spriteBatch.begin();
			
			String txt = Language.jumpScored.replace("%s", String.valueOf(this.noDeathScore));
			// Mode 0 reports deaths; other modes report the score.
			if (mode == 0) {
				txt = Language.jumpDeaths.replace("%s", String.valueOf(this.deaths));
			}
			Art.drawCenterText(0, -140, txt, Tools.HEIGHT, 0.8f, 1, 1, 0);
		}
		
		else {
			Art.spriteBatch.end();
			Art.rotateSpritebatch(90f);
			Art.spriteBatch.begin();
			String txt2 = "";
			// A best score is shown only when a real record exists: the sentinels
			// Integer.MAX_VALUE and -1 are skipped.
			if (bestScore != Integer.MAX_VALUE && bestScore >= 0) {
				txt2 = " - " + Language.bestScore + " " + bestScore;
			}
			
			if (nonStopMode) {
				txt2 = " " + Language.relentless + " " + Language.bestScore + " " + bestScore;
				if (bestScore == -1) {
					txt2 = " " + Language.relentless + " " + Language.bestScore + " " + Language.none;
				}
				if (darky == 1) {
					txt2 += " - " + Language.score + " " + this.noDeathScore;
				}
			}
			
			if (!replayMode) {
				Art.drawText(80, -470, Language.level + " " + level + "/" + jWorld.levels.size() + txt2, 0.5f, 1, 1, 1);
			}
			
			if (helpStep >= 0 && started) {
				helpTime ++;
				if (helpStep == 1 || helpStep == 3) {
					Art.drawCenterText(0, -420, Language.helpJump[helpStep], Tools.HEIGHT, 0.5f, 1, 1, 0);
				}
				// Help and start prompts blink: visible for 40 of every 80 frames.
				if (helpTime%80 < 40) {
					Art.drawCenterText(0, -290, Language.howToPlay, Tools.HEIGHT, 0.8f, 1, 1, 0);
				}
			} else if (!started){
				helpTime ++;
				if (helpTime%80 < 40) {
					Art.drawCenterText(0, -290, Language.touchToStart, Tools.HEIGHT, 0.8f, 1, 1, 0);
				}
			}
			
			if (backFromPause > 0) {
				// Shows whole seconds rounded up, so 45 frames shows 2.
				Art.drawCenterText(0, -290, String.valueOf((int)Math.ceil(backFromPause/30f)), Tools.HEIGHT, 1, 1, 1, 0);
			}
		}
		Art.spriteBatch.end();
				
		//////////// Mode text ////////////
		if (!started || (time > 0 && !gameOver)) {
			Art.rotateSpritebatch(90f);
			Art.spriteBatch.begin();
			String txt = "";
			if (this.highJump) {
				txt += Language.highJump;
			}
			if (this.longJump) {
				if (txt.length() > 0) {
					txt += " & ";
				}
				txt += Language.longJump;
			}
			if (this.doubleJump) {
				if (txt.length() > 0) {
					txt += " & ";
				}
				txt += Language.doubleJump;
			}
			if (this.pressionJump) {
				if (txt.length() > 0) {
					txt += " & ";
				}
				txt += Language.pressionJump;
			}
			if (this.gravityJump) {
				if (txt.length() > 0) {
					txt += " & ";
				}
				txt += Language.gravityJump;
			}
			
			Art.fontScale(1);
			BitmapFont.TextBounds tb = Art.font.getBounds(txt);
			// Centered across Tools.HEIGHT because the batch is rotated.
			float xx = (Tools.HEIGHT>>1) - tb.width/2;
			Art.drawText((int)xx, -210, txt, 1, 1, 1, 0.3f);
			Art.spriteBatch.end();
			Art.rotateSpritebatch(0);
		}
		//////////////////////////////////
		
		Art.rotateSpritebatch(0);
	}
	
	public void restartFromStart() {
		if (this.line > 0) {
			smoothScroll = 20/zoom;
		}
		this.line = 0;
		resetBox();
		Art.reloadPlayer();
		deaths = 0;
		if (registerReplay) {
			replays.add(currentReplay);
			currentReplay = new ArrayList<ReplayFrame>();
		}
	}
	
	/**
	 * Non-stop restart: the score becomes the world's relentless record if it beats the stored
	 * one, then the run restarts at level 1 with nightAim just under 1.
	 */
	public void goToFirstLevel() {
		if (this.line > 0) {
			smoothScroll = 20/zoom;
		}
		this.line = 0;
		this.level = 1;
		int rec = TapNcrashApp.prefs.getInteger(this.worldToLoad + "-" + "relentless" + "-" + TapNcrashApp.profile, 0);
		if (noDeathScore > rec) {
			TapNcrashApp.prefs.putInteger(this.worldToLoad + "-" + "relentless" + "-" + TapNcrashApp.profile, noDeathScore);
			TapNcrashApp.prefs.flush();
		}
		noDeathScore = 0;
		nightAim = 1-0.5f*(1f/jWorld.levels.size());
		clearDeadBodies();
		loadLevel(level - 1);
		loadLines();
		resetBox();
		Art.reloadPlayer();
	}
	
	/**
	 * nightAim uses the level number before the increment; for example, leaving level 2 of 4 gives
	 * 1-0.5*0.5 = 0.75. loadLevel then uses the new level.
	 */
	public void gotoNextLevel() {
		smoothScroll = 20/zoom;
		this.line = 0;
		nightAim = 1-0.5f*((float)level/jWorld.levels.size());
		this.level ++;
		clearDeadBodies();
		time = 120;

		loadLevel(level - 1);
		loadLines();
		resetBox();
	}
	
	/**
	 * Death sequence: sparkles at the contact point, death counters, an optional dead body that
	 * keeps the momentum, a camera ease, then a respawn or restart depending on darky and mode.
	 */
	public void killPlayer() {
		// Add particles
		int x = (int) (expPoint.x/scale);
		int y = (int) (expPoint.y/scale);
		for (int i = 0; i < 20 && Tools.jumpQuality[0]; i++) {
			sparkles.add(new Sparkle(x << 8, y << 8, 0.01f, Tools.LEFT));
		}
		deaths ++;
		Sounds.play(Sounds.boom[MathUtils.random(2)]);
		if (nonStopMode && darky == 0) {
			deathPerLevel[level - 1] ++;
		}
		
		if (Tools.jumpQuality[0] && !(darky == 1 && nonStopMode)) {
			createDeadPlayer();
		}
		// Same formula as render's camera y, so the ease starts from where the camera currently
		// is.
		float yy = (this.box.body.getPosition().y)/scale;
		yy += Tools.HEIGHT/(zoom*2);
		if (yy < Tools.HEIGHT/zoom) {
			yy = Tools.HEIGHT/zoom;
		}
		else if (yy > Tools.HEIGHT) {
			yy = Tools.HEIGHT;
		}
		
		smoothScrollYFrom = (int) (yy);
		smoothScrollY = 10;
		if (darky == 0) {
			resetBox();
		}
		else {
			// In non-stop darky mode, a death that beats the best score ends the run on the
			// end-level screen.
			if (nonStopMode && noDeathScore > bestScore) {
				TapNcrashApp.setScreenDisposeChoice(new EndLevelScreen(this), false);
				return;
			}
			if (!nonStopMode) {
				restartFromStart();
			}
			else {
				goToFirstLevel();
			}
		}
		// Mode 1 gives a single life: any death ends in game over.
		if (mode == 1) {
			gameOver = true;
		}
	}
	
	@Override
	public void dispose() {
		// All bodies are destroyed before the world is disposed.
		destroyBodies();
		world.dispose();
		renderer.dispose();
	}

	/**
	 * Destroys each dead body in the world before clearing the list. The null check allows a call
	 * before init has created the list.
	 */
	public void clearDeadBodies() {
		if (deadPlayers != null) {
			for (int i = 0; i < deadPlayers.size(); i++) {
				world.destroyBody(deadPlayers.get(i).body);
			}
			deadPlayers.clear();
		}
	}
	
	/**
	 * Cloud x is the random line's wall minus 32 pixels, and coordinates are fixed point (<<8). A
	 * cloud starts just below or just above the screen, or anywhere when height is true. Its vy
	 * points back into the screen: positive from below (y<0), negative from above.
	 */
	public void addCloud(boolean height) {
		int line = Tools.randMinMax(0, 3);
		int x = line*160 - 32;
		x <<= 8;
		int i = -256;
		if (Tools.randMinMax(0, 11) >= 5) {
			i = Tools.HEIGHT;
		}
		int y = (height ? Tools.randMinMax(0, Tools.HEIGHT) : i) << 8;
		int vy = Tools.randMinMax(32, 128);
		if (y > 0) {
			vy = -vy;
		}
		clouds.add(new Cloud(x, y, 0, vy, Tools.randMinMax(0, 4)));
	}
	
	/**
	 * Base values are 3.0 along the line and 3.5 for the jump. High jump gives a 4.55 jump at 2.25
	 * along the line; pression jump gives a 4.55 jump at normal speed. Also resets the extra-jump
	 * counter and sizes the rainbow sprite.
	 */
	public void loadJumpStyle() {
		speed = 3.0f;
		jumpSpeed = 3.5f;
		angleImpulse = 0.0021f;
		if (this.highJump) {
			jumpSpeed *= 1.3f;
			speed *= 0.75f;
		}
		else if (this.pressionJump) {
			jumpSpeed *= 1.3f;
		}
		this.numJump = 0;
		
		if (this.highJump) {
			Art.rainbow[Art.SKIN].setSize(12.0f, 4f);
		}
		else {
			Art.rainbow[Art.SKIN].setSize(12.0f, 5f);
		}
	}
	
	@Override
	public void init() {
		// canWork stays false while the screen is being built.
		canWork = false;
		//// Stop menu music
		Sounds.stop(Sounds.lvlSelect);
		Sounds.stop(Sounds.lvlSelectDarky);
		
		//// Hide ads
	    TapNcrashApp.droidInterface.showAds(false);
	    
		// Atributes
		this.backFromPause = 0;
		this.lines = new ArrayList<Body>();
	    
		//// Input system
		input = new SimpleScreenInput();
		
		//// Gameplay     
		this.started = false;
		String wld = this.worldToLoad + "-" + lvl + "-" + TapNcrashApp.profile;
		// Non-stop mode reads its best score from per-world keys ending in 12 (darky 0) or 13
		// (darky 1). -1 means no record.
		if (nonStopMode) {
			if (darky == 0) {
				wld = "oldScore_" + worldToLoad + "-12";
			}
			else {
				wld = "oldScore_" + worldToLoad + "-13";
			}
		}
		bestScore = TapNcrashApp.prefs.getInteger(wld, -1);
		registerReplay = false;
		if (!nonStopMode && darky == 1) {
			registerReplay = true;
		}
		
		Gdx.input.setInputProcessor(input);
	    
	    //// Physics     
		// Make world
		world = new World(new Vector2(-9.0f, 0), false);
		world.setContactListener(this);
	    
		// World render 
		renderer = new MyBox2DDebugRenderer(scale);
	    
	    // Particles
	    sparkles = new ArrayList<Sparkle>();
	    smokes = new ArrayList<Smoke>();
	    clouds = new ArrayList<Cloud>();
	    rainbows = new ArrayList<Rainbow>();

	    // Bodies
	    deadPlayers = new ArrayList<BoxPlayer>();
	    
		zoom = TapNcrashApp.prefs.getFloat("zoomLevel-" + TapNcrashApp.profile, 1);
	    lastZoom = zoom;
	    rainbowTime = 0;
	    rainbowOffset = 0;
	    rainbowDir = 1;

	    helpStep = 0;
	    helpTime = 0;
	    reset = false;
	    touchFloor = false;
	    
	    // Style
	    speed = 3.0f;
		jumpSpeed = 3.5f;
		
		// Level
		this.level = lvl + 1;
		this.deaths = 0;
		this.doubleJump = false;
		this.highJump = false;
		this.longJump = false;
		this.pressionJump = false;
		this.gravityJump = false;
		this.gameOver = false;
		this.numJump = 0;
		this.time = 120;
		this.grassTimer = 0;
		this.smoothScroll = 0;
		this.smoothScrollY = 0;
		this.smoothScrollYFrom = 0;
		noDeathScore = 0;
		nightAim = 1f;
		nightComing = 1f;
		replays = new ArrayList<ArrayList<ReplayFrame>>();
		currentReplay = new ArrayList<ReplayFrame>();
		replayMode = false;
		waitReplay = 0;
		
		this.line = 0;
		// Must exist before loadLevel, because cleanBodies iterates it.
		this.boxes = new ArrayList<Box>();
		if (!TapNcrashApp.enableHelp || this.worldToLoad > 1) {
			helpStep = -1;
		}
		if (this.worldToLoad == 1 && this.level > 1) {
			helpStep = -1;
		}
		helpStep = -1;
		
		for (int i = 0; i < 3; i++) {
			addCloud(true);
		}

		canJump = true;
		
		//// Levels
		this.jWorld = new JumpWorld("wld" + this.worldToLoad);
		loadLevel(level - 1);
	    loadLines();
	    // Sized after the world is loaded, with one slot per level.
	    deathPerLevel = new int[jWorld.levels.size()];
	    resetDeathPerLevel();
		
	    loadJumpStyle();
		
	    Art.reloadPlayer();
		resetBox();
		
		//// Art
	    Art.initJump();
		canWork = true;
	}
	
	/**
	 * Rebuilds the three line walls at x = 320, 160 and 1 pixels, extending 30 pixels past each
	 * end. Their Integer user data is what beginContact treats as a wall to land on. Gravity
	 * levels add blocking lines on the far side of each line.
	 */
	private void loadLines() {
		if (lines != null && lines.size() > 0) {
			for (int i = 0; i < lines.size(); i++) {
				world.destroyBody(lines.get(i));
			}
		}
		lines = new ArrayList<Body>();
		addLine(new Vector2(320, -30), new Vector2(320, Tools.HEIGHT + 30), Tools.UP);
		addLine(new Vector2(160, -30), new Vector2(160, Tools.HEIGHT + 30), Tools.UP);
		addLine(new Vector2(1, -30), new Vector2(1, Tools.HEIGHT + 30), Tools.UP);
		
		// Blocking lines
		if (gravityJump) {
			addLine(new Vector2(470, 0), new Vector2(470, Tools.HEIGHT), Tools.UP);
			addLine(new Vector2(305, 0), new Vector2(310, Tools.HEIGHT), Tools.UP);
			addLine(new Vector2(145, 0), new Vector2(150, Tools.HEIGHT), Tools.UP);
		}
	}
	
	private void resetDeathPerLevel() {
		for (int i = 0; i < deathPerLevel.length; i++) {
			deathPerLevel[i] = 0;
		}
	}
	
	/**
	 * Floor tiles every 40 pixels from -20 to 780 on all three lines. Grass has a random chance at
	 * every 8 pixels. Both lists are replaced on each level load.
	 */
	private void loadFloor() {
		floors = new ArrayList<Floor>();
		for (int i = -20; i < 800; i += 40) {
			floors.add(new Floor(307, i, 0, false));
			floors.add(new Floor(147, i, 0, true));
			floors.add(new Floor(-13, i, 0, false));
		}
		grasses = new ArrayList<Grass>();
		for (int i = 0; i < 800; i += 8) {
			if (Tools.randMinMax(0, 4) == 0) {
				grasses.add(new Grass(320, i, Tools.randMinMax(0, 4)));
			}
			if (Tools.randMinMax(0, 4) == 0) {
				grasses.add(new Grass(160, i, Tools.randMinMax(0, 4)));
			}
			if (Tools.randMinMax(0, 4) == 0) {
				grasses.add(new Grass(0, i, Tools.randMinMax(0, 4)));
			}
		}
	}
	
	/**
	 * Order matters: old level bodies go first, then the new level's bodies are built and their
	 * Box user data collected, the jump flags are read, and speeds and floors are rebuilt to match
	 * those flags.
	 */
	private void loadLevel(int lvl) {
		this.cleanBodies();
		this.boxes.clear();
		ArrayList<Body> bodies = jWorld.levels.get(lvl).build(world);
		for (int i = 0; i < bodies.size(); i++) {
			this.boxes.add((Box)bodies.get(i).getUserData());
		}
		bodies.clear();
		this.doubleJump = jWorld.levels.get(lvl).doubleJump;
		this.highJump = jWorld.levels.get(lvl).highJump;
		this.longJump = jWorld.levels.get(lvl).longJump;
		this.pressionJump = jWorld.levels.get(lvl).pressionJump;
		this.gravityJump = jWorld.levels.get(lvl).gravityJump;
		
		loadJumpStyle();
		
		loadFloor();
	}
	
	public void cleanBodies() {
		if (boxes != null) {
			for (int i = 0; i < boxes.size(); i++) {
				world.destroyBody(boxes.get(i).body);
			}	
			boxes.clear();
		}
	}
	
	public void destroyBodies() {
		// The player's body is removed as well, and a mirrored sprite is flipped back so it does
		// not stay mirrored.
		this.cleanBodies();
		
		if (box != null && box.body != null) {
			world.destroyBody(box.body);
			if(box.flippedX)
				box.flip();
		}
	}
	
	private void addLine(Vector2 s, Vector2 e, int type) {
		Vector2 start = s;
		Vector2 end = e;
		// Scales the passed vectors in place, so callers must pass fresh vectors.
		start.mul(scale);
		end.mul(scale);
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.StaticBody;

		Body groundBody = world.createBody(bd);
		lines.add(groundBody);
		
		PolygonShape groundEdge = new PolygonShape();
		groundEdge.setAsEdge(start, end);
		FixtureDef def = new FixtureDef();
		def.shape = groundEdge;
		def.density = 1.0f;
		def.friction = 1.0f;
		def.restitution = 0.0f;
		
		// catégories pour les collisions
		def.filter.categoryBits = 0x0001;
		
		groundBody.createFixture(def);
		groundEdge.dispose();
		
		// On y attache les données de la ligne
		groundBody.setUserData(type);
	}
	
	/**
	 * Live boxes are category 1 with mask 1. Dead boxes are category 2 with mask 1, so they hit
	 * the walls and platforms but neither each other nor the live box. The BoxPlayer is always
	 * 16x16 whatever the requested size.
	 */
	public Body createBox(int x, int y, int width, int height, boolean dead) {
		PolygonShape box = new PolygonShape();
		box.setAsBox((width/2.0f)*scale, (height/2.0f)*scale);
		FixtureDef fd = new FixtureDef();
		fd.shape = box;
		fd.restitution = 0.0f;
		fd.friction = 0;
		fd.density = 1;
		fd.filter.categoryBits = 0x0001;
		fd.filter.maskBits = 0x0001;
		
		if (dead) {
			fd.restitution = 0.2f;
			fd.friction = 0.8f;
			fd.filter.categoryBits = 0x0002;
			fd.filter.maskBits = 0x0001;
		}
		
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.DynamicBody;
		bd.position.x = x * scale;
		bd.position.y = y * scale;
		Body body = world.createBody(bd);
		body.createFixture(fd);
		box.dispose();
		body.setUserData(new BoxPlayer(16, 16, body, dead));
		return body;
	}
	
	public Body createFixedBox(int line, int pos, int width, int height, int gHeight) {
		PolygonShape box = new PolygonShape();
		box.setAsBox((width/2.0f)*scale, (height/2.0f)*scale);
		FixtureDef fd = new FixtureDef();
		fd.shape = box;
		fd.restitution = 0;
		fd.friction = 1;
		fd.density = 1;
		fd.filter.categoryBits = 0x0001;
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.StaticBody;
		bd.position.x = (320 + width/2f + gHeight - line*160) * scale;
		bd.position.y = pos * scale;
		Body body = world.createBody(bd);
		body.createFixture(fd);
		box.dispose();
		body.setUserData(new Box(width, height, body));
		return body;
	}
	
	/**
	 * The new dead body copies the live box's position, velocity, spin and angle, so it carries on
	 * the fall.
	 */
	public void createDeadPlayer() {
		int x = (int) (box.body.getPosition().x/scale);
		int y = (int) (box.body.getPosition().y/scale);
		Body b = createBox(x, y, playerSize, playerSize, true);
		deadPlayers.add((BoxPlayer) b.getUserData());
		b.setLinearVelocity(box.body.getLinearVelocity());
		b.setAngularVelocity(box.body.getAngularVelocity());
		b.setTransform(b.getPosition(), box.body.getAngle());
	}
	
	public void resetBox() {
		if (box != null && box.body != null) {
			world.destroyBody(box.body);
			if(box.flippedX)
				box.flip();
		}
		// Every respawn restores normal gravity, including after a gravity flip.
		world.setGravity(new Vector2(-9f, 0));
		int y = 0;
		int v = 1;
		if (this.line == 1) {
			y = 800;
			v = -1;
		}
		box = (BoxPlayer) createBox(328 - this.line*160, y, playerSize, playerSize, false).getUserData();
		box.body.setLinearVelocity(new Vector2(0, speed*v));
		numJump = 0;
		canJump = true;
		jumpInvert = false;
	}
	
	public void resetBoxEx() {
		if (!gravityJump) {
			world.setGravity(new Vector2(-9f, 0));
		}
		// Velocity and position are read before the body is destroyed. The new body is placed at
		// that spot with angle 0, which removes any tilt after landing. Gravity mode keeps the old
		// velocity and gravity; otherwise the box resumes straight running.
		Vector2 v2 = box.body.getLinearVelocity();
		Vector2 pos = box.body.getPosition();
		world.destroyBody(box.body);
		int y = 0;
		int v = 1;
		
		if (this.line == 1) {
			y = 800;
			v = -1;
		}
		boolean flippedX = box.flippedX;
		box = (BoxPlayer) createBox(328 - this.line*160, y, playerSize, playerSize, false).getUserData();
		box.flippedX = flippedX;
		if (!gravityJump) {
			box.body.setLinearVelocity(new Vector2(0, speed*v));
		}
		else {
			box.body.setLinearVelocity(v2);
		}
		box.body.setTransform(pos, 0);
		// Set to -1 on every re-creation of the box.
		box.sndStep = -1;
		numJump = 0;
		canJump = true;
		jumpInvert = false;
	}
	
	/**
	 * Reported by canWork(); false while init is still running.
	 */
	private boolean canWork = false;
	@Override
	public boolean canWork () {
		return canWork;
	}

	@Override
	public void beginContact(Contact c) {
		Body b1 = c.getFixtureA().getBody();
		Body b2 = c.getFixtureB().getBody();
		
		// Integer user data marks a line wall. A live box counts as landed when moving toward it
		// (x velocity < 0) or in gravity mode, where either side counts.
		if (b1.getUserData() instanceof Integer) {
			if (b2.getUserData() instanceof BoxPlayer) {
				BoxPlayer b = (BoxPlayer) b2.getUserData();
				if (!b.dead) {
					if ((b2.getLinearVelocity().x < 0 || gravityJump)) {
						canJump = true;
						touchFloor = true;
						numJump = 0;
						jumpInvert = false;
					}
				}
			}
		}
		
		else if (b2.getUserData() instanceof Integer) {
			if (b1.getUserData() instanceof BoxPlayer) {
				BoxPlayer b = (BoxPlayer) b1.getUserData();
				if (!b.dead) {
					if ((b1.getLinearVelocity().x < 0 || gravityJump)) {
						canJump = true;
						touchFloor = true;
						numJump = 0;
						jumpInvert = false;
					}
				}
			}
		}
		
		BoxPlayer b = null;
		Box bb = null;
		if (b1.getUserData() instanceof Box && b2.getUserData() instanceof BoxPlayer) {
			b = (BoxPlayer) b2.getUserData();
			bb = (Box) b1.getUserData();
		}
		else if (b1.getUserData() instanceof BoxPlayer && b2.getUserData() instanceof Box) {
			b = (BoxPlayer) b1.getUserData();
			bb = (Box) b2.getUserData();
		}
		// Box contacts with the live player: a plain box is deadly and records the contact point,
		// a wall box triggers an automatic bounce jump, and a floor box counts as landing with the
		// same rule as line walls. All actions are deferred to update through the flags.
		if (b != null && bb != null) {
			if (!b.dead) {
				if (!bb.isFloor && !bb.isWall) {
					reset = true;
					expPoint = c.getWorldManifold().getPoints()[0];
				}
				else if (bb.isWall) {
					jumpInvert = true;
					canJump = false;
					numJump = 0;
					bb.frame = 0;
					bb.canUpdate = true;
				}
				else if (bb.isFloor) {
					if ((b.body.getLinearVelocity().x < 0 || gravityJump)) {
						canJump = true;
						touchFloor = true;
						numJump = 0;
						jumpInvert = false;
					}
				}
			}
		}
	}

	@Override
	public void endContact(Contact contact) {
		
	}

	@Override
	public void setInput() {
		// Gives input back to this screen's processor, for example after another screen took it.
		Gdx.input.setInputProcessor(input);
	}

	@Override
	public void minit() {
		
	}
}
