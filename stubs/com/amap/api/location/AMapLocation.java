// Stand-in for AMap's location SDK (see AMapLocationClient): one position fix.
package com.amap.api.location;

/**
 * Unlike AMap's class, which extends android.location.Location, this stands alone.
 */
public class AMapLocation {
	private final int errorCode;
	private final String errorInfo;
	private final double latitude, longitude;

	AMapLocation(int errorCode, String errorInfo, double latitude, double longitude) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
