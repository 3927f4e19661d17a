package com.vallenor.meike_user.bean;

import java.io.Serializable;

public class OrderProducts implements Serializable {
	
	private String ServiceId;
	private String ProType;
	private String ServiceName;
	/**
	 * Paid and sale amounts are text, while the two computed amounts are doubles.
	 */
	private String PaidMoney;
	private String OrderDetailId;
	private String SalePice;
 
	/**
	 * Starts as an empty string rather than null, so an unset coupon id reads as "".
	 */
	private String CustCouponId="";
	/**
	 * Both start at 0.0 and are set separately; nothing here keeps finalmoney equal to the sale
	 * price minus preferential.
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
