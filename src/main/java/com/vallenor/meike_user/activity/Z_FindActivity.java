/*
 * Main shop-choice screen. It shows a loading dialog, reads UserId from the "USERMESSAGE"
 * preferences and requests the shop list in GetShopMessageTask. On a good response it shows the
 * first shop, then getLocation configures and starts AMap positioning. The first successful fix
 * stores latitude in x and longitude in y, sortShop sets each shop's distance, reorders the list
 * through MapUtils and shows its first entry, and positioning stops. Tapping the shop panel opens
 * Z_Shoplist, the wish panel only shows a toast, and two back presses within two seconds exit the
 * process.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.Shop;
import com.vallenor.meike_user.http.HttpJson;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ImageLoader;
import com.vallenor.meike_user.utils.MapUtils;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/***********************************店铺选择主界面***********************************/
public class Z_FindActivity extends Activity implements View.OnClickListener {
	private Context context;
	private ToastUtil util;
	private Intent intent;//跳转调转Intent
	private RelativeLayout shop;//商店
	private RelativeLayout product;//新品
	private RelativeLayout wish;//愿望
	/**
	 * Time of the last back press that showed the exit hint; 0 makes the first press always show
	 * the hint.
	 */
	private long exitTime=0;
	private MyDialogs dialog;
	private List<Shop> shoplist;
	private ImageLoader loader;
	private SharedPreferences shared;
	private String UserId;
	private TextView shopname;
	private TextView shopaddress;
	private ImageView shopimage;
	private int PageIndex=1;
	private int PageSize=1;
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	/**
	 * Latitude of the user's fix; y holds the longitude, both written by the location listener.
	 */
	private double x;
	private double y;
	private boolean isLoaction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.find_act);
		initview();
	}

	private void initview() {
		context=this;
		//申请内存加载网络图片
		loader=new ImageLoader(context);
		//申请进度条
		dialog=new MyDialogs(context,"加载中");
		//申请土司
		util=new ToastUtil(context);
		//绑定控件
		shop=(RelativeLayout) findViewById(R.id.rela1);
		wish=(RelativeLayout) findViewById(R.id.rela2);
		shopname=(TextView) findViewById(R.id.textView4);
		shopaddress=(TextView) findViewById(R.id.textView1);
		shopimage=(ImageView) findViewById(R.id.imageView2);
		shop.setOnClickListener(this);
		wish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				util.toast("敬请期待");
			}
		});
		
		dialog.Show();
		// Only the client is created here. Options, listener and start come in getLocation, after
		// the shop list has loaded, because sortShop needs shoplist.
		mLocationClient = new AMapLocationClient(getApplicationContext());
		new GetShopMessageTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rela1:
			intent=new Intent(context,Z_Shoplist.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press at 10000 ms shows the hint; another at 11500 ms (1500 later) exits, while
			// one at 12500 ms would show the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// System.exit ends the whole process, not only this activity.
				System.exit(0);
			}
			// Returning true consumes the back key, so the default handling doesn't also finish
			// the activity.
			flag =  true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**获取默认的地理位置*/
	private void getLocation(){
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置定位参数
		mLocationOption.setNeedAddress(true);
		// Continuous mode with the 2000 ms interval below keeps reporting until the listener stops
		// it after a good fix.
		mLocationOption.setOnceLocation(false);
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setMockEnable(false);
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		//给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		//设置监听
		mLocationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
					// Error code 0 marks a usable fix; any other code is only logged and the
					// client keeps running, so the next interval tries again.
					if (amapLocation.getErrorCode() == 0) {
						x=amapLocation.getLatitude();
						y=amapLocation.getLongitude();
						sortShop();
						// Stopping after the first good fix ends the periodic updates.
						mLocationClient.stopLocation();
		                } else {
		                	Log.e("AmapError","location Error, ErrCode:"
		                            + amapLocation.getErrorCode() + ", errInfo:"
		                            + amapLocation.getErrorInfo());
		                }
				}
			}
		});
		//启动定位
		mLocationClient.startLocation();
	}
	
	/**选择地理位置最近的店铺*/
	private void sortShop(){
		for(int i=0;i<shoplist.size();i++){
			String la=shoplist.get(i).getShopLatitudeG();
			String lo=shoplist.get(i).getShopLongitudeG();
			// Shop coordinates arrive as strings; a null or non-numeric value makes Double.valueOf
			// throw.
			double x1=Double.valueOf(la.toString());
			double y1=Double.valueOf(lo.toString());
			// Arguments are the user's latitude and longitude, then the shop's.
			double away=MapUtils.getShortestDistance(x, y, x1, y1);
			shoplist.get(i).setAway(away);
		}
		// The sorted list returned by MapUtils replaces shoplist, and its first entry is shown.
		shoplist=MapUtils.sortByDistance(shoplist);
		if(shoplist.size()>0){
			shopname.setText(shoplist.get(0).getShopName());
			shopaddress.setText(shoplist.get(0).getShopAddress());
			loader.DisplayImage(shoplist.get(0).getShopImg(), shopimage, false);
		}
	}
	
	/**查找店铺信息***/
	class GetShopMessageTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			// Preferences, UserId and a fresh shoplist are set here on the background thread
			// before the request.
			shared=getSharedPreferences("USERMESSAGE", MODE_MULTI_PROCESS);
			UserId=shared.getString("UserId", "");
			shoplist=new ArrayList<Shop>();
			String result=WebResponse.ShopList(UserId, context);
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
						
						shoplist=HttpJson.getShop(result, shoplist);
						// The first shop in server order is shown before any fix, so the panel is
						// filled even if positioning never succeeds.
						if(shoplist.size()>0){
							shopname.setText(shoplist.get(0).getShopName());
							shopaddress.setText(shoplist.get(0).getShopAddress());
							loader.DisplayImage(shoplist.get(0).getShopImg(), shopimage, false);
						}
						//获取默认的地理位置
						getLocation();
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
