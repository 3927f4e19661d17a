/*
 * Order summary with id, service name, place time and price as strings, and order status, pay
 * status and order type as ints. The class does not define what the int codes mean.
 */
package com.vallenor.meike_user.bean;

//订单信息实体类
public class OrderInfo {
       private String OrderId;
       private String ServiceName;
       private String PlaceTime;
       /**
        * The price is a string and needs parsing before arithmetic.
        */
       private String OrderPrice;
       /**
        * Primitive ints, so any of these three that was never set reads as 0.
        */
       private int OrderStatus;
       private int  PayStatus;
       private int OrderType;
	public String getOrderId() {
		return OrderId;
	}
	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
	public String getServiceName() {
		return ServiceName;
	}
	public void setServiceName(String serviceName) {
		ServiceName = serviceName;
	}
	public String getPlaceTime() {
		return PlaceTime;
	}
	public void setPlaceTime(String placeTime) {
		PlaceTime = placeTime;
	}
	public String getOrderPrice() {
		return OrderPrice;
	}
	public void setOrderPrice(String orderPrice) {
		OrderPrice = orderPrice;
	}
	public int getOrderStatus() {
		return OrderStatus;
	}
	public void setOrderStatus(int orderStatus) {
		OrderStatus = orderStatus;
	}
	public int getPayStatus() {
		return PayStatus;
	}
	public void setPayStatus(int payStatus) {
		PayStatus = payStatus;
	}
	public int getOrderType() {
		return OrderType;
	}
	public void setOrderType(int orderType) {
		OrderType = orderType;
	}
       
	
       
}
