/*
 * Message record with an id, source type, content and creation time as strings, plus an int Type
 * that marks it checked (1) or unchecked (0).
 */
package com.vallenor.meike_user.bean;

//消息中心数据的对象
public class MessageBean {
	
	/**
	 * setType stores any int, so these two constants are the only values the class itself defines.
	 */
	public static final int TYPE_CHECKED = 1;
	public static final int TYPE_NOCHECKED = 0;
	
	/**
	 * The fields are public, so code can read or write them directly and skip the accessors.
	 */
	public String Id;
	public String SourceType;
	public String Content;
	public String CreateTimeString;
	/**
	 * A new message starts unchecked (0).
	 */
	public int Type = TYPE_NOCHECKED;
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getSourceType() {
		return SourceType;
	}
	public void setSourceType(String sourceType) {
		SourceType = sourceType;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getCreateTimeString() {
		return CreateTimeString;
	}
	public void setCreateTimeString(String createTimeString) {
		CreateTimeString = createTimeString;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	
	
}
