/*
 * Wraps a SoundPool that preloads a fixed set of raw resources and plays them by resource id.
 * setup must run before play. Play does nothing before setup or after terminate, because the pool
 * is null then.
 */
package net.quadenex.app.bounougameslib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/*******************************************
 *         軽量サウンドクラス
 ******************************************/
public class EZSound {
	private Context mContext;
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundIds;
	
	public EZSound(Context context) {
		mContext   = context;
		mSoundPool = null;
		mSoundIds  = new HashMap<Integer, Integer>();
	}

	public void setup(int[] resIds) {
		// The pool can play as many streams at once as there are resources.
		mSoundPool = new SoundPool(resIds.length, AudioManager.STREAM_MUSIC, 0);
		for (int resId : resIds) {
			int soundId = mSoundPool.load(mContext, resId, 1);
			// Keys are resource ids and values are pool ids, so play only finds resources that
			// were passed to setup.
			mSoundIds.put(resId, soundId);
		}
	}
	
	// 不要になったサウンド資源を解放
	public void terminate() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
	}

	// 再生のみ
	public void play(int resId) {
		if (mSoundPool != null) {
			int soundId = mSoundIds.get(resId).intValue();
			mSoundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}
}
