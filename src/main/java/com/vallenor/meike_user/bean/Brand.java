/*
 * Plain holder for a brand with a numeric id and caps, image and name strings, plus a sortLetters
 * string. Every field is filled only through its setter, and nothing is computed here. The class
 * is not Serializable.
 */
package com.vallenor.meike_user.bean;

public class Brand {
	/**
	 * A primitive int, so a brand whose id was never set reads as 0 rather than null.
	 */
	private int BrandId;
	private String BrandCaps;
	private String BrandImage;
	private String BrandName;
	private String sortLetters;  // 显示数据拼音的首字母  
	
	public int getBrandId() {
		return BrandId;
	}
	public void setBrandId(int brandId) {
		BrandId = brandId;
	}
	public String getBrandCaps() {
		return BrandCaps;
	}
	public void setBrandCaps(String brandCaps) {
		BrandCaps = brandCaps;
	}
	public String getBrandImage() {
		return BrandImage;
	}
	public void setBrandImage(String brandImage) {
		BrandImage = brandImage;
	}
	public String getBrandName() {
		return BrandName;
	}
	public void setBrandName(String brandName) {
		BrandName = brandName;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	
}
