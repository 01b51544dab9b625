// Stand-in for the Sina Weibo SDK class com.weibo.sdk.android.util.BitmapHelper (not served by any registry); lets the app's code run.
package com.weibo.sdk.android.util;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

public class BitmapHelper {
	/** True if path is an existing file that decodes as an image. */
	public static boolean verifyBitmap(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile())
			return false;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return opts.outWidth > 0 && opts.outHeight > 0;
	}
}
