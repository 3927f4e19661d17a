package com.vallenor.meike_user.bean;

/**
 * One shop notice, read by Gson from the ShopNotice reply.
 */
public class Notice {
	private String MsgTitle;
	private String MsgContent;
	private String MsgTime;

	public String getMsgTitle() {
		return MsgTitle;
	}
	public String getMsgContent() {
		return MsgContent;
	}
	public String getMsgTime() {
		return MsgTime;
	}
}
