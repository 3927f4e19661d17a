/*
 * Shows one shop's details for the ShopId passed in the launching Intent. initview binds the views
 * and listeners, shows the loading dialog and starts GetMessageTask, whose onPostExecute checks
 * the response, parses it into the shared data field and fills the views through setValues. Clicks
 * then read that same data field and ShopId: the notice and evaluation rows open other screens,
 * the address row passes the shop's coordinates to route planning, and the phone icon asks before
 * dialing. The card row fetches card types with GetMessageTask1 before deciding whether to open
 * the card screen. The chat field holds whichever confirmation window was built last, and its
 * button listeners dismiss that one.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.Card;
import com.vallenor.meike_user.bean.ShopData;
import com.vallenor.meike_user.http.HttpJson;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.ImageLoader;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Z_ShopData extends Activity implements View.OnClickListener {
	private Context context;
	private MyDialogs dialog;
	private ImageView back;
	/**
	 * Read from the "ShopId" Intent extra; it is sent with both requests and forwarded to the
	 * notice, evaluation and card screens.
	 */
	private String ShopId;
	private TextView textview,evaluatesize;
	private ToastUtil util;
	private RelativeLayout notice,evaluate,card,address;
	private TextView NewNotice,ShopName,ShopAddress,BusinessHours,ShopStatus,ShopTel;
	private ImageView ShopImg,tel,Label1,Label2,Label3,Label4,Label5,Label6,Label7,shopImg1;
	/**
	 * Replaced with a new ShopData at the start of each GetMessageTask, then filled on the UI
	 * thread after a good response; setValues and the click handlers all read it.
	 */
	private ShopData data;
	private Intent intent;
	/**
	 * Holds the most recently built ChatWindow; button listeners dismiss through this field rather
	 * than their DialogInterface argument.
	 */
	private ChatWindow chat;
	private ImageLoader loader;
	/**
	 * Card types from the last card-row click; each GetMessageTask1 starts it over as an empty
	 * list.
	 */
	private List<Card> list1=new ArrayList<Card>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_shopdata);
		initview();
	}
	private void initview() {
		context = this;
		// Loading dialog with an empty message; shown below before the request starts and
		// dismissed in GetMessageTask.onPostExecute whatever the response.
		dialog = new MyDialogs(context, "");
		ShopId = getIntent().getStringExtra("ShopId");
		back = (ImageView) findViewById(R.id.back);
		notice=(RelativeLayout) findViewById(R.id.notice);
		evaluate=(RelativeLayout) findViewById(R.id.shop_evaluate);
		card=(RelativeLayout) findViewById(R.id.cards);
		NewNotice=(TextView) findViewById(R.id.NewNotice);
		ShopTel=(TextView) findViewById(R.id.ShopTel);
		textview=(TextView) findViewById(R.id.textview);
		ShopName=(TextView) findViewById(R.id.ShopName);
		ShopAddress=(TextView) findViewById(R.id.ShopAddress);
		BusinessHours=(TextView) findViewById(R.id.BusinessHours);
		ShopStatus=(TextView) findViewById(R.id.shopstatus);
		ShopImg=(ImageView) findViewById(R.id.ShopImg);
		shopImg1=(ImageView) findViewById(R.id.ShopImg111);
		tel=(ImageView) findViewById(R.id.tel);
		Label1=(ImageView) findViewById(R.id.image1);
		Label2=(ImageView) findViewById(R.id.image2);
		Label3=(ImageView) findViewById(R.id.image3);
		Label4=(ImageView) findViewById(R.id.image4);
		Label5=(ImageView) findViewById(R.id.image5);
		Label6=(ImageView) findViewById(R.id.image6);
		Label7=(ImageView) findViewById(R.id.image7);
		address=(RelativeLayout) findViewById(R.id.address);
		evaluatesize=(TextView) findViewById(R.id.evaluate_num);
		loader=new ImageLoader(context);
		tel.setOnClickListener(this);
		card.setOnClickListener(this);
		evaluate.setOnClickListener(this);
		notice.setOnClickListener(this);
		back.setOnClickListener(this);
		address.setOnClickListener(this);
		util = new ToastUtil(context);
		dialog.Show();
		new GetMessageTask().execute();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.notice:
			intent=new Intent(context, Z_Notice.class);
			intent.putExtra("ShopId", ShopId);
			startActivity(intent);
			break;
		case R.id.address:
			// Until the shop's details have loaded there is no place to route to.
			if (data.getShopLatitudeG() == null || data.getShopLongitudeG() == null) {
				break;
			}
			intent=new Intent(context,RoutePlanningActivity.class);
			// The coordinates are stored as strings and parseDouble needs plain numeric text such
			// as "30.5"; X carries the latitude and Y the longitude.
			intent.putExtra("X", Double.parseDouble(data.getShopLatitudeG()));
			intent.putExtra("Y", Double.parseDouble(data.getShopLongitudeG()));
			startActivity(intent);
			break;
		case R.id.tel:
			// The window is rebuilt on every tap, and the confirm listener reads data.getShopTel()
			// only when pressed.
			initChatWindow();
			chat.show();
			break;
		case R.id.shop_evaluate:
			// setValues writes the count as the number followed by "条", so "0条" means the shop has
			// no comments; the check compares the displayed text, not the data field.
			if(evaluatesize.getText().toString().trim().equals("0条")){
				util.toast("店内无评价");
			}else{
				intent=new Intent(context, Z_Evaluate.class);
				intent.putExtra("ShopId", ShopId);
				// The shop's name and address go along with its id so the evaluation screen
				// receives them.
				intent.putExtra("ShopName", data.getShopName());
				intent.putExtra("Address", data.getShopAddress());
				startActivity(intent);
			}
			break;
		case R.id.cards:
			// The card check asks the server again on every tap instead of caching list1.
			new GetMessageTask1().execute();
			break;
		}
	}
	class GetMessageTask1 extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			// A fresh empty list is created before each request, and that list is what gets handed
			// to HttpJson.GetCardType after the response.
			list1=new ArrayList<Card>();
			String result =WebResponse.GetCardType(ShopId, context);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			list1=HttpJson.GetCardType(list1, result);
			// No card types shows the "not supported on mobile" window; card types with IsBail 1
			// open Z_CardActivity; card types with any other IsBail value only toast. For example,
			// two card types and IsBail 0 give the toast.
			if(list1.size()<=0){  
				initChatWindow2();
			}else{
				if(data.getIsBail()==1){
					intent=new Intent(context, Z_CardActivity.class);
					intent.putExtra("ShopId", ShopId);
					startActivity(intent);
				}else{
					util.toast("该店铺尚未开通办卡服务");
				}
			}
		}
	}
	/**
	 * Unlike initChatWindow, this builds and shows the window at once, and its single confirm
	 * button only dismisses it.
	 */
	private void initChatWindow2(){
		ChatWindow.Builder builder = new ChatWindow.Builder(context);
		builder.setConfirmButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chat.dismiss();
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage("该店铺暂不支持手机端办卡");
		chat = builder.create();
		chat.show();
	}
	class GetMessageTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			data=new ShopData();
			String result = WebResponse.ShopData(ShopId, context);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before any check, so the loading dialog closes on failed or unparsable
			// responses too.
			dialog.Dismiss();
			// MsgToast gates on the raw text, then CodeToast on the JSON "code" field; only when
			// both pass are the views filled. A JSONException is printed and the views keep their
			// layout values.
			if (util.MsgToast(result)) {
				try {
					JSONObject object=new JSONObject(result);
					int code=object.getInt("code");
					if (util.CodeToast(code)) {
						// getShopData receives the existing object and its return value replaces
						// data.
						data=HttpJson.getShopData(result,data);
						setValues();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Calls equals on the results of getRecommendLabel, getShopLandLibrary, getShopForeignCar,
	 * getShopGeneralt and getIsShareVip, so each of those must be non-null when this runs.
	 */
	private void setValues() {
		NewNotice.setText(data.getNewNotice());
		ShopName.setText(data.getShopName());
		ShopTel.setText(data.getShopTel());
		ShopAddress.setText(data.getShopAddress());
		BusinessHours.setText(data.getBusinessHours());
		evaluatesize.setText(data.getShopCommentCount()+"条");
		// RecommendLabel is a comma-separated code list: "1" shows shopImg1 and "2" shows Label6,
		// other codes are ignored. So "1,2" shows both and "3" shows neither. Nothing here hides
		// them again.
		String []temp=data.getRecommendLabel().split(",");
		for(int i=0;i<temp.length;i++){
			if(temp[i].equals("1")){
				shopImg1.setVisibility(View.VISIBLE);
			}else if(temp[i].equals("2")){
				Label6.setVisibility(View.VISIBLE);
			}
		}
		if(data.getIsBail()==1){
			Label5.setVisibility(View.GONE);
		}else{
			Label5.setVisibility(View.GONE);
		}
		// Label4 appears when either the enterprise or the personal flag is 1, and is hidden only
		// when neither is.
		if(data.getIsEnterprise()==1){
			Label4.setVisibility(View.VISIBLE);
		}else if(data.getIsPersonal()==1){
			Label4.setVisibility(View.VISIBLE);
		}else{
			Label4.setVisibility(View.GONE);
		}
		if(data.getShopLandLibrary().equals("1")){
			Label1.setVisibility(View.VISIBLE);
		}
		if(data.getShopForeignCar().equals("1")){
			Label2.setVisibility(View.VISIBLE);
		}
		if(data.getShopGeneralt().equals("1")){
			Label3.setVisibility(View.VISIBLE);
		}
		if(data.getIsShareVip().equals("1")){
			Label7.setVisibility(View.VISIBLE);
			textview.setVisibility(View.VISIBLE);
		}
		// Statuses 1, 2 and 3 map to three fixed texts; any other value leaves ShopStatus with its
		// layout text.
		if(data.getStatus()==1){
			ShopStatus.setText("正常营业");
		}else if(data.getStatus()==2){
			ShopStatus.setText("正在休息");
		}else if(data.getStatus()==3){
			ShopStatus.setText("暂停营业");
		}
		loader.DisplayImage(data.getShopImg(), ShopImg, false);
	}
	/**
	 * Only builds the window; the caller shows it. The back button just dismisses, while confirm
	 * dismisses and then dials.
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
				// ACTION_CALL places the call directly rather than opening the dialer, which
				// Android allows only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data.getShopTel()));
				startActivity(intent);
			}
		}, R.string.dialog_btn_confirm);
		builder.setMessage("是否拨打商家电话?");
		chat = builder.create();
	}
}
