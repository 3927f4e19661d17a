/*
 * The constructor fixes only the channel and the amount; every other value stays null or zero
 * until its setter runs, and with no getters the values leave the object only when its fields are
 * serialized.
 */
package com.vallenor.meike_user.bean;

/**
 * A charge request for the payment component; Gson turns its fields into the request's keys.
 */
public class PaymentRequest {
	/**
	 * With Gson's default naming each key is the field name as written, so Id goes out capitalized
	 * and client_ip and order_no keep their underscores.
	 */
	private String Id;
	private int type;
	private float amount;
	private String body;
	private String channel;
	private String client_ip;
	private String currency;
	private String order_no;
	private String subject;

	public PaymentRequest(String channel, float amount) {
		this.channel = channel;
		this.amount = amount;
	}

	public void setId(String id) {
		Id = id;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setAmount(float amount) {
		this.amount = amount;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public void setClient_ip(String client_ip) {
		this.client_ip = client_ip;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
}
