/*
 * Carries one service together with its category, as string fields plus an int section number.
 * AllServiceAdapter compares section between neighbouring items to decide where a category header
 * appears.
 */
package com.vallenor.meike_user.bean;

/**
 * A service of the all-services grid with its category; section numbers the category.
 */
public class AllServiceBean {
	private String CategoryId;
	private String CategoryName;
	private String CategoryImg;
	private String ServiceId;
	private String ServiceName;
	private String ServiceImg;
	private String OperatorTime;
	/**
	 * Equal numbers mark the same category, and items must be stored grouped by it, since only
	 * adjacent values are compared. The default is 0.
	 */
	private int section;

	public void setCategoryId(String categoryId) {
		CategoryId = categoryId;
	}
	public String getCategoryName() {
		return CategoryName;
	}
	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}
	public void setCategoryImg(String categoryImg) {
		CategoryImg = categoryImg;
	}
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
	public int getSection() {
		return section;
	}
	public void setSection(int section) {
		this.section = section;
	}
}
