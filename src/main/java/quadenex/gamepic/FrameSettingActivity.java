/*
 * Shows a screen where the player picks a head frame. onCreate loads the save data, restores the
 * shared word-list database state if needed, starts the banner ad and fills a list with one
 * tappable image per entry of sFrameIds. Tapping an image writes that frame's id into the loaded
 * save params and saves. It then returns RESULT_OK to the caller and closes the screen.
 */
package quadenex.gamepic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.quadenex.app.bounougameslib.ad.AdMob;

import quadenex.gamepic.save.SaveData;

/**
 * フレームセッティング  {@link Activity} です。<br>
 * <p>
 * </p>
 */
public class FrameSettingActivity extends Activity {
    
    /** フレーム画像リソース ID(play_headframe00 は 0 として保存されます) */
    private static final int[] sFrameIds = new int[] {
        R.drawable.play_headframe00,
        R.drawable.play_headframe01,
        R.drawable.play_headframe02,
        R.drawable.play_headframe03,
        R.drawable.play_headframe04,
        R.drawable.play_headframe05,
        R.drawable.play_headframe06,
        R.drawable.play_headframe07,
        R.drawable.play_headframe08,
        R.drawable.play_headframe09,
        R.drawable.play_headframe10,
        R.drawable.play_headframe11,
    };
    
    /**
     *  AdMob
     */
    private AdMob mAdMob;
    
    /**
     * セーブデータ
     */
    private SaveData.Params mSaveParams;
    
    /**
     * {@inheritDoc}
     * <p>
     * </p>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_setting);
        
        // セーブデータ読み込み
        mSaveParams = SaveData.load(this);

        // データベースの復旧チェック(UserSetting に戻った場合はそっちで復旧されている。)
        if (UserSettingActivity.sOriginalWhisperEntryList == null) {
            // The static list is null when UserSettingActivity.repairDatabase has not yet run in
            // this process. Calling it here makes DatabaseInterface.getInstance usable and reloads
            // the entries.
            UserSettingActivity.repairDatabase(this);            
        }
        
        mAdMob = new AdMob(this);
        mAdMob.create(R.string.admob_pub_id, R.id.ad_layout, null);
        
        // フレームリスト生成
        setupFrameList();
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * </p>
     */
    @Override
    public void onDestroy() {
        // Releases the ad created in onCreate before the superclass tears the activity down.
        mAdMob.destroy();
        super.onDestroy();
    }
    
    /**
     * フレームリスト設定
     * 
     * <p>
     * </p>
     */
    private void setupFrameList() {
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup)findViewById(R.id.frame_list);
        
        // Items are added in array order, so the on-screen order follows sFrameIds. frameId is
        // final, so each click listener keeps its own value.
        for (final int frameId : sFrameIds) {
            View v = layoutInflater.inflate(R.layout.frame_item, null);
            ImageView frame = (ImageView)v.findViewById(R.id.frame_image);
            frame.setBackgroundResource(frameId);
            root.addView(v);
            
            // リスナー登録
            frame.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mSaveParams.frameId = frameId;
                        // The first frame is stored as 0 rather than as its resource id. For
                        // example, tapping the second image stores R.drawable.play_headframe01,
                        // and tapping the first stores 0.
                        if (R.drawable.play_headframe00 == frameId) {
                            mSaveParams.frameId = 0;
                        }
                        // The chosen id is written into mSaveParams before this call. The result
                        // is set and the screen finished only after the save.
                        SaveData.save(FrameSettingActivity.this);
                        
                        // 結果 OK を設定
                        FrameSettingActivity.this.setResult(RESULT_OK);
                        
                        // 完了
                        FrameSettingActivity.this.finish();
                    }
                });
        }
    }
}
