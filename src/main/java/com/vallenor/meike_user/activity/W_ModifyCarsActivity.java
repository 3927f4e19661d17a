/*
 * Lets the user edit one saved car (brand and model, plate number, engine number, colour) and send
 * the change to the server. The car arrives as a GarageInfo extra, and initView copies its values
 * into fields and views. Three custom KeyboardViews replace the system keyboard for the plate
 * field, and which one shows depends on how many characters have been entered. Pressing save
 * validates the form, then either asks the server whether a changed plate is free (IsCarNoExist)
 * or goes straight to the edit request (GetEditCar). A taken plate can be handed to
 * W_CarNumModify_Edit through the claim dialog, and a successful edit returns result code 7 and
 * closes the screen.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.GarageInfo;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ShowCarColorPicker;
import com.vallenor.meike_user.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class W_ModifyCarsActivity extends Activity implements View.OnClickListener{

	private ImageView help,back,ok;
	private Button save;
	private Context context;
	private Dialog dialog;
	private View view;
	private MyDialogs dialogs;
	private ShowCarColorPicker showCarColorPicker;
	private TextView showCarType,showCarColor,text1;
	private EditText numEdit,motorEdit;
	private RelativeLayout select_carColor_rel,select_carType_rel;
	/**
	 * UserId is filled in only by IsCarNoExist, from shared preferences. imageUrl is cleared
	 * before every edit request and sent as LicenceUrl.
	 */
	private String UserId,carNo,imageUrl="";
	private SharedPreferences sp;
	private ToastUtil util;
	private GarageInfo carInfo;
	private MToast mtoast;
	/**
	 * These are the values sent in the edit request. CarNo keeps the plate the car had when the
	 * screen opened, while carNo (declared above) is the one typed here, and save compares the two
	 * to decide whether the availability check runs.
	 */
	private String CustomerCarId, CarBrandId, CarTypeId, EngineNumber,CarNo,CarColor;
	/**
	 * Set to the activity in onCreate, so it refers to the most recently created instance of this
	 * screen.
	 */
	public static W_ModifyCarsActivity instance=null;
	private ChatWindow chatWindow;
	/**
	 * keyboardView, keyboardView2 and keyboardView3 show k1, k2 and k3. The handlers below keep at
	 * most one of them visible, chosen by the plate length.
	 */
	private KeyboardView keyboardView, keyboardView2,keyboardView3;
	private Keyboard k1,k2,k3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifycars);
		context=this;
		instance=this;
		mtoast = new MToast((Activity)context);
		dialogs = new MyDialogs(context, "正在保存");
		initView();
		initKey();
	}
	
	private void initView() {
		util = new ToastUtil(context);
		// The CarInfo extra is required, because every following read goes through carInfo and
		// starting this screen without it fails at the first getter.
		carInfo = (GarageInfo) getIntent().getSerializableExtra("CarInfo");
		select_carType_rel=(RelativeLayout) findViewById(R.id.select_carType_rel1);
		select_carColor_rel=(RelativeLayout) findViewById(R.id.select_carColor_rel1);
		showCarType=(TextView) findViewById(R.id.text_selectCarType1);
		showCarColor=(TextView) findViewById(R.id.text_showCarColor1);
		text1=(TextView) findViewById(R.id.text1);
		numEdit=(EditText) findViewById(R.id.edit_chosecar1);
		motorEdit=(EditText) findViewById(R.id.edit_motorNum1);
		help=(ImageView) findViewById(R.id.imag_addcars_explain1);
		back=(ImageView) findViewById(R.id.addcars_back1);
		save=(Button) findViewById(R.id.save1);
		
		CarBrandId = carInfo.getCarBrandId();
		CarTypeId = carInfo.getCarTypeId();
		CarNo = carInfo.getCarNO();
		EngineNumber = carInfo.getEngineNumber();
		CarColor = carInfo.getCarColor();
		// An empty or missing colour shows the placeholder text, which save treats as no colour
		// selected.
		if(CarColor!=null&&!CarColor.equals("")) {
			showCarColor.setText(CarColor);
		} else {
			showCarColor.setText("请选择车辆颜色");
		}
		
		CustomerCarId = carInfo.getCustomerCarId();
		numEdit.setText(CarNo);
		
		// TYPE_NULL keeps the system soft keyboard from opening, so plate characters arrive only
		// through the custom keyboards' listener.
		numEdit.setInputType(InputType.TYPE_NULL);
		numEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Tapping the plate field discards what was there, so plate entry restarts from
				// the first character with keyboardView shown.
				numEdit.setText("");
				
				int len = numEdit.getText().toString().trim().length();
				if (len==0)
				{
					keyboardView.setVisibility(View.VISIBLE);
					keyboardView2.setVisibility(View.GONE);
					keyboardView3.setVisibility(View.GONE);
				}
				else if (len==1)
				{
					keyboardView2.setVisibility(View.VISIBLE);
					keyboardView.setVisibility(View.GONE);
					keyboardView3.setVisibility(View.GONE);
				}
				else if (len<8)
				{
					keyboardView3.setVisibility(View.VISIBLE);
					keyboardView2.setVisibility(View.GONE);
					keyboardView.setVisibility(View.GONE);
				}
				else
				{
					keyboardView3.setVisibility(View.GONE);
					keyboardView2.setVisibility(View.GONE);
					keyboardView.setVisibility(View.GONE);
				}
			}
		});
	
		initKey();
		// Brand and model are joined with a hyphen here, and a new choice from the picker replaces
		// this text in onActivityResult.
		showCarType.setText(carInfo.getCarBrandName()+"-"+carInfo.getCarType());
		motorEdit.setText(EngineNumber);
		
		help.setOnClickListener(this);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		select_carType_rel.setOnClickListener(this);
		select_carColor_rel.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==2){//表示获取到了品牌id和车型
			//品牌
			String brond_name=data.getStringExtra("car_brond");
			String type_name=data.getStringExtra("car_type");
			showCarType.setText(brond_name+"—"+type_name);
			// A missing id extra defaults to 0 and is stored as the string "0". That string is not
			// empty, so it passes the brand/type check in save.
			int brondId=data.getIntExtra("CarBrandId", 0);
			CarBrandId=Integer.toString(brondId);
			int carType=data.getIntExtra("CarType", 0);
			CarTypeId=Integer.toString(carType);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.addcars_back1://退出
			finish();
			break;
			
		case R.id.select_carType_rel1://选择车型
			intent=new Intent(context, Z_CarTypeChose.class);
			// The picker's answer is handled in onActivityResult, which reads the extras only when
			// the result code is 2.
			W_ModifyCarsActivity.this.startActivityForResult(intent, 2);
			break;
		case R.id.imag_addcars_explain1://弹出帮助说明
			initDialogHelp();
			break;
		case R.id.select_carColor_rel1://选择车辆颜色
			showCarColorPicker = new ShowCarColorPicker(context);
			showCarColorPicker.showCarColorPicker(showCarColor);
			break;
		case R.id.save1://点击保存按钮
				// Checks run in the order brand/model, empty plate, plate length, colour, and the
				// first failure shows one message and sends nothing. Example: a six-character
				// plate passes the empty check and stops at the length check.
				CarColor=showCarColor.getText().toString().trim();//获取颜色
				carNo = numEdit.getText().toString().trim();
				if (CarBrandId == null || CarBrandId.equals("") || CarTypeId == null || CarTypeId.equals("")) {
					mtoast.Show("请填选择车辆型号");
				}  else {
					if(carNo.equals("")){
						mtoast.Show("请填写车牌号码");
					}else {
						// Exactly seven characters are needed, which is also the length at which
						// the custom keyboards hide themselves.
						if(carNo.length()!=7){
							mtoast.Show("请填写正确的车牌号码");
						}else{
							if(CarColor==null||CarColor.equals("")||CarColor.equals("请选择车辆颜色")){
								mtoast.Show("请填选择车辆颜色");
							}else{
								if(!carNo.equals(CarNo)){//修改了车牌号码,先检测车牌号码是否存在
									// The progress dialog opened here is closed in onPostExecute
									// of whichever task runs.
									dialogs.Show();
									new IsCarNoExist().execute();
								}else{//没有修改车牌号码直接保存
									dialogs.Show();
									imageUrl="";
									new GetEditCar().execute();
								}
							}
						}
					}
				} 
			break;
		
		default:
			break;
		}
		
	}
	
	/**
	 * Builds the claim dialog shown when the server reports the plate as taken. Confirming
	 * forwards the old and new plate plus all other edited values to W_CarNumModify_Edit without
	 * closing this screen.
	 */
	private void initChatWindow() {
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setBackButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
			}
		});
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chatWindow.dismiss();
				
				Intent intent=new Intent(context, W_CarNumModify_Edit.class);
				intent.putExtra("CustomerCarId", CustomerCarId);
				intent.putExtra("CarBrandId", CarBrandId);
				intent.putExtra("CarTypeId", CarTypeId);
				intent.putExtra("EngineNumber", EngineNumber);
				intent.putExtra("CarNo_old", CarNo);
				intent.putExtra("CarNo_new", carNo);
				intent.putExtra("CarColor", CarColor);
				// UserId was read from preferences by IsCarNoExist, the only path that reaches
				// this dialog.
				intent.putExtra("UserId", UserId);
				startActivity(intent);
			}
		}, R.string.dialog_btn_confirm);
				builder.setMessage("该车牌号已被占用，是否进行认领？");
		chatWindow = builder.create();
		chatWindow.show();
	}

	/**
	 * Shows the help layout as a centred, wrap-content dialog. It closes only through its confirm
	 * image, because touching outside is disabled.
	 */
	private void initDialogHelp() {
		dialog=new Dialog(this, R.style.dialog);
		view=LayoutInflater.from(context).inflate(R.layout.dialog_help, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		ok=(ImageView) view.findViewById(R.id.confirm);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Window dialogWindow=dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	
	/**
	 * Binds each KeyboardView to its layout resource and to the shared listener, and turns off key
	 * preview popups on all three.
	 */
	private void initKey() {
		keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
		k1 = new Keyboard(context, R.xml.qwerty);
		keyboardView.setKeyboard(k1);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);

		keyboardView2 = (KeyboardView) findViewById(R.id.keyboard_litter);
		k2 = new Keyboard(this, R.xml.latter);
		keyboardView2.setKeyboard(k2);
		keyboardView2.setEnabled(true);
		keyboardView2.setPreviewEnabled(false);
		keyboardView2.setOnKeyboardActionListener(listener);
		
		keyboardView3 = (KeyboardView) findViewById(R.id.keyboard_all);
		k3 = new Keyboard(context, R.xml.latter_number);
		keyboardView3.setKeyboard(k3);
		keyboardView3.setEnabled(true);
		keyboardView3.setPreviewEnabled(false);
		keyboardView3.setOnKeyboardActionListener(listener);
	}

	/**
	 * One listener serves all three keyboards. Apart from the hide and delete codes, every key
	 * code is appended to the plate as one char, and then the visible keyboard is chosen from the
	 * new length.
	 */
	private OnKeyboardActionListener listener = new OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			if (primaryCode == 885522) {// 隐藏
				closeView();
			} else if (primaryCode == 885523) {// delete按钮

				// Delete removes the last character of the trimmed text. On an empty field it only
				// refreshes the keyboard choice.
				String str = numEdit.getText().toString().trim();
				if (str.length() > 0) {

					str = str.substring(0, str.length() - 1);
					numEdit.setText(str);
				}

				// After a delete, length 0 shows keyboardView, 1 shows keyboardView2 and 2 to 7
				// show keyboardView3. For example, deleting from 7 to 6 characters brings
				// keyboardView3 back.
				int len = numEdit.getText().toString().trim().length();
				if (len<8)
				{
					if (len==0)
					{
						keyboardView.setVisibility(View.VISIBLE);
						keyboardView2.setVisibility(View.GONE);
						keyboardView3.setVisibility(View.GONE);
					}
					else if (len==1)
					{
						keyboardView2.setVisibility(View.VISIBLE);
						keyboardView.setVisibility(View.GONE);
						keyboardView3.setVisibility(View.GONE);
					}
					else
					{
						keyboardView3.setVisibility(View.VISIBLE);
						keyboardView2.setVisibility(View.GONE);
						keyboardView.setVisibility(View.GONE);
					}
				}
			} else {

				// The key code becomes a char through a plain cast, so each key's code must be the
				// character it inserts.
				numEdit.setText(numEdit.getText().toString().trim()
						+ Character.toString((char) primaryCode));
				
				// Length 1 shows keyboardView2, 2 to 6 shows keyboardView3, and 7 or more hides
				// all keyboards. For example, typing the seventh character closes input.
				int len = numEdit.getText().toString().trim().length();
				if (len==0)
				{
					keyboardView.setVisibility(View.VISIBLE);
					keyboardView2.setVisibility(View.GONE);
					keyboardView3.setVisibility(View.GONE);
				}
				else if (len==1)
				{
					keyboardView2.setVisibility(View.VISIBLE);
					keyboardView.setVisibility(View.GONE);
					keyboardView3.setVisibility(View.GONE);
				}
				else if (len<8)
				{
					if (len==7)
					{
						keyboardView3.setVisibility(View.GONE);
						keyboardView2.setVisibility(View.GONE);
						keyboardView.setVisibility(View.GONE);
					}
					else
					{
						keyboardView3.setVisibility(View.VISIBLE);
						keyboardView2.setVisibility(View.GONE);
						keyboardView.setVisibility(View.GONE);
					}
				}
				else
				{
					keyboardView3.setVisibility(View.GONE);
					keyboardView2.setVisibility(View.GONE);
					keyboardView.setVisibility(View.GONE);
				}
			
		}
		}

		@Override
		public void onPress(int primaryCode) {
			
		}

		@Override
		public void onRelease(int primaryCode) {
			
		}

		@Override
		public void onText(CharSequence text) {
			
		}

		@Override
		public void swipeDown() {
			
		}

		@Override
		public void swipeLeft() {
			
		}

		@Override
		public void swipeRight() {
			
		}

		@Override
		public void swipeUp() {
			
		}
	};

	/**
	 * Hides all three keyboards and leaves the plate text as it is.
	 */
	private void closeView() {
		keyboardView.setVisibility(View.GONE);
		keyboardView2.setVisibility(View.GONE);
		keyboardView3.setVisibility(View.GONE);
		
	}
	
	/**
	 * 确认检测车牌号是否可以使用
	 */
	private class IsCarNoExist extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		/**
		 * Sends the typed plate and the stored user id to WebResponse.IsCarNoExist. A
		 * JSONException leaves result empty, and that empty string is passed on to onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result="";
			JSONObject json=new JSONObject();
			// Also refreshes EngineNumber from the field, so the claim dialog forwards the current
			// value.
			EngineNumber = motorEdit.getText().toString().trim();
			SharedPreferences shard = getSharedPreferences("USERMESSAGE", Activity.MODE_MULTI_PROCESS);
			UserId = shard.getString("UserId", "");
			
			try {
				json.put("CarNO", carNo);
				json.put("UserId", UserId);
				
				Log.e("json111", ""+json);
				
				result=WebResponse.IsCarNoExist(context, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialogs.Dismiss();
			try {
			// The body is parsed only when util.MsgToast accepts the result. Code 200 goes on to
			// the edit request and 4100 opens the claim dialog. 4111 and 4115 only show a toast,
			// and any other code does nothing further.
			if(util.MsgToast(result)){
					JSONObject ob=new JSONObject(result);
					int code=ob.getInt("code");
					if(code==4111){
						Toast.makeText(context, "车牌号在自己车库中存在，无需添加", Toast.LENGTH_SHORT).show();
					}else if(code==4100){
						//认领
						initChatWindow();
					}else if(code==200){
						imageUrl="";
						new GetEditCar().execute();
					}else if(code==4115){
						Toast.makeText(context, "该车牌号正在审核中", Toast.LENGTH_SHORT).show();
					}
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}	
	
	
	/**
	 * Sends the full edited car to WebResponse.getEditCar. When the response code is accepted, it
	 * returns result code 7 to the caller and finishes.
	 */
	private class GetEditCar extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String result="";
			JSONObject json=new JSONObject();
			// Engine number and colour are taken from the views when the task runs. Colour has
			// already passed the placeholder check in onClick.
			EngineNumber = motorEdit.getText().toString().trim();
			CarColor=showCarColor.getText().toString().trim();
			try {
					json.put("CustomerCarId", CustomerCarId);
					json.put("CarBrandId", CarBrandId);
					json.put("CarTypeId", CarTypeId);
					json.put("EngineNumber", EngineNumber);
					// imageUrl is reset to an empty string just before each execute, so LicenceUrl
					// is always sent empty from this screen.
					json.put("LicenceUrl", imageUrl);
					json.put("CarColor", CarColor);
					json.put("CarNo", carNo);
					result=WebResponse.getEditCar(context, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialogs.Dismiss();
			try {
			if(util.MsgToast(result)){
					JSONObject ob=new JSONObject(result);
					int code=ob.getInt("code");
					// The screen closes only when util.CodeToast accepts the code; otherwise it
					// stays open with the entered values.
					if(util.CodeToast(code)){
						Intent intent = new Intent();
						// The empty intent carries no data, so the caller sees only result code 7.
						W_ModifyCarsActivity.this.setResult(7, intent);
						finish();
				
					}
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
