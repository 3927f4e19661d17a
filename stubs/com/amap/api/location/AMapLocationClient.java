// Stand-in for AMap's location SDK, which fixes a position through AMap's own service and key.
// Here the device is the source: each fix is the last position Android's LocationManager knows
// (GPS, then network), reported on the main thread; with none known the fix carries error 12.
// Unless set to one fix, it repeats every interval until stopLocation or onDestroy.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;

	private final Runnable fix = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			if (option.onceLocation) {
				started = false;
			} else {
				handler.postDelayed(this, option.interval);
			}
			if (listener != null) {
				listener.onLocationChanged(locate());
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		if (!started) {
			started = true;
			handler.post(fix);
		}
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(fix);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = null;
			try {
				l = manager.getLastKnownLocation(provider);
			} catch (RuntimeException e) {
			}
			if (l != null) {
				return new AMapLocation(0, "success", l.getLatitude(), l.getLongitude());
			}
		}
		return new AMapLocation(12, "no position known", 0, 0);
	}
}
