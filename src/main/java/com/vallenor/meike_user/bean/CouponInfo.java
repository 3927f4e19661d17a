/*
 * Plain coupon record with every field held as a string: ids, name, scope, start and end dates,
 * discount type, ceiling, value and note. The class does no parsing or validation, so callers turn
 * these strings into numbers or dates themselves. It is not Serializable.
 */
package com.vallenor.meike_user.bean;

//优惠券
public class CouponInfo {
     private String CouponId;          //优惠券编号
     private String CouponName;		//优惠券名称
     private String  ProductName;		 //使用范围
     /**
      * Dates are plain strings; the class applies no format.
      */
     private String UseStartDate;		//使用起始日期
     private String UseDate;			//失效日期
     /**
      * A string, so compare it with "0" or "1" as text rather than as an int.
      */
     private String DiscountType;		//使用类型	0金额	1 百分比
     /**
      * The ceiling and the value are strings and must be parsed before use in any price
      * calculation.
      */
     private String DiscountCeiling;	   //打折上限
     private String DiscountValue;		//减免的现金券金额
     private String MarkName;			//说明
     /**
      * Uses the same name as the CustCouponId fields in CustCoupon and OrderProducts, so the same
      * kind of id can be copied across to them.
      */
     private String CustCouponId;

	public String getCouponId() {
		return CouponId;
	}
	public void setCouponId(String couponId) {
		CouponId = couponId;
	}
	public String getCouponName() {
		return CouponName;
	}
	public void setCouponName(String couponName) {
		CouponName = couponName;
	}
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public String getUseStartDate() {
		return UseStartDate;
	}
	public void setUseStartDate(String useStartDate) {
		UseStartDate = useStartDate;
	}
	public String getUseDate() {
		return UseDate;
	}
	public void setUseDate(String useDate) {
		UseDate = useDate;
	}
	public String getDiscountType() {
		return DiscountType;
	}
	public void setDiscountType(String discountType) {
		DiscountType = discountType;
	}
	public String getDiscountCeiling() {
		return DiscountCeiling;
	}
	public void setDiscountCeiling(String discountCeiling) {
		DiscountCeiling = discountCeiling;
	}
	public String getDiscountValue() {
		return DiscountValue;
	}
	public void setDiscountValue(String discountValue) {
		DiscountValue = discountValue;
	}
	public String getMarkName() {
		return MarkName;
	}
	public void setMarkName(String markName) {
		MarkName = markName;
	}
	public String getCustCouponId() {
		return CustCouponId;
	}
	public void setCustCouponId(String custCouponId) {
		CustCouponId = custCouponId;
	}
     
}
