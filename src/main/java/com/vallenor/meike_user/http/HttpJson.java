/*
 * Turns raw server response strings into the app's bean objects. Each method first parses the text
 * with org.json to pull out one envelope key, usually "Data". It then hands that fragment to Gson
 * with a TypeToken, so list elements come back as the right bean type rather than generic maps.
 * Every exception is caught and dropped, so a failed parse returns the method's starting value: a
 * fresh empty list, or whatever the caller passed in, which may be null. Callers must use the
 * returned value, because a passed list is replaced rather than filled, except in GetEvaluateList.
 */
package com.vallenor.meike_user.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallenor.meike_user.bean.Allevalueate;
import com.vallenor.meike_user.bean.Area;
import com.vallenor.meike_user.bean.Brand;
import com.vallenor.meike_user.bean.CarType;
import com.vallenor.meike_user.bean.Card;
import com.vallenor.meike_user.bean.CardData;
import com.vallenor.meike_user.bean.CardInfo;
import com.vallenor.meike_user.bean.Citys;
import com.vallenor.meike_user.bean.CouponInfo;
import com.vallenor.meike_user.bean.DiscountItem;
import com.vallenor.meike_user.bean.Evaluate;
import com.vallenor.meike_user.bean.Evalueate;
import com.vallenor.meike_user.bean.Notice;
import com.vallenor.meike_user.bean.Product;
import com.vallenor.meike_user.bean.Province;
import com.vallenor.meike_user.bean.Shop;
import com.vallenor.meike_user.bean.ShopData;
import com.vallenor.meike_user.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpJson {

	public static List<Brand> getBrandList(String result) {
		List<Brand> list = new ArrayList<Brand>();
		try {
			Gson gson = new Gson();
			JSONObject js = new JSONObject(result);
			// A "count" of "0" returns the empty list without reading "Data". A response with no
			// "count" key makes getString throw, which also ends in the empty list.
			if (js.getString("count").equals("0")) {
				return list;
			}
			String msg = js.getString("Data");
			// The anonymous TypeToken subclass keeps the generic List<Brand> type at runtime.
			// Passing the plain List class would give Gson no element type to map to Brand.
			list = gson.fromJson(msg, new TypeToken<List<Brand>>() {
			}.getType());
		} catch (Exception e) {}
		return list;
	}

	public static List<CarType> getCarType(final String result) {
		List<CarType> list = new ArrayList<CarType>();
		try {
			Gson gson = new Gson();
			JSONObject js = new JSONObject(result);
			if (js.getString("count").equals("0")) {
				return list;
			}
			String msg = js.getString("Data");
			list = gson.fromJson(msg, new TypeToken<List<CarType>>() {
			}.getType());
		} catch (Exception e) {}
		return list;
	}

	public static List<Shop> getShop(String result, List<Shop> list) {
		try {
			Gson gson = new Gson();
			JSONObject js = new JSONObject(result);
			String msg = js.getString("Data");
			// The list argument is only a fallback. On success it is replaced by a new list from
			// Gson, so the caller's own list object is never filled.
			list = gson.fromJson(msg, new TypeToken<List<Shop>>() {
			}.getType());
		} catch (Exception e) {}
		return list;
	}

	public static ShopData getShopData(String result, ShopData data) {
		try {
			JSONObject js = new JSONObject(result);
			String msg = js.getString("Data");
			Gson gson = new Gson();
			data = gson.fromJson(msg, ShopData.class);
		} catch (Exception e) {}
		return data;
	}

	public static List<Evaluate> ShopCommentList(String result, List<Evaluate> data) {
		try {
			JSONObject js = new JSONObject(result);
			String msg = js.getString("Data");
			Gson gson = new Gson();
			data = gson.fromJson(msg, new TypeToken<List<Evaluate>>() {
			}.getType());
		} catch (Exception e) {}
		return data;
	}

	public static List<Notice> ShopNotice(String result, List<Notice> data) {
		try {
			JSONObject js = new JSONObject(result);
			String msg = js.getString("Data");
			Gson gson = new Gson();
			data = gson.fromJson(msg, new TypeToken<List<Notice>>() {
			}.getType());
		} catch (Exception e) {}
		return data;
	}

	/**
	 * 购买卡劵
	 */
	public static CardData BuyCombo(String result) {
		// Fields are set one at a time, so a failure partway through returns a partly filled
		// CardData. For example, CardName may be set while SalPrice is not.
		CardData data = new CardData();
		List<DiscountItem> list = new ArrayList<DiscountItem>();
		try {
			Gson gson = new Gson();

			JSONObject js = new JSONObject(result);
			String msg = js.getString("Data");

			// Here "Data" is an object rather than an array, so its string form is parsed again to
			// read its individual keys.
			JSONObject j = new JSONObject(msg);
			data.setCardName(j.getString("CardName"));
			data.setSalPrice(j.getString("SalPrice"));
			String DiscountItem = j.getString("DiscountItem");
			list = gson.fromJson(DiscountItem, new TypeToken<List<DiscountItem>>() {
			}.getType());
			data.setItem(list);
		} catch (Exception e) {}
		return data;
	}

	public static List<Card> GetCardType(List<Card> list, String result) {
		try {
			JSONObject js = new JSONObject(result);
			String msg = js.getString("Data");
			Gson gson = new Gson();
			list = gson.fromJson(msg, new TypeToken<List<Card>>() {
			}.getType());
		} catch (Exception e) {}
		return list;
	}

	public static List<Product> GoodsList(List<Product> data, String result) {
		try {
			JSONObject js = new JSONObject(result);
			String msg = js.getString("Data");
			Gson gson = new Gson();
			data = gson.fromJson(msg, new TypeToken<List<Product>>() {
			}.getType());
		} catch (Exception e) {}
		return data;
	}

	public static List<CouponInfo> CouponList(List<CouponInfo> list, String result) {
		try {
			JSONObject js = new JSONObject(result);
			// This response carries its coupon array under "msg" instead of "Data", so the key the
			// other methods use would not find it.
			String msg = js.getString("msg");
			Gson gson = new Gson();
			list = gson.fromJson(msg, new TypeToken<List<CouponInfo>>() {
			}.getType());
		} catch (Exception e) {}
		return list;
	}

	public static List<CardInfo> UserCardList(List<CardInfo> data, String result) {
		try {
			JSONObject js = new JSONObject(result);
			String msg = js.getString("Data");
			Gson gson = new Gson();
			data = gson.fromJson(msg, new TypeToken<List<CardInfo>>() {
			}.getType());
		} catch (Exception e) {}
		return data;
	}

	public static UserInfo AccountInfo(String result, UserInfo userinfo) {
		try {
			JSONObject js = new JSONObject(result);
			String msg = js.getString("Data");
			Gson gson = new Gson();
			userinfo = gson.fromJson(msg, UserInfo.class);
		} catch (Exception e) {}
		return userinfo;
	}

	/**
	 * 获取省
	 */
	public static List<Province> GetProvincesList(String result, List<Province> province) {
		try {
			JSONObject js = new JSONObject(result);
			String msg = js.getString("Data");
			Gson gson = new Gson();
			province = gson.fromJson(msg, new TypeToken<List<Province>>() {
			}.getType());
		} catch (Exception e) {}
		return province;
	}

	/**
	 * 市
	 */
	public static List<Citys> GetCityList(String result, List<Citys> citys) {
		try {
			JSONObject js = new JSONObject(result);
			String msg = js.getString("Data");
			Gson gson = new Gson();
			citys = gson.fromJson(msg, new TypeToken<List<Citys>>() {
			}.getType());
		} catch (Exception e) {}
		return citys;
	}

	public static List<Area> GetArealistList(String result, List<Area> areas) {
		try {
			JSONObject js = new JSONObject(result);
			String msg = js.getString("Data");
			Gson gson = new Gson();
			areas = gson.fromJson(msg, new TypeToken<List<Area>>() {
			}.getType());
		} catch (Exception e) {}
		return areas;
	}

	public static List<Allevalueate> GetEvaluateList(String result, List<Allevalueate> data) {
		try {
			JSONObject js = new JSONObject(result);
			// Data is read as an array of star groups, each holding a StarNum and its own nested
			// List of reviews.
			JSONArray array = js.getJSONArray("Data");

			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				JSONObject j = (JSONObject) array.get(i);
				Allevalueate eva = new Allevalueate();
				int StarNum = j.getInt("StarNum");
				eva.setStarNum(StarNum);

				String msg = j.getString("List");
				List<Evalueate> list = gson.fromJson(msg, new TypeToken<List<Evalueate>>() {
				}.getType());
				eva.setList(list);
				// Unlike the other methods, results are appended to the caller's list, so data
				// must not be null and its existing entries are kept. If the second element fails,
				// the first group stays added and the rest are skipped.
				data.add(eva);
			}
		} catch (Exception e) {}
		return data;
	}
}
