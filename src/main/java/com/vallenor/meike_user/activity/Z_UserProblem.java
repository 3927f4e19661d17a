/*
 * Shows a FAQ web page in a WebView with JavaScript enabled, behind a back image that finishes the
 * activity. In onCreate the activity also registers itself with the SysApplication instance.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.utils.SysApplication;
import com.vallenor.meike_user.utils.ToastUtil;

public class Z_UserProblem extends Activity {

	private ImageView back_help;
	private Context context;
	private WebView myWebView;

	private ToastUtil util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_userproblem);

		SysApplication.getInstance().addActivity(Z_UserProblem.this);

		context = this;
		util = new ToastUtil(context);

		
		// Despite its name, this view comes from R.id.agreement_imag, and tapping it only finishes
		// this activity.
		back_help = (ImageView) findViewById(R.id.agreement_imag);
		back_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Z_UserProblem.this.finish();
			}
		});
		myWebView = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		if (myWebView != null) {
			// Setting any WebViewClient keeps link navigation inside this WebView instead of
			// handing it to a browser; the page-finished hook does nothing.
			myWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {

				}
			});

			myWebView.loadUrl("https://www.carwash-app.example/m/faq.html");
		}

	}

}
