/*
 * Holds a city's id and its name as strings behind getters and setters; being Serializable, the
 * pair can be written out whole.
 */
package com.vallenor.meike_user.bean;

import java.io.Serializable;

public class Citys implements Serializable {
	private String Cityid;
	private String City;
	public String getCityid() {
		return Cityid;
	}
	public void setCityid(String cityid) {
		Cityid = cityid;
	}
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
}
