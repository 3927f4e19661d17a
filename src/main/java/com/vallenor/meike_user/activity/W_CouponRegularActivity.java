/*
 * Shows the coupon usage rules page. It registers the activity with SysApplication and makes the
 * back image finish the screen. It then loads CouponUseRule.html, from the base address returned
 * by WebResponse.url(), into a WebView with JavaScript enabled.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.SysApplication;
import com.vallenor.meike_user.utils.ToastUtil;

public class W_CouponRegularActivity extends Activity {

	private Context context;
	private ImageView back_help;
	private ToastUtil util;
	private WebView myWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regular);
		SysApplication.getInstance().addActivity(this);
		context=this;
		util=new ToastUtil(context);
		back_help=(ImageView) findViewById(R.id.agreement_imag);

		back_help.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		myWebView = (WebView) findViewById(R.id.webView1);
		myWebView.getSettings().setJavaScriptEnabled(true);
		if (myWebView != null) {
			// Setting a WebViewClient makes links clicked in the page load inside this WebView
			// rather than in an external browser.
			myWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {

				}
			});

			myWebView.loadUrl(WebResponse.url() + "/CouponUseRule.html");

		}
	}
}
