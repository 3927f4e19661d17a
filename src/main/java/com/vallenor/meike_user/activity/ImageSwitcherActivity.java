/*
 * Shows an order's before-work photos by copying each BeforeWorkImg URL from the "before" extra
 * into a new AfterWorkImg. It then stores that list under the intent's "after" extra and lets
 * AfterWorkImgActivity's onCreate run.
 */
package com.vallenor.meike_user.activity;

import android.os.Bundle;

import com.vallenor.meike_user.bean.AfterWorkImg;
import com.vallenor.meike_user.bean.BeforeWorkImg;

import java.util.ArrayList;
import java.util.List;

/**
 * The before-work photos of an order ("before"), shown as AfterWorkImgActivity shows the
 * after-work ones.
 */
public class ImageSwitcherActivity extends AfterWorkImgActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ArrayList<AfterWorkImg> photos = new ArrayList<AfterWorkImg>();
		for (BeforeWorkImg before : (List<BeforeWorkImg>) getIntent().getSerializableExtra("before")) {
			AfterWorkImg photo = new AfterWorkImg();
			photo.setImgUrl(before.getImgUrl());
			photos.add(photo);
		}
		getIntent().putExtra("after", photos);
		// The "after" extra is written before super.onCreate, so it is already on the intent when
		// the parent's setup runs.
		super.onCreate(savedInstanceState);
	}
}
