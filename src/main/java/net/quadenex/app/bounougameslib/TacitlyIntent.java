package net.quadenex.app.bounougameslib;

import android.app.Activity;
import android.content.Intent;

/**
 * 暗黙的インテントの呼び出し
 */
public class TacitlyIntent {
	/**
	 * Opens the system's picture picker. The picked picture's URI comes back as the data of
	 * onActivityResult under requestCode.
	 */
	public static void startGallery(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}
}
