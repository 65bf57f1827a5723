/*
 * Lets the user add, edit and delete their own words in a list, persisting each change through
 * DatabaseInterface. The list shown is the same ArrayList object held in
 * UserSettingActivity.sOriginalWhisperEntryList, so additions and removals here are visible to
 * other code reading that field. Two flags drive the screen: mIsEditing hides the ad, shows the
 * save/cancel row and blocks list taps, while mIsUpdate tells saveText whether to edit the entry
 * at mUpdatePosition or insert a new one at the top. closeKeyboard clears both flags, and the
 * save, cancel and delete paths each call limiter to refocus the text field.
 */
package quadenex.gamepic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import net.quadenex.app.bounougameslib.ad.AdMob;

import quadenex.gamepic.list.OriginalWhisperAdapter;
import quadenex.gamepic.list.OriginalWhisperEntry;
import quadenex.gamepic.save.DatabaseInterface;

/**
 * オリジナルワード設定の {@link Activity} です。<br>
 * <p>
 * ・オリジナルワード編集<br>
 *  ・追加・・・上部のテキストバーにフォーカスして、キーボードが見えるようにしておく。<br>
 *  ・遷移・・編集ボタンを押すと、上部のテキストバーにフォーカスして、キーボードが見えるようにしておく。<br>
 *  　　　　　　長押しで、削除が出来るようにする。<P>
 * </p>
 */
public class OriginalSettingActivity extends Activity {
	    
	    /**
	     *  AdMob
	     */
	    private AdMob mAdMob;
	    
	    /**
	     * 編集中フラグ<br>
	     */
	    private boolean mIsEditing;
	    
	    /**
	     * アップデートフラグ<br>
	     */
	    private boolean mIsUpdate;
	    
	    /**
	     * オリジナルワードのデータリスト<br>
	     */
	    private ArrayList<OriginalWhisperEntry> mOriginalWhisperEntryList = null;
	    
		//=========================================================================================
		// 各ビュー
	    
	    /** テキストビュー */
	    private EditText mTextContent;
	    
	    /** もっと */
	    private ImageButton mMoreContent;
	    
	    /** 広告部分 */
	    private View mAdLayout;
	    
	    /** いろんなボタン列 */
	    private View mButtonLayout;
	    
	    /** 保存ボタン */
	    private Button mSaveButton;
	    
	    /** オリジナルワードリスト */
	    private ListView mListView;
	    
	    /** 更新データの位置 */
	    private int mUpdatePosition;
		
	    //=========================================================================================
		// Activity
		
	    /**
	     * {@inheritDoc}<br>
	     * <p>
	     * </p>
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.original_setting);
	        // Keeps the keyboard hidden when the screen opens; beginEdit later asks for it
	        // explicitly.
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    
	        // データベースの復旧チェック(UserSetting に戻った場合はそっちで復旧されている。)
	        if (UserSettingActivity.sOriginalWhisperEntryList == null) {
	            // Must run before setupWhisperList, which hands the static list to the adapter.
	            UserSettingActivity.repairDatabase(this);            
	        }
	        
	        mAdMob = new AdMob(this);
	        mAdMob.create(R.string.admob_pub_id, R.id.ad_layout, null);
	 
	        //---- 用意
	        
	        mAdLayout = findViewById(R.id.ad_layout);
	        // The setup calls below run in this order because limiter, called at the end of
	        // setupWhisperList, uses mTextContent and mMoreContent assigned in setupText.
	        // mSaveButton, used by the text watcher, is assigned in setupButton before the user
	        // can type.
	        mButtonLayout = findViewById(R.id.button_layout);
	        
	        //==== テキスト
	        setupText();
	        
	        //==== ホイスパーリスト生成
	        setupWhisperList();
	        
	        //==== ボタン生成
	        setupButton();
	    }
	    
	    /**
	     * {@inheritDoc}<br>
	     * <p>
	     * </p>
	     */
	    @Override
	    public void onDestroy() {
	        mAdMob.destroy();
	        super.onDestroy();
	    }
	    
	    //=========================================================================================
	    // 制御
	    
	    /**
	     * テキストとリンクのリミッター<br>
	     * 
	     * <p>
	     * </p>
	     */
	    private void limiter() {
	        // Shows the text field, hides the more button and moves focus into the field. It
	        // leaves mIsEditing and mIsUpdate unchanged.
	        mTextContent.setVisibility(View.VISIBLE);
	        mMoreContent.setVisibility(View.GONE);
	        
	        mTextContent.requestFocus();
	    }
	    
	    /**
	     * 編集設定。
	     * 
	     * <p>
	     * </p>
	     */
	    private void setEditing() {
	        // Guards so the ad/button layout swap happens once per editing session. closeKeyboard
	        // resets the flag so the next touch swaps again.
	        if (!mIsEditing) {
	            mIsEditing = true;
	            mAdLayout.setVisibility(View.GONE);
	            mButtonLayout.setVisibility(View.VISIBLE);
	        }
	    }
	    
	    /**
	     * テキスト関連の設定
	     * 
	     * <p>
	     * </p>
	     */
	    private void setupText() {
	        mTextContent = (EditText)findViewById(R.id.text_content);
	        mMoreContent = (ImageButton)findViewById(R.id.more_button);
	        
	        mIsEditing = false;
	        
	        //---- リスナー
	        
	        //==== EditText に触れたらボタン類を切り替え
	        mTextContent.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    setEditing();
	                }
	            });
	        
	        //==== Save ボタン制御用テキスト変更リスナー
	        mTextContent.addTextChangedListener(new TextWatcher() {
	                public void afterTextChanged(Editable s) {
	                    // Disables first, then re-enables only for non-empty text. For example,
	                    // clearing the field with setText(null) leaves save disabled, and typing
	                    // one character enables it.
	                    mSaveButton.setEnabled(false);
	                    String content = s.toString();
	                    if (content != null && 0 < content.length()) {
	                        mSaveButton.setEnabled(true);
	                    } 
	                }					

	                public void beforeTextChanged(CharSequence s, int start, int before, int count) {
	                }

	                public void onTextChanged(CharSequence s, int start, int before, int count) {
	                }
	            });
	    }
	    
	    /**
	     * ホイスパーリスト
	     * 
	     * <p>
	     * </p>
	     */
	    private void setupWhisperList() {
	        
	        // データ読み込み
	        mOriginalWhisperEntryList = UserSettingActivity.sOriginalWhisperEntryList;
	        // The adapter wraps the shared list, so after each add or remove on
	        // mOriginalWhisperEntryList the code calls notifyDataSetChanged to redraw.
	        OriginalWhisperAdapter adapter = new OriginalWhisperAdapter(this, mOriginalWhisperEntryList);
	        mListView = (ListView)findViewById(R.id.original_list);
	        mListView.setAdapter(adapter);
	        mListView.setDivider(getResources().getDrawable(R.drawable.list_item_border));
	        // Converts 1dip to pixels with truncation: density 2.0 gives 2 px, and density 1.5
	        // gives 1 px.
	        mListView.setDividerHeight((int)(1 * getResources().getDisplayMetrics().density));		// height = 1dip
	        
	        //---- リスナー
	        
	        //==== 修正したいテキストのタッチリスナ
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                    // Taps are ignored while a word is being typed or edited, so
	                    // mUpdatePosition is not moved during an edit in progress.
	                    if (!mIsEditing) {
	                        beginEdit(position);
	                    }
	                }
	            });
	        //==== 削除したいテキストのロングタッチリスナ
	        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	                    if (!mIsEditing) {
	                        openDeleteDialog(position);
	                    }
	                    // Returning true consumes the long press even when it is ignored, so it is
	                    // not also delivered as a normal item click.
	                    return true;
	                }
	            });
	        
	        //---- 入力制御
	        limiter();
	    }
	    
	    /**
	     * ボタンまとめ
	     * 
	     * <p>
	     * </p>
	     */
	    private void setupButton() {
	        
	        mIsUpdate = false;
	        
	        //---- ボタンリスナー
	        
	        //==== SAVE
	        mSaveButton = (Button)findViewById(R.id.save_button);
	        // Starts disabled because the field is empty; the text watcher enables it once text
	        // appears.
	        mSaveButton.setEnabled(false);
	        mSaveButton.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    // saveText reads mIsUpdate before closeKeyboard resets it, so this order
	                    // must be kept. Clearing the text afterwards also disables save through
	                    // the watcher.
	                    saveText();
	                    ((OriginalWhisperAdapter)mListView.getAdapter()).notifyDataSetChanged();
	                    mTextContent.setText(null);
	                    closeKeyboard();
	                }});
	        
	        //==== CANCEL
	        Button button = (Button)findViewById(R.id.cancel_button);
	        button.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    // Discards the typed text without touching the list or database.
	                    // closeKeyboard clears mIsUpdate, so the next save inserts a new word.
	                    limiter();
	                    mTextContent.setText(null);
	                    closeKeyboard();
	                }});
	        
	        //==== リンク(有料版)
	        ImageButton linkButton = (ImageButton)findViewById(R.id.more_button);
	        linkButton.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    String url = getString(R.string.paid_ver_link);
	                    // Opens the address from the paid_ver_link string with whatever app
	                    // handles ACTION_VIEW for it.
	                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	                }});
	    }
	    
	    //=========================================================================================
	    // SAVE
	    
	    /**
	     * データ保存
	     * <P>
	     * アップデートか、新規登録のチェック<br>
	     * </P>
	     * <p>
	     * </p>
	     */
	    private void saveText() {
	        
	        // データのセット
	        OriginalWhisperEntry entry;
	        // 新規
	        if (!mIsUpdate) {
	            // New words go to index 0, so they appear at the top. For example, with entries
	            // [a, b], saving c gives [c, a, b].
	            entry = new OriginalWhisperEntry();
	            mOriginalWhisperEntryList.add(0, entry);    // ワードを先頭に追加
	        // 更新
	        } else {
	            // Edits the existing entry object in place, so the list already reflects the new
	            // content before the database call.
	            entry = mOriginalWhisperEntryList.get(mUpdatePosition);
	        }
	        String content = mTextContent.getText().toString(); 
	        // Empty text is stored as null rather than as an empty string.
	        entry.setContent((0 < content.length()) ? content : null);
	        
	        // データベース
	        DatabaseInterface.getInstance().save(entry, mIsUpdate);
	        
	        limiter();
	    }

	    /**
	     * もろもろキーボード閉じる
	     * 
	     * <p>
	     * </p>
	     */
	    private void closeKeyboard() {
	        mAdLayout.setVisibility(View.VISIBLE);
	        mButtonLayout.setVisibility(View.GONE);
	        
	        mIsEditing = false;
	        mIsUpdate = false;
	        
	        InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        im.hideSoftInputFromWindow(mTextContent.getWindowToken(), 0);
	    }
	    
	    //=========================================================================================
	    // 更新
	    
	    /**
	     * 再編集モードに
	     * 
	     * <p>
	     * pos のデータをテキストビューにセット
	     * </p>
	     * @param pos
	     */
	    private void beginEdit(int pos) {
	        // Remembered for saveText, which reads it when mIsUpdate is true.
	        mUpdatePosition = pos;
	        OriginalWhisperEntry e = mOriginalWhisperEntryList.get(mUpdatePosition);
	        
	        mTextContent.setVisibility(View.VISIBLE);
	        mMoreContent.setVisibility(View.GONE);
	        
	        mTextContent.requestFocus();
	        
	        // Filling the field fires the text watcher, so a non-empty stored word enables the
	        // save button.
	        mTextContent.setText(e.getContent());
	        
	        setEditing();
	        // Set after setEditing so the next save updates this entry instead of inserting a new
	        // one.
	        mIsUpdate = true;
	        
	        // The Handler is created on the UI thread, so the runnable runs there 100 ms later,
	        // after focus and text are set, and asks the input method to show the keyboard for the
	        // field.
	        Handler handler = new Handler(); 
	        handler.postDelayed( new Runnable(){
	                public void run() {
	                    InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                    im.showSoftInput(mTextContent,0);
	                }}, 100);
	    }
	    
	    /**
	     * データの消去。
	     * 
	     * <p>
	     * </p>
	     * @param pos
	     */
	    private void openDeleteDialog(int pos) {
	        // Stored in the field and read when OK is pressed, not when the dialog opens.
	        mUpdatePosition = pos;
	        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	        dialog.setMessage("Delete this word. OK?");
	        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    
	                    // リストから削除
	                    OriginalWhisperEntry e = mOriginalWhisperEntryList.remove(mUpdatePosition);
	                    ((OriginalWhisperAdapter)mListView.getAdapter()).notifyDataSetChanged();
	                    
	                    // データベースから消去
	                    DatabaseInterface.getInstance().delete(e);
	                    
	                    limiter();
	                }});
	        // A null listener means CANCEL only dismisses the dialog; nothing is removed.
	        dialog.setNegativeButton("CANCEL", null);
	        dialog.show();
	    }
	    
	    /**
	     * 保存しない場合はダイアログを表示<br>
	     * 
	     * <p>
	     * </p>
	     */
	    private void openCancelDialog() {
	        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	        dialog.setMessage("Not saved. OK?");
	        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

	                public void onClick(DialogInterface dialog, int which) {
	                    // Leaves the screen without saving the typed text.
	                    finish();
	                }});
	        dialog.setNegativeButton("CANCEL", null);
	        dialog.show();
	    }
	    
	    /** 
	     * {@inheritDoc}<br>
	     * <p>
	     * バックキー処理
	     * </p>
	     */
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        
	        // With non-empty text, back shows the confirm dialog and returns false without calling
	        // super.onKeyDown, so the default back handling there does not run. With empty text,
	        // or for any other key, the superclass handles it.
	        boolean handled = false;
	        
	        // バックキーの場合、保存確認ダイアログを表示
	        if (keyCode == KeyEvent.KEYCODE_BACK && (0 < mTextContent.getText().length())) {
	            openCancelDialog();
	        } else {
	            handled = super.onKeyDown(keyCode, event);
	        }
	        
	        return handled;
	    }
}
