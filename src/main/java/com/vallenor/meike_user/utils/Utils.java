/*
 * Collects the app's small static helpers: storage paths, format checks for mobile numbers and
 * IPv4 text, an MD5 hex digest, the device's IPv4 address, dip-to-pixel rounding, day words turned
 * into dates, labels for payment, settlement and order codes, and a blocking image download. The
 * methods keep no state. Only getRootFilePath calls another of them, asking hasSDCard which root
 * to use.
 */
package com.vallenor.meike_user.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.regex.Pattern;

public class Utils {

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The storage root, ending in "/".
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		// Without mounted external storage the path falls back under the data directory and still
		// ends in "/".
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}

	/**
	 * A mainland mobile number: eleven digits starting with 1.
	 */
	public static boolean checkPhone(String phone) {
		// Pattern.matches needs the whole string to match, so a twelve-digit number fails. A null
		// phone throws instead of returning false.
		return Pattern.matches("1\\d{10}", phone);
	}

	public static String MD5Str(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// The mask gives 0 to 255 and %02x pads to two digits, so the 16-byte digest
				// becomes 32 lowercase hex characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The device's first IPv4 address that is not loopback, or "" with none.
	 */
	public static String GetIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					// A four-byte address is IPv4. The first one found in enumeration order wins,
					// and any error yields "".
					if (!a.isLoopbackAddress() && a.getAddress().length == 4) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static boolean checkIp(String ip) {
		return ip != null && Pattern.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)", ip);
	}

	public static int dipToPx(Context context, int dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 15 dip at density 1.5 gives 22.5
		// + 0.5 = 23.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The date ("yyyy-MM-dd") of the day "今天", "明天" or "后天"; a date given as such stays.
	 */
	public static String GetCurrentTime(String day) {
		if (!day.matches("今天|明天|后天")) {
			return day;
		}
		Calendar c = Calendar.getInstance();
		// Any other text was returned above, so only 今天 reaches the 0 offset.
		c.add(Calendar.DAY_OF_MONTH, "明天".equals(day) ? 1 : "后天".equals(day) ? 2 : 0);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	public static String PayType(int type) {
		switch (type) {
		case 2:
			return "会员卡支付";
		case 5:
			return "微信支付";
		case 9:
			return "支付宝支付";
		case 14:
			return "美客币支付";
		case 15:
			return "一网通支付";
		default:
			// Codes outside 2, 5, 9, 14 and 15, such as 0, get the unpaid label.
			return "未支付";
		}
	}

	public static String TradingState(int state) {
		return state == 1 ? "已结算" : "未结算";
	}

	/**
	 * The state of a booking (OrderType 1).
	 */
	public static String AppOrderStatus(int status) {
		switch (status) {
		case 1:
			return "待确认";
		case 2:
			return "已取消";
		case 3:
			return "已预约";
		case 4:
			return "已延时";
		default:
			// Every code beyond 1 to 4, including 0 and negatives, reads as finished.
			return "已完成";
		}
	}

	/**
	 * The state of a work order (OrderType 2).
	 */
	public static String OrderStatus(int status) {
		switch (status) {
		case 1:
			return "已受理";
		case 2:
			return "施工中";
		case 3:
			return "已完工";
		case 4:
			return "已交车";
		case 5:
			return "已评价";
		case 8:
			return "已退款";
		case 9:
			return "已作废";
		default:
			// Codes 0, 6, 7 and any other unlisted value read as 待受理.
			return "待受理";
		}
	}

	/**
	 * Loads an image from the network; call it off the main thread.
	 */
	public static Drawable getDrawable(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Drawable d = Drawable.createFromStream(in, "src");
			in.close();
			return d;
		} catch (Exception e) {
			// Any failure returns null, including a bad URL, no network, or the platform refusing
			// network access on the main thread.
			return null;
		}
	}
}
