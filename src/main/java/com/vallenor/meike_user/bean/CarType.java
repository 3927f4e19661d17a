/*
 * Plain holder for a car type: an int id plus image and name strings. It is not Serializable.
 */
package com.vallenor.meike_user.bean;

public class CarType {
	/**
	 * A primitive int, so an unset id reads as 0.
	 */
	private int CarTypeId;
	private String CarTypeImage;
	private String CarTypeName;
	
	public int getCarTypeId() {
		return CarTypeId;
	}
	public void setCarTypeId(int carTypeId) {
		CarTypeId = carTypeId;
	}
	public String getCarTypeImage() {
		return CarTypeImage;
	}
	public void setCarTypeImage(String carTypeImage) {
		CarTypeImage = carTypeImage;
	}
	public String getCarTypeName() {
		return CarTypeName;
	}
	public void setCarTypeName(String carTypeName) {
		CarTypeName = carTypeName;
	}
	
	
}
