/*
 * Serializable record of a customer's car: type and brand ids and names, plate, engine number,
 * colour, default flag, status and approval. It also carries an isChecked boolean for selection
 * state. Apart from isChecked, every field is a string that starts null. Because isChecked is not
 * transient, it is serialized with the rest.
 */
package com.vallenor.meike_user.bean;

import java.io.Serializable;

public class GarageInfo implements Serializable {
	private String CarTypeId;
	private String CarBrandId;
	private String CarBrandName;
	private String CarType;
	private String CarNO;
	private String EngineNumber;
	private String CarColor;
	/**
	 * A string, not a boolean, so a caller compares its text value. Status and IsApprove are
	 * strings in the same way.
	 */
	private String isDefault;
	private String CustomerCarId;
	private String Status;
	private String IsApprove;
	/**
	 * Starts false. Its accessors follow the boolean pattern, isChecked() and setChecked(), unlike
	 * the string flags, which use get and set.
	 */
	private boolean isChecked;

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getCarTypeId() {
		return CarTypeId;
	}

	public void setCarTypeId(String carTypeId) {
		CarTypeId = carTypeId;
	}

	public String getCarBrandId() {
		return CarBrandId;
	}

	public void setCarBrandId(String carBrandId) {
		CarBrandId = carBrandId;
	}

	public String getCustomerCarId() {
		return CustomerCarId;
	}

	public void setCustomerCarId(String customerCarId) {
		CustomerCarId = customerCarId;
	}

	public String getCarBrandName() {
		return CarBrandName;
	}

	public void setCarBrandName(String carBrandName) {
		CarBrandName = carBrandName;
	}

	public String getCarType() {
		return CarType;
	}

	public void setCarType(String carType) {
		CarType = carType;
	}

	public String getCarNO() {
		return CarNO;
	}

	public void setCarNO(String carNO) {
		CarNO = carNO;
	}

	public String getEngineNumber() {
		return EngineNumber;
	}

	public void setEngineNumber(String engineNumber) {
		EngineNumber = engineNumber;
	}

	public String getCarColor() {
		return CarColor;
	}

	public void setCarColor(String carColor) {
		CarColor = carColor;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getIsApprove() {
		return IsApprove;
	}

	public void setIsApprove(String isApprove) {
		IsApprove = isApprove;
	}
}
