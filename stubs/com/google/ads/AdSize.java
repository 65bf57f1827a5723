// Stand-in for the ad SDK's com.google.ads.AdSize: only what ad/AdMob calls. No network.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
