/*
 * Splash screen that shows a layout for 2 s and then opens the next screen. onCreate opens and
 * closes the database through DBManager, reads the first-run flag from "LOGIN" and the login state
 * and UserId from "USERMESSAGE". When logged in, BindClient sends UserId and any stored ClientId
 * to the server in the background while threadrun's timer runs; init then initializes JPush. After
 * 2000 ms a first run goes to Z_ChoseShops, any other to Z_TableMenuActivity.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.DBManager;
import com.vallenor.meike_user.utils.SharedPrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Z_StartActivity extends Activity {
	private Context context;
	private boolean isFirstTime = false;
	private SharedPreferences myPrefs,shared;
	private boolean isLogin=false;
	private String UserId;
	public DBManager dbHelper;
	public static boolean isForeground=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_startactivity);
		 context = this;
		 dbHelper = new DBManager(context);
		 dbHelper.openDatabase();
		 dbHelper.closeDatabase();
		 myPrefs = getSharedPreferences("LOGIN",
						Context.MODE_MULTI_PROCESS);
		 // The default is true, so a fresh install with nothing stored goes to Z_ChoseShops;
		 // nothing in this class writes the flag.
		 isFirstTime = myPrefs.getBoolean("ISFIRST", true);
		 shared=getSharedPreferences("USERMESSAGE", Context.MODE_MULTI_PROCESS);
		isLogin = shared.getBoolean("ISLOGIN", false);
		UserId=shared.getString("UserId", "");
		// Binding runs only for a logged-in user and in parallel with the 2 s redirect timer.
		if(isLogin){
			new BindClient().execute();
		}
		threadrun();
		init();
	}
	private void init() {
		JPushInterface.init(getApplicationContext());
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(context);
		isForeground=false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(context);
		isForeground=false;
	}
	private void threadrun() {
		Handler handler = new Handler();
		// The Handler is created on the main thread, so run executes on the UI thread after 2000
		// ms; finish removes the splash so back does not return to it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
					if (isFirstTime) {
						Intent mainIntent = new Intent(context,Z_ChoseShops.class);
						// The "isfirst" extra tells Z_ChoseShops that it was reached from a first
						// launch.
						mainIntent.putExtra("isfirst", true);
						startActivity(mainIntent);
						finish();
					} else {
						Intent mainIntent = new Intent(context,Z_TableMenuActivity.class);
						startActivity(mainIntent);
						finish();
					}
			}
		}, 2000);
	}
	/**
	 * 将 ClientId 绑定到当前用户
	 */
	private class BindClient extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			// Starts empty so a JSONException while building the body returns "" instead of a
			// server response.
			String result = "";
			JSONObject json = new JSONObject();
			try {
				json.put("CustId",UserId);
				String ClientId = SharedPrefsUtil.getValue(context, "ClientId", "");
				// ClientId is added only when one is stored; otherwise the body carries CustId
				// alone.
				if(!ClientId.equals("")){
					json.put("ClientId", ClientId);
				}
				result = WebResponse.BindClient(json, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
	}
}
