/*
 * Serializable description of a rectangular level piece: size, position, rotation angle and floor,
 * wall and wood flags. toXML writes those same fields as tags inside a simplebox element, using
 * Tools.addXmlTag for each one.
 */
package com.cymevio.fruitbox;

import java.io.Serializable;

public class SimpleBox implements Serializable {
	/**
	 * A fixed version id keeps earlier serialized boxes readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -5165067111348409981L;
	
	public int width, height;
	public float x, y;
	public boolean isFloor, isWall, isWood;
	public int angle;
	
	/**
	 * Builds a box with every flag false and angle 0.
	 */
	public SimpleBox(int width, int height, float x, float y) {
		this(width, height, x, y, false, false, false, 0);
	}

	public SimpleBox(int width, int height, float x, float y, boolean isFloor, boolean isWall, boolean isWood, int angle){
		this.width = width;
		this.height = height;
		
		this.x = x;
		this.y = y;
		
		this.isFloor = isFloor;
		this.isWall = isWall;
		this.isWood = isWood;
		
		this.angle = angle;
	}
	
	/**
	 * Leaves every field at its Java default of zero or false.
	 */
	public SimpleBox() {
		
	}

	public String toXML() {
		String xml = "<simplebox>";
		xml += Tools.addXmlTag("width", width);
		xml += Tools.addXmlTag("height", height);
		xml += Tools.addXmlTag("x", x);
		xml += Tools.addXmlTag("y", y);
		xml += Tools.addXmlTag("isFloor", isFloor);
		xml += Tools.addXmlTag("isWall", isWall);
		xml += Tools.addXmlTag("isWood", isWood);
		xml += Tools.addXmlTag("angle", angle);
		
		xml += "</simplebox>";
		
		return xml;
	}
}
