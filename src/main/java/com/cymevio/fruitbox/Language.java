/*
 * Holds every UI string as a static field filled from language/<n>.xml. loadTranslations picks n
 * from the system locale, lets a saved per-profile preference override it, parses the file into
 * elem and reads each child's text through getTag. It reads TapNcrashApp.prefs and
 * TapNcrashApp.profile, so those must be set before it is called. A missing single tag aborts the
 * rest of the load, while a missing array entry becomes an empty string.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;

import java.util.Locale;

public class Language {
	/**
	 * Index of the language file: 1 for French, 0 otherwise, unless a saved preference overrides
	 * it.
	 */
	public static int		language;

	public static String	lrToChange, howToPlay, backToMenu, play, pause, quit, resume, level,
		jumpDeaths, tapToChange, touchScreen, world, jumpScored;
	public static String	zoom, gameover, protect, levelSelect, worldSelect, touchToStart,
		deathCount;
	public static String	noScore, needLessDeath, totalDeath, levelCleared, relentless, restart,
		bestScore, oneShot, score, replay, needFinish, highJump, longJump, doubleJump,
		pressionJump, gravityJump;
	public static String	stats, reset, quit2, quit2Title, profile, clear, unlocked, completed;
	public static String	noNewScore, yourScore, yourRank, error, ranking, loadingScores,
		scorenotfound, none, relentscore, sendingScore;
	public static String	inputTitle, inputTxt, inputCancel, name;
	public static String	resetTitle;

	public static String[]	help, helpJump, helpBounce, helpSling, helpCannon, tutorial,
		tutorialMoga, modStr, mode;

	private static XmlReader.Element	elem;

	public static void loadTranslations() {
		Locale locale = Locale.getDefault();
		// Only the language codes are compared, so any French locale matches, whatever its
		// country.
		if (locale.getLanguage().equals((new Locale("fr", "", "")).getLanguage()))
			language = 1; // french
		else language = 0;
		// The key is "language-<profile>". The default -1 means nothing is saved and the locale
		// choice stands; a saved 0 forces file 0 even on a French system.
		int lng = TapNcrashApp.prefs.getInteger("language-" + TapNcrashApp.profile, -1);
		if(lng >= 0) language = lng;

		XmlReader xmlReader = new XmlReader();
		// getTag throws when a tag is absent. This catch then prints the trace and leaves that
		// field and every later one unchanged.
		try {
			elem = xmlReader.parse(Gdx.files.internal("language/" + language + ".xml"));

			lrToChange = getTag("lrToChange");
			howToPlay = getTag("howToPlay");
			play = getTag("play");
			backToMenu = getTag("backToMenu");
			pause = getTag("pause");
			resume = getTag("resume");
			quit = getTag("quit");
			zoom = getTag("zoom");
			gameover = getTag("gameover");
			protect = getTag("protect");
			worldSelect = getTag("worldSelect");
			levelSelect = getTag("levelSelect");
			touchToStart = getTag("touchToStart");
			deathCount = getTag("deathCount");

			noScore = getTag("noScore");
			needLessDeath = getTag("needLessDeath");
			totalDeath = getTag("totalDeath");
			levelCleared = getTag("levelCleared");
			relentless = getTag("relentless");
			restart = getTag("restart");
			bestScore = getTag("bestScore");
			oneShot = getTag("oneShot");
			score = getTag("score");
			replay = getTag("replay");
			needFinish = getTag("needFinish");

			highJump = getTag("highJump");
			longJump = getTag("longJump");
			doubleJump = getTag("doubleJump");
			pressionJump = getTag("pressionJump");
			gravityJump = getTag("gravityJump");

			stats = getTag("stats");
			reset = getTag("reset");
			resetTitle = getTag("resetTitle");
			quit2 = getTag("quit2");
			quit2Title = getTag("quit2Title");
			profile = getTag("profile");
			clear = getTag("clear");
			unlocked = getTag("unlocked");
			completed = getTag("completed");
			sendingScore = getTag("sendingScore");

			noNewScore = getTag("noNewScore");
			yourScore = getTag("yourScore");
			yourRank = getTag("yourRank");
			error = getTag("error");
			ranking = getTag("ranking");
			loadingScores = getTag("loadingScores");
			scorenotfound = getTag("scorenotfound");
			none = getTag("none");
			relentscore = getTag("relentscore");

			inputTitle = getTag("inputTitle");
			inputTxt = getTag("inputTxt");
			inputCancel = getTag("inputCancel");
			name = getTag("name");
			tapToChange = getTag("tapToChange");
			touchScreen = getTag("touchScreen");
			world = getTag("world");

			// Keys run tutorial1 to tutorial20, and each missing entry becomes an empty string
			// instead of aborting the load.
			tutorial = new String[20];
			for (int i = 0; i < tutorial.length; i++) {
				try {
					tutorial[i] = getTag("tutorial" + (i + 1));
				} catch (Exception e) {
					tutorial[i] = "";
				}
			}

			tutorialMoga = new String[8];
			for (int i = 0; i < tutorialMoga.length; i++) {
				try {
					tutorialMoga[i] = getTag("tutorialMoga" + (i + 1));
				} catch (Exception e) {
					tutorialMoga[i] = "";
				}
			}

			helpJump = new String[4];
			for (int i = 0; i < helpJump.length; i++) {
				try {
					// helpJump keys start at 0 (helpJump0 to helpJump3), unlike the other arrays,
					// which are numbered from 1.
					helpJump[i] = getTag("helpJump" + i);
				} catch (Exception e) {
					helpJump[i] = "";
				}
			}

			helpCannon = new String[2];
			for (int i = 0; i < helpCannon.length; i++) {
				try {
					helpCannon[i] = getTag("helpCannon" + (i + 1));
				} catch (Exception e) {
					helpCannon[i] = "";
				}
			}

			helpBounce = new String[4];
			for (int i = 0; i < helpBounce.length; i++) {
				try {
					helpBounce[i] = getTag("helpBounce" + (i + 1));
				} catch (Exception e) {
					helpBounce[i] = "";
				}
			}

			helpSling = new String[4];
			for (int i = 0; i < helpSling.length; i++) {
				try {
					helpSling[i] = getTag("helpSling" + (i + 1));
				} catch (Exception e) {
					helpSling[i] = "";
				}
			}

			help = new String[4];
			for (int i = 0; i < help.length; i++) {
				try {
					help[i] = getTag("help" + (i + 1));
				} catch (Exception e) {
					help[i] = "";
				}
			}

			modStr = new String[4];
			for (int i = 0; i < modStr.length; i++) {
				try {
					modStr[i] = getTag("modStr" + (i + 1));
				} catch (Exception e) {
					modStr[i] = "";
				}
			}

			mode = new String[2];
			for (int i = 0; i < mode.length; i++) {
				try {
					mode[i] = getTag("mode" + (i + 1));
				} catch (Exception e) {
					mode[i] = "";
				}
			}

			// These three are read last, so any earlier failing single tag leaves them unset.
			jumpDeaths = getTag("jumpDeaths");
			jumpScored = getTag("jumpScored");
			level = getTag("level");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * elem must already hold the parsed file, and the named child must exist or the call throws.
	 */
	private static String getTag(String tag) {
		return elem.getChildByName(tag).getText();
	}
}
