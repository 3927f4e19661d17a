/*
 * Shows a shop's reviews. Name and address come from the intent, while count, average score and
 * rating come from a summary request. A paged review list comes from a second request filtered by
 * Level. Both tasks start in initview and each dismisses the shared loading dialog. Changing the
 * radio filter or pulling to refresh resets to page 1, clears the list and fetches again, while
 * load-more fetches the next page. TOUCHACTION records which of these started a fetch, so the
 * reply stops the right list indicator, and a failed load-more steps PageIndex back.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.Z_EvaluateListAdapter;
import com.vallenor.meike_user.bean.Evaluate;
import com.vallenor.meike_user.http.HttpJson;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.listpull.WaterDropListView;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Z_Evaluate extends Activity implements View.OnClickListener,
		WaterDropListView.IWaterDropListViewListener {
	private Context context;
	private WaterDropListView list;
	private Z_EvaluateListAdapter adapter;
	private ToastUtil util;
	private ImageView back;
	private List<Evaluate> data;
	private MyDialogs dialog;
	/**
	 * Page numbers start at 1. PageIndex and PageSize are sent with every list request.
	 */
	private int PageIndex = 1;
	private int PageSize = 10;
	/**
	 * 0 for the first load, 1 for refresh, 2 for load-more. A filter change leaves it at its last
	 * value.
	 */
	private int TOUCHACTION = 0;
	private String ShopId;
	/**
	 * Holds only the page just received, before it is appended to data.
	 */
	private List<Evaluate> httplist = new ArrayList<Evaluate>();
	
	private TextView shopNameT,addressT,valuesT,countT;
	private RadioGroup group;
	private RadioButton all,good,middle,bad;
	private RatingBar ratingBar;
	/**
	 * 1 all, 2 good, 3 middle, 4 bad, set from the checked radio button and sent with each list
	 * request.
	 */
	private int Level=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_evaluatelist);
		ShopId = getIntent().getStringExtra("ShopId");
		initview();
	}

	private void initview() {

		context = this;
		dialog = new MyDialogs(context, "加载中");
		util = new ToastUtil(context);
		list = (WaterDropListView) findViewById(R.id.evaluate);
		back = (ImageView) findViewById(R.id.back);
		shopNameT=(TextView) findViewById(R.id.shopname);
		addressT=(TextView) findViewById(R.id.address);
		valuesT=(TextView) findViewById(R.id.value);
		countT=(TextView) findViewById(R.id.count);
		group=(RadioGroup) findViewById(R.id.group);
		all=(RadioButton) findViewById(R.id.all);
		good=(RadioButton) findViewById(R.id.good);
		middle=(RadioButton) findViewById(R.id.middle);
		bad=(RadioButton) findViewById(R.id.bad);
		ratingBar=(RatingBar) findViewById(R.id.ratingbar);

		back.setOnClickListener(this);
		data = new ArrayList<Evaluate>();
		adapter = new Z_EvaluateListAdapter(context, data);
		list.setAdapter(adapter);
		list.setPullLoadEnable(true);
		list.setWaterDropListViewListener(this);
		// Shown once for two requests; whichever task finishes first dismisses it.
		dialog.Show();
		
		shopNameT.setText(getIntent().getStringExtra("ShopName"));
		addressT.setText(getIntent().getStringExtra("Address"));

		new GetShopCommentSummary().execute();
		new GetMessageTask().execute();

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.all)
				{
					Level=1;
					all.setTextColor(getResources().getColor(R.color.black));
					good.setTextColor(getResources().getColor(R.color.gray));
					middle.setTextColor(getResources().getColor(R.color.gray));
					bad.setTextColor(getResources().getColor(R.color.gray));
				}
				else if(checkedId==R.id.good)
				{
					Level=2;
					all.setTextColor(getResources().getColor(R.color.gray));
					good.setTextColor(getResources().getColor(R.color.black));
					middle.setTextColor(getResources().getColor(R.color.gray));
					bad.setTextColor(getResources().getColor(R.color.gray));
				}
				else if(checkedId==R.id.middle)
				{
					Level=3;
					all.setTextColor(getResources().getColor(R.color.gray));
					good.setTextColor(getResources().getColor(R.color.gray));
					middle.setTextColor(getResources().getColor(R.color.black));
					bad.setTextColor(getResources().getColor(R.color.gray));
				}
				else if(checkedId==R.id.bad)
				{
					Level=4;
					all.setTextColor(getResources().getColor(R.color.gray));
					good.setTextColor(getResources().getColor(R.color.gray));
					middle.setTextColor(getResources().getColor(R.color.gray));
					bad.setTextColor(getResources().getColor(R.color.black));
				}

				// a new filter starts again from the first page
				PageIndex = 1;
				list.setPullLoadEnable(true);
				data.clear();
				adapter.notifyDataSetChanged();
				new GetMessageTask().execute();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts over from page 1 with an empty list and load-more re-enabled, since an earlier short
	 * page may have turned it off.
	 */
	@Override
	public void onRefresh() {
		TOUCHACTION = 1;
		PageIndex = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		list.setPullLoadEnable(true);
		new GetMessageTask().execute();
	}

	@Override
	public void onLoadMore() {
		TOUCHACTION = 2;
		PageIndex++;
		new GetMessageTask().execute();
	}

	class GetShopCommentSummary extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = WebResponse.GetShopCommentSummary(ShopId, context);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			 dialog.Dismiss();
			if (util.MsgToast(result)) {
				try {
					JSONObject js = new JSONObject(result);
					// This reply's status field is read as "Code", while the list reply uses
					// "code".
					int code = js.getInt("Code");
					if(util.CodeToast(code))
					{
						JSONObject temp = js.getJSONObject("Data");
						countT.setText(temp.getString("CommentsCount")+"条评论");
						double AvgScore=temp.getDouble("AvgScore");
						valuesT.setText(""+AvgScore);
						// The same average is shown as text and, cast to float, as the star
						// rating.
						ratingBar.setRating((float)AvgScore);
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	class GetMessageTask extends AsyncTask<String, Void, String> {
		// The filter asked for; a reply for a filter since left is dropped.
		private final int level = Level;

		@Override
		protected String doInBackground(String... params) {
			String result = WebResponse.ShopCommentList(ShopId, PageIndex,
					PageSize, context, level);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.Dismiss();
			if (level != Level) {
				return;
			}
			if (util.MsgToast(result)) {
				try {
					JSONObject js = new JSONObject(result);
					int code = js.getInt("code");
					if (util.CodeToast(code)) {
						// Cleared so httplist ends up holding only this page before it is appended
						// to data.
						httplist.clear();
						httplist = HttpJson.ShopCommentList(result, httplist);
						// The "Data" array is parsed a second time to add each entry's TagsContent
						// strings to the review at the same index i. This relies on httplist
						// holding one review per entry, in the same order.
						JSONArray json=new JSONArray(js.getString("Data"));
						for(int i=0;i<json.length();i++)
						{
							JSONArray array= json.getJSONObject(i).getJSONArray("TagsContent");
							for(int t=0;t<array.length();t++)
							{

                                   httplist.get(i).getContens().add(array.getString(t));

							}
						}
						data.addAll(httplist);
						// Empty after appending means the filter has no reviews at all. The
						// placeholder background is shown and load-more is turned off.
						if (data.size() < 1) {
							adapter.notifyDataSetChanged();
							list.setBackgroundResource(R.drawable.icon_nopresent3);
							list.setPullLoadEnable(false);
							list.stopRefresh();
						} else {
							list.setBackgroundResource(R.color.transparent);
							
							// A page shorter than 10 rows is taken as the last one. For example, 7
							// rows on page 2 turn load-more off.
							if(httplist.size()<10)
							{
								list.setPullLoadEnable(false);
							}

							// Only the indicator started by this fetch's action is stopped; the
							// first load has none.
							switch (TOUCHACTION) {
							case 0:
								adapter.notifyDataSetChanged();

								break;
							case 1:
								adapter.notifyDataSetChanged();
								list.setBackgroundColor(Color.parseColor("#ffffff"));
								list.stopRefresh();
								break;
							case 2:
								adapter.notifyDataSetChanged();
								list.stopLoadMore();
								break;
							default:
								break;
							}
						}
					} else {
						// The server code was rejected, so nothing is appended and only the
						// matching indicator is stopped.
						switch (TOUCHACTION) {

						case 0:
							list.setBackgroundResource(R.drawable.icon_nopresent3);
							break;
						case 1:
							list.setBackgroundResource(R.drawable.icon_nopresent3);
							list.stopRefresh();
							break;
						case 2:
							// The page was not loaded, so the next load-more asks for it again.
							PageIndex--;
							list.stopLoadMore();
							break;
						default:
							break;
						}

					}
				} catch (Exception e) {
				}
			} else {
				// util.MsgToast rejected the raw reply, so a failed load-more also steps PageIndex
				// back.
				switch (TOUCHACTION) {

				case 0:
					adapter.notifyDataSetChanged();
					break;
				case 1:
					list.stopRefresh();
					break;
				case 2:
					PageIndex--;
					list.stopLoadMore();
					break;
				default:
					break;
				}
			}
		}
	}
}
