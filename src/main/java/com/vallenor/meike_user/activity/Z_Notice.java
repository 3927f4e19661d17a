/*
 * Paged list of a shop's notices with pull-to-refresh and load-more. GetMessageTask requests page
 * PageIndex of PageSize items for ShopId and appends the parsed page to data, the list the adapter
 * shows. TOUCHACTION tells onPostExecute whether the request was the first load, a refresh or a
 * load-more, so it can stop the matching animation and set the background. Refresh goes back to
 * page 1 with data cleared; load-more advances the page. No notices shows the no-notice image and
 * disables load-more, as does a page shorter than ten items.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.Z_NoticeListAdapter;
import com.vallenor.meike_user.bean.Notice;
import com.vallenor.meike_user.http.HttpJson;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.listpull.WaterDropListView;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Z_Notice extends Activity implements View.OnClickListener,WaterDropListView.IWaterDropListViewListener {
	private ImageView back;
	private Context context;
	private ToastUtil util;
	private MyDialogs dialog;
	private WaterDropListView list;
	private String ShopId;
	private int PageIndex=1;	//当前页
	private int PageSize=10;	//页容量
	private Z_NoticeListAdapter adapter;
	private List<Notice> data;
	/**
	 * 0 for the first load from initview, 1 for refresh, 2 for load-more.
	 */
	private int TOUCHACTION=0;			//区分下拉刷新或上拉加载
	private List<Notice> httplist=new ArrayList<Notice>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_noticelist);
		initview();
	}
	
	private void initview() {
		context=this;
		dialog=new MyDialogs(context, "加载中");
		util=new ToastUtil(context);
		ShopId=getIntent().getStringExtra("ShopId");
		list=(WaterDropListView) findViewById(R.id.noticelist);
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		data=new ArrayList<Notice>();
		adapter= new Z_NoticeListAdapter(context, data);
		list.setAdapter(adapter);
		list.setWaterDropListViewListener(this);
		list.setPullLoadEnable(true);
		list.setWaterDropListViewListener(this);
		list.setPullLoadEnable(true);
		dialog.Show();
		new GetMessageTask().execute();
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

	/**刷新的回调接口*/
	@Override
	public void onRefresh() {
		TOUCHACTION=1;
		PageIndex=1;
		// Cleared before the request so page 1 is not appended after the old rows.
		data.clear();
		list.setPullLoadEnable(true);
		adapter.notifyDataSetChanged();
		list.setPullLoadEnable(true);
		new GetMessageTask().execute();
	}

	/**加载更多的回调接口*/
	@Override
	public void onLoadMore() {
		TOUCHACTION=2;
		// The page number goes up before the request, e.g. after page 1 the next load asks for
		// page 2.
		PageIndex=PageIndex+1;
		new GetMessageTask().execute();
	}
	
	
	/**店铺公告数据请求*/
	class GetMessageTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected String doInBackground(String... params) {
			String result=WebResponse.ShopNotice(ShopId,context,PageIndex, PageSize);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.Dismiss();
			if(util.MsgToast(result)){
				try {
					JSONObject js= new JSONObject(result);
					int code=js.getInt("code");
					if(util.CodeToast(code)){
						// Holds only this response's page, which is then appended to data.
						httplist.clear();
						httplist=HttpJson.ShopNotice(result,httplist);
						data.addAll(httplist);
						// data is empty only when no page has returned any notice.
						if(data.size()<1){
							list.setBackgroundResource(R.drawable.no_notice);
							list.setPullLoadEnable(false);
							list.stopRefresh();
						}else{
							// A page under the literal 10 (equal to PageSize) is taken as the last
							// one, e.g. 7 items disables further loading.
							if(httplist.size()<10){
									list.setPullLoadEnable(false);
							}
							switch (TOUCHACTION) {
							case 0:
								list.setBackgroundColor(Color.WHITE);
								adapter.notifyDataSetChanged();
								break;
							case 1:
								adapter.notifyDataSetChanged();
								list.setBackgroundColor(Color.WHITE);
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
					}else{
						// The server code signalled failure: shows the no-notice image for the
						// first load or refresh and stops the running animation.
						switch (TOUCHACTION) {
						case 0:
							list.setBackgroundResource(R.drawable.no_notice);
							break;
						case 1:
							list.setBackgroundResource(R.drawable.no_notice);
							list.stopRefresh();
							break;
						case 2:
							list.stopLoadMore();
							break;
						default:
							break;
					}
					}
				} catch (Exception e) {
					// A parse error stops both animations whatever the action was.
					list.stopRefresh();
					list.stopLoadMore();
				}
			}else{
				// MsgToast rejected the response; only the animation for the current action is
				// stopped.
				switch (TOUCHACTION) {
				case 0:
					list.setBackgroundResource(R.drawable.no_notice);
					adapter.notifyDataSetChanged();
					break;
				case 1:
					list.stopRefresh();
					list.setBackgroundResource(R.drawable.no_notice);
					break;
				case 2:
					list.stopLoadMore();
					break;
				default:
					break;
			}
			}
		}
	}
	
}
