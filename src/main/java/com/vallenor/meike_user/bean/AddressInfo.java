/*
 * Holds one address record as plain string fields with accessors, plus a boolean checked flag. It
 * implements Serializable, so it can travel in an intent or bundle. RealName and IsDefault have
 * setters but no getters here.
 */
package com.vallenor.meike_user.bean;

import java.io.Serializable;

/**
 * One of the user's addresses; checked marks the default one.
 */
public class AddressInfo implements Serializable {
	/**
	 * Identifier of the address record. Ids, postcode and the default marker are all kept as
	 * Strings.
	 */
	private String UserAddressId;
	private String RealName;
	private String Contactor;
	private String Phone;
	private String Address;
	private String PostCode;
	/**
	 * Each of province, city and area stores a display name and an id as a pair, declared together
	 * on one line.
	 */
	private String Province, ProvinceId;
	private String City, CityId;
	private String Area, AreaId;
	/**
	 * Kept as text, and nothing here links it to checked, so setting one leaves the other
	 * unchanged.
	 */
	private String IsDefault;
	/**
	 * False on construction. It is not transient, so serialization includes it.
	 */
	private boolean checked;

	public String getUserAddressId() {
		return UserAddressId;
	}
	public void setUserAddressId(String userAddressId) {
		UserAddressId = userAddressId;
	}
	public void setRealName(String realName) {
		RealName = realName;
	}
	public String getContactor() {
		return Contactor;
	}
	public void setContactor(String contactor) {
		Contactor = contactor;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getPostCode() {
		return PostCode;
	}
	public void setPostCode(String postCode) {
		PostCode = postCode;
	}
	public String getProvince() {
		return Province;
	}
	public void setProvince(String province) {
		Province = province;
	}
	public String getProvinceId() {
		return ProvinceId;
	}
	public void setProvinceId(String provinceId) {
		ProvinceId = provinceId;
	}
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	public String getCityId() {
		return CityId;
	}
	public void setCityId(String cityId) {
		CityId = cityId;
	}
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
	public void setIsDefault(String isDefault) {
		IsDefault = isDefault;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
