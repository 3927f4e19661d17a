package com.vallenor.meike_user.bean;

/**
 * A pushed message: its source (1 order, 2 spending) and text.
 */
public class PushMessageCenter {
	private int SourceType;
	private String Content;

	public int getSourceType() {
		return SourceType;
	}
	public String getContent() {
		return Content;
	}
}
