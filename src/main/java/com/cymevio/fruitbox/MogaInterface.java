/*
 * Controller hooks: an availability check, a per-frame update, and held, released, just-pressed
 * and just-released queries for a key code.
 */
package com.cymevio.fruitbox;

public interface MogaInterface {
	public boolean isMogaControllerAvailable();

	public void updateMogaController();

	public boolean isDown(int key);

	public boolean isUp(int key);

	public boolean isJustDown(int key);

	public boolean isJustUp(int key);
}
