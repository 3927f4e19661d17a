package com.vallenor.meike_user.bean;

/**
 * Same three fields as OrderDetailBean; changes to one are not reflected in the other.
 */
public class ServiceDetailBean {
	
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
