package com.vallenor.meike_user.utils;

import com.vallenor.meike_user.bean.CouponInfo;

/**
 * Told the coupon chosen in a coupon picker.
 */
public interface ServicePriceInterface {
	void change(CouponInfo info);
}
