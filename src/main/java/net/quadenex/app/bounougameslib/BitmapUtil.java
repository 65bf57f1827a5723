package net.quadenex.app.bounougameslib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.InputStream;

/**
 * 画像の読み込み
 */
public class BitmapUtil {
	/**
	 * Reads the picture at uri through the ContentResolver, sampled down by a power of two until
	 * it is no larger than the screen needs. Returns null when the picture can't be read.
	 */
	public static Bitmap getSampledBitmapFromContentUri(Context context, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(context, uri, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= dm.widthPixels
					&& options.outHeight / (sampleSize * 2) >= dm.heightPixels) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			return decode(context, uri, options);
		} catch (Exception e) {
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws Exception {
		InputStream is = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			is.close();
		}
	}
}
