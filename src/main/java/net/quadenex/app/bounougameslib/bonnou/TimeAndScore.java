/*
 * Shows an elapsed time (minutes, seconds, hundredths) and a three-digit score as rows of digit
 * images. setupNumberDrawable loads the small digits used for time and the big digits used for the
 * score. It must run before setupScoreViews, which draws the initial score at once, and before
 * setTimeViews. The setup methods look up the ImageViews by id in the activity, and each digit
 * shown uses the drawable at its own value as index.
 */
package net.quadenex.app.bounougameslib.bonnou;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.widget.ImageView;

import net.quadenex.app.bounougameslib.R;

public class TimeAndScore {
	/**
	 * Index i holds the image for digit i, so a digit value from 0 to 9 indexes the array
	 * directly.
	 */
	private static final int sSmallNumberIds[] = {
		  R.drawable.num_s0
		, R.drawable.num_s1
		, R.drawable.num_s2
		, R.drawable.num_s3
		, R.drawable.num_s4
		, R.drawable.num_s5
		, R.drawable.num_s6
		, R.drawable.num_s7
		, R.drawable.num_s8
		, R.drawable.num_s9
	};
	private static final int sBigNumberIds[] = {
		  R.drawable.num_b0
		, R.drawable.num_b1
		, R.drawable.num_b2
		, R.drawable.num_b3
		, R.drawable.num_b4
		, R.drawable.num_b5
		, R.drawable.num_b6
		, R.drawable.num_b7
		, R.drawable.num_b8
		, R.drawable.num_b9
	};
	
	private Activity		mActivity;
	private Drawable[]		mSmallNumbers;
	private Drawable[]		mBigNumbers;
	private ImageView[]		mTimeMinViews;
	private ImageView[]		mTimeSecViews;
	private ImageView[]		mTimeMsecViews;
	private ImageView[]		mScoreViews;
	
	public TimeAndScore(Activity activity) {
		mActivity = activity;
	}
	
	public void setupNumberDrawable() {
		mSmallNumbers = new Drawable[sSmallNumberIds.length];
		for (int i = 0; i < sSmallNumberIds.length; i++) {
			mSmallNumbers[i] = mActivity.getResources().getDrawable(sSmallNumberIds[i]);
		}
		mBigNumbers = new Drawable[sBigNumberIds.length];
		for (int i = 0; i < sBigNumberIds.length; i++) {
			mBigNumbers[i] = mActivity.getResources().getDrawable(sBigNumberIds[i]);
		}
		
	}

	/**
	 * Each id array needs at least two entries, because setTimeViews writes the tens digit to
	 * index 0 and the units digit to index 1.
	 */
	public void setupTimeViews(int[] timeMinIds, int[] timeSecIds, int[] timeMsecIds) {
		mTimeMinViews = new ImageView[timeMinIds.length];
		for (int i = 0; i < timeMinIds.length; i++) {
			mTimeMinViews[i] = (ImageView)mActivity.findViewById(timeMinIds[i]);
		}
		mTimeSecViews = new ImageView[timeSecIds.length];
		for (int i = 0; i < timeSecIds.length; i++) {
			mTimeSecViews[i] = (ImageView)mActivity.findViewById(timeSecIds[i]);
		}
		mTimeMsecViews = new ImageView[timeMsecIds.length];
		for (int i = 0; i < timeMsecIds.length; i++) {
			mTimeMsecViews[i] = (ImageView)mActivity.findViewById(timeMsecIds[i]);
		}
	}
	
	/**
	 * Needs at least three ids, for the hundreds, tens and units digits.
	 */
	public void setupScoreViews(int[] scoreViewIds, int scoreValue) {
		mScoreViews = new ImageView[scoreViewIds.length];
		for (int i = 0; i < scoreViewIds.length; i++) {
			mScoreViews[i] = (ImageView)mActivity.findViewById(scoreViewIds[i]);
		}
		setScoreViews(scoreValue);
	}
	
	public void setTimeViews(Time time, long dmSec) {
		int ivNumber = 0;
		// Only minute and second are read from time. For example, minute 7 shows as 0 and 7.
		ivNumber = time.minute / 10;
		mTimeMinViews[0].setImageDrawable(mSmallNumbers[ivNumber]);
		ivNumber = time.minute % 10;
		mTimeMinViews[1].setImageDrawable(mSmallNumbers[ivNumber]);
		ivNumber = time.second / 10;
		mTimeSecViews[0].setImageDrawable(mSmallNumbers[ivNumber]);
		ivNumber = time.second % 10;
		mTimeSecViews[1].setImageDrawable(mSmallNumbers[ivNumber]);

		// Keeps the hundredths of the current second: 12345 ms gives 345 and then 34, which shows
		// as 3 and 4.
		dmSec = dmSec % 1000 / 10; // 10msec単位
		ivNumber = (int)dmSec / 10;
		mTimeMsecViews[0].setImageDrawable(mSmallNumbers[ivNumber]);
		ivNumber = (int)dmSec % 10;
		mTimeMsecViews[1].setImageDrawable(mSmallNumbers[ivNumber]);
	}
	
	public void setScoreViews(int score) {
		int ivNumber = 0;
		// Splits the score into hundreds, tens and units: 257 gives 2, then 57/10 = 5, then 7.
		// Scores must stay between 0 and 999; 1000 or more gives a hundreds value of 10 or more,
		// which is past the end of the 10-entry array.
		ivNumber = score / 100;
		mScoreViews[0].setImageDrawable(mBigNumbers[ivNumber]);
		ivNumber = score % 100;
		ivNumber = ivNumber / 10;
		mScoreViews[1].setImageDrawable(mBigNumbers[ivNumber]);
		ivNumber = score % 10;
		mScoreViews[2].setImageDrawable(mBigNumbers[ivNumber]);
	}
}
