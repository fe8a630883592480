/*
 * Runs a Box2D screen that works both as a level editor and as a play-test for a lane-based jump
 * game. In editor mode, taps and keys place, drag, resize, rotate or delete static boxes, and
 * SPACE saves them as a numbered level. In play mode, a small dynamic player box travels along one
 * of three vertical lanes, with gravity pulling along −x, and taps make it jump away from the lane
 * wall. update() reads input and steps the shared static world only in play mode. During that step
 * beginContact sets the reset and touchFloor flags, and update() then acts on them. init() must
 * run before update() or render(), because it creates the world, the lists, the lane edges and the
 * player.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

import screens.JumpLevel;

/**
 * Registers itself as the world's contact listener in init(), so beginContact runs inside
 * world.step() and only sets flags that update() reads right after the step.
 */
public class JumpScreenEditor implements Screen, ContactListener {
	/**
	 * Shared by every body this screen creates; init() replaces it, so bodies from an earlier
	 * world are not reused.
	 */
	public static World world;
	/**
	 * Converts pixels to world units at 64 pixels per unit; for example 320 px becomes 5 units,
	 * and positions are divided by scale to get pixels back.
	 */
	public static float scale = 1f / 64f;
	private JumpWorld jWorld;
	private boolean canWork = false;
	public ArrayList<Body> bodies;
	public BoxPlayer box;
	/**
	 * reset and touchFloor are cleared before each world step and set only by beginContact;
	 * canJump and jumpInvert persist across frames.
	 */
	public boolean reset, touchFloor, highJump, longJump, pressionJump,
			canJump, doubleJump, gravityJump, jumpInvert;
	/**
	 * speed drives motion along y, which is the lane direction, while jumpSpeed is the x velocity
	 * pushing away from the −x gravity.
	 */
	public float speed, jumpSpeed;
	/**
	 * Counts extra jumps: doubleJump allows one at 0, and longJump cycles it 1 to 3 and back to 0.
	 */
	public int numJump;
	private int helpStep, helpTime;
	private Vector2 expPoint;
	private MyBox2DDebugRenderer renderer;
	private ArrayList<Sparkle> sparkles;
	private SimpleScreenInputNoMultitouch input;
	/**
	 * Lane index 0 to 2; lane 1 runs downward from y = 800 px, and the others run upward from 0.
	 */
	public int line;

	private int level;
	public boolean isEditor;
	/**
	 * Index in boxes of the box being dragged or edited, or -1 when none is selected.
	 */
	private int moving;
	public ArrayList<Box> boxes;
	/**
	 * Kind given to newly placed boxes; the P and W toggles clear each other, so at most one is
	 * true.
	 */
	public boolean putFloor, putWall;

	public JumpScreenEditor() {
		Art.loadGFX();
		input = new SimpleScreenInputNoMultitouch();
		putFloor = false;
		putWall = false;
	}

	public void update() {
		if (helpStep == 3 && --helpTime <= 0) {
			helpStep = -1;
		}
		// Keys are polled every frame, so the sleep blocks the loop briefly to keep one press from
		// toggling on many consecutive frames.
		if (Gdx.input.isKeyPressed(Input.Keys.ENTER)) {
			isEditor = !isEditor;
			resetBox();
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		if (Gdx.input.isKeyPressed(Input.Keys.P)) {
			putFloor = !putFloor;
			putWall = false;
			try {
				Thread.sleep(250);
			} catch (Exception e) {
			}
		} else if (Gdx.input.isKeyPressed(Input.Keys.W)) {
			putWall = !putWall;
			putFloor = false;
			try {
				Thread.sleep(250);
			} catch (Exception e) {
			}
		} else if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
			line = 0;
		} else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
			line = 1;
		} else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
			line = 2;
		}

		if (!isEditor) {
			// jumpInvert is set by a wall contact, so a wall rebound fires here without any tap.
			if (input.justDown || jumpInvert) {

				// In the air with long jump and extra jumps left, gravity and x velocity are
				// zeroed, so the box hovers while it keeps moving along its lane.
				if (!canJump && !jumpInvert) {
					if (longJump && numJump > 0) {
						world.setGravity(new Vector2(0, 0));
						Vector2 linVel = box.body.getLinearVelocity();
						linVel.x = 0;
						box.body.setLinearVelocity(linVel);
					}
				} else {
					// Jumps are ignored within 50 px of the lane's spawn edge: near the top for
					// the downward lane 1, and near y = 0 for the other lanes.
					int y = (int) (box.body.getPosition().y / scale);
					if ((y > Tools.HEIGHT - 50 && line == 1)
							|| (y < 50 && line != 1)) {
					} else {
						int dir = 1;
						if (line == 1)
							dir = -1;

						// A wall rebound reverses travel along the lane: rising (y velocity > 0)
						// gives dir −1. It also restores gravity and uses up the first extra jump.
						if (jumpInvert) {
							if (box.body.getLinearVelocity().y > 0)
								dir = -1;
							else
								dir = 1;
							jumpInvert = false;
							numJump = 1;
							world.setGravity(new Vector2(-9, 0));
							input.justDown = false;
						}

						// Flips the sign of gravity along x and launches toward the new gravity
						// side at 1.1 times jumpSpeed, for example 3.85 when jumpSpeed is 3.5.
						if (gravityJump) {
							if (world.getGravity().x > 0) {
								world.setGravity(new Vector2(-9, 0));
								box.body.setLinearVelocity(new Vector2(
										-jumpSpeed * 1.1f, speed * dir));
							} else {
								world.setGravity(new Vector2(9, 0));
								box.body.setLinearVelocity(new Vector2(
										jumpSpeed * 1.1f, speed * dir));
							}
							input.justDown = false;
						} else {
							// A normal jump sets positive x, against the −9 gravity, plus a tiny
							// spin.
							box.body.setLinearVelocity(new Vector2(
									jumpSpeed, speed * dir));
							box.body.applyAngularImpulse(0.0021f);
						}
						canJump = false;
					}
				}

			}
			if (input.justUp) {
				input.justUp = false;
				input.justDown = false;
				// Releasing while still moving away from the wall (x > 0) cuts x speed to a
				// quarter, for example 4.55 to about 1.14, so a longer press makes a longer jump.
				if (pressionJump) {
					if (box.body.getLinearVelocity().x > 0) {
						float y = box.body.getLinearVelocity().y;
						float x = box.body.getLinearVelocity().x * 0.25f;
						box.body.setLinearVelocity(new Vector2(x, y));
					}
				}
				// The first release in the air with doubleJump grants exactly one more jump; later
				// releases fall through to the longJump branch.
				if (doubleJump && numJump == 0 && canJump == false) {
					numJump++;
					canJump = true;
				} else if (longJump && canJump == false) {
					// Each release restores gravity, ending the hover started on press; after the
					// third extra jump the counter wraps to 0.
					if (numJump == 3) {
						numJump = 0;
						world.setGravity(new Vector2(-9, 0));
					} else {
						numJump++;
						world.setGravity(new Vector2(-9, 0));
					}
				}
				// The pause button is hit-tested only on release, and returning stops this frame's
				// physics step.
				if (Tools.pointInSprite(input.x, input.y, Art.pause)) {
					TapNcrashApp.setScreen(new PauseScreen(this));
					return;
				}
			}
		} else {
			if (input.justDown) {
				// A tap on empty space creates a box copying the size of the last box in the list,
				// or 32×16 when the list is empty. A tap on an existing box deletes it if DEL is
				// held, and selects it otherwise.
				int inbox = inBox(input.x, input.y);
				if (inbox == -1) {
					moving = -1;
					int width = 32, height = 16;
					if (boxes.size() > 0) {
						width = boxes.get(boxes.size() - 1).width;
						height = boxes.get(boxes.size() - 1).height;
					}
					boxes.add(createFixedBox(input.x, input.y, width, height,
							putWall, putFloor));
					// Selecting the new box lets the same press drag it right away.
					moving = boxes.size() - 1;
				} else {
					if (Gdx.input.isKeyPressed(Input.Keys.DEL)) {
						world.destroyBody(boxes.get(inbox).body);
						boxes.remove(inbox);
					} else {
						moving = inbox;
					}
				}
				input.justDown = false;
			}
			if (input.justDragged) {
				if (moving > -1) {
					// The pointer is in pixels, so it is scaled and used as the box centre while
					// the angle is kept.
					Body b = boxes.get(moving).body;
					b.setTransform(
							new Vector2(input.x * scale, input.y * scale),
							b.getAngle());
				}
				input.justDragged = false;
			}
			if (input.justUp) {
				input.justUp = false;
				moving = -1;
			}
			// While the mouse is held on a selected box, arrow keys resize it by 2 px per frame
			// with a 2 px minimum. LEFT widens and RIGHT narrows, and each change rebuilds the
			// body.
			if (Gdx.input.isButtonPressed(Input.Buttons.LEFT) && moving > -1) {
				if (Gdx.input.isKeyPressed(Input.Keys.UP)) {
					int height = boxes.get(moving).height;
					int width = boxes.get(moving).width;
					updateBoxBodySize(boxes.get(moving), new Vector2(width,
							height + 2));
				} else if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
					int height = boxes.get(moving).height;
					int width = boxes.get(moving).width;
					int nHeight = height - 2;
					if (nHeight < 2)
						nHeight = 2;
					updateBoxBodySize(boxes.get(moving), new Vector2(width,
							nHeight));
				}
				if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
					int height = boxes.get(moving).height;
					int width = boxes.get(moving).width;
					updateBoxBodySize(boxes.get(moving), new Vector2(width + 2,
							height));
				} else if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
					int height = boxes.get(moving).height;
					int nWidth = boxes.get(moving).width - 2;
					if (nWidth < 2)
						nWidth = 2;
					updateBoxBodySize(boxes.get(moving), new Vector2(nWidth,
							height));
				}
				
				// The angle is kept in degrees and stepped 4 per frame, wrapped into 0 to 360,
				// then converted to radians for Box2D; T resets it to 0.
				if (Gdx.input.isKeyPressed(Input.Keys.E)) {
					boxes.get(moving).angle-=4;
					if (boxes.get(moving).angle < 0) boxes.get(moving).angle+=360;
					boxes.get(moving).body.setTransform(boxes.get(moving).body.getPosition(), (float) Math.toRadians(boxes.get(moving).angle));
				} else if (Gdx.input.isKeyPressed(Input.Keys.R)) {
					boxes.get(moving).angle+=4;
					if (boxes.get(moving).angle > 360) boxes.get(moving).angle-=360;
					boxes.get(moving).body.setTransform(boxes.get(moving).body.getPosition(), (float) Math.toRadians(boxes.get(moving).angle));
				} else if (Gdx.input.isKeyPressed(Input.Keys.T)) {
					boxes.get(moving).angle=0;
					boxes.get(moving).body.setTransform(boxes.get(moving).body.getPosition(), 0.0f);
				}
			}
			// Saves the boxes and the current jump flags under the current level number, then
			// increments it so the next save goes to the next slot.
			if (Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
				JumpLevel jumpLevel = new JumpLevel(
						boxListToSimpleBoxList(boxes));
				jumpLevel.doubleJump = doubleJump;
				jumpLevel.highJump = highJump;
				jumpLevel.longJump = longJump;
				jumpLevel.pressionJump = pressionJump;
				jumpLevel.gravityJump = gravityJump;
				jumpLevel.save(level);
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
				level++;
			}
		}

		// Because the editor never steps the world, both flags stay false in editor mode.
		reset = false;
		touchFloor = false;
		if (!isEditor)
			world.step(TapNcrashApp.step, 10, 10);
		// Sparkle takes coordinates shifted left by 8 bits, so the contact point is first
		// converted to whole pixels.
		if (reset) {
			int x = (int) (expPoint.x / scale);
			int y = (int) (expPoint.y / scale);
			for (int i = 0; i < 20; i++) {
				sparkles.add(new Sparkle(x << 8, y << 8, 0.01f,
						Tools.LEFT));
			}
			resetBox();
		}
		if (touchFloor)
			resetBoxEx();
		// Leaving the lane's far end moves to the next lane, and lane 2 wraps to 0. For lane 0
		// with a 16 px box, the threshold is 816 px, or 12.75 units.
		if (line == 0 && box.body.getPosition().y > (box.width + 800) * scale) {
			line++;
			resetBox();
		} else if (line == 1 && box.body.getPosition().y < -box.width * scale) {
			line++;
			resetBox();
		} else if (line == 2 && box.body.getPosition().y > (box.width + 800) * scale) {
			line = 0;
			resetBox();
		}
		for (int i = 0; i < sparkles.size(); i++) {
			sparkles.get(i).update();
		}
	}

	/**
	 * Draws the hills three times, 160 px apart at 20% alpha, then sparkles, the pause button and
	 * a status line. The debug renderer draws the world after the batch ends.
	 */
	public void render() {
		Art.spriteBatch.begin();
		Art.hills.setColor(1f, 1f, 1f, 0.2f);
		for (int i = 0; i < 3; i++) {
			Art.hills.setPosition(i * 160, 0);
			Art.hills.draw(Art.spriteBatch);
		}
		for (int i = 0; i < sparkles.size(); i++) {
			sparkles.get(i).render();
		}
		Art.pause.draw(Art.spriteBatch);
		Art.drawText(0, 0, "line : (" + (line + 1) + ") floor : " + putFloor
				+ " (p) wall : " + putWall + " (w)", 0.5f, 1f, 1f, 1f);

		Art.spriteBatch.end();
		renderer.render(world);
	}

	public void dispose() {
	}

	/**
	 * From the base speed 3 and jumpSpeed 3.5, highJump gives jumpSpeed 4.55 and speed 2.25;
	 * pressionJump without highJump gives only jumpSpeed 4.55.
	 */
	public void loadJumpStyle() {
		speed = 3f;
		jumpSpeed = 3.5f;
		if (highJump) {
			jumpSpeed *= 1.3f;
			speed *= 0.75f;
		} else {
			if (pressionJump) {
				jumpSpeed *= 1.3f;
			}
		}
		numJump = 0;
	}

	public void init() {
		canWork = false;
		Gdx.input.setInputProcessor(input);
		// The world and listener must exist before resetBox, addLine and loadLevel, which all
		// create bodies in it.
		world = new World(new Vector2(-9, 0), false);
		world.setContactListener(this);
		renderer = new MyBox2DDebugRenderer(scale);
		sparkles = new ArrayList<Sparkle>();
		helpStep = 0;
		helpTime = 180;
		reset = false;
		touchFloor = false;
		speed = 3f;
		jumpSpeed = 3.5f;
		level = 1;
		isEditor = true;
		moving = -1;
		doubleJump = true;
		highJump = false;
		longJump = false;
		pressionJump = true;
		gravityJump = false;
		numJump = 0;
		line = 0;
		jumpInvert = false;
		boxes = new ArrayList<Box>();

		// With help disabled, helpStep -1 means the countdown in update() never runs.
		if (!TapNcrashApp.enableHelp)
			helpStep = -1;
		resetBox();
		canJump = true;

		if (gravityJump) {
			addLine(new Vector2(470, 0), new Vector2(470, Tools.HEIGHT),
					Tools.UP);
			addLine(new Vector2(305, 0), new Vector2(305, Tools.HEIGHT),
					Tools.UP);
			addLine(new Vector2(145, 0), new Vector2(145, Tools.HEIGHT),
					Tools.UP);
		}
		// Static edges at x = 320, 160 and 1 px span the screen height and mark the lane walls.
		// Their Integer user data lets beginContact treat them as ground.
		addLine(new Vector2(320, 0), new Vector2(320, Tools.HEIGHT), Tools.UP);
		addLine(new Vector2(160, 0), new Vector2(160, Tools.HEIGHT), Tools.UP);
		addLine(new Vector2(1, 0), new Vector2(1, Tools.HEIGHT), Tools.UP);
		Art.initJump();
		loadJumpStyle();
		// Overwrites the jump flags set above with the loaded level's values and recomputes the
		// speeds.
		loadLevel(5, 11);
		canWork = true;
	}

	/**
	 * level is 1-based, so level 11 reads index 10. The local bodies list hides the field, and
	 * clearing it empties only that local list, not the world.
	 */
	private void loadLevel(int wld, int level) {
		cleanBodies();
		jWorld = new JumpWorld("wld" + wld);
		boxes.clear();
		ArrayList<Body> bodies = jWorld.levels.get(level - 1).build(world);
		for (int i = 0; i < bodies.size(); i++) {
			boxes.add((Box) bodies.get(i).getUserData());
		}
		bodies.clear();
		doubleJump = jWorld.levels.get(level - 1).doubleJump;
		highJump = jWorld.levels.get(level - 1).highJump;
		longJump = jWorld.levels.get(level - 1).longJump;
		pressionJump = jWorld.levels.get(level - 1).pressionJump;
		gravityJump = jWorld.levels.get(level - 1).gravityJump;
		loadJumpStyle();
	}

	/**
	 * Destroys each box's body before the list is dropped, so no orphan bodies stay in the world.
	 */
	private void cleanBodies() {
		if (boxes != null) {
			for (int i = 0; i < boxes.size(); i++) {
				world.destroyBody(boxes.get(i).body);
			}
			boxes.clear();
		}
	}

	/**
	 * Keeps width and height in pixels, position in world units and the angle in degrees, exactly
	 * as read from each Box.
	 */
	public ArrayList<SimpleBox> boxListToSimpleBoxList(ArrayList<Box> boxes2) {
		ArrayList<SimpleBox> simpleBoxes = new ArrayList<SimpleBox>();
		for (int i = 0; i < boxes2.size(); i++) {
			Box b = boxes2.get(i);
			simpleBoxes.add(new SimpleBox(b.width, b.height, b.body
					.getPosition().x, b.body.getPosition().y, b.isFloor,
					b.isWall, b.angle));
		}
		return simpleBoxes;
	}

	/**
	 * Tests against an unrotated rectangle around the box centre, and the first match wins. For
	 * example, a 32×16 box at (100, 200) px covers x 84 to 116 and y 192 to 208; a miss returns
	 * -1.
	 */
	private int inBox(int x, int y) {
		int index = -1;
		for (int i = 0; i < boxes.size(); i++) {
			int xB = (int) (boxes.get(i).body.getPosition().x / scale);
			int yB = (int) (boxes.get(i).body.getPosition().y / scale);
			int w = boxes.get(i).width;
			int h = boxes.get(i).height;
			Rectangle boxArea = new Rectangle(xB - (w >> 1), yB - (h >> 1), w,
					h);
			Rectangle pointArea = new Rectangle(x, y, 1, 1);
			if (boxArea.contains(pointArea)) {
				index = i;
				break;
			}
		}
		return index;
	}

	private void addLine(Vector2 start, Vector2 end, int userData) {
		// Scales the caller's vectors in place, so they should not be reused afterwards.
		start.mul(scale);
		end.mul(scale);
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.StaticBody;
		Body groundBody = world.createBody(bd); // bodies are used as
		// containers for shapes
		PolygonShape groundEdge = new PolygonShape(); // a polygon contains
		// vertices
		groundEdge.setAsEdge(start, end);
		FixtureDef def = new FixtureDef();
		def.shape = groundEdge;
		def.density = 1f;
		def.friction = 0f;
		def.restitution = 0f;
		groundBody.createFixture(def);
		groundEdge.dispose();
		groundBody.setUserData(userData);
	}

	/**
	 * The player is the only dynamic body here; its BoxPlayer user data lets beginContact tell it
	 * apart from Box and Integer data.
	 */
	public Body createBox(int x, int y, int width, int height) {
		PolygonShape box = new PolygonShape();
		box.setAsBox((width / 2f) * scale, (height / 2f) * scale);
		FixtureDef fd = new FixtureDef();
		fd.shape = box;
		fd.restitution = 0;
		fd.friction = 0;
		fd.density = 1f;
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.DynamicBody;
		bd.position.x = x * scale;
		bd.position.y = y * scale;
		Body body = world.createBody(bd);
		body.createFixture(fd);
		box.dispose();
		body.setUserData(new BoxPlayer(width, height, body, false));
		return body;
	}

	public Body createFixedBox(int line, int pos, int width, int height,
			int gHeight) {
		PolygonShape box = new PolygonShape();
		box.setAsBox((width / 2f) * scale, (height / 2f) * scale);
		FixtureDef fd = new FixtureDef();
		fd.shape = box;
		fd.restitution = 0;
		fd.friction = 0;
		fd.density = 1f;
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.StaticBody;
		bd.position.x = ((320 + (width / 2f) + gHeight) - (line * 160)) * scale;
		bd.position.y = pos * scale;
		Body body = world.createBody(bd);
		body.createFixture(fd);
		box.dispose();
		body.setUserData(new Box(width, height, body));
		return body;
	}

	/**
	 * Takes x and y in pixels and returns the Box rather than the Body, as the editor list needs.
	 */
	public Box createFixedBox(int x, int y, int width, int height,
			boolean isWall, boolean isFloor) {
		PolygonShape box = new PolygonShape();
		box.setAsBox((width / 2f) * scale, (height / 2f) * scale);
		FixtureDef fd = new FixtureDef();
		fd.shape = box;
		fd.restitution = 0;
		fd.friction = 0;
		fd.density = 1f;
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
		body.setUserData(b);
		return b;
	}

	/**
	 * Replaces the whole body instead of editing its fixture, copying the user data, position and
	 * angle before destroying the old body. The Box is then repointed, so the old body must not be
	 * used afterwards.
	 */
	public void updateBoxBodySize(Box boxTarget, Vector2 newSize) {
		PolygonShape box = new PolygonShape();
		box.setAsBox(((int) newSize.x / 2f) * scale, ((int) newSize.y / 2f)
				* scale);

		FixtureDef fd = new FixtureDef();
		fd.shape = box;
		fd.restitution = 0;
		fd.friction = 0;
		fd.density = 1f;
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.StaticBody;
		Body body = world.createBody(bd);
		body.createFixture(fd);
		box.dispose();
		body.setUserData(boxTarget.body.getUserData());
		body.setTransform(boxTarget.body.getPosition(), boxTarget.body.getAngle());

		world.destroyBody(boxTarget.body);

		boxTarget.body = body;

		boxTarget.width = (int) newSize.x;
		boxTarget.height = (int) newSize.y;
	}

	/**
	 * Spawns the player at x = 328 − line·160 px: 328, 168 or 8, which is 8 px past walls at 320
	 * and 160 and 7 px past the edge at 1. It then resets gravity and all jump state.
	 */
	public void resetBox() {
		if (box != null && box.body != null)
			world.destroyBody(box.body);
		world.setGravity(new Vector2(-9, 0));
		int y = 0;
		int dir = 1;
		if (line == 1) {
			y = 800;
			dir = -1;
		}
		box = (BoxPlayer) createBox(328 - line * 160, y, 16, 16).getUserData();
		box.body.setLinearVelocity(new Vector2(0, speed * dir));
		canJump = true;
		jumpInvert = false;
		numJump = 0;
	}

	/**
	 * Respawns at the floor-contact point with zero rotation. It keeps the previous velocity only
	 * in gravity mode; otherwise it restarts the lane speed and gravity.
	 */
	public void resetBoxEx() {
		if (!gravityJump)
			world.setGravity(new Vector2(-9, 0));
		Vector2 savedVelocity = box.body.getLinearVelocity();
		Vector2 pos = box.body.getPosition();
		world.destroyBody(box.body);
		int y = 0;
		int dir = 1;
		if (line == 1) {
			y = 800;
			dir = -1;
		}
		box = (BoxPlayer) createBox(328 - line * 160, y, 16, 16).getUserData();
		if (!gravityJump)
			box.body.setLinearVelocity(new Vector2(0, speed * dir));
		else
			box.body.setLinearVelocity(savedVelocity);
		box.body.setTransform(pos, 0);
		canJump = true;
		numJump = 0;
	}

	@Override
	public boolean canWork() {
		return canWork;
	}

	/**
	 * Each check is done in both fixture orders. A lane edge or floor box counts as ground only
	 * when the player moves toward it (x velocity < 0) or in gravity mode.
	 */
	@Override
	public void beginContact(Contact c) {
		Body b1 = c.getFixtureA().getBody();
		Body b2 = c.getFixtureB().getBody();

		if (b1.getUserData() instanceof Integer
				&& b2.getUserData() instanceof BoxPlayer) {
			BoxPlayer b = (BoxPlayer) b2.getUserData();
			if (!b.dead && (b2.getLinearVelocity().x < 0 || gravityJump)) {
				canJump = true;
				touchFloor = true;
				numJump = 0;
				jumpInvert = false;
			}
		} else if (b2.getUserData() instanceof Integer
				&& b1.getUserData() instanceof BoxPlayer) {
			BoxPlayer b = (BoxPlayer) b1.getUserData();
			if (!b.dead && (b1.getLinearVelocity().x < 0 || gravityJump)) {
				canJump = true;
				touchFloor = true;
				numJump = 0;
				jumpInvert = false;
			}
		}
		BoxPlayer b = null;
		Box bb = null;
		if (b1.getUserData() instanceof Box
				&& b2.getUserData() instanceof BoxPlayer) {
			b = (BoxPlayer) b2.getUserData();
			bb = (Box) b1.getUserData();
		} else if (b1.getUserData() instanceof BoxPlayer
				&& b2.getUserData() instanceof Box) {
			b = (BoxPlayer) b1.getUserData();
			bb = (Box) b2.getUserData();
		}

		if (b != null && bb != null && !b.dead) {
			// A box that is neither floor nor wall kills the run: update() respawns the player and
			// shows sparkles at the first manifold point.
			if (!bb.isFloor && !bb.isWall) {
				reset = true;
				expPoint = c.getWorldManifold().getPoints()[0];
			} else {
				if (bb.isWall) {
					// A wall sets jumpInvert so the next update() performs the rebound jump, and
					// it restarts the wall box's frame counter.
					jumpInvert = true;
					canJump = false;
					numJump = 0;
					bb.frame = 0;
					bb.canUpdate = true;
				} else if (bb.isFloor
						&& (b.body.getLinearVelocity().x < 0 || gravityJump)) {
					canJump = true;
					touchFloor = true;
					numJump = 0;
					jumpInvert = false;
				}
			}
		}
	}

	@Override
	public void endContact(Contact contact) {
	}

	@Override
	public void setInput() {
		Gdx.input.setInputProcessor(input);
	}

	@Override
	public void minit() {
	}
}
