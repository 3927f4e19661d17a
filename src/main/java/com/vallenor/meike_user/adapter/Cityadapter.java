package com.vallenor.meike_user.adapter;

import android.content.Context;

import com.vallenor.meike_user.bean.Citys;

import java.util.List;

/**
 * The wheel rows of the local address database's Citys list.
 */
public class Cityadapter extends NumberAdapter {

	public Cityadapter(Context context, List<Citys> list) {
		super(context, names(list));
	}

	private static String[] names(List<Citys> list) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getCity();
		}
		return names;
	}
}
