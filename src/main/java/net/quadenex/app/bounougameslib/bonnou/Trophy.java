/*
 * Awards a bronze, silver, gold or platinum trophy by comparing an action count against thresholds
 * from resources. It shows the award as an image or a dialog and keeps running tallies per month,
 * week and day. The tallies live in the static sEntryList, one Entry per period, and each entry's
 * list position must equal its Kind ordinal. load must run before anything else: it fills the list
 * from DatabaseInterface or creates three fresh entries, and it resets any entry whose stored
 * period label no longer matches the current one. Every award goes through countUp, which adds to
 * all three entries and saves the list.
 */
package net.quadenex.app.bounougameslib.bonnou;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.quadenex.app.bounougameslib.CalendarInfo;
import net.quadenex.app.bounougameslib.R;

/**
 * @brief トロフィークラス
 *  
 *  日や週、月で集計を行なう。
 */

public class Trophy {
	/**
	 * Trophy ranks. Each rank is both the index into the image and message arrays and the type
	 * passed to Entry.countUp.
	 */
	private final static int INDEX_BRONZE		= 0;
	private final static int INDEX_SILVER		= 1;
	private final static int INDEX_GOLD			= 2;
	private final static int INDEX_PLATINUM		= 3;
	
	// 集計項目を定義
	public static class Entry {
		/**
		 * Upper bound for each counter. countUp clamps to it, so a counter at 999 stays at 999
		 * after another award.
		 */
		private static final int COUNT_MAX = 999;
		/**
		 * The ordinal is the index into sDateFormat and into sEntryList, so MONTHLY, WEEKLY, DAYLY
		 * must keep this order. NONE has no format.
		 */
		private enum Kind {
			MONTHLY,
			WEEKLY,
			DAYLY,
			NONE
		};
		/**
		 * Period labels built from year and month, plus the week number or the day of the month.
		 * Two labels are equal exactly when they name the same period, and refresh relies on that.
		 */
		private static final String[] sDateFormat = {
			"%d年%d月",
			"%d年%d月%d週",
			"%d年%d月%d日"
		};
		
		private Kind mKind;
		/**
		 * Label of the period the counts belong to. While it is null, refresh does nothing.
		 */
		private String mDate;
		public int mBronzeCount;
		public int mSilverCount;
		public int mGoldCount;
		public int mPlatinumCount;
		
		/**
		 * Blank entry with kind NONE and no date, to be filled through setKind(String) and
		 * setDate(String).
		 */
		public Entry() {
			mKind = Kind.NONE;
			mDate = null;
			resetCount();
		}
		public Entry(Kind kind) {
			setKind(kind);
			setDate(kind);
			resetCount();
		}
		public void setKind (Kind kind) {
			mKind = kind;
		}
		/**
		 * Kind.valueOf throws IllegalArgumentException for a name that is not a constant. getKind
		 * returns a name this method accepts.
		 */
		public void setKind (String kind) {
			mKind = Kind.valueOf(kind);
		}
		public String getKind () {
			return mKind.toString();
		}
		/**
		 * Stamps mDate with the current period read from a fresh CalendarInfo. With NONE, the
		 * default branch leaves mDate as it was.
		 */
		public void setDate (Kind kind) {
			CalendarInfo calendar;
			calendar = new CalendarInfo();
			int year = calendar.nowYear;
			int month = calendar.nowMonth;
			int weekly = calendar.nowWeekly;
			int day = calendar.nowDate;
			
			switch (kind) {
			case MONTHLY:
				mDate = String.format(sDateFormat[Kind.MONTHLY.ordinal()], year, month);
				break;
			case WEEKLY:
				mDate = String.format(sDateFormat[Kind.WEEKLY.ordinal()], year, month, weekly);
				break;
			case DAYLY:
				mDate = String.format(sDateFormat[Kind.DAYLY.ordinal()], year, month, day);
				break;
			default:
				break;
			}
		}
		public void setDate (String date) {
			mDate = date;
		}
		public String getDate () {
			return mDate;
		}
		/**
		 * Builds the label for the current period and compares it with the stored one. A
		 * difference means the period has rolled over, so the counts go to zero and mDate is
		 * restamped. Returns 1 on a reset and 0 otherwise, so load can OR the results together.
		 */
		public int refresh (Kind kind) {
			if (mDate == null) {
				return 0;	// 何もしないで抜ける
			}
			
			CalendarInfo calendar;
			calendar = new CalendarInfo();
			int year = calendar.nowYear;
			int month = calendar.nowMonth;
			int weekly = calendar.nowWeekly;
			int day = calendar.nowDate;
			boolean refresh = false;
			switch (kind) {
			case MONTHLY:
				if (!mDate.equals(String.format(sDateFormat[Kind.MONTHLY.ordinal()], year, month))) {
					resetCount();
					refresh = true;
				}
				break;
			case WEEKLY:
				if (!mDate.equals(String.format(sDateFormat[Kind.WEEKLY.ordinal()], year, month, weekly))) {
					resetCount();
					refresh = true;
				}
				break;
			case DAYLY:
				if (!mDate.equals(String.format(sDateFormat[Kind.DAYLY.ordinal()], year, month, day))) {
					resetCount();
					refresh = true;
				}
				break;
			default:
				break;
			}
			if (refresh) {
				setDate(kind);
			}
			return (refresh ? 1 : 0);
		}
		/**
		 * Adds one to the counter chosen by type, an INDEX_ constant. Any other value changes
		 * nothing.
		 */
		private void countUp (Kind kind, int type) {
			switch (type) {
			case INDEX_BRONZE:
				mBronzeCount++;
				if (mBronzeCount > Entry.COUNT_MAX) { mBronzeCount = Entry.COUNT_MAX; }
				break;
			case INDEX_SILVER:
				mSilverCount++;
				if (mSilverCount > Entry.COUNT_MAX) { mSilverCount = Entry.COUNT_MAX; }
				break;
			case INDEX_GOLD:
				mGoldCount++;
				if (mGoldCount > Entry.COUNT_MAX) { mGoldCount = Entry.COUNT_MAX; }
				break;
			case INDEX_PLATINUM:
				mPlatinumCount++;
				if (mPlatinumCount > Entry.COUNT_MAX) { mPlatinumCount = Entry.COUNT_MAX; }
				break;
			default:
				break;
			}
		}
		private void resetCount () {
			mBronzeCount = 0;
			mSilverCount = 0;
			mGoldCount = 0;
			mPlatinumCount = 0;
		}
		
	};
	
	/**
	 * すべての記録用エンティティ
	 */
	private static ArrayList<Entry> sEntryList = new ArrayList<Entry>();
	
	/**
	 * Chooses the rank for actionCount, records it and shows its image, then returns true. Below
	 * the first threshold it clears the image and returns false.
	 */
	public static boolean setActionImage (Context context, int actionCount, ImageView view) {
		boolean ret = false;
		
		// 各階級の開始アクションカウント
		final int[] ARRAY_TROPHY_ACTION_COUNT	// トロフィーを獲得するアクション数
			= context.getResources().getIntArray(R.array.trophy_action_count);
		int index = -1;
		// Counts the thresholds reached before the first one that is not reached. For thresholds
		// 10, 20, 30, 40 and a count of 25, index becomes 0 at 10 and 1 at 20, then the loop stops
		// at 30, giving silver. This only yields ranks if the thresholds ascend.
		for (int count : ARRAY_TROPHY_ACTION_COUNT) {
			if (actionCount < count) break;
			index ++;
		}
		if (index >= 0) {
			// Each call records one award in the tallies.
			countUp(index);
			final int ARRAY_TROPHY_ACTION_IMAGE[]	// アクションで表示する画像
				= new int[] {R.drawable.result_bronze, R.drawable.result_silver, R.drawable.result_gold, R.drawable.result_platinum};
			view.setImageResource(ARRAY_TROPHY_ACTION_IMAGE[index]);
			ret = true;
		} else {
			view.setImageDrawable(null);
		}
		
		return ret;
	}
	/**
	 * Uses the same rank choice as setActionImage. On an award it shows a dialog with that rank's
	 * HTML message and returns true; otherwise it shows nothing and returns false.
	 */
	public static boolean showActionDialog (Context context, int actionCount, final OnClickListener listener) {
		boolean ret = false;
		final int[] ARRAY_TROPHY_ACTION_COUNT	// トロフィーを獲得するアクション数
			= context.getResources().getIntArray(R.array.trophy_action_count);
		int index = -1;
		for (int count : ARRAY_TROPHY_ACTION_COUNT) {
			if (actionCount < count) break;
			index ++;
		}
		if (index >= 0) {
			countUp(index);
			Resources res = context.getResources();
			final String[] ARRAY_TROPHY_ACTION_MESSAGE = res.getStringArray(R.array.trophy_action_message);
			AlertDialog.Builder dialog = new AlertDialog.Builder(context); 
			View convertView;
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.trophy_dialog, null);
			TextView text = (TextView)convertView.findViewById(R.id.trophy_dialog_text);
			text.setText(Html.fromHtml(ARRAY_TROPHY_ACTION_MESSAGE[index]));
			dialog.setView(convertView);
			dialog.setPositiveButton(res.getString(R.string.trophy_button_end), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onEnd();
				}
			});
			dialog.setNegativeButton(res.getString(R.string.trophy_button_retry), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onRetry();
				}
			});
			// The dialog is not cancelable, so it closes only through a button, and the listener
			// always gets onEnd or onRetry.
			dialog.setCancelable(false);
			dialog.create().show();
			ret = true;
		}
		
		return ret;
	}
	
	/** 
	 * 獲得数表示 
	 */
	public static void showLogDialog (Context context) {
		// Shows one line per period with its four counters. The counts are read straight from
		// sEntryList, with no refresh beforehand.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		View convertView;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.log_dialog, null);
        TextView text;
        Resources res = context.getResources();
        
    	text = (TextView)convertView.findViewById(R.id.log_daily);
    	Entry entryDaily = sEntryList.get(Entry.Kind.DAYLY.ordinal());
	    // The resource text holds %% where the format specifiers go. Replacing them with % turns
	    // it into a format that takes the caption and the four counts.
	    text.setText(String.format(
	    		res.getString(R.string.trophy_log_text).replace("%%","%"), 
	    		res.getString(R.string.trophy_caption_daily),
	    		entryDaily.mBronzeCount,
	    		entryDaily.mSilverCount,
	    		entryDaily.mGoldCount,
	    		entryDaily.mPlatinumCount
	    ));
	    
	    text = (TextView)convertView.findViewById(R.id.log_weekly);
    	Entry entryWeekly = sEntryList.get(Entry.Kind.WEEKLY.ordinal());
	    text.setText(String.format(
	    		res.getString(R.string.trophy_log_text).replace("%%","%"), 
	    		res.getString(R.string.trophy_caption_weekly),
	    		entryWeekly.mBronzeCount,
	    		entryWeekly.mSilverCount,
	    		entryWeekly.mGoldCount,
	    		entryWeekly.mPlatinumCount
	    ));
	    
	    text = (TextView)convertView.findViewById(R.id.log_monthly);
    	Entry entryMonthly = sEntryList.get(Entry.Kind.MONTHLY.ordinal());
	    text.setText(String.format(
	    		res.getString(R.string.trophy_log_text).replace("%%","%"), 
	    		res.getString(R.string.trophy_caption_monthly),
	    		entryMonthly.mBronzeCount,
	    		entryMonthly.mSilverCount,
	    		entryMonthly.mGoldCount,
	    		entryMonthly.mPlatinumCount
	    ));
	    dialog.setView(convertView);
	    // The handler is empty, so this button only closes the dialog.
	    dialog.setPositiveButton(R.string.trophy_log_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    dialog.setNeutralButton(R.string.trophy_log_link, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the configured URL in whichever app handles ACTION_VIEW.
				context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(context.getString(R.string.trophy_link_url))
				));
			}
		});
	    dialog.create().show();
	}
	/**
	 * @brief ロードと初期化
	 * @param context
	 */
	public static void load (Context context) {
		// 取得結果をすべてクリア
		sEntryList.clear();
		// データベースをロード
		DatabaseInterface database = DatabaseInterface.getInstance(context);
		// database.load fills the cleared list in place.
		database.load(sEntryList);
		// An empty result means nothing is stored yet. Three entries stamped with the current
		// period are added in ordinal order and saved.
		if (sEntryList.size() == 0) {
			sEntryList.add(new Entry(Entry.Kind.MONTHLY));
			sEntryList.add(new Entry(Entry.Kind.WEEKLY));
			sEntryList.add(new Entry(Entry.Kind.DAYLY));
			database.save(sEntryList, false);
		}
		else {
			int ret = 0;
			// ret is nonzero when at least one period has rolled over, and only then is the list
			// saved again.
			ret |= sEntryList.get(Entry.Kind.MONTHLY.ordinal()).refresh(Entry.Kind.MONTHLY);
			ret |= sEntryList.get(Entry.Kind.WEEKLY.ordinal()).refresh(Entry.Kind.WEEKLY);
			ret |= sEntryList.get(Entry.Kind.DAYLY.ordinal()).refresh(Entry.Kind.DAYLY);
			if (ret > 0) {
				database.save(sEntryList, true);
			}
		}
	}
	/**
	 * Adds the award to all three periods, each clamped at COUNT_MAX, and saves the whole list
	 * after every award.
	 */
	private static void countUp (int type) {
		sEntryList.get(Entry.Kind.MONTHLY.ordinal()).countUp(Entry.Kind.MONTHLY, type);
		sEntryList.get(Entry.Kind.WEEKLY.ordinal()).countUp(Entry.Kind.WEEKLY, type);
		sEntryList.get(Entry.Kind.DAYLY.ordinal()).countUp(Entry.Kind.DAYLY, type);
		// Uses the no-argument getInstance, whereas load passes a context.
		DatabaseInterface database = DatabaseInterface.getInstance();
		database.save(sEntryList, true);
	}
	
	/**
	 * Trophyダイアログのために自分でリスナ用の処理を用意。
	 */
    public interface OnClickListener {
        /** 終る．*/
        abstract public void onEnd();
        /** もう一度やる．*/
        abstract public void onRetry();
    }
}
