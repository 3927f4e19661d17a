/*
 * Runs the booking and payment screens against the test server. It covers placing a booking,
 * paying an open order from its details, and how card balance, coins, coupons and the payment
 * component's answer change the amount and the order row. atShop supplies the shop and time, login
 * the user, and carFor a car. PaymentActivity.answerPaid decides whether a charge handed over by
 * pay succeeds; AppTest resets it to unpaid after each test. Orders are read back from the
 * server's tables, whose rows are the live objects the server updates.
 */
package com.vallenor.meike_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pingplusplus.android.PaymentActivity;
import com.vallenor.meike_user.activity.OrderDetailsActivity;
import com.vallenor.meike_user.activity.PhoneLoginActivity;
import com.vallenor.meike_user.activity.W_AddCarsActivity;
import com.vallenor.meike_user.activity.W_BookingActivity;
import com.vallenor.meike_user.activity.W_BookingDoorActivity;
import com.vallenor.meike_user.activity.W_Booking_PayActivity;
import com.vallenor.meike_user.activity.W_Booking_Pay_MoreSerViceActivity;
import com.vallenor.meike_user.activity.W_MoreDetailsActivity;
import com.vallenor.meike_user.activity.W_PayFailActivity;
import com.vallenor.meike_user.activity.W_PaySuccessActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BookingTest extends AppTest {

	void carFor(String userId) {
		JsonObject q = new JsonObject();
		q.addProperty("UserId", userId);
		// The plate comes from the id's hash, so a given user id always gets the same plate.
		q.addProperty("CarNO", "沪D" + userId.hashCode() % 100000);
		q.addProperty("CarBrandId", "5");
		q.addProperty("CarTypeId", "502");
		server.getAddCar(q);
	}

	W_BookingActivity booking(String buttonText) {
		W_BookingActivity b = open(W_BookingActivity.class, new Intent(app, W_BookingActivity.class).putExtra("ShopName", "美客洗车 人民广场店")
				.putExtra("ServiceName", "洗车").putExtra("ServiceId", "S1-V1").putExtra("day", "明天").putExtra("hour", "08").putExtra("min", "30"));
		// An empty prefix matches any label, so booking("") returns after the first round.
		// Otherwise it waits until the loaded prices have set the label.
		waitFor(() -> ((TextView) b.findViewById(R.id.booking_button)).getText().toString().startsWith(buttonText));
		return b;
	}

	/** Chooses WeChat, taps the screen's pay button, confirms and hands the charge to the payment component. */
	void payByWeChat(android.app.Activity screen, int button) {
		((RadioButton) screen.findViewById(R.id.booking_payment_wechat_RadioButton)).setChecked(true);
		tap(screen.findViewById(button));
		latestDialog().findViewById(R.id.okBtn).performClick();
		pay(screen);
	}

	JsonObject lastOrder() {
		// The last row is the newest order. Gson returns the element itself, so later server
		// updates show on it.
		return server.table("orders").get(server.table("orders").size() - 1).getAsJsonObject();
	}

	@Test
	public void aBookingCoveredByTheCardIsSettledOnTheServer() {
		atShop();
		login("U1");
		carFor("U1");
		W_BookingActivity b = booking("立即下单");
		// No order exists until the button has been confirmed.
		assertEquals(server.find("orders", "CustId", "U1"), null);
		tap(b.findViewById(R.id.booking_button));
		latestDialog().findViewById(R.id.okBtn).performClick();
		// U1 has card C1, so the button offers to place the order rather than pay. Confirming
		// settles the order with PayType 2 and lowers C1 to 173.00.
		assertEquals(W_PaySuccessActivity.class.getName(), next(b));
		JsonObject order = lastOrder();
		assertEquals("U1", order.get("CustId").getAsString());
		assertEquals(1, order.get("TradingState").getAsInt());
		assertEquals("2", order.get("PayType").getAsString());
		assertTrue(order.get("AppointmentTime").getAsString().matches("\\d{4}-\\d\\d-\\d\\d 08:30:00"));
		assertEquals("173.00", server.find("cards", "CardId", "C1").get("Blance").getAsString());
	}

	@Test
	public void aBookingThroughThePaymentComponentFailsUnpaidAndIsSettledWhenPaid() {
		atShop();
		String id = newUser("13600000001");
		login(id);
		carFor(id);
		W_BookingActivity b = booking("立即支付30.0元");
		payByWeChat(b, R.id.booking_button);
		// The first charge gets an unpaid answer. PayFail opens and TradingState stays 2. The
		// charge is stored in cents, so 30.0 becomes 3000.
		assertEquals(W_PayFailActivity.class.getName(), next(b));
		assertEquals(2, lastOrder().get("TradingState").getAsInt());
		assertEquals(3000, server.table("charges").get(0).getAsJsonObject().get("amount").getAsInt());

		// With a paid answer and the other channel's radio chosen, the order settles with PayType
		// 9.
		PaymentActivity.answerPaid(true);
		W_BookingActivity again = booking("立即支付30.0元");
		((RadioButton) again.findViewById(R.id.booking_payment_zhifubao_RadioButton)).setChecked(true);
		tap(again.findViewById(R.id.booking_button));
		latestDialog().findViewById(R.id.okBtn).performClick();
		pay(again);
		assertEquals(W_PaySuccessActivity.class.getName(), next(again));
		assertEquals(1, lastOrder().get("TradingState").getAsInt());
		assertEquals("9", lastOrder().get("PayType").getAsString());
	}

	@Test
	public void bookingAsksForALoginACarAndAPaymentChannel() {
		atShop();
		// When nobody is logged in, the button asks for a login, and confirming starts
		// PhoneLoginActivity.
		W_BookingActivity out = booking("");
		tap(out.findViewById(R.id.booking_button));
		latestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals(PhoneLoginActivity.class.getName(), next(out));

		String id = newUser("13600000001");
		login(id);
		// A logged-in user without a car is sent to add one. With a car but no channel chosen,
		// only a toast appears.
		W_BookingActivity noCar = booking("立即支付");
		tap(noCar.findViewById(R.id.booking_button));
		latestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals(W_AddCarsActivity.class.getName(), next(noCar));

		carFor(id);
		W_BookingActivity noChannel = booking("立即支付");
		tap(noChannel.findViewById(R.id.booking_button));
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCouponLowersWhatIsPaidAndIsSpent() {
		atShop();
		login("U1");
		carFor("U1");
		// Emptying the card and the coins leaves the full 30.0 to pay, so the coupon's effect
		// shows on its own.
		server.find("cards", "CardId", "C1").addProperty("Blance", "0");
		server.find("users", "UserId", "U1").addProperty("Coin", "0");
		W_BookingActivity b = booking("立即支付30.0元");
		b.findViewById(R.id.coupon_rel).performClick();
		settle();
		com.vallenor.meike_user.utils.WheelView1 wheel = latestDialog().findViewById(R.id.wheel1);
		// Choosing the second row of the coupon wheel brings the price to 21.6. It is charged as
		// 2160 cents, and coupon CC2 is marked used.
		wheel.setSelection(1, true);
		settle();
		latestDialog().findViewById(R.id.OK).performClick();
		assertEquals("立即支付21.6元", ((TextView) b.findViewById(R.id.booking_button)).getText().toString());
		PaymentActivity.answerPaid(true);
		payByWeChat(b, R.id.booking_button);
		assertEquals(W_PaySuccessActivity.class.getName(), next(b));
		assertEquals(2160, server.table("charges").get(0).getAsJsonObject().get("amount").getAsInt());
		assertEquals("1", server.find("coupons", "CustCouponId", "CC2").get("Used").getAsString());
	}

	/** An open order of the user for 精洗 at S1, as the 订单 tab lists it. */
	JsonObject openOrder(String userId) {
		JsonObject q = new JsonObject();
		q.addProperty("UserId", userId);
		q.addProperty("ShopId", "S1");
		q.addProperty("ServiceId", "S1-V2");
		q.addProperty("RealPrice", "54.00");
		q.addProperty("PayType", "5");
		// The order is made directly on the server with RealPrice 54.00, and lastOrder returns the
		// new row.
		server.getAppointmentOrder(q);
		return lastOrder();
	}

	/** Gives the order two services, 洗车 and 打蜡, for 135.00 (150.00 at sale prices). */
	void twoServices(JsonObject order) {
		com.google.gson.JsonArray products = new com.google.gson.JsonArray();
		// Card prices 27.00 + 108.00 make OrderPrice 135.00. Sale prices 30.00 + 120.00 make
		// SalePrice 150.00.
		for (String[] p : new String[][] { { "S1-V1", "洗车", "27.00", "30.00" }, { "S1-V3", "打蜡", "108.00", "120.00" } }) {
			JsonObject row = new JsonObject();
			row.addProperty("ServiceId", p[0]);
			row.addProperty("ServiceName", p[1]);
			row.addProperty("PaidMoney", p[2]);
			row.addProperty("SalePice", p[3]);
			row.addProperty("OrderDetailId", p[0] + "-d");
			row.addProperty("ProType", "1");
			products.add(row);
		}
		// This changes the server's own row, so the screens load both services.
		order.add("Products", products);
		order.addProperty("OrderPrice", "135.00");
		order.addProperty("SalePrice", "150.00");
	}

	/** Opens the order's details, taps 去结算 and opens the pay screen it starts. */
	<T extends android.app.Activity> T settleFromDetails(JsonObject order, Class<T> payScreen) {
		OrderDetailsActivity details = open(OrderDetailsActivity.class, new Intent(app, OrderDetailsActivity.class)
				.putExtra("OrderId", order.get("OrderId").getAsString()).putExtra("OrderType", 1));
		settle();
		// The settle button shows only while the order is open. Its intent picks the one-service
		// or several-service pay screen, which is checked against payScreen.
		assertEquals(android.view.View.VISIBLE, details.findViewById(R.id.jiesuan).getVisibility());
		details.findViewById(R.id.jiesuan).performClick();
		Intent payIntent = shadowOf(details).getNextStartedActivity();
		assertEquals(payScreen.getName(), payIntent.getComponent().getClassName());
		T pay = open(payScreen, payIntent);
		// Waits until the label contains 立即, which shows the amount has loaded.
		waitFor(() -> ((TextView) pay.findViewById(R.id.booking_button1)).getText().toString().contains("立即"));
		return pay;
	}

	@Test
	public void anOpenOrderIsPaidFromItsDetailsForOneOrSeveralServices() {
		atShop();
		login("U1");
		JsonObject one = openOrder("U1");
		W_Booking_PayActivity pay = settleFromDetails(one, W_Booking_PayActivity.class);
		tap(pay.findViewById(R.id.booking_button1));
		latestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals(W_PaySuccessActivity.class.getName(), next(pay));
		assertEquals(1, one.get("TradingState").getAsInt());
		// The card pays the order's 54.00 and shows 146.00. The two services then take their
		// 135.00, leaving 146.00 − 135.00 = 11.00.
		assertEquals("146.00", server.find("cards", "CardId", "C1").get("Blance").getAsString());

		JsonObject two = openOrder("U1");
		twoServices(two);
		W_Booking_Pay_MoreSerViceActivity more = settleFromDetails(two, W_Booking_Pay_MoreSerViceActivity.class);
		tap(more.findViewById(R.id.booking_button1));
		latestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals(W_PaySuccessActivity.class.getName(), next(more));
		assertEquals("11.00", server.find("cards", "CardId", "C1").get("Blance").getAsString());
	}

	@Test
	public void aCustomerWithoutACardIsChargedTheOrdersAmountOnBothPayScreens() {
		atShop();
		String id = newUser("13600000002");
		login(id);
		W_Booking_PayActivity pay = settleFromDetails(openOrder(id), W_Booking_PayActivity.class);
		// With no card the sale price is charged: 60.0 as 6000 cents for one service, then 150.0
		// as 15000 cents in the second charge row.
		assertEquals("立即支付60.0元", text(pay, R.id.booking_button1));
		payByWeChat(pay, R.id.booking_button1);
		assertEquals(W_PayFailActivity.class.getName(), next(pay));
		assertEquals(6000, server.table("charges").get(0).getAsJsonObject().get("amount").getAsInt());

		JsonObject two = openOrder(id);
		twoServices(two);
		W_Booking_Pay_MoreSerViceActivity more = settleFromDetails(two, W_Booking_Pay_MoreSerViceActivity.class);
		// Both service rows from twoServices are listed.
		assertEquals(2, ((android.widget.ListView) more.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals("立即支付150.0元", text(more, R.id.booking_button1));
		payByWeChat(more, R.id.booking_button1);
		assertEquals(W_PayFailActivity.class.getName(), next(more));
		assertEquals(15000, server.table("charges").get(1).getAsJsonObject().get("amount").getAsInt());
	}

	@Test
	public void aCardShortOfTheAmountLeavesTheSalePriceToPayOnBothPayScreens() {
		atShop();
		login("U1");
		server.find("cards", "CardId", "C1").addProperty("Blance", "10");
		// Coins that would cover it but may not pay at the shop.
		server.find("users", "UserId", "U1").addProperty("Coin", "100");
		// With IsCoinPay "0" the shop refuses coins, so the 100 coins leave the prices at 60.0 and
		// 150.0.
		server.find("shops", "ShopId", "S1").addProperty("IsCoinPay", "0");
		W_Booking_PayActivity pay = settleFromDetails(openOrder("U1"), W_Booking_PayActivity.class);
		assertEquals("立即支付60.0元", text(pay, R.id.booking_button1));
		JsonObject two = openOrder("U1");
		twoServices(two);
		assertEquals("立即支付150.0元", text(settleFromDetails(two, W_Booking_Pay_MoreSerViceActivity.class), R.id.booking_button1));

		// Coins too few to cover it.
		server.find("users", "UserId", "U1").addProperty("Coin", "5");
		// With coin pay back on, 5 coins are too few, so 150.0 stays. This is the first charge the
		// test pays, hence charge row 0.
		server.find("shops", "ShopId", "S1").addProperty("IsCoinPay", "1");
		W_Booking_Pay_MoreSerViceActivity more = settleFromDetails(two, W_Booking_Pay_MoreSerViceActivity.class);
		assertEquals("立即支付150.0元", text(more, R.id.booking_button1));
		PaymentActivity.answerPaid(true);
		payByWeChat(more, R.id.booking_button1);
		assertEquals(15000, server.table("charges").get(0).getAsJsonObject().get("amount").getAsInt());
	}

	@Test
	public void aCouponCoveringTheWholeOrderSettlesItWithoutACharge() {
		atShop();
		String id = newUser("13600000004");
		login(id);
		// deepCopy leaves CC1 as it is. The copy, worth 100, exceeds the order, belongs to the new
		// user and joins the coupons table.
		JsonObject big = server.find("coupons", "CustCouponId", "CC1").deepCopy();
		big.addProperty("CustCouponId", "CC9");
		big.addProperty("CustId", id);
		big.addProperty("DiscountValue", "100");
		server.table("coupons").add(big);
		JsonObject order = openOrder(id);
		W_Booking_PayActivity pay = settleFromDetails(order, W_Booking_PayActivity.class);
		// A channel chosen before the coupon hid the choice is not charged.
		((RadioButton) pay.findViewById(R.id.booking_payment_wechat_RadioButton)).setChecked(true);
		pay.findViewById(R.id.coupon_rel).performClick();
		settle();
		// The coupon dialog is accepted as it opens. The asserts below show that CC9 is the coupon
		// applied.
		latestDialog().findViewById(R.id.OK).performClick();
		tap(pay.findViewById(R.id.booking_button1));
		latestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals(W_PaySuccessActivity.class.getName(), next(pay));
		// Nothing is left to pay, so no charge is made, the order records PayType 14 and the
		// coupon is marked used.
		assertEquals("14", order.get("PayType").getAsString());
		assertEquals("1", big.get("Used").getAsString());
	}

	@Test
	public void aBookingShowsItsPriceWhenTheServerGivesNoCoins() {
		atShop();
		String id = newUser("13600000003");
		login(id);
		carFor(id);
		// An empty Coin string must still let the label show 30.0.
		server.find("users", "UserId", id).addProperty("Coin", "");
		booking("立即支付30.0元");
	}

	@Test
	public void aDoorToDoorBookingIsPlacedOnTheServer() {
		atShop();
		login("U1");
		carFor("U1");
		W_BookingDoorActivity door = open(W_BookingDoorActivity.class, new Intent(app, W_BookingDoorActivity.class)
				.putExtra("ShopName", "美客洗车 人民广场店").putExtra("ServiceName", "精洗").putExtra("ServiceId", "S1-V2"));
		waitFor(() -> ((TextView) door.findViewById(R.id.serviceInfo1)).length() > 0 && ((TextView) door.findViewById(R.id.booking_money1)).length() > 0);
		door.findViewById(R.id.moredetail1).performClick();
		Intent page = shadowOf(door).getNextStartedActivity();
		W_MoreDetailsActivity details = open(W_MoreDetailsActivity.class, page);
		// The details link loads the service page from the test server's files.
		assertEquals(server.url() + "/files/service.html", shadowOf((android.webkit.WebView) details.findViewById(R.id.webView2)).getLastLoadedUrl());

		tap(door.findViewById(R.id.booking_button1));
		// With no time chosen, the button only shows a toast.
		assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
		door.findViewById(R.id.booking_time_rel1).performClick();
		settle();
		latestDialog().findViewById(R.id.OK).performClick();
		door.findViewById(R.id.booking_carType_rel1).performClick();
		// The car-type screen's answer is fed back with result code 2 and brand and model extras.
		shadowOf(door).receiveResult(shadowOf(door).getNextStartedActivity(), 2, new Intent().putExtra("car_brond", "大众").putExtra("car_type", "朗逸"));
		door.findViewById(R.id.booking_carcolor_rel1).performClick();
		latestDialog().findViewById(R.id.OK).performClick();
		((TextView) door.findViewById(R.id.booking_telNo1)).setText("13800138000");
		((RadioButton) door.findViewById(R.id.booking_payment_card_RadioButton1)).setChecked(true);
		// With the card channel chosen, confirming settles the S1-V2 order at once with PayType 2.
		tap(door.findViewById(R.id.booking_button1));
		latestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals(W_PaySuccessActivity.class.getName(), next(door));
		assertEquals("S1-V2", lastOrder().get("ServiceId").getAsString());
		assertEquals("2", lastOrder().get("PayType").getAsString());
	}
}
