/*
 * Desktop entry point that opens the app in a 480x800 window and supplies the platform hooks the
 * app calls through DroidInterface and MogaInterface. Score reset asks for confirmation in a Swing
 * dialog, and the result is handed back later through canResetPercent as a one-shot value. Ads,
 * orientation and controller polling do nothing on desktop.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import javax.swing.JOptionPane;

public class DesktopStarter implements DroidInterface, MogaInterface {
	/**
	 * This single instance is handed to TapNcrashApp as its platform hooks.
	 */
	public static DesktopStarter	myself			= new DesktopStarter();
	/**
	 * -1 means no reset is pending; otherwise it holds profile - 1 until it is read once.
	 */
	private int					canResetPercent	= -1;

	public static void main(String[] args) {
		LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
		cfg.vSyncEnabled = true;
		cfg.title = "Tap 'n' Crash";
		cfg.width = 480;
		cfg.height = 800;
		cfg.useGL20 = false;
		new LwjglApplication(new TapNcrashApp(myself), cfg);
	}

	@Override
	public void showAds(boolean show) {}

	@Override
	public void resetScores(final int profile) {
		int result = JOptionPane.showConfirmDialog(null,
			Language.reset.replace("%s", profile + ""));
		if (result == JOptionPane.OK_OPTION) {
			Tools.resetScores(profile);
			canResetPercent = profile - 1;
		}
	}

	@Override
	public void log(String s) {
		System.out.println(s);
	}

	@Override
	public void changeNick() {
		String nick = JOptionPane.showInputDialog("Enter your name");
		if (nick != null && !nick.equals("")) {
			// Names are cut to 15 characters before being sent.
			if (nick.length() > 15) nick = nick.substring(0, 15);
			Network.updateNick(nick);
		}
	}

	@Override
	public int canResetPercent() {
		// Read-and-clear: after profile 2 is reset, the first call returns 1 and later calls
		// return -1.
		if (canResetPercent >= 0) {
			int c = canResetPercent;
			canResetPercent = -1;
			return c;
		}
		return -1;
	}

	@Override
	public boolean isDesktop() {
		return true;
	}

	@Override
	public void setOrientation(int orientation) {}

	@Override
	public boolean isMogaControllerAvailable() {
		// Reports a controller as present, while every key query below returns false.
		return true;
	}

	@Override
	public void updateMogaController() {}

	@Override
	public boolean isDown(int key) {
		return false;
	}

	@Override
	public boolean isUp(int key) {
		return false;
	}

	@Override
	public boolean isJustDown(int key) {
		return false;
	}

	@Override
	public boolean isJustUp(int key) {
		return false;
	}
}
