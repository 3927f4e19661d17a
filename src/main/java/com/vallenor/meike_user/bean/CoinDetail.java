/*
 * Keeps every value as a String, the balance and creation time included, so a caller that adds
 * balances or sorts by time must parse the text itself; nothing has a default, so an unset value
 * reads as null.
 */
package com.vallenor.meike_user.bean;

/**
 * One line of the coin history.
 */
public class CoinDetail {
	private String ServiceName;
	private String ShopName;
	private String Balance;
	private String CreateTime;
	private String Type;

	public String getServiceName() {
		return ServiceName;
	}
	public void setServiceName(String serviceName) {
		ServiceName = serviceName;
	}
	public String getShopName() {
		return ShopName;
	}
	public void setShopName(String shopName) {
		ShopName = shopName;
	}
	public String getBalance() {
		return Balance;
	}
	public void setBalance(String balance) {
		Balance = balance;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
}
