/*
 * Holds three strings: a service info text, a detail URL and a detail image. It has the same
 * fields and accessors as ServiceDetailBean.
 */
package com.vallenor.meike_user.bean;

public class OrderDetailBean {
	
	private String ServiceInfo;
	private String ServiceDetailUrl;
	private String ServiceDetailImg;
	public String getServiceInfo() {
		return ServiceInfo;
	}
	public void setServiceInfo(String serviceInfo) {
		ServiceInfo = serviceInfo;
	}
	public String getServiceDetailUrl() {
		return ServiceDetailUrl;
	}
	public void setServiceDetailUrl(String serviceDetailUrl) {
		ServiceDetailUrl = serviceDetailUrl;
	}
	public String getServiceDetailImg() {
		return ServiceDetailImg;
	}
	public void setServiceDetailImg(String serviceDetailImg) {
		ServiceDetailImg = serviceDetailImg;
	}
	
}
