/*
 * Shows an existing delivery address for editing, checks the edited fields and sends the change to
 * the server. The AddressInfo passed in the launching Intent fills the fields and the region ids,
 * and a location picker working on a local SQLite database lets the user change the region. On
 * save, the fields are validated in order and then a background task posts a JSON body through
 * WebResponse. If that succeeds, the screen finishes with result code 3, and onDestroy closes the
 * database opened at setup.
 */
package com.vallenor.meike_user.activity;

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
import com.vallenor.meike_user.bean.AddressInfo;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.DBManager;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ShowLocationPicker;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class W_ModifyAddressActivity extends Activity implements View.OnClickListener {
	private ImageView back,ok;
	private Button save;
	private EditText detailEdit,nameEdit,telEdit,postCodeEdit;
	private SharedPreferences sp;
	private SQLiteDatabase database;
	private TextView showLocation;
	private String UserId,Tel,Address,Location,Name,PostCode,UserAddressId;
	private String Province,City,Area;
	private RelativeLayout select_location_rel;
	private Dialog dialog;
	private ToastUtil util;
	private Context context;
	private View view;
	private MyDialogs myDialog;
	private ShowLocationPicker showLocationPicker;
	private AddressInfo addressInfo;
	private MToast mtoast;
	/**
	 * The region ids are static, so they are shared by every instance. The save task sends
	 * whatever values they hold at the moment it runs, not only the ones loaded from the Intent.
	 */
	public static String pro_id,city_id,area_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_address);
		context=this;
		mtoast =new MToast((Activity) context);
		initView();
	}

	/**
	 * This requires an "AddressInfo" extra in the launching Intent, because its getters are called
	 * with no null check. The database opened here stays open until onDestroy closes it.
	 */
	private void initView() {
		util = new ToastUtil(context);
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
				+ "addresss.db", null);
		addressInfo=(AddressInfo)getIntent().getSerializableExtra("AddressInfo");
		select_location_rel=(RelativeLayout)findViewById(R.id.select_address_rel1);
		nameEdit=(EditText)findViewById(R.id.edit_name1);
		telEdit=(EditText)findViewById(R.id.edit_telNum1);
		detailEdit=(EditText)findViewById(R.id.edit_detail1);
		postCodeEdit=(EditText)findViewById(R.id.edit_postcode);
		showLocation = (TextView) findViewById(R.id.text_show_location1);
		back=(ImageView)findViewById(R.id.addaddress_back1);
		save=(Button)findViewById(R.id.saveAddress1);
		Name=addressInfo.getContactor();
		Tel=addressInfo.getPhone();
		Address=addressInfo.getAddress();
		UserAddressId=addressInfo.getUserAddressId();
		Province=addressInfo.getProvince();
		City=addressInfo.getCity();
		Area=addressInfo.getArea();
		PostCode=addressInfo.getPostCode();
		pro_id=addressInfo.getProvinceId();
		city_id=addressInfo.getCityId();
		area_id=addressInfo.getAreaId();
		nameEdit.setText(Name);
		telEdit.setText(Tel);
		// The two-space separators only matter for display; the save check below only tests
		// whether this text is empty.
		showLocation.setText(Province+"  "+City+"  "+Area);
		detailEdit.setText(Address);
		postCodeEdit.setText(PostCode);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		select_location_rel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addaddress_back1:
			finish();
			break;
		case R.id.select_address_rel1:
			// A new picker is built on each tap and shares the single database handle opened in
			// initView.
			showLocationPicker=new ShowLocationPicker(context,database);
			showLocationPicker.showLocationPicker(showLocation);
			break;
		case R.id.saveAddress1:
			Name=nameEdit.getText().toString().trim();
			Tel=telEdit.getText().toString().trim();
			Address=detailEdit.getText().toString().trim();
			PostCode=postCodeEdit.getText().toString().trim();
			// The checks run in order and only the first failing one shows its message, so a blank
			// name is reported even when the phone number is also wrong.
			if (Name.equals("")) {
				mtoast.Show("请输入联系人姓名");
			} else if ("".equals(Tel)) {
				mtoast.Show("请输入手机号码");
			} else if (!Utils.checkPhone(Tel)) {
				mtoast.Show("手机号码格式错误");
			} else if (showLocation.getText().toString().equals("")) {
				mtoast.Show("请选择地址");
			} else if (Address.equals("")) {
				mtoast.Show("请输入详细地址");
			}else if(PostCode.length()!=6&&!PostCode.equals("")){
				mtoast.Show("邮编长度为6位");
			} else {
				new GetEditAddress().execute();
			}
			break;
		default:
			break;
		}
	}

	private class GetEditAddress extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myDialog = new MyDialogs(context,"正在保存...");
			myDialog.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			// If building the JSON or the request throws, the empty string is returned and handed
			// to onPostExecute as the result.
			String result = "";
			JSONObject json = new JSONObject();
			Name=nameEdit.getText().toString().trim();
			Tel=telEdit.getText().toString().trim();
			Address=detailEdit.getText().toString().trim();
			PostCode=postCodeEdit.getText().toString().trim();
			// The user id comes from the "USERMESSAGE" preferences and falls back to an empty
			// string when no id is stored there.
			SharedPreferences shard=getSharedPreferences("USERMESSAGE", MODE_MULTI_PROCESS);
			UserId=shard.getString("UserId", "");
			try {
				json.put("UserId", UserId);
				json.put("Address", Address);
				json.put("Phone", Tel);
				json.put("ProvinceId", pro_id);
				json.put("CityId", city_id);
				json.put("AreaId", area_id);
				json.put("PostCode", PostCode);
				json.put("Contactor", Name);
				// UserAddressId identifies which stored address the edit replaces, and it is taken
				// unchanged from the Intent extra.
				json.put("UserAddressId", UserAddressId);
				result = WebResponse.getEditAddress(context,json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed before the result is checked, so it closes on
			// failure as well as on success.
			myDialog.Dismiss();
			if (util.MsgToast(result)) {
				
				try {
					JSONObject json_root = new JSONObject(result);
					int code = json_root.getInt("code");
					// The activity only finishes after both the message check and the code check
					// pass; a response that is not JSON is caught and leaves the screen open.
					if (util.CodeToast(code)) {
						Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT)
						.show();
						Intent intent=new Intent();
						// Result code 3 with an empty Intent tells the caller that the edit was
						// saved.
						setResult(3, intent);
						finish();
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
		database.close();
	}
}
