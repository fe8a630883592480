/*
 * Runs the world-select menu as a small Box2D scene: a 16-pixel player box rides up and down three
 * vertical ground edges while the camera, clouds, grass, smoke and rainbow trail follow it. init
 * builds the world, edges, floor decor and box, and update then advances input, physics, lane
 * changes and effects each frame before render draws them. The first lap is a fast sweep at speed
 * 20. When the box leaves the third lane, loadJumpStyle drops speed to 3, and every "speed < 4"
 * branch then treats the menu as settled, enabling taps, icon fade-in and automatic hops. Lanes
 * are counted by line (0, 1, 2).
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

public class JumpWorldSelectScreen implements Screen, ContactListener {

	public static float zoom;
	/**
	 * Pixels-to-metres factor for Box2D: 64 pixels make one metre, so positions are divided by
	 * scale to get pixels back.
	 */
	public static float scale = 1 / 64.0F;

	/**
	 * Vertical speed along the current lane; values above 4 mark the intro sweep and values below
	 * 4 the interactive menu.
	 */
	public float speed;

	public BoxPlayer box;

	public ArrayList<Box> boxes;

	public boolean touchFloor;

	World world;

	private boolean canWork = false;
	private SimpleScreenInputNoMultitouch input = new SimpleScreenInputNoMultitouch();

	private JumpWorld jWorld;

	/**
	 * Current lane index: 0 at the right edge moving up, 1 in the middle moving down, 2 at the
	 * left edge moving up.
	 */
	public int line;
	public boolean canJump;

	private ArrayList<Smoke> smokes;
	private ArrayList<Cloud> clouds;
	public ArrayList<Grass> grasses;
	public int grassTimer;

	/**
	 * Countdown of update ticks for the horizontal camera glide after a lane change; physics is
	 * paused while it is positive.
	 */
	private float smoothScroll;
	private float smoothScrollY;
	private int smoothScrollYFrom;

	private int rainbowTime;
	private int rainbowOffset;
	private int rainbowDir;
	private ArrayList<Rainbow> rainbows;

	/**
	 * Animation frame held in 8.8 fixed point; frameSkin >> 8 is the index into the player sprite
	 * array.
	 */
	private int frameSkin;
	private int frameDirSkin;

	private float zoomTutorial;
	private boolean showTutorial;
	private int tutoSlide;

	private int timeBlink;

	private ArrayList<WorldBg> worldBgs;
	private boolean putWorldBgOver;

	public float jumpSpeed;
	private float angleImpulse;

	public ArrayList<Floor> floors;

	private float alphaQuality;

	public boolean dontMove;

	@Override
	public void setInput() {
		Gdx.input.setInputProcessor(input);
	}

	@Override
	public void minit() {

	}

	private String completions[];
	public boolean fadeText;

	public int time;

	/**
	 * Resets every per-visit field, builds a fresh physics world and decor, and sets canWork true
	 * only once everything exists.
	 */
	@Override
	public void init() {
		canWork = false;
		Gdx.input.setInputProcessor(input);

		frameDirSkin = 1;
		frameSkin = 0;

		int wldNum = 5;

		zoomTutorial = 0;
		showTutorial = false;
		tutoSlide = 0;

		// gamedata completions
		completions = new String[wldNum];
		for (int i = 0; i < wldNum; i++) {
			int wld = i + 1;
			completions[i] = Tools.completedPercentStars(wld, TapNcrashApp.profile) + " % ";
		}

		dontMove = false;
		fadeText = false;

		// Gravity points along negative x, so a box lying on a vertical edge is pulled against it
		// and a jump means a positive x velocity.
		Vector2 gravity = new Vector2(-9.0f, 0);
		world = new World(gravity, false);
		world.setContactListener(this);

		smokes = new ArrayList<Smoke>();
		clouds = new ArrayList<Cloud>();
		boxes = new ArrayList<Box>();
		rainbows = new ArrayList<Rainbow>();
		zoom = 1;

		rainbowTime = 0;
		rainbowOffset = 0;
		rainbowDir = 1;

		touchFloor = false;
		speed = 20.0f;
		jumpSpeed = 3.5f;

		time = 120;

		grassTimer = 0;
		smoothScroll = 0;
		smoothScrollY = 0;
		smoothScrollYFrom = 0;
		putWorldBgOver = false;

		line = 0;
		canJump = true;

		alphaQuality = 0.0f;
		timeBlink = 0;

		worldBgs = new ArrayList<WorldBg>();
		// Centres five 64-pixel tiles separated by 64-pixel gaps: they span 5*64 + 4*64 = 576
		// pixels, so ey is half of HEIGHT minus 576, and the tiles sit 128 pixels apart.
		int ey = (Tools.HEIGHT - wldNum * 64 - (wldNum - 1) * 64) >> 1;
		for (int i = 0; i < wldNum; i++) {
			int x = 198;
			int y = ey + i * 128;
			worldBgs.add(new WorldBg(x, y, i + 1, -1));
		}

		for (int i = 0; i < 3; i++)
			addCloud(true);

		// Three static edges running past both screen ends by 30 pixels, at x = 160, 320 and 1,
		// one per lane.
		addLine(new Vector2(160, -30), new Vector2(160, Tools.HEIGHT + 30),
				Tools.UP);
		addLine(new Vector2(320, -30), new Vector2(320, Tools.HEIGHT + 30),
				Tools.UP);
		addLine(new Vector2(1, -30), new Vector2(1, Tools.HEIGHT + 30),
				Tools.UP);

		loadFloor();
		resetBox();

		// art init
		Art.initJump();

		canWork = true;
	}

	/**
	 * Loads the named world and builds its first level; loadLevel needs jWorld, so this must run
	 * before it.
	 */
	public void initBodies(int world) {
		jWorld = new JumpWorld("wld" + world);
		loadLevel(0);
	}

	/**
	 * Places floor tiles every 40 pixels from -20 up to 780 on all three lanes, and scatters grass
	 * every 8 pixels with a random chance per lane and a random variant.
	 */
	private void loadFloor() {
		floors = new ArrayList<Floor>();

		for (int i = -20; i < 800; i += 40) {
			floors.add(new Floor(320 - 13, i, 0, false));
			floors.add(new Floor(160 - 13, i, 0, true));
			floors.add(new Floor(0 - 13, i, 0, false));
		}

		grasses = new ArrayList<Grass>();

		for (int i = 0; i < 800; i += 8) {
			if (Tools.randMinMax(0, 4) == 0)
				grasses.add(new Grass(320, i, Tools.randMinMax(0, 4)));
			if (Tools.randMinMax(0, 4) == 0)
				grasses.add(new Grass(160, i, Tools.randMinMax(0, 4)));
			if (Tools.randMinMax(0, 4) == 0)
				grasses.add(new Grass(0, i, Tools.randMinMax(0, 4)));
		}
	}

	/**
	 * Destroys the previous level's bodies and then rebuilds: each body returned by the level
	 * builder must carry a Box as user data, or the cast throws.
	 */
	public void loadLevel(int lvl) {
		cleanBodies();
		boxes.clear();

		ArrayList<Body> bodies = jWorld.levels.get(lvl).build(world);
		for (int i = 0; i < bodies.size(); i++)
			boxes.add((Box) bodies.get(i).getUserData());
		bodies.clear();
	}

	/**
	 * Removes every level box body from the physics world before clearing the list; a null list is
	 * skipped.
	 */
	public void cleanBodies() {
		if (boxes != null) {
			for (int i = 0; i < boxes.size(); i++)
				world.destroyBody(boxes.get(i).body);

			boxes.clear();
		}
	}

	public JumpWorldSelectScreen() {

	}

	/**
	 * Only the player box touching an edge (Integer user data) counts, and only while moving
	 * toward the edge (negative x velocity). This keeps the jump that pushes away from the edge
	 * from re-arming canJump as it leaves. Both fixture orders are checked because Box2D gives no
	 * order for A and B.
	 */
	@Override
	public void beginContact(Contact contact) {
		Body b1 = contact.getFixtureA().getBody();
		Body b2 = contact.getFixtureB().getBody();

		if (b1.getUserData() instanceof Integer && b2.getUserData() instanceof BoxPlayer) {
			if (b2.getLinearVelocity().x < 0) {
				canJump = true;
				touchFloor = true;
			}
		} else if (b2.getUserData() instanceof Integer && b1.getUserData() instanceof BoxPlayer) {
			if (b1.getLinearVelocity().x < 0) {
				canJump = true;
				touchFloor = true;
			}
		}
	}

	@Override
	public void endContact(Contact contact) {

	}

	/**
	 * Switches from the fast intro sweep to the slow menu motion. Update calls it only when speed
	 * exceeds 3, so it runs once, at the end of the first lap.
	 */
	public void loadJumpStyle() {
		speed = 3;
		jumpSpeed = 3.5f;
		angleImpulse = 0.0021f;
	}

	@Override
	public void update() {
		if (TapNcrashApp.droidInterface.isDesktop() && Gdx.input.isKeyPressed(Keys.ESCAPE))
			TapNcrashApp.setScreen(new JumpTitleScreen());

		// Plays the twit sound on every update while this screen is the active one.
		if (TapNcrashApp.screen instanceof JumpWorldSelectScreen) {

			Sounds.playTwit();
		}

		// During the fast sweep on the first lane, the slide sound plays while the box is still
		// within 10 pixels of the bottom.
		if (!dontMove && line == 0 && speed > 4.0f && box.body.getPosition().y
				/ scale < 10.0f) {
			Sounds.play(Sounds.slideScreen);
		}

		// Tutorial opacity rises by 0.1 per update (about 10 ticks) when shown and falls by 0.05
		// (about 20 ticks) when hidden, clamped to 0..1.
		if (showTutorial) {
			zoomTutorial += 0.1f;
			if (zoomTutorial > 1.0f)
				zoomTutorial = 1.0f;
		} else if (!showTutorial) {
			zoomTutorial -= 0.05f;
			if (zoomTutorial < 0.0f)
				zoomTutorial = 0.0f;
		}

		// Icons and labels fade in at 0.02 per tick once the menu is slow, so reaching full
		// opacity takes 50 updates.
		if (speed < 4.0f && alphaQuality < 1.0f) {
			alphaQuality += 0.02f;
			if (alphaQuality > 1.0f)
				alphaQuality = 1.0f;
		}

		// input
		if (input.justDown) {
			input.justDown = false;

			// Taps are ignored during the fast sweep. Only the first matching target in this chain
			// reacts to a tap.
			if (speed < 4.0f) {
				// While the tutorial is open a tap only advances the slide; past the last slide it
				// closes and rewinds. The early return skips the rest of this update.
				if (showTutorial) {
					tutoSlide++;
					zoomTutorial = 0;

					if (tutoSlide == Art.tutorial.length) {
						showTutorial = false;
						tutoSlide = 0;
					}
					return;
				} else if (Tools.pointInSprite(input.x, input.y,
						Art.quality[0])) {
					// Quality flags are saved under keys that include the profile, so each profile
					// keeps its own settings; flush writes them at once.
					Tools.jumpQuality[0] = !Tools.jumpQuality[0];
					TapNcrashApp.prefs.putBoolean("jumpQuality0-" + TapNcrashApp.profile,
							Tools.jumpQuality[0]);
					TapNcrashApp.prefs.flush();
				} else if (Tools.pointInSprite(input.x, input.y,
						Art.quality[1])) {
					Tools.jumpQuality[1] = !Tools.jumpQuality[1];
					TapNcrashApp.prefs.putBoolean("jumpQuality1-" + TapNcrashApp.profile,
							Tools.jumpQuality[1]);
					TapNcrashApp.prefs.flush();
				} else if (Tools.pointInSprite(input.x, input.y,
						Art.flags[0]) || Tools
						.pointInSprite(input.x, input.y, Art.flags[1])) {
					// Toggles between languages 0 and 1 and reloads the translated strings.
					Language.language = 1 - Language.language;
					TapNcrashApp.prefs.putInteger("language-" + TapNcrashApp.profile,
							Language.language);
					TapNcrashApp.prefs.flush();

					Language.loadTranslations();
				} else if (Tools.pointInSprite(input.x, input.y, Art.trophy)) {
					TapNcrashApp.setScreen(new JumpRankingScreen(this));
				} else if (Tools.pointInSprite(input.x, input.y, Art.help)) {
					showTutorial = true;
					zoomTutorial = 0.0f;
				} else if (Tools.pointInSprite(input.x, input.y, Art.sound)) {
					TapNcrashApp.SOUND = !TapNcrashApp.SOUND;
					if (!TapNcrashApp.SOUND)
						Sounds.stopAll();
					TapNcrashApp.prefs.putBoolean("SOUND", TapNcrashApp.SOUND);
					TapNcrashApp.prefs.flush();
				} else if (Tools.pointInZone(input.x, input.y, 17, 298, 64, 88)) {
					Art.nextSkin();
				} else if (Tools.pointInZone(input.x, input.y, 398, 272, 72, 273)) {
					TapNcrashApp.droidInterface.changeNick();
				} else {
					// A tap on a world tile opens that world's level select (worlds numbered from
					// 1) and returns, so nothing else in this update runs.
					for (int i = 0; i < worldBgs.size(); i++) {
						if (worldBgs.get(i).isTouched(input.x, input.y)) {
							TapNcrashApp.setScreen(new JumpLevelSelectScreen(i + 1, 0, this));
							return;
						}
					}
				}
			}
		}

		// Automatic random hop in menu mode: it pushes the box off the edge along +x while keeping
		// its lane speed, spins it one way or the other depending on the lane direction, and
		// leaves three smoke puffs behind. canJump stays false until beginContact sees the box
		// land again.
		if (speed < 4.0f && canJump && Tools.randMinMax(0, 30) == 0) {
			int y = (int) (box.body.getPosition().y / scale);
			int x = (int) (box.body.getPosition().x / scale);

			int lineDir = 1;
			if (line == 1)
				lineDir = -1;

			box.body.setLinearVelocity(
					new Vector2(jumpSpeed, speed * lineDir));
			box.body.applyAngularImpulse(
					angleImpulse * (line == 1 ? -1 : 1));

			// smokes
			for (int i = 0; i < 3; i++) {
				int _x = x - 10 + Tools.randMinMax(-5, 2);
				int _y = y + (i - 2) * 12 + Tools.randMinMax(-6, 6);
				smokes.add(new Smoke(_x, _y, 0.4f));
			}

			canJump = false;
		}

		// Keeps at least two clouds and adds more at random up to five.
		if (clouds.size() < 2
				|| clouds.size() < 5 && Tools.randMinMax(0, 200) == 0)
			addCloud(false);

		for (int i = 0; i < clouds.size(); i++) {
			clouds.get(i).update();

			// Cloud y is 8.8 fixed point. A cloud is dropped only once it has left the screen in
			// the direction it moves, above HEIGHT while rising or below -256 while falling; i--
			// makes up for the removal shift.
			if (clouds.get(i).y >> 8 > Tools.HEIGHT
					&& clouds.get(i).vy > 0) {
				clouds.remove(i);
				i--;
			} else if (clouds.get(i).y >> 8 < -256
					&& clouds.get(i).vy < 0) {
				clouds.remove(i);
				i--;
			}
		}

		for (int i = 0; i < grasses.size(); i++) {
			if (dontMove)
				break;

			grasses.get(i).update();

			// Fixed grass on the box's lane turns green and bends the way the box travels once the
			// box passes it. The x thresholds 280 and 100 tell the three lanes (0, 160, 320)
			// apart. Particle grass is removed once its scale reaches zero.
			if (!grasses.get(i).particule) {
				int y = (int) (box.body.getPosition().y / scale);
				int y2 = (int) grasses.get(i).y;
				int x = (int) grasses.get(i).x;

				if (y > grasses.get(i).y && y < grasses.get(i).y + 32) {
					if (line == 0) {
						if (x > 280 && y > y2) {
							grasses.get(i).green = true;
							grasses.get(i).blow(1);
						}
					} else if (line == 1) {
						if (x > 100 && x < 280 && y < y2 + 16) {
							grasses.get(i).green = true;
							grasses.get(i).blow(-1);
						}
					} else if (line == 2) {
						if (x < 100 && y > y2) {
							grasses.get(i).green = true;
							grasses.get(i).blow(1);
						}
					}
				}
			} else {
				if (grasses.get(i).scale <= 0) {
					grasses.remove(i);
					i--;
				}
			}
		}

		for (int i = 0; i < floors.size(); i++) {
			int y = (int) (box.body.getPosition().y / scale);
			int y2 = floors.get(i).y;
			int x = floors.get(i).x;

			// canUpdate latches true once the box has passed a floor tile on the current lane and
			// is never cleared here.
			if (!floors.get(i).canUpdate) {
				if (line == 0) {
					if (x > 280 && y > y2)
						floors.get(i).canUpdate = true;
				} else if (line == 1) {
					if (x > 100 && y < y2 + 48)
						floors.get(i).canUpdate = true;
				} else if (line == 2) {
					if (y > y2)
						floors.get(i).canUpdate = true;
				}
			}

			floors.get(i).update();
		}

		// Grass particles are thrown out only when the box is barely spinning, on every third tick
		// or at random. They are offset 16 pixels behind the box and given a mostly +x velocity:
		// vx 2 to 6, vy -3 to -1.
		if (Math.abs(box.body.getAngularVelocity()) < 0.3f) {
			box.update();

			if ((++grassTimer % 3 == 0) || Tools.randMinMax(0, 3) == 0) {
				int y = (int) (box.body.getPosition().y / scale) - 16;
				int x = (int) (box.body.getPosition().x / scale) - 16;

				// create grass particules
				float vx = Tools.randMinMax(-512, 512) / 256.0f + 4.0f;
				float vy = Tools.randMinMax(-256, 256) / 256.0f - 2.0f;

				grasses.add(
						new Grass(x, y, vx, vy, Tools.randMinMax(0, 4), 1, true));
				grasses.get(grasses.size() - 1).green = true;
			}
		}

		// Cleared before stepping so that only contacts during this step can set it through
		// beginContact.
		touchFloor = false;
		if (smoothScroll <= 0 && !dontMove) {
			world.step(TapNcrashApp.step, 10, 10);
		}

		// After a landing, the box is rebuilt in place with zero rotation and its lane velocity
		// restored, removing any spin left over from the hop.
		if (touchFloor)
			resetBoxEx();

		// The box leaves the top of lane 0 (800 pixels plus its width) and is respawned at the top
		// of lane 1 moving down. Sprites flip vertically here and again when lane 1 ends, but not
		// when lane 2 ends, so two flips per lap bring them back upright.
		if (line == 0 && box.body.getPosition().y > (box.width + 800) * scale) {
			line++;
			smoothScroll = 20.0f / zoom;

			// flip
			for (int i = 0; i < Art.player[Art.SKIN].length; i++)
				Art.player[Art.SKIN][i].flip(false, true);

			resetBox();
		} else if (line == 1 && box.body.getPosition().y < -box.width * scale) {
			smoothScroll = 20.0f / zoom;

			line++;

			// flip
			for (int i = 0; i < Art.player[Art.SKIN].length; i++)
				Art.player[Art.SKIN][i].flip(false, true);

			resetBox();
		} else if (line == 2
				&& box.body.getPosition().y > (box.width + 800) * scale) {
			smoothScroll = 20.0f / zoom;
			line = 0;
			time = 120;

			if (speed > 3)
				loadJumpStyle();

			resetBox();
		}

		for (int i = 0; i < smokes.size(); i++) {
			smokes.get(i).update();

			if (smokes.get(i).scale <= 0) {
				smokes.remove(i);
				i--;
			}
		}

		// flip screen
		if (smoothScroll > 0)
			smoothScroll--;
		if (smoothScrollY > 0)
			smoothScrollY--;

		// During the fast pass down lane 1 the world tiles ride with the box until it drops below
		// the centred stack's top. After that they stop being placed and update on their own.
		if (!putWorldBgOver) {
			int ey = (Tools.HEIGHT - worldBgs.size() * 64 - (worldBgs.size() - 1) * 64) >> 1;

			if (line == 1 && speed > 4.0f) {
				int _ey = (int) (box.body.getPosition().y / scale);
				if (_ey < ey)
					putWorldBgOver = true;
				else {
					for (int i = 0; i < worldBgs.size(); i++) {
						int y = _ey + i * 128;
						worldBgs.get(i).y = y;
					}
				}
			}
		} else {
			for (int i = 0; i < worldBgs.size(); i++)
				worldBgs.get(i).update();
		}

		// rainbows
		if (speed < 4.0f) {
			rainbowTime++;

			rainbowOffset += rainbowDir;
			// rainbowOffset swings between -1 and 1, so each new rainbow segment wobbles one pixel
			// left or right of the box.
			if (rainbowOffset < -1 || rainbowOffset > 1) {
				rainbowDir = -rainbowDir;
				rainbowOffset = rainbowOffset < 0 ? -1 : 1;
			}

			rainbows.add(new Rainbow((box.body.getPosition().x / scale)
					- 8.0f + rainbowOffset,
					(box.body.getPosition().y / scale) - 4));

			for (int i = 0; i < rainbows.size(); i++) {
				rainbows.get(i).update();

				if (rainbows.get(i).alpha <= 0) {
					rainbows.remove(i);
					i--;
				}
			}
		}

		// playerAnim
		frameSkin += frameDirSkin * 64;
		if (frameDirSkin > 0) {
			if ((frameSkin >> 8) >= Art.player[Art.SKIN].length) {
				frameSkin = (Art.player[Art.SKIN].length - 1) << 8;
				frameDirSkin = -frameDirSkin;
			}
		} else {
			if ((frameSkin >> 8) < 0) {
				frameSkin = 0;
				frameDirSkin = -frameDirSkin;
			}
		}

		// other
		timeBlink++;
	}

	@Override
	public void render() {
		// Camera x for the current lane, clamped to -10*zoom. With zoom 1 it is 0 - (line*160 +
		// 10), which the clamp lifts to -10 for every lane.
		float scrollX = Tools.WIDTH - Tools.WIDTH / zoom;
		scrollX -= line * 160 + (10 * zoom);
		if (scrollX < -10 * zoom)
			scrollX = -10 * zoom;

		// Blends from the previous lane's camera x by smoothScroll / (20/zoom), which goes from 1
		// down to 0. When the two targets match, diff is zero and the glide ends at once.
		if (smoothScroll > 0) {
			int prevLine = line - 1;
			if (prevLine < 0)
				prevLine = 2;

			float fromScroll = Tools.WIDTH - Tools.WIDTH / zoom;
			fromScroll -= prevLine * 160 + (10 * zoom);
			if (fromScroll < -10 * zoom)
				fromScroll = -10 * zoom;

			float diff = fromScroll - scrollX;
			float mul = smoothScroll / (20.0f / zoom);
			diff *= mul;
			scrollX += diff;
			if (Math.abs(diff) < 0.01f)
				smoothScroll = 0;
		}

		// Camera y follows the box, clamped between HEIGHT/zoom and HEIGHT; at zoom 1 both limits
		// equal HEIGHT.
		float scrollY = box.body.getPosition().y / scale + (Tools.HEIGHT / (zoom * 2.0f));
		if (scrollY < Tools.HEIGHT / zoom)
			scrollY = Tools.HEIGHT / zoom;

		else if (scrollY > Tools.HEIGHT)
			scrollY = Tools.HEIGHT;

		if (smoothScrollY > 0) {
			int diff = smoothScrollYFrom - (int) scrollY;
			float mul = smoothScrollY / 10;

			scrollY += (int) (diff * mul);
		}

		Art.spriteBatch.getProjectionMatrix().setToOrtho2D(0, 800, Tools.WIDTH, -Tools.HEIGHT);
		Art.spriteBatch.begin();
		{
			// With the second quality flag off, one flat background is drawn; darky set to 1 dims
			// green and blue to half.
			if (!Tools.jumpQuality[1]) {
				float val = 1.0f;
				if (JumpScreen.darky == 1)
					val = 0.5f;
				Art.bgLeft.setColor(1, val, val, 1);
				Art.bgLeft.setPosition(0, 0);
				Art.bgLeft.draw(Art.spriteBatch);
			} else {
				float val = 1.0f;
				if (JumpScreen.darky == 1)
					val = 0.5f;

				Art.hills.setColor(1, val, val, 1);
				// The sprite is flipped once before the loop and once per pass. Starting
				// unflipped, the three strips draw unflipped, flipped and unflipped, and after
				// four flips the sprite ends as it began.
				Art.hills.flip(false, true);

				for (int i = 0; i < 3; i++) {
					Art.hills.setPosition(i * 160, 0);
					Art.hills.flip(false, true);
					Art.hills.draw(Art.spriteBatch);
				}
			}
		}
		Art.spriteBatch.end();

		Art.spriteBatch.getProjectionMatrix().setToOrtho2D(scrollX, scrollY, Tools.WIDTH / zoom,
				-Tools.HEIGHT / zoom);
		Art.spriteBatch.begin();
		{
			for (int i = 0; i < clouds.size(); i++)
				clouds.get(i).render();

			for (int i = 0; i < grasses.size() && Tools.jumpQuality[0]; i++) {
				if (dontMove)
					break;
				grasses.get(i).render();
			}

			for (int i = 0; i < smokes.size() && Tools.jumpQuality[0]; i++)
				smokes.get(i).render();

			if (!dontMove) {
				for (int i = 0; i < rainbows.size() && Tools.jumpQuality[0]; i++)
					rainbows.get(i).render();

				box.render();
			}

			for (int i = 0; i < boxes.size(); i++)
				boxes.get(i).render();

			for (int i = 0; i < floors.size(); i++)
				floors.get(i).render();

			// A dark veil covers the scene in menu mode. During the fast pass on lane 2 it is
			// shifted by HEIGHT minus the box y, so it slides in with the box.
			if (speed < 4 || (line == 2 && speed > 4.0F)) {
				Art.fullAlpha.setColor(0, 0, 0, 0.4F);
				float y = 0;
				if ((line == 2) && (speed > 4.0F)) {
					y = Tools.HEIGHT - box.body.getPosition().y / scale;
				}
				Art.fullAlpha.setPosition(-10, -y);
				Art.fullAlpha.draw(Art.spriteBatch);
			}

			for (int i = 0; i < worldBgs.size() && (speed < 4 || line >= 1); i++) {
				if (dontMove)
					break;
				worldBgs.get(i).render();
			}

			// tools
			for (int i = 0; i < Art.quality.length; i++) {
				if (dontMove)
					break;

				Art.quality[i].setColor(1, 1, 1, alphaQuality);
				Art.quality[i].setPosition(10, Tools.HEIGHT - 160 + i * 80);
				Art.quality[i].draw(Art.spriteBatch);

				if (!Tools.jumpQuality[i]) {
					Art.cross.setColor(1, 1, 1, alphaQuality);
					Art.cross.setPosition(10, Tools.HEIGHT - 160 + i * 80);
					Art.cross.draw(Art.spriteBatch);
				}
			}

			if (!dontMove) {
				Art.sound.setColor(1, 1, 1, alphaQuality);
				Art.sound.setPosition(84, Tools.HEIGHT - 80);
				Art.sound.draw(Art.spriteBatch);
				if (!TapNcrashApp.SOUND) {
					Art.cross.setColor(1, 1, 1, alphaQuality);
					Art.cross.setPosition(84, Tools.HEIGHT - 80);
					Art.cross.draw(Art.spriteBatch);
				}

				Art.flags[Language.language].setColor(1, 1, 1, alphaQuality);
				Art.flags[Language.language].setPosition(10, Tools.HEIGHT - 240);
				Art.flags[Language.language].draw(Art.spriteBatch);

				Art.trophy.setColor(1, 1, 1, alphaQuality);
				Art.trophy.setPosition(10, Tools.HEIGHT - 320);
				Art.trophy.draw(Art.spriteBatch);

				Art.help.setColor(1, 1, 1, alphaQuality);
				Art.help.setPosition(10, Tools.HEIGHT - 400);
				Art.help.draw(Art.spriteBatch);

				// Draws the skin preview's trail as 7 segments that zig-zag one pixel and fade by
				// 0.1 each behind the player icon.
				for (int i = 0, dir = 1, s = 0; i < 7; i++) {
					s += dir;
					if (s >= 1) {
						s = 1;
						dir = -dir;
					} else if (s <= -1) {
						s = -1;
						dir = -dir;
					}

					Art.rainbow[Art.SKIN].setSize(24, 7);
					float a = alphaQuality - i / 10.0F;
					if (a < 0) a = 0;
					Art.rainbow[Art.SKIN].setColor(1, 1, 1, a);
					Art.rainbow[Art.SKIN].setPosition(s + 30, Tools.HEIGHT - 480 - i * 7 + 24);
					Art.rainbow[Art.SKIN].draw(Art.spriteBatch);
				}

				Art.player[Art.SKIN][frameSkin >> 8].setColor(1, 1, 1, alphaQuality);
				Art.player[Art.SKIN][frameSkin >> 8].setSize(32, 32);
				Art.player[Art.SKIN][frameSkin >> 8].setOrigin(16, 16);
				Art.player[Art.SKIN][frameSkin >> 8].setRotation(0);
				Art.player[Art.SKIN][frameSkin >> 8].setPosition(26, Tools.HEIGHT - 480 + 24);
				Art.player[Art.SKIN][frameSkin >> 8].draw(Art.spriteBatch);
			}
		}
		Art.spriteBatch.end();

		// Text is drawn in a batch rotated 90 degrees, so x runs along the screen height and y
		// values are negative.
		Art.rotateSpritebatch(90.0f);
		Art.spriteBatch.begin();
		if (!dontMove) {
			Art.fontScale(1.0f);
			BitmapFont.TextBounds tb = Art.font.getBounds(Language.worldSelect);
			float x = (Tools.HEIGHT >> 1) - tb.width / 2;
			// On the fast first lane the title follows the box's height and stops at its centred
			// spot.
			if (line == 0 && speed > 4.0F) {
				float _x = box.body.getPosition().y / scale
						- tb.width;
				if (_x < x)
					x = _x;
			}
			Art.drawText((int) x, -320, Language.worldSelect, 1, 1, 1, 0,
					fadeText ? 0.3F : 1.0F);

			for (int i = 0; i < completions.length && !dontMove; i++) {
				Art.drawText(124 + i * 130, -195, completions[i], 0.6F, 1, 1, 0,
						alphaQuality * 0.8F);
			}

			Art.drawText(225, -56, "Skin : ", 0.6F, 1, 1, 0, alphaQuality);

			Art.fontScale(0.6f);
			tb = Art.font.getBounds(Language.name + " "
					+ TapNcrashApp.nickname);
			x = (Tools.HEIGHT >> 1) - tb.width / 2;
			Art.drawText((int) x, -454, Language.name + " "
					+ TapNcrashApp.nickname, 0.6F, 1, 1, 0, alphaQuality);

			tb = Art.font.getBounds(Language.tapToChange);
			x = (Tools.HEIGHT >> 1) - tb.width / 2;
			// A nickname starting with "unnamed" makes the "tap to change" hint blink, visible for
			// 20 of every 40 updates.
			if (TapNcrashApp.nickname.toLowerCase().trim().startsWith("unnamed")) {
				if (timeBlink % 40 < 20)
					Art.drawText((int) x, -422, Language.tapToChange, 0.6F, 1, 1, 0, alphaQuality);
			} else {
				Art.drawText((int) x, -422, Language.tapToChange, 0.6F, 1, 1, 0, alphaQuality);
			}
		}
		Art.spriteBatch.end();
		Art.rotateSpritebatch(0.0F);

		// The tutorial overlay draws after everything else: a veil, the current slide image, then
		// that slide's labels in the rotated batch, all faded by zoomTutorial.
		if (showTutorial) {
			Art.spriteBatch.begin();
			Art.fullAlpha.setColor(0, 0, 0, 0.4F);
			Art.fullAlpha.setPosition(-10, 0);
			Art.fullAlpha.draw(Art.spriteBatch);

			Art.tutorial[tutoSlide].setColor(1, 1, 1, zoomTutorial);
			Art.tutorial[tutoSlide]
					.setPosition(Art.tutorial[tutoSlide].getHeight() + 10, 110);
			Art.tutorial[tutoSlide].draw(Art.spriteBatch);
			Art.spriteBatch.end();

			Art.rotateSpritebatch(90.0f);
			Art.spriteBatch.begin();
			if (tutoSlide == 0) {// WORLDS
				Art.drawText(170, -430, Language.tutorial[0], 0.6F, 1, 1, 0, zoomTutorial);
				Art.drawText(406, -450, Language.tutorial[1], 0.6F, 1, 1, 0, zoomTutorial);
				Art.drawText(560, -410, Language.tutorial[2], 0.6F, 1, 1, 0, zoomTutorial);
				Art.drawText(320, -330, Language.tutorial[3], 0.6F, 1, 1, 0, zoomTutorial);
				Art.drawText(130, -120, Language.tutorial[4], 0.6F, 1, 1, 0, zoomTutorial);
				Art.drawText(555, -104, Language.tutorial[5], 0.6F, 1, 1, 0, zoomTutorial);
			} else if (tutoSlide == 1) {// TOOL.
				Art.drawText(140, -440, Language.tutorial[6], 0.6F, 1, 1, 0, zoomTutorial);
				Art.drawText(269, -390, Language.tutorial[7], 0.6F, 1, 1, 0, zoomTutorial);
				Art.drawText(626, -384, Language.tutorial[8], 0.6F, 1, 1, 0, zoomTutorial);
				Art.drawText(130, -305, Language.tutorial[9], 0.6F, 1, 1, 0, zoomTutorial);
				Art.drawText(126, -107, Language.tutorial[10], 0.6F, 1, 1, 0, zoomTutorial);
				Art.drawText(429, -153, Language.tutorial[11], 0.6F, 1, 1, 0, zoomTutorial);
			} else if (tutoSlide == 2) {// JUMP
				Art.drawText(200, -340, Language.pressionJump, 0.6F, 1, 1, 0, zoomTutorial);
				Art.drawText(580, -360, Language.tutorial[16], 0.6F, 1, 1, 0, zoomTutorial);
				Art.drawText(480, -320, Language.tutorial[17], 0.6F, 1, 1, 0, zoomTutorial);

				Art.drawText(505, -220, Language.gravityJump, 0.6F, 1, 1, 0, zoomTutorial);
				Art.drawText(505, -180, Language.tutorial[18], 0.6F, 1, 1, 0, zoomTutorial);
			} else if (tutoSlide == 3) {
				Art.drawText(140, -440, Language.tutorial[12], 0.6F, 1, 1, 0, zoomTutorial);
				Art.drawText(189, -400, Language.tutorial[13], 0.6F, 1, 1, 0, zoomTutorial);
				Art.drawText(240, -240, Language.tutorial[14], 0.6F, 1, 1, 0, zoomTutorial);
				Art.drawText(290, -200, Language.tutorial[15], 0.6F, 1, 1, 0, zoomTutorial);
			}

			Art.spriteBatch.end();
			Art.rotateSpritebatch(0.0f);
		}
	}

	@Override
	public void dispose() {

	}

	/**
	 * Spawns a cloud on a random lane with coordinates in 8.8 fixed point. A new cloud starts just
	 * off-screen below (-256, moving up) or at HEIGHT (moving down). With random set it starts
	 * anywhere on screen, and any y above zero makes it move down.
	 */
	public void addCloud(boolean random) {
		int line = Tools.randMinMax(0, 3);
		int x = line * 160 - 32;
		x <<= 8;

		int y = Tools.randMinMax(0, 11) < 5 ? -256 : Tools.HEIGHT;
		if (random)
			y = Tools.randMinMax(0, Tools.HEIGHT);

		y <<= 8;

		int vy = Tools.randMinMax(32, 128);
		if (y > 0)
			vy = -vy;
		clouds.add(new Cloud(x, y, 0, vy, Tools.randMinMax(0, 4)));
	}

	/**
	 * Builds a static edge body between two pixel points. The passed vectors are scaled in place
	 * to metres. The shape can be disposed after createFixture because Box2D copies it into the
	 * fixture.
	 */
	private void addLine(Vector2 a, Vector2 b, int userData) {
		a.mul(scale);
		b.mul(scale);

		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.StaticBody;
		Body groundBody = world.createBody(bd);
		PolygonShape groundEdge = new PolygonShape();
		groundEdge.setAsEdge(a, b);

		FixtureDef def = new FixtureDef();
		def.shape = groundEdge;
		def.density = 1.0f;
		def.friction = 0.0f;
		def.restitution = 0.0f;
		groundBody.createFixture(def);
		groundEdge.dispose();

		groundBody.setUserData(userData);
	}

	/**
	 * Creates a frictionless, non-bouncy dynamic box from pixel centre and size. Its BoxPlayer
	 * wrapper is stored as user data, which is how callers reach it from the Body.
	 */
	public Body createBox(int x, int y, int width, int height, boolean dead) {
		PolygonShape box = new PolygonShape();
		box.setAsBox(width / 2.0f * scale, height / 2.0f * scale);

		FixtureDef fd = new FixtureDef();
		fd.shape = box;
		fd.restitution = 0.0f;
		fd.friction = 0.0f;
		fd.density = 1.0f;

		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.DynamicBody;
		bd.position.x = x * scale;
		bd.position.y = y * scale;

		Body body = world.createBody(bd);
		body.createFixture(fd);
		box.dispose();

		body.setUserData(new BoxPlayer(width, height, body, dead));

		return body;
	}

	/**
	 * Replaces the player body at the start of the current lane. Lane 1 starts at y 800 heading
	 * down and the others at 0 heading up. x = 328 - line*160 puts the box centre 8 pixels right
	 * of the edges at 320 and 160, and at 8 on the left lane.
	 */
	public void resetBox() {
		if (box != null && box.body != null)
			world.destroyBody(box.body);

		int y = 0;
		int lineDir = 1;

		if (line == 1) {
			y = 800;
			lineDir = -1;
		}

		box = (BoxPlayer) createBox(328 - line * 160, y, 16, 16, false).getUserData();
		box.body.setLinearVelocity(new Vector2(0, speed * lineDir));
		canJump = true;
	}

	/**
	 * Same rebuild as resetBox, but the new body is moved back to the old body's position with
	 * angle 0, which cancels rotation without moving the box.
	 */
	public void resetBoxEx() {
		Vector2 pos = box.body.getPosition();
		world.destroyBody(box.body);

		int y = 0;
		int lineDir = 1;

		if (line == 1) {
			y = 800;
			lineDir = -1;
		}

		box = (BoxPlayer) createBox(328 - line * 160, y, 16, 16, false).getUserData();
		box.body.setLinearVelocity(new Vector2(0, speed * lineDir));
		box.body.setTransform(pos, 0);
		canJump = true;
	}

	@Override
	public boolean canWork() {
		return canWork;
	}
}
