/*
 * Stores trophy records in a SQLite table, one row per kind holding a date and four medal counts,
 * through a single shared instance. The constructor sets sInstance itself, so getInstance(Context)
 * creates it once and getInstance() returns null until that has happened. save writes a whole list
 * in one transaction with either the insert or the update statement; load reads every row back
 * through loadEnry. Each public query opens its own database handle and closes it before
 * returning.
 */
package net.quadenex.app.bounougameslib.bonnou;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import net.quadenex.app.bounougameslib.R;
import net.quadenex.app.bounougameslib.bonnou.Trophy.Entry;

public class DatabaseInterface {
	////////////////////////////////////////////////////////////////////////////////////////////////
	private static final int INDEX_KIND			= 1;
	private static final int INDEX_DATE			= 2;
	private static final int INDEX_BRONZE		= 3;
	private static final int INDEX_SILVER		= 4;
	private static final int INDEX_GOLD			= 5;
	private static final int INDEX_PLATINUM		= 6;
	/**
	 * In the update statement kind is the sixth and last placeholder (the where clause), so it
	 * shares the value 6 with INDEX_PLATINUM, which belongs to the insert statement.
	 */
	private static final int INDEX_KIND_UPDATE	= 6;
	private static final String TABLE_RECORDS	= "records";
	private static final String COLUMN_KIND		= "kind";
	private static final String COLUMN_DATE		= "date";
	private static final String COLUMN_BRONZE	= "bronze";
	private static final String COLUMN_SILVER	= "silver";
	private static final String COLUMN_GOLD		= "gold";
	private static final String COLUMN_PLATINUM	= "platinum";
	////////////////////////////////////////////////////////////////////////////////////////////////
	private static DatabaseInterface sInstance = null;
	public  static DatabaseInterface getInstance(Context context) {
		if (sInstance == null) {
			// The result is not assigned here because the constructor stores itself in sInstance.
			new DatabaseInterface(context);
		}
		return sInstance;
	}
	public  static DatabaseInterface getInstance() {
		return sInstance;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	private String				mDatabaseName;
	private String				mDatabasePath;
	private DatabaseHelper		mDbHelper;
	private String				mInsertSql;
	private String				mUpdateSql;
	////////////////////////////////////////////////////////////////////////////////////////////////
	public String getDatabasePath() {
		return mDatabasePath;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	public int getRecordCount() {
		SQLiteDatabase rdb = mDbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from " + TABLE_RECORDS;
			cursor = rdb.rawQuery(sql, null);
			return cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			rdb.close();
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	public boolean save(ArrayList<Entry> entryList, boolean isUpdate) {
		SQLiteDatabase wdb = mDbHelper.getWritableDatabase();
		wdb.beginTransaction();
		try {
			SQLiteStatement stmt = wdb.compileStatement(!isUpdate ? mInsertSql : mUpdateSql);
			for (Entry entry : entryList) {
				saveEntry(entry, stmt, !isUpdate);
			}
			wdb.setTransactionSuccessful();
			return true;
		} finally {
			wdb.endTransaction();
			wdb.close();
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	private void saveEntry(Entry entry, SQLiteStatement stmt, boolean firstLoad) {
		// Insert binds kind=1, date=2, bronze=3, silver=4, gold=5, platinum=6. Update shifts the
		// others down by one, giving date=1 through platinum=5, and binds kind at 6 to match the
		// where clause.
		int shiftIndex = 0;
		if (firstLoad) {
			stmt.bindString(INDEX_KIND	, entry.getKind());
		} else {
			shiftIndex = -1;
			stmt.bindString(INDEX_KIND_UPDATE	, entry.getKind());
		}
		stmt.bindString(INDEX_DATE	+ shiftIndex, entry.getDate());
		stmt.bindLong  (INDEX_BRONZE+ shiftIndex, entry.mBronzeCount);
		stmt.bindLong  (INDEX_SILVER+ shiftIndex, entry.mSilverCount);
		stmt.bindLong  (INDEX_GOLD	+ shiftIndex, entry.mGoldCount);
		stmt.bindLong  (INDEX_PLATINUM+shiftIndex, entry.mPlatinumCount);
		stmt.executeInsert();
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	public void load(ArrayList<Entry> entryList) {
		SQLiteDatabase rdb = mDbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sql = String.format("select * from %s", TABLE_RECORDS);
			cursor = rdb.rawQuery(sql, null);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				Trophy.Entry entry = new Trophy.Entry();
				loadEnry(entry, cursor);
				entryList.add(entry);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			rdb.close();
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	public void loadEnry(Trophy.Entry entry, Cursor cursor) {
		entry.setKind(cursor.getString(INDEX_KIND	-1));
		entry.setDate(cursor.getString(INDEX_DATE	-1));
		entry.mBronzeCount = (int)cursor.getLong(INDEX_BRONZE -1);
		entry.mSilverCount = (int)cursor.getLong(INDEX_SILVER -1);
		entry.mGoldCount   = (int)cursor.getLong(INDEX_GOLD   -1);
		entry.mPlatinumCount=(int)cursor.getLong(INDEX_PLATINUM-1);
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	private String createTable() {
		StringBuilder sql = new StringBuilder();
		sql.append("create table if not exists records("		);
		sql.append("kind text primary key not null,"			);
		sql.append("date text not null,"						);
		sql.append("bronze integer,"							);
		sql.append("silver integer,"							);
		sql.append("gold integer,"								);
		sql.append("platinum integer)"							);
		return sql.toString();
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 保存用DB関連の定義
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {
		private static final int VERSION = 1;
		public DatabaseHelper(Context context, String dbName) {
			super(context, dbName, null, VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createTable());
		}
		@Override
		public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	public DatabaseInterface(Context context) {
		sInstance = this;
		mDatabasePath	= "";
		mDatabaseName	= mDatabasePath + context.getString(R.string.db_file_name);
		mDbHelper		= new DatabaseHelper(context, mDatabaseName);
		mInsertSql		= "insert into records values (?, ?, ?, ?, ?, ?)";
		// Expands to "update records set date=?, bronze=?, silver=?, gold=?, platinum=? where
		// kind=?".
		mUpdateSql		= String.format(
							  "update %s set %s=?, %s=?, %s=?, %s=?, %s=? where %s=?"
							, TABLE_RECORDS, COLUMN_DATE, COLUMN_BRONZE, COLUMN_SILVER, COLUMN_GOLD, COLUMN_PLATINUM
							, COLUMN_KIND	);
	}
}
