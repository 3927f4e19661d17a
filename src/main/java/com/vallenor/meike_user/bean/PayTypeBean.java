package com.vallenor.meike_user.bean;

/**
 * A way of paying and the amount paid that way.
 */
public class PayTypeBean {
	private String PayType;
	private String PayMoney;

	public void setPayType(String payType) {
		PayType = payType;
	}
	public void setPayMoney(String payMoney) {
		PayMoney = payMoney;
	}
}
