/*
 * Decodes a photo at a reduced size and writes it as an 80-quality JPEG, named after the source
 * file, in the app's cache folder, replacing any earlier copy of that name.
 */
package com.vallenor.meike_user.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Makes an upload copy of a photo: at most 800 pixels a side, as JPEG, in the app's cache.
 */
public class UploadImageUtil {

	public static File getimage(String path, Context context) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size until the longer side fits: 3000×2000 tries 1, 2, then 4, giving
		// 750×500.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 800) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		File file = new File(context.getCacheDir(), "upload_" + new File(path).getName() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		return file;
	}
}
