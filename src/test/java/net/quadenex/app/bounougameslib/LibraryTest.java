/*
 * Robolectric tests of the library's Android pieces: the ad banner wrapper, EZSound, ToastLayout's
 * timed and typed toasts, PageView's paging and flinging, Trophy's counts, image and dialogs, and
 * TimeAndScore's digit images. Each test gets a freshly created and resumed Activity. The helpers
 * move time by hand: frames idles the main looper and redraws in 20 ms steps, settle jumps the
 * clock two seconds and runs computeScroll, and clicked presses a dialog button and then runs what
 * the press posted. frames and soundPool are public and static, so AppTest can reuse them.
 */
package net.quadenex.app.bounougameslib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.quadenex.app.bounougameslib.ad.AdMob;
import net.quadenex.app.bounougameslib.bonnou.DatabaseInterface;
import net.quadenex.app.bounougameslib.bonnou.TimeAndScore;
import net.quadenex.app.bounougameslib.bonnou.Trophy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The runner loads the library's resources, so R ids, drawables and strings resolve, and gives
 * each test a new application.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * Created anew in setUp; every test's views, dialogs, resources and started intents go through
	 * it.
	 */
	private Activity mActivity;

	@Before
	public void setUp() {
		// setup() drives the activity through create, start and resume, so content views set later
		// are attached to a window and get laid out.
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// the trophy store of this test's fresh install
		new DatabaseInterface(mActivity);
	}

	// ---- helpers, AppTest uses them too

	/** Draws the toast layout frame by frame, as the screen would, for about ms milliseconds. */
	public static void frames(ToastLayout layout, int ms) throws InterruptedException {
		// The canvas's pixels are never checked; drawing is done only to advance the layout's
		// animations.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		// One frame per 20 ms step, rounding up: ms = 20 gives one frame, ms = 520 gives 26.
		for (int t = 0; t < ms; t += 20) {
			// Moves the looper clock 20 ms and runs every message due by then, so delayed posts
			// fire in step with the frames.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			// the frame time that the window sets before it draws
			ReflectionHelpers.setField(ReflectionHelpers.getField(layout, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			// Draws with the drawing time just set, so the child animations advance to this
			// frame's time.
			layout.draw(canvas);
			// Also lets 20 ms of real time pass between frames.
			Thread.sleep(20);
		}
	}

	/**
	 * Reads EZSound's private mSoundPool by reflection, so a test can ask its shadow which
	 * resources were played.
	 */
	public static SoundPool soundPool(EZSound sound) throws Exception {
		Field pool = EZSound.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		return (SoundPool) pool.get(sound);
	}

	/**
	 * Compares pixels with sameAs, because each decode of the resource yields a different Bitmap
	 * object.
	 */
	private boolean shows(ImageView view, int drawableId) {
		Bitmap expected = ((BitmapDrawable) mActivity.getResources().getDrawable(drawableId)).getBitmap();
		return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
	}

	/**
	 * The layout is set as content and the looper is idled so it is attached and laid out before
	 * toasts arrive; frames reads mAttachInfo, which an attached view holds.
	 */
	private ToastLayout toastLayout() {
		ToastLayout layout = new ToastLayout(mActivity);
		mActivity.setContentView(layout);
		shadowOf(Looper.getMainLooper()).idle();
		return layout;
	}

	private TextView toast(String text) {
		TextView view = new TextView(mActivity);
		view.setText(text);
		return view;
	}

	/**
	 * Blank pages are added first, then the view is attached and idled so every page has been
	 * measured and placed before paging starts.
	 */
	private PageView pageView(int pages) {
		PageView view = new PageView(mActivity, null);
		for (int i = 0; i < pages; i++) {
			view.addPage(new View(mActivity));
		}
		mActivity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** Lets a started page scroll run to its end. */
	private static void settle(PageView view) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		// computeScroll is called by hand because these tests draw no frames that would call it.
		view.computeScroll();
	}

	private static void touch(PageView view, int action, long time, float x) {
		// Down time is 0 and y is fixed at 100, so only x and the event time vary; calling
		// onTouchEvent directly skips dispatch and interception.
		view.onTouchEvent(MotionEvent.obtain(0, time, action, x, 100, 0));
	}

	private String logLine(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private AlertDialog clicked(int button) {
		// Takes whichever dialog was shown last in this test; idling afterwards runs the dismissal
		// and listener work that the click posted.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	// ---- jobs

	@Test
	public void adMobAddsABannerOrTellsItsListenerOfFailure() {
		LinearLayout layout = new LinearLayout(mActivity);
		// The id set here is the one create is given, so the banner is added to this layout.
		layout.setId(R.id.ad_layout);
		mActivity.setContentView(layout);
		AdMob adMob = new AdMob(mActivity);
		// A null listener is accepted.
		adMob.create(R.string.admob_pub_id, R.id.ad_layout, null);
		assertEquals(1, layout.getChildCount());
		// the request went through the stand-in, which has no network: the banner takes no room
		assertEquals(View.GONE, ((AdView) layout.getChildAt(0)).getVisibility());
		// destroy does not remove the banner view, as the count of two further down shows.
		adMob.destroy();

		// a listener hears of the failed request of its own banner
		boolean[] failed = {false};
		// A second AdMob adds a second banner to the same layout; the listener has already been
		// called by the time create returns.
		new AdMob(mActivity).create(R.string.admob_pub_id, R.id.ad_layout, () -> failed[0] = true);
		assertTrue(failed[0]);
		assertEquals(2, layout.getChildCount());
	}

	@Test
	public void ezSoundPlaysWhatWasSetUpUntilTerminated() throws Exception {
		EZSound sound = new EZSound(mActivity);
		sound.setup(new int[] {R.raw.se_bt});
		SoundPool pool = soundPool(sound);
		sound.play(R.raw.se_bt);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.se_bt));
		// Forgets the earlier play, so the next check sees only what happens after terminate.
		shadowOf(pool).clearPlayed();
		sound.terminate();
		sound.play(R.raw.se_bt);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.se_bt));
	}

	@Test
	public void toastOpensShowsItsTextThenExpiresAndTheLayoutHides() throws Exception {
		ToastLayout layout = toastLayout();
		// This overload, given Gravity.CENTER and a three-value array, adds no toast at all.
		layout.addToast(toast("not added"), Gravity.CENTER, new int[] {1, 2, 3});
		assertEquals(0, layout.getChildCount());

		// With a 200 ms lifetime the toast is opening after one frame, fully shown and placed
		// after 540 ms, and gone after another 1000 ms, closing time included.
		layout.setLifeTime(200);
		TextView toast = toast("hello");
		layout.addToast(toast);
		assertEquals(View.VISIBLE, layout.getVisibility());
		frames(layout, 20);
		assertNotNull(toast.getAnimation());
		frames(layout, 520);
		assertEquals("hello", toast.getText().toString());
		// by default 200 dp from the top
		assertEquals((int) (200 * mActivity.getResources().getDisplayMetrics().density), toast.getTop());
		assertEquals(1, layout.getChildCount());
		frames(layout, 1000);
		assertEquals(0, layout.getChildCount());
		// An emptied layout becomes INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, layout.getVisibility());
	}

	@Test
	public void infiniteToastStaysUntilAllAreErased() throws Exception {
		ToastLayout layout = toastLayout();
		// With an infinite lifetime the toast is still there after 1.5 s; only eraseToastAll
		// removes it, and 700 ms covers its close.
		layout.setLifeTime(ToastLayout.INFINITY_LIFE_TIME);
		layout.addToast(toast("stay"));
		frames(layout, 1500);
		assertEquals(1, layout.getChildCount());
		layout.eraseToastAll();
		frames(layout, 700);
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void typewriterAddsACharacterAnIntervalAndAReferenceToastSitsAbove() throws Exception {
		ToastLayout layout = toastLayout();
		layout.setLifeTime(ToastLayout.INFINITY_LIFE_TIME);
		// With an interval of 0, exactly one more character is expected on each 20 ms frame.
		layout.setTypewriter(true, 0);
		TextView base = toast("typed out");
		layout.addToast(base, Gravity.BOTTOM);
		TextView above = toast("above");
		layout.addToast(above, Gravity.BOTTOM);
		// The first argument is placed relative to the second: directly above it and shifted 10 dp
		// to the right.
		layout.setReferenceToast(above, base);
		// cleared as the open animation starts, then typed from its end on
		for (int i = 0; i < 100 && (base.length() == 0 || base.length() == 9); i++) {
			frames(layout, 20);
		}
		int typed = base.getText().length();
		// When first caught partway through, 1 to 4 characters are expected to be shown.
		assertTrue(typed >= 1 && typed < 5);
		frames(layout, 20);
		assertEquals("typed out".substring(0, typed + 1), base.getText().toString());
		// a reference toast is shown whole, above its reference
		assertEquals("above", above.getText().toString());
		assertEquals(base.getTop(), above.getBottom());
		assertEquals(base.getLeft() + (int) (10 * mActivity.getResources().getDisplayMetrics().density), above.getLeft());

		// A 60000 ms interval means that after 600 ms only the first character has appeared.
		layout.setTypewriter(true, 60000);
		TextView slow = toast("slow");
		layout.addToast(slow);
		frames(layout, 600);
		assertEquals("s", slow.getText().toString());
	}

	@Test
	public void pagesAreScreenWideAndMovesClampToThem() {
		PageView view = pageView(3);
		int width = mActivity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, view.getChildAt(1).getWidth());
		// With 3 pages the last index is 2, so 5 is clamped to 2 and the scroll ends at two page
		// widths.
		view.movePage(5);
		settle(view);
		assertEquals(2, view.getPageNo());
		assertEquals(2 * width, view.getScrollX());
		// -3 is clamped to page 0.
		view.movePage(-3);
		settle(view);
		assertEquals(0, view.getPageNo());
		// scrollPage moves relative to the current page, from 0 to 1 here.
		view.scrollPage(1);
		settle(view);
		assertEquals(1, view.getPageNo());
	}

	@Test
	public void flingMovesOnePageAndTellsTheListener() {
		PageView view = pageView(3);
		List<String> heard = new ArrayList<String>();
		view.setOnPageListener(new PageView.OnPageListener() {
			public void onScrollBegin(PageView changer) {
				heard.add("begin");
			}

			public void onScrollFinished(PageView changer) {
				heard.add("finished " + changer.getPageNo());
			}
		});
		// The finger moves 250 px to the left in 30 ms, fast enough for a fling to the next page;
		// begin is reported on release and finished only after the scroll settles.
		touch(view, MotionEvent.ACTION_DOWN, 0, 250);
		touch(view, MotionEvent.ACTION_MOVE, 10, 150);
		touch(view, MotionEvent.ACTION_MOVE, 20, 50);
		touch(view, MotionEvent.ACTION_UP, 30, 0);
		assertEquals(List.of("begin"), heard);
		settle(view);
		assertEquals(List.of("begin", "finished 1"), heard);

		// The same speed to the right flings back to page 0.
		touch(view, MotionEvent.ACTION_DOWN, 1000, 0);
		touch(view, MotionEvent.ACTION_MOVE, 1010, 100);
		touch(view, MotionEvent.ACTION_MOVE, 1020, 200);
		touch(view, MotionEvent.ACTION_UP, 1030, 250);
		settle(view);
		assertEquals(List.of("begin", "finished 1", "begin", "finished 0"), heard);

		// a touch stops a running scroll where it is, which ends it, and the drag follows the finger
		touch(view, MotionEvent.ACTION_DOWN, 2000, 250);
		touch(view, MotionEvent.ACTION_MOVE, 2010, 150);
		touch(view, MotionEvent.ACTION_MOVE, 2020, 50);
		touch(view, MotionEvent.ACTION_UP, 2030, 0);
		// 50 ms into a fling, computeScroll leaves the scroll partway between pages.
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		view.computeScroll();
		int stopped = view.getScrollX();
		// This down stops the running scroll, and the listener hears finished with page 0, since
		// the page number had not yet changed.
		touch(view, MotionEvent.ACTION_DOWN, 3000, 250);
		assertEquals(List.of("begin", "finished 1", "begin", "finished 0", "begin", "finished 0"), heard);
		touch(view, MotionEvent.ACTION_MOVE, 3010, 150);
		// A 100 px finger move is expected to move the scroll by 70 px from where it stopped.
		assertEquals(stopped + 70, view.getScrollX());
	}

	@Test
	public void dragSnapsToTheNearerPage() {
		PageView view = pageView(3);
		int width = mActivity.getResources().getDisplayMetrics().widthPixels;
		// too short for a fling
		touch(view, MotionEvent.ACTION_DOWN, 0, 200);
		touch(view, MotionEvent.ACTION_MOVE, 100, 180);
		touch(view, MotionEvent.ACTION_UP, 2000, 180);
		settle(view);
		assertEquals(0, view.getScrollX());

		// held still before the release: too slow for a fling
		touch(view, MotionEvent.ACTION_DOWN, 3000, 310);
		// The 300 px move is followed by 1.8 s held still, so the release has almost no speed; the
		// assertion has the drag end nearer page 1, one width along.
		touch(view, MotionEvent.ACTION_MOVE, 3100, 10);
		touch(view, MotionEvent.ACTION_MOVE, 4800, 10);
		touch(view, MotionEvent.ACTION_MOVE, 4900, 10);
		touch(view, MotionEvent.ACTION_UP, 5000, 10);
		settle(view);
		assertEquals(width, view.getScrollX());
	}

	@Test
	public void trophyCountsAreSavedAndShownInTheLog() {
		// Loading sets up three records, one for each period counted in the log: day, week and
		// month.
		Trophy.load(mActivity);
		assertEquals(3, DatabaseInterface.getInstance().getRecordCount());
		ImageView image = new ImageView(mActivity);
		// 30 actions earns silver; the call returns true and adds the silver to every period.
		assertTrue(Trophy.setActionImage(mActivity, 30, image));
		assertTrue(shows(image, R.drawable.result_silver));

		// Loading again reuses the three records rather than adding more.
		Trophy.load(mActivity);
		assertEquals(3, DatabaseInterface.getInstance().getRecordCount());
		Trophy.showLogDialog(mActivity);
		AlertDialog log = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Today\nBronze 0 Silver 1 Gold 0 Platinum 0", logLine(log, R.id.log_daily));
		assertEquals("This week\nBronze 0 Silver 1 Gold 0 Platinum 0", logLine(log, R.id.log_weekly));
		assertEquals("This month\nBronze 0 Silver 1 Gold 0 Platinum 0", logLine(log, R.id.log_monthly));
		// The neutral button opens trophy_link_url in a browser through an ACTION_VIEW intent.
		clicked(AlertDialog.BUTTON_NEUTRAL);
		Intent browser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(mActivity.getString(R.string.trophy_link_url), browser.getDataString());
		Trophy.showLogDialog(mActivity);
		// The positive button closes the log.
		assertFalse(clicked(AlertDialog.BUTTON_POSITIVE).isShowing());
	}

	@Test
	public void trophyTierFollowsTheActionCountThresholds() {
		Trophy.load(mActivity);
		ImageView image = new ImageView(mActivity);
		// Thresholds traced by these calls: 1000 gives platinum, 60 gold, 30 silver in the test
		// above, 10 bronze, and 9 gives nothing.
		assertTrue(Trophy.setActionImage(mActivity, 1000, image));
		assertTrue(shows(image, R.drawable.result_platinum));
		assertTrue(Trophy.setActionImage(mActivity, 60, image));
		assertTrue(shows(image, R.drawable.result_gold));
		assertTrue(Trophy.setActionImage(mActivity, 10, image));
		assertTrue(shows(image, R.drawable.result_bronze));
		// Below every threshold the call returns false, clears the image, and counts nothing.
		assertFalse(Trophy.setActionImage(mActivity, 9, image));
		assertNull(image.getDrawable());
		Trophy.showLogDialog(mActivity);
		// Each tier shown once, and nothing for the 9.
		assertEquals("Today\nBronze 1 Silver 0 Gold 1 Platinum 1",
				logLine((AlertDialog) ShadowAlertDialog.getLatestDialog(), R.id.log_daily));
	}

	@Test
	public void trophyDialogShowsTheTierMessageAndItsButtonsReachTheListener() {
		Trophy.load(mActivity);
		List<String> heard = new ArrayList<String>();
		Trophy.OnClickListener listener = new Trophy.OnClickListener() {
			public void onEnd() {
				heard.add("end");
			}

			public void onRetry() {
				heard.add("retry");
			}
		};
		// Below every threshold no dialog is shown and the call returns false.
		assertFalse(Trophy.showActionDialog(mActivity, 5, listener));
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertTrue(Trophy.showActionDialog(mActivity, 60, listener));
		// Positive calls onEnd and negative calls onRetry, as the order of the heard list shows.
		AlertDialog dialog = clicked(AlertDialog.BUTTON_POSITIVE);
		assertEquals("You got a Gold trophy!", logLine(dialog, R.id.trophy_dialog_text));
		assertTrue(Trophy.showActionDialog(mActivity, 100, listener));
		clicked(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(List.of("end", "retry"), heard);
	}

	@Test
	public void trophyCountsResetWhenTheirPeriodHasPassedAndStopAt999() {
		ArrayList<Trophy.Entry> old = new ArrayList<Trophy.Entry>();
		// One record per period with the kind names spelled as the code spells them, each holding
		// 5 bronze and a long-past date.
		for (String kind : new String[] {"MONTHLY", "WEEKLY", "DAYLY"}) {
			Trophy.Entry entry = new Trophy.Entry();
			entry.setKind(kind);
			entry.setDate("2000年1月1日");
			entry.mBronzeCount = 5;
			old.add(entry);
		}
		DatabaseInterface.getInstance().save(old, false);
		Trophy.load(mActivity);
		// Because their period has passed, the counts read zero after loading.
		Trophy.showLogDialog(mActivity);
		assertEquals("This month\nBronze 0 Silver 0 Gold 0 Platinum 0",
				logLine((AlertDialog) ShadowAlertDialog.getLatestDialog(), R.id.log_monthly));

		ArrayList<Trophy.Entry> saved = new ArrayList<Trophy.Entry>();
		DatabaseInterface.getInstance().load(saved);
		// Loading also stored a current date in place of the old one.
		assertNotEquals("2000年1月1日", saved.get(2).getDate());
		for (Trophy.Entry entry : saved) {
			entry.mBronzeCount = 998;
		}
		// Every count is set one short of 999 and stored again, so the next two bronze actions
		// would reach 1000.
		DatabaseInterface.getInstance().save(saved, true);
		Trophy.load(mActivity);
		ImageView image = new ImageView(mActivity);
		Trophy.setActionImage(mActivity, 10, image);
		Trophy.setActionImage(mActivity, 10, image);
		Trophy.showLogDialog(mActivity);
		// The daily bronze count stops at 999.
		assertEquals("Today\nBronze 999 Silver 0 Gold 0 Platinum 0",
				logLine((AlertDialog) ShadowAlertDialog.getLatestDialog(), R.id.log_daily));
	}

	@Test
	public void timeAndScoreShowDigitImages() {
		LinearLayout root = new LinearLayout(mActivity);
		// Nine image views with ids 1 to 9, found by those ids through the content view.
		ImageView[] views = new ImageView[9];
		for (int i = 0; i < views.length; i++) {
			views[i] = new ImageView(mActivity);
			views[i].setId(i + 1);
			root.addView(views[i]);
		}
		mActivity.setContentView(root);
		TimeAndScore timeAndScore = new TimeAndScore(mActivity);
		timeAndScore.setupNumberDrawable();
		// Three pairs of views, two digits each, filled in by setTimeViews.
		timeAndScore.setupTimeViews(new int[] {1, 2}, new int[] {3, 4}, new int[] {5, 6});
		Time time = new Time();
		time.minute = 7;
		time.second = 42;
		// Minute 7 shows as 0 and 7 and second 42 as 4 and 2, and the third pair, given 12345, is
		// expected to show 3 and 4, all as small digits.
		timeAndScore.setTimeViews(time, 12345);
		int[] small = {R.drawable.num_s0, R.drawable.num_s7, R.drawable.num_s4, R.drawable.num_s2,
				R.drawable.num_s3, R.drawable.num_s4};
		for (int i = 0; i < small.length; i++) {
			assertTrue("time digit " + i, shows(views[i], small[i]));
		}
		// Score 407 across three views shows 4, 0 and 7 with the large digit images, the most
		// significant digit first.
		timeAndScore.setupScoreViews(new int[] {7, 8, 9}, 407);
		assertTrue(shows(views[6], R.drawable.num_b4));
		assertTrue(shows(views[7], R.drawable.num_b0));
		assertTrue(shows(views[8], R.drawable.num_b7));
	}
}
