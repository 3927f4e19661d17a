/*
 * Serializable order line with a service id, product type, service name, paid amount, order detail
 * id and sale price as strings. It also holds a coupon id and two double amounts for the price
 * after discount and the discount itself. Nothing here computes those doubles; setFinalmoney and
 * setPreferential store whatever the caller passes.
 */
package com.vallenor.meike_user.bean;

import java.io.Serializable;

public class OrderProducts implements Serializable {
	
	private String ServiceId;
	private String ProType;
	private String ServiceName;
	/**
	 * PaidMoney and SalePice are strings, while the two computed amounts below are doubles, so
	 * parse these before comparing them with those amounts.
	 */
	private String PaidMoney;
	private String OrderDetailId;
	private String SalePice;
 
	/**
	 * Starts as an empty string rather than null, so isEmpty() works without a null check until
	 * setCustCouponId is given null.
	 */
	private String CustCouponId="";
	/**
	 * Both amounts start at 0.0, so a line with no coupon applied reports a zero discount until
	 * they are set.
	 */
	private double finalmoney = 0.0;// 优惠打折后的价格
	private double preferential = 0.0;// 所优惠的价钱
	
	
	public String getProType() {
		return ProType;
	}

	public void setProType(String proType) {
		ProType = proType;
	}

	public String getCustCouponId() {
		return CustCouponId;
	}

	public void setCustCouponId(String custCouponId) {
		CustCouponId = custCouponId;
	}

	public double getPreferential() {
		return preferential;
	}

	public void setPreferential(double preferential) {
		this.preferential = preferential;
	}

	public double getFinalmoney() {
		return finalmoney;
	}

	public void setFinalmoney(double finalmoney) {
		this.finalmoney = finalmoney;
	}

	public String getServiceId() {
		return ServiceId;
	}

	public void setServiceId(String serviceId) {
		ServiceId = serviceId;
	}

	public String getServiceName() {
		return ServiceName;
	}

	public void setServiceName(String serviceName) {
		ServiceName = serviceName;
	}

	public String getPaidMoney() {
		return PaidMoney;
	}

	public void setPaidMoney(String paidMoney) {
		PaidMoney = paidMoney;
	}

	public String getOrderDetailId() {
		return OrderDetailId;
	}

	public void setOrderDetailId(String orderDetailId) {
		OrderDetailId = orderDetailId;
	}

	public String getSalePice() {
		return SalePice;
	}

	public void setSalePice(String salePice) {
		SalePice = salePice;
	}

}
