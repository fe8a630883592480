/*
 * Tests Language.loadTranslations for languages 0 and 1, which it picks from the
 * "language-<profile>" preference: each public String field must be set and non-empty, each
 * String[] element non-empty, and four format strings must hold %s. Preferences live in a
 * temporary folder, so each test starts with none stored.
 */
package com.cymevio.fruitbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LanguageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		Gdx.files = new LwjglFiles();
		// A fresh preference file under the temporary folder keeps language choices from one test
		// or run out of the next.
		TapNcrashApp.prefs = new LwjglPreferences(Gdx.files.absolute(folder.getRoot() + "/prefs"));
		TapNcrashApp.profile = 1;
	}

	private void load(int language) throws Exception {
		for (Field f : Language.class.getFields()) {
			// Static non-primitive public fields are nulled first, so a string left by the
			// previous load cannot pass the null check; primitive fields such as language keep
			// their value.
			if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) f.set(null, null);
		}
		TapNcrashApp.prefs.putInteger("language-" + TapNcrashApp.profile, language);
		Language.loadTranslations();
	}

	@Test
	public void bothFilesGiveEveryString() throws Exception {
		// Both language indexes go through the same instance, so each load must overwrite every
		// string the previous one set.
		for (int language = 0; language < 2; language++) {
			load(language);
			assertEquals(language, Language.language);
			for (Field f : Language.class.getFields()) {
				if (f.getType() == String.class) {
					String s = (String) f.get(null);
					assertNotNull(language + ": " + f.getName(), s);
					assertFalse(language + ": " + f.getName(), s.isEmpty());
				} else if (f.getType() == String[].class) {
					for (String s : (String[]) f.get(null)) assertFalse(language + ": " + f.getName(), s.isEmpty());
				}
			}
			for (String s : new String[] {Language.reset, Language.needFinish, Language.jumpDeaths, Language.jumpScored}) {
				assertTrue(language + ": " + s, s.contains("%s"));
			}
		}
	}

	@Test
	public void eachProfileReadsItsOwnLanguage() throws Exception {
		// Profile 2 is given language 1 before anything loads, while load(0) gives profile 1
		// language 0; switching TapNcrashApp.profile and reloading must then change both the index
		// and the play string.
		TapNcrashApp.prefs.putInteger("language-2", 1);
		load(0);
		String english = Language.play;
		TapNcrashApp.profile = 2;
		Language.loadTranslations();
		assertEquals(1, Language.language);
		assertNotEquals(english, Language.play);
	}
}
