/*
 * Holds one shop's details from the server's shop-detail response. HttpJson.getShopData fills it
 * with Gson from the "Data" object, and the app reads it back through plain getters and setters.
 * Gson matches JSON keys to the field names exactly, so capitalized names such as ShopId must stay
 * spelled as the server sends them; a renamed field is silently left unset. Keys missing from the
 * response leave their field at null or 0. Implementing Serializable lets a whole instance be
 * written with Java serialization.
 */
package com.vallenor.meike_user.bean;

import java.io.Serializable;

public class ShopData implements Serializable {

	/**
	 * The three flags here are ints, so Gson needs numeric JSON values for them. A non-numeric
	 * string makes fromJson throw; getShopData swallows that and returns the caller's fallback
	 * object instead.
	 */
	private int IsPersonal;
	private int IsEnterprise;
	private int IsBail;
	/**
	 * Unlike the int flags above, this count and the membership flag below keep the raw strings
	 * the server sends. Callers must parse them before doing arithmetic or numeric comparisons.
	 */
	private String ShopCommentCount;
	private String IsMember;
	private String ShopLandLibrary;
	private String ShopForeignCar;
	private String ShopGeneralt;
    private String ShopId;
    private String ShopName;
    private String ShopImg;
    private String NewNotice;//最新通知
    private String ShopLabel;//店铺标签
    private String ShopTel;//店铺电话
    private String ShopAddress;
    private String BusinessHours;
    /**
     * Coordinates are stored as text, not numbers. Code that places the shop on a map must parse
     * both and handle null when the response omitted them.
     */
    private String ShopLongitudeG;
    private String ShopLatitudeG;
    /**
     * Status defaults to 0 when the response has no Status key, so a real 0 cannot be told apart
     * from a missing value.
     */
    private int Status;
    private String  RecommendLabel;
    private String IsShareVip;
    
	public int getIsPersonal() {
		return IsPersonal;
	}
	public void setIsPersonal(int isPersonal) {
		IsPersonal = isPersonal;
	}
	public int getIsEnterprise() {
		return IsEnterprise;
	}
	public void setIsEnterprise(int isEnterprise) {
		IsEnterprise = isEnterprise;
	}
	public int getIsBail() {
		return IsBail;
	}
	public void setIsBail(int isBail) {
		IsBail = isBail;
	}
	public String getShopCommentCount() {
		return ShopCommentCount;
	}
	public void setShopCommentCount(String shopCommentCount) {
		ShopCommentCount = shopCommentCount;
	}
	public String getIsMember() {
		return IsMember;
	}
	public void setIsMember(String isMember) {
		IsMember = isMember;
	}
	public String getShopLandLibrary() {
		return ShopLandLibrary;
	}
	public void setShopLandLibrary(String shopLandLibrary) {
		ShopLandLibrary = shopLandLibrary;
	}
	public String getShopForeignCar() {
		return ShopForeignCar;
	}
	public void setShopForeignCar(String shopForeignCar) {
		ShopForeignCar = shopForeignCar;
	}
	public String getShopGeneralt() {
		return ShopGeneralt;
	}
	public void setShopGeneralt(String shopGeneralt) {
		ShopGeneralt = shopGeneralt;
	}
	public String getShopId() {
		return ShopId;
	}
	public void setShopId(String shopId) {
		ShopId = shopId;
	}
	public String getShopName() {
		return ShopName;
	}
	public void setShopName(String shopName) {
		ShopName = shopName;
	}
	public String getShopImg() {
		return ShopImg;
	}
	public void setShopImg(String shopImg) {
		ShopImg = shopImg;
	}
	public String getNewNotice() {
		return NewNotice;
	}
	public void setNewNotice(String newNotice) {
		NewNotice = newNotice;
	}
	public String getShopLabel() {
		return ShopLabel;
	}
	public void setShopLabel(String shopLabel) {
		ShopLabel = shopLabel;
	}
	public String getShopTel() {
		return ShopTel;
	}
	public void setShopTel(String shopTel) {
		ShopTel = shopTel;
	}
	public String getShopAddress() {
		return ShopAddress;
	}
	public void setShopAddress(String shopAddress) {
		ShopAddress = shopAddress;
	}
	public String getBusinessHours() {
		return BusinessHours;
	}
	public void setBusinessHours(String businessHours) {
		BusinessHours = businessHours;
	}
	public String getShopLongitudeG() {
		return ShopLongitudeG;
	}
	public void setShopLongitudeG(String shopLongitudeG) {
		ShopLongitudeG = shopLongitudeG;
	}
	public String getShopLatitudeG() {
		return ShopLatitudeG;
	}
	public void setShopLatitudeG(String shopLatitudeG) {
		ShopLatitudeG = shopLatitudeG;
	}
	public String getRecommendLabel() {
		return RecommendLabel;
	}
	public void setRecommendLabel(String recommendLabel) {
		RecommendLabel = recommendLabel;
	}
	public String getIsShareVip() {
		return IsShareVip;
	}
	public void setIsShareVip(String isShareVip) {
		IsShareVip = isShareVip;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	
}
