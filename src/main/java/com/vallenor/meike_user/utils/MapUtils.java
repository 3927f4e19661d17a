package com.vallenor.meike_user.utils;

import com.vallenor.meike_user.bean.Shop;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapUtils {

	/**
	 * The distance in kilometres between two points, rounded to two decimals.
	 */
	public static double getShortestDistance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double km = 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return Math.round(km * 100) / 100.0;
	}

	/**
	 * Sorts the shops in place, nearest first, and returns the same list.
	 */
	public static List<Shop> sortByDistance(List<Shop> list) {
		Collections.sort(list, new Comparator<Shop>() {
			public int compare(Shop a, Shop b) {
				return Double.compare(a.getAway(), b.getAway());
			}
		});
		return list;
	}
}
