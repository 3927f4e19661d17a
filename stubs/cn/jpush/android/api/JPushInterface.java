// Stand-in for the JPush push service SDK: a push service is not rebuilt here, so these calls
// only let the app's code run. Members are the ones the app calls.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
