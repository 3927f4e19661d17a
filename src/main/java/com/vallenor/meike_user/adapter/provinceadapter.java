/*
 * Turns Province records into the name array that NumberAdapter draws as wheel rows.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;

import com.vallenor.meike_user.bean.Province;

import java.util.List;

/**
 * The wheel rows of the local address database's Province list.
 */
public class provinceadapter extends NumberAdapter {

	public provinceadapter(Context context, List<Province> list) {
		super(context, names(list));
	}

	/**
	 * Keeps list order, so wheel index i is the list's i-th province.
	 */
	private static String[] names(List<Province> list) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getProvince();
		}
		return names;
	}
}
