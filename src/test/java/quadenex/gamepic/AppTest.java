/*
 * End-to-end Robolectric tests of the picture app: the launcher UserSettingActivity, picking a
 * picture, WhisperActivity showing it with an optional frame and typed-out messages,
 * FrameSettingActivity, OriginalSettingActivity editing the user's own words, and what outlasts a
 * restart through SaveData and DatabaseInterface. Screens are chained by hand: a helper presses a
 * button, takes the intent the shadow activity recorded, answers it with a result, and builds the
 * next activity from the recorded intent. Pictures come from content URIs whose bytes are
 * registered on the shadow ContentResolver, so decoding runs on real PNG data.
 */
package quadenex.gamepic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.quadenex.app.bounougameslib.EZSound;
import net.quadenex.app.bounougameslib.LibraryTest;
import net.quadenex.app.bounougameslib.ToastLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import quadenex.gamepic.list.OriginalWhisperEntry;
import quadenex.gamepic.save.DatabaseInterface;
import quadenex.gamepic.save.SaveData;

/**
 * The runner loads the app's manifest, resources and assets, including the message CSV whose texts
 * the constants below mirror.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/** The female column of assets/message.csv, by category. */
	private static final List<String> GREETING = Arrays.asList("Hi! I missed you.", "You're back!<b>I was waiting.");
	/**
	 * %TIME% stands for the current hour and minute and <b> for a line break, both of which
	 * shown() fills in the same way as the screen.
	 */
	private static final List<String> TIME = Arrays.asList("It's %TIME% already!", "%TIME%...<b>Just one more game?");
	private static final List<String> CHEER = Arrays.asList("You can do it!", "That was amazing!");

	/**
	 * Application context, used for the package manager, the content resolver and the word
	 * database.
	 */
	private Context mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		// SaveData keeps one Params for the process; a new test is a fresh install.
		SaveData.load(mApp).categoryList.clear();
	}

	// ---- helpers

	private UserSettingActivity launch() throws Exception {
		// Finds the entry activity through the launcher intent, so the test follows the manifest;
		// the cast fails unless that activity is UserSettingActivity.
		Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// The launch intent is passed through so the activity sees what a real launch gives it.
		return (UserSettingActivity) Robolectric.buildActivity(cls, launch).setup().get();
	}

	/** Presses start, lets the picker answer with picked (or cancel on null), and opens the whisper screen. */
	private WhisperActivity openWhisper(UserSettingActivity start, Uri picked) {
		// The start button first opens the picture picker for a result.
		start.findViewById(R.id.start_button).performClick();
		IntentForResult picker = shadowOf(start).getNextStartedActivityForResult();
		// A null picture is answered as a cancel with no data intent; otherwise the data carries
		// the picked URI.
		shadowOf(start).receiveResult(picker.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				picked == null ? null : new Intent().setData(picked));
		// After the picker's result, the start screen opens the whisper screen for a result; the
		// test builds it from that recorded intent.
		IntentForResult whisper = shadowOf(start).getNextStartedActivityForResult();
		return Robolectric.buildActivity(WhisperActivity.class, whisper.intent).setup().get();
	}

	private Uri servePicture(String name, int width, int height, int color) {
		// A solid-colour PNG, so any pixel of the decoded picture can be checked for that colour,
		// whatever the sampling.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/" + name);
		// The supplier makes a fresh stream on each open, since the bounds pass and the pixel pass
		// of a sampled decode each open the URI.
		shadowOf(mApp.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		return uri;
	}

	private static int centerPixel(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The middle pixel, which for a solid-colour picture holds its colour at any scale.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static TextView whisper(WhisperActivity activity) {
		activity.findViewById(R.id.whisper_button).performClick();
		ViewGroup toasts = activity.findViewById(R.id.toast_layout);
		// The newest toast is the last child of the toast layout.
		return (TextView) toasts.getChildAt(toasts.getChildCount() - 1);
	}

	private static List<String> shown(List<String> texts) {
		List<String> out = new ArrayList<String>();
		Calendar now = Calendar.getInstance();
		for (String text : texts) {
			// Calendar.HOUR is the 12-hour field, 0 to 11, followed by the minute, with the hour
			// and minute markers the app uses.
			out.add(text.replace("<b>", "\n").replace("%TIME%", now.get(Calendar.HOUR) + "時" + now.get(Calendar.MINUTE) + "分"));
		}
		return out;
	}

	private static SoundPool soundPool() throws Exception {
		// The start screen keeps its EZSound in a static field, so reading it with a null target
		// finds the one the activities share.
		Field sound = UserSettingActivity.class.getDeclaredField("sSound");
		sound.setAccessible(true);
		return LibraryTest.soundPool((EZSound) sound.get(null));
	}

	/** A finger on the list moves before the next layout pass, so the list syncs its rows at once. */
	private static void drag(ListView list) {
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Down at y = 10, a 50 px move, then a cancel, so nothing is clicked or flung.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 10, 60, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_CANCEL, 10, 60, 0));
	}

	private static List<String> savedWords(Context context) {
		ArrayList<OriginalWhisperEntry> list = new ArrayList<OriginalWhisperEntry>();
		// A new DatabaseInterface reads what is stored, not what the screen's list holds.
		new DatabaseInterface(context).load(list);
		List<String> words = new ArrayList<String>();
		for (OriginalWhisperEntry entry : list) {
			words.add(entry.getContent());
		}
		return words;
	}

	// ---- jobs

	@Test
	public void launcherStartsWithButtonsAndBanner() throws Exception {
		UserSettingActivity start = launch();
		assertTrue(start.findViewById(R.id.start_button).isEnabled());
		assertNotNull(start.findViewById(R.id.link_button));
		LinearLayout ad = start.findViewById(R.id.ad_layout);
		assertEquals(1, ad.getChildCount());
		// The banner goes into ad_layout as an AdView.
		assertTrue(ad.getChildAt(0) instanceof AdView);
		// Launching fills the static list of the user's words.
		assertNotNull(UserSettingActivity.sOriginalWhisperEntryList);
	}

	@Test
	public void startButtonSavesThePickedPictureAndOpensTheWhisperScreen() throws Exception {
		UserSettingActivity start = launch();
		View button = start.findViewById(R.id.start_button);
		button.performClick();
		// The button stays disabled while the picker is open, and a cancel enables it again.
		assertFalse(button.isEnabled());
		IntentForResult picker = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());

		shadowOf(start).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertTrue(button.isEnabled());
		// A cancel saves no picture, yet the whisper screen is opened anyway.
		assertNull(SaveData.load(start).selectImageUri);
		assertEquals(WhisperActivity.class.getName(),
				shadowOf(start).getNextStartedActivityForResult().intent.getComponent().getClassName());

		Uri picked = servePicture("7", 10, 10, 0xFF00FF00);
		WhisperActivity whisper = openWhisper(start, picked);
		// The picked URI is saved as a string in SaveData.
		assertEquals(picked.toString(), SaveData.load(start).selectImageUri);
		assertEquals(0xFF00FF00, centerPixel((ImageView) whisper.findViewById(R.id.bg_image)));
	}

	@Test
	public void linkButtonOpensTheTrophyLinkInABrowser() throws Exception {
		UserSettingActivity start = launch();
		start.findViewById(R.id.link_button).performClick();
		Intent browser = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(start.getString(R.string.trophy_link_url), browser.getDataString());
	}

	@Test
	public void whisperScreenShowsTheSavedPictureScaledDownElseTheDefault() throws Exception {
		UserSettingActivity start = launch();
		// The default background's colour, read from its corner.
		int defaultBg = ((BitmapDrawable) start.getResources().getDrawable(R.drawable.bg)).getBitmap().getPixel(0, 0);

		WhisperActivity none = openWhisper(start, null);
		ImageView bg = none.findViewById(R.id.bg_image);
		assertEquals(defaultBg, centerPixel(bg));
		// With no picture no bitmap is kept, and with the default frameId of 0 the frame view has
		// no background.
		assertNull(none.mImageBitmap);
		assertNull(none.findViewById(R.id.frame_image).getBackground());

		// This URI has no registered stream, so opening it fails and the default background is
		// shown.
		WhisperActivity unreadable = openWhisper(start, Uri.parse("content://media/external/images/missing"));
		assertEquals(defaultBg, centerPixel((ImageView) unreadable.findViewById(R.id.bg_image)));

		Uri big = servePicture("big", 2000, 3000, 0xFFFF0000);
		SaveData.Params params = SaveData.load(start);
		// Saved before the screen opens, so the frame is drawn on it.
		params.frameId = R.drawable.play_headframe05;
		SaveData.save(start);
		WhisperActivity picked = openWhisper(start, big);
		Bitmap shown = picked.mImageBitmap;
		assertEquals(0xFFFF0000, shown.getPixel(0, 0));
		int screenWidth = start.getResources().getDisplayMetrics().widthPixels;
		// Sampling halves only while both halves stay at least the screen's size: 2 is chosen only
		// when 1000 ≥ the screen width and 1500 ≥ the screen height, so the result is smaller than
		// 2000 but never narrower than the screen.
		assertTrue(shown.getWidth() < 2000 && shown.getWidth() >= screenWidth);
		assertNotNull(picked.findViewById(R.id.frame_image).getBackground());
	}

	@Test
	public void whisperButtonTypesARandomMessageAndPlaysTheSound() throws Exception {
		WhisperActivity whisper = openWhisper(launch(), null);
		ToastLayout toasts = whisper.findViewById(R.id.toast_layout);
		TextView first = whisper(whisper);
		List<String> all = new ArrayList<String>(GREETING);
		all.addAll(TIME);
		all.addAll(CHEER);
		String text = first.getText().toString();
		// The message may come from any category, with its placeholders filled in, and the press
		// also plays se_bt.
		assertTrue(text, shown(all).contains(text));
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.se_bt));

		// typed out: cleared as the open animation starts, then one character more each interval
		for (int i = 0; i < 100 && (first.length() == 0 || first.length() == text.length()); i++) {
			LibraryTest.frames(toasts, 20);
		}
		int typed = first.getText().length();
		assertTrue(typed >= 1 && typed < text.length());
		assertTrue(text.startsWith(first.getText().toString()));
		LibraryTest.frames(toasts, 300);
		// 300 ms later more characters are shown.
		assertTrue(first.getText().length() > typed);

		// a second press erases the first toast
		TextView second = whisper(whisper);
		// The second press closes the first toast; after a second only the new one is left.
		LibraryTest.frames(toasts, 1000);
		assertEquals(1, toasts.getChildCount());
		assertSame(second, toasts.getChildAt(0));
	}

	@Test
	public void whisperRulesForCategoriesUserWordsAndTime() throws Exception {
		UserSettingActivity start = launch();
		SaveData.Params params = SaveData.load(start);
		params.categoryName = "greeting:false,time:false";
		SaveData.save(start);
		WhisperActivity whisper = openWhisper(start, null);
		// the saved categories are rewritten from the CSV, unknown ones counting as enabled
		assertEquals("greeting:false,time:false,cheer:true", SaveData.load(start).categoryName);
		for (int i = 0; i < 8; i++) {
			// With greeting and time off, eight presses all show cheer messages.
			assertTrue(CHEER.contains(whisper(whisper).getText().toString()));
		}

		// with every category off and no words of the user's, nothing is shown
		params.categoryName = "greeting:false,time:false,cheer:false";
		SaveData.save(start);
		whisper = openWhisper(start, null);
		whisper.findViewById(R.id.whisper_button).performClick();
		// No category is enabled and the user has no words, so the press adds no toast.
		assertEquals(0, ((ViewGroup) whisper.findViewById(R.id.toast_layout)).getChildCount());

		// the user's own words replace the built-in ones; %TIME% and <b> are filled in
		OriginalWhisperEntry mine = new OriginalWhisperEntry(null, "Now %TIME%<b>go");
		UserSettingActivity.sOriginalWhisperEntryList.add(mine);
		String text = whisper(whisper).getText().toString();
		// Hour 0 to 11 and minute 0 to 59, with the line break in place of <b>.
		assertTrue(text, text.matches("Now (1[01]|[0-9])時([1-5]?[0-9])分\ngo"));
	}

	@Test
	public void pictureButtonSavesAndShowsANewPictureOnly() throws Exception {
		UserSettingActivity start = launch();
		Uri first = servePicture("1", 20, 20, 0xFF0000FF);
		WhisperActivity whisper = openWhisper(start, first);
		ImageView bg = whisper.findViewById(R.id.bg_image);

		whisper.findViewById(R.id.image_button).performClick();
		IntentForResult picker = shadowOf(whisper).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		Bitmap before = whisper.mImageBitmap;
		shadowOf(whisper).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(first));
		// Picking the same URI again keeps the current bitmap object.
		assertSame(before, whisper.mImageBitmap);

		Uri second = servePicture("2", 20, 20, 0xFFFFFF00);
		whisper.findViewById(R.id.image_button).performClick();
		picker = shadowOf(whisper).getNextStartedActivityForResult();
		shadowOf(whisper).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(second));
		// A different URI is saved and shown, and the old bitmap is recycled.
		assertEquals(second.toString(), SaveData.load(whisper).selectImageUri);
		assertEquals(0xFFFFFF00, centerPixel(bg));
		assertTrue(before.isRecycled());
	}

	@Test
	public void frameButtonListsTwelveFramesAndTheTappedOneIsShown() throws Exception {
		WhisperActivity whisper = openWhisper(launch(), null);
		whisper.findViewById(R.id.frame_button).performClick();
		IntentForResult open = shadowOf(whisper).getNextStartedActivityForResult();
		FrameSettingActivity frames = Robolectric.buildActivity(FrameSettingActivity.class, open.intent).setup().get();
		ViewGroup list = frames.findViewById(R.id.frame_list);
		// Twelve rows, one for each frame choice.
		assertEquals(12, list.getChildCount());
		list.getChildAt(3).performClick();
		// Row 3 saves play_headframe03 and the frame screen finishes with RESULT_OK.
		assertEquals(R.drawable.play_headframe03, SaveData.load(frames).frameId);
		assertTrue(frames.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(frames).getResultCode());
		View frameView = whisper.findViewById(R.id.frame_image);
		// The whisper screen applies the new frame only when it receives that result.
		assertNull(frameView.getBackground());
		shadowOf(whisper).receiveResult(open.intent, Activity.RESULT_OK, null);
		assertNotNull(frameView.getBackground());

		// the first frame is "no frame", saved as 0
		frames = Robolectric.buildActivity(FrameSettingActivity.class).setup().get();
		((ViewGroup) frames.findViewById(R.id.frame_list)).getChildAt(0).performClick();
		assertEquals(0, SaveData.load(frames).frameId);
		shadowOf(whisper).receiveResult(open.intent, Activity.RESULT_OK, null);
		// With frameId 0 the frame view's background is cleared again.
		assertNull(frameView.getBackground());
	}

	@Test
	public void wordsButtonEditsTheUsersWords() throws Exception {
		DatabaseInterface db = new DatabaseInterface(mApp);
		// Saved oldest first; the list shows the newest at the top.
		db.save(new OriginalWhisperEntry(null, "older"), false);
		db.save(new OriginalWhisperEntry(null, "newer"), false);
		WhisperActivity whisper = openWhisper(launch(), null);
		whisper.findViewById(R.id.original_button).performClick();
		Intent open = shadowOf(whisper).getNextStartedActivity();
		OriginalSettingActivity words = Robolectric.buildActivity(OriginalSettingActivity.class, open).setup().get();
		ListView list = words.findViewById(R.id.original_list);
		EditText text = words.findViewById(R.id.text_content);
		View save = words.findViewById(R.id.save_button);
		assertEquals("newer", ((OriginalWhisperEntry) list.getItemAtPosition(0)).getContent());
		// Save stays disabled until the text box holds text.
		assertFalse(save.isEnabled());

		// add on top
		text.performClick();
		text.setText("added");
		assertTrue(save.isEnabled());
		save.performClick();
		drag(list);
		shadowOf(Looper.getMainLooper()).idle();
		// Saving clears the text box and puts the new word at the top, both on screen and in
		// storage.
		assertEquals("", text.getText().toString());
		assertEquals("added", ((OriginalWhisperEntry) list.getItemAtPosition(0)).getContent());
		assertEquals(Arrays.asList("added", "newer", "older"), savedWords(words));

		// tap to update
		list.performItemClick(null, 1, 0);
		assertEquals("newer", text.getText().toString());
		text.setText("changed");
		save.performClick();
		assertEquals(Arrays.asList("added", "changed", "older"), savedWords(words));
		assertEquals(3, list.getCount());

		// long press to delete; the release does not also start editing that word
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(2);
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Held for one second, long enough to be taken as a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The release after a long press leaves the text box empty.
		assertEquals("", text.getText().toString());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Delete this word. OK?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // OK's listener, before any layout pass
		drag(list);
		shadowOf(Looper.getMainLooper()).idle();
		// After the delete is confirmed, the word is gone from storage and from the list.
		assertEquals(Arrays.asList("added", "changed"), savedWords(words));
		assertEquals(2, list.getCount());

		// cancel clears
		text.setText("draft");
		words.findViewById(R.id.cancel_button).performClick();
		// Cancel clears the draft without saving it.
		assertEquals("", text.getText().toString());

		// back with unsaved text asks first
		text.setText("draft");
		words.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back with unsaved text shows a confirmation and does not finish until OK is pressed.
		assertFalse(words.isFinishing());
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Not saved. OK?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(words.isFinishing());
	}

	@Test
	public void backOnTheWhisperScreenReleasesThePictureAndFinishes() throws Exception {
		WhisperActivity whisper = openWhisper(launch(), servePicture("b", 10, 10, 0xFF123456));
		Bitmap picture = whisper.mImageBitmap;
		// Back is handled by the screen itself: it returns true, recycles the picture, drops the
		// reference and finishes.
		assertTrue(whisper.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(picture.isRecycled());
		assertNull(whisper.mImageBitmap);
		assertTrue(whisper.isFinishing());
	}

	@Test
	public void settingsAndWordsOutlastARestart() throws Exception {
		UserSettingActivity start = launch();
		Uri picked = servePicture("p", 10, 10, 0xFF654321);
		openWhisper(start, picked);
		SaveData.Params params = SaveData.load(start);
		params.frameId = R.drawable.play_headframe07;
		SaveData.save(start);
		new DatabaseInterface(start).save(new OriginalWhisperEntry(null, "kept"), false);

		// a new process: nothing in memory
		params.selectImageUri = null;
		params.categoryName = null;
		params.categoryList.clear();
		params.frameId = 0;
		UserSettingActivity.sOriginalWhisperEntryList = null;

		WhisperActivity whisper = openWhisper(launch(), null);
		assertEquals(picked.toString(), params.selectImageUri);
		assertEquals(0xFF654321, centerPixel((ImageView) whisper.findViewById(R.id.bg_image)));
		assertEquals(R.drawable.play_headframe07, params.frameId);
		assertNotNull(whisper.findViewById(R.id.frame_image).getBackground());
		// With no saved categories, every category read from the CSV is written back as enabled.
		assertEquals("greeting:true,time:true,cheer:true", params.categoryName);
		// The word list is filled again from the database on launch.
		assertEquals("kept", UserSettingActivity.sOriginalWhisperEntryList.get(0).getContent());
	}
}
