/*
 * Holds a message title and body as two strings, each null until set.
 */
package com.vallenor.meike_user.bean;

//消息标题与内容
public class MessageInfo {
       private String MsgTitle;
       private String MsgConent;
       
	public String getMsgTitle() {
		return MsgTitle;
	}
	public void setMsgTitle(String msgTitle) {
		MsgTitle = msgTitle;
	}
	public String getMsgConent() {
		return MsgConent;
	}
	public void setMsgConent(String msgConent) {
		MsgConent = msgConent;
	}

       
}
