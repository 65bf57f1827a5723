/*
 * Shows a background picture with a frame and, on each press of the whisper button, picks a random
 * message and shows it in a typewriter-style toast over the picture. onCreate loads the shared
 * SaveData.Params, reads the message CSV into a WhisperMessage, and then sets up the ad, buttons,
 * toast area and image in that order, since setupImage and the button handlers read fields that
 * the earlier steps fill. A picked image URI or frame comes back through onActivityResult, is
 * stored in the shared parameters and redrawn. The decoded bitmap is held in mImageBitmap and
 * recycled whenever it is replaced or the screen closes.
 */
package quadenex.gamepic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Random;

import net.quadenex.app.bounougameslib.BitmapUtil;
import net.quadenex.app.bounougameslib.TacitlyIntent;
import net.quadenex.app.bounougameslib.ToastLayout;
import net.quadenex.app.bounougameslib.ad.AdMob;

import quadenex.gamepic.save.SaveData;

public class WhisperActivity extends Activity {

	private ImageView mBgImage;
	private ImageView mFrameImage;

	private WhisperMessage mWhisperMessage;
	private ToastLayout mToastLayout;
	private LayoutInflater mInflater;
	private Random mRand;
	
	private SaveData.Params mSaveParams;
	
	private AdMob mAdMob;

	/**
	 * These request codes let onActivityResult tell a gallery result from a frame-picker result;
	 * they only need to differ from each other.
	 */
	private static final int INTENT_REQUEST_GALLERY = 9999;
	private static final int INTENT_REQUEST_FRAME = 7777;

	private static final String sMessageFile = "message.csv";

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.whisper);

	    // The field is cleared before setupImage, whose first step recycles whatever this field
	    // holds.
	    mImageBitmap = null;

	    // データ読み込み
		mSaveParams = SaveData.load(this);

		// When the user's own message list has not been loaded, UserSettingActivity.repairDatabase
		// is called so that showMessageToast has a list to pass to getSelection.
		if (UserSettingActivity.sOriginalWhisperEntryList == null) {
			// DBの復旧
			UserSettingActivity.repairDatabase(this);
		}
	
		mWhisperMessage = new WhisperMessage(this, mSaveParams);
		// Messages are loaded once under the key "en", which is the same key showMessageToast asks
		// for; a different key there would find no list.
		mWhisperMessage.create("en", sMessageFile);
			
		// The generator is seeded from the clock, so each launch gives a different sequence of
		// picks.
		mRand = new Random(System.currentTimeMillis());

		// 広告表示の初期化
		mAdMob = new AdMob(this);
		mAdMob.create(R.string.admob_pub_id, R.id.ad_layout, null);

		//ボタン設定
		setupButton();

		//トースト設定
		setupToastLayout();
		
		// 画像取得
		setupImage();
    }

	@Override
	public void onDestroy() {
		
		//広告の解除
		mAdMob.destroy();
		
		releaseImageBitmap();
    	super.onDestroy();
	}

	/**
	 * ボタン設定
	 */
    private void setupButton() {
		//つぶやきボタン
		ImageButton whisperButton = (ImageButton)findViewById(R.id.whisper_button);
        whisperButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// メッセージ表示
				showMessageToast();
				// 効果音
				UserSettingActivity.playSe(R.raw.se_bt);
			}
		});

		//画像変更ボタン
		ImageButton imageButton = (ImageButton)findViewById(R.id.image_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// ギャラリー呼び出し
				TacitlyIntent.startGallery(WhisperActivity.this, INTENT_REQUEST_GALLERY);
			}
		});
		
		//独自つぶやき設定ボタン
        ImageButton originalButton = (ImageButton)findViewById(R.id.original_button);
        originalButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 独自つぶやきアクティビティ呼び出し
				startActivity(new Intent(WhisperActivity.this, OriginalSettingActivity.class));
			}
		});

        //フレーム選択ボタン
        ImageButton frameButton = (ImageButton)findViewById(R.id.frame_button);
        frameButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// フレーム選択アクティビティ呼び出し
				startActivityForResult(new Intent(WhisperActivity.this, FrameSettingActivity.class), INTENT_REQUEST_FRAME);
			}
		});
    }
    
	/**
	 * トースト設定の初期化
	 */
    private void setupToastLayout() {
		mToastLayout = (ToastLayout) findViewById(R.id.toast_layout);
		mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	}	



	// 選択した画像の状態をクリア(利用していないときは常に)
	public Bitmap mImageBitmap;
	/**
	 * Recycles the held bitmap and drops the reference. A second call finds null and does nothing,
	 * so this can run from setupImage, the back key and onDestroy in any order.
	 */
	private void releaseImageBitmap() {
		
		if (mImageBitmap != null) {
			mImageBitmap.recycle();
		}
		mImageBitmap = null;
	}

   
	/**
     * 画像設定
     */
    private void setupImage() {

    	// 選択した画像の読み込み
    	releaseImageBitmap();
    	mBgImage = (ImageView)findViewById(R.id.bg_image);
    	boolean useDefaultImage = true;
        // With a stored URI the image is decoded at reduced size. A null result, for example when
        // the file is gone, falls back to the default drawable just as having no URI does.
        if (mSaveParams.selectImageUri != null) {
        	// 保存されているパラメータをUrlに変換
    		Uri uri = Uri.parse(mSaveParams.selectImageUri);
    		// 画像読み出し
    		Bitmap bitmap = BitmapUtil.getSampledBitmapFromContentUri(this, uri);
    		mBgImage.setImageBitmap(bitmap);
    		// If nothing could be read from the URI, the bitmap is null and the default image is
    		// used instead.
    		if (bitmap == null) { // 選択画像なし
    			useDefaultImage = true;
    		}
    		else {
    			// 選択画像の保存
				mImageBitmap = bitmap;
    			useDefaultImage = false;
    		}
    	}

    	// デフォルト画像の表示
        if (useDefaultImage) {
			Drawable defImage = getResources().getDrawable(R.drawable.bg);
			mBgImage.setImageDrawable(defImage);
        }

    	// フレームの設定
        mFrameImage = (ImageView)findViewById(R.id.frame_image);
        // The frame is set as the view's background from the resource id in the saved parameters;
        // with the default id 0 the background is removed.
        mFrameImage.setBackgroundResource(mSaveParams.frameId);
    }

    /**
     * メッセージ表示
     */
    private void showMessageToast() {

		// Previous toasts are erased first, so only this message stays on screen. With infinite
		// life time it remains until the next press.
		mToastLayout.eraseToastAll();
		mToastLayout.setLifeTime(ToastLayout.INFINITY_LIFE_TIME);
		mToastLayout.setTypewriter(true, getResources().getInteger(R.integer.message_interval));

		TextView tv = (TextView) mInflater.inflate(R.layout.toast_view, null);
		// Passing false selects the female text of each built-in entry; when the user has entries
		// of their own, only those are offered.
		String[] selectionList = mWhisperMessage.getSelection("en", false, UserSettingActivity.sOriginalWhisperEntryList); // デフォルト女子
		// With an empty list nothing is added, which leaves the area blank after the erase above.
		if (selectionList.length != 0) {
			int index = mRand.nextInt(selectionList.length);
			
			String selectedText = selectionList[index];
			// The tag "<b>" in the message text marks a line break.
			selectedText = selectedText.replace("<b>", "\n");

			// 現在時刻でメッセージの差し替え
			Calendar calendar = Calendar.getInstance();
			StringBuilder sbTime = new StringBuilder();
			// Calendar.HOUR is the 12-hour value from 0 to 11, and neither part is zero-padded, so
			// 3:05 PM gives "3時5分" and 12:30 gives "0時30分".
			sbTime.append(calendar.get(Calendar.HOUR)).append("時"); // 12時間表記
			sbTime.append(calendar.get(Calendar.MINUTE)).append("分");
			selectedText = selectedText.replace("%TIME%", sbTime.toString());

			tv.setText(selectedText);
			tv.setMinLines(3);
			mToastLayout.addToast(tv, 
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 
						0,
						0,
						0,
						getResources().getInteger(R.integer.message_marginBottom));
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key is consumed here by returning true; every other key goes to the default
    	// handling.
    	boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// 画像を外す
    		releaseImageBitmap();
    		// The view is hidden after its bitmap is recycled, so it is not drawn from a recycled
    		// bitmap before the activity finishes.
    		mBgImage.setVisibility(View.INVISIBLE);
    		// 終了
    		finish();
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == INTENT_REQUEST_GALLERY) {
	        if (resultCode == RESULT_OK){
	        	// 選択された画像
	        	String uri = data.getDataString();
	        	// A cancelled pick, empty data or a re-pick of the current image ends here without
	        	// saving or reloading.
	        	if ((uri == null) || uri.equals(mSaveParams.selectImageUri)) {
	        		// 選択されていないか同じ画像なら何もせずに終わる
	        		return;
	        	}
	        
	            // 選択画像のURIを記録
	        	mSaveParams.selectImageUri = uri;
	            // 設定内容を保存
	            SaveData.save(this);
				// 画像の再設定
	            setupImage();
	        }
    	}
    	else if (requestCode == INTENT_REQUEST_FRAME) { 
	        // The frame id is read again from the shared parameters rather than from the result
	        // Intent, so the view shows whatever the frame screen stored there.
	        if (resultCode == RESULT_OK){
				// フレームの再設定
	            mFrameImage.setBackgroundResource(mSaveParams.frameId);
	        }
    	}
    }
}
