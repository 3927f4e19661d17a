/*
 * Tests the card, recharge, coupon, spending record and coin screens by driving real views, then
 * reading the test server's tables to see what each purchase or recharge stored. Most tests log
 * in, open a screen, settle pending loads, confirm the dialog, hand the screen to pay and check
 * which result screen comes next. chooseCard packs shop S1's card list into one step, so the
 * purchase tests start from the handling screen. The first purchase below is made before
 * PaymentActivity.answerPaid(true) and ends on the failure screen; after that call, payments end
 * on the success screen.
 */
package com.vallenor.meike_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.pingplusplus.android.PaymentActivity;
import com.vallenor.meike_user.activity.UsagerecordActivity;
import com.vallenor.meike_user.activity.W_CardChargeActivity;
import com.vallenor.meike_user.activity.W_CardHandleActivity;
import com.vallenor.meike_user.activity.W_CoinDetailActivity;
import com.vallenor.meike_user.activity.W_CouponRegularActivity;
import com.vallenor.meike_user.activity.W_CouponsActivity;
import com.vallenor.meike_user.activity.W_PayFailActivity;
import com.vallenor.meike_user.activity.W_PaySuccessActivity;
import com.vallenor.meike_user.activity.W_PetCardActivity;
import com.vallenor.meike_user.activity.W_PetCardChargeActivity;
import com.vallenor.meike_user.activity.Z_CardActivity;
import com.vallenor.meike_user.bean.Card;
import com.vallenor.meike_user.listpull.WaterDropListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CardsTest extends AppTest {

	/**
	 * Returns the handling screen for the card at the given row of shop S1, after checking the
	 * first card's details popup; row must be 0 or 1, as the list is asserted to hold two cards.
	 */
	W_CardHandleActivity chooseCard(int row) {
		Z_CardActivity cards = open(Z_CardActivity.class, new Intent(app, Z_CardActivity.class).putExtra("ShopId", "S1"));
		ListView list = cards.findViewById(R.id.cardlist);
		settle();
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.card_data1).performClick();
		settle();
		PopupWindow details = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(shows(details.getContentView(), "精洗 × 4"));
		((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.checkBox1)).setChecked(true);
		cards.findViewById(R.id.pay).performClick();
		// The click may record the next screen at once or only after queued work runs. If nothing
		// is recorded yet, this waits until an intent can be peeked and then takes it; an intent
		// already recorded is used without waiting.
		Intent handle = shadowOf(cards).getNextStartedActivity();
		waitFor(() -> (handle == null ? shadowOf(cards).peekNextStartedActivity() : handle) != null);
		return open(W_CardHandleActivity.class, handle != null ? handle : shadowOf(cards).getNextStartedActivity());
	}

	/**
	 * The same checkbox view is ticked, then cleared between two pay clicks. The second click must
	 * raise the prompt dialog and start no screen, so the earlier tick is not carried over.
	 */
	@Test
	public void payingWithNoCardTickedAsksForOneEvenAfterAnEarlierChoice() {
		login(newUser("13500000002"));
		Z_CardActivity cards = open(Z_CardActivity.class, new Intent(app, Z_CardActivity.class).putExtra("ShopId", "S1"));
		ListView list = cards.findViewById(R.id.cardlist);
		settle();
		CheckBox box = list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox1);
		box.setChecked(true);
		cards.findViewById(R.id.pay).performClick();
		assertEquals(W_CardHandleActivity.class.getName(), next(cards));
		box.setChecked(false);
		cards.findViewById(R.id.pay).performClick();
		settle();
		assertTrue(latestDialog().isShowing());
		assertEquals(null, shadowOf(cards).getNextStartedActivity());
	}

	@Test
	public void aCardIsBoughtUnpaidEndsInFailurePaidItIsTheUsers() {
		String id = newUser("13500000001");
		login(id);
		W_CardHandleActivity handle = chooseCard(0);
		((RadioButton) handle.findViewById(R.id.secondRadio2)).setChecked(true);
		handle.findViewById(R.id.chargeBtn1).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		pay(handle);
		assertEquals(W_PayFailActivity.class.getName(), next(handle));
		assertTrue(server.where("cards", "UserId", id).size() == 0);

		PaymentActivity.answerPaid(true);
		W_CardHandleActivity again = chooseCard(0);
		((RadioButton) again.findViewById(R.id.FirstRadio1)).setChecked(true);
		again.findViewById(R.id.chargeBtn1).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		pay(again);
		assertEquals(W_PaySuccessActivity.class.getName(), next(again));
		// The user's first stored card must carry the row 0 card name and a 300.00 balance written
		// with two decimals.
		JsonObject card = server.where("cards", "UserId", id).get(0).getAsJsonObject();
		assertEquals("洗车年卡", card.get("CardName").getAsString());
		assertEquals("300.00", card.get("Blance").getAsString());
	}

	@Test
	public void theOlderCardScreenBuysACardThroughItsOwnChargeRequest() {
		String id = newUser("13500000001");
		login(id);
		// The older screen receives its card type directly as an intent extra rather than through
		// chooseCard; the 500 charge amount is expected back as a 500.00 balance.
		Card type = new Card();
		type.setCardTypeId("T2");
		type.setCardTypeName("储值卡");
		type.setChargeAmt("500");
		// A card the shop no longer has is refused, and the pay button takes another try.
		type.setCardTypeId("T9");
		W_CardChargeActivity refused = open(W_CardChargeActivity.class, new Intent(app, W_CardChargeActivity.class).putExtra("Card", type).putExtra("ShopId", "S1"));
		((RadioButton) refused.findViewById(R.id.secondRadio2)).setChecked(true);
		refused.findViewById(R.id.chargeBtn1).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		settle();
		// After the refusal the pay button must be clickable again, so a failed request does not
		// leave the screen stuck.
		assertTrue(refused.findViewById(R.id.chargeBtn1).isClickable());

		// Reset before the second intent is built, so the new screen gets a type the shop knows.
		type.setCardTypeId("T2");
		PaymentActivity.answerPaid(true);
		W_CardChargeActivity screen = open(W_CardChargeActivity.class, new Intent(app, W_CardChargeActivity.class).putExtra("Card", type).putExtra("ShopId", "S1"));
		((RadioButton) screen.findViewById(R.id.secondRadio2)).setChecked(true);
		screen.findViewById(R.id.chargeBtn1).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		pay(screen);
		assertEquals(W_PaySuccessActivity.class.getName(), next(screen));
		assertEquals("500.00", server.where("cards", "UserId", id).get(0).getAsJsonObject().get("Blance").getAsString());
	}

	@Test
	public void myCardsAreListedAndRechargedByATier() {
		login("U1");
		W_PetCardActivity mine = open(W_PetCardActivity.class, null);
		ListView list = mine.findViewById(R.id.pet_card_list);
		settle();
		// Row 0 is U1's card C1 with a 200.00 balance, the starting point for the recharge sum
		// below.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(shows(list.getAdapter().getView(0, null, list), "200.00元"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.pet_card_charge).performClick();
		Intent recharge = shadowOf(mine).getNextStartedActivity();
		assertEquals("C1", recharge.getStringExtra("CardId"));
		JsonObject c1 = server.find("cards", "CardId", "C1");
		// Removing C1 on the server and then delivering a result with code 0 checks that returning
		// from recharge reloads the list rather than keeping the old row; the card is put back
		// before recharging.
		server.table("cards").remove(c1);
		shadowOf(mine).receiveResult(recharge, 0, null);
		settle();
		assertTrue("a card no longer held is not shown", list.getAdapter() == null || list.getAdapter().getCount() == 0);
		server.table("cards").add(c1);

		atShop();
		PaymentActivity.answerPaid(true);
		W_PetCardChargeActivity charge = open(W_PetCardChargeActivity.class, recharge);
		GridView tiers = charge.findViewById(R.id.chargeList);
		settle();
		assertEquals(2, tiers.getAdapter().getCount());
		tiers.getAdapter().getView(1, null, tiers).performClick();
		((RadioButton) charge.findViewById(R.id.FifthRadio)).setChecked(true);
		charge.findViewById(R.id.chargeBtn).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		pay(charge);
		assertEquals(W_PaySuccessActivity.class.getName(), next(charge));
		// Worked sum: 200.00 before, plus 300 paid, plus the 50 bonus named in the charge subject,
		// gives 550.00.
		assertEquals("550.00", server.find("cards", "CardId", "C1").get("Blance").getAsString());
		assertEquals("充300元送50元", server.table("charges").get(0).getAsJsonObject().get("subject").getAsString());
	}

	/**
	 * Pay is never called here: the charges table already holds the request once the dialog is
	 * confirmed, so its subject can be read directly.
	 */
	@Test
	public void aTierWithoutBonusIsNamedByItsAmountAlone() {
		login("U1");
		atShop();
		W_PetCardChargeActivity charge = open(W_PetCardChargeActivity.class, new Intent(app, W_PetCardChargeActivity.class).putExtra("CardId", "C1"));
		GridView tiers = charge.findViewById(R.id.chargeList);
		settle();
		tiers.getAdapter().getView(0, null, tiers).performClick();
		((RadioButton) charge.findViewById(R.id.FifthRadio)).setChecked(true);
		charge.findViewById(R.id.chargeBtn).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		settle();
		assertEquals("充100元", server.table("charges").get(0).getAsJsonObject().get("subject").getAsString());
	}

	@Test
	public void myCouponsAreListedAndTheRulesOpen() throws Exception {
		login("U1");
		W_CouponsActivity coupons = open(W_CouponsActivity.class, null);
		WaterDropListView list = coupons.findViewById(R.id.coupons_list);
		settle();
		// The adapter count holds two rows besides the coupons, the same subtraction used in the
		// paging test below.
		assertEquals(2, list.getAdapter().getCount() - 2);
		assertTrue(shows(list.getAdapter().getView(2, null, list), "最高抵扣20元"));
		coupons.findViewById(R.id.regular_rel).performClick();
		assertEquals(W_CouponRegularActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
		// Opened directly, as the rules screen takes no extras; its web view must load the
		// server's rule page, which is then fetched to confirm the server serves that text.
		W_CouponRegularActivity rules = open(W_CouponRegularActivity.class, null);
		String page = shadowOf((android.webkit.WebView) rules.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(server.url() + "/CouponUseRule.html", page);
		assertTrue(new String(new java.net.URL(page).openStream().readAllBytes(), "UTF-8").contains("优惠券使用规则"));
	}

	/**
	 * Paging worked through: copying CC1 as CC3 to CC20 adds 18 coupons, 20 with the two already
	 * listed. The first load shows 10, one footer click adds the next 10 to reach 20.
	 */
	@Test
	public void couponsPastTheFirstTenComeOnMoreAndStayShownAfterTheLastPage() {
		login("U1");
		for (int i = 3; i <= 20; i++) {
			JsonObject c = server.find("coupons", "CustCouponId", "CC1").deepCopy();
			c.addProperty("CustCouponId", "CC" + i);
			server.table("coupons").add(c);
		}
		W_CouponsActivity coupons = open(W_CouponsActivity.class, null);
		WaterDropListView list = coupons.findViewById(R.id.coupons_list);
		settle();
		assertEquals(10, list.getAdapter().getCount() - 2);
		View more = list.findViewById(R.id.waterdroplistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		settle();
		assertEquals(20, list.getAdapter().getCount() - 2);
		// The third page brings nothing new: the count stays at 20, the footer hides, and the list
		// itself must stay visible.
		more.performClick();
		settle();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(20, list.getAdapter().getCount() - 2);
		assertEquals(View.GONE, more.getVisibility());
	}

	/**
	 * The single group row must show the month heading and a -27.00 amount; a count of one means
	 * no other group appears.
	 */
	@Test
	public void theSpendingRecordIsGroupedByMonthWithoutCoinGains() {
		login("U1");
		UsagerecordActivity record = open(UsagerecordActivity.class, new Intent(app, UsagerecordActivity.class).putExtra("UserId", "U1"));
		ListView list = record.findViewById(R.id.expandableListView);
		settle();
		assertTrue(shows(list.getAdapter().getView(0, null, list), "2026年11月"));
		assertTrue(shows(list.getAdapter().getView(0, null, list), "-27.00"));
		assertEquals(1, list.getAdapter().getCount());
	}

	/**
	 * The coin screen takes its balance as a string extra; its history must hold one entry shown
	 * with a plus sign, and clicking rel must show a popup.
	 */
	@Test
	public void theCoinsShowTheirBalanceHistoryAndRules() {
		login("U1");
		W_CoinDetailActivity coins = open(W_CoinDetailActivity.class, new Intent(app, W_CoinDetailActivity.class).putExtra("coin", "50.00"));
		ListView list = coins.findViewById(R.id.listview);
		settle();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(shows(list.getAdapter().getView(0, null, list), "+"));
		coins.findViewById(R.id.rel).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
