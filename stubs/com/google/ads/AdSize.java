package com.google.ads;

/** Stand-in for the old AdMob banner sizes. */
public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
