package com.google.ads;

import android.app.Activity;
import android.view.View;

/** Stand-in for the old AdMob banner, which is not served: an empty view that loads nothing. */
public class AdView extends View {
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {}

	public void stopLoading() {}
}
