/*
 * Covers a user's work orders end to end. This includes the paged, pull-to-refresh order list, the
 * details screen with its photos and actions, postponing a booking, reviewing and complaining
 * about an order, and the complaint details. order() seeds the orders table with a U1 order at S1
 * in a chosen type, status and trading state and returns the stored object, which a test may
 * extend before the screen reads it. Tests then drive the screens through clicks, activity results
 * and raw touch events, and check server tables, views and started intents.
 */
package com.vallenor.meike_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallenor.meike_user.activity.AfterWorkImgActivity;
import com.vallenor.meike_user.activity.ImageSwitcherActivity;
import com.vallenor.meike_user.activity.OrderDetailsActivity;
import com.vallenor.meike_user.activity.PhoneLoginActivity;
import com.vallenor.meike_user.activity.W_ComplainActivity;
import com.vallenor.meike_user.activity.W_ComplainDetailActivity;
import com.vallenor.meike_user.activity.Z_EvaluateActivity;
import com.vallenor.meike_user.activity.Z_OrderActivity;
import com.vallenor.meike_user.listpull.WaterDropListView;
import com.vallenor.meike_user.utils.WheelView1;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OrdersTest extends AppTest {

	/** A work order of U1 at S1 in the given state, settled or not. */
	JsonObject order(String id, int type, int status, int trading) {
		// PlaceTime ends in the id's length modulo 9, so O1 to O9 get digit 2 and O10 to O13 get
		// digit 3. Type, status and trading state are added as numbers after parsing.
		JsonObject o = JsonParser.parseString("{\"OrderId\":\"" + id + "\",\"CustId\":\"U1\",\"ShopId\":\"S1\",\"ServiceId\":\"S1-V1\",\"ServiceName\":\"洗车\","
				+ "\"OrderPrice\":\"27.00\",\"SalePrice\":\"30\",\"PlaceTime\":\"2026-12-0" + (id.length() % 9) + " 10:00\",\"AppointmentTime\":\"2026-12-20 10:00\","
				+ "\"PayType\":\"2\"}").getAsJsonObject();
		o.addProperty("OrderType", type);
		o.addProperty("OrderStatus", status);
		o.addProperty("TradingState", trading);
		// The table receives this very object, so fields a test adds to it afterwards, such as the
		// photo arrays, are part of the stored order.
		server.table("orders").add(o);
		return o;
	}

	/**
	 * Sends one touch event at x 10 and the given y straight to the view's onTouchEvent, skipping
	 * dispatch and interception. The pull test uses a down at 0, then a move and an up at 400.
	 */
	static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	@Test
	public void myOrdersComeTenAtATimeRefreshOnAPullAndOpenTheOrder() {
		// The screen is built with no user logged in, so it first shows a dialog whose OK opens
		// the phone login.
		ActivityController<Z_OrderActivity> screen = Robolectric.buildActivity(Z_OrderActivity.class).setup();
		Z_OrderActivity orders = screen.get();
		latestDialog().findViewById(R.id.okBtn).performClick();
		Intent toLogin = shadowOf(orders).getNextStartedActivity();
		assertEquals(PhoneLoginActivity.class.getName(), toLogin.getComponent().getClassName());

		login("U1");
		for (int i = 1; i <= 12; i++) {
			order("O" + i, 2, 3, 1);
		}
		// Back from the login, onRestart and onActivityResult both load the first page.
		screen.pause().stop().restart().start();
		shadowOf(orders).receiveResult(toLogin, 0, null);
		screen.resume();
		WaterDropListView list = orders.findViewById(R.id.listView1);
		settle();
		// A page holds ten of the twelve orders; header and footer rows are taken out of the
		// adapter count.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Tapping the footer loads the next page, bringing all twelve; the 2 subtracted takes the
		// place of the header and footer counts used above.
		list.findViewById(R.id.waterdroplistview_footer_content).performClick();
		settle();
		assertEquals(12, list.getAdapter().getCount() - 2);

		order("O13", 2, 1, 2);
		// A 400-pixel downward pull refreshes from the first page, so the list falls back to ten
		// rows that now include O13.
		touch(list, MotionEvent.ACTION_DOWN, 0);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
		settle();
		assertEquals(10, list.getAdapter().getCount() - 2);
		// Position 1 is the first order row after the header; it shows the unsettled label that
		// goes with O13's trading state 2.
		assertTrue(shows(list.getAdapter().getView(1, null, list), "未结算"));

		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("O13", detail.getStringExtra("OrderId"));
	}

	@Test
	public void theDetailsShowTheOrderItsPhotosAndWhatCanBeDoneWithIt() {
		login("U1");
		JsonObject o = order("O7", 2, 3, 1);
		// Two before-work and two after-work photos, all served by the test server, are added to
		// the stored order before the details screen loads it.
		JsonArray before = new JsonArray();
		JsonArray after = new JsonArray();
		for (int i = 1; i <= 2; i++) {
			before.add(JsonParser.parseString("{\"ImgUrl\":\"" + server.url() + "/files/service.png\"}"));
			after.add(JsonParser.parseString("{\"ImgUrl\":\"" + server.url() + "/files/shop.png\"}"));
		}
		o.add("BeforeWorkImg", before);
		o.add("AfterWorkImg", after);
		OrderDetailsActivity d = open(OrderDetailsActivity.class, new Intent(app, OrderDetailsActivity.class).putExtra("OrderId", "O7").putExtra("OrderType", 2));
		settle();
		assertEquals("美客洗车 人民广场店", ((TextView) d.findViewById(R.id.details_name)).getText().toString());
		// Status 3 shows the finished label and leaves button1, the way to the review, enabled.
		assertEquals("已完工", ((TextView) d.findViewById(R.id.details_slstate)).getText().toString());
		assertTrue(d.findViewById(R.id.button1).isEnabled());

		// Clicking the second before-work photo opens the image switcher; the second after-work
		// photo below opens the after-work viewer.
		reach(((GridView) d.findViewById(R.id.grid1)).getChildAt(1));
		((GridView) d.findViewById(R.id.grid1)).performItemClick(null, 1, 1);
		Intent beforeView = shadowOf(d).getNextStartedActivity();
		assertEquals(ImageSwitcherActivity.class.getName(), beforeView.getComponent().getClassName());
		open(ImageSwitcherActivity.class, beforeView);
		// Lets a little over five seconds pass before the after-work grid is used.
		SystemClock.sleep(5100);
		reach(((GridView) d.findViewById(R.id.grid2)).getChildAt(1));
		((GridView) d.findViewById(R.id.grid2)).performItemClick(null, 1, 1);
		Intent afterView = shadowOf(d).getNextStartedActivity();
		assertEquals(AfterWorkImgActivity.class.getName(), afterView.getComponent().getClassName());
		AfterWorkImgActivity viewer = open(AfterWorkImgActivity.class, afterView);
		android.widget.LinearLayout dots = viewer.findViewById(R.id.viewGroup);
		waitFor(() -> dots.getChildCount() == 2);
		// The viewer builds one dot per photo and marks the clicked one, position 1, with the
		// selected dot drawable.
		assertEquals(R.drawable.icon_dot_select, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

		// button1 leads to the review screen and text71 to the complaint screen.
		tap(d.findViewById(R.id.button1));
		assertEquals(Z_EvaluateActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		tap(d.findViewById(R.id.text71));
		assertEquals(W_ComplainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBookingIsPostponedFromItsDetails() {
		login("U1");
		atShop();
		order("O8", 1, 3, 1);
		OrderDetailsActivity d = open(OrderDetailsActivity.class, new Intent(app, OrderDetailsActivity.class).putExtra("OrderId", "O8").putExtra("OrderType", 1));
		settle();
		// Postponing goes through a confirmation dialog and then a wheel dialog; picking the last
		// day and pressing OK sends the new time.
		d.findViewById(R.id.button3).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		settle();
		WheelView1 days = latestDialog().findViewById(R.id.wheel3);
		days.setSelection(days.getChildCount() - 1, true);
		settle();
		latestDialog().findViewById(R.id.OK).performClick();
		// Once the booking is postponed the server sets status 4, and the details screen shows the
		// appointment time the server now holds.
		waitFor(() -> server.find("orders", "OrderId", "O8").get("OrderStatus").getAsInt() == 4);
		String moved = server.find("orders", "OrderId", "O8").get("AppointmentTime").getAsString();
		assertEquals(moved, ((TextView) d.findViewById(R.id.details_yydata)).getText().toString());
	}

	@Test
	public void anOrderIsReviewedWithStarsAndTags() {
		login("U1");
		order("O9", 2, 3, 1);
		Z_EvaluateActivity e = open(Z_EvaluateActivity.class, new Intent(app, Z_EvaluateActivity.class).putExtra("OrderId", "O9").putExtra("ShopId", "S1"));
		settle();
		// The bar has five stars and starts at the full rating of 5.
		assertEquals(5, ((RatingBar) e.findViewById(R.id.ratingbar)).getNumStars());
		assertEquals(5f, ((RatingBar) e.findViewById(R.id.ratingbar)).getRating(), 0);
		GridView tags = e.findViewById(R.id.evaluategridview);
		// Submitting with no tag ticked is refused with a toast.
		e.findViewById(R.id.commit).performClick();
		assertEquals("还没选标签呢", ShadowToast.getTextOfLatestToast());
		((RatingBar) e.findViewById(R.id.ratingbar)).setRating(4);
		// At 4 stars the tag grid offers two tags; ticking the second and adding text lets the
		// review go through.
		assertEquals(2, tags.getAdapter().getCount());
		((CheckBox) tags.getAdapter().getView(1, null, tags).findViewById(R.id.checkBox)).setChecked(true);
		((EditText) e.findViewById(R.id.editText1)).setText("很快");
		tap(e.findViewById(R.id.commit));
		waitFor(() -> e.isFinishing());
		JsonObject review = server.find("reviews", "OrderId", "O9");
		assertEquals(4, review.get("StarNum").getAsInt());
		// The server stores the star count and the chosen tag's text, and moves the order to
		// status 5.
		assertEquals("速度快", review.getAsJsonArray("TagsContent").get(0).getAsString());
		assertEquals(5, server.find("orders", "OrderId", "O9").get("OrderStatus").getAsInt());
	}

	@Test
	public void aComplaintIsSentWithTagsAndAnUploadedPhoto() throws Exception {
		login("U1");
		order("O10", 2, 3, 1);
		W_ComplainActivity c = open(W_ComplainActivity.class, new Intent(app, W_ComplainActivity.class).putExtra("OrderId", "O10").putExtra("ShopId", "S1"));
		settle();
		GridView tags = c.findViewById(R.id.evaluategridview);
		// Three complaint tags are offered; with one ticked but no contact number, the submit is
		// refused.
		assertEquals(3, tags.getAdapter().getCount());
		((CheckBox) tags.getAdapter().getView(0, null, tags).findViewById(R.id.checkBoxc)).setChecked(true);
		tap(c.findViewById(R.id.vip_advice_submit));
		assertEquals("请输入您的联系方式", ShadowToast.getTextOfLatestToast());

		((GridView) c.findViewById(R.id.imagegrid)).performItemClick(null, 0, 0);
		// Position 0 of the image grid opens a popup whose cardphoto entry starts the gallery
		// pick. The pick is answered with a freshly written 80 by 60 PNG from the cache dir.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cardphoto).performClick();
		Intent pick = shadowOf(c).getNextStartedActivity();
		pickFromEmptyGallery(c, pick);
		File photo = new File(app.getCacheDir(), "dirty.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		((EditText) c.findViewById(R.id.editAdvice)).setText("车顶没洗");
		reach(c.findViewById(R.id.editTel));
		((EditText) c.findViewById(R.id.editTel)).setText("13800138000");
		// With a tag, text, a photo and a phone number, the complaint is uploaded.
		tap(c.findViewById(R.id.vip_advice_submit));
		waitFor(() -> server.find("complaints", "OrderId", "O10") != null);
		JsonObject complaint = server.find("complaints", "OrderId", "O10");
		// Tag ids are joined between semicolons: the tag at position 0 has id 1 and is sent as
		// ;1;.
		assertEquals(";1;", complaint.get("TagsId").getAsString());
		assertEquals("车顶没洗", complaint.get("FeedContent").getAsString());
		String url = complaint.getAsJsonArray("ImgUrls").get(0).getAsJsonObject().get("Url").getAsString();
		// The photo's URL, with the server base removed, is a path for which the server holds a
		// file.
		assertTrue(server.files.containsKey(url.substring(server.url().length())));
	}

	@Test
	public void theComplaintDetailsShowTheAnswerAndCallService() {
		login("U1");
		order("O11", 2, 3, 1);
		// A complaint with tag ids 1 and 3 and an accepted answer. The details show the answer,
		// the user's text and both tag names on one reason line.
		server.table("complaints").add(JsonParser.parseString("{\"OrderId\":\"O11\",\"FeebackTime\":\"2026-12-01 10:00\",\"CreateTimeString\":\"2026-12-02 09:00\","
				+ "\"TagsId\":\";1;3;\",\"FeedContent\":\"车顶没洗\",\"Content\":\"已安排重洗\",\"IsAccept\":\"1\"}"));
		W_ComplainDetailActivity d = open(W_ComplainDetailActivity.class, new Intent(app, W_ComplainDetailActivity.class).putExtra("OrderId", "O11").putExtra("OrderType", 2));
		settle();
		assertTrue(shows(d.getWindow().getDecorView(), "已安排重洗"));
		assertTrue(shows(d.getWindow().getDecorView(), "车顶没洗"));
		assertTrue(shows(d.getWindow().getDecorView(), "投诉理由：没洗干净、服务态度"));
		// text71 asks for confirmation before starting a call to the service line.
		d.findViewById(R.id.text71).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals("tel:4000000000", shadowOf(d).getNextStartedActivity().getDataString());
	}
}
