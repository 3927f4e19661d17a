/*
 * Recharge price option: an id string, a recharge amount and a give amount as ints, and a choose
 * flag for selection state.
 */
package com.vallenor.meike_user.bean;

//充值价格列表
public class ChargePriceInfo {
	
	/**
	 * The two values defined for choose; setChoose stores any int as given.
	 */
	public static final int TYPE_UNCHOSE = 0;
	public static final int TYPE_CHOSE = 1;
	
	private String RsId;
	/**
	 * Both amounts are primitive ints, so unset values read as 0.
	 */
	private int RsRechargeAmt; 
	private int RsGiveAmt;
	private int choose = TYPE_UNCHOSE;

	
	public int getChoose() {
		return choose;
	}
	public void setChoose(int choose) {
		this.choose = choose;
	}
	public String getRsId() {
		return RsId;
	}
	public void setRsId(String rsId) {
		RsId = rsId;
	}
	
	public int getRsRechargeAmt() {
		return RsRechargeAmt;
	}
	public void setRsRechargeAmt(int rsRechargeAmt) {
		RsRechargeAmt = rsRechargeAmt;
	}

	public int getRsGiveAmt() {
		return RsGiveAmt;
	}
	public void setRsGiveAmt(int rsGiveAmt) {
		RsGiveAmt = rsGiveAmt;
	}
}
