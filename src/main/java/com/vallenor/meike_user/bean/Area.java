/*
 * Serializable record of three strings: an area name, an area id and a city id, each with a getter
 * and setter and each null until set.
 */
package com.vallenor.meike_user.bean;

import java.io.Serializable;

public class Area implements Serializable{
	private String Area;
	private String AreaId;
	private String Cityid;
	public String getArea() {
		return Area;
	}
	public void setArea(String area) {
		Area = area;
	}
	public String getAreaId() {
		return AreaId;
	}
	public void setAreaId(String areaId) {
		AreaId = areaId;
	}
	public String getCityid() {
		return Cityid;
	}
	public void setCityid(String cityid) {
		Cityid = cityid;
	}
	
	
}
