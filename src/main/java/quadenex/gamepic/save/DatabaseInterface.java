/*
 * Stores the user's own messages in a single SQLite table and reads them back as
 * OriginalWhisperEntry objects. One instance is kept in a static field, which the constructor sets
 * and getInstance returns. Each save, delete, count and load opens the database through
 * DatabaseHelper, which creates the table the first time, and closes it again before returning.
 * Save and delete run in a transaction that is marked successful only when the statement ran
 * without an exception.
 */
package quadenex.gamepic.save;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import quadenex.gamepic.list.OriginalWhisperEntry;

public class DatabaseInterface {
	
	//シングルトンインスタンス
	private static DatabaseInterface sInstance = null;

	//データベース関係
	private DatabaseHelper mDbHelper;
	private String  mDatabasePath;		//ベースパス
	private String  mDatabaseName;		//データベースファイル名
	public static final String DATABASE_NAME = "gamepic.db";
	private String  mInsertSql;
	private String  mUpdateSql;
	private String mDeleteSql;

	private static final String TABLE_WHISPER_LIST = "whisper_list";
	private static final String COLUMN_WHISPER_ID = "whisper_id";
	private static final String COLUMN_CATEGORY = "whisper_category";
	private static final String COLUMN_CONTENT = "whisper_content";
	
	//受け渡しするレコード情報について順序
	private static final int INDEX_WHISPER_ID_UPDATE = 3;
	private static final int INDEX_WHISPER_ID = 1;
	private static final int INDEX_CATEGORY = 2;
	private static final int INDEX_CONTENT = 3;

	public static DatabaseInterface getInstance(Context context) {
		if (sInstance == null) {
			// The constructor stores itself in sInstance, so the result of new, though discarded
			// here, is what gets returned.
			new DatabaseInterface(context);
		}
		return sInstance;
	}

	/**
	 * Returns null until some call has constructed an instance.
	 */
	public static DatabaseInterface getInstance() {
		return sInstance;
	}

	public DatabaseInterface(Context context) {
		sInstance = this;

        //database
		mDatabasePath = "";
		// With an empty base path the name is just the file name, which SQLiteOpenHelper opens in
		// the app's database directory.
		mDatabaseName = mDatabasePath + DATABASE_NAME;
        mDbHelper = new DatabaseHelper(context, mDatabaseName);
		
 		//sql
        mInsertSql = "insert into "+TABLE_WHISPER_LIST+" values (?, ?, ?)";
        mUpdateSql = String.format("update %s set %s=?, %s=? where %s=?", 
        																TABLE_WHISPER_LIST, 
        																COLUMN_CATEGORY, 
        																COLUMN_CONTENT, 
        																COLUMN_WHISPER_ID);
        mDeleteSql = String.format("delete from %s where %s=?", 
																TABLE_WHISPER_LIST, 
																COLUMN_WHISPER_ID);
	}

	/**
	 * データベースパスの取得
	 * @return
	 */
	public String getDatabasePath() {
		return mDatabasePath;
	}

    

	/**
	 * レコード件数の取得
	 * @return
	 */
    public int getRecordCount() {

		SQLiteDatabase rdb = mDbHelper.getReadableDatabase();
		Cursor c = null;
		try {
			c = rdb.rawQuery("select * from " + TABLE_WHISPER_LIST, null);
			// The count is taken from a cursor over all rows.
			return c.getCount();
		}
		finally {
			if (c != null) {
				c.close();
			}
			rdb.close();
		}
	}

    /**
     * データの保存
     * @param originalWhisperEntry
     * @param isUpdate
     * @return
     */
	public boolean save(OriginalWhisperEntry originalWhisperEntry, boolean isUpdate) {
		SQLiteDatabase wdb = mDbHelper.getWritableDatabase();
		wdb.beginTransaction();
		try {
			SQLiteStatement stmt = wdb.compileStatement(!isUpdate? mInsertSql: mUpdateSql);
			saveDetail(originalWhisperEntry, stmt, !isUpdate);
			wdb.setTransactionSuccessful();
			return true;
		}
		finally {
			wdb.endTransaction();
			wdb.close();
		}
	}

	/**
	 * 保存詳細
	 * @param originalWhisperEntry
	 * @param stmt
	 * @param create
	 */
	private void saveDetail(OriginalWhisperEntry originalWhisperEntry, SQLiteStatement stmt, boolean create) {
		long whisperId = originalWhisperEntry.getWhisperId();
		String category = originalWhisperEntry.getCategory();
		String content = originalWhisperEntry.getContent();

		int index = 0;
		
		// レコード更新時にこの情報を指定
		if (!create) {
			// For an update the offset is 1 - 2 = -1, so category binds at 1, content at 2 and the
			// id at 3, matching the update statement. For an insert the offset is 0: category goes
			// to 2 and content to 3. Position 1 is left unbound, so the id column gets NULL and
			// SQLite assigns the next row id.
			index = INDEX_WHISPER_ID - INDEX_CATEGORY;
			stmt.bindLong(INDEX_WHISPER_ID_UPDATE, whisperId);
		}
		
		if (category != null) {
			stmt.bindString(INDEX_CATEGORY + index, category);
		} else {
			stmt.bindNull(INDEX_CATEGORY + index);
		}

		if (content != null) {
			stmt.bindString(INDEX_CONTENT + index, content);
		} else {
			stmt.bindNull(INDEX_CONTENT + index);
		}

		long		newWhisperId;		
		newWhisperId = stmt.executeInsert();

		// Only an insert stores the returned row id on the entry; later updates and deletes bind
		// that id.
		if (create == true) {
			originalWhisperEntry.setWhisperId(newWhisperId);
		}
	}
	
	/**
	 * 削除
	 * @param originalWhisperEntry
	 * @return
	 */
	public boolean delete(OriginalWhisperEntry originalWhisperEntry) {

		SQLiteDatabase wdb = mDbHelper.getWritableDatabase();
		wdb.beginTransaction();
		try {
			SQLiteStatement stmt = wdb.compileStatement(mDeleteSql);
			stmt.bindLong(1, originalWhisperEntry.getWhisperId());
			stmt.executeInsert();
			wdb.setTransactionSuccessful();
			return true;
		}
		finally {
			wdb.endTransaction();
			wdb.close();
		}
	}
	
	/**
	 * データの読み込み
	 * @param originalWhisperEntryList
	 */
	public void load(ArrayList<OriginalWhisperEntry> originalWhisperEntryList) {
		
		SQLiteDatabase rdb = mDbHelper.getReadableDatabase();
		Cursor c = null;
		try {
			String sql = String.format("select * from %s", TABLE_WHISPER_LIST);
			c = rdb.rawQuery(sql, null);
			// 先頭にカーソルを合わせる
			c.moveToFirst();
			
			while (!c.isAfterLast()) {

				// IDを除いては読み込み順序は登録順序と同じ
				int index = 0;
				long whisperId = c.getLong(index);
				String category = c.getString(++index);
				String content = c.getString(++index);

				OriginalWhisperEntry originalWhisperEntry
					= new OriginalWhisperEntry(category, content);
				originalWhisperEntry.setWhisperId(whisperId);
				
				// 取得した情報を保存
				originalWhisperEntryList.add(0, originalWhisperEntry);
				// 次データ
				c.moveToNext();
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
			rdb.close();
		}
	}

	/**
	 * データベースヘルパー
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * At schema version 1, onCreate builds the table once, when the database file is first
		 * created.
		 */
		private static final int VERSION = 1;
	
		public DatabaseHelper(Context context, String name) {
			super(context, name, null, VERSION);
		}
	
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			db.execSQL(createWhisperListTable());	// つぶやきリストテーブル
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
	private String createWhisperListTable() {
		
		StringBuilder sql = new StringBuilder();
		// "if not exists" lets the statement run against a file that already has the table.
		sql.append("create table if not exists ").append(TABLE_WHISPER_LIST).append("(");
		// autoincrement keeps row ids from being reused after a delete.
		sql.append(COLUMN_WHISPER_ID).append(" integer primary key autoincrement not null,");
		sql.append(COLUMN_CATEGORY).append(" text,");
		sql.append(COLUMN_CONTENT).append(" text)");

		return sql.toString();
	}
}
