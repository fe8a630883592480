/*
 * Loads sound effects and music tracks from the sfx folder into static fields. Playback is wrapped
 * so that a disabled sound setting or a missing file is skipped. Each loaded asset is also
 * recorded in one of two private lists, which stopAll and disposeAll walk. load must run before
 * playTwit or stopTwits, since both read the twit array.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class Sounds {
	
	/**
	 * Only assets that loaded are added, so the lists can hold fewer entries than there are
	 * fields.
	 */
	private static Array<Sound> sounds = new Array<Sound>();
	private static Array<Music> musics = new Array<Music>();
	
	public static Sound step, hover, choose;
	public static Sound[] boom;
	
	public static Sound[] jump;

	public static Sound[] activate;

	public static Sound pause;

	public static Sound lvlSelectTrans;

	public static Music slideScreen, lvlSelect, lvlSelectDarky, endLevel, replay;

	public static Music[] twit;
	
	public static void load() {
		
		step = load("step4.mp3");
		
		slideScreen = loadMusic("trans.mp3");
		
		hover = load("hover.mp3");
		choose = load("choose.mp3");
		lvlSelectTrans = load("lvlSelectTrans.mp3");
		
		pause = load("pause.mp3");
		
		twit = new Music[4];
		// Loads twit1 to twit4 into indexes 0 to 3, each set to play once per start.
		for (int i = 1; i < twit.length+1; i++) {
			twit[i-1] = loadMusic("twit"+i+".mp3");
			
			if (twit[i-1] != null) {
				twit[i-1].setLooping(false);
			}
		}
		
		activate = new Sound[3];
		
		for (int i = 1; i < 4; i++) {
			activate[i-1] = load("activate"+i+".mp3");
		}
		
		boom = new Sound[3];
		
		for (int i = 1; i < 4; i++) {
			boom[i-1] = load("boom"+i+".mp3");
		}
		
		jump = new Sound[3];
		
		for (int i = 1; i < 4; i++) {
			jump[i-1] = load("jump"+i+".mp3");
		}
		
		lvlSelect = loadMusic("lvlSelect.mp3");
		if (lvlSelect != null) {
			lvlSelect.setLooping(true);
		}
		
		lvlSelectDarky = loadMusic("lvlSelectDarky.mp3");
		if (lvlSelectDarky != null) {
			lvlSelectDarky.setLooping(true);
		}
		
		endLevel = loadMusic("endLevel.mp3");
		
		replay = loadMusic("replay.mp3");
	}
	
	public static void stopTwits() {
		for (int i = 0; i < twit.length; i++) {
			stop(twit[i]);
		}
	}
	
	public static void playTwit() {
		int isPlaying = 0;
		for (int i = 0; i < twit.length; i++) {
			if (twit[i] != null && twit[i].isPlaying()) {
				isPlaying++;
			}
		}
		
		// A new chirp starts only when at most two are playing, and then with a chance of 1 in 91
		// per call, since random(90) returns 0 to 90.
		if (isPlaying <= 2) {
			if (MathUtils.random(90) == 0) {
				// random(3) picks index 0 to 3. A chirp that is missing or already playing is not
				// restarted, so the call does nothing.
				int r = MathUtils.random(twit.length-1);
				
				if (twit[r] != null) {
					if (!twit[r].isPlaying()) {
						play(twit[r]);
					}
				}
			}
		}
		
	}
	
	private static Sound load(String name) {
		Sound sound;
		
		try {
			// A failed load returns null instead of throwing. The play and stop methods all accept
			// null.
			sound = Gdx.audio.newSound(Gdx.files.internal("sfx/"+name));
			sounds.add(sound);
		} catch (Exception e) {
			return null;
		}
		
		return sound;
	}
	
	private static Music loadMusic(String name) {
		Music music;
		
		try {
			music = Gdx.audio.newMusic(Gdx.files.internal("sfx/"+name));
			musics.add(music);
		} catch (Exception e) {
			return null;
		}
		
		return music;
	}
	
	public static void play(Sound s) {
		if (TapNcrashApp.SOUND && s != null) {
			s.play();
		}
	}
	
	public static void play(Sound s, float volume) {
		if (TapNcrashApp.SOUND && s != null) {
			s.play(volume);
		}
	}
	
	public static void play(Music m) {
		// Music that is already playing is left running rather than restarted. The sound setting
		// blocks starting only, and stop still works.
		if (TapNcrashApp.SOUND && m != null && !m.isPlaying()) {
			m.play();
		}
	}
	
	public static void stop(Music m) {
		if (m != null && m.isPlaying()) {
			m.stop();
		}
	}
	
	/**
	 * Each asset is stopped before it is disposed.
	 */
	public static void disposeAll() {
		for (int i = 0; i < sounds.size; i++) {
			if (sounds.get(i) != null) {
				sounds.get(i).stop();
				sounds.get(i).dispose();
			}
		}
		
		for (int i = 0; i < musics.size; i++) {
			if (musics.get(i) != null) {
				musics.get(i).stop();
				musics.get(i).dispose();
			}
		}
	}
	
	public static void stopAll() {
		for (int i = 0; i < sounds.size; i++) {
			if (sounds.get(i) != null) {
				sounds.get(i).stop();
			}
		}
		
		for (int i = 0; i < musics.size; i++) {
			if (musics.get(i) != null) {
				musics.get(i).stop();
			}
		}
		
	}

}
