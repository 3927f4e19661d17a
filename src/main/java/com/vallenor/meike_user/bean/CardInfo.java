/*
 * Holds one card's id, name, brand and balance as strings.
 */
package com.vallenor.meike_user.bean;

/**
 * One card of the user's card list, read by Gson from "Data".
 */
public class CardInfo {
	private String CardId;
	private String CardName;
	private String Brand;
	/**
	 * The balance is kept as text, so it is shown exactly as received rather than formatted as a
	 * number.
	 */
	private String Blance;

	public String getCardId() {
		return CardId;
	}
	public void setCardId(String cardId) {
		CardId = cardId;
	}
	public String getCardName() {
		return CardName;
	}
	public void setCardName(String cardName) {
		CardName = cardName;
	}
	public String getBrand() {
		return Brand;
	}
	public void setBrand(String brand) {
		Brand = brand;
	}
	public String getBlance() {
		return Blance;
	}
	public void setBlance(String blance) {
		Blance = blance;
	}
}
