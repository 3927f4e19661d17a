package com.vallenor.meike_user.adapter;

import android.content.Context;

import com.vallenor.meike_user.bean.Area;

import java.util.List;

/**
 * The wheel rows of the local address database's Area list.
 */
public class Areaadapter extends NumberAdapter {

	public Areaadapter(Context context, List<Area> list) {
		super(context, names(list));
	}

	private static String[] names(List<Area> list) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getArea();
		}
		return names;
	}
}
