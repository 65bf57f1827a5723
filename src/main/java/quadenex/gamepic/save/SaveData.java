/*
 * Keeps the app settings in one static Params object and copies it to and from a private
 * SharedPreferences file. load fills that object and returns it, so every caller shares and edits
 * the same instance, and save writes its current values back.
 */
package quadenex.gamepic.save;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import quadenex.gamepic.R;

public class SaveData {

    // 設定値
    public static class Params {
    	public String selectImageUri = null;
    	public String categoryName = null;
    	/**
    	 * This map is filled only by load from categoryName, and save does not write it directly,
    	 * so flag changes persist only through categoryName.
    	 */
    	public HashMap<String, Boolean> categoryList = new HashMap<String, Boolean>();
    	public int frameId = 0;

    	private Params() {
    	}
    }
    private static Params sParams = new Params();

    private final static String KEY_SELECT_IMAGE_URI = "key_select_image_uri";
    private final static String KEY_CATEGORY_NAME = "key_category_name";
    private final static String KEY_FRAME_ID = "key_frame_id";

    /**
     * 設定値の保存
     */
     public static void save(Context context) {

        // 保存の実施
        SharedPreferences prefs = getPrefs(context);
        // 保存動作の開始
        SharedPreferences.Editor e = prefs.edit();
        // 初期化の実施
        e.clear();

        // 全データの保存
        e.putString(KEY_SELECT_IMAGE_URI, sParams.selectImageUri);
        // The file is cleared before writing, so only these three keys remain after a save.
        e.putString(KEY_CATEGORY_NAME, sParams.categoryName);
        e.putInt(KEY_FRAME_ID, sParams.frameId);

        // 終了
        e.commit();
    }

	/**
	 * 設定値の読み込み
	 * @param context
	 */
    public static Params load(Context context) {

		SharedPreferences prefs = getPrefs(context);
    	sParams.selectImageUri = prefs.getString(KEY_SELECT_IMAGE_URI, null);

    	sParams.categoryName = prefs.getString(KEY_CATEGORY_NAME, null);
    	// The string has the form "A:true,B:false", which gives A→true and B→false; any text other
    	// than "true" parses as false. When no string is stored, the previous flags are kept.
    	if (sParams.categoryName != null) {
        	sParams.categoryList.clear();
        	String[] categoryArray = sParams.categoryName.split(",");
        	for (String category: categoryArray) {
        		String[] categoryName = category.split(":");
        		sParams.categoryList.put(categoryName[0], Boolean.parseBoolean(categoryName[1]));
        	}
    	}

    	// Without a stored value, frameId is 0.
    	sParams.frameId = prefs.getInt(KEY_FRAME_ID, 0);

    	return sParams;
    }

    // 設定保存用のインスタンス取得
    private static SharedPreferences getPrefs(Context context) {
    	return context.getSharedPreferences (
    			context.getString(R.string.save_file_name),		//名前
    			Context.MODE_PRIVATE            				//プライベートモードで作成
    		);
    }
}
