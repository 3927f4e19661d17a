/*
 * Shows a web page in an in-app WebView. The page path is the serviceDetailUrl extra appended
 * after a "/" to WebResponse.url(). onCreate registers the activity with SysApplication, enables
 * JavaScript, sets a WebViewClient and loads the page once.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.SysApplication;
import com.vallenor.meike_user.utils.ToastUtil;

public class W_MoreDetailsActivity extends Activity {
	private ToastUtil util;
	private Context context;
	private WebView myWebView;
	private ImageView back_help;
	private MyDialogs dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moredetail_activity);
		SysApplication.getInstance().addActivity(this);

		context = W_MoreDetailsActivity.this;
		dialog = new MyDialogs(context, "正在加载...");
		util = new ToastUtil(context);
		Intent intent = getIntent();
		// Plain string joining: a missing extra makes the path end in "/null".
		String path = WebResponse.url() + "/" + intent.getStringExtra("serviceDetailUrl");
		back_help = (ImageView) findViewById(R.id.moredetail_image);
		back_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		myWebView = (WebView) findViewById(R.id.webView2);
		myWebView.getSettings().setJavaScriptEnabled(true);
		if (myWebView != null) {
			// Giving the WebView a WebViewClient keeps link navigation inside this view instead of
			// handing URLs to an external browser.
			myWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {

				}
			});

			// 加载网页
			myWebView.loadUrl(path);

		}

	}

}
