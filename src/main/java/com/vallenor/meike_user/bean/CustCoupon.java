/*
 * Serializable link of three strings: a customer coupon id, a discount amount and an order detail
 * id. All three start null.
 */
package com.vallenor.meike_user.bean;

import java.io.Serializable;

public class CustCoupon implements Serializable {

	private String CustCouponId;
	/**
	 * The money amount is a string and needs parsing before arithmetic.
	 */
	private String DiscountMoney;
	/**
	 * Uses the same name as OrderProducts.OrderDetailId.
	 */
	private String OrderDetailId;
	public String getCustCouponId() {
		return CustCouponId;
	}
	public void setCustCouponId(String custCouponId) {
		CustCouponId = custCouponId;
	}
	public String getDiscountMoney() {
		return DiscountMoney;
	}
	public void setDiscountMoney(String discountMoney) {
		DiscountMoney = discountMoney;
	}
	public String getOrderDetailId() {
		return OrderDetailId;
	}
	public void setOrderDetailId(String orderDetailId) {
		OrderDetailId = orderDetailId;
	}
	
	
}
