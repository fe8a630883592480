/*
 * Tests level data: each of the world files wld1 to wld7 read through JumpWorld, and a JumpLevel
 * written by save and read back by loadLevel, whose flags and boxes must survive the round trip.
 * Before each test a desktop file backend is put in Gdx.files.
 */
package com.cymevio.fruitbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import screens.JumpLevel;

public class JumpWorldTest {
	@Before
	public void setUp() {
		// No libGDX application runs in these tests, so the static Gdx.files is assigned directly
		// before any file is opened.
		Gdx.files = new LwjglFiles();
	}

	@Test
	public void everyWorldLoadsElevenLevelsWithBoxes() {
		for (int w = 1; w <= 7; w++) {
			// Every world must give exactly 11 levels, and none of them may have an empty box
			// list.
			JumpWorld world = new JumpWorld("wld" + w);
			assertEquals("world " + w, 11, world.levels.size);
			for (JumpLevel level : world.levels) assertFalse("world " + w, level.boxes.isEmpty());
		}
	}

	@Test
	public void savedLevelReadsBackWithItsBoxesAndFlags() {
		JumpLevel level = new JumpLevel();
		level.highJump = true;
		level.gravityJump = true;
		level.boxes.add(new SimpleBox(20, 20, 5.3f, 6.25f));
		level.boxes.add(new SimpleBox(8, 96, 5.6f, 9.4f, true, false, false, 0));
		level.boxes.add(new SimpleBox(24, 24, 2.7f, 3.1f, false, true, false, 45));
		// save(987654) is expected to write lvl987654.lvl in the working directory; that path is
		// read back and then deleted in finally, even when an assertion fails.
		File file = new File("lvl987654.lvl");
		try {
			level.save(987654);
			JumpLevel read = JumpLevel.loadLevel(file.getPath());
			assertTrue(read.highJump && read.gravityJump);
			assertFalse(read.doubleJump || read.longJump || read.pressionJump);
			assertEquals(level.boxes.size(), read.boxes.size());
			for (int i = 0; i < level.boxes.size(); i++) {
				SimpleBox a = level.boxes.get(i), b = read.boxes.get(i);
				// Comparing toXML output checks every saved field of a box at once, and using the
				// same index means the boxes must come back in the order they were added.
				assertEquals(a.toXML(), b.toXML());
			}
		} finally {
			file.delete();
		}
	}
}
