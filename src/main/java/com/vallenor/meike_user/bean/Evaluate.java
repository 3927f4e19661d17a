package com.vallenor.meike_user.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One review of a shop, read by Gson from the ShopCommentList reply; Contens collects its tags.
 */
public class Evaluate {
	private String NickName;
	private String Content;
	private String CreateTime;
	private float StarNum;
	private List<String> Contens = new ArrayList<String>();

	public String getNickName() {
		return NickName;
	}
	public String getContent() {
		return Content;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public float getStarNum() {
		return StarNum;
	}
	public List<String> getContens() {
		return Contens;
	}
}
