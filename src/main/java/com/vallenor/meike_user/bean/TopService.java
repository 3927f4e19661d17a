/*
 * Service values are plain strings filled through setters, so a caller can also build a cell by
 * hand, such as the closing all-services one; flag starts false and only setFlag(true) turns it
 * on.
 */
package com.vallenor.meike_user.bean;

/**
 * A service in the home grid; flag marks the last cell, "全部服务".
 */
public class TopService {
	private String ServiceId;
	private String ServiceName;
	private String ServiceImg;
	private String OperatorTime;
	private boolean flag;

	public String getServiceId() {
		return ServiceId;
	}
	public void setServiceId(String serviceId) {
		ServiceId = serviceId;
	}
	public String getServiceName() {
		return ServiceName;
	}
	public void setServiceName(String serviceName) {
		ServiceName = serviceName;
	}
	public String getServiceImg() {
		return ServiceImg;
	}
	public void setServiceImg(String serviceImg) {
		ServiceImg = serviceImg;
	}
	public void setOperatorTime(String operatorTime) {
		OperatorTime = operatorTime;
	}
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
