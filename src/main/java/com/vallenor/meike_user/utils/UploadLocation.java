/*
 * Gets the device position with the AMap location client and uploads it as a track point for the
 * stored user. The constructor builds the client and starts high-accuracy updates every 2000 ms.
 * The first error-free fix stores latitude and longitude and starts SendLocationTask in the
 * background. It then stops and destroys the client.
 */
package com.vallenor.meike_user.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.vallenor.meike_user.http.WebResponse;

public class UploadLocation {
    private Context context;
    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationClient mLocationClient = null;
    /**
     * x holds latitude and y holds longitude, and they are sent to AddTrack in the order y, x.
     */
    private double x;
    private double y;
    /**
     * Passed to AddTrack unchanged.
     */
    private int type;

    public UploadLocation(Context context,int type){
        this.context=context;
        this.type=type;
        mLocationClient = new AMapLocationClient(context);
        getLocation();
    }

    private void getLocation(){
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //设置定位回调监听
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    // A non-zero error code means no usable fix, so the update is dropped and the
                    // client keeps its 2000 ms interval.
                    if (amapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。

                        x = amapLocation.getLatitude();
                        //获取经度
                        y = amapLocation.getLongitude();
                        // The task starts after x and y are set, so the worker thread reads the
                        // new fix.
                        new SendLocationTask().execute();
                        mLocationClient.stopLocation();
                        mLocationClient.onDestroy();
                    }
                }
            }
        });
        //启动定位
        mLocationClient.startLocation();
    }


    class SendLocationTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Falls back to an empty user id when no UserId is stored.
            String userId = SharedPrefsUtil.getValue(context, "UserId", "");
            // Longitude goes first as y, then latitude as x.
            String msg = WebResponse.AddTrack(y,x,userId,context,type);
            return msg;
        }
    }

}
