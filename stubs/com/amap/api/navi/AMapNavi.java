// Stand-in for AMap's navigation SDK: a route engine is not rebuilt here; this type only lets the app's code compile and run.
// No route engine is here: route planning never starts, so callers take their own fallback.
package com.amap.api.navi;

import android.content.Context;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

public class AMapNavi {
	private static AMapNavi instance;

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void addAMapNaviListener(AMapNaviListener listener) {
	}

	public void setEmulatorNaviSpeed(int speed) {
	}

	/**
	 * Returns whether planning started: never, here.
	 */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		return false;
	}

	public AMapNaviPath getNaviPath() {
		return null;
	}
}
