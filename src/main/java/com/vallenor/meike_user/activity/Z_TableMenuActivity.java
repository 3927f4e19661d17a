/*
 * Hosts the app's four main screens as TabHost tabs switched by a bottom RadioGroup, and checks
 * for a newer app version at startup. onCreate builds the tabs, then initView wires the radio
 * buttons and starts a background thread running CheckVersionTask. That task downloads and parses
 * update XML into the shared info field and posts a result code to handler. On the main thread,
 * handler compares the server version with the installed versionName and, when they differ, builds
 * the update dialog through initChatWindow2 and shows it.
 */
package com.vallenor.meike_user.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.bean.UpdateInfo;
import com.vallenor.meike_user.utils.ChatWindow_CheckVersion;
import com.vallenor.meike_user.utils.UpdateInfoParser;
import com.vallenor.meike_user.utils.UploadLocation;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParserException;

public class Z_TableMenuActivity extends TabActivity {

	private RadioGroup group;
	private RadioButton rad, rad1, rad2, rad3;
	private Context context;
	/**
	 * These strings are both the tab tags and the indicator labels, and the radio listener
	 * switches tabs by the same strings, so each one must match between inittable and
	 * onCheckedChanged.
	 */
	private final String CARWASH = "首页", VIP = "会员", FIND = "发现", ORDER = "订单";

	private TabHost host;
	private ChatWindow_CheckVersion chat1;
	private UpdateInfo info; // 更新信息
	/**
	 * Result codes posted by CheckVersionTask to handler; only GET_INFO_SUCCESS leads to any
	 * action.
	 */
	private static final int GET_INFO_SUCCESS = 10;
	private static final int SERVER_ERROR = 11;
	private static final int SERVER_URL_ERROR = 12;
	private static final int IO_ERROR = 13;
	private static final int XML_PARSER_ERROR = 14;

	private String serverVersion = "";
	private String currentVersion = "";
	/**
	 * Must be set before initChatWindow2 runs, since that method reads it to decide whether a
	 * cancel listener is attached.
	 */
	private boolean Isforced = false;
	private SharedPreferences shared;

	// 创建Handler处理子线程中发来的消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_INFO_SUCCESS:
				
				// The check is plain string equality, not an ordering: a server version "1.2"
				// against an installed "1.3" still counts as different and shows the dialog.
				serverVersion = info.getVersion();
				currentVersion = getVersion();
				Log.e("是否强制更新", info.getIsforced());
				if (currentVersion.equals(serverVersion)) {
					Isforced = false;
				} else {// 更新提醒
					// Only the exact string "1" forces the update; "0", "true" or any other value
					// gives an optional one.
					if(info.getIsforced().equals("1")){
						Isforced=true;
					}else{
						Isforced = false;

					}
					// initChatWindow2 assigns chat1, so it has to run before show().
					initChatWindow2();
					chat1.show();
				}

				break;
			// Failure outcomes are ignored: no dialog appears and the tabs keep working.
			case SERVER_ERROR:
				break;
			case SERVER_URL_ERROR:
				break;
			case IO_ERROR:
				break;
			case XML_PARSER_ERROR:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		
		setContentView(R.layout.z_tablemenuact);
		// commit() writes synchronously, so the ISFIRST flag is saved before the tabs are built.
		SharedPreferences shar=getSharedPreferences("LOGIN", MODE_MULTI_PROCESS);
		SharedPreferences.Editor edt=shar.edit();
		edt.putBoolean("ISFIRST", false);
		edt.commit();
		inittable();
		
		// initView assigns context, which UploadLocation receives below. Calling it later would
		// pass null.
		initView();
		shared=getSharedPreferences("USERMESSAGE",MODE_MULTI_PROCESS);
		// Location is uploaded only when USERMESSAGE records a login; a missing key counts as
		// logged out.
		boolean isLogin=shared.getBoolean("ISLOGIN", false);
		if(isLogin){
			new UploadLocation(context, 2);			
		}

	}

	/**
	 * Tabs are added in this order, so the home tab is first and is the one shown when the
	 * activity opens.
	 */
	private void inittable() {
		host = this.getTabHost();
		// 主页目录
		TabHost.TabSpec ts1 = host.newTabSpec(CARWASH).setIndicator(CARWASH);
		// Each tab's activity is started with NEW_TASK and CLEAR_TASK flags.
		ts1.setContent(new Intent(this, W_HomeActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		host.addTab(ts1);
		// 订单目录
		TabHost.TabSpec ts2 = host.newTabSpec(ORDER).setIndicator(ORDER);
		ts2.setContent(new Intent(this, Z_OrderActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		host.addTab(ts2);
		// 发现目录
		TabHost.TabSpec ts3 = host.newTabSpec(FIND).setIndicator(FIND);
		ts3.setContent(new Intent(this, Z_FindActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		host.addTab(ts3);
		// 会员目录
		TabHost.TabSpec ts4 = host.newTabSpec(VIP).setIndicator(VIP);
		ts4.setContent(new Intent(this, Z_VipActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		host.addTab(ts4);
	}

	private void initView() {
		context = this;
		group = (RadioGroup) findViewById(R.id.radio);
		rad = (RadioButton) findViewById(R.id.radio_button0);
		// The first button starts highlighted to match the home tab, which is shown first.
		rad.setTextColor(context.getResources().getColor(R.color.s_croci));
		rad1 = (RadioButton) findViewById(R.id.radio_button1);
		rad2 = (RadioButton) findViewById(R.id.radio_button2);
		rad3 = (RadioButton) findViewById(R.id.radio_button3);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case switches to its tab and paints only the selected button s_croci and
				// the other three gray, so adding a tab needs a new case and a colour call in
				// every case.
				switch (checkedId) {
				case R.id.radio_button0:

					host.setCurrentTabByTag(CARWASH);
					rad.setTextColor(context.getResources().getColor(
							R.color.s_croci));
					rad1.setTextColor(context.getResources().getColor(
							R.color.gray));
					rad2.setTextColor(context.getResources().getColor(
							R.color.gray));
					rad3.setTextColor(context.getResources().getColor(
							R.color.gray));
					break;
				case R.id.radio_button1:
					host.setCurrentTabByTag(ORDER);

					rad.setTextColor(context.getResources().getColor(
							R.color.gray));
					rad1.setTextColor(context.getResources().getColor(
							R.color.s_croci));
					rad2.setTextColor(context.getResources().getColor(
							R.color.gray));
					rad3.setTextColor(context.getResources().getColor(
							R.color.gray));
					break;
				case R.id.radio_button2:
					host.setCurrentTabByTag(FIND);
					rad.setTextColor(context.getResources().getColor(
							R.color.gray));
					rad1.setTextColor(context.getResources().getColor(
							R.color.gray));
					rad2.setTextColor(context.getResources().getColor(
							R.color.s_croci));
					rad3.setTextColor(context.getResources().getColor(
							R.color.gray));
					break;
				case R.id.radio_button3:
					host.setCurrentTabByTag(VIP);
					rad.setTextColor(context.getResources().getColor(
							R.color.gray));
					rad1.setTextColor(context.getResources().getColor(
							R.color.gray));
					rad2.setTextColor(context.getResources().getColor(
							R.color.gray));
					rad3.setTextColor(context.getResources().getColor(
							R.color.s_croci));
					break;

				}
			}
		});
		// 检查是否有新版本
		new Thread(new CheckVersionTask()) {

		}.start();
		
	}

	/**
	 * 从服务器获取xml并解析出更新信息
	 */
	private class CheckVersionTask implements Runnable {
		@Override
		public void run() {
			// Each run obtains one Message, and each caught outcome sets its what code and sends
			// it once.
			Message msg = Message.obtain();
			try {
				// The address is the base from WebResponse.url() followed by the serverurl string
				// resource.
				String serverUrl = WebResponse.url() + getResources().getString(R.string.serverurl);

				URL url = new URL(serverUrl);
				// 打开网络连接
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// The 5000 ms limit covers connecting only; no read timeout is set.
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				// Only HTTP 200 is parsed; any other status is reported as SERVER_ERROR.
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					// 解析XML文件
					info = UpdateInfoParser.getUpdateInfo(is);
					msg.what = GET_INFO_SUCCESS;
					handler.sendMessage(msg);
				} else {
					msg.what = SERVER_ERROR;
					handler.sendMessage(msg);
				}

			} catch (MalformedURLException e) {
				msg.what = SERVER_URL_ERROR;
				handler.sendMessage(msg);
			} catch (IOException e) {
				msg.what = IO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				msg.what = XML_PARSER_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the installed versionName, or an empty string if the package lookup fails. An empty
	 * result differs from any non-empty server version, so the dialog then appears.
	 */
	public String getVersion() {
		PackageManager pm = getPackageManager();
		String version = "";
		PackageInfo info;
		try {
			info = pm.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 弹出提示对话框
	 */

	private void initChatWindow2() {
		// The link is parsed once, when the dialog is built, and the confirm listener uses it.
		Uri uri = Uri.parse(info.getApkurl());
		Log.e("getApkurl", ""+info.getApkurl());
		ChatWindow_CheckVersion.Builder builder = new ChatWindow_CheckVersion.Builder(
				context);
		builder.setMessage(info.getDescription());
		// 是否强制更新
		if (Isforced) {
			// In forced mode no cancel listener is given, so confirming is the only action this
			// code supplies.
			builder.setBackButton(null);
		} else {
			builder.setBackButton(new android.content.DialogInterface.OnClickListener() {

				// 点击取消按钮,取消对话框
				@Override
				public void onClick(DialogInterface dialog, int which) {
					chat1.dismiss();
				}
			});
		}
		builder.setConfirmButton(
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before the ACTION_VIEW intent opens the APK
						// link, in both forced and optional modes.
						chat1.dismiss();
						Intent intent = new Intent(Intent.ACTION_VIEW, uri); // 开启浏览器
						startActivity(intent);
					}

				}, R.string.dialog_btn_confirm1);
		chat1 = builder.create();
	}
}
