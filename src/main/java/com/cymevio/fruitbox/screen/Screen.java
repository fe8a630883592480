/*
 * Lifecycle contract for screens: init, per-frame update and render, and input hooks.
 */
package com.cymevio.fruitbox.screen;

public interface Screen {
	public boolean canWork();
	public void update();
	public void render();
	public void dispose();
	public void init();
	public void setInput();
	public void minit();
	
	public Object getInput();
}
