/*
 * Platform hooks that shared game code calls for ads, score reset, logging, nickname entry,
 * orientation and desktop detection.
 */
package com.cymevio.fruitbox;

public interface DroidInterface {
	public void showAds(boolean show);

	public void resetScores(int profile);

	public void log(String s);

	public void changeNick();

	public int canResetPercent();

	public void setOrientation(int orientation);

	public boolean isDesktop();
}
