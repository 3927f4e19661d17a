/*
 * Serializable card option: type id, type name and charge amount as strings, plus a choose flag
 * that tracks whether the option is selected.
 */
package com.vallenor.meike_user.bean;

import java.io.Serializable;

public class Card implements Serializable{
	
	/**
	 * The two values defined for choose; setChoose stores any int as given.
	 */
	public static final int TYPE_UNCHOSE = 0;
	public static final int TYPE_CHOSE = 1;
	
	private String CardTypeId;
	private String CardTypeName;
	/**
	 * Kept as a string, so it must be parsed before any arithmetic.
	 */
	private String ChargeAmt;
	/**
	 * A new Card starts unselected (0).
	 */
	private int choose = TYPE_UNCHOSE;
	
	public String getCardTypeId() {
		return CardTypeId;
	}

	public void setCardTypeId(String cardTypeId) {
		CardTypeId = cardTypeId;
	}

	public String getCardTypeName() {
		return CardTypeName;
	}

	public void setCardTypeName(String cardTypeName) {
		CardTypeName = cardTypeName;
	}

	public String getChargeAmt() {
		return ChargeAmt;
	}

	public void setChargeAmt(String chargeAmt) {
		ChargeAmt = chargeAmt;
	}

	public int getChoose() {
		return choose;
	}

	public void setChoose(int choose) {
		this.choose = choose;
	}

}
