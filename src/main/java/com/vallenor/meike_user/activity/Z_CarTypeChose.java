/*
 * Lets the user pick a car brand and then one of its models, and returns both to the calling
 * activity. On creation a loading dialog shows and GetBrandList fetches the brands. Each brand is
 * copied into a Brand with a sort letter taken from its spelled-out name, sorted with
 * PinyinComparator and listed, and a SideBar lets the user jump to a letter. Tapping a brand
 * stores its position and id, opens a side popup and starts GetCarTypelist, which loads that
 * brand's models into the popup list. Tapping a model puts the stored brand and the model into a
 * result intent with result code 2 and finishes.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.CarTypeAdapter;
import com.vallenor.meike_user.bean.Brand;
import com.vallenor.meike_user.bean.CarType;
import com.vallenor.meike_user.carlist.CharacterParser;
import com.vallenor.meike_user.carlist.PinyinComparator;
import com.vallenor.meike_user.carlist.SideBar;
import com.vallenor.meike_user.carlist.SortAdapter;
import com.vallenor.meike_user.http.HttpJson;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.SysApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一级选择车品牌，二级选择车型
 */
public class Z_CarTypeChose extends Activity{

	/**
	 * Created lazily by initPopuptWindow and set back to null when its content view is touched, so
	 * the next brand tap builds a fresh one.
	 */
	private PopupWindow popupWindow;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	/**
	 * Sorted brand list handed to SortAdapter, so adapter positions index into it; the model click
	 * handler relies on that through select.
	 */
	private List<Brand> SourceDateList;
	private ListView cartypeListView;
	private ImageView back;
	private CarTypeAdapter typeadapter;
	private List<CarType> cartype;
	private List<Brand> httplist;
	private Context context;
	/**
	 * Position of the last tapped brand in SourceDateList, read when a model is picked to fill the
	 * brand extras.
	 */
	private int select;
	/**
	 * Id of the last tapped brand, read by GetCarTypelist on its background thread to request that
	 * brand's models.
	 */
	private int brand_id;
	View popupWindow_view;
	private Intent intent;
	private MyDialogs mdialog;
	private RelativeLayout rela;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_cartypechose);
		SysApplication.getInstance().addActivity(Z_CarTypeChose.this);
		context = this;
		initViews();
	}
	private void initViews() {
		mdialog = new MyDialogs(Z_CarTypeChose.this, "加载中");
		SourceDateList = new ArrayList<Brand>();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		rela = (RelativeLayout) findViewById(R.id.linearLayout1);
		popupWindow_view = getLayoutInflater().inflate(R.layout.z_carpopu_right,
				null, false);// 缓存布局
		cartypeListView=(ListView) popupWindow_view.findViewById(R.id.cartypelist);
		
		back = (ImageView)findViewById(R.id.back);
		cartypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// The brand extras come from select, not from the model row, so they describe the
				// brand tapped before this popup opened.
				intent.putExtra("car_brond",SourceDateList.get(select).getBrandName());
				intent.putExtra("CarBrandId",SourceDateList.get(select).getBrandId());
				intent.putExtra("CarType",cartype.get(position).getCarTypeId());
				intent.putExtra("car_type",cartype.get(position).getCarTypeName());
				// The caller receives result code 2 with brand name, brand id, type id and type name.
				Z_CarTypeChose.this.setResult(2, intent);
				popupWindow.dismiss();
				Z_CarTypeChose.this.finish();
				
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Z_CarTypeChose.this.finish();
				
			}
		});
		//设置右侧触摸监听
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives the first row whose letter matches; -1 means no
				// brand starts with it, and the list is left where it is.
				if(position != -1){
					sortListView.setSelection(position);
				}
			}
		});
		
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Dismisses a popup that is still open, or builds one if none exists, before the
				// new model list is requested.
				getPopupWindow();
				String brandname = ((Brand)adapter.getItem(position)).getBrandName();
				select = position;
				brand_id = ((Brand)adapter.getItem(position)).getBrandId();
				new GetCarTypelist().execute();
				// The popup shows at once, 100 px right of rela; its list fills in when
				// GetCarTypelist finishes.
				popupWindow.showAsDropDown(rela,100,0);
			}
		});
		// Dismissed again in GetBrandList.onPostExecute.
		mdialog.Show();
		//获取品牌列表
		new GetBrandList().execute();
		
	}
	
	/**
	 * Copies the name, id and image of each brand into a new Brand and adds a sort letter. The
	 * letter is the first character of the name's spelling from CharacterParser, uppercased, kept
	 * if it is A to Z and replaced by # otherwise. For example, a spelling starting with "b" gives
	 * B, and one starting with a digit gives #. It expects a non-empty spelling for each name,
	 * since substring(0, 1) takes its first character.
	 */
	private List<Brand> filledData(List<Brand> date){
		List<Brand> mSortList = new ArrayList<Brand>();
		for (int i = 0; i < date.size(); i++) {
			Brand sortModel = new Brand();
			sortModel.setBrandName(date.get(i).getBrandName());
			sortModel.setBrandId(date.get(i).getBrandId());
			sortModel.setBrandImage(date.get(i).getBrandImage());
			
			String sortString = characterParser.getSelling(date.get(i).getBrandName()).substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
		
	}
	protected void initPopuptWindow() {
		// 获取屏幕宽高
		 WindowManager wm = (WindowManager)
		 getSystemService(Context.WINDOW_SERVICE);
		 int width = wm.getDefaultDisplay().getWidth();
		 // The popup spans the screen width less 100 px; a 1080 px wide screen gives 980 px, which
		 // pairs with the 100 px x offset used when it is shown.
		 int w = width - 100;
		 popupWindow = new PopupWindow(popupWindow_view,w,
		 LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 触摸弹出窗口时销毁弹出窗口，释放资源。
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				// Returning false leaves the event unconsumed after the popup is dismissed.
				return false;
			}
		});

	}
	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
	}
	class GetCarTypelist extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mdialog.Show();
		}
		@Override
		protected String doInBackground(String... params) {
			// cartype is replaced with an empty list before the request, and again with the parsed
			// models in onPostExecute.
			cartype = new ArrayList<CarType>();
			String result = WebResponse.getModels(brand_id,context);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mdialog.Dismiss();
			cartype = HttpJson.getCarType(result);
			typeadapter = new CarTypeAdapter(context, cartype);
			// A new adapter for each brand replaces the previous brand's models in the reused
			// list.
			cartypeListView.setAdapter(typeadapter);
		}
	}
	//获取品牌列表
	class GetBrandList extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			httplist = new ArrayList<Brand>();
			String result = WebResponse.getBrand(context);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mdialog.Dismiss();
			// The letter sidebar appears only once brands have arrived.
			sideBar.setVisibility(View.VISIBLE);
			httplist = HttpJson.getBrandList(result);
			
			SourceDateList = filledData(httplist);
			// 根据a-z进行排序源数据
			Collections.sort(SourceDateList, pinyinComparator);
			adapter = new SortAdapter(context, SourceDateList);
			
			sortListView.setAdapter(adapter);
		}
	}
}
