/*
 * Shows a bottom-anchored dialog with three linked wheels for province, city and area, filled from
 * the SQLite tables T_Pca_Provinces, T_Pca_Cities and T_Pca_Areas. Picking a province reloads the
 * city list and wheel, and picking a city reloads the areas. Confirm copies the chosen ids into
 * static fields of W_AddAddressActivity and W_ModifyAddressActivity and writes the joined names
 * into the caller's TextView. provincelist, citylist and arealist are shared state that each
 * loader replaces and that the listeners index by wheel position. showLocationPicker must run
 * first, because the loaders set adapters on wheels it finds in the inflated layout.
 */
package com.vallenor.meike_user.utils;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.activity.W_AddAddressActivity;
import com.vallenor.meike_user.activity.W_ModifyAddressActivity;
import com.vallenor.meike_user.adapter.Areaadapter;
import com.vallenor.meike_user.adapter.Cityadapter;
import com.vallenor.meike_user.adapter.provinceadapter;
import com.vallenor.meike_user.bean.Area;
import com.vallenor.meike_user.bean.Citys;
import com.vallenor.meike_user.bean.Province;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowLocationPicker {
	Context context;

	private Dialog dialog;
	private View view_dialog;
	private TextView cancel;
	private TextView confirm;
	private WheelView1 mProvince = null;
	private WheelView1 mCity = null;
	private SQLiteDatabase database;
	private List<Province> provincelist = new ArrayList<Province>();
	private List<Citys> citylist = new ArrayList<Citys>();
	/**
	 * Only ever holds its initial empty map.
	 */
	private Map<String, String[]> areaDatasMap = new HashMap<String, String[]>();
	private String mCurrentProvinceName;
	private String mCurrentCityName;
	private String mCurrentProvinceId;
	private String mCurrentAreaName = "";
	private WheelView1 mArea = null;
	private List<Area> arealist = new ArrayList<Area>();
	private Cityadapter cityadapter; 
	private ToastUtil util;
	
	
	public ShowLocationPicker(Context context,SQLiteDatabase database) {
		this.context = context;
		 util=new ToastUtil(context);
		this.database = database;
		
	}
	public void  showLocationPicker(final TextView text){
		dialog = new Dialog(context, R.style.dialog);
		view_dialog = LayoutInflater.from(context).inflate(R.layout.wheel_location,
				null);
		dialog.setContentView(view_dialog);
		dialog.setCanceledOnTouchOutside(false);
		cancel=(TextView)view_dialog.findViewById(R.id.cancel);
		confirm=(TextView)view_dialog.findViewById(R.id.OK);
		mProvince=(WheelView1) view_dialog.findViewById(R.id.mpro);
		mCity=(WheelView1) view_dialog.findViewById(R.id.mcity);
		mArea=(WheelView1) view_dialog.findViewById(R.id.marea);
		getProvince();
		
		//初始化省，市，区关系对象
		mProvince.setSelection(0, true);
		// Preselects the first province and its first city. This needs at least one province row
		// outside the skipped ids and one city for it; otherwise get(0) throws.
		W_AddAddressActivity.pro_id = provincelist.get(0).getProvinceid();
		getCity(W_AddAddressActivity.pro_id);
		W_AddAddressActivity.city_id = citylist.get(0).getCityid();
		getAreas(W_AddAddressActivity.city_id);
		mProvince.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {
				((WheelTextView) view).setTextSize(20);
				// The row view's tag holds its index among the parent's visible children. The
				// selected row grows to size 20 and its neighbours at index-1 and index+1 shrink
				// to 15. The bounds checks keep the first and last rows from reaching past the
				// child range.
				int index = Integer.parseInt(view.getTag().toString());
				int count = parent.getChildCount();
				if (index < count - 1) {
					((WheelTextView) parent.getChildAt(index + 1))
							.setTextSize(15);
				}
				if (index > 0) {
					((WheelTextView) parent.getChildAt(index - 1))
							.setTextSize(15);
				}
				// updateCities swaps in a new citylist and city adapter, so later city positions
				// refer to this province's cities.
				mCurrentProvinceName =provincelist.get(position).getProvince();
				updateCities(provincelist.get(position).getProvinceid());
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
				
			}
		});
		mCity.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {
				((WheelTextView) view).setTextSize(20);
				int index = Integer.parseInt(view.getTag().toString());
				int count = parent.getChildCount();
				if (index < count - 1) {
					((WheelTextView) parent.getChildAt(index + 1))
							.setTextSize(15);
				}
				if (index > 0) {
					((WheelTextView) parent.getChildAt(index - 1))
							.setTextSize(15);
				}

				// The position maps onto citylist because getCity built the wheel's adapter from
				// that same list.
				String cityid = citylist.get(position).getCityid();
				updateAreas(cityid);
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {

			}
		});
		mArea.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {
				((WheelTextView) view).setTextSize(20);
				int index = Integer.parseInt(view.getTag().toString());
				int count = parent.getChildCount();
				if (index < count - 1) {
					((WheelTextView) parent.getChildAt(index + 1))
							.setTextSize(15);
				}
				if (index > 0) {
					((WheelTextView) parent.getChildAt(index - 1))
							.setTextSize(15);
				}
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {

			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Only the add-address province id is cleared; the city and area ids set earlier
				// stay as they were.
				W_AddAddressActivity.pro_id="";
				
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				 
				// Each list is indexed by its wheel's current position, so the lists must match
				// the adapters the wheels show. A city without areas leaves the area empty.
				Area area = new Area();
				area.setArea("");
				area.setAreaId("");
				// With an empty arealist, the blank Area above supplies "" for both the name and
				// the id.
				if (!arealist.isEmpty()) {
					area = arealist.get(mArea.getSelectedItemPosition());
				}
				// Every id and name is read at the wheels' current positions, so each list must
				// still match its wheel's adapter.
				W_AddAddressActivity.pro_id = provincelist.get(
                    mProvince.getSelectedItemPosition()).getProvinceid();
                    W_AddAddressActivity.city_id = citylist.get(
                    mCity.getSelectedItemPosition()).getCityid();

                    W_AddAddressActivity.area_id =  area.getAreaId();
                    
                  //修改地址
                    W_ModifyAddressActivity.pro_id =provincelist.get(
                    mProvince.getSelectedItemPosition()).getProvinceid();
                    W_ModifyAddressActivity.city_id = citylist.get(
                    mCity.getSelectedItemPosition()).getCityid();

                    W_ModifyAddressActivity.area_id =  area.getAreaId();
                    
                // The display text is the three names joined with no separator. For example,
                // province "P", city "C" and no area give "PC".
                String Location=provincelist.get(
                        mProvince.getSelectedItemPosition()).getProvince()+citylist.get(
                        mCity.getSelectedItemPosition()).getCity()+area.getArea();
				text.setText(Location);
				dialog.dismiss();
					
			}

		});
		
		// Wheels stop at their ends instead of wrapping, and unselected rows are drawn at half
		// opacity.
		mProvince.setScrollCycle(false);
		mCity.setScrollCycle(false);
		mArea.setScrollCycle(false);
		mProvince.setUnselectedAlpha(0.5f);
		mCity.setUnselectedAlpha(0.5f);
		mArea.setUnselectedAlpha(0.5f);
		// Anchors the dialog to the bottom of the screen at full width, with height sized to its
		// content.
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	/**
	 * 根据当前的市，更新轮盘区
	 */
	private void  updateAreas(String cityid){
	// The city name comes from the wheel's current position, not from the cityid argument.
	int pCurrent = mCity.getSelectedItemPosition();
	mCurrentCityName = citylist.get(pCurrent).getCity();
	getAreas(cityid);
}
	private void updateCities(String mCurrentProvinceId){
		getCity(mCurrentProvinceId);
		
	}
	//查找所有的省数据
		private void  getProvince(){
			// Loads every province row except three fixed ids, in cursor order. The adapter is set
			// only when rows exist.
			Cursor cur=database.rawQuery("select * from T_Pca_Provinces", null);
			if (cur!=null&&cur.getCount()!=0) {
				cur.moveToFirst();
			do{
				  String provinceid = cur.getString(cur
		                    .getColumnIndex("Provinceid"));
				//澳门，台湾，香港无需选择，
				if(provinceid.equals("710000")||provinceid.equals("810000")||provinceid.equals("820000")){
					
				}else {
					 String provincen = cur.getString(cur
			                    .getColumnIndex("Province"));
			            Province pr = new Province();
			            pr.setProvince(provincen);
			            pr.setProvinceid(provinceid);
			            provincelist.add(pr);
				}
	              
				}while(cur.moveToNext());
						
				provinceadapter adapter=new provinceadapter(context, provincelist);
				mProvince.setAdapter(adapter);
			}
			if (cur != null) {
				// The cursor is closed on both the empty and the filled path.
				cur.close();
			}
			
		}
		//根据选择的省加载该省对应的市
		private  void getCity(String provinceid){
			// Starts a fresh citylist holding the rows whose Provinceid equals the argument. When
			// there are rows, it gives the wheel a new adapter over that list and selects the
			// first one.
			Cursor cur=database.rawQuery("select * from T_Pca_Cities where Provinceid="+provinceid, null);
			citylist=new ArrayList<Citys>();
			if (cur!=null&&cur.getCount()!=0) {
				cur.moveToFirst();
				do{
					String cityname = cur.getString(cur
		                    .getColumnIndex("City"));
					String cityid =cur.getString(cur
		                    .getColumnIndex("Cityid"));
					Citys city = new Citys();
		            city.setCity(cityname);
		            
		            city.setCityid(cityid);
		            citylist.add(city);
					
				}while(cur.moveToNext());
				cityadapter = new Cityadapter(context, citylist);
                mCity.setAdapter(cityadapter);
                mCity.setSelection(0, true);// 设置选定项

				
			}
			if (cur != null) {
				cur.close();
			}
		}
		//查找相应的区
		private void getAreas(String cityid) {
			// With no rows, arealist and the area wheel are emptied.
			arealist = new ArrayList<Area>();
			// Unlike getCity, the no-rows branch still sets an adapter, over the empty list. This
			// clears the area wheel so that confirm takes its blank-area path.
			Cursor cur = database.rawQuery(
					"select * from T_Pca_Areas where Cityid=" + cityid, null);
			if (cur != null && cur.getCount() != 0) {
				cur.moveToFirst();
				do {
					String Area1 = cur.getString(cur.getColumnIndex("Area"));
					String AreaId = cur.getString( cur
	                    .getColumnIndex("AreaId"));
					Area ar = new Area();
		             ar.setArea(Area1);
		             ar.setAreaId(AreaId);
		              arealist.add(ar);
				} while (cur.moveToNext());
			
				mArea.setAdapter(new Areaadapter(context, arealist));
				 // Resets to the first area so that the confirm lookup has a valid position.
				 mArea.setSelection(0, true);// 设置选定项

			} else {
				mArea.setAdapter(new Areaadapter(context, arealist));
			}
			if (cur != null) {
				cur.close();
			}
			
		}
}
