/*
 * Collects a new contact address and posts it to the server. Tapping the region row opens
 * ShowLocationPicker over a local SQLite database opened in initView. Saving validates the form in
 * a fixed order, then GetAddAddress sends the name, phone, detail address, postcode, the static
 * province, city and area ids and the UserId from SharedPreferences to WebResponse.getAddAddress.
 * After a success code the screen returns result code 3 and closes.
 */
package com.vallenor.meike_user.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.DBManager;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.ShowLocationPicker;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-添加地址页面
 * 
 */
public class W_AddAddressActivity extends Activity implements View.OnClickListener {
	// 省
	public static String pro_id = "";
	// 市
	public static String city_id = "";
	// 区
	public static String area_id = "";

	private EditText nameEdit, telNumEdit, detailEdit, youbianEdit;
	private TextView showLocation;
	private ImageView back;
	private RelativeLayout select_address_rel;
    private Button save;
    private MToast mtoast;
    private Dialog dialog;
    private SharedPreferences sp;
    private View view;

	private ShowLocationPicker showLocationPicker;

	private Context context;
	private ToastUtil util;
	private SQLiteDatabase database;

	/**
	 * Filled from the form in onClick and again in GetAddAddress; UserId comes from
	 * SharedPreferences, not from the launching Intent.
	 */
	private String Name, TelNum, Address, PostCode, UserId,DetailAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addaddress);
		context = this;
		util = new ToastUtil(context);
		mtoast = new MToast((Activity) context);
		initView();
	}	
	private void initView() {
		// The local address database is handed to the location picker and closed in onDestroy().
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH
				+ "/addresss.db", null);
		select_address_rel = (RelativeLayout) findViewById(R.id.select_address_rel);
		nameEdit = (EditText) findViewById(R.id.edit_name);
		telNumEdit = (EditText) findViewById(R.id.edit_telNum);
		detailEdit = (EditText) findViewById(R.id.edit_detail);
		youbianEdit = (EditText) findViewById(R.id.edit_youbian);
		showLocation = (TextView) findViewById(R.id.text_show_location);
		back = (ImageView) findViewById(R.id.addaddress_back);
		save = (Button) findViewById(R.id.saveAddress);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		select_address_rel.setOnClickListener(this);
	}	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addaddress_back:
			finish();
			break;
		case R.id.select_address_rel:
			// A new picker is built on each tap; it shares the single database opened in initView
			// and writes the chosen region into showLocation.
			showLocationPicker = new ShowLocationPicker(context, database);
			showLocationPicker.showLocationPicker(showLocation);
			break;
		case R.id.saveAddress:
			// Checks stop at the first failure and show one toast, in this order: name, phone
			// present, phone format, region chosen, detail address, then postcode.
			Name = nameEdit.getText().toString().trim();
			TelNum = telNumEdit.getText().toString().trim();
			DetailAdd = detailEdit.getText().toString().trim();
			PostCode = youbianEdit.getText().toString().trim();
			
			if (Name.equals("")){
				mtoast.Show("请输入联系人姓名");
			}
			else if ("".equals(TelNum)) {
				mtoast.Show("请输入手机号码");
			}
			else if (!Utils.checkPhone(TelNum)) {
				mtoast.Show("手机号码格式错误");
			} else if (showLocation.getText().toString()
					.equals("请选择所在地区（必选）")) {
				// Reached when the region text still equals the placeholder, meaning no region has
				// been picked.
				mtoast.Show("请选择地址");
			} else if (DetailAdd.equals("")) {
				mtoast.Show("请输入详细地址");
			} else if (PostCode.length() !=6 && !PostCode.equals("")) {
				// Postcode is optional: an empty one passes, but any length other than 6 fails, so
				// 12345 is rejected and 123456 passes; only the length is checked.
				mtoast.Show("邮编长度为6位");
			} else {
				new GetAddAddress().execute();
			}

			break;

		default:
			break;
		}
	}
	// 插入一条新地址
	private class GetAddAddress extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();

			// The text is read again here instead of reusing the values checked in onClick, and
			// Address takes the detail field.
			Name = nameEdit.getText().toString().trim();
			TelNum = telNumEdit.getText().toString().trim();
			Address = detailEdit.getText().toString().trim();
			PostCode = youbianEdit.getText().toString().trim();
			
			/* 读SharedPreferences中需要的数据 */
			SharedPreferences shard = getSharedPreferences("USERMESSAGE",
					Context.MODE_MULTI_PROCESS);
			// A missing UserId is sent as an empty string.
			UserId = shard.getString("UserId", "");			
			try {	
				json.put("UserId", UserId);
				json.put("Address", Address);
				json.put("Phone", TelNum);
				json.put("PostCode", PostCode);
				json.put("Contactor", Name);
				// These ids are static fields shared by every instance, so they hold whatever was
				// last stored in them, including values from an earlier visit to this screen.
				json.put("CityId", city_id);
				json.put("AreaId", area_id);
				json.put("ProvinceId", pro_id);
				
				// Any exception leaves result empty, and that empty string is what MsgToast
				// receives.
				result = WebResponse.getAddAddress(context,json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@SuppressLint("StringFormatInvalid")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (util.MsgToast(result)) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (util.CodeToast(code)) {				
						Intent intent =new Intent();
						// Result code 3 with an empty Intent is set before finish, so the caller
						// receives it when this screen closes.
						setResult(3, intent);
						finish();
						Toast.makeText(context, "地址添加成功", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This runs whenever the screen goes, from back, after a successful save or when it is
		// made again.
		database.close();
	}
}
