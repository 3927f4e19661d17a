/*
 * Carries the signed-in user's account profile. HttpJson.AccountInfo fills it with Gson from the
 * response's "Data" object, matching JSON keys to these exact field names.
 */
package com.vallenor.meike_user.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private String IsModifyPhone;
	/**
	 * Sex is numeric, and a missing key leaves it at 0.
	 */
	private int Sex;
	private String Birthday;
	/**
	 * IsCar is a boolean, so Gson expects JSON true or false here. Its getter is named isIsCar
	 * because of the field name.
	 */
	private boolean IsCar;
	private String UserName;//用户名
	private String Nickname;//昵称
	private String UserTel;//手机号
	private String UserAvatar;//头像
	/**
	 * Coin and the two counts below are kept as the strings sent. They can be shown as they are,
	 * but arithmetic needs them parsed first.
	 */
	private String Coin;
	private String CardCount;//我的卡劵
	private String CouponCount;
	
	public String getIsModifyPhone() {
		return IsModifyPhone;
	}
	public void setIsModifyPhone(String isModifyPhone) {
		IsModifyPhone = isModifyPhone;
	}
	public int getSex() {
		return Sex;
	}
	public void setSex(int sex) {
		Sex = sex;
	}
	public String getBirthday() {
		return Birthday;
	}
	public void setBirthday(String birthday) {
		Birthday = birthday;
	}
	public boolean isIsCar() {
		return IsCar;
	}
	public void setIsCar(boolean isCar) {
		IsCar = isCar;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getNickname() {
		return Nickname;
	}
	public void setNickname(String nickname) {
		Nickname = nickname;
	}
	public String getUserTel() {
		return UserTel;
	}
	public void setUserTel(String userTel) {
		UserTel = userTel;
	}
	public String getUserAvatar() {
		return UserAvatar;
	}
	public void setUserAvatar(String userAvatar) {
		UserAvatar = userAvatar;
	}
	public String getCoin() {
		return Coin;
	}
	public void setCoin(String coin) {
		Coin = coin;
	}
	
	public String getCardCount() {
		return CardCount;
	}
	public void setCardCount(String cardCount) {
		CardCount = cardCount;
	}
	public String getCouponCount() {
		return CouponCount;
	}
	public void setCouponCount(String couponCount) {
		CouponCount = couponCount;
	}
	
   
    
}
