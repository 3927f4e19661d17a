/*
 * Shows the user agreement in a WebView with JavaScript on. A back image finishes the activity,
 * and the activity registers itself with SysApplication when created.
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
import com.vallenor.meike_user.utils.SysApplication;
import com.vallenor.meike_user.utils.ToastUtil;

public class W_UserAgreeMentActivity extends Activity {
	private ImageView back_help;
	private Context context;
	private ToastUtil util;
	private WebView myWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		SysApplication.getInstance().addActivity(this);
		context = this;
		util = new ToastUtil(context);
		back_help = (ImageView) findViewById(R.id.agreement_imag);
		back_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		myWebView = (WebView) findViewById(R.id.webView1);
		myWebView.getSettings().setJavaScriptEnabled(true);
		if (myWebView!=null){
			// Setting a WebViewClient keeps link navigation inside this WebView instead of handing
			// it to a browser; onPageFinished adds nothing.
			myWebView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url)
				{
					
				}

			});
			myWebView.loadUrl("https://www.carwash-app.example/m/user-agreement.html");
		}
		
		
		
	}
}
