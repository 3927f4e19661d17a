package com.vallenor.meike_user.bean;

/**
 * One shop of the ShopList reply's "Data" array, read by Gson. The keys it shares with the shop
 * detail come from ShopData; away and select are kept on the client only.
 */
public class Shop extends ShopData {

	private String Station;
	private String StopStartDate;
	private String StopEndDate;
	private String IsCoinPay;
	private int ShopKey;
	private transient double away;
	private transient boolean select;

	public String getStation() {
		return Station;
	}
	public String getStopStartDate() {
		return StopStartDate;
	}
	public String getStopEndDate() {
		return StopEndDate;
	}
	public String getIsCoinPay() {
		return IsCoinPay;
	}
	public int getShopKey() {
		return ShopKey;
	}
	/**
	 * The share flag is the IsShareVip key under a second name.
	 */
	public String getShareVip() {
		return getIsShareVip();
	}
	public double getAway() {
		return away;
	}
	public void setAway(double away) {
		this.away = away;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
}
