/*
 * Loads a world's levels from worlds/<name>/lvl1.lvl, lvl2.lvl and so on. Loading stops at the
 * first missing number, so a gap ends the list.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import java.io.Serializable;

import screens.JumpLevel;

public class JumpWorld implements Serializable {
	private static final long serialVersionUID = -5931525731613783275L;

	public Array<JumpLevel>	levels				= new Array<JumpLevel>();

	public JumpWorld(String name) {
		load(name);
	}

	private void load(String name) {
		for (int i = 1; Gdx.files.internal("worlds/" + name + "/lvl" + i + ".lvl").exists(); i++)
			levels.add(JumpLevel.loadLevel("worlds/" + name + "/lvl" + i + ".lvl"));
	}
}
