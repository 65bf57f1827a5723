/*
 * Loads built-in messages from a CSV asset into memory, keyed by language, and returns the list of
 * messages the screen may pick from. create reads each row's category and male and female texts,
 * builds a "name:enabled" summary of the categories and saves it through the shared
 * SaveData.Params. getSelection then filters the built-in texts by those enabled flags, or uses
 * only the user's own entries when there are any.
 */
package quadenex.gamepic;

import android.content.Context;

import au.com.bytecode.opencsv.CSVReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import quadenex.gamepic.list.OriginalWhisperEntry;
import quadenex.gamepic.save.SaveData;

public class WhisperMessage {

    private Context mContext;

	// つぶやき保管用
	private class WhisperEntry {
		String category;	// カテゴリ
		String maleText;	// 男子用テキスト
		String femaleText;	// 女子用テキスト
	}
	// 言語ごとのつぶやきリストを作成するためのMap
    private HashMap<String, ArrayList<WhisperEntry> > mWhisperEntryList;

    // 項目
    private enum Column {
        Category,   // カテゴリ
        Price,
        MaleText,	// 男子用テキスト
        FemaleText // 女子用テキスト
    }

    // 保存データ
    private SaveData.Params mSaveParams;
    
    public WhisperMessage(Context context, SaveData.Params saveParams) {
        mContext = context;

        mWhisperEntryList = new HashMap<String, ArrayList<WhisperEntry>>();

		mSaveParams = saveParams;
    }

    /**
     * ファイルの読み込み
     * @param lang
     * @param assetFile
     */
    public void create(String lang, String assetFile) {

        try {
            InputStream is = mContext.getAssets().open(assetFile);
            CSVReader reader = new CSVReader(new InputStreamReader(is, "UTF-8"));
            reader.readNext();      //1行目はラベルなので読み捨てる
            
        	// カテゴリ名受け取り用
    		String nameList = "";
    		// This is the start value for the previous-category check, so the first row's category
    		// is added unless it equals this string.
    		String prevName = "@?@";
            
            String[] records = null;
            ArrayList<WhisperEntry> wordList = new ArrayList<WhisperEntry> ();
            while ((records = reader.readNext()) != null) {
            	// A row with fewer than four columns, such as a blank line, is skipped.
            	if (records.length <= Column.FemaleText.ordinal()) {
            		continue;
            	}

            	// 項目の切り出し
            	WhisperEntry newWordEntry = new WhisperEntry();
            	newWordEntry.category = records[Column.Category.ordinal()];
            	newWordEntry.maleText = records[Column.MaleText.ordinal()];
            	newWordEntry.femaleText = records[Column.FemaleText.ordinal()];

            	// 有効フラグ
        		Boolean enable = true;
        		// A category missing from the saved flags counts as enabled.
        		if (mSaveParams.categoryList.containsKey(newWordEntry.category)) {
        			enable = mSaveParams.categoryList.get(newWordEntry.category);
        		}
            
        		// カテゴリが同じであれば足さない(CSVファイルはカテゴリごとに整理されているのを前提)
        		if (!newWordEntry.category.equals(prevName)) {
        			prevName = newWordEntry.category;
        			if (nameList.length() > 0) {
        				nameList += ",";
        			}
        			nameList += newWordEntry.category + ":" + enable.toString();
        		}
                
        		// リストに追加
            	wordList.add(newWordEntry);
    		}
            reader.close();
            mWhisperEntryList.put(lang, wordList);

            //カテゴリの登録
            mSaveParams.categoryName = nameList;
            SaveData.save(mContext);
        } catch (Exception e) {
        }
    }

    /**
     * 取得
     * @param lang
     * @param isMale
     * @param whisperEntryList
     * @return
     */
    public String[] getSelection(String lang, boolean isMale, ArrayList<OriginalWhisperEntry> whisperEntryList) {
        ArrayList<String> list = new ArrayList<String>();

        ArrayList<WhisperEntry> wordList = mWhisperEntryList.get(lang);
        // whisperEntryList must not be null. Built-in texts are used only when the user list is
        // empty; with no user entries and three built-ins, one of them in a disabled category, two
        // strings are returned.
        if (whisperEntryList.size() == 0) {
        	// 登録済み単語がなければ既製の一覧を使う
	    	for (WhisperEntry word:wordList) {

	    		Boolean enable = true;
	    		if (mSaveParams.categoryList.containsKey(word.category)) {
	    			enable = mSaveParams.categoryList.get(word.category);
	    		}

	    		if (enable) {
	    			list.add(isMale? word.maleText: word.femaleText);
	    		}
	    	}
        }
        
        // User entries come after any built-in texts, in list order.
        for (OriginalWhisperEntry entry: whisperEntryList) {
			list.add(entry.getContent());
		}
        
        return list.toArray(new String[0]);
    }
}
