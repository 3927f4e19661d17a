/*
 * Loads images by URL into ImageViews on a pool of three threads. Decoded bitmaps are kept in a
 * static in-memory map, and downloaded bytes are saved as files named by the URL's hash code. A
 * memory hit is shown at once; otherwise a worker reads or downloads the file, decodes it, caches
 * it and posts the result to the main thread.
 */
package com.vallenor.meike_user.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a network image in an ImageView. Images are kept in memory and as files in the app's
 * cache folder (the one the member screen measures and clears); a view shows the last URL asked
 * for it.
 */
public class ImageLoader {
	private static final Map<String, Bitmap> memory = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * Holds the latest URL requested for each view; a finished load is shown only if its view
	 * still maps to that URL, so a recycled view does not get an older image.
	 */
	private final Map<ImageView, String> views = new HashMap<ImageView, String>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(Utils.getRootFilePath() + "com.vallenor.meike_user/files");
	}

	public void DisplayImage(final String url, final ImageView imageView, boolean isLoadOnlyFromCache) {
		// An empty URL leaves the view and its mapping unchanged, so a load still pending for that
		// view can still land.
		if (url == null || url.length() == 0) {
			return;
		}
		views.put(imageView, url);
		Bitmap cached = memory.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		pool.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				memory.put(url, bitmap);
				main.post(new Runnable() {
					public void run() {
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!file.isFile()) {
				cacheDir.mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			// Any exception removes the file so that a partly written download is not read as
			// cached next time; returning null leaves the view as it is.
			file.delete();
			return null;
		}
	}
}
