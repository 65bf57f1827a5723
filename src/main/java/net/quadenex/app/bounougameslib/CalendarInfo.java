/*
 * Snapshots today's year, month, day, weekday and week-of-month at construction, and on request
 * fills in the first weekday and last day of any given month. Months are 1-based and weekdays run
 * from 0 for Sunday to 6 for Saturday. The startWeek and lastDate fields stay 0 until getMonthInfo
 * is called.
 */
package net.quadenex.app.bounougameslib;

import java.util.Calendar;

/*****************************************************
 * カレンダー情報クラス<br>
 * 現在の年月日や、月の末日など簡単に取得できるようにするためのクラス
 *****************************************************/
public class CalendarInfo {
	/** 曜日の表示用文字列 */
	public static final String[] sWeekNames = { "日", "月", "火", "水", "木", "金", "土" };

	/** 現在の年 */
	public int nowYear;
	/** 現在の月 */
	public int nowMonth;
	/** 現在の日 */
	public int nowDate;
	/** 現在の曜日(日曜日=0, 土曜日=6) */
	public int nowWeek;
	/** 現在の週(その月の第何週か) */
	public int nowWeekly;
	/** 現在の曜日名(表示用) */
	public String nowWeekName;

	/** 月初めの曜日 */
	public int startWeek = 0;
	/** 月末の日付 */
	public int lastDate = 0;
	
	/**************************************
	 *  コンストラクタ<br>
	 *  現在情報を取得する。
	 **************************************/
	public CalendarInfo() {
		Calendar calendar = Calendar.getInstance();
		this.nowYear = calendar.get(Calendar.YEAR);
		this.nowMonth = calendar.get(Calendar.MONTH) + 1;
		this.nowDate = calendar.get(Calendar.DATE);
		// DAY_OF_WEEK counts from SUNDAY (1), so subtracting it gives 0 for Sunday to 6 for
		// Saturday, which matches the indexes of sWeekNames.
		this.nowWeek = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		this.nowWeekName = sWeekNames[nowWeek];
		calendar.clear();
		calendar.set(this.nowYear, this.nowMonth-1, 1);
		int firstWeek = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Rows of a Sunday-first calendar: if the month starts on a Wednesday (firstWeek 3), day 5
		// gives (4 + 3) / 7 + 1 = 2, the second row.
		this.nowWeekly = ((this.nowDate - 1) + firstWeek) / 7 + 1;
	}
	
	/*****************************************
	 * 月情報の取得<br>
	 * 指定月の末日情報や月初めの曜日を取得する。
	 * @param year 対象年
	 * @param month　対象月
	 *****************************************/
	public void getMonthInfo(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear() resets the time fields, so only the year, month and day set next decide the
		// date.
		calendar.clear();
		calendar.set(year, month-1, 1);
		this.startWeek = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		calendar.add(Calendar.MONTH, 1);
		// Moving from the 1st to the 1st of the next month and back one day lands on this month's
		// last day, whatever its length.
		calendar.add(Calendar.DATE, -1);
		this.lastDate = calendar.get(Calendar.DATE);
	}
}
