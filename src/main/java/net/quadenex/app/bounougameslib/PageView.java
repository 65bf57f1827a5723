/*
 * Lays out child views side by side as pages one screen wide, and moves between them by drag,
 * fling or code. Touches go through a GestureDetector: drags move the view directly, flings start
 * a Scroller animation to the neighbouring page, and a release that the detector does not consume
 * snaps to the nearest page. computeScroll drives each Scroller animation frame by frame and keeps
 * mIsScrolling set while it runs. While that flag is set, flings and drags are ignored. The
 * listener hears onScrollBegin only for flings, and onScrollFinished when an animation ends or a
 * touch stops it.
 */
package net.quadenex.app.bounougameslib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * ページ間をジェスチャーまたはスクロールで移動可能なViewGroup<br>
 * 追加したViewには各ページ分の幅が設定される。
 */
public class PageView extends LinearLayout {
	/** フリック判定の閾値(画面幅/n) */
	private static final int FLING_THRESHOLD_FACTOR = 10;
	/** ドラッグスクロールの係数 */
	private static final float DRAG_SCROLL_FACTOR = 0.7f;
	
	/** ページの幅 */
	private int mPageWidth;
	/** ジェスチャー検出用インスタンス */
	private GestureDetector mDetector;
	/** スクロール用インスタンス */
	private Scroller mScroller;
	/** フリック動作の閾値 */
	private float mFlingThreshold;
	/** ページ移動イベントリスナ */
	private OnPageListener mPageListener;
	/** スクロール中フラグ */
	private boolean mIsScrolling;

	/** ページ移動イベントリスナインタフェース */
	public interface OnPageListener {
		/**
		 * ページ移動を行った際に呼ばれる<br>
		 * ジェスチャーによるページ移動時のみ。
		 * @param changer 対象PageViewクラスオブジェクト
		 */
		void onScrollBegin(PageView changer);
		/**
		 * スクロール完了時に呼ばれる
		 * @param changer 対象PageViewクラスオブジェクト
		 */
		void onScrollFinished(PageView changer);
	}

	/**
	 * 内部ジェスチャーリスナ
	 */
	private class GestureListener extends SimpleOnGestureListener {
		// 押下時処理
		@Override
		public boolean onDown(MotionEvent event) {
			// スクロール中なら即停止
			if (!mScroller.isFinished()) {
				// Stops the page where it is so the new touch takes over from the running scroll,
				// and ends the scroll as computeScroll would have.
				mScroller.forceFinished(true);
				// Clearing the flag here lets the new touch drag at once instead of waiting for
				// computeScroll.
				mIsScrolling = false;
				if (mPageListener != null) mPageListener.onScrollFinished(PageView.this);
			}
			return true;
		}
		
		// フリック時処理
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
			// スクロール中に他のスクロールはさせない
			if (mIsScrolling) {
				super.onFling(e1, e2, vx, vy);
				return false;
			}
			
			// フリックしきい値判定
			int deltaX = (int)(e2.getX() - e1.getX());
			// A fling must travel at least a tenth of the page width and be more horizontal than
			// vertical. Otherwise it counts as no fling, and onTouchEvent snaps the page on
			// release.
			if (Math.abs(deltaX) < mFlingThreshold || Math.abs(vx) < Math.abs(vy)) {
				super.onFling(e1, e2, vx, vy);
				return false;
			}
			
			int scrollTo;
			int pageMax;
			int scrollX = getScrollX();
			// Positive vx means the finger moved right, so the target is the start of the page
			// under the left edge. With width 1080 and scrollX 1500, that target is 1080.
			if (vx > 0) {
				// 左端まで移動終了していたら無視
				if (scrollX <= 0) {
					return false;
				}
				// 前のページへ遷移
				scrollTo = (scrollX / mPageWidth) * mPageWidth;
			} else {
				// 右端まで移動終了していたら無視
				pageMax = getChildCount();
				// At the start of the last page there is nowhere to go. Otherwise the target is
				// the next page boundary: from scrollX 1500 it is 2160.
				if (scrollX >= (pageMax-1)*mPageWidth) {
					return false;
				}
				// 後ろのページへ遷移
				scrollTo = ((scrollX / mPageWidth) + 1) * mPageWidth;
			}
			
			// スクロール設定
			mScroller.startScroll(scrollX, 0, scrollTo - scrollX, 0);
			
			// リスナ呼び出し
			if (mPageListener != null) mPageListener.onScrollBegin(PageView.this);
			
			// リフレッシュ要求
			invalidate();
			return true;
		}

		// スクロール時処理
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// スクロール中でなければドラッグに追従
			if (!mIsScrolling) {
				// The view moves 70% of the finger's distance.
				scrollBy((int)(distanceX * DRAG_SCROLL_FACTOR), 0);
			}

			return true;
		}
	}
	
	/**
	 * コンストラクタ
	 */
	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(getContext(), new GestureListener());
		mScroller = new Scroller(getContext(), new DecelerateInterpolator());
		// 画面サイズ取得
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		mPageWidth = dm.widthPixels;
		// Integer division happens before the float conversion. A width of 1080 gives a threshold
		// of 108.
		mFlingThreshold = mPageWidth / FLING_THRESHOLD_FACTOR;
		mPageListener = null;
		mIsScrolling = false;
		
		// ページが水平方向に連結されるようにする
		setOrientation(HORIZONTAL);
	}

	/** 1ページ追加 */
	public void addPage(final View page) {
		// Each added page is given exactly one screen width, which the page arithmetic in this
		// class relies on.
		addView(page, mPageWidth, LayoutParams.FILL_PARENT);
	}
	public void addPage(final View page, final int height) {
		addView(page, mPageWidth, height);
	}
	
	/** 即時ページ移動 */
	public void movePage(int page) {
		scrollPage(page, 0);
	}

	/** 指定したページまでスクロール */
	public void scrollPage(int page) {
		scrollPage(page, -1);
	}
	/** 指定したページまでスクロール */
	public void scrollPage(int page, int duration) {
		int pageMax = getChildCount()-1;
		int pageNo;
		// Clamps the page into 0 to count-1. For example, page 7 with 3 pages goes to page 2.
		pageNo = page < 0 ? 0 : page;
		pageNo = pageNo > pageMax ? pageMax : pageNo;

		// スクロールさせる
		int currentX = getScrollX();
		int differX = pageNo * mPageWidth - currentX;
		// A negative duration uses the Scroller default duration. A duration of 0, as movePage
		// passes, ends on the next computeScroll call, which jumps straight there.
		if (duration < 0) {
			mScroller.startScroll(currentX, 0, differX, 0);
		}
		else {
			mScroller.startScroll(currentX, 0, differX, 0, duration);
		}
		
		// リフレッシュ要求
		invalidate();
	}

	/** ページ数取得 */
	public int getCount() {
		return getChildCount();
	}
	
	/** 現在ページ取得 */
	public int getPageNo() {
		// Integer division, so partway through a drag this gives the page whose left edge is still
		// on screen.
		return getScrollX() / mPageWidth;
	}
	
	/** イベントリスナインスタンス設定 */
	public void setOnPageListener(OnPageListener listener) {
		mPageListener = listener;
	}
	
	/** スクロール中か否かの取得 */
	public boolean isScrolling() {
		return mIsScrolling;
	}

	/**
	 * インフレート完了時に各ページの幅を設定する。
	 */
	@Override
	protected void onFinishInflate() {
		// 順番にページ取得しながら幅設定
		int pageCount = getChildCount();
		// Children declared in XML get the page width here, because only addPage sets it for views
		// added in code.
		for (int i = 0; i < pageCount; ++i) {
			View view = getChildAt(i);
			if (view != null) {
				// レイアウトの幅設定
				view.getLayoutParams().width = mPageWidth;
			}
		}
	}

	/**
	 * ジェスチャーリスナを呼ぶ
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = mDetector.onTouchEvent(event);
		// Runs on release when no fling handled the gesture. It rounds to the page that shows more
		// than half.
		if (ret == false && event.getAction() == MotionEvent.ACTION_UP) {
			int stopX = getScrollX();
			int scrollTo;
			// With width 1080, stopX 1700 leaves 620, which is at least 540, so the target is the
			// next page at 2160.
			if (stopX % mPageWidth < mPageWidth / 2) {
				// 手前のページ
				scrollTo = (stopX / mPageWidth) * mPageWidth;
			}
			else {
				// 後ろのページ
				int pageMax = getChildCount();
				scrollTo = ((stopX / mPageWidth) + 1) * mPageWidth;
				// Never snaps past the start of the last page.
				scrollTo = Math.min(scrollTo, (pageMax-1) * mPageWidth);
			}

			// スクロールさせる
			mScroller.startScroll(stopX, 0, scrollTo - stopX, 0);

			// リフレッシュ要求
			invalidate();
			ret = true;
		}
		return ret;
	}

	/**
     * スクロール処理<br>
     * ViewGroup#computeScrollをオーバーライド
     */
	@Override
	public void computeScroll() {
		// Returns true while an animation is running, including the frame on which it finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			// リフレッシュ要求
			postInvalidate();
			// スクロール中状態
			mIsScrolling = true;
			
			// Completion is checked after moving, so the final position is applied before
			// onScrollFinished is called.
			if (mScroller.isFinished()) {
				// スクロール完了時の処理
				mIsScrolling = false;
				if (mPageListener != null) mPageListener.onScrollFinished(this);
			}
		}
	}
}
