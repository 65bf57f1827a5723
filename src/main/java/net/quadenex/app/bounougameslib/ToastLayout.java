/*
 * Shows short text messages as TextView children that fade in, stay for a set time and fade out,
 * driven entirely by onDraw. Each child carries a ToastParam in its tag that steps through the
 * states SLEEP, OPEN, DISP, CLOSE and EXIT. The animation listeners move a child from OPEN to DISP
 * and from CLOSE to EXIT, and onDraw handles the other steps. onDraw measures the time since the
 * previous frame to count down each lifetime and to reveal typewriter text one character at a
 * time. It removes exited children, hides the layout when none remain, and always requests another
 * frame. A toast can be given a reference toast, and is then placed just above it again on every
 * frame.
 */
package net.quadenex.app.bounougameslib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Toast風のメッセージを表示するViewGroup<br>
 * 参照トーストを設定したトーストは、参照トーストの上に並べて表示される。
 */
public class ToastLayout extends FrameLayout {
	/** 無限ライフタイム */
	public static final int INFINITY_LIFE_TIME = -1;

	/** 最大ライフタイム(単位：msec) */
	private static final int DEFAULT_LIFE_TIME = 2000;
	/** タイプライター表示の描画間隔(単位：msec) */
	private static final int DEFAULT_INTERVAL = 50;
	/** 表示位置(上からの距離) */
	private static final int DEFAULT_TOP_MARGIN = 200;

	/** 親コンテキスト */
	private Context mContext;
	/** トーストのライフタイム */
	private int mLifeTime;
	/** タイプライター表示設定 */
	private boolean mIsTypewriter;
	/** タイプライター表示の描画間隔 */
	private int mTypewriterInterval;
	/** 前回のonDraw()処理の時刻 */
	private long mStartTime;
	/** 削除ビュー一時バッファ */
	private ArrayList<TextView> mRemoveList;
	/** 表示アニメーションId */
	private int mOpenAnimId;
	/** 消滅アニメーションId */
	private int mCloseAnimId;
	
	/**
	 * トーストパラメータ
	 */
	private class ToastParam {
		/** 状態：活動休止 */
		final static int STATE_SLEEP = 0;
		/** 状態：表示アニメーション中 */
		final static int STATE_OPEN = 1;
		/** 状態：表示 */
		final static int STATE_DISP = 2;
		/** 状態：消滅中 */
		final static int STATE_CLOSE = 3;
		/** 状態：消滅 */
		final static int STATE_EXIT = 4;
		
		/** 状態遷移 */
		int state;
		/** トーストの文字列 */
		String text;
		/** ライフタイム(消滅制御用) */
		int lifeTime;
		/** 参照トースト */
		TextView refToast;
		/** 表示文字数(タイプライター表示用) */
		int offset;
		/** 描画タイミング保留時間 */
		int pendTime;
		
		/**
		 * コンストラクタ
		 */
		public ToastParam(final String text) {
			// A new toast waits in SLEEP until the next onDraw starts its fade-in.
			state = STATE_SLEEP;
			// The lifetime is copied when the toast is created, so setLifeTime only affects toasts
			// added afterwards.
			lifeTime = mLifeTime;
			this.text = text;
			// Starts at one because the first character appears when the fade-in ends.
			offset = 1;
			pendTime = 0;
			refToast = null;
		}
	}
	
	
	/**
	 * コンストラクタ
	 */
	public ToastLayout(Context context) {
		this(context, null);
	}
	public ToastLayout(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		mLifeTime = DEFAULT_LIFE_TIME;
		mStartTime = 0;
		mRemoveList = new ArrayList<TextView>();
		mOpenAnimId = android.R.anim.fade_in;
		mCloseAnimId = android.R.anim.fade_out;
		mIsTypewriter = false;
		mTypewriterInterval = DEFAULT_INTERVAL;
		// FrameLayout skips onDraw by default, and this class runs its whole update loop there.
		setWillNotDraw(false);
	}

	/**
	 * 最大ライフタイムの設定。<br>
	 * 以降に追加したトーストに適用される。
	 * @param lifeTime 設定時間(単位：msec)
	 */
	public void setLifeTime(int lifeTime) {
		// INFINITY_LIFE_TIME (-1) keeps a toast until eraseToastAll is called.
		mLifeTime = lifeTime;
	}
	
	/**
	 * タイプライター表示機能の設定。<br>
	 * @param status 表示タイプ変更 true：有効、false：無効
	 * @param interval 描画間隔 単位：msec
	 */
	public void setTypewriter(boolean status, int interval) {
		mIsTypewriter = status;
		// Applies to toasts that are already shown as well, since onDraw reads these fields on
		// every frame.
		mTypewriterInterval = interval;
	}
	
	/**
	 * トーストの追加
	 */
	public void addToast(TextView newToast) {
		// The default is centered across, 200 dp from the top.
		addToast(newToast, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, DEFAULT_TOP_MARGIN, 0, 0);
	}
	public void addToast(TextView newToast, int gravity) {
		// No margins, so the toast sits against the edges its gravity selects.
		addToast(newToast, gravity, 0, 0, 0, 0);
	}
	public void addToast(TextView newToast, int gravity, int[] margins) {
		// Any array that does not have exactly four entries (left, top, right, bottom) adds
		// nothing.
		if (margins.length == 4) {
			addToast(newToast, gravity, margins[0], margins[1], margins[2], margins[3]);
		}
	}
	/**
	 * トーストの追加
	 * @param newToast 追加するトースト
	 * @param gravity 表示位置のグラビティ
	 * @param margin_l 左マージン(dp)
	 * @param margin_t 上マージン(dp)
	 * @param margin_r 右マージン(dp)
	 * @param margin_b 下マージン(dp)
	 */
	public void addToast(TextView newToast,	int gravity, int margin_l, int margin_t, int margin_r, int margin_b) {
	    Resources res = mContext.getResources();
	    float ratio = res.getDisplayMetrics().density;

	    // 表示位置の計算
	    margin_l = (int)(ratio * margin_l);
	    // Margins are converted from dp to pixels. At density 1.5, 200 dp becomes 300 px.
	    margin_t = (int)(ratio * margin_t);
	    margin_r = (int)(ratio * margin_r);
	    margin_b = (int)(ratio * margin_b);
		// マージンとグラビティで設定を合わせる
		ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mlp.setMargins(margin_l, margin_t, margin_r, margin_b);
		// Builds FrameLayout params from the margin params so that both the margins and the
		// gravity apply.
		LayoutParams lp = new FrameLayout.LayoutParams(mlp); 
		lp.gravity = gravity;
		
		// 新しく追加したトーストの設定
		newToast.setLayoutParams(lp);
		// Keeps the full text aside, because the typewriter mode rewrites the visible text.
		newToast.setTag(new ToastParam(newToast.getText().toString()));
		addView(newToast);

		// 未表示の場合は表示する
		if (getVisibility() == View.INVISIBLE) {
			// Only INVISIBLE is undone. A layout set to GONE stays hidden.
			setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 全トーストのライフタイムを0にして消去させる
	 */
	public void eraseToastAll() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Every child must be a TextView added through addToast, or the cast and tag lookup
			// fail.
			TextView child = (TextView)getChildAt(i);
			((ToastParam)child.getTag()).lifeTime = 0;
		}
	}
	
	/**
	 * 参照トーストの設定。<br>
	 * mainToastはrefToastの上に並べて配置される。<br>
	 * addToast()で追加した後のトーストに対して呼ぶこと。
	 * @param mainToast   配置するトースト
	 * @param refToast    位置の基準となるトースト
	 */
	public void setReferenceToast(TextView mainToast, TextView refToast) {
		// Has no effect on a view that addToast never tagged.
		ToastParam toastParam = (ToastParam)mainToast.getTag();
		if (toastParam != null) {
			toastParam.refToast = refToast;
		}
	}
	
	/**
	 * メッセージ描画コールバック<br>
	 * ViewのonDraw()をオーバーライド
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// 削除リストのクリア
		mRemoveList.clear();

		// 前回描画からの経過時間を計測
		long endTime = System.currentTimeMillis();
		// The time since the previous frame drives every countdown below.
		long deltaTime = endTime - mStartTime;
		mStartTime = endTime;
		
		Resources res = getResources();
		float ratio = res.getDisplayMetrics().density;
		
		// 子Viewの描画処理
		int count = getChildCount();
		for (int i=0; i < count; i++)
		{
			TextView child = (TextView)getChildAt(i);
			ToastParam toastParam = (ToastParam)child.getTag();
			// Toasts with a reference are always shown in full and never use the typewriter mode.
			final TextView refToast = toastParam.refToast;
			// 動作詳細
			switch (toastParam.state) {
				case ToastParam.STATE_SLEEP:
					// サイズ設定
					child.setWidth(refToast == null ? this.getMeasuredWidth() : child.getMeasuredWidth());
					child.setHeight(child.getMeasuredHeight());

					// 表示アニメーション
					Animation anim = AnimationUtils.loadAnimation(mContext, mOpenAnimId);
					anim.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							// アニメーション完了で一旦表示確定状態へ遷移させる
							if (mIsTypewriter && refToast == null) {
								// タイプライターの先頭文字
								child.setText("" + toastParam.text.charAt(0));
							}
							else {
								// 全文表示
								child.setText(toastParam.text);
							}
							// The toast only enters DISP when its fade-in ends, so its lifetime
							// does not count down during the fade.
							toastParam.state = ToastParam.STATE_DISP;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
							// Clears the text at the start of the fade so that typing begins from
							// an empty toast.
							if (mIsTypewriter && refToast == null) {
								// タイプライター開始の場合は表示クリア
								child.setText(null);
							}
						}
					});
					// The state is set to OPEN right after starting the fade, so the next frames
					// leave this toast alone until the listener moves it on.
					child.startAnimation(anim);

					// アニメーション中にしておく
					toastParam.state = ToastParam.STATE_OPEN;
					break;
					
				case ToastParam.STATE_DISP:
					// ライフタイム値の処理
					if (toastParam.lifeTime != INFINITY_LIFE_TIME) {
						// Setting the lifetime to 0, as eraseToastAll does, closes the toast on
						// its next DISP frame.
						toastParam.lifeTime -= deltaTime;
						if (toastParam.lifeTime <= 0) {
							// ライフタイム満了の場合、消滅アニメーションを起動する
							anim = AnimationUtils.loadAnimation(mContext, mCloseAnimId);
							// The fade-out listener moves the toast to EXIT, and the next frame
							// removes it.
							anim.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationEnd(Animation animation) {
									// アニメーション完了で全行程終了へ遷移させる
									toastParam.state = ToastParam.STATE_EXIT;
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationStart(Animation animation) {
								}
							});
							child.startAnimation(anim);

							// アニメーション中にしておく
							toastParam.state = ToastParam.STATE_CLOSE;
							// Leaves the switch so that the typewriter step does not run on a
							// closing toast.
							break;
						}
					}
					
					// タイプライター表示中の場合、文字を増やす
					if (mIsTypewriter && refToast == null) {
						// 待機タイマーを経過時間分更新
						toastParam.pendTime += deltaTime;
						
						// 制限間隔を超過してたら文字を一文字足す
						if (toastParam.pendTime >= mTypewriterInterval) {
							// 次の描画タイミングのためのクリア処理
							toastParam.pendTime = 0;							
							// After each interval one more character is shown until the whole text
							// is visible. For "ABC" at 50 ms, the toast shows "A", then "AB", then
							// "ABC".
							if (toastParam.offset < toastParam.text.length()) {
								toastParam.offset += 1;
								// 表示文字を入れ替える
								child.setText(toastParam.text.subSequence(0, toastParam.offset));
							}
						}
					}
					break;
					
				// OPEN and CLOSE have no case here, since their animation listeners move them on.
				case ToastParam.STATE_EXIT:
					// 削除リストに追加
					mRemoveList.add(child);
					break;
			}
			
			// 参照トーストがある場合はその上に配置する(毎回位置を補正する)
			if (refToast != null) {
				// Sets the child's left edge 10 dp to the right of the reference toast's left
				// edge, scaled by density.
				int l = refToast.getLeft() + (int)(10 * ratio);
				// The child's bottom touches the reference toast's top, so it stacks directly
				// above it.
				int t = refToast.getTop() - child.getHeight();
				int r = l + child.getWidth();
				int b = refToast.getTop();
				child.layout(l, t, r, b);
			}
		}
		// 不要ビューの削除
		Iterator<TextView> iter = mRemoveList.iterator();
		// Removal waits until after the loop, because removing views during it would shift the
		// child indexes.
		while (iter.hasNext()) {
			TextView child = iter.next();
			removeView(child);
		}
		// リスト全削除による未表示化
		if (getChildCount() == 0){
			// The layout hides once no toasts are left, and addToast shows it again.
			setVisibility(View.INVISIBLE);
		}
		
		// リフレッシュ要求
		postInvalidate();
	}
}
