/*
 * Tests Tools' percentages and resetScores against death counts stored under
 * "<world>-<level>-<profile>" keys. Each test gets a new preference file in a temporary folder.
 */
package com.cymevio.fruitbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;

import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Preferences prefs;

	@Before
	public void setUp() {
		// A fixed English locale keeps the expected decimal strings such as 15.58 from depending
		// on the machine's settings.
		Locale.setDefault(Locale.ENGLISH);
		Gdx.files = new LwjglFiles();
		prefs = TapNcrashApp.prefs = new LwjglPreferences(Gdx.files.absolute(folder.getRoot() + "/prefs"));
	}

	@Test
	public void starsFollowTheDeathsOfEachLevel() {
		// 5 + 4 + 3 + 2 + 1 stars of 55
		int[] deaths = {0, 3, 9, 15, 16};
		// World 2, profile 1, levels 0 to 4 get 0, 3, 9, 15 and 16 deaths; 15 of 55 stars is
		// 27.27%, shown as 27, while world 1 and profile 2 have no keys and give 0.
		for (int i = 0; i < deaths.length; i++) prefs.putInteger("2-" + i + "-1", deaths[i]);
		assertEquals("27", Tools.completedPercentStars(2, 1));
		assertEquals("0", Tools.completedPercentStars(1, 1));
		assertEquals("0", Tools.completedPercentStars(2, 2));
	}

	@Test
	public void percentsCountPlayedAndDeathlessLevels() {
		// World 1 gets 0 deaths on levels 0 to 4 and 7 on levels 5 to 10, so all 11 are played and
		// 5 are deathless; the next key adds one deathless level in world 7.
		for (int i = 0; i < 11; i++) prefs.putInteger("1-" + i + "-1", i < 5 ? 0 : 7);
		prefs.putInteger("7-10-1", 0);
		// 12 played of the 7 worlds' 77; 12 played and 6 without a death of 154
		assertEquals("15.58", Tools.unlockedPercent(1));
		assertEquals("11.69", Tools.completedPercent(1));
		// one world: (11 + 5) of 22
		assertEquals("73", Tools.completedPercent(1, 1));
		// World 2 and profile 2 have no keys, so both read 0 with no decimals.
		assertEquals("0", Tools.completedPercent(2, 1));
		assertEquals("0", Tools.unlockedPercent(2));
	}

	@Test
	public void resetScoresClearsOnlyThatProfile() {
		prefs.putInteger("1-0-1", 3);
		prefs.putInteger("3-10-1", 0);
		prefs.putInteger("5-3-1", 6);
		prefs.putInteger("6-relentless-1", 40);
		prefs.putInteger("1-0-2", 3);
		prefs.putInteger("5-3-2", 6);
		// resetScores(1) must turn profile 1's existing level and relentless keys into
		// Integer.MAX_VALUE, which then counts as unplayed, add no key for a level that had none,
		// and leave profile 2 untouched.
		Tools.resetScores(1);
		assertEquals("0", Tools.unlockedPercent(1));
		assertEquals(Integer.MAX_VALUE, prefs.getInteger("5-3-1"));
		assertEquals(Integer.MAX_VALUE, prefs.getInteger("6-relentless-1"));
		assertFalse(prefs.contains("1-1-1"));
		assertEquals(3, prefs.getInteger("1-0-2"));
		assertEquals(6, prefs.getInteger("5-3-2"));
	}
}
