/*
 * Serializable carrier for a chosen card's name, sale price and discount text, plus a list of
 * DiscountItem entries. Everything is set through setters.
 */
package com.vallenor.meike_user.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//用于选择办卡后跳转时的数据提交
public class CardData implements Serializable {
	private String DiscountItem;						// 优惠项目
	private String CardName;								// 卡名
	private String SalPrice;								// 售价
	/**
	 * Starts as an empty list, so getItem returns a usable list until setItem is called. setItem
	 * replaces the reference rather than copying the list.
	 */
	private List<DiscountItem> item = new ArrayList<DiscountItem>();		// 用于存放打折项目

	public String getDiscountItem() {
		return DiscountItem;
	}
	public void setDiscountItem(String discountItem) {
		DiscountItem = discountItem;
	}
	public String getCardName() {
		return CardName;
	}
	public void setCardName(String cardName) {
		CardName = cardName;
	}
	public String getSalPrice() {
		return SalPrice;
	}
	public void setSalPrice(String salPrice) {
		SalPrice = salPrice;
	}
	public List<DiscountItem> getItem() {
		return item;
	}
	public void setItem(List<DiscountItem> item) {
		this.item = item;
	}

}
