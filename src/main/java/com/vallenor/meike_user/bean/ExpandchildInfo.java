/*
 * Usage record with a type code, a date, a card name, a detail, a price and a date-group string.
 * Only UsageType is numeric; the rest are strings that start null.
 */
package com.vallenor.meike_user.bean;

public class ExpandchildInfo {
    /**
     * A primitive int, so an unset type reads as 0, which is neither of the listed codes.
     */
    private int UsageType;		//消费类型 ,1服务，2卡消费
    private String UsageDate;	//使用时间
    private String CardName;	  //卡号名称
    private String UsageDetail;	//使用详情
    /**
     * Stored as text, so parse it before summing prices.
     */
    private String UsagePrice;	//消费金额
	public String getUsageDate() {
		return UsageDate;
	}
	public void setUsageDate(String usageDate) {
		UsageDate = usageDate;
	}
	public String getUsageDetail() {
		return UsageDetail;
	}
	public void setUsageDetail(String usageDetail) {
		UsageDetail = usageDetail;
	}
	public String getUsagePrice() {
		return UsagePrice;
	}
	public void setUsagePrice(String usagePrice) {
		UsagePrice = usagePrice;
	}
	public int getUsageType() {
		return UsageType;
	}
	public void setUsageType(int usageType) {
		UsageType = usageType;
	}
	public String getCardName() {
		return CardName;
	}
	public void setCardName(String cardName) {
		CardName = cardName;
	}
	public String getUsageDateGroup() {
		return UsageDateGroup;
	}
	public void setUsageDateGroup(String usageDateGroup) {
		UsageDateGroup = usageDateGroup;
	}
	
	/**
	 * Declared after the accessors above. Java field order does not affect them, so
	 * getUsageDateGroup and setUsageDateGroup read and write this field.
	 */
	private String UsageDateGroup;
}
