/*
 * The bitmap is decoded once in onCreate and kept for onClick; every button ends the activity, and
 * only ok with a decoded picture sets a result, so cancel or an unreadable file leaves the caller
 * with RESULT_CANCELED.
 */
package com.vallenor.meike_user.clipimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.vallenor.meike_user.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the picture at "path" to its middle square, at most 600 pixels a side, and answers the
 * cropped file's path as "crop_image".
 */
public class ClipImageActivity extends Activity implements View.OnClickListener {
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_layout);
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		((ImageView) findViewById(R.id.clipImageLayout)).setImageBitmap(bitmap);
		findViewById(R.id.okBtn).setOnClickListener(this);
		findViewById(R.id.cancleBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.okBtn && bitmap != null) {
			try {
				// The shorter side sets the square and the offsets centre it; e.g. 800x1200 gives
				// side 800 cut from (0, 200).
				int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
				Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
				// Only larger squares shrink: 800 becomes 600, while a 500 square stays 500.
				if (side > 600) {
					square = Bitmap.createScaledBitmap(square, 600, 600, true);
				}
				// The name is fixed, so each crop overwrites the previous one in the cache
				// directory.
				File file = new File(getCacheDir(), "crop_image.jpg");
				FileOutputStream out = new FileOutputStream(file);
				square.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				setResult(RESULT_OK, new Intent().putExtra("crop_image", file.getPath()));
			} catch (Exception e) {
				// Any failure while cropping or writing reports cancellation instead of a path.
				setResult(RESULT_CANCELED);
			}
		}
		finish();
	}
}
