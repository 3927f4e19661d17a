/*
 * The path list from the intent is edited in place: taps step through it, delete removes the entry
 * shown, and show() clamps the index after each change so it stays in range. Exit finishes with no
 * result set.
 */
package com.vallenor.meike_user.photoupload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.vallenor.meike_user.R;

import java.util.ArrayList;

/**
 * Shows the chosen photos ("Images") from "ID" on; a tap on the photo shows the next, delete
 * removes the one shown, and done answers result 3 with the photos kept in "RES_IMAGE".
 */
public class PhotoActivity extends Activity implements View.OnClickListener {
	private ArrayList<String> images;
	private int current;
	private ImageView photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		// The caller must pass "Images"; the list is used without a null check.
		images = getIntent().getStringArrayListExtra("Images");
		current = getIntent().getIntExtra("ID", 0);
		photo = (ImageView) findViewById(R.id.img);
		photo.setOnClickListener(this);
		findViewById(R.id.photo_bt_del).setOnClickListener(this);
		findViewById(R.id.photo_bt_enter).setOnClickListener(this);
		findViewById(R.id.photo_bt_exit).setOnClickListener(this);
		show();
	}

	private void show() {
		// E.g. deleting the last of three at index 2 leaves size 2 and index 1; on an empty list
		// the index becomes 0 and no picture is shown.
		current = Math.max(0, Math.min(current, images.size() - 1));
		photo.setImageBitmap(images.isEmpty() ? null : BitmapFactory.decodeFile(images.get(current)));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img && !images.isEmpty()) {
			// Wraps around: after index 2 of three comes index 0.
			current = (current + 1) % images.size();
			show();
		} else if (id == R.id.photo_bt_del && !images.isEmpty()) {
			images.remove(current);
			show();
		} else if (id == R.id.photo_bt_enter) {
			// The kept list, possibly empty, goes back under result code 3 rather than RESULT_OK.
			setResult(3, new Intent().putStringArrayListExtra("RES_IMAGE", images));
			finish();
		} else if (id == R.id.photo_bt_exit) {
			finish();
		}
	}
}
