package com.vallenor.meike_user.bean;

/**
 * One product of the GoodsList reply, read by Gson.
 */
public class Product {
	private String GoodsName;
	private String GoodsPrice;
	private String GoodsDetail;
	private String GoodsImg;

	public String getGoodsName() {
		return GoodsName;
	}
	public String getGoodsPrice() {
		return GoodsPrice;
	}
	public String getGoodsDetail() {
		return GoodsDetail;
	}
	public String getGoodsImg() {
		return GoodsImg;
	}
}
