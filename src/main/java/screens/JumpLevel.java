/*
 * Holds a level as a list of SimpleBox descriptions plus five jump flags, and turns those boxes
 * into static Box2D bodies that carry a Box as user data. build creates one body per stored box,
 * while manageThisBox can split a large box into two half-sized bodies first. Levels are stored
 * either as an XML string written to external storage or as a serialized Java object in the
 * working directory. They are read back from internal files with the matching loader.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.cymevio.fruitbox.Box;
import com.cymevio.fruitbox.SimpleBox;
import com.cymevio.fruitbox.Tools;
import com.cymevio.fruitbox.screen.JumpScreen;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;

public class JumpLevel implements Serializable{
	/**
	 * Serialized .lvl files stay readable by loadLevel only while this value matches the one they
	 * were written with.
	 */
	private static final long serialVersionUID = 375490731173401679L;
	/**
	 * Box descriptions in level order; build and saveXML both walk them by index.
	 */
	public ArrayList<SimpleBox> boxes;
	/**
	 * Jump flags written and read by name in saveXML and loadLevelXML.
	 */
	public boolean doubleJump, highJump, longJump, pressionJump, gravityJump;
	
	public JumpLevel(ArrayList<SimpleBox> boxes)
	{
		this.boxes = boxes;
	}
	
	public JumpLevel()
	{
		this(new ArrayList<SimpleBox>());
	}
	
	public void manageThisBox(SimpleBox box, World mWorld, Array<Body> bodies)
	{
		float w = box.width;
		float h = box.height;
		float x = box.x;
		float y = box.y;
		float hi = Math.max(w, h);
		float low = Math.min(w, h);
		// Small boxes, with the long side under 128 and the short side under 32, become one body
		// unchanged.
		if(hi<128&&low<32)
			bodies.add(createBox(box,mWorld));
		else{
		// Ratios use float division, so a box with h exactly 4 times w falls to the final else and
		// stays whole; a square box takes the horizontal branch.
		if(h>w)//vertical
		{
			// Example: w=40, h=100 gives a ratio of 2.5, so two 20-wide halves are created,
			// centred w/4 (scaled) either side of the original centre.
			if(h/w<4)
			{
				//nouvelle boite
				x-=(w/4)*JumpScreen.scale;
				SimpleBox b1 = new SimpleBox((int) (w/2), (int) h, x, y);
				SimpleBox b2 = new SimpleBox((int) (w/2), (int) h, x+((w/2)*JumpScreen.scale), y);
				bodies.add(createBox(b1, mWorld));
				bodies.add(createBox(b2, mWorld));
			}else if(h/w>4)
			{
				//nouvelle boite
				y-=(h/4)*JumpScreen.scale;
				SimpleBox b1 = new SimpleBox((int) w, (int) (h/2), x, y);
				SimpleBox b2 = new SimpleBox((int) w, (int) (h/2), x, y+((h/2)*JumpScreen.scale));
				bodies.add(createBox(b1, mWorld));
				bodies.add(createBox(b2, mWorld));
			}else{
				bodies.add(createBox(box, mWorld));
			}
		}
		//horizontal
		else{
			// Wide boxes with a ratio under 4 are cut into a lower and an upper half, each h/2
			// tall.
			if(w/h<4)
			{
				//nouvelle boite
				y-=(h/4)*JumpScreen.scale;
				SimpleBox b1 = new SimpleBox((int) w, (int) (h/2), x, y);
				SimpleBox b2 = new SimpleBox((int) w, (int) (h/2), x, y+((h/2)*JumpScreen.scale));
				bodies.add(createBox(b1, mWorld));
				bodies.add(createBox(b2, mWorld));
			}else{
				bodies.add(createBox(box, mWorld));
			}
		}
	}
		}
	
	/**
	 * Does not call manageThisBox, so every stored box becomes exactly one body, in list order.
	 */
	public Array<Body> build(World mWorld)
	{
		Array<Body> bodies = new Array<Body>();
		for(int i = 0; i < boxes.size(); i++)
		{
			SimpleBox box = boxes.get(i);
			bodies.add(createBox(box,mWorld));
		}
		return bodies;
	}
	
	public Body createBox(SimpleBox sBox, World mWorld) {
    	int w = sBox.width;
    	int h = sBox.height;
        //box2d vars
        PolygonShape groundBox = new PolygonShape();

        // setAsBox takes half-extents, so the body position given below is the box centre.
        groundBox.setAsBox(w/2f * JumpScreen.scale, h /2f * JumpScreen.scale);
        FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = groundBox;
		// No bounce and full friction make the surface solid for walking and jumping.
		fixtureDef.restitution = 0;
        fixtureDef.friction = 1;
        fixtureDef.density = 1;

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.StaticBody;
		bodyDef.position.x = sBox.x;
		bodyDef.position.y = sBox.y;
		
		
        // Create our body in the world using our body definition
        Body body = mWorld.createBody(bodyDef);
        body.createFixture(fixtureDef);
        // The fixture keeps its own copy of the shape, so the shape can be disposed once
        // createFixture has run.
        groundBox.dispose();
        Box code = new Box(sBox.width, sBox.height, body,sBox.isFloor,sBox.isWall,sBox.isWood,sBox.angle);
        
        body.setUserData(code);
        
        // Keeps the current position and only applies the rotation, converting the stored angle
        // from degrees to radians.
        body.setTransform(new Vector2(body.getPosition().x,body.getPosition().y),(float) Math.toRadians(sBox.angle));
        return body;
	}
	
	public void saveXML(int indice)
	{
		// For example, indice 3 gives lvl3.xlvl in external storage.
		FileHandle handle = Gdx.files.external("lvl"+indice+".xlvl");
		String balise = "<level>";
		balise+=Tools.addXmlTag("doubleJump", doubleJump);
		balise+=Tools.addXmlTag("highJump", highJump);
		balise+=Tools.addXmlTag("longJump", longJump);
		balise+=Tools.addXmlTag("pressionJump", pressionJump);
		balise+=Tools.addXmlTag("gravityJump", gravityJump);
		balise+="<simpleboxes>";
		for(int j = 0; j < boxes.size(); j++)
		{
			balise+=boxes.get(j).toXML();
		}
		balise+="</simpleboxes>";
		balise+="</level>";
		Writer writer = null;
		try{
		writer = handle.writer(false); //"false" to not append
		writer.write(balise);
		writer.flush();
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			if(writer != null)
			{
				try{writer.close();
			}catch(IOException e)
			{
				e.printStackTrace();
			}
			}
		}
	}
	
	
	/**
	 * Writes the whole object, flags and boxes, to lvl<indice>.lvl; SimpleBox must be serializable
	 * for writeObject to succeed.
	 */
	public void save(int indice)
	{
		//open file
		//write state
		ObjectOutputStream writer = null;
		try{
			writer = new ObjectOutputStream(new FileOutputStream("lvl"+indice+".lvl"));
			writer.writeObject(this);
		}catch(Exception e)
		{
			
		}
		finally{
			// The stream is flushed and closed only if it was opened.
			if(writer != null)
			{
				try{
					writer.flush();
					writer.close();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public static JumpLevel loadLevelXML(String path)
	{
		JumpLevel level = new JumpLevel();
		level.boxes = new ArrayList<SimpleBox>();
		FileHandle handle = Gdx.files.internal(path);
		
		String data = handle.readString();
		XmlReader xmlreader = new XmlReader();
		XmlReader.Element rootElement = xmlreader.parse(data);
		
		// parseBoolean yields false for any text other than "true" in any case, and a missing tag
		// makes getChildByName return null, which then throws.
		level.doubleJump = Boolean.parseBoolean(rootElement.getChildByName("doubleJump").getText());
		level.highJump = Boolean.parseBoolean(rootElement.getChildByName("highJump").getText());
		level.longJump = Boolean.parseBoolean(rootElement.getChildByName("longJump").getText());
		level.pressionJump = Boolean.parseBoolean(rootElement.getChildByName("pressionJump").getText());
		level.gravityJump = Boolean.parseBoolean(rootElement.getChildByName("gravityJump").getText());
		
		// The search is recursive, so simplebox elements are found at any depth, not only inside
		// simpleboxes.
		Array<XmlReader.Element> elements = rootElement.getChildrenByNameRecursively("simplebox");
		
		for(int i = 0; i < elements.size; i++)
		{
			XmlReader.Element temp = elements.get(i);
			SimpleBox box = new SimpleBox();
			
			// angle, height and width must be integer text; x and y may be decimals.
			box.angle = Integer.parseInt(temp.getChildByName("angle").getText());
			box.height = Integer.parseInt(temp.getChildByName("height").getText());
			box.width = Integer.parseInt(temp.getChildByName("width").getText());
			box.x = Float.parseFloat(temp.getChildByName("x").getText());
			box.y = Float.parseFloat(temp.getChildByName("y").getText());
			box.isFloor = Boolean.parseBoolean(temp.getChildByName("isFloor").getText());
			box.isWall = Boolean.parseBoolean(temp.getChildByName("isWall").getText());
			box.isWood = Boolean.parseBoolean(temp.getChildByName("isWood").getText());
			
			level.boxes.add(box);
		}
		
		return level;
	}
	
	public static JumpLevel loadLevel(String path)
	{
		FileHandle handle = Gdx.files.internal(path);
		// Stays null and is returned as null if the file cannot be opened or deserialized.
		JumpLevel level = null;
		
		ObjectInputStream reader = null;
		try{
			reader = new ObjectInputStream(handle.read());
			level = (JumpLevel) reader.readObject();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			if(reader != null)
			{
				try{
					reader.close();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return level;
	}
}
