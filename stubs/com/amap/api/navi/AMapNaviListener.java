// Stand-in for AMap's navigation SDK: a route engine is not rebuilt here; this type only lets the app's code compile and run.
package com.amap.api.navi;

import com.amap.api.navi.model.*;
import com.autonavi.tbt.TrafficFacilityInfo;

/**
 * Nothing ever calls these methods here: AMapNavi in this stub drops added listeners, while the
 * real SDK reports route results through them.
 */
public interface AMapNaviListener {
	void OnUpdateTrafficFacility(TrafficFacilityInfo info);
	void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info);
	void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos);
	void hideCross();
	void hideLaneInfo();
	void notifyParallelRoad(int type);
	void onArriveDestination();
	void onArrivedWayPoint(int index);
	void onCalculateMultipleRoutesSuccess(int[] ids);
	void onCalculateRouteFailure(int error);
	void onCalculateRouteSuccess();
	void onEndEmulatorNavi();
	void onGetNavigationText(int type, String text);
	void onGpsOpenStatus(boolean open);
	void onInitNaviFailure();
	void onInitNaviSuccess();
	void onLocationChange(AMapNaviLocation location);
	void onNaviInfoUpdate(NaviInfo info);
	void onNaviInfoUpdated(AMapNaviInfo info);
	void onReCalculateRouteForTrafficJam();
	void onReCalculateRouteForYaw();
	void onStartNavi(int type);
	void onTrafficStatusUpdate();
	void showCross(AMapNaviCross cross);
	void showLaneInfo(AMapLaneInfo[] infos, byte[] background, byte[] recommend);
	void updateCameraInfo(AMapNaviCameraInfo[] infos);
	void updateAimlessModeStatistics(AimLessModeStat stat);
	void onServiceAreaUpdate(AMapServiceAreaInfo[] infos);
	void onPlayRing(int type);
	void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info);
}
