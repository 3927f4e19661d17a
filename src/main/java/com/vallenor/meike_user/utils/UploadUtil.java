/*
 * Compresses a bitmap to JPEG at quality 90 in memory, posts it as a multipart form part named
 * file to the URL, and returns the response body as text.
 */
package com.vallenor.meike_user.utils;

import android.graphics.Bitmap;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;

/**
 * Uploads a picture as the form's "file" (JPEG) and returns the server's reply.
 */
public class UploadUtil {

	public static String saveFile(Bitmap bitmap, String url) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		RequestBody form = new MultipartBuilder().type(MultipartBuilder.FORM)
				.addFormDataPart("file", "image.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray()))
				.build();
		// execute blocks until the reply arrives, so callers must run this off the main thread.
		return new OkHttpClient().newCall(new Request.Builder().url(url).post(form).build()).execute().body().string();
	}
}
