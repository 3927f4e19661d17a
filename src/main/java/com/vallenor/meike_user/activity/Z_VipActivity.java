/*
 * Drives the member screen. On create and on every resume it reads the login flag from the
 * "USERMESSAGE" preferences, then either fetches account details on a background task or shows
 * logged-out placeholders. Most row clicks open another screen only when logged in; otherwise a
 * login-prompt dialog offers the phone login screen, launched for a result. The screen also
 * measures and empties a cache folder under the app's files path. It checks for updates on a plain
 * thread that passes the parsed result back to the UI thread through a Handler. The shared fields
 * isLogin, userid, chat, chat1 and info are overwritten along these paths, so each dialog is built
 * just before it is shown.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.UpdateInfo;
import com.vallenor.meike_user.bean.UserInfo;
import com.vallenor.meike_user.http.HttpJson;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.ChatWindow_CheckVersion;
import com.vallenor.meike_user.utils.ImageLoader;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.PromptSharedPreferences;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.UpdateInfoParser;
import com.vallenor.meike_user.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the one click listener for every row; onClick dispatches on the clicked view's id.
 */
public class Z_VipActivity extends Activity implements View.OnClickListener {
	private RelativeLayout mUser, coupon_rel, coupon_record_rel, garage_rel,
			advice_rel, more_install_rel, vip_huancun;
	private Intent intent;
	/**
	 * Time in milliseconds of the last back press that showed the exit prompt; starting at 0 makes
	 * the first press always prompt.
	 */
	private long exitTime = 0;
	/**
	 * Cached copy of the ISLOGIN preference; the code re-reads it before each use because other
	 * screens can change it.
	 */
	private boolean isLogin = false;
	private SharedPreferences shared;
	private String userid;
	private UserInfo userinfo;
	private TextView userName, CardCount, Coin, nickname, phone, hcsize;
	private LinearLayout petCards_rel, lin, coin_Lin;
	private ToastUtil util;
	private Context context;
	private ImageLoader loader;
	private ImageView imageview;
	/**
	 * Coin balance text from the last successful account fetch, handed to the coin detail screen;
	 * null until a fetch succeeds.
	 */
	private String coin;
	private RelativeLayout notice_rel;
	private MToast toast;
	private ChatWindow_CheckVersion chat1;
	/**
	 * Rebuilt by initChatWindow or initChatWindow2 right before each show, so its button callbacks
	 * always dismiss the dialog built last.
	 */
	private ChatWindow chat;// 提示信息
	/**
	 * Message codes posted by CheckVersionTask to handler; only GET_INFO_SUCCESS triggers any
	 * reaction besides closing the loading dialog.
	 */
	private static final int GET_INFO_SUCCESS = 10;
	private static final int SERVER_ERROR = 11;
	private static final int SERVER_URL_ERROR = 12;
	private static final int IO_ERROR = 13;
	private static final int XML_PARSER_ERROR = 14;
	/**
	 * Written on the background thread by CheckVersionTask and read on the UI thread by handler
	 * and initChatWindow3 once the success message arrives.
	 */
	private UpdateInfo info;
	private String serverVersion = "";
	private String currentVersion = "";
	private RelativeLayout chat_version, tel_rel;
	private MyDialogs dialog;
	private PromptSharedPreferences psp;// 提示信息捆绑类对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_act);
		context = this;
		psp = new PromptSharedPreferences();

		initview();
	}

	/**
	 * 实例化
	 */
	public void initview() {
		loader = new ImageLoader(context);
		toast = new MToast(this);
		// MODE_MULTI_PROCESS makes getSharedPreferences reload the file, so values written from
		// another process are seen.
		shared = getSharedPreferences("USERMESSAGE",
				Context.MODE_MULTI_PROCESS);
		mUser = (RelativeLayout) findViewById(R.id.Userinformation_rel);
		coupon_rel = (RelativeLayout) findViewById(R.id.vip_coupon_rel);
		coupon_record_rel = (RelativeLayout) findViewById(R.id.vip_coupon_record_rel);
		garage_rel = (RelativeLayout) findViewById(R.id.garage_rel);
		advice_rel = (RelativeLayout) findViewById(R.id.vip_advice_rel);
		more_install_rel = (RelativeLayout) findViewById(R.id.vip_more_install_rel);
		tel_rel = (RelativeLayout) findViewById(R.id.tel_rel);
		notice_rel = (RelativeLayout) findViewById(R.id.notice_rel);
		petCards_rel = (LinearLayout) findViewById(R.id.petCards_rel);
		userName = (TextView) findViewById(R.id.textView6);
		CardCount = (TextView) findViewById(R.id.CardCount);
		Coin = (TextView) findViewById(R.id.Coin);
		vip_huancun = (RelativeLayout) findViewById(R.id.vip_huancun);
		lin = (LinearLayout) findViewById(R.id.userlin);
		coin_Lin = (LinearLayout) findViewById(R.id.coin_Lin);
		nickname = (TextView) findViewById(R.id.nickname);
		phone = (TextView) findViewById(R.id.phone);
		imageview = (ImageView) findViewById(R.id.imageView8);
		chat_version = (RelativeLayout) findViewById(R.id.chat_version);
		hcsize = (TextView) findViewById(R.id.hcsize);

		chat_version.setOnClickListener(this);
		mUser.setOnClickListener(this);
		coupon_rel.setOnClickListener(this);
		coupon_record_rel.setOnClickListener(this);
		garage_rel.setOnClickListener(this);
		advice_rel.setOnClickListener(this);
		more_install_rel.setOnClickListener(this);
		vip_huancun.setOnClickListener(this);
		petCards_rel.setOnClickListener(this);
		tel_rel.setOnClickListener(this);
		notice_rel.setOnClickListener(this);
		coin_Lin.setOnClickListener(this);

		dialog = new MyDialogs(context, "加载中");

		util = new ToastUtil(context);

		// 取得登陆状态和用户id，进行赋值
		loginState();

		/**
		 * 获取缓存
		 */
		String url = null;
		// The two paths differ only by a trailing slash, which File ignores, so both branches name
		// the same folder.
		if (Utils.hasSDCard()) {
			url = Utils.getRootFilePath()
					+ "com.vallenor.meike_user/files/";
		} else {
			url = Utils.getRootFilePath() + "com.vallenor.meike_user/files";
		}
		// getFolderSize returns bytes, widened to double for formatting; for example 3,145,728
		// bytes is shown as "3.00MB".
		double aa = getFolderSize(new File(url));

		String aaa = getFormatSize(aa);

		hcsize.setText(aaa);
	}

	/**
	 * 取得登陆状态和用户id，进行赋值
	 */
	private void loginState() {
		isLogin = shared.getBoolean("ISLOGIN", false);
		if (isLogin) {
			new GetMessateTask().execute();
		} else {
			setvalues();
		}
	}

	@Override
	public void onClick(View v) {
		// Every case except vip_huancun, chat_version, tel_rel and vip_more_install_rel re-reads
		// ISLOGIN and shows the login prompt instead of navigating when logged out.
		switch (v.getId()) {
		case R.id.Userinformation_rel:
			isLogin = shared.getBoolean("ISLOGIN", false);
			if (isLogin) {
				intent = new Intent(context, UserinformationActivity.class);
				intent.putExtra("UserId", userid);
				// onActivityResult branches on the result code, not on this request code.
				startActivityForResult(intent, 0);
			} else {
				initChatWindow();
				chat.show();
			}
			break;

		case R.id.coin_Lin:
			isLogin = shared.getBoolean("ISLOGIN", false);
			if (isLogin) {
				intent = new Intent(context, W_CoinDetailActivity.class);
				intent.putExtra("coin", coin);
				startActivity(intent);
			} else {
				initChatWindow();
				chat.show();
			}
			break;
		case R.id.petCards_rel:
			isLogin = shared.getBoolean("ISLOGIN", false);
			if (isLogin) {
				intent = new Intent(context, W_PetCardActivity.class);
				startActivity(intent);
			} else {
				initChatWindow();
				chat.show();
			}
			break;
		case R.id.vip_coupon_rel:
			isLogin = shared.getBoolean("ISLOGIN", false);
			if (isLogin) {
				intent = new Intent(context, W_CouponsActivity.class);
				startActivity(intent);
			} else {
				initChatWindow();
				chat.show();
			}
			break;
		case R.id.vip_coupon_record_rel:
			isLogin = shared.getBoolean("ISLOGIN", false);
			if (isLogin) {
				intent = new Intent(context, UsagerecordActivity.class);
				intent.putExtra("UserId", userid);
				startActivity(intent);
			} else {
				initChatWindow();
				chat.show();
			}
			break;
		case R.id.garage_rel:
			isLogin = shared.getBoolean("ISLOGIN", false);
			if (isLogin) {
				intent = new Intent(context, GarageActivity.class);
				startActivity(intent);
			} else {
				initChatWindow();
				chat.show();
			}
			break;
		case R.id.notice_rel:
			isLogin = shared.getBoolean("ISLOGIN", false);
			if (isLogin) {
				intent = new Intent(context, W_NoticeListActivity.class);
				startActivity(intent);
			} else {
				initChatWindow();
				chat.show();
			}
			break;
		case R.id.vip_huancun:
			// The loading dialog stays up until DeletIamgeTask.onPostExecute dismisses it.
			dialog.Show();
			new DeletIamgeTask().execute();
			break;
		case R.id.vip_advice_rel:
			isLogin = shared.getBoolean("ISLOGIN", false);
			if (isLogin) {
				intent = new Intent(context, W_AdviceActivity.class);
				intent.putExtra("UserId", userid);
				startActivity(intent);
			} else {
				initChatWindow();
				chat.show();
			}
			break;
		case R.id.chat_version:
			// handler dismisses this dialog for every message code it receives, errors included.
			dialog.Show();
			// The version check does network I/O, which Android forbids on the main thread, so it
			// runs on a new thread.
			new Thread(new CheckVersionTask()) {
			}.start();
			break;
		case R.id.tel_rel:// 呼叫客服的监听
			initChatWindow2();
			chat.show();
			break;
		case R.id.vip_more_install_rel:
			intent = new Intent(context, W_MoreInstallActivity.class);
			// Any launched screen that returns result code 1 makes onActivityResult switch to the
			// logged-out view.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取文件夹大小
	 * 
	 * @param file
	 *            File实例
	 * @return long 单位为字节
	 */
	private long getFolderSize(java.io.File file) {
		// Sums file lengths recursively. If listFiles returns null because the path is missing or
		// not a folder, the caught exception leaves the total at what was counted so far, e.g. 0
		// for a missing folder.
		long size = 0;
		try {
			java.io.File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);

				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 转换文件大小
	 * 
	 * @param fileSize
	 *            字节数
	 * @return 格式化后的大小（MB/GB/TB）
	 */
	private String getFormatSize(double fileSize) {

		// Example: 1,610,612,736 bytes gives 1536 MB and 1.5 GB, so the GB branch returns
		// "1.50GB"; 524,288 bytes stays below 1 GB and returns "0.50MB".
		double megaByte = fileSize / 1024.0 / 1024.0;

		double gigaByte = megaByte / 1024.0;

		if (gigaByte < 1) {

			// Going through Double.toString keeps the short decimal form, so rounding applies to
			// the value as printed rather than to its binary expansion.
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));

			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
		}

		double teraBytes = gigaByte / 1024.0;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);

		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";

	}

	/**
	 * ****************************删除获取到的所有文件
	 */

	private boolean cleanCustomCache(String filePath) {
		// Returns true when the path is an existing directory, whatever the outcome of the
		// individual deletions.
		return deleteFilesByDirectory(new File(filePath));
	}

	/**
	 * 删除方法 这里只会删除某个文件夹下的文件，如果传入的directory是个文件，将不做处理
	 * 
	 * @param directory
	 */

	private boolean deleteFilesByDirectory(File directory) {
		boolean result = false;
		// Empties each subfolder first, as File.delete fails on a non-empty folder. Returns true
		// whenever the folder exists, even if some deletions failed.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				// The folder passed in is kept; only what it contains is removed.
				deleteFilesByDirectory(item);
				item.delete();
			}
			result = true;
		}
		return result;
	}

	/**
	 * 呼叫客服的对话框
	 * */
	private void initChatWindow2() {

		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				chat.dismiss();
			}
		});
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chat.dismiss();
				// ACTION_CALL places the call at once, without a dialer confirmation step, and
				// needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:4000000000"));
				startActivity(intent);
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.call);
		chat = builder.create();
	}

	// 控制再按一次退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit. With the first press at t=0, a press at t=1500
		// finishes, while one at t=2500 shows the prompt again and resets the timer.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// System.exit ends the whole process, not just this screen.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs when the login, user info or settings screens return. It re-reads the stored state
		// because those screens may have logged the user in or out.
		isLogin = shared.getBoolean("ISLOGIN", false);
		userid = shared.getString("UserId", "");
		userinfo = new UserInfo();
		// Result code 0 equals RESULT_CANCELED, so even leaving a screen with back triggers a
		// refetch while logged in.
		switch (resultCode) {
		case 0:
			if (isLogin) {
				new GetMessateTask().execute();
			}
			break;
		case 1:
			setvalues();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the logged-out header: it hides the user block, shows the "未登录" label and resets
	 * balance, card count and avatar to placeholders.
	 */
	private void setvalues() {
		lin.setVisibility(View.GONE);
		userName.setVisibility(View.VISIBLE);

		userName.setText("未登录");
		imageview.setImageBitmap(null);
		Coin.setText("--元");
		CardCount.setText("--张");
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_head_portrait);
		imageview.setImageBitmap(bmp);
	}

	/**
	 * 弹出对话框
	 */
	private void initChatWindow() {

		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				chat.dismiss();
			}
		});
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chat.dismiss();
				intent = new Intent(context, PhoneLoginActivity.class);
				startActivityForResult(intent, 0);
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage(R.string.sureloaging);
		chat = builder.create();
	}

	/**
	 * 获取本程序的版本名称
	 * 
	 * @return
	 */
	public String getVersion() {
		// Returns the installed package's versionName, or an empty string if the lookup fails.
		PackageManager pm = this.getPackageManager();
		String versionName = "";
		try {
			PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private void initChatWindow3() {
		// Reads info, which is only set by a successful CheckVersionTask; handler calls this only
		// after GET_INFO_SUCCESS.
		final Uri uri = Uri.parse(info.getApkurl());
		Log.e("getApkurl", "" + info.getApkurl());
		ChatWindow_CheckVersion.Builder builder = new ChatWindow_CheckVersion.Builder(
				context);
		builder.setMessage(info.getDescription());
		builder.setBackButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				chat1.dismiss();
			}
		});
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chat1.dismiss();
				// ACTION_VIEW on the download URL lets the system choose an app, such as a
				// browser, to fetch the package.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}, R.string.dialog_btn_confirm1);
		chat1 = builder.create();
	}

	/**
	 * 检测更新版本信息
	 * 
	 */
	private class CheckVersionTask implements Runnable {

		@Override
		public void run() {
			// Takes a pooled message; each branch below fills in its code and sends it.
			Message msg = Message.obtain();
			String serverUrl = WebResponse.url() + getResources().getString(R.string.serverurl);

			try {
				URL url = new URL(serverUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				// Any status other than 200 is reported as SERVER_ERROR without reading the body.
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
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
	 * Created on the UI thread, so handleMessage runs there and may touch views and show dialogs
	 * after the background fetch.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			dialog.Dismiss();
			switch (msg.what) {

			case GET_INFO_SUCCESS:

				serverVersion = info.getVersion();
				currentVersion = getVersion();
				// Versions are compared by exact string equality. "1.0.1" against "1.0.1" reports
				// up to date; any difference, even an older server version, offers the update.
				if (currentVersion.equals(serverVersion)) {
					toast.Show("当前已是最新版本");
				} else {
					initChatWindow3();
					chat1.show();
				}
				break;

			}

		}
	};

	@Override
	protected void onResume() {
		// Refreshing login state on every resume makes the header reflect a login or logout done
		// on any other screen.
		super.onResume();
		shared = getSharedPreferences("USERMESSAGE",
				Context.MODE_MULTI_PROCESS);
		isLogin = shared.getBoolean("ISLOGIN", false);
		userid = shared.getString("UserId", "");
		if (isLogin) {
			new GetMessateTask().execute();
		} else {
			setvalues();
		}
	}

	/**
	 * 获取个人信息
	 */
	class GetMessateTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays empty if building the request or the call throws, since the exception is
			// swallowed.
			String result = "";
			try {
				JSONObject json = new JSONObject();
				shared = getSharedPreferences("USERMESSAGE",
						Context.MODE_MULTI_PROCESS);
				userid = shared.getString("UserId", "");
				json.put("UserId", userid);
				Log.e("userid", userid);
				result = WebResponse.AccountInfo(json, context);
				Log.e("调取结果", result);
			} catch (Exception e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both this failure branch and the rejected-code branch below clear ISLOGIN and
			// UserId, logging the user out locally.
			if (util.MsgToast(result)) {
				try {
					int code = new JSONObject(result).getInt("code");
					if (util.CodeToast(code)) {
						userinfo = new UserInfo();
						userinfo = HttpJson.AccountInfo(result, userinfo);
						lin.setVisibility(View.VISIBLE);
						userName.setVisibility(View.GONE);

						if (userinfo.getNickname() == null
								|| userinfo.getNickname().equals("")) {
							nickname.setText("无昵称");
						} else {
							nickname.setText(userinfo.getNickname());
						}

						String tel;
						tel = userinfo.getUserTel();

						// 手机号中间四位以星号遮挡
						String maskNumber = tel.substring(0, 3)
								+ "****"
								+ tel.substring(7,
										tel.length());
						phone.setText(maskNumber);

						CardCount.setText(userinfo.getCardCount() + "张");
						coin = userinfo.getCoin();
						Coin.setText(coin + "元");
						// The avatar is loaded from the account's image URL into the header view;
						// the false flag is passed through to ImageLoader.
						loader.DisplayImage(userinfo.getUserAvatar(),
								imageview, false);

					} else {

						shared = getSharedPreferences("USERMESSAGE",
								Context.MODE_MULTI_PROCESS);
						SharedPreferences.Editor edt = shared.edit();
						edt.putBoolean("ISLOGIN", false);
						edt.putString("UserId", "");
						// commit writes synchronously, so the next read in onClick or onResume
						// already sees the logged-out state.
						edt.commit();
					}
				} catch (Exception e) {

				}
			} else {
				shared = getSharedPreferences("USERMESSAGE",
						Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor edt = shared.edit();
				edt.putBoolean("ISLOGIN", false);
				edt.putString("UserId", "");
				edt.commit();
			}
		}
	}

	class DeletIamgeTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// 得到缓存路径

			String url = null;
			// Builds the same path as initview, so the folder cleared is the one whose size was
			// shown.
			if (Utils.hasSDCard()) {
				url = Utils.getRootFilePath()
						+ "com.vallenor.meike_user/files/";
			} else {
				url = Utils.getRootFilePath()
						+ "com.vallenor.meike_user/files";
			}
			cleanCustomCache(url);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.Dismiss();
			// Shows zero directly instead of measuring the folder again.
			hcsize.setText("0.00M");
		}
	}
}
