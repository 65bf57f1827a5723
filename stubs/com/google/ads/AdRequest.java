// Stand-in for the ad SDK's com.google.ads.AdRequest: only what ad/AdMob calls. No network.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NETWORK_ERROR
	}
}
