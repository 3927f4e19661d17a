package com.vallenor.meike_user.bean;

/**
 * A shop's event; no member of it is read.
 */
public class ShopEventBean {
}
