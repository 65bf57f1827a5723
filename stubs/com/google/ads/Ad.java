// Stand-in for the ad SDK's com.google.ads.Ad: only what ad/AdMob calls. No network.
package com.google.ads;

public interface Ad {
	public boolean isReady();

	public void loadAd(AdRequest request);
}
