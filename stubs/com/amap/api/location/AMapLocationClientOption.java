// Stand-in for AMap's location SDK (see AMapLocationClient): the options the app sets.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode { Hight_Accuracy }

	boolean onceLocation;
	long interval = 2000;

	public void setLocationMode(AMapLocationMode mode) {
	}

	public void setNeedAddress(boolean needAddress) {
	}

	public void setOnceLocation(boolean once) {
		onceLocation = once;
	}

	public void setWifiActiveScan(boolean scan) {
	}

	public void setMockEnable(boolean mock) {
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
}
