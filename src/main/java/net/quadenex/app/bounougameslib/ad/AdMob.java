/*
 * Places an AdMob banner in one of the activity's LinearLayouts and loads an ad into it. If a load
 * fails while the ad is not ready, the banner is collapsed and the caller's listener is told.
 * create must run before setVisibility, because mAdView stays null until then; destroy checks for
 * null, so it can run without create.
 */
package net.quadenex.app.bounougameslib.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdMob {

	public interface OnAdmobListener {
		public void onReceiveFailed();
	}
	
	private Activity	mActivity;
	private AdView		mAdView		= null;
	private OnAdmobListener	mListener	= null;
	
	public AdMob(Activity activity) {
		mActivity	= activity;
		mAdView		= null;
		mListener	= null;
	}

	/**
	 * Builds a banner in the layout and loads an ad. A listener, when given, is told when no ad
	 * could be received.
	 */
	public void create(int admobPubId, int parentLayoutId,  OnAdmobListener listener) {
		mAdView = new AdView(mActivity, AdSize.BANNER, mActivity.getString(admobPubId));
		LinearLayout.LayoutParams adLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		adLp.gravity = Gravity.CENTER_HORIZONTAL;
		mAdView.setLayoutParams(adLp);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onDismissScreen(Ad ad){}
			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
				// If the ad still reports ready after a failure, the request is sent again.
				// Otherwise the banner is set to GONE so it takes no layout space.
				if (ad.isReady() == true) {
					ad.loadAd(new AdRequest());
				} else {
					mAdView.setVisibility(View.GONE);
					// The callback reads mListener when it fires, so it sees the listener stored
					// later in create; a null listener is skipped.
					if (mListener != null) {
						mListener.onReceiveFailed();
					}
				}
			}
			@Override
			public void onLeaveApplication(Ad ad){}
			@Override
			public void onPresentScreen(Ad ad){}
			@Override
			public void onReceiveAd(Ad ad){}
		});
		mListener = listener;
		mAdView.loadAd(new AdRequest());
		// parentLayoutId must name a LinearLayout in the activity's current content view, or the
		// cast or addView fails.
		LinearLayout adLayout = (LinearLayout)mActivity.findViewById(parentLayoutId);
		adLayout.addView(mAdView);
	}

	public void setVisibility(int visibility) {
		mAdView.setVisibility(visibility);
	}
	
	public void destroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
	}
}
