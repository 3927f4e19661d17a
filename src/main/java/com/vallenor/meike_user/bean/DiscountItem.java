package com.vallenor.meike_user.bean;

import java.io.Serializable;

/**
 * One service a card covers and how many times.
 */
public class DiscountItem implements Serializable {
	private String ServiceName;
	private String Num;

	public String getServiceName() {
		return ServiceName;
	}
	public String getNum() {
		return Num;
	}
}
