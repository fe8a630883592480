/*
 * Runs one level session of a three-lane Box2D runner. init builds a world whose gravity pulls
 * along negative x, loads the level's obstacle bodies and lane walls, and spawns the player; then
 * update advances input, particles and physics once per tick, and render draws the scrolling,
 * zoomed view and a rotated HUD. The player runs toward larger y on lane 0, toward smaller y on
 * lane 1 and toward larger y again on lane 2; leaving a lane's far end moves it to the next, and
 * finishing lane 2 ends the level. The class is also the world's ContactListener: beginContact
 * only sets flags (canJump, touchFloor, jumpInvert, reset) during world.step, and update acts on
 * them right after the step. Deaths, replays, scores and zoom live in fields shared by update,
 * render and the level-loading methods, and are stored through TapNcrashApp.prefs.
 */
package com.cymevio.fruitbox.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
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
import com.cymevio.fruitbox.MyBox2DDebugRenderer;
import com.cymevio.fruitbox.Rainbow;
import com.cymevio.fruitbox.ReplayFrame;
import com.cymevio.fruitbox.SimpleBox;
import com.cymevio.fruitbox.Smoke;
import com.cymevio.fruitbox.Sounds;
import com.cymevio.fruitbox.Sparkle;
import com.cymevio.fruitbox.TapNcrashApp;
import com.cymevio.fruitbox.Tools;
import com.cymevio.fruitbox.input.SimpleScreenInput;

public class JumpScreen implements Screen, ContactListener {

	/**
	 * Ticks left in the post-pause countdown; while it is positive, update does nothing else and
	 * render shows the remaining seconds.
	 */
	public int backFromPause;
	/**
	 * Ticks since replay playback began; replay i starts drawing once this exceeds i*5, so runs
	 * start five ticks apart.
	 */
	public int waitReplay;
	public boolean replayMode;
	public boolean registerReplay;
	/**
	 * One recorded run per entry. During play the newest entries pair with deadPlayers (see the
	 * recording after world.step); in replay mode render consumes them frame by frame.
	 */
	public Array<Array<ReplayFrame>> replays;
	/**
	 * Source runs copied into replays when playback begins, because render removes frames from
	 * replays as it draws them.
	 */
	public Array<Array<ReplayFrame>> tamponReplays;
	private Array<ReplayFrame> currentReplay;
	/**
	 * Static edge bodies of the lane walls, kept so loadLines can destroy them before building new
	 * ones.
	 */
	private Array<Body> lines;
	public Array<Box> boxes;
	/**
	 * Pixel-space snapshot of the level's wood boxes taken in loadLevel; recreateBoxes rebuilds
	 * broken wood from it.
	 */
	private Array<SimpleBox> boxesRef;
	private Array<Sparkle> sparkles;
	private Array<Smoke> smokes;
	private Array<Cloud> clouds;
	public Array<Grass> grasses;
	private Array<Rainbow> rainbows;
	public Array<BoxPlayer> deadPlayers;
	public Array<Floor> floors;
	public int grassTimer;
	public JumpWorld jWorld;
	private World world;
	private SimpleScreenInput input;
	private int playerSize = 16;
	public BoxPlayer box;
	public float speed;
	public float jumpSpeed;
	private float lastZoom;
	private float smoothScroll;
	private float smoothScrollY;
	private int smoothScrollYFrom;
	private float angleImpulse;
	public boolean jumpInvert;
	public boolean canJump;
	public boolean doubleJump;
	public boolean highJump;
	public boolean longJump;
	public boolean pressionJump;
	public boolean gravityJump;
	private boolean started;

	private MyBox2DDebugRenderer renderer;
	private int bestScore;

	/**
	 * Camera zoom shared by all instances, kept within 1..2 and saved per profile.
	 */
	public static float zoom;

	public boolean reset;
	public boolean touchFloor;
	private int helpTime;
	private int helpStep;
	private boolean canWork = false;

	/**
	 * Current lane, 0 to 2; it picks the spawn x, the run direction, the camera scroll and which
	 * activation checks apply.
	 */
	public int line;

	public int worldToLoad;
	public int level;
	public int mode;
	private boolean gameOver;
	public boolean nonStopMode;
	/**
	 * Zero-based level passed to the constructor, while level is one-based.
	 */
	public int lvl;

	private int rainbowTime;
	private int rainbowOffset;
	private int rainbowDir;

	public int deaths;
	public int noDeathScore;
	public int[] deathPerLevel;
	private float nightAim;
	private float nightComing;

	public int numJump;

	private Vector2 expPoint;
	/**
	 * Static mode switch; at 1 the backdrop is tinted and a death restarts the run instead of only
	 * respawning the player.
	 */
	public static int darky = 0;

	/**
	 * Counts down from 120 while playing (the ability caption shows while it is positive) and
	 * counts up during game over to delay the restart.
	 */
	public int time;

	/**
	 * Nonstop mode always starts at the first level, whatever level was passed.
	 */
	public JumpScreen(int world, int mode, int level, boolean nonStop) {
		worldToLoad = world;
		this.mode = mode;
		lvl = level;
		nonStopMode = nonStop;
		if (nonStop) {
			lvl = 0;
		}
	}

	/**
	 * Pixels to Box2D units: pixels times scale give world units and body positions divided by
	 * scale give pixels, e.g. the 16-pixel player is 0.25 units wide.
	 */
	public static float scale = 1 / 64f;

	@Override
	public void update() {
		if (TapNcrashApp.screen instanceof JumpScreen || replayMode) Sounds.playTwit();

		// The countdown swallows the whole tick; if play has not started there is nothing to
		// resume, so the countdown is dropped at once.
		if (backFromPause > 0) {
			backFromPause--;
			if (!started) {
				backFromPause = 0;
			}
			return;
		}

		// Shoulder buttons step zoom by 0.2 inside 1..2 (1.9 plus 0.2 clamps to 2) and save it
		// immediately.
		boolean changedZoom = false;
		if (input.leftShoulderDown) {
			input.leftShoulderDown = false;
			zoom -= 0.2f;
			if (zoom < 1f) zoom = 1f;
			changedZoom = true;
		} else if (input.rightShoulderDown) {
			input.rightShoulderDown = false;
			zoom += 0.2f;
			if (zoom > 2) zoom = 2;
			changedZoom = true;
		}
		if (changedZoom) {
			TapNcrashApp.prefs.putFloat("zoomLevel-" + TapNcrashApp.profile, zoom);
			TapNcrashApp.prefs.flush();
		}

		// A two-finger pinch moves zoom by 1 per 500 units of pinch value; the value is saved only
		// once every finger is lifted, and never in replay mode, so prefs are not flushed every
		// frame.
		if (input.touches.size == 2) {
			float val = input.getPinchValue() / 500f;
			zoom -= val;
			if (zoom > 2) {
				zoom = 2;
			} else if (zoom < 1) {
				zoom = 1;
			}
		} else if (input.touches.size == 0) {
			if (lastZoom != zoom && !replayMode) {
				TapNcrashApp.prefs.putFloat("zoomLevel-" + TapNcrashApp.profile, zoom);
				TapNcrashApp.prefs.flush();
				lastZoom = zoom;
			}
		}

		// Playback starts from a copy of tamponReplays: each run gets a new array holding the same
		// frame objects, so the removals in render leave tamponReplays intact for another
		// playback.
		if (replays.size == 0 && replayMode && registerReplay) {
			replays = new Array<Array<ReplayFrame>>();
			for (int i = 0; i < tamponReplays.size; i++) {
				Array<ReplayFrame> buffer = new Array<ReplayFrame>();
				for (int j = 0; j < tamponReplays.get(i).size; j++) {
					buffer.add(tamponReplays.get(i).get(j));
				}
				replays.add(buffer);
			}
			waitReplay = 0;
		}

		// Finished sparkles are removed in place; i-- re-checks the element that shifted into the
		// freed slot. Every effect list below uses the same pattern.
		for (int i = 0; i < sparkles.size; i++) {
			if (!Tools.jumpQuality[0]) break;
			sparkles.get(i).update();
			if (sparkles.get(i).used == false) {
				sparkles.removeIndex(i);
				i--;
			}
		}

		// In replay mode only the replay clock advances; all gameplay below is skipped.
		if (replayMode) {
			waitReplay++;
		} else {
			// Back key or start button opens the pause screen, which receives this screen.
			if (backFromPause == 0 && (Gdx.input.isKeyPressed(Keys.BACK) || input.startDown)) {
				input.startDown = false;
				TapNcrashApp.setScreenDisposeChoice(new PauseScreen(this), false);
				return;
			}

			// Tutorial steps 1 and 3 begin when the player passes y 320 and 500 pixels; while in
			// them, grass, the run animation and physics are halted.
			if (helpStep == 0 && box.body.getPosition().y / scale >= 320) {
				helpStep = 1;
			} else if (helpStep == 2 && box.body.getPosition().y / scale >= 500) {
				helpStep = 3;
			}
			// Keeps at least two clouds and, by chance, up to five.
			if (clouds.size < 2 || (clouds.size < 5 && Tools.randMinMax(0, 200) == 0)) {
				addCloud(false);
			}

			// Clouds are dropped after leaving the view in their direction of travel: past HEIGHT
			// while rising, below -256 while falling. Positions are 8.8 fixed point, hence >> 8.
			for (int i = 0; i < clouds.size; i++) {
				clouds.get(i).update();
				if (clouds.get(i).y >> 8 > Tools.HEIGHT && clouds.get(i).vy > 0) {
					clouds.removeIndex(i);
					i--;
				} else if (clouds.get(i).y >> 8 < -256 && clouds.get(i).vy < 0) {
					clouds.removeIndex(i);
					i--;
				}
			}

			// A floor is marked (canUpdate) once the player has passed it in the current lane,
			// each marking adding one to noDeathScore: lane 0 checks floors with x above 280 lying
			// below the player's y, lane 1 floors with x above 100 whose y plus 48 exceeds the
			// player's y, and lane 2 every floor below the player.
			for (int i = 0; i < floors.size; i++) {
				int y = (int) (box.body.getPosition().y / scale);
				int y2 = floors.get(i).y;
				int x = floors.get(i).x;
				if (floors.get(i).canUpdate == false) {
					if (line == 0) {
						if (x > 320 - 40 && y > y2) {
							floors.get(i).canUpdate = true;
							noDeathScore++;
						}
					} else if (line == 1) {
						if (x > 160 - 60 && y < y2 + 48) {
							floors.get(i).canUpdate = true;
							noDeathScore++;
						}
					} else if (line == 2) {
						if (y > y2) {
							floors.get(i).canUpdate = true;
							noDeathScore++;
						}
					}
				}
				floors.get(i).update();
			}

			// Grass is frozen during tutorial pauses and at low quality. Static grass whose
			// 32-pixel band holds the player's y in the current lane turns green and blows, toward
			// -1 on lane 1, which runs the other way. Particle grass is removed once shrunk to
			// zero.
			for (int i = 0; i < grasses.size; i++) {
				if (helpStep == 1 || helpStep == 3 || !Tools.jumpQuality[0]) break;
				grasses.get(i).update();
				if (!grasses.get(i).particule) {
					int y = (int) (box.body.getPosition().y / scale);
					int y2 = (int) grasses.get(i).y;
					int x = (int) grasses.get(i).x;
					if (y > grasses.get(i).y && y < grasses.get(i).y + 32) {
						if (line == 0) {
							if (x > 320 - 40 && y > y2) {
								grasses.get(i).green = true;
								grasses.get(i).blow(1);
							}
						} else if (line == 1) {
							if (x > 160 - 60 && x < 320 - 40 && y < y2 + 16) {
								grasses.get(i).green = true;
								grasses.get(i).blow(-1);
							}
						} else if (line == 2) {
							if (x < 160 - 60 && y > y2) {
								grasses.get(i).green = true;
								grasses.get(i).blow(1);
							}
						}
					}
				} else {
					if (grasses.get(i).scale <= 0) {
						grasses.removeIndex(i);
						i--;
					}
				}
			}

			// Obstacles (boxes that are neither wall, floor nor wood) activate with one of three
			// sounds when the player reaches them: x beyond 320 on lane 0, beyond 160 on lane 1,
			// any x on lane 2. Wood is removed from the world once its 8.8 frame reaches the last
			// hedge4 frame.
			for (int i = 0; i < boxes.size; i++) {
				int y = (int) (box.body.getPosition().y / scale);
				int y2 = (int) (boxes.get(i).body.getPosition().y / scale);
				int x = (int) (boxes.get(i).body.getPosition().x / scale);
				if (boxes.get(i).canUpdate == false && !boxes.get(i).isWall
						&& !boxes.get(i).isFloor && !boxes.get(i).isWood) {
					if (line == 0) {
						if (x > 320 && y > y2) {
							boxes.get(i).canUpdate = true;
							Sounds.play(Sounds.activate[MathUtils.random(2)]);
						}
					} else if (line == 1) {
						if (x > 160 && y < y2) {
							boxes.get(i).canUpdate = true;
							Sounds.play(Sounds.activate[MathUtils.random(2)]);
						}
					} else if (line == 2) {
						if (y > y2) {
							boxes.get(i).canUpdate = true;
							Sounds.play(Sounds.activate[MathUtils.random(2)]);
						}
					}
				}
				boxes.get(i).update();
				if (boxes.get(i).isWood && boxes.get(i).frame >> 8 >= Art.hedge4.length - 1) {
					world.destroyBody(boxes.get(i).body);
					boxes.removeIndex(i);
					i--;
				}
			}

			// Corpses are destroyed when timeDead runs out; at low quality the loop breaks, so
			// their timers do not advance.
			for (int i = 0; i < deadPlayers.size; i++) {
				if (!Tools.jumpQuality[0]) break;
				deadPlayers.get(i).update();
				if (deadPlayers.get(i).timeDead <= 0) {
					world.destroyBody(deadPlayers.get(i).body);
					deadPlayers.removeIndex(i);
					i--;
				}
			}

			// The run animation and trailing grass advance only while angular speed is under 0.3,
			// so not while the player spins from the jump's angular impulse.
			if (started && Math.abs(box.body.getAngularVelocity()) < 0.3 && !gameOver && helpStep != 1 && helpStep != 3) {
				box.update();
				grassTimer++;
				// A grass particle spawns every fifth tick and also at random, 16 pixels behind
				// the player (or at its x when flippedX), with vx about 2..6 and vy about -3..-1.
				if (grassTimer % 5 == 0 || Tools.randMinMax(0, 5) == 0) {
					int y = (int) (box.body.getPosition().y / scale) - 16;
					int x = (int) (box.body.getPosition().x / scale) - 16;
					if (box.flippedX) x = (int) (box.body.getPosition().x / scale);
					float vx = 4 + Tools.randMinMax(-2 << 8, 2 << 8) / 256f;
					float vy = -2 + Tools.randMinMax(-1 << 8, 1 << 8) / 256f;
					grasses.add(new Grass(x, y, vx, vy, Tools.randMinMax(0, 4), 1f, true, box.flippedX));
					grasses.get(grasses.size - 1).green = true;
				}
			}

			// A press, or a forced rebound set by a wall or wood contact (jumpInvert), runs the
			// jump logic unless the touch is on the pause button.
			if ((input.justDown || input.crossDown || jumpInvert) && !Tools.pointInSprite(input.x, input.y, Art.pause)) {

				if (helpStep == 3) {
					helpStep = -1;
					input.justDown = false;
					input.crossDown = false;
					return;
				}
				// The first press starts the run; physics does not step before it.
				if (started == false) {
					started = true;
				}
				// Airborne press: with longJump and at least one jump used, gravity is switched
				// off and sideways speed zeroed, so the player hovers while still moving along the
				// lane until a release restores gravity.
				if ((!canJump && !jumpInvert) || helpStep == 0) {
					if (longJump && numJump > 0) {
						world.setGravity(new Vector2(0, 0));
						box.frame = 0;
						Vector2 v = box.body.getLinearVelocity();
						v.x = 0;
						box.body.setLinearVelocity(v);
					}
				} else {
					int y = (int) (box.body.getPosition().y / scale);
					int x = (int) (box.body.getPosition().x / scale);
					// Presses within 50 pixels of the spawn edge are ignored: y above HEIGHT - 50
					// on lane 1, which spawns at y 800, and y below 50 on lanes 0 and 2, which
					// spawn at y 0.
					if (((y > Tools.HEIGHT - 50) && (line == 1))
							|| ((y < 50) && (line != 1))) {
					} else {
						// v is the along-lane direction, -1 on lane 1. A forced rebound instead
						// keeps the current along-lane direction, counts as one jump used and
						// restores gravity to -9.
						int v = 1;
						if (line == 1) v = -1;
						if (jumpInvert) {
							if (box.body.getLinearVelocity().y > 0)
								v = -1;
							else
								v = 1;
							jumpInvert = false;
							numJump = 1;
							world.setGravity(new Vector2(-9, 0));
							input.justDown = false;
							input.crossDown = false;
						}
						if (helpStep == 1) helpStep = 2;
						// Gravity mode jumps to the opposite side: gravity flips between -9 and +9
						// on x and the player is launched toward the new side at 1.1 times
						// jumpSpeed (3.85 with the base 3.5), its sprite mirrored.
						if (gravityJump) {
							if (world.getGravity().x > 0) {
								world.setGravity(new Vector2(-9, 0));
								box.body.setLinearVelocity(new Vector2(-jumpSpeed * 1.1f, speed * v));
							} else {
								world.setGravity(new Vector2(9, 0));
								box.body.setLinearVelocity(new Vector2(jumpSpeed * 1.1f, speed * v));
							}
							box.flip();
							input.justDown = false;
							input.crossDown = false;
						} else {
							// Normal jump: outward x speed jumpSpeed plus the along-lane speed,
							// and a small spin whose sign is reversed on lane 1 to match the
							// running direction.
							box.body.setLinearVelocity(new Vector2(jumpSpeed, speed * v));
							box.body.applyAngularImpulse((line == 1 ? -angleImpulse : angleImpulse), true);
						}
						box.frame = 0;
						Sounds.play(Sounds.jump[MathUtils.random(2)]);

						// Three smoke puffs spread over the 24 pixels before the take-off y, about
						// 10 pixels toward the wall.
						for (int i = 0; i < 3; i++) {
							int _x = x - 10 + Tools.randMinMax(-5, 2);
							int _y = (i - 2) * 12 + y + Tools.randMinMax(-6, 6);
							smokes.add(new Smoke(_x, _y, 0.4f));
						}

						// canJump stays false until beginContact reports a landing.
						canJump = false;
					}
				}
			} else {
				// A press on the pause button lights it fully; the release below opens the pause
				// screen.
				if (input.justDown && Tools.pointInSprite(input.x, input.y, Art.pause)) {
					Art.pause.setColor(1f, 1f, 1f, 1f);
					input.justDown = false;
				}
			}
			if (input.justUp || input.crossUp) {
				input.justUp = false;
				Art.pause.setColor(1f, 1f, 1f, 0.3f);
				// Variable-height jump: releasing while still moving outward cuts the x speed to a
				// quarter, e.g. 4.55 (3.5 × 1.3) becomes about 1.14.
				if (pressionJump && box.body.getLinearVelocity().x > 0) {
					float y = box.body.getLinearVelocity().y;
					float x = box.body.getLinearVelocity().x * 0.25f;
					box.body.setLinearVelocity(new Vector2(x, y));
				}
				// Double jump: the first airborne release spends the extra jump (numJump 0 to 1)
				// and allows one more press; with numJump at 1 this branch no longer fires.
				if (doubleJump && numJump == 0 && !canJump) {
					numJump++;
					canJump = true;
				} else if (longJump && !canJump) {
					if (numJump == 3) {
						numJump = 0;
						world.setGravity(new Vector2(-9, 0));
					} else {
						numJump++;
						world.setGravity(new Vector2(-9, 0));
					}
				}
				// After a game over, the first release once time exceeds 60 restarts from level 1
				// with deaths and score cleared.
				if (gameOver && time > 60) {
					line = 0;
					level = 0 + 1;
					time = 120;
					loadLevel(level - 1);
					Art.reloadPlayer();
					resetBox();
					clearDeadBodies();
					gameOver = false;
					nightAim = 1f;
					nightComing = 1f;
					deaths = 0;
					noDeathScore = 0;
					return;
				}
				// A controller release, or a touch released off the pause button, clears the press
				// flags; a touch released on the button opens the pause screen.
				if (input.crossUp || !Tools.pointInSprite(input.x, input.y, Art.pause)) {
					input.justDown = false;
					input.crossDown = false;
					input.crossUp = false;
				} else {
					TapNcrashApp.setScreenDisposeChoice(new PauseScreen(this), false);
					return;
				}
			}

			// beginContact writes these flags during world.step, so they are cleared just before
			// stepping; a rebound requested in this step is acted on by the next tick's jump
			// check.
			reset = false;
			touchFloor = false;
			jumpInvert = false;
			// Physics is frozen before the first press, during game over and tutorial pauses, and
			// while the camera slides to a new lane.
			if (!gameOver && started && smoothScroll <= 0 && helpStep != 1
					&& helpStep != 3) {
				world.step(TapNcrashApp.step, 10, 10);
				// When recording, the live player adds one frame per step, and each corpse adds
				// one to its paired replay counted from the end: with 3 replays and 2 corpses, the
				// older corpse writes to replays[1] and the newer to replays[2].
				if (registerReplay) {
					currentReplay.add(new ReplayFrame(box, reset));
					for (int i = 0; i < deadPlayers.size; i++) {
						int idx = (deadPlayers.size - i);
						replays.get(replays.size - idx).add(
								new ReplayFrame(deadPlayers.get(i), false));
					}
				}
			}

			// Deaths and landings are handled after the step because Box2D does not allow bodies
			// to be destroyed inside contact callbacks.
			if (reset) {
				killPlayer();
			}
			if (touchFloor) {
				resetBoxEx();
			}

			if (!gameOver) {
				if (time > 0) time--;
				// Passing y 800 plus the player width ends lane 0; the camera slides for 20/zoom
				// ticks and the sprites flip vertically because lane 1 runs toward smaller y.
				if (line == 0 && box.body.getPosition().y > (box.width + 800) * scale) {
					line++;
					smoothScroll = 20f / zoom;
					if (Art.SKIN < 0 || Art.SKIN >= Art.player.length) Art.SKIN = 0;
					for (int i = 0; i < Art.player[Art.SKIN].length; i++) {
						Art.player[Art.SKIN][i].flip(false, true);
					}
					resetBox();
				} else if (line == 1 && box.body.getPosition().y < -box.width * scale) {
					smoothScroll = 20f / zoom;
					line++;
					if (Art.SKIN < 0 || Art.SKIN >= Art.player.length) Art.SKIN = 0;
					for (int i = 0; i < Art.player[Art.SKIN].length; i++) {
						Art.player[Art.SKIN][i].flip(false, true);
					}
					resetBox();
				} else if (line == 2 && box.body.getPosition().y > (box.width + 800) * scale) {
					// Finishing lane 2 completes the level; the run is kept as a replay, at most
					// 50, dropping the oldest.
					if (registerReplay) {
						replays.add(currentReplay);
						if (replays.size > 50) {
							replays.removeIndex(0);
						}
					}
					// Outside nonstop mode the lowest death count per world, level and profile is
					// kept; the MAX_VALUE default makes any first completion a record.
					if (!nonStopMode) {
						int dead = TapNcrashApp.prefs.getInteger(worldToLoad + "-" + (level - 1) + "-" + TapNcrashApp.profile,
								Integer.MAX_VALUE);
						if (deaths < dead) {
							TapNcrashApp.prefs.putInteger(worldToLoad + "-" + (level - 1) + "-" + TapNcrashApp.profile, deaths);
							TapNcrashApp.prefs.flush();
						}
						rainbows.clear();
						smokes.clear();
						grasses.clear();
						TapNcrashApp.setScreenDisposeChoice(new EndLevelScreen(this), false);
						return;
					} else {
						// Nonstop mode carries on to the next level; on the last one, deaths are
						// stored under the key whose index is the level count.
						if (level == jWorld.levels.size) {
							int dead = TapNcrashApp.prefs.getInteger(
									worldToLoad + "-" + jWorld.levels.size + "-" + TapNcrashApp.profile, Integer.MAX_VALUE);
							if (deaths < dead) {
								TapNcrashApp.prefs.putInteger(worldToLoad + "-" + jWorld.levels.size + "-" + TapNcrashApp.profile, deaths);
								TapNcrashApp.prefs.flush();
							}
							TapNcrashApp.setScreenDisposeChoice(new EndLevelScreen(this), false);
							return;
						}
						gotoNextLevel();
					}
				}
			} else {
				time++;
			}

			for (int i = 0; i < smokes.size; i++) {
				if (!Tools.jumpQuality[0]) break;
				smokes.get(i).update();
				if (smokes.get(i).scale <= 0) {
					smokes.removeIndex(i);
					i--;
				}
			}

			// Both camera slides count down one per tick; render uses the remaining values as
			// blend weights.
			if (smoothScroll > 0) {
				smoothScroll--;
			}
			if (smoothScrollY > 0) {
				smoothScrollY--;
			}
			// nightComing moves toward nightAim by 0.001 per tick, only while the camera is not
			// sliding after a death.
			if (smoothScrollY == 0) {
				if (nightComing > nightAim) {
					nightComing -= 0.001f;
					if (nightComing < nightAim) nightComing = nightAim;
				}
			}
			// Rainbow trail: one particle per tick behind the player, its x jittered by
			// rainbowOffset, which from 0 with direction 1 runs 1, 1, 0, -1, -1, 0, 1. Both
			// branches add the same particle.
			if (Tools.jumpQuality[0]) {
				rainbowTime++;
				if (highJump) {
					if (rainbowTime % 1 == 0) {
						rainbowOffset += rainbowDir;
						if (rainbowOffset < -1 || rainbowOffset > 1) {
							rainbowDir = -rainbowDir;
							rainbowOffset = rainbowOffset < 0 ? -1 : 1;
						}
						rainbows.add(new Rainbow(box.body.getPosition().x / scale - 6 + rainbowOffset, box.body
								.getPosition().y / scale - 4));
					}
				} else {
					if (rainbowTime % 1 == 0) {
						rainbowOffset += rainbowDir;
						if (rainbowOffset < -1 || rainbowOffset > 1) {
							rainbowDir = -rainbowDir;
							rainbowOffset = rainbowOffset < 0 ? -1 : 1;
						}
						rainbows.add(new Rainbow(box.body.getPosition().x / scale - 6 + rainbowOffset, box.body
								.getPosition().y / scale - 4));
					}
				}
				for (int i = 0; i < rainbows.size; i++) {
					rainbows.get(i).update();
					if (rainbows.get(i).alpha <= 0) {
						rainbows.removeIndex(i);
						i--;
					}
				}
			}
		}

	}

	@Override
	public void render() {
		// The view is WIDTH/zoom wide and shifted 160 pixels per lane, clamped at -5*zoom; at zoom
		// 1 the first term is 0, so every lane clamps to -5 and the whole width stays in view.
		float scrollX = Tools.WIDTH - Tools.WIDTH / zoom;
		scrollX -= line * 160 + 5 * zoom;
		if (scrollX < -5 * zoom) scrollX = -5 * zoom;
		// During a lane change the scroll is blended from the previous lane's (lane 2 before lane
		// 0) with weight smoothScroll/(20/zoom), falling from 1 to 0 as update counts smoothScroll
		// down.
		if (smoothScroll > 0) {
			int prevLine = line - 1;
			if (prevLine < 0) prevLine = 2;
			float fromScroll = Tools.WIDTH - Tools.WIDTH / zoom;
			fromScroll -= prevLine * 160 + 5 * zoom;
			if (fromScroll < -5 * zoom) fromScroll = -5 * zoom;
			float diff = (fromScroll - scrollX);
			float mul = smoothScroll / (20f / zoom);
			diff *= mul;
			scrollX += diff;
			if (Math.abs(diff) < 0.01f) {
				smoothScroll = 0;
			}
		}

		// The player is centred vertically, clamped so the view stays within 0..HEIGHT; with the
		// negative ortho height below, the visible range runs from scrollY - HEIGHT/zoom to
		// scrollY.
		float scrollY = (box.body.getPosition().y / scale) + Tools.HEIGHT / (zoom * 2);
		if (scrollY < Tools.HEIGHT / zoom) scrollY = Tools.HEIGHT / zoom;
		else if (scrollY > Tools.HEIGHT) {
			scrollY = Tools.HEIGHT;
		}
		// After a death the camera slides from the stored position over 10 ticks; diff is an int,
		// so the blend truncates.
		if (smoothScrollY > 0) {
			int diff = smoothScrollYFrom - (int) scrollY;
			float mul = smoothScrollY / 10f;
			diff *= mul;
			scrollY += diff;
		}
		Art.spriteBatch.disableBlending();
		// Every projection here has negative height, so y grows downward on screen.
		Art.spriteBatch.getProjectionMatrix().setToOrtho2D(0, Tools.HEIGHT, Tools.WIDTH, -Tools.HEIGHT);
		// jumpQuality[1] picks the backdrop: flat bgLeft when false, three hills copies in the
		// scrolled view when true. darky 1 halves green and blue for a red tint.
		if (!Tools.jumpQuality[1]) {
			Art.spriteBatch.begin();
			float val = 1f;
			if (darky == 1) val = 0.5f;
			Art.bgLeft.setColor(1f, val, val, 1f);
			Art.bgLeft.setPosition(0f, 0f);
			Art.bgLeft.draw(Art.spriteBatch);
			Art.spriteBatch.end();
		}
		Art.spriteBatch.getProjectionMatrix().setToOrtho2D(scrollX, scrollY, Tools.WIDTH / zoom, -Tools.HEIGHT / zoom);
		Art.spriteBatch.begin();
		if (Tools.jumpQuality[1]) {
			float val = 1f;
			if (darky == 1)
				val = 0.5f;
			else if (nonStopMode && bestScore > -1) {
				if (deaths > bestScore) val = 0.4f;
			}
			Art.hills.setColor(1f, val, val, 1f);
			// flip runs four times per render, so the sprite ends as it began; copies 0 and 2 are
			// drawn in that orientation and copy 1 mirrored.
			Art.hills.flip(false, true);
			for (int i = 0; i < 3; i++) {
				Art.hills.setPosition(i * 160, 0f);
				Art.hills.flip(false, true);
				Art.hills.draw(Art.spriteBatch);
			}
		}
		Art.spriteBatch.enableBlending();
		for (int i = 0; i < clouds.size; i++) {
			clouds.get(i).render();
		}
		for (int i = 0; i < grasses.size; i++) {
			if (!Tools.jumpQuality[0]) break;
			grasses.get(i).render();
		}
		for (int i = 0; i < smokes.size; i++) {
			if (!Tools.jumpQuality[0]) break;
			smokes.get(i).render();
		}

		for (int i = 0; i < deadPlayers.size; i++) {
			if (!Tools.jumpQuality[0]) break;
			deadPlayers.get(i).render();
		}

		// Runs play only in replay mode with recording on; each render pops one frame from every
		// started replay, so playback follows render calls, not update ticks.
		for (int i = 0; i < replays.size; i++) {
			if (!replayMode || !registerReplay) break;
			if (replays.get(i).size > 0) {
				if (waitReplay > i * 5) {
					ReplayFrame r = replays.get(i).removeIndex(0);
					float x = r.pos.x / scale;
					float y = r.pos.y / scale;
					// Dead-body frames fade as timeDead out of 160; live frames are opaque.
					float alpha = r.timeDead / 160f;
					if (!r.dead) alpha = 1f;
					// When the skin or frame fails to index a sprite, the frame is redrawn with
					// skin 0 frame 0; this also sets the global Art.SKIN to 0.
					if (!drawPlayer(r, x, y, alpha)) {
						Art.SKIN = 0;
						r.frame = 0;
						drawPlayer(r, x, y, alpha);
					}
					if (r.explode) {
						for (int k = 0; k < 20; k++) {
							if (!Tools.jumpQuality[0]) break;
							sparkles.add(new Sparkle((int) x << 8, (int) y << 8, 0.01f, Tools.LEFT));
						}
					}
					// Exhausted runs are removed; i-- keeps the next run from being skipped.
					if (replays.get(i).size == 0) {
						replays.removeIndex(i);
						i--;
					}
				}
			}
		}

		for (int i = 0; i < rainbows.size; i++) {
			if (!Tools.jumpQuality[0]) break;
			rainbows.get(i).render();
		}

		box.render();

		// Level boxes are drawn opaque in layers: floors, walls, wood, then obstacles on top.
		Art.spriteBatch.disableBlending();
		for (int i = 0; i < boxes.size; i++) {
			if (boxes.get(i).isFloor) boxes.get(i).render();
		}
		for (int i = 0; i < boxes.size; i++) {
			if (boxes.get(i).isWall) boxes.get(i).render();
		}
		for (int i = 0; i < boxes.size; i++) {
			if (boxes.get(i).isWood) boxes.get(i).render();
		}
		for (int i = 0; i < boxes.size; i++) {
			if (!boxes.get(i).isFloor && !boxes.get(i).isWall && !boxes.get(i).isWood) boxes.get(i).render();
		}

		for (int i = 0; i < floors.size; i++) {
			floors.get(i).render();
		}

		Art.spriteBatch.enableBlending();
		for (int i = 0; i < sparkles.size; i++) {
			if (!Tools.jumpQuality[0]) break;
			sparkles.get(i).render();
		}

		// HUD pass in the fixed screen projection; text is drawn with the batch rotated 90
		// degrees, and the batch is ended before each rotateSpritebatch and begun after it.
		Art.spriteBatch.end();
		Art.spriteBatch.getProjectionMatrix().setToOrtho2D(0, Tools.HEIGHT, Tools.WIDTH, -Tools.HEIGHT);
		Art.spriteBatch.begin();
		Art.pause.draw(Art.spriteBatch);

		String txt;
		if (gameOver) {
			Art.fullAlpha.setColor(0f, 0f, 0f, 0.7f);
			Art.fullAlpha.setPosition(0, 0);
			Art.fullAlpha.draw(Art.spriteBatch);

			Art.spriteBatch.end();
			Art.rotateSpritebatch(90f);
			Art.spriteBatch.begin();

			// Game over shows the score, or the death count in mode 0.
			txt = Language.jumpScored.replace("%s", String.valueOf(noDeathScore));
			if (mode == 0) {
				txt = Language.jumpDeaths.replace("%s", String.valueOf(deaths));
			}
			Art.drawCenterText(0, -140, txt, Tools.HEIGHT, 0.8f, 1f, 1f, 0f);
		} else {
			Art.spriteBatch.end();
			Art.rotateSpritebatch(90f);
			Art.spriteBatch.begin();

			String txt1 = "";
			// The best score is shown only when stored (not the -1 or MAX_VALUE defaults); nonstop
			// mode always labels it, showing "none" for -1.
			if (bestScore != Integer.MAX_VALUE && bestScore >= 0) txt1 = " - " + Language.bestScore + " " + bestScore;
			if (nonStopMode) {
				txt1 = " " + Language.relentless + " " + Language.bestScore + " " + bestScore;
				if (bestScore == -1) {
					txt1 = " " + Language.relentless + " " + Language.bestScore + " " + Language.none;
				}
				if (darky == 1) {
					txt1 += " - " + Language.score + " " + noDeathScore;
				}
			}

			if (!replayMode) {
				Art.drawText(80, -470, Language.level + " " + level + "/" + jWorld.levels.size + txt1, 0.5f, 1f, 1f, 1f);
			}
			if (helpStep >= 0 && started) {
				helpTime++;
				if (helpStep == 1 || helpStep == 3) {
					Art.drawCenterText(0, -420, Language.helpJump[helpStep], Tools.HEIGHT, 0.5f, 1f, 1f, 0f);
				}
				// Blinks on an 80-call cycle: shown for the first 40 of every 80 render calls.
				if (helpTime % 80 < 40) {
					Art.drawCenterText(0, -290, Language.howToPlay, Tools.HEIGHT, 0.8f, 1f, 1f, 0f);
				}
			} else if (!started) {
				helpTime++;
				if (helpTime % 80 < 40) {
					Art.drawCenterText(0, -290, Language.touchToStart, Tools.HEIGHT, 0.8f, 1f, 1f, 1f);
				}
			}
			if (backFromPause > 0) {
				// Seconds at 30 ticks each, rounded up: 90 shows 3, 61 shows 3, 60 shows 2.
				Art.drawCenterText(0, -290, String.valueOf((int) Math.ceil(backFromPause / 30f)), Tools.HEIGHT, 1f, 1f,
						1f, 1f);
			}
		}
		Art.spriteBatch.end();

		// The ability caption, names joined by " & ", shows before the first press and while time
		// is positive, and is hidden during game over.
		if (started && (time <= 0 || gameOver)) {

		} else {
			Art.rotateSpritebatch(90f);
			Art.spriteBatch.begin();
			txt = "";
			if (highJump) txt += Language.highJump;
			if (longJump) {
				if (txt.length() > 0) txt += " & ";
				txt += Language.longJump;
			}
			if (doubleJump) {
				if (txt.length() > 0) txt += " & ";
				txt += Language.doubleJump;
			}
			if (pressionJump) {
				if (txt.length() > 0) txt += " & ";
				txt += Language.pressionJump;
			}
			if (gravityJump) {
				if (txt.length() > 0) txt += " & ";
				txt += Language.gravityJump;
			}
			Art.fontScale(1f);
			BitmapFont.TextBounds tb = Art.font.getBounds(txt);
			// Centred across HEIGHT because the text is drawn rotated.
			float x = (Tools.HEIGHT >> 1) - tb.width / 2f;
			Art.drawText((int) x, -210, txt, 1f, 1f, 1f, 0.3f);
			Art.spriteBatch.end();
			Art.rotateSpritebatch(0f);
		}

		Art.rotateSpritebatch(0f);
	}

	/**
	 * Draws one replay frame with the sprite picked by its 8.8 fixed-point frame, 5% larger than
	 * the body and rotated from radians to degrees; returns false when any step throws, e.g. a
	 * frame index beyond the skin's array, so the caller can retry with defaults.
	 */
	private boolean drawPlayer(ReplayFrame r, float x, float y, float alpha) {
		try {
			Art.player[Art.SKIN][r.frame >> 8].setSize(r.width * 1.05f, r.height * 1.05f);
			Art.player[Art.SKIN][r.frame >> 8].setOrigin(r.width / 2f, r.height / 2f);
			Art.player[Art.SKIN][r.frame >> 8].setColor(r.color[0], r.color[1], r.color[2], alpha);
			Art.player[Art.SKIN][r.frame >> 8].setPosition(x - Art.player[Art.SKIN][r.frame >> 8].getWidth() / 2f, y
					- Art.player[Art.SKIN][r.frame >> 8].getHeight() / 2f);
			Art.player[Art.SKIN][r.frame >> 8].setRotation((float) Math.toDegrees(r.angle));
			Art.player[Art.SKIN][r.frame >> 8].draw(Art.spriteBatch);
		} catch (Exception ee) {
			return false;
		}
		return true;
	}

	/**
	 * Returns to lane 0 of the same level with deaths cleared, sliding the camera only if not
	 * already there. When recording, the run so far becomes a replay and a new one starts, keeping
	 * one replay per corpse created just before.
	 */
	public void restartFromStart() {
		if (line > 0) smoothScroll = 20f / zoom;
		line = 0;
		resetBox();
		Art.reloadPlayer();
		deaths = 0;
		if (registerReplay) {
			replays.add(currentReplay);
			currentReplay = new Array<ReplayFrame>();
		}
	}

	/**
	 * Nonstop restart: the relentless record keeps the highest noDeathScore per world and profile
	 * (default 0); level 1 is then rebuilt with its lanes, nightAim set as if one level were done,
	 * e.g. 0.95 with 10 levels.
	 */
	public void goToFirstLevel() {
		if (line > 0) smoothScroll = 20f / zoom;
		line = 0;
		level = 0 + 1;
		int rec = TapNcrashApp.prefs.getInteger(worldToLoad + "-relentless" + "-" + TapNcrashApp.profile, 0);
		if (noDeathScore > rec) {
			TapNcrashApp.prefs.putInteger(worldToLoad + "-relentless" + "-" + TapNcrashApp.profile, noDeathScore);
			TapNcrashApp.prefs.flush();
		}
		noDeathScore = 0;
		nightAim = 1f - 0.5f * (1f / jWorld.levels.size);
		clearDeadBodies();
		loadLevel(level - 1);
		loadLines();
		resetBox();
		Art.reloadPlayer();
	}

	/**
	 * nightAim drops linearly with progress, computed before level is incremented: after level 5
	 * of 10 it is 1 - 0.5*0.5 = 0.75. loadLines follows loadLevel because the lane set depends on
	 * the gravityJump flag loadLevel just read.
	 */
	public void gotoNextLevel() {
		smoothScroll = 20f / zoom;
		line = 0;
		nightAim = 1f - 0.5f * (level / (float) jWorld.levels.size);
		level++;
		clearDeadBodies();
		time = 120;
		loadLevel(level - 1);
		loadLines();
		resetBox();
	}

	/**
	 * Handles the reset flag after the step: sparkles at the fatal contact point, a death, a boom
	 * sound and, in nonstop mode with darky 0, a per-level count (level is one-based, hence level
	 * - 1).
	 */
	public void killPlayer() {

		int x = (int) (expPoint.x / scale);
		int y = (int) (expPoint.y / scale);
		for (int i = 0; i < 20; i++) {
			if (!Tools.jumpQuality[0]) break;
			sparkles.add(new Sparkle(x << 8, y << 8, 0.01f, Tools.LEFT));
		}
		deaths++;
		Sounds.play(Sounds.boom[MathUtils.random(2)]);
		if (nonStopMode) {
			if (darky == 0) deathPerLevel[level - 1]++;
		}
		if (Tools.jumpQuality[0]) {
			if (!(darky == 1 && nonStopMode)) createDeadPlayer();
		}
		// The current vertical scroll, computed as in render, is stored so render can slide from
		// it over 10 ticks.
		float scrollY = (box.body.getPosition().y / scale) + Tools.HEIGHT / (zoom * 2);
		if (scrollY < Tools.HEIGHT / zoom) scrollY = Tools.HEIGHT / zoom;
		else if (scrollY > Tools.HEIGHT) {
			scrollY = Tools.HEIGHT;
		}
		smoothScrollYFrom = (int) scrollY;
		smoothScrollY = 10f;
		// darky 0 only respawns at the lane start. With darky 1, nonstop ends on the end screen
		// once noDeathScore beats the best; otherwise normal play restarts from lane 0 with broken
		// wood rebuilt, and nonstop returns to level 1.
		if (darky == 0) {
			resetBox();
		} else {
			if (nonStopMode && noDeathScore > bestScore) {
				TapNcrashApp.setScreenDisposeChoice(new EndLevelScreen(this), false);
				return;
			}
			if (!nonStopMode) {
				restartFromStart();
				recreateBoxes();
			} else {
				goToFirstLevel();
			}
		}

		// In mode 1 any death ends the game; update then waits for a release after 60 ticks.
		if (mode == 1) {
			gameOver = true;
		}
	}

	@Override
	public void dispose() {
		// Bodies are destroyed before the world that owns them is disposed.
		destroyBodies();
		world.dispose();
		renderer.dispose();
	}

	public void clearDeadBodies() {
		// Tolerates a call before init has created deadPlayers.
		if (deadPlayers != null) {
			for (int i = 0; i < deadPlayers.size; i++) {
				world.destroyBody(deadPlayers.get(i).body);
			}
			deadPlayers.clear();
		}
	}

	/**
	 * Spawns a cloud over a random lane at x 160*lane - 32, in 8.8 fixed point; non-random clouds
	 * start below the view (-256) or at HEIGHT, random ones anywhere in 0..HEIGHT. Speed is
	 * 32..128 fixed-point units, pointing down whenever y is above 0.
	 */
	public void addCloud(boolean random) {

		int line = Tools.randMinMax(0, 3);
		int x = 160 * line - 32;
		x = x << 8;
		int i = (Tools.randMinMax(0, 11) < 5 ? -256 : Tools.HEIGHT);
		int y = (random ? Tools.randMinMax(0, Tools.HEIGHT) : i) << 8;
		int vy = Tools.randMinMax(32, 128);
		if (y > 0) vy = -vy;
		clouds.add(new Cloud(x, y, 0, vy, Tools.randMinMax(0, 4)));
	}

	/**
	 * Base speeds 3 along the lane and 3.5 outward; highJump gives 4.55 outward and 2.25 along,
	 * pressionJump 4.55 outward only. Art.SKIN is clamped into the player array's range before it
	 * indexes the rainbow sprites.
	 */
	public void loadJumpStyle() {
		speed = 3f;
		jumpSpeed = 3.5f;

		angleImpulse = 0.0021f;
		if (highJump) {
			jumpSpeed *= 1.3f;
			speed *= 0.75f;
		} else if (pressionJump) {
			jumpSpeed *= 1.3f;
		}
		numJump = 0;
		if (Art.SKIN < 0 || Art.SKIN >= Art.player.length) Art.SKIN = 0;
		if (highJump)
			Art.rainbow[Art.SKIN].setSize(12, 4);
		else
			Art.rainbow[Art.SKIN].setSize(12, 5);
	}

	@Override
	public void init() {
		canWork = false;
		Sounds.stop(Sounds.lvlSelect);
		Sounds.stop(Sounds.lvlSelectDarky);
		TapNcrashApp.droidInterface.showAds(false);
		backFromPause = 0;
		lines = new Array<Body>();
		input = new SimpleScreenInput();
		started = false;
		// Best score key is per world, level and profile, or per world and darky in nonstop mode;
		// -1 means no score yet.
		String wld = worldToLoad + "-" + lvl + "-" + TapNcrashApp.profile;
		if (nonStopMode) if (darky == 0) wld = "oldScore_" + worldToLoad + "-12";
		else wld = "oldScore_" + worldToLoad + "-13";
		bestScore = TapNcrashApp.prefs.getInteger(wld, -1);
		registerReplay = false;
		// Replays are recorded only outside nonstop mode with darky 1.
		if (!nonStopMode && darky == 1) registerReplay = true;

		Gdx.input.setInputProcessor(input);
		// Gravity pulls along negative x, toward each lane's wall, while runs go along y; the
		// world must exist before loadLevel builds bodies into it.
		world = new World(new Vector2(-9, 0), false);
		world.setContactListener(this);
		renderer = new MyBox2DDebugRenderer(scale);
		sparkles = new Array<Sparkle>();
		smokes = new Array<Smoke>();
		clouds = new Array<Cloud>();
		rainbows = new Array<Rainbow>();
		deadPlayers = new Array<BoxPlayer>();
		zoom = TapNcrashApp.prefs.getFloat("zoomLevel-" + TapNcrashApp.profile, 1f);
		lastZoom = zoom;
		rainbowTime = 0;
		rainbowOffset = 0;
		rainbowDir = 1;
		helpStep = 0;
		helpTime = 0;
		reset = false;
		touchFloor = false;
		speed = 3f;
		jumpSpeed = 3.5f;
		// level is one-based; loadLevel takes level - 1.
		level = lvl + 1;
		deaths = 0;
		doubleJump = false;
		highJump = false;
		longJump = false;
		pressionJump = false;
		gravityJump = false;

		gameOver = false;
		numJump = 0;
		time = 120;
		grassTimer = 0;
		smoothScroll = 0;
		smoothScrollY = 0;
		smoothScrollYFrom = 0;
		noDeathScore = 0;
		nightAim = 1f;
		nightComing = 1f;
		replays = new Array<Array<ReplayFrame>>();
		currentReplay = new Array<ReplayFrame>();
		replayMode = false;
		waitReplay = 0;
		line = 0;

		boxes = new Array<Box>();

		if (!TapNcrashApp.enableHelp || worldToLoad > 1) helpStep = -1;
		if (worldToLoad == 1 && level > 1) helpStep = -1;
		helpStep = -1;

		for (int i = 0; i < 3; i++) {
			addCloud(true);
		}
		canJump = true;
		jWorld = new JumpWorld("wld" + worldToLoad);
		loadLevel(level - 1);
		loadLines();
		// Sized from jWorld, so it must follow the world load.
		deathPerLevel = new int[jWorld.levels.size];
		resetDeathPerLevel();
		loadJumpStyle();
		Art.reloadPlayer();
		resetBox();
		Art.initJump();
		// Signals through canWork that the screen is fully built.
		canWork = true;
	}

	/**
	 * Lane walls are full-height vertical edges at x 320, 160 and 1, reaching 30 pixels past both
	 * ends. gravityJump adds opposite walls at 470, about 307 and about 147 (slightly slanted) for
	 * when gravity points to +x. Tools.UP as Integer userData is how beginContact recognises them.
	 */
	private void loadLines() {
		if (lines != null && lines.size > 0) {
			for (int i = 0; i < lines.size; i++) {
				world.destroyBody(lines.get(i));
			}
		}
		lines = new Array<Body>();
		addLine(new Vector2(320, -30), new Vector2(320, Tools.HEIGHT + 30), Tools.UP);
		addLine(new Vector2(160, -30), new Vector2(160, Tools.HEIGHT + 30), Tools.UP);
		addLine(new Vector2(1, -30), new Vector2(1, Tools.HEIGHT + 30), Tools.UP);
		if (gravityJump) {
			addLine(new Vector2(470, 0), new Vector2(470, Tools.HEIGHT), Tools.UP);
			addLine(new Vector2(305, 0), new Vector2(310, Tools.HEIGHT), Tools.UP);
			addLine(new Vector2(145, 0), new Vector2(150, Tools.HEIGHT), Tools.UP);
		}
	}

	private void resetDeathPerLevel() {
		for (int i = 0; i < deathPerLevel.length; i++)
			deathPerLevel[i] = 0;
	}

	/**
	 * 21 floor rows per lane every 40 pixels from -20 to 780, at x 307, 147 and -13, the middle
	 * lane's flag set; grass is scattered every 8 pixels along each lane at random.
	 */
	private void loadFloor() {
		floors = new Array<Floor>();
		for (int i = -20; i < 800; i += 40) {
			floors.add(new Floor(320 - 13, i, 0, false));
			floors.add(new Floor(160 - 13, i, 0, true));
			floors.add(new Floor(-13, i, 0, false));
		}

		grasses = new Array<Grass>();
		for (int i = 0; i < 800; i += 8) {
			if (Tools.randMinMax(0, 4) == 0) grasses.add(new Grass(320, i, Tools.randMinMax(0, 4)));
			if (Tools.randMinMax(0, 4) == 0) grasses.add(new Grass(160, i, Tools.randMinMax(0, 4)));
			if (Tools.randMinMax(0, 4) == 0) grasses.add(new Grass(0, i, Tools.randMinMax(0, 4)));
		}
	}

	/**
	 * Destroys the previous obstacles, builds the level's bodies, whose userData must be Box,
	 * snapshots wood in pixels, then reads the ability flags and reloads jump style and floors.
	 * Lane walls are not rebuilt here; loadLines does that.
	 */
	private void loadLevel(int lvl) {
		cleanBodies();
		boxes.clear();
		Array<Body> bodies = jWorld.levels.get(lvl).build(world);
		for (int i = 0; i < bodies.size; i++) {
			boxes.add((Box) bodies.get(i).getUserData());
		}

		boxesRef = new Array<SimpleBox>();
		for (int i = 0; i < boxes.size; i++) {
			Box b = boxes.get(i);
			if (b.isWood) {
				boxesRef.add(new SimpleBox(b.width, b.height, b.body.getPosition().x / scale, b.body.getPosition().y / scale,
						b.isFloor, b.isWall, b.isWood, b.angle));
			}
		}

		bodies.clear();
		doubleJump = jWorld.levels.get(lvl).doubleJump;
		highJump = jWorld.levels.get(lvl).highJump;
		longJump = jWorld.levels.get(lvl).longJump;
		pressionJump = jWorld.levels.get(lvl).pressionJump;
		gravityJump = jWorld.levels.get(lvl).gravityJump;
		loadJumpStyle();
		loadFloor();
	}

	/**
	 * Removes only wood boxes, body and list entry, re-checking the shifted index.
	 */
	public void cleanWoodBodies() {
		if (this.boxes != null) {
			for (int i = 0; i < this.boxes.size; i++) {
				if (this.boxes.get(i).isWood) {
					world.destroyBody(this.boxes.get(i).body);
					boxes.removeIndex(i);
					i--;
				}
			}
		}
	}

	public void cleanBodies() {
		if (boxes != null) {
			for (int i = 0; i < boxes.size; i++) {
				world.destroyBody(boxes.get(i).body);
			}
			boxes.clear();
		}
	}

	/**
	 * A mirrored player is flipped back before its body goes, as in resetBox.
	 */
	public void destroyBodies() {
		cleanBodies();
		if (box != null && box.body != null) {
			world.destroyBody(box.body);
			if (box.flippedX) box.flip();
		}
	}

	/**
	 * Static grass stays; only its particles, smoke and sparkles are cleared.
	 */
	public void clearEffects() {
		smokes.clear();
		for (int i = 0; i < grasses.size; i++) {
			if (grasses.get(i).particule) {
				grasses.removeIndex(i);
				i--;
			}
		}
		sparkles.clear();
	}

	/**
	 * start and end are scaled in place to world units; one static edge fixture with full
	 * friction, no bounce and category 1, tagged with userData.
	 */
	private void addLine(Vector2 start, Vector2 end, int userData) {
		start.mul(scale);
		end.mul(scale);
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.StaticBody;
		Body groundBody = world.createBody(bd);
		lines.add(groundBody);
		EdgeShape groundEdge = new EdgeShape();
		groundEdge.set(start, end);
		FixtureDef def = new FixtureDef();
		def.shape = groundEdge;
		def.density = 1f;
		def.friction = 1f;
		def.restitution = 0;
		def.filter.categoryBits = 1;
		groundBody.createFixture(def);
		groundEdge.dispose();
		groundBody.setUserData(userData);
	}

	/**
	 * Live player: category 1, mask 1. Corpse: category 2, mask 1, bouncier with friction, so it
	 * hits lane walls (default mask) but not the player or other corpses, whose mask 1 excludes
	 * category 2. BoxPlayer is always 16×16 whatever the size arguments.
	 */
	public Body createBox(int x, int y, int width, int height, boolean dead) {
		PolygonShape box = new PolygonShape();
		box.setAsBox((width / 2f) * scale, (height / 2f) * scale);
		FixtureDef fd = new FixtureDef();
		fd.shape = box;
		fd.restitution = 0;
		fd.friction = 0;
		fd.density = 1;

		fd.filter.categoryBits = 1;
		fd.filter.maskBits = 1;
		if (dead) {
			fd.restitution = 0.2f;
			fd.friction = 0.8f;
			fd.filter.categoryBits = 2;
			fd.filter.maskBits = 1;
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

	/**
	 * Wood is removed then rebuilt from boxesRef; the stored angle is degrees, converted to
	 * radians for setTransform.
	 */
	public void recreateBoxes() {
		cleanWoodBodies();
		for (int i = 0; i < boxesRef.size; i++) {
			int x = (int) boxesRef.get(i).x;
			int y = (int) boxesRef.get(i).y;
			int width = boxesRef.get(i).width;
			int height = boxesRef.get(i).height;
			boxes.add(createFixedBox(x, y, width, height, boxesRef.get(i).isWall, boxesRef.get(i).isFloor,
					boxesRef.get(i).isWood));
			boxes.get(boxes.size - 1).body.setTransform(scale * x, scale * y, (float) Math.toRadians(boxesRef.get(i).angle));
			boxes.get(boxes.size - 1).angle = boxesRef.get(i).angle;
		}
	}

	/**
	 * Static body with default collision filter; the Box flags decide how beginContact treats it.
	 */
	public Box createFixedBox(int x, int y, int width, int height, boolean isWall, boolean isFloor, boolean isWood) {
		PolygonShape box = new PolygonShape();
		box.setAsBox((width / 2f) * scale, (height / 2f) * scale);
		FixtureDef fd = new FixtureDef();
		fd.shape = box;
		fd.restitution = 0;
		fd.friction = 0;
		fd.density = 1;

		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.StaticBody;
		bd.position.x = x * scale;
		bd.position.y = y * scale;
		Body body = world.createBody(bd);
		body.createFixture(fd);
		box.dispose();
		Box b = new Box(width, height, body);
		b.isWall = isWall;
		b.isFloor = isFloor;
		b.isWood = isWood;
		body.setUserData(b);
		return b;
	}

	/**
	 * The corpse copies the player's velocity, spin and angle, so it continues the fatal motion.
	 */
	public void createDeadPlayer() {
		int x = (int) (box.body.getPosition().x / scale);
		int y = (int) (box.body.getPosition().y / scale);
		Body b = createBox(x, y, playerSize, playerSize, true);
		deadPlayers.add((BoxPlayer) b.getUserData());
		b.setLinearVelocity(box.body.getLinearVelocity());
		b.setAngularVelocity(box.body.getAngularVelocity());
		b.setTransform(b.getPosition(), box.body.getAngle());
	}

	/**
	 * Spawn x 328 - line*160 gives 328, 168 and 8, 8 pixels outside each wall, half the player's
	 * size. Gravity returns to -9 because gravity mode may have flipped it.
	 */
	public void resetBox() {
		if (box != null && box.body != null) {
			world.destroyBody(box.body);
			if (box.flippedX) box.flip();
		}
		world.setGravity(new Vector2(-9, 0));
		int y = 0;
		int v = 1;
		if (line == 1) {
			y = 800;
			v = -1;
		}
		box = (BoxPlayer) createBox(328 - line * 160, y, playerSize, playerSize, false).getUserData();
		box.body.setLinearVelocity(new Vector2(0, speed * v));
		numJump = 0;
		canJump = true;
		jumpInvert = false;
	}

	/**
	 * On landing the body is rebuilt at its current position with angle 0, standing a tumbling
	 * player upright; setTransform overrides createBox's spawn point. Outside gravity mode gravity
	 * and lane speed are reset; in gravity mode velocity is kept.
	 */
	public void resetBoxEx() {
		if (!gravityJump) world.setGravity(new Vector2(-9, 0));
		Vector2 v2 = box.body.getLinearVelocity();
		Vector2 pos = box.body.getPosition();
		world.destroyBody(box.body);
		int y = 0;
		int v = 1;
		if (line == 1) {
			y = 800;
			v = -1;
		}
		boolean flippedX = box.flippedX;
		box = (BoxPlayer) createBox(328 - line * 160, y, playerSize, playerSize, false).getUserData();
		box.flippedX = flippedX;
		if (!gravityJump)
			box.body.setLinearVelocity(new Vector2(0, speed * v));
		else
			box.body.setLinearVelocity(v2);
		box.body.setTransform(pos, 0f);
		box.sndStep = -1;
		numJump = 0;
		canJump = true;
		jumpInvert = false;
	}

	@Override
	public boolean canWork() {
		return canWork;
	}

	/**
	 * Lane-wall contacts (Integer userData) count as landing only for the live player moving
	 * toward the wall (x velocity below 0), or in any direction in gravity mode.
	 */
	@Override
	public void beginContact(Contact c) {
		Body b1 = c.getFixtureA().getBody();
		Body b2 = c.getFixtureB().getBody();

		if (b1.getUserData() instanceof Integer && b2.getUserData() instanceof BoxPlayer) {
			BoxPlayer b = (BoxPlayer) b2.getUserData();
			if (b.dead == false) {
				if (b2.getLinearVelocity().x < 0 || gravityJump) {
					canJump = true;
					touchFloor = true;
					numJump = 0;
					jumpInvert = false;
				}
			}
		} else if (b2.getUserData() instanceof Integer && b1.getUserData() instanceof BoxPlayer) {
			BoxPlayer b = (BoxPlayer) b1.getUserData();
			if (b.dead == false) {
				if (b1.getLinearVelocity().x < 0 || gravityJump) {
					canJump = true;
					touchFloor = true;
					numJump = 0;
					jumpInvert = false;
				}
			}
		}

		BoxPlayer b = null;
		Box bb = null;
		if (b1.getUserData() instanceof Box && b2.getUserData() instanceof BoxPlayer) {
			b = (BoxPlayer) b2.getUserData();
			bb = (Box) b1.getUserData();
		} else if (b1.getUserData() instanceof BoxPlayer && b2.getUserData() instanceof Box) {
			b = (BoxPlayer) b1.getUserData();
			bb = (Box) b2.getUserData();
		}
		// Box contacts: walls force a rebound jump; wood does too and starts breaking; floors land
		// like walls; any other box kills, recording the first world contact point for the
		// explosion.
		if (b != null && bb != null && !b.dead) {
			if (bb.isFloor || bb.isWall || bb.isWood) {
				if (bb.isWall) {
					jumpInvert = true;
					canJump = false;
					numJump = 0;
					bb.frame = 0;
					bb.canUpdate = true;
				} else if (bb.isWood) {
					jumpInvert = true;
					canJump = false;
					numJump = 0;
					// The frame is reset only on the first hit, so repeated hits do not restart
					// the break animation.
					if (!bb.canUpdate) {
						bb.frame = 0;
					}
					bb.canUpdate = true;
				} else if (bb.isFloor) {
					if (b.body.getLinearVelocity().x < 0 || gravityJump) {
						canJump = true;
						touchFloor = true;
						numJump = 0;
						jumpInvert = false;
					}
				}
			} else {
				reset = true;
				expPoint = c.getWorldManifold().getPoints()[0];
			}
		}
	}

	@Override
	public void endContact(Contact arg0) {
	}

	/**
	 * Installs a fresh input processor, dropping any pending presses.
	 */
	@Override
	public void setInput() {
		input = new SimpleScreenInput();
		Gdx.input.setInputProcessor(this.input);
	}

	@Override
	public void minit() {

	}

	@Override
	public void postSolve(Contact arg0, ContactImpulse arg1) {

	}

	@Override
	public void preSolve(Contact arg0, Manifold arg1) {

	}

	@Override
	public Object getInput() {
		return input;
	}
}
