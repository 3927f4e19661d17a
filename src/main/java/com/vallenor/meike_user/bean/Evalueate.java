package com.vallenor.meike_user.bean;

import java.io.Serializable;

/**
 * A tag that can be ticked: shop tags in a review, feedback tags in a complaint.
 */
public class Evalueate implements Serializable {
	public static final int CHECK_FALSE = 0;
	public static final int CHECK_TRUE = 1;

	private String Id;
	private String Content;
	private int check = CHECK_FALSE;

	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public int getCheck() {
		return check;
	}
	public void setCheck(int check) {
		this.check = check;
	}
}
