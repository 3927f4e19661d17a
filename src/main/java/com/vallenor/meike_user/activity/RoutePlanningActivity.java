/*
 * Takes one position fix with the AMap location client and asks AMapNavi for a driving route from
 * that fix to the destination given as the "X" (latitude) and "Y" (longitude) extras. The title
 * view reports progress: locating, location failure, planning, or no route found. onCreate starts
 * the client held in a field, and onDestroy stops it.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.vallenor.meike_user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drive route from the device's position to a shop (latitude "X", longitude "Y").
 */
public class RoutePlanningActivity extends Activity {
	private TextView state;
	private AMapLocationClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_map);
		state = (TextView) findViewById(R.id.title);
		state.setText("正在定位...");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// A missing extra defaults to 0, so an absent destination becomes latitude 0, longitude 0.
		final NaviLatLng end = new NaviLatLng(getIntent().getDoubleExtra("X", 0), getIntent().getDoubleExtra("Y", 0));
		AMapLocationClientOption option = new AMapLocationClientOption();
		// One fix is enough to plan from, so the client reports once instead of continuously.
		option.setOnceLocation(true);
		client = new AMapLocationClient(getApplicationContext());
		client.setLocationOption(option);
		client.setLocationListener(new AMapLocationListener() {
			public void onLocationChanged(AMapLocation location) {
				// A non-zero error code means there is no usable position, so no route is
				// requested.
				if (location.getErrorCode() != 0) {
					state.setText("定位失败,无法规划路线");
					return;
				}
				List<NaviLatLng> from = new ArrayList<NaviLatLng>();
				from.add(new NaviLatLng(location.getLatitude(), location.getLongitude()));
				List<NaviLatLng> to = new ArrayList<NaviLatLng>();
				to.add(end);
				// Start and end are one-point lists. The boolean result only chooses which status
				// text is shown.
				boolean planned = AMapNavi.getInstance(getApplicationContext()).calculateDriveRoute(from, to, null, 0);
				state.setText(planned ? "正在规划路线..." : "未找到到达商家的路线");
			}
		});
		client.startLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		client.stopLocation();
	}
}
