/*
 * Serializable record of a province id and a province name, both strings.
 */
package com.vallenor.meike_user.bean;

import java.io.Serializable;

public class Province implements Serializable {
	private String Provinceid;
	private String Province;
	public String getProvinceid() {
		return Provinceid;
	}
	public void setProvinceid(String provinceid) {
		Provinceid = provinceid;
	}
	public String getProvince() {
		return Province;
	}
	public void setProvince(String province) {
		Province = province;
	}
	
	
}
