package com.cymevio.fruitbox;

/**
 * the normal screen for Tap n Crash
 * 
 * A screen for updating and rendering stuff.
 * 
 * 
 */
public interface Screen {
	/**
	 * Does the logic updates and event handling.
	 */
	public void update();

	/**
	 * Draws the current Screen.
	 */
	public void render();

	/**
	 * Called before change screen;
	 */
	public void dispose();

	/**
	 * @return true if this Screen can work.
	 */
	public boolean canWork();

	/**
	 * Initializer for the Screen. Called when TapNcrashApp.setScreen() is
	 * called.
	 */
	public void init();

	/**
	 * Set the input processor back to whatever you had before
	 */
	public void setInput();

	/**
	 * There is no documented contract here. Every screen in these files implements minit as an
	 * empty method.
	 */
	public void minit();

}
