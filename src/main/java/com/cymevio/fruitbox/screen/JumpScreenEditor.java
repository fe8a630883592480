/*
 * A libGDX Box2D screen that switches between a level editor and a play mode for a small player
 * box running along one of three vertical lanes. Each frame update() reads keys and touch input:
 * in editor mode it creates, drags, resizes, rotates and deletes static boxes and saves them as a
 * JumpLevel; in play mode it launches the player with the active jump variants and steps the
 * physics world. beginContact runs inside world.step and only sets flags (reset, touchFloor,
 * canJump, jumpInvert, numJump) that update() reads right after the step to respawn the player or
 * spawn sparkles. init() must run before update() or render(), because it creates the shared
 * static world, the renderer, the sparkle list and the box list.
 */
package com.cymevio.fruitbox.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.Array;
import com.cymevio.fruitbox.Art;
import com.cymevio.fruitbox.Box;
import com.cymevio.fruitbox.BoxPlayer;
import com.cymevio.fruitbox.JumpWorld;
import com.cymevio.fruitbox.MyBox2DDebugRenderer;
import com.cymevio.fruitbox.SimpleBox;
import com.cymevio.fruitbox.Sparkle;
import com.cymevio.fruitbox.TapNcrashApp;
import com.cymevio.fruitbox.Tools;
import com.cymevio.fruitbox.input.SimpleScreenInputNoMultitouch;

import java.util.ArrayList;

import screens.JumpLevel;

public class JumpScreenEditor implements Screen, ContactListener{
	private JumpWorld jWorld;
	public static World world; 
	/**
	 * Converts pixels to Box2D units, where 64 pixels make one unit. A body at x = 5 units sits at
	 * 320 pixels, so positions read from bodies are divided by scale and input coordinates are
	 * multiplied by it.
	 */
	public static float scale = 1f/64f;
	private SimpleScreenInputNoMultitouch input;
	private MyBox2DDebugRenderer renderer;
	/**
	 * Is false while init() builds the world and becomes true only after loadLevel has returned;
	 * canWork() reports it.
	 */
	private boolean canWork = false;

	public Array<Body> bodies;
	public boolean pressionJump;
	public boolean gravityJump;
	public boolean longJump;
	public boolean highJump;
	public int numJump;
	public boolean doubleJump;
	/**
	 * Lane index 0, 1 or 2. resetBox spawns the player at x = 328 - line*160 pixels, which gives
	 * 328, 168 or 8. Lane 1 starts at y = 800 and moves toward lower y; the other two start at y =
	 * 0 and move upward.
	 */
	public int line;
	private Vector2 expPoint;
	private Array<Sparkle> sparkles;
	public BoxPlayer box;
	public float speed;
	public float jumpSpeed;
	public boolean reset;
	public boolean touchFloor;
	private int helpStep;
	/**
	 * When helpStep is 3, this counts down once per update(). From init's 3*60 it reaches zero
	 * after 180 updates, and helpStep then becomes -1.
	 */
	private int helpTime;
	private int level;
	
	public boolean isEditor;
	/**
	 * Index in boxes of the box being dragged or resized, or -1 when no box is selected.
	 */
	private int moving;
	public Array<Box> boxes;
	/**
	 * Snapshot of the editor boxes in pixel coordinates, taken when play mode starts.
	 * recreateBoxes rebuilds from it, so changes made during play, such as removed wood boxes, are
	 * undone on the return to editing.
	 */
	private Array<SimpleBox> boxesRef;
	public boolean putFloor,putWall,putWood; 

	public JumpScreenEditor(){
		Art.loadGFX();
		
		// Created here rather than in init(), so getInput() and setInput() already have a
		// processor before init() runs.
		input = new SimpleScreenInputNoMultitouch();
		putFloor = false;putWall = false;putWood = false;
	}

	@Override
	public void update() {

		if(helpStep == 3){
			if(--helpTime <= 0)helpStep = -1;
		}

		// isKeyPressed reports a held key on every frame, so the 100 ms sleep after toggling keeps
		// one short press from flipping the mode on several consecutive frames.
		if(Gdx.input.isKeyPressed(Keys.ENTER)){
			// On leaving the editor, each box is recorded with its body position converted back to
			// pixels. init() starts in editor mode, so the first ENTER always fills boxesRef
			// before recreateBoxes reads it.
			if(isEditor){
				boxesRef = new Array<SimpleBox>();
				for(int i=0;i<boxes.size;i++){
					Box b = boxes.get(i);
					boxesRef.add(new SimpleBox(b.width,b.height,
							b.body.getPosition().x/scale,b.body.getPosition().y/scale,
							b.isFloor,b.isWall,b.isWood,b.angle));
				}				
			}else
				recreateBoxes();
			

			isEditor = !isEditor;
			resetBox();
			
			try {Thread.sleep(100);} catch (Exception e) {}
		}
		
		// Turning one kind on clears the other two, so at most one of putFloor, putWall and
		// putWood is set. When all three are false, new boxes are plain boxes, and beginContact
		// treats those as deadly.
		if(Gdx.input.isKeyPressed(Keys.P)){
			putFloor = !putFloor;putWall = false;putWood = false;
			try {Thread.sleep(250);} catch (Exception e) {}
		}else if(Gdx.input.isKeyPressed(Keys.W)){
			putWall = !putWall;putFloor = false;putWood = false;
			try {Thread.sleep(250);} catch (Exception e) {}
		}else if(Gdx.input.isKeyPressed(Keys.O)){
			putWood = !putWood;putFloor = false;putWall = false;
			try {Thread.sleep(250);} catch (Exception e) {}
		}else if(Gdx.input.isKeyPressed(Keys.NUM_1)){
			line = 0;
		}else if(Gdx.input.isKeyPressed(Keys.NUM_2)){
			line = 1;
		}else if(Gdx.input.isKeyPressed(Keys.NUM_3)){
			line = 2;
		}
		
		if(!isEditor){
			// beginContact sets jumpInvert when the player hits a wall or wood box, which forces a
			// jump on the next update without any touch.
			if(this.input.justDown || jumpInvert){		
				
				// A tap while airborne only matters for longJump once numJump > 0. Gravity and
				// horizontal velocity are zeroed, so the box drifts along its lane until the touch
				// is released.
				if(!canJump && !jumpInvert){
					if(longJump && numJump > 0){
						world.setGravity(new Vector2(0,0));
						Vector2 velocity = box.body.getLinearVelocity();
						velocity.x = 0;
						box.body.setLinearVelocity(velocity);
					}
				}else{
					// y is in pixels. On lane 1 a jump needs y ≤ Tools.HEIGHT - 50; on lanes 0 and
					// 2 it needs y ≥ 50.
					int y = (int)(box.body.getPosition().y / scale);
					// no jump too close to the edge the player runs towards
					if((y <= Tools.HEIGHT - 50 || line != 1) && (y >= 50 || line == 1)){

						int direction = 1;
						if(line == 1)direction = -1;

						if(jumpInvert){
							// Rebound from a wall or wood box: the vertical direction is the
							// opposite of the current vertical motion. numJump is set to 1, so the
							// release handler grants no extra double jump.
							direction = box.body.getLinearVelocity().y > 0 ? -1 : 1;
							jumpInvert = false;
							numJump = 1;

							world.setGravity(new Vector2(-9,0));
							this.input.justDown = false;
						}

						// Flips horizontal gravity between -9 and +9 on each jump and launches
						// toward the new gravity side at 1.1 × jumpSpeed, for example 3.5 × 1.1 =
						// 3.85. Clearing justDown keeps a held touch from jumping again on the
						// next frame.
						if(gravityJump){
							if(world.getGravity().x > 0){
								world.setGravity(new Vector2(-9,0));
								box.body.setLinearVelocity(new Vector2(-this.jumpSpeed * 1.1f,speed * direction));	
							}					
							else{
								world.setGravity(new Vector2(9,0));
								box.body.setLinearVelocity(new Vector2(this.jumpSpeed * 1.1f,speed * direction));	
							}	

							this.input.justDown = false;
						}else{
							box.body.setLinearVelocity(new Vector2(jumpSpeed,speed * direction));				
							// The small angular impulse makes the box spin during a normal jump.
							box.body.applyAngularImpulse(0.00210f, true);
						}				
						// Stays false until beginContact reports a floor line or floor box touched
						// while moving toward gravity.
						canJump = false;
					}
				}
			}

			if(this.input.justUp){
				this.input.justUp = false;
				this.input.justDown = false;	

				// Releasing while the box still moves away from the floor cuts its x speed to a
				// quarter, for example 4.55 to about 1.14, so the length of the touch sets the
				// height of the jump.
				if(pressionJump && box.body.getLinearVelocity().x > 0){
					float y = box.body.getLinearVelocity().y;
					float x = box.body.getLinearVelocity().x * 0.25f;
					box.body.setLinearVelocity(new Vector2(x,y));
				}

				// The first release in the air re-enables one jump. numJump then equals 1, so
				// later releases grant nothing until a floor contact resets it to 0.
				if(doubleJump && numJump == 0 && !canJump){
					numJump++;
					canJump = true;
				}else if(longJump && !canJump){
					// Each release restores gravity, and numJump counts 1, 2, 3 and then wraps to
					// 0. The tap branch above hovers only while numJump > 0.
					if(numJump == 3){
						numJump = 0;
						world.setGravity(new Vector2(-9,0));
					}else{
						numJump++;
						world.setGravity(new Vector2(-9,0));	
					}			
				}
				
				// Returns before the world step so that PauseScreen, which holds this instance,
				// takes over for the rest of the frame.
				if(Tools.pointInSprite(this.input.x,this.input.y,Art.pause)){
					TapNcrashApp.setScreen(new PauseScreen(this));
					return;
				}
			}
		}else{
			if(this.input.justDown){

				// A tap on empty space adds a box of the current kind, sized like the last box
				// added (32x16 if there is none), and selects it for dragging. A tap on a box with
				// DEL held deletes it; any other tap on a box selects it. inBox returns the first
				// match.
				int inbox = inBox(this.input.x,this.input.y);
				if(inbox == -1){
					this.moving = -1;
					int width = 32;
					int height = 16;
					if(this.boxes.size > 0){
						width = this.boxes.get(this.boxes.size-1).width;
						height = this.boxes.get(this.boxes.size-1).height;
					}

					this.boxes.add(createFixedBox(this.input.x, this.input.y,
							width, height,putWall,putFloor,putWood));				
					this.moving = this.boxes.size-1;
				}
				else if(Gdx.input.isKeyPressed(Keys.DEL)){
					world.destroyBody(boxes.get(inbox).body);
					this.boxes.removeIndex(inbox);
				}
				else
					this.moving = inbox;

				this.input.justDown = false;
			}
			if(this.input.justDragged){
				if(this.moving > -1){
					Body b = this.boxes.get(this.moving).body;
					// Moves the body centre to the pointer, converted to world units, and keeps
					// the current angle.
					b.setTransform(new Vector2(this.input.x*scale ,this.input.y*scale) , b.getAngle());
				}
				this.input.justDragged = false;
			}	
			if(this.input.justUp){
				this.input.justUp = false;
				this.moving = -1;
			}

			// While the mouse is held on a selected box, the arrow keys change its size by 2
			// pixels per frame. UP grows the height, DOWN shrinks it down to a minimum of 2, LEFT
			// grows the width and RIGHT shrinks it down to a minimum of 2. Each change rebuilds
			// the body, and one vertical and one horizontal change can happen in the same frame.
			if(Gdx.input.isButtonPressed(Input.Buttons.LEFT) && this.moving > -1){
				if(Gdx.input.isKeyPressed(Keys.UP)){
					int height = this.boxes.get(this.moving).height;
					int width = this.boxes.get(this.moving).width;
					this.updateBoxBodySize(boxes.get(this.moving),new Vector2(width,height+2));
				}
				else if(Gdx.input.isKeyPressed(Keys.DOWN)){
					int height = this.boxes.get(this.moving).height;
					int width = this.boxes.get(this.moving).width;
					height -= 2;
					if(height<2)height = 2;
					this.updateBoxBodySize(boxes.get(this.moving),new Vector2(width,height));
				}
				if(Gdx.input.isKeyPressed(Keys.LEFT)){
					int height = this.boxes.get(this.moving).height;
					int width = this.boxes.get(this.moving).width;
					this.updateBoxBodySize(boxes.get(this.moving),new Vector2(width+2,height));
				}
				else if(Gdx.input.isKeyPressed(Keys.RIGHT)){
					int height = this.boxes.get(this.moving).height;
					int width = this.boxes.get(this.moving).width;
					width -= 2;
					if(width<2)width = 2;
					this.updateBoxBodySize(boxes.get(this.moving),new Vector2(width,height));
				}

				// E and R turn the box by 4 degrees per frame. The angle is stored in degrees,
				// wrapped by adding or subtracting 360, and passed to the body in radians; T sets
				// it back to 0.
				if(Gdx.input.isKeyPressed(Keys.E)){
					boxes.get(this.moving).angle -= 4;
					if(boxes.get(this.moving).angle < 0)
						this.boxes.get(this.moving).angle += 360;

					this.boxes.get(this.moving).body.setTransform(boxes.get(this.moving).body.getPosition(),
							(float) Math.toRadians(this.boxes.get(this.moving).angle));
				}
				else if(Gdx.input.isKeyPressed(Keys.R)){
					this.boxes.get(this.moving).angle += 4;
					if(boxes.get(this.moving).angle > 360)
						this.boxes.get(this.moving).angle -= 360;

					this.boxes.get(this.moving).body.setTransform(boxes.get(this.moving).body.getPosition(),
							(float) Math.toRadians(this.boxes.get(this.moving).angle));
				}
				else if(Gdx.input.isKeyPressed(Keys.T)){
					this.boxes.get(this.moving).angle = 0;
					this.boxes.get(this.moving).body.setTransform(boxes.get(this.moving).body.getPosition(),0f);
				}
			}

			// Saves the boxes and the current jump flags under level number level, which starts at
			// 1 in init(). level is then incremented, so repeated saves go to consecutive slots.
			if(Gdx.input.isKeyPressed(Keys.SPACE)){
				JumpLevel j = new JumpLevel(this.boxListToSimpleBoxList(this.boxes));
				j.doubleJump = this.doubleJump;
				j.highJump = this.highJump;
				j.longJump = this.longJump;
				j.pressionJump = this.pressionJump;				
				j.gravityJump = this.gravityJump;

				j.save(this.level);
				

				try {Thread.sleep(500);} catch (Exception e) {}
				
				this.level++;
			}
		}
		
		// Cleared before the step so that only contacts reported by beginContact during this step
		// trigger a respawn.
		reset = touchFloor = false;

		// Physics advances only in play mode; in the editor, bodies stay exactly where they were
		// placed.
		if(!isEditor)
			world.step(TapNcrashApp.step, 10,10);

		if(reset){
			// expPoint is in world units. The pixel values are shifted left by 8 (×256) for the
			// Sparkle position, so x = 100 becomes 25600.
			int x = (int)(expPoint.x/scale);
			int y = (int)(expPoint.y/scale);

			for(int i=0;i<20;i++)
				sparkles.add(new Sparkle(x<<8,y<<8,1/100f,Tools.LEFT)); 
			resetBox();
		}
		// A floor contact respawns the player in place through resetBoxEx, which clears its
		// rotation.
		if(touchFloor)
			resetBoxEx();

		for(int i=0;i<boxes.size;i++){
			boxes.get(i).update();

			// A wood box is removed once its animation frame, stored ×256 and read with >>8,
			// reaches the last hedge4 index. The i-- keeps the element that shifts into slot i
			// from being skipped.
			if(boxes.get(i).isWood && boxes.get(i).frame>>8 >= Art.hedge4.length-1){
				world.destroyBody(boxes.get(i).body);
				this.boxes.removeIndex(i);
				i--;
			}

		}


		// Lane changes happen when the player leaves the lane: lane 0 ends above (16 + 800) = 816
		// pixels and leads to lane 1, lane 1 ends below -16 pixels and leads to lane 2, and lane 2
		// ends above 816 pixels and leads back to lane 0.
		if(line == 0 && box.body.getPosition().y > (box.width + 800) * scale){
			line++;
			resetBox();
		}else if(line == 1 && box.body.getPosition().y < -box.width * scale){
			line ++;
			resetBox();
		}else if(line == 2 && box.body.getPosition().y > (box.width + 800) * scale){
			line = 0;
			resetBox();
		}

		for(int i=0;i<sparkles.size;i++)
			sparkles.get(i).update();


	}

	@Override
	public void render() {

		Art.spriteBatch.begin();
		// The hills are drawn at 20% alpha and tiled at x = 0, 160 and 320. The debug renderer
		// draws the bodies after the batch has ended.
		Art.hills.setColor(1f,1f,1f,.2f);
		for(int i=0;i<3;i++){
			Art.hills.setPosition(i*160,0);
			Art.hills.draw(Art.spriteBatch);
		}

		for(int i=0;i<sparkles.size;i++)
			sparkles.get(i).render();

		Art.pause.draw(Art.spriteBatch);
		// The lane is shown 1-based, followed by the state of each box kind and its toggle key.
		Art.drawText(0,0,"line : (" + (line+1) + ") floor : " + putFloor + " (p) wall : " + putWall + " (w) wood : " + putWood + " (o)",.5f,1f,1f,1f);
		Art.spriteBatch.end();

		renderer.render(world);
	}

	@Override
	public void dispose() {

	}

	/**
	 * Base speeds are 3 along the lane and 3.5 for jumps. highJump gives jumpSpeed 4.55 and speed
	 * 2.25; pressionJump gives jumpSpeed 4.55 with speed unchanged. highJump wins when both are
	 * set.
	 */
	public void loadJumpStyle(){
		this.speed = 3;
		this.jumpSpeed = 3.5f;
		if(highJump){
			this.jumpSpeed *= 1.3f;
			this.speed *= .75f;
		}else if(pressionJump){
			this.jumpSpeed *= 1.3f;
		}
		this.numJump = 0;
	}
	
	public void init(){
		this.canWork = false;
		
		Gdx.input.setInputProcessor(this.input);
		// Gravity points along -x, so "down" for the player is toward smaller x. The world must
		// exist before resetBox and addLine below use it.
		world = new World(new Vector2(-9f,0f),false);
		world.setContactListener(this);	
		renderer = new MyBox2DDebugRenderer(scale);
		
		sparkles = new Array<Sparkle>();

		this.helpStep = 0;
		this.helpTime = 3 * 60;
		this.reset = false;
		this.touchFloor = false;
		this.speed = 3;
		this.jumpSpeed = 3.5f;
		this.level = 1;
		this.isEditor = true;
		this.moving = -1;
		
		this.doubleJump = true;		
	
		this.highJump = false;
		this.longJump = false;
		this.pressionJump = false;
		this.gravityJump =  false;
		
		this.numJump = 0;
		this.line = 0;
		jumpInvert = false;
		this.boxes = new Array<Box>();

		if(!TapNcrashApp.enableHelp)
			this.helpStep = -1;
		
		this.resetBox();

		canJump = true;

		if(gravityJump){
			addLine(new Vector2(320+145+5,0), new Vector2(320+145+5,Tools.HEIGHT), Tools.UP);
			addLine(new Vector2(320-15,0), new Vector2(320-15,Tools.HEIGHT), Tools.UP);
			addLine(new Vector2(320-175,0), new Vector2(320-175,Tools.HEIGHT), Tools.UP);
		}

		// Vertical edges at x = 320, 160 and 1 pixels serve as the floors of the three lanes. They
		// are tagged with Integer user data, which beginContact recognises as floor.
		addLine(new Vector2(320,0), new Vector2(320,Tools.HEIGHT), Tools.UP);
		addLine(new Vector2(160,0), new Vector2(160,Tools.HEIGHT), Tools.UP);
		addLine(new Vector2(1,0), new Vector2(1,Tools.HEIGHT), Tools.UP);


		Art.initJump();

		loadJumpStyle();

		// A dynamic cross is pinned to a static circle by a revolute joint at (250, 256) pixels,
		// so the cross can only spin.
		createCrossWheel(320-70,256,128,18);


		// Replaces the boxes and jump flags set above with those of world 7, level 8. canWork
		// becomes true only after that.
		loadLevel(7,8);
		this.canWork = true;
	}
	
	/**
	 * Levels are 1-based, so entry level-1 is built into the shared world. Each returned body must
	 * carry a Box as user data, because it is cast back to one.
	 */
	private void loadLevel(int wld,int level){
		cleanBodies();

		jWorld = new JumpWorld("wld"+wld);
		this.boxes.clear();
		Array<Body> bodies = jWorld.levels.get(level-1).build(world);
		for(int i=0;i<bodies.size;i++)
			this.boxes.add((Box)bodies.get(i).getUserData());
		bodies.clear();

		this.doubleJump = jWorld.levels.get(level-1).doubleJump;
		this.highJump = jWorld.levels.get(level-1).highJump;
		this.longJump = jWorld.levels.get(level-1).longJump;
		this.pressionJump = jWorld.levels.get(level-1).pressionJump;
		this.gravityJump = jWorld.levels.get(level-1).gravityJump;
		
		this.loadJumpStyle();
	}

	/**
	 * Destroys only the box bodies and empties the list; the player, the floor lines and the cross
	 * wheel remain.
	 */
	private void cleanBodies(){
		if(boxes!=null){
			for(int i=0;i<boxes.size;i++)
				world.destroyBody(boxes.get(i).body);

			this.boxes.clear();
		}
	}


	/**
	 * Positions are copied straight from the bodies in Box2D units, without dividing by scale.
	 */
	public ArrayList<SimpleBox> boxListToSimpleBoxList(Array<Box> boxes){
		ArrayList<SimpleBox> simpleBoxes = new ArrayList<SimpleBox>();

		for(int i=0;i<boxes.size;i++){
			Box b = boxes.get(i);
			simpleBoxes.add(new SimpleBox(b.width,b.height,b.body.getPosition().x,b.body.getPosition().y,
					b.isFloor,b.isWall,b.isWood,b.angle));
		}

		return simpleBoxes;
	}

	/**
	 * Hit test in pixels against an axis-aligned rectangle centred on the body, ignoring rotation.
	 * The 1x1 point rectangle must lie fully inside it, and the first box in list order wins.
	 */
	private int inBox(int x, int y){
		for(int i=0;i<boxes.size;i++){
			int xB = (int)(this.boxes.get(i).body.getPosition().x / scale);
			int yB = (int)(this.boxes.get(i).body.getPosition().y / scale);
			int w = this.boxes.get(i).width;
			int h = this.boxes.get(i).height;

			Rectangle r1 = new Rectangle(xB-(w>>1),yB-(h>>1),w,h);
			Rectangle r2 = new Rectangle(x,y,1,1);

			if(r1.contains(r2))
				return i;
		}

		return -1;
	}

	private void addLine(Vector2 start, Vector2 end, int userData){				
		// mul scales the passed vectors in place, so callers must pass fresh vectors in pixels.
		start.mul(scale);
		end.mul(scale);

		BodyDef bd = new BodyDef();
		bd.type = BodyType.StaticBody;
		Body groundBody = world.createBody(bd);

		EdgeShape groundEdge = new EdgeShape();
		groundEdge.set(start, end);
		FixtureDef def = new FixtureDef();
		def.shape = groundEdge;
		def.density = 1.0f;
		def.friction = 0.0f;
		def.restitution = 0.0f;
		groundBody.createFixture(def);
		groundEdge.dispose();

		// An Integer user data value marks this edge as a floor for beginContact.
		groundBody.setUserData(userData);
	}
	
	/**
	 * Creates the player: a dynamic, frictionless body whose BoxPlayer user data resetBox casts
	 * back.
	 */
	public Body createBox(int x,int y,int width,int height){
		PolygonShape box = new PolygonShape();
		box.setAsBox(width/2f * scale, height/2f * scale);
		FixtureDef fd = new FixtureDef();
		fd.shape = box;
		fd.restitution = 0f;
		fd.friction = 0f;
		fd.density = 1;

		BodyDef bd = new BodyDef();
		bd.type = BodyType.DynamicBody;
		bd.position.x = x * scale;
		bd.position.y = y * scale;
		Body body = world.createBody(bd);
		body.createFixture(fd);
		box.dispose();
		body.setUserData(new BoxPlayer(width,height,body,false));
		
		return body;
	}
	
	public Body createFixedBox(int line,int pos,int width,int height, int gHeight){
		PolygonShape box = new PolygonShape();
		box.setAsBox(width/2f * scale, height/2f * scale);
		FixtureDef fd = new FixtureDef();
		fd.shape = box;
		fd.restitution = 0f;
		fd.friction = 0f;
		fd.density = 1;

		BodyDef bd = new BodyDef();
		bd.type = BodyType.StaticBody;
		bd.position.x = (320f+width/2f+gHeight-line*160) * scale;
		bd.position.y = pos * scale;
		Body body = world.createBody(bd);
		body.createFixture(fd);
		box.dispose();
		body.setUserData(new Box(width, height, body));
		
		return body;
	}
	
	/**
	 * Editor box with its centre at pixel coordinates. beginContact reads the kind flags stored on
	 * the Box user data.
	 */
	public Box createFixedBox(int x,int y,int width,int height,boolean isWall,boolean isFloor,boolean isWood){		
		PolygonShape box = new PolygonShape();
		box.setAsBox(width/2f * scale, height/2f * scale);
		FixtureDef fd = new FixtureDef();
		fd.shape = box;
		fd.restitution = 0f;
		fd.friction = 0f;
		fd.density = 1;

		BodyDef bd = new BodyDef();
		bd.type = BodyType.StaticBody;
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
	 * The second fixture swaps width and height, so the two fixtures form a cross. Without user
	 * data, the body is ignored by beginContact.
	 */
	public Body createDynamicBox(int x,int y,int width,int height){
		BodyDef bd = new BodyDef();
		bd.type = BodyType.DynamicBody;
		bd.position.x = x * scale;
		bd.position.y = y * scale;
		Body body = world.createBody(bd);
		PolygonShape box = new PolygonShape();
		box.setAsBox(width/2f * scale, height/2f * scale);
		FixtureDef fd = new FixtureDef();
		fd.shape = box;
		fd.restitution = 0.2f;
		fd.friction = 10f;
		fd.density = 1;
		body.createFixture(fd);
		box.setAsBox(height/2f * scale, width/2f * scale);
		fd.shape = box;
		body.createFixture(fd);
		box.dispose();

		return body;
	}

	public Body createFixedCircle(int x,int y,int radius){
		CircleShape ball = new CircleShape();
		ball.setRadius(radius * scale);
		FixtureDef fd = new FixtureDef();
		fd.shape = ball;
		fd.restitution = .25f;
		fd.friction = 1f;
		fd.density = .5f * radius;

		BodyDef bd = new BodyDef();
		bd.type = BodyType.StaticBody;
		bd.position.x = x * scale;
		bd.position.y = y * scale;
		Body body = world.createBody(bd);
		body.createFixture(fd);
		ball.dispose();

		return body;
	}
	
	public void createCrossWheel(int x,int y,int width,int height){
		Body bodyA = createDynamicBox(x,y,width,height);
		Body bodyB = createFixedCircle(x,y,+10);
		RevoluteJointDef jointDef = new RevoluteJointDef();
		jointDef.initialize(bodyA, bodyB, bodyA.getWorldCenter());
		world.createJoint(jointDef);
	}

	/**
	 * Builds a new static body with the new size, copies the user data, position and angle onto
	 * it, then destroys the old body and repoints boxTarget. Any other reference to the old Body
	 * is invalid afterwards. Sizes are truncated to int.
	 */
	public void updateBoxBodySize(Box boxTarget,Vector2 newSize){
		PolygonShape box = new PolygonShape();
		box.setAsBox((int)newSize.x/2f * scale, (int)newSize.y/2f * scale);
		FixtureDef fd = new FixtureDef();
		fd.shape = box;
		fd.restitution = 0f;
		fd.friction = 0f;
		fd.density = 1;

		BodyDef bd = new BodyDef();
		bd.type = BodyType.StaticBody;
		Body body = world.createBody(bd);
		body.createFixture(fd);
		box.dispose();
		body.setUserData(boxTarget.body.getUserData());

		body.setTransform(boxTarget.body.getPosition(), boxTarget.body.getAngle());
		world.destroyBody(boxTarget.body);

		boxTarget.body = body;
		boxTarget.width = (int)newSize.x;
		boxTarget.height = (int)newSize.y;
	}

	/**
	 * Rebuilds the editor boxes from boxesRef in pixels and reapplies each saved angle in radians
	 * through setTransform.
	 */
	public void recreateBoxes(){
		this.cleanBodies();
		for(int i=0;i<boxesRef.size;i++){
			int x = (int)boxesRef.get(i).x;
			int y = (int)boxesRef.get(i).y;
			int width = boxesRef.get(i).width;
			int height = boxesRef.get(i).height;

			this.boxes.add(createFixedBox(x  , y,width,height,boxesRef.get(i).isWall,boxesRef.get(i).isFloor,
					boxesRef.get(i).isWood));
			this.boxes.get(this.boxes.size-1).body.setTransform(scale * x , scale * y,
					(float) Math.toRadians(boxesRef.get(i).angle));
			this.boxes.get(this.boxes.size-1).angle =  boxesRef.get(i).angle;			
		}
	}

	/**
	 * Destroys any previous player body, restores gravity along -x, spawns a 16x16 player at the
	 * start of the lane with vertical speed ±speed, and clears all jump state.
	 */
	public void resetBox(){
		if(this.box!=null && this.box.body !=null)
			world.destroyBody(this.box.body);

		world.setGravity(new Vector2(-9,0));
		
		int y = 0;
		int direction = 1;
		if(line == 1){
			y = 800;
			direction = -1;
		}

		this.box = (BoxPlayer)this.createBox(328 - line * 160,y,16,16).getUserData();
		box.body.setLinearVelocity(new Vector2(0,this.speed * direction));

		this.canJump = true;
		jumpInvert = false;
		this.numJump = 0;
	}
	/**
	 * The position and velocity are read before the old body is destroyed. The new body is moved
	 * back to pos with angle 0, so the net effect keeps the position, resets the rotation and
	 * spin, and keeps the velocity only under gravityJump.
	 */
	public void resetBoxEx(){
		if(!gravityJump) world.setGravity(new Vector2(-9,0));

		Vector2 velocity = box.body.getLinearVelocity();
		Vector2 pos = box.body.getPosition();
		world.destroyBody(this.box.body);

		int y = 0;
		int direction = 1;
		if(line == 1){
			y = 800;
			direction = -1;
		}

		this.box = (BoxPlayer)this.createBox(328 - line * 160,y,16,16).getUserData();
		if(!gravityJump)
			box.body.setLinearVelocity(new Vector2(0,this.speed * direction));
		else
			box.body.setLinearVelocity(velocity);
		box.body.setTransform(pos, 0);

		this.canJump = true;
		this.numJump = 0;
	}


	public boolean canWork(){
		return this.canWork;
	}

	/**
	 * Shared between update() and beginContact: set during world.step and read on the next input
	 * handling.
	 */
	public boolean canJump;
	public boolean jumpInvert;
	
	/**
	 * Called during world.step. A floor edge or floor box counts only while the player moves
	 * toward -x or gravityJump is on. Contact with a plain box requests a respawn at the contact
	 * point. Wall and wood boxes force a rebound jump and start their animation; wood restarts its
	 * frame only if it is not already animating. A dead player is ignored.
	 */
	@Override
	public void beginContact(Contact c) {

		Body b1 = c.getFixtureA().getBody();
		Body b2 = c.getFixtureB().getBody();

		if(b1.getUserData() instanceof Integer && b2.getUserData() instanceof BoxPlayer){			
			BoxPlayer b = (BoxPlayer)b2.getUserData();
			if(b.dead)return;

			if(b2.getLinearVelocity().x < 0 || gravityJump){
				canJump = true;
				touchFloor = true;
				this.numJump = 0;
				jumpInvert = false;
			}			
		}else if(b2.getUserData() instanceof Integer && b1.getUserData() instanceof BoxPlayer){
			BoxPlayer b = (BoxPlayer)b1.getUserData();
			if(b.dead)return;

			if(b1.getLinearVelocity().x < 0 || gravityJump){
				canJump = true;
				touchFloor = true;
				this.numJump = 0;
				jumpInvert = false;
			}
		}

		BoxPlayer b = null;
		Box bb = null;

		if(b1.getUserData() instanceof Box && b2.getUserData() instanceof BoxPlayer){
			b = (BoxPlayer)b2.getUserData();
			bb = (Box)b1.getUserData();
		}else if(b1.getUserData() instanceof BoxPlayer && b2.getUserData() instanceof Box){
			b = (BoxPlayer)b1.getUserData();
			bb = (Box)b2.getUserData();
		}

		if(b != null && bb!=null){
			if(b.dead)return;
			if(!bb.isFloor && !bb.isWall && !bb.isWood){
				reset = true;
				// The first manifold point is in world units; update() converts it to pixels for
				// the sparkles.
				expPoint =  c.getWorldManifold().getPoints()[0];
			}else if(bb.isWall){
				jumpInvert = true;
				canJump = false;
				this.numJump = 0;
				bb.frame = 0;
				bb.canUpdate = true;
			}else if(bb.isWood){
				jumpInvert = true;
				canJump = false;
				this.numJump = 0;
				if(!bb.canUpdate)bb.frame = 0;
				bb.canUpdate = true;
			}else if(bb.isFloor && (b.body.getLinearVelocity().x < 0 || gravityJump)){
				canJump = true;
				touchFloor = true;
				this.numJump = 0;
				jumpInvert = false;				
			}
		}
	}

	@Override
	public void endContact(Contact c) {		
	}

	@Override
	public void setInput() {
		Gdx.input.setInputProcessor(this.input);
	}

	@Override
	public void minit() {
		
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		
	}

	@Override
	public void preSolve(Contact contact, Manifold manifold) {
		
	}

	@Override
	public Object getInput() {
		return this.input;
	}

}
