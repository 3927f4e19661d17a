/*
 * Lets the user register a car, sending it to the server only after a plate check. Brand and type
 * come back from Z_CarTypeChose, the colour comes from ShowCarColorPicker, and the plate is a
 * one-character prefix in text1 followed by six characters in numEdit. Both parts are typed on two
 * custom KeyboardViews that share one listener, and the action field picks which part receives
 * keys. Save validates the fields, then runs IsCarNoExist; on code 200 that task starts GetAddCar,
 * and on code 4100 it offers the claim screen through a ChatWindow.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ShowCarColorPicker;
import com.vallenor.meike_user.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 添加车辆信息
 */
public class W_AddCarsActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate to the activity being created, so it refers to the latest instance.
	 */
	public static W_AddCarsActivity instance = null;
	private ImageView back, help, ok;
	// 提交按钮
	private Button save;
	private View view;
	private Context context;
	private RelativeLayout select_carType_rel, select_carColor_rel, rel;
	// 显示车型
	private TextView showCarType;
	/**
	 * Decimal strings of the int extras from onActivityResult; both stay null until a type is
	 * picked, which the save check rejects.
	 */
	private String CarBrandId, CarTypeId;
	// 显示车辆颜色
	private TextView showCarColor;
	// 引擎号
	private EditText motorEdit;
	/**
	 * Filled from motorEdit inside each background task, then sent to the server or forwarded to
	 * the claim screen.
	 */
	private String EngineNumber;
	// 车牌号
	private EditText numEdit;
	/**
	 * Built on save as prefix plus body, e.g. text1 "A" and numEdit "B12345" give "AB12345".
	 */
	private String CarNO;
	/**
	 * Read from the "USERMESSAGE" preferences in each task; it is the empty string when no UserId
	 * is stored.
	 */
	private String UserId;
	private ToastUtil util;
	private String CarColor;
	private Dialog dialog;
	private ChatWindow chatWindow;
	private SharedPreferences sp;
	/**
	 * Sent as LicenceUrl; it is set to the empty string just before GetAddCar runs.
	 */
	private String imageUrl = "";
	/**
	 * Routes keyboard input: 0 replaces the prefix in text1, 1 edits numEdit at its cursor.
	 */
	private int action;
	private MToast mtoast;
	private TextView text1;
	private ShowCarColorPicker showCarColorPicker;
	private MyDialogs dialogs;

	/**
	 * context must be set before the helpers and initView, which build MyDialogs and listeners
	 * from it. initKey must run before any touch, because the touch listeners use the keyboard
	 * views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcars);
		context = this;
		instance = this;
		util = new ToastUtil(context);
		showCarColorPicker = new ShowCarColorPicker(context);
		mtoast = new MToast((Activity) context);
		initView();
		initKey();
	}

	private void initView() {
		dialogs = new MyDialogs(context, "正在保存");
		select_carType_rel = (RelativeLayout) findViewById(R.id.select_carType_rel);
		select_carColor_rel = (RelativeLayout) findViewById(R.id.select_carColor_rel);
		showCarType = (TextView) findViewById(R.id.text_selectCarType);
		showCarColor = (TextView) findViewById(R.id.text_showCarColor);
		numEdit = (EditText) findViewById(R.id.edit_chosecar);

		// 隐藏输入法键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The system keyboard is hidden and TYPE_NULL keeps it from opening, so the plate body can
		// only be typed on keyboardView2.
		imm.hideSoftInputFromWindow(numEdit.getWindowToken(), 0);
		// 禁止弹出键盘
		numEdit.setInputType(InputType.TYPE_NULL);

		motorEdit = (EditText) findViewById(R.id.edit_motorNum);
		help = (ImageView) findViewById(R.id.imag_addcars_explain);
		back = (ImageView) findViewById(R.id.addcars_back);
		save = (Button) findViewById(R.id.save);
		rel = (RelativeLayout) findViewById(R.id.rel);
		text1 = (TextView) findViewById(R.id.text);
		help.setOnClickListener(this);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		select_carType_rel.setOnClickListener(this);
		select_carColor_rel.setOnClickListener(this);
		rel.setOnClickListener(this);
		// Touching the engine field hides both custom keyboards so the system keyboard can be
		// used; returning false lets the EditText still handle the touch.
		motorEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeView();
				return false;
			}
		});
		// Each touch clears the plate body and switches input to keyboardView2, so editing always
		// restarts from an empty field. Both branches end with keyboardView hidden and
		// keyboardView2 shown.
		numEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				action = 1;
				numEdit.setText("");
				if (keyboardView.getVisibility() == View.GONE) {
					keyboardView2.setVisibility(View.VISIBLE);
				} else {
					keyboardView.setVisibility(View.GONE);
					keyboardView2.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode; 2 is the code that carries the brand and type
		// extras.
		switch (resultCode) {
		case 2:
			String brondName = data.getStringExtra("car_brond");
			String typeName = data.getStringExtra("car_type");
			showCarType.setText(brondName + "—" + typeName);
			// A missing int extra falls back to 0, which becomes the string "0".
			int carBrandId = data.getIntExtra("CarBrandId", 0);
			CarBrandId = Integer.toString(carBrandId);
			int carType = data.getIntExtra("CarType", 0);
			CarTypeId = Integer.toString(carType);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addcars_back:
			closeView();
			finish();
			break;
		case R.id.select_carType_rel:
			closeView();
			Intent intent = new Intent(context, Z_CarTypeChose.class);
			startActivityForResult(intent, 2);
			break;
		// Tapping this row opens the qwerty keyboard in mode 0 to choose the prefix, hiding
		// keyboardView2 if it is open.
		case R.id.rel:
			action = 0;
			if (keyboardView2.getVisibility() == View.GONE) {
				keyboardView.setVisibility(View.VISIBLE);
			} else {
				keyboardView2.setVisibility(View.GONE);
				keyboardView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.imag_addcars_explain:
			closeView();
			initDialogHelp();
			break;
		case R.id.select_carColor_rel:
			showCarColorPicker.showCarColorPicker(showCarColor);
			closeView();
			break;
		// The checks run in order and only the first failure is shown. The cursor position of
		// numEdit stands for the number of characters typed, so 0 means empty and any value other
		// than 6 is rejected, e.g. five characters gives "请输入正确的车牌号".
		case R.id.save:
			closeView();
			CarColor = showCarColor.getText().toString().trim();
			if (CarBrandId == null || CarBrandId.equals("")) {
				mtoast.Show("请选择车辆型号");
			} else if (CarTypeId == null || CarTypeId.equals("")) {
				mtoast.Show("请选择车辆型号");
			} else if (numEdit.getSelectionStart() == 0) {
				mtoast.Show("请填写车牌号码");
			} else if (numEdit.getSelectionStart() != 6) {
				mtoast.Show("请输入正确的车牌号");
			} else if (CarColor == null || CarColor.equals("")) {
				mtoast.Show("请选择车辆颜色");
			} else {
				CarNO = text1.getText().toString().trim()
						+ numEdit.getText().toString().trim();
				// The progress dialog opened here is dismissed in IsCarNoExist.onPostExecute.
				dialogs.Show();
				new IsCarNoExist().execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Built for server code 4100. Confirm forwards every collected field to W_CarNumModify_Add and
	 * leaves this activity open underneath; back only closes the dialog.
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
				Intent intent = new Intent(context, W_CarNumModify_Add.class);
				intent.putExtra("CarBrandId", CarBrandId);
				intent.putExtra("CarTypeId", CarTypeId);
				intent.putExtra("EngineNumber", EngineNumber);
				intent.putExtra("CarNo", CarNO);
				intent.putExtra("CarColor", CarColor);
				intent.putExtra("UserId", UserId);
				startActivity(intent);
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage("该车牌号已被占用，是否进行认领？");

		chatWindow = builder.create();
		chatWindow.show();
	}

	/**
	 * A centred, wrap-content help dialog that ignores outside touches, so only its confirm image
	 * closes it.
	 */
	private void initDialogHelp() {
		dialog = new Dialog(this, R.style.dialog);
		view = LayoutInflater.from(context).inflate(R.layout.dialog_help, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		ok = (ImageView) view.findViewById(R.id.confirm);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * keyboardView uses the R.xml.qwerty layout for the prefix; keyboardView2 uses
	 * R.xml.latter_number for the plate body.
	 */
	private KeyboardView keyboardView, keyboardView2;
	private Keyboard k1, k2;

	/**
	 * Both views send keys to the same listener with key previews off, so onKey tells them apart
	 * only by the action field.
	 */
	private void initKey() {
		keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
		k1 = new Keyboard(context, R.xml.qwerty);
		keyboardView.setKeyboard(k1);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);

		keyboardView.setOnKeyboardActionListener(listener);

		keyboardView2 = (KeyboardView) findViewById(R.id.key_no);
		k2 = new Keyboard(this, R.xml.latter_number);
		keyboardView2.setKeyboard(k2);
		keyboardView2.setEnabled(true);
		keyboardView2.setPreviewEnabled(false);

		keyboardView2.setOnKeyboardActionListener(listener);
	}

	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void swipeUp() {

		}

		@Override
		public void swipeRight() {

		}

		@Override
		public void swipeLeft() {

		}

		@Override
		public void swipeDown() {

		}

		@Override
		public void onText(CharSequence text) {

		}

		@Override
		public void onRelease(int primaryCode) {

		}

		@Override
		public void onPress(int primaryCode) {

		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// This code closes both keyboards whatever the current mode.
			if (primaryCode == 885522) {
				closeView();
				return;
			}
			switch (action) {
			// The key's code is cast to a char and replaces the whole prefix. If the body has
			// fewer than six characters, input moves on to keyboardView2 in mode 1; otherwise the
			// keyboards stay closed.
			case 0:
				int starts = numEdit.getSelectionStart();
				text1.setText(Character.toString((char) primaryCode));
				closeView();
				if (starts < 6) {
					action = 1;
					keyboardView2.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				Editable editable = numEdit.getText();
				int start = numEdit.getSelectionStart();
				// This code deletes the character before the cursor; nothing is deleted at
				// position 0 or when the field is empty.
				if (primaryCode == 885523) {
					if (editable != null && editable.length() > 0) {
						if (start > 0) {
							editable.delete(start - 1, start);
						}
					}
				} else {
					// Inserts at the cursor only while it is below 6. E.g. at 5 the insert moves
					// it to 6, which hides keyboardView2, and later keys are ignored.
					if (start < 6) {
						editable.insert(start,
								Character.toString((char) primaryCode));
						int startd = numEdit.getSelectionStart();
						if (startd == 6) {
							keyboardView2.setVisibility(View.GONE);
						}
					}
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * 关闭键盘事件
	 */
	private void closeView() {
		keyboardView.setVisibility(View.GONE);
		keyboardView2.setVisibility(View.GONE);
	}

	/**
	 * 判断车牌号是否存在
	 * 
	 */
	private class IsCarNoExist extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			EngineNumber = motorEdit.getText().toString().trim();
			SharedPreferences shard = getSharedPreferences("USERMESSAGE",
					Context.MODE_MULTI_PROCESS);
			UserId = shard.getString("UserId", "");
			try {
				json.put("CarNO", CarNO);
				json.put("UserId", UserId);
				result = WebResponse.IsCarNoExist(context, json);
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
				// The reply is parsed only when MsgToast returns true for the raw result.
				if (util.MsgToast(result)) {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (code == 4111) {
						Toast.makeText(context, "车牌号在自己车库中存在，无需添加",
								Toast.LENGTH_SHORT).show();
					} else if (code == 4100)// 该车牌号已被占用
					{
						initChatWindow();
					} else if (code == 200) {
						// Clears the licence URL so GetAddCar sends it empty, then runs GetAddCar,
						// which posts the full car record.
						imageUrl = "";
						new GetAddCar().execute();
					} else if (code == 4115) {
						Toast.makeText(context, "该车牌号正在审核中",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 提交添加车辆信息
	 * 
	 */
	private class GetAddCar extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject json = new JSONObject();
			EngineNumber = motorEdit.getText().toString().trim();
			SharedPreferences shard = getSharedPreferences("USERMESSAGE",
					Context.MODE_MULTI_PROCESS);
			UserId = shard.getString("UserId", "");
			try {
				json.put("CarBrandId", CarBrandId);
				json.put("CarTypeId", CarTypeId);
				json.put("EngineNumber", EngineNumber);
				json.put("CarNO", CarNO);
				json.put("CarColor", CarColor);
				json.put("LicenceUrl", imageUrl);
				json.put("UserId", UserId);
				result = WebResponse.getAddCar(context, json);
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
				if (util.MsgToast(result)) {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					// The screen closes only when CodeToast accepts the server code; otherwise the
					// user stays on the form.
					if (util.CodeToast(code)) {
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
