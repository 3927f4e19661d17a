/*
 * Every public method names one server method and builds its body, either handing a ready
 * JSONObject through or pairing keys and values with the varargs post, and all of them end in
 * post(String, JSONObject), which does the one HTTP round trip. Calls block until a reply or a
 * timeout, so on Android they must run off the main thread. The address is read again on every
 * call, so a changed property affects the next request.
 */
package com.vallenor.meike_user.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls to the app's server. Each posts its values as JSON to
 * server/CustomerClientApi/MethodName and returns the reply text, or the markers ToastUtil reads:
 * "neterr" when the server cannot be reached, "geterr" when it answers with an error status and
 * "null" when it answers nothing.
 */
public class WebResponse {

	/**
	 * The server's address: the system property server.url.
	 */
	public static String url() {
		// When the property is unset, the built-in default is returned.
		return System.getProperty("server.url", "https://clientapi.example");
	}

	static String post(String method, JSONObject json) {
		try {
			// E.g. method "ShopList" posts to url() + "/CustomerClientApi/ShopList"; the name is
			// not encoded, so it must be URL-safe.
			HttpURLConnection conn = (HttpURLConnection) new URL(url() + "/CustomerClientApi/" + method).openConnection();
			// Up to 10 s to connect and 20 s per read; running out of either throws and ends as
			// "neterr".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Output and POST must be set before getOutputStream, which opens the connection and
			// sends the body.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			// The JSON text goes out in UTF-8, matching the charset the header names.
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, other 2xx codes included, gives "geterr" without reading
			// the body.
			if (conn.getResponseCode() != 200) {
				return "geterr";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Bytes are gathered raw and decoded once at the end, so a multi-byte UTF-8 char split
			// across two reads still decodes whole; read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			String reply = body.toString("UTF-8");
			// An empty body becomes the text "null" rather than an empty string.
			return reply.length() == 0 ? "null" : reply;
		} catch (Exception e) {
			// A bad address, a refused connection, a timeout or an I/O failure all collapse into
			// "neterr"; the cause is not kept.
			return "neterr";
		}
	}

	/**
	 * Arguments alternate key, value, key, value; e.g. ("ShopId", "12") gives {"ShopId":"12"}. The
	 * count must be even, since an odd count reads past the end and throws
	 * ArrayIndexOutOfBoundsException, which the catch here does not cover.
	 */
	static String post(String method, String... keysAndValues) {
		JSONObject json = new JSONObject();
		// The try wraps the whole loop, so if one put throws, the pairs after it are dropped and
		// the object built so far is still posted.
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
		}
		return post(method, json);
	}

	/**
	 * Puts one value under one key, e.g. wrap("List", array) gives {"List": [...]}; if the put
	 * fails, an empty object is returned.
	 */
	static JSONObject wrap(String key, Object value) {
		JSONObject json = new JSONObject();
		try {
			json.put(key, value);
		} catch (JSONException e) {
		}
		return json;
	}

	/**
	 * The JSON-taking wrappers post the caller's object unchanged, so its keys must already be the
	 * ones the server method expects.
	 */
	public static String BindClient(JSONObject json, Context context) {
		return post("BindClient", json);
	}

	/**
	 * The user id forms the whole body as its only key.
	 */
	public static String ShopList(String UserId, Context context) {
		return post("ShopList", "UserId", UserId);
	}

	/**
	 * Numbers go out as JSON strings through "" + value, e.g. longitude 116.4 as "116.4" and type
	 * 2 as "2".
	 */
	public static String AddTrack(double longitude, double latitude, String UserId, Context context, int type) {
		return post("AddTrack", "Longitude", "" + longitude, "Latitude", "" + latitude, "UserId", UserId, "Type", "" + type);
	}

	public static String AccountInfo(JSONObject json, Context context) {
		return post("AccountInfo", json);
	}

	public static String CarAuthProcess(Context context, JSONObject json) {
		return post("CarAuthProcess", json);
	}

	/**
	 * The avatar string is sent as given; no encoding or resizing happens here.
	 */
	public static String ChangeAvatar(String UserId, String UserAvatar, Context context) {
		return post("ChangeAvatar", "UserId", UserId, "UserAvatar", UserAvatar);
	}

	public static String ChangeNickname(JSONObject json, Context context) {
		return post("ChangeNickname", json);
	}

	public static String ChangePushStatus(JSONObject json, Context context) {
		return post("ChangePushStatus", json);
	}

	public static String ChangeTelNum(JSONObject json, Context context) {
		return post("ChangeTelNum", json);
	}

	public static String Complain(JSONObject json, Context context) {
		return post("Complain", json);
	}

	/**
	 * The array is nested under "List" because the body posted is always a JSON object.
	 */
	public static String DelPushMessages(JSONArray array, Context context) {
		return post("DelPushMessages", wrap("List", array));
	}

	public static String DelPushMsg(JSONObject json, Context context) {
		return post("DelPushMsg", json);
	}

	public static String DelayAppointmentv(JSONObject json, Context context) {
		return post("DelayAppointmentv", json);
	}

	/**
	 * The sex code goes out as text, e.g. 1 as "1".
	 */
	public static String EditUserSex(int Sex, String UserId, Context context) {
		return post("EditUserSex", "Sex", "" + Sex, "UserId", UserId);
	}

	public static String ForgotPassword(JSONObject json, Context context) {
		return post("ForgotPassword", json);
	}

	public static String GetAuthCode(JSONObject json, Context context) {
		return post("GetAuthCode", json);
	}

	/**
	 * Some wrappers take the context first and others last, so each call site must follow its own
	 * signature.
	 */
	public static String GetBalanceListByCustId(Context context, JSONObject json) {
		return post("GetBalanceListByCustId", json);
	}

	public static String GetCardType(String ShopId, Context context) {
		return post("GetCardType", "ShopId", ShopId);
	}

	public static String GetComplainDetail(JSONObject json, Context context) {
		return post("GetComplainDetail", json);
	}

	public static String GetCustCouponAllList(Context context, JSONObject json) {
		return post("GetCustCouponAllList", json);
	}

	public static String GetCustCouponList(JSONObject json, Context context) {
		return post("GetCustCouponList", json);
	}

	public static String GetFeedbackTags(JSONObject json, Context context) {
		return post("GetFeedbackTags", json);
	}

	public static String GetOrderState(JSONObject json, Context context) {
		return post("GetOrderState", json);
	}

	public static String GetPushRecord(JSONObject json, Context context) {
		return post("GetPushRecord", json);
	}

	public static String GetPushStatus(JSONObject json, Context context) {
		return post("GetPushStatus", json);
	}

	public static String GetRetCode(JSONObject json, Context context) {
		return post("GetRetCode", json);
	}

	public static String GetShopCommentSummary(String ShopId, Context context) {
		return post("GetShopCommentSummary", "ShopId", ShopId);
	}

	public static String GetShopTags(JSONObject json, Context context) {
		return post("GetShopTags", json);
	}

	public static String GetVerificationCodeLoad(JSONObject json, Context context) {
		return post("GetVerificationCodeLoad", json);
	}

	public static String GetWaitCat(Context context, JSONObject json) {
		return post("GetWaitCat", json);
	}

	/**
	 * Paging goes out as strings, e.g. page 1 of size 10 as {"PageIndex":"1","PageSize":"10"}.
	 */
	public static String GoodsList(Context context, int PageIndex, int PageSize) {
		return post("GoodsList", "PageIndex", "" + PageIndex, "PageSize", "" + PageSize);
	}

	public static String IsCarNoExist(Context context, JSONObject json) {
		return post("IsCarNoExist", json);
	}

	public static String OrderDetail(JSONObject json, Context context) {
		return post("OrderDetail", json);
	}

	public static String OrderList(JSONObject json, Context context) {
		return post("OrderList", json);
	}

	public static String RemarkOrder(JSONObject json, Context context) {
		return post("RemarkOrder", json);
	}

	/**
	 * Four keys; Level, like the page values, is sent as text.
	 */
	public static String ShopCommentList(String ShopId, int PageIndex, int PageSize, Context context, int Level) {
		return post("ShopCommentList", "ShopId", ShopId, "PageIndex", "" + PageIndex, "PageSize", "" + PageSize, "Level", "" + Level);
	}

	public static String ShopData(String ShopId, Context context) {
		return post("ShopData", "ShopId", ShopId);
	}

	/**
	 * The context sits between the shop id and the paging values, unlike in ShopCommentList, so
	 * arguments must be passed in this order.
	 */
	public static String ShopNotice(String ShopId, Context context, int PageIndex, int PageSize) {
		return post("ShopNotice", "ShopId", ShopId, "PageIndex", "" + PageIndex, "PageSize", "" + PageSize);
	}

	public static String UpdateAppointModel(JSONObject json, Context context) {
		return post("UpdateAppointModel", json);
	}

	public static String UpdateMemberRecord(JSONObject json, Context context) {
		return post("UpdateMemberRecord", json);
	}

	public static String UpdateVipState(JSONObject json, Context context) {
		return post("UpdateVipState", json);
	}

	public static String UsageRecord(JSONObject json, Context context) {
		return post("UsageRecord", json);
	}

	public static String VerificationCodeLoad(JSONObject json, Context context) {
		return post("VerificationCodeLoad", json);
	}

	public static String WeChatRegister(Context context, JSONObject json) {
		return post("WeChatRegister", json);
	}

	public static String findUser(JSONObject json, Context context) {
		return post("findUser", json);
	}

	public static String getAddAddress(Context context, JSONObject json) {
		return post("getAddAddress", json);
	}

	public static String getAddCar(Context context, JSONObject json) {
		return post("getAddCar", json);
	}

	public static String getAddress(Context context, JSONObject json) {
		return post("getAddress", json);
	}

	public static String getAllService(Context context, JSONObject json) {
		return post("getAllService", json);
	}

	public static String getAppointmentOrder(Context context, JSONObject json) {
		return post("getAppointmentOrder", json);
	}

	/**
	 * With no pairs the loop does nothing, and the body is the empty object {}.
	 */
	public static String getBrand(Context context) {
		return post("getBrand");
	}

	public static String getCarGarage(Context context, JSONObject json) {
		return post("getCarGarage", json);
	}

	public static String getCardBanlance(Context context, JSONObject json) {
		return post("getCardBanlance", json);
	}

	public static String getCardRecharge(Context context, JSONObject json) {
		return post("getCardRecharge", json);
	}

	public static String getChargePrice(JSONObject json, Context context) {
		return post("getChargePrice", json);
	}

	public static String getDelAddress(Context context, JSONObject json) {
		return post("getDelAddress", json);
	}

	public static String getDelCar(Context context, JSONObject json) {
		return post("getDelCar", json);
	}

	public static String getEditAddress(Context context, JSONObject json) {
		return post("getEditAddress", json);
	}

	public static String getEditCar(Context context, JSONObject json) {
		return post("getEditCar", json);
	}

	public static String getHotActivity(Context context, JSONObject json) {
		return post("getHotActivity", json);
	}

	public static String getMessageList(Context context, JSONObject json) {
		return post("getMessageList", json);
	}

	/**
	 * The int brand id is sent as text, e.g. 7 as "7".
	 */
	public static String getModels(int BrandId, Context context) {
		return post("getModels", "BrandId", "" + BrandId);
	}

	public static String getOpenCard(JSONObject json, Context context) {
		return post("getOpenCard", json);
	}

	public static String getPayInfo(JSONObject json, Context context) {
		return post("getPayInfo", json);
	}

	public static String getSendAdvice(Context context, JSONObject json) {
		return post("getSendAdvice", json);
	}

	public static String getServiceDetail(Context context, JSONObject json) {
		return post("getServiceDetail", json);
	}

	public static String getServicePrice(Context context, JSONObject json) {
		return post("getServicePrice", json);
	}

	public static String getSetDefault(Context context, JSONObject json) {
		return post("getSetDefault", json);
	}

	public static String getSetDefaultAddress(Context context, JSONObject json) {
		return post("getSetDefaultAddress", json);
	}

	public static String getTopService(Context context, JSONObject json) {
		return post("getTopService", json);
	}

	public static String getUserCardList(Context context, JSONObject json) {
		return post("getUserCardList", json);
	}

	public static String isComplain(JSONObject json, Context context) {
		return post("isComplain", json);
	}

	public static String BuyCombo(JSONObject json, Context context) {
		return post("BuyCombo", json);
	}

	/**
	 * The birthday is sent exactly as the caller formats it.
	 */
	public static String EditUserBirthday(String Birthday, String UserId, Context context) {
		return post("EditUserBirthday", "Birthday", Birthday, "UserId", UserId);
	}
}
