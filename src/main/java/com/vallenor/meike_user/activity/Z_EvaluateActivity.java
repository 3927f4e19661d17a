/*
 * Screen for rating an order. On start it shows a dialog and fetches the shop's tag groups, sorts
 * them by star number and shows the last group's tags in the grid. Moving the rating bar changes
 * the satisfaction text, swaps in the tag group for that star count with all checks cleared, and
 * stores the count in Stars. Submit joins the checked tag ids, requires a nonzero star count and
 * at least one tag, then posts order id, stars, tags and text. On "success" it closes this screen
 * and OrderDetailsActivity.Act and broadcasts "fresh".
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.EvaluateAdapter;
import com.vallenor.meike_user.bean.Allevalueate;
import com.vallenor.meike_user.bean.Evalueate;
import com.vallenor.meike_user.http.HttpJson;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***************************************评价界面*********************************************/
public class Z_EvaluateActivity extends Activity implements View.OnClickListener {
	private Context context;
	private MyDialogs dialogs;
	private GridView gridview;
	/**
	 * All tag groups from the server, reassigned from HttpJson.GetEvaluateList's return value;
	 * after sorting, index r-1 is read as the group for r stars.
	 */
	private List<Allevalueate> data=new ArrayList<Allevalueate>();
	/**
	 * The same list object handed to the adapter, so it is cleared and refilled in place rather
	 * than reassigned, or the grid would stop seeing changes.
	 */
	private List<Evalueate> evadata=new ArrayList<Evalueate>();
	private EvaluateAdapter adapter;
	private RatingBar ratingbar;
	private TextView statu;//评价等级描述
	private ImageView mBack;
	private Button mBtn;
	private EditText edit;//发表的评论
	private ToastUtil util;
	private MToast toast;
	private String shopid;
	private String OrderId;
	private TextView text;
	/**
	 * Starts at 5 to match the "非常满意" text set in initview; the rating listener overwrites it with
	 * the truncated rating.
	 */
	private int Stars=5;//星级
	private String Label="";	//标签
	private String Contents="";	//评论
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_evaluateact);
		initview();
	}

	private void initview() {
		context=this;
		OrderId=getIntent().getStringExtra("OrderId");
		shopid=getIntent().getStringExtra("ShopId");
		util= new ToastUtil(context);
		//评论界面配图标签
		gridview=(GridView) findViewById(R.id.evaluategridview);
		ratingbar=(RatingBar) findViewById(R.id.ratingbar);
		statu=(TextView) findViewById(R.id.pingjia_statu);
		edit=(EditText) findViewById(R.id.editText1);	//发表的评论
		mBack=(ImageView) findViewById(R.id.back);		//返回
		mBtn=(Button) findViewById(R.id.commit);		//提交评价
		text=(TextView) findViewById(R.id.renren);
		mBtn.setOnClickListener(this);
		mBack.setOnClickListener(this);
		
		//监听EditText文字长度
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content=edit.getText().toString();
				// Shows the current length against 200, e.g. 37 characters displays "37/200".
				text.setText(content.length()+"/200");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		adapter= new EvaluateAdapter(evadata, context);
		gridview.setAdapter(adapter);
		statu.setText("非常满意");
		toast= new MToast((Activity) context);	
		//评论界面配图标签（ratingBar与标签的关联）
		ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				Float f=new Float(rating);
				// intValue truncates, so a rating of 3.5 becomes 3 and 0.5 becomes 0, which falls
				// to the default branch and leaves the text unchanged.
				int postion=f.intValue();
				switch (postion) {
				case 1:
					statu.setText("非常不满意");
					break;
				case 2:
					statu.setText("不满意");
					break;
				case 3:
					statu.setText("一般");
					break;
				case 4:
					statu.setText("满意");
					break;
				case 5:
					statu.setText("非常满意");
					break;
				default:
					break;
				}
				//零星或标签未加载时没有对应的标签组
				if(postion>0&&postion<=data.size()){
					evadata.clear();
					evadata.addAll(data.get(postion-1).getList());
					for(int i=0;i<evadata.size();i++){
						// Unchecks every tag of the new group so choices from an earlier visit to
						// this group don't end up in Label.
						evadata.get(i).setCheck(Evalueate.CHECK_FALSE);
					}
					adapter.notifyDataSetChanged();
				}
				// Stored even for 0 or when no group matched, so a zero rating blocks submit in
				// onClick.
				Stars=postion;
			}
		});
		// This loading dialog is dismissed in GetMessateTask.onPostExecute.
		dialogs= new MyDialogs(context,"");
		dialogs.Show();
		new GetMessateTask().execute();
	}
	
	/**
	 * Sorts the given list in place by star number, fewest first, so the group for a rating r is
	 * at index r-1; an empty list is left untouched.
	 */
	private void sorft(List<Allevalueate> data){
		if(data.size()>0){
			Collections.sort(data,new Comparator<Allevalueate>() {
				@Override
				public int compare(Allevalueate lhs, Allevalueate rhs) {
					return lhs.getStarNum()-rhs.getStarNum();
					
				}
			});
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//发表评论
		case R.id.commit:
			// Reset on each press; otherwise ids from earlier presses would pile up.
			Label="";
			Contents=edit.getText().toString().trim();
			for(int i=0;i<evadata.size();i++){
				if(evadata.get(i).getCheck()==Evalueate.CHECK_TRUE){
					// Checked ids 3 and 7 give "3,7,", and the trailing comma is then cut to
					// "3,7".
					Label+=evadata.get(i).getId()+",";
				}
			}
			if(!Label.equals("")){
				Label=Label.substring(0, Label.length()-1);
			}
			
			// Zero stars is checked before missing tags; the request runs only when both pass.
			if(Stars==0){
				toast.Show("给个星星吧");
			}else if(Label.equals("")){
				toast.Show("还没选标签呢");
			}else{
				new RemarkOrder().execute();
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/** 评论订单 */
	private class RemarkOrder extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String result="";
			JSONObject json=new JSONObject();
			// Empty text is replaced by a placeholder sentence before sending; this rewrites the
			// Contents field itself on the background thread.
			if(Contents.equals("")){
				Contents="此用户暂未发表任何评论内容！";
			}
			try {
				json.put("OrderId", OrderId);
				json.put("Star", Stars);
				json.put("Label",Label);
				json.put("Content", Contents);
				result=WebResponse.RemarkOrder(json, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the dialogs reference, so the earlier loading dialog is no longer reachable
			// through it.
			dialogs=new MyDialogs(context, "提交中");
			dialogs.Show();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialogs.Dismiss();
			// The response is parsed only when MsgToast returns true.
			if(util.MsgToast(result)){
				try {
					JSONObject js= new JSONObject(result);
					String msg=js.getString("msg");
					int code=js.getInt("code");
					// Success is judged by msg alone; code is used only to pick the failure toast.
					if(msg.equals("success")){
						util.toast("评价成功");
						Z_EvaluateActivity.this.finish();
						// Also closes the order details screen through its static Act field, then
						// broadcasts action "fresh" for receivers to reload.
						OrderDetailsActivity.Act.finish();
						Intent intent=new Intent();
						intent.setAction("fresh");
						sendBroadcast(intent);
					}else{
						util.CodeToast(code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**获取评价信息*/
	class GetMessateTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String result="";
			JSONObject json= new JSONObject();
			try {
				json.put("shopId",shopid);
				result=WebResponse.GetShopTags(json, context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialogs.Dismiss();
			if(util.MsgToast(result)){
				try {
					JSONObject js= new JSONObject(result);
					int code=js.getInt("code");
					// CodeToast's boolean result gates parsing of the tag list.
					if(util.CodeToast(code)){
						data=HttpJson.GetEvaluateList(result, data);
						sorft(data);
						evadata.clear();
						// The last group after ascending sort has the highest star number,
						// matching the initial Stars of 5; an empty list makes get(-1) throw,
						// which the catch below swallows and leaves the grid empty.
						evadata.addAll(data.get(data.size()-1).getList());
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
