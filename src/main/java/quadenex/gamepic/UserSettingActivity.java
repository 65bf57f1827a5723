/*
 * Acts as the start screen. onCreate loads save data, reloads the word list from the database into
 * the static sOriginalWhisperEntryList that the other setting screens read, wires the link and
 * start buttons, starts the ad and prepares a button sound. Start opens the gallery; when it
 * returns, a chosen image URI is saved and WhisperActivity is launched. The sound player is static
 * so other classes can call playSe.
 */
package quadenex.gamepic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

import net.quadenex.app.bounougameslib.EZSound;
import net.quadenex.app.bounougameslib.TacitlyIntent;
import net.quadenex.app.bounougameslib.ad.AdMob;

import quadenex.gamepic.list.OriginalWhisperEntry;
import quadenex.gamepic.save.DatabaseInterface;
import quadenex.gamepic.save.SaveData;

/**
 * ユーザ環境設定の {@link Activity} です。<br>
 */
public class UserSettingActivity extends Activity {
    
    /**
     * Request code matched in onActivityResult to recognise the gallery's reply.
     */
    private static final int INTENT_REQUEST_GALLERY = 9999;
    
    /**
     * Read by the frame and word setting screens, which call repairDatabase when it is null.
     */
    public static ArrayList<OriginalWhisperEntry> sOriginalWhisperEntryList = null;

    /**
     * Sound
     */
    private static EZSound sSound;
    
    /**
     *  AdMob
     */
    private AdMob mAdMob;
    
    /**
     * セーブデータ
     */
    private SaveData.Params mSaveParams;
    
    /**
     * スタート
     */
    private ImageButton mStartButton;
    
    /**
     * {@inheritDoc}
     * <p>
     * </p>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_setting);
        
        // セーブデータ読み込み
        mSaveParams = SaveData.load(this);
        
        // データベースの復旧
        repairDatabase(this);
        
        // ボタン設定
        setupSetting();
        
        mAdMob = new AdMob(this);
        mAdMob.create(R.string.admob_pub_id, R.id.ad_layout, null);
        
        // サウンド
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        sSound = new EZSound(this);
        sSound.setup(new int[] {
            R.raw.se_bt,
        });
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * </p>
     */
    @Override
    public void onDestroy() {
        if (sSound != null) {
            // サウンドのリソースの解放
            sSound.terminate();
        }
        mAdMob.destroy();
        super.onDestroy();
    }
    
    public static void playSe(int id) {
        // Does nothing until an onCreate here has created the player.
        if (sSound != null) {
            sSound.play(id);
        }
    }
    
    public static void repairDatabase(Context context) {
        // インスタンス生成で getInstance() から取得できるようになる
        new DatabaseInterface(context);
        // Each call replaces the list with a fresh one, so screens that captured the old reference
        // keep the old list.
        sOriginalWhisperEntryList = new ArrayList<OriginalWhisperEntry>();
        DatabaseInterface.getInstance().load(sOriginalWhisperEntryList);
    }
    
    /**
     * ボタン設定。<br>
     * 
     * <p>
     * </p>
     */
    private void setupSetting() {
        // リンク
        ImageButton linkButton = (ImageButton)findViewById(R.id.link_button);
        linkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String url = getString(R.string.trophy_link_url);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }});
        // スタート
        mStartButton = (ImageButton)findViewById(R.id.start_button);
        mStartButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// Stays disabled until onActivityResult re-enables it, so repeated taps cannot
                	// start the gallery twice.
                	mStartButton.setEnabled(false);
                    // ギャラリーを起動
                	TacitlyIntent.startGallery(UserSettingActivity.this, INTENT_REQUEST_GALLERY);
                }});
    }
    
    /**
     * 画像選択完了チェック。
     * 
     * <p>
     * 
     * </p>
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	
    	// 解除
    	mStartButton.setEnabled(true);
    	
        // ギャラリーから
        if (requestCode == INTENT_REQUEST_GALLERY) {
            // The intent is read only on RESULT_OK, so a cancelled pick keeps the previously saved
            // URI.
            if (resultCode == RESULT_OK) {
                
                String uri = intent.getDataString();
                if (uri != null) {
                    mSaveParams.selectImageUri = uri;
                    SaveData.save(this);
                }
            }
            // Launched whatever the gallery result was. Its request code 0 is not
            // INTENT_REQUEST_GALLERY, so when it returns, the only effect here is re-enabling the
            // start button.
            startActivityForResult(new Intent(this, WhisperActivity.class), 0);
        }
    }
}
