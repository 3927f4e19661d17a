/*
 * Lists the user's remaining service cards. On creation, and again when a result for request code
 * 5 returns, GetUserCardList reads the saved user id and requests the card list. The reply goes to
 * HttpJson.UserCardList, which returns the list to display. A non-empty list gets a new
 * CardListAdapter that is also handed this activity; an empty one clears the adapter and shows a
 * no-card background.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.CardListAdapter;
import com.vallenor.meike_user.bean.CardInfo;
import com.vallenor.meike_user.http.HttpJson;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class W_PetCardActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private ListView cardList;
	private CardListAdapter cadapter;
	private String UserId;
	private Context context;
	private ToastUtil util;
	private MyDialogs mDialog;
	/**
	 * Current cards; it is passed into each parse and replaced by the returned list.
	 */
	private List<CardInfo> list = new ArrayList<CardInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pet_card);
		context = this;
		util=new ToastUtil(context);
		initView();
	}

	private void initView() {
		cardList = (ListView) findViewById(R.id.pet_card_list);
		back = (ImageView) findViewById(R.id.pet_card_back);
		back.setOnClickListener(this);
		new GetUserCardList().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 5 triggers a reload, whatever resultCode or data come back.
		if(requestCode == 5){
			new GetUserCardList().execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pet_card_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求剩余服务卡列表
	 * @serviceName GetUserCardList
	 * @description  请求剩余服务卡列表
	 * @paramName UserId 	用户ID
	 */
	class GetUserCardList extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new MyDialogs(context, "正在加载...");
			mDialog.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty if building the request fails; the reply then still goes through
			// util.MsgToast before any parsing.
			String result = "";
			JSONObject json = new JSONObject();
			SharedPreferences shard = getSharedPreferences("USERMESSAGE",
					MODE_MULTI_PROCESS);
			// Uses the id stored under "UserId" in USERMESSAGE, or an empty string when none is
			// saved.
			UserId = shard.getString("UserId", "");
			try {
				json.put("UserId", UserId);
				result = WebResponse.getUserCardList(context, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog closes before the reply is checked, so it goes away on every outcome.
			mDialog.Dismiss();
			Log.e("ttt",result);
			if (util.MsgToast(result)) {
				try {
					JSONObject json = new JSONObject(result);
					int detailCode = json.getInt("code");
					if (util.CodeToast(detailCode)) {
						// The existing list is passed in together with the raw reply, and the list
						// returned is what is shown.
						list = HttpJson.UserCardList(list, result);
						for (int i = 0; i < list.size(); i++) {
							CardInfo info = new CardInfo();
							info.setCardId(list.get(i).getCardId());
							info.setCardName(list.get(i).getCardName());
							info.setBrand(list.get(i).getBrand());
							info.setBlance(list.get(i).getBlance());
						}
						// With no cards, the list is emptied and shows the no-card background.
						if (list.size() > 0) {
							cadapter = new CardListAdapter(context, list,
									W_PetCardActivity.this);
							cardList.setAdapter(cadapter);
						} else {
							cardList.setAdapter(null);
							cardList.setBackgroundResource(R.drawable.nocard);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
