/*
 * Drives the home screens against the test server: the tab shell with its version check, the home
 * page with shop, queue, services and time, shop changes and calls, service booking, and the event
 * page. Most tests first store a shop choice in the SHOPMESSAGE preferences through chooseShop,
 * often log a user in and fill server tables. They then open a screen and wait for its
 * asynchronous loads before asserting on views, started intents, toasts and dialogs.
 */
package com.vallenor.meike_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.vallenor.meike_user.activity.W_AllService;
import com.vallenor.meike_user.activity.W_BookingActivity;
import com.vallenor.meike_user.activity.W_HomeActivity;
import com.vallenor.meike_user.activity.W_HotActivity;
import com.vallenor.meike_user.activity.Z_ChoseShops;
import com.vallenor.meike_user.activity.Z_TableMenuActivity;
import com.vallenor.meike_user.utils.ChatWindow_CheckVersion;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

	/**
	 * Stores the shop choice the screens read: the shop id under ShoId and a Status of 1, which
	 * the home test shows as the normal-open label. commit writes synchronously, so the choice is
	 * in place before the next screen opens.
	 */
	void chooseShop(String id) {
		app.getSharedPreferences("SHOPMESSAGE", Context.MODE_PRIVATE).edit().putString("ShoId", id).putInt("Status", 1).commit();
	}

	/**
	 * Opens the home screen and returns only once both loads are visible: the time text is
	 * non-empty and the service grid has at least one item. Tests that assert on these views call
	 * this instead of open.
	 */
	W_HomeActivity home() {
		W_HomeActivity home = open(W_HomeActivity.class, null);
		GridView grid = home.findViewById(R.id.home_gridview);
		waitFor(() -> ((TextView) home.findViewById(R.id.time)).length() > 0 && grid.getAdapter().getCount() > 0);
		return home;
	}

	@Test
	public void theShellSwitchesTabsUploadsAPositionAndOffersANewVersion() {
		chooseShop("S1");
		login("U1");
		// Serves a version file with version 2.0 and isforced set to 1; the assertions below
		// expect an update dialog without a cancel button whose download points at apkurl.
		server.files.put("/update.xml", ("<info><version>2.0</version><isforced>1</isforced><apkurl>http://127.0.0.1/app.apk</apkurl>"
				+ "<description>修复问题</description></info>").getBytes(StandardCharsets.UTF_8));
		Z_TableMenuActivity shell = open(Z_TableMenuActivity.class, null);
		TabHost tabs = shell.getTabHost();
		assertEquals(0, tabs.getCurrentTab());
		// Opening the shell clears the first-run flag, so ISFIRST reads false even though the
		// fallback passed is true.
		assertFalse(app.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getBoolean("ISFIRST", true));
		RadioButton vip = shell.findViewById(R.id.radio_button3);
		// Clicking the fourth radio button switches to tab index 3 and recolours the buttons: the
		// selected one takes s_croci and the first one goes gray.
		vip.performClick();
		assertEquals(3, tabs.getCurrentTab());
		assertEquals(app.getResources().getColor(R.color.s_croci), vip.getCurrentTextColor());
		assertEquals(app.getResources().getColor(R.color.gray), ((TextView) shell.findViewById(R.id.radio_button0)).getCurrentTextColor());

		// The position upload and the version check both follow the shell opening, so the wait
		// covers both: exactly one row in tracks and an update dialog on top.
		waitFor(() -> server.table("tracks").size() == 1 && latestDialog() instanceof ChatWindow_CheckVersion);
		assertEquals("U1", server.table("tracks").get(0).getAsJsonObject().get("UserId").getAsString());
		Dialog update = latestDialog();
		assertTrue(shows(update.getWindow().getDecorView(), "修复问题"));
		// With isforced set to 1 the cancel button is gone.
		assertEquals(View.GONE, update.findViewById(R.id.cancleBtn).getVisibility());
		// OK starts an ACTION_VIEW intent on the apkurl taken from the version file.
		update.findViewById(R.id.okBtn).performClick();
		Intent browser = shadowOf(shell).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/app.apk", browser.getDataString());
	}

	@Test
	public void homeShowsTheShopItsQueueServicesTimeAndTheUsersOrder() {
		chooseShop("S1");
		login("U1");
		// Two type-2 orders at S1, one of U1 with status 2 and one of U2 with status 1, give a
		// count of one car in each of the work and queue labels and let the current user's order
		// row show.
		server.table("orders").add(JsonParser.parseString(
				"{\"OrderId\":\"O1\",\"CustId\":\"U1\",\"ShopId\":\"S1\",\"OrderType\":2,\"OrderStatus\":2}"));
		server.table("orders").add(JsonParser.parseString(
				"{\"OrderId\":\"O2\",\"CustId\":\"U2\",\"ShopId\":\"S1\",\"OrderType\":2,\"OrderStatus\":1}"));
		W_HomeActivity home = home();
		assertEquals("美客洗车 人民广场店", text(home, R.id.shopname1));
		assertEquals("正常营业", text(home, R.id.shopstatus));
		assertEquals("1辆", text(home, R.id.work_text));
		assertEquals("1辆", text(home, R.id.line_text));
		GridView grid = home.findViewById(R.id.home_gridview);
		// Four items, of which position 3 is the all-services entry that the booking test opens.
		assertEquals(4, grid.getAdapter().getCount());
		assertTrue(shows(grid.getAdapter().getView(3, null, grid), "全部服务"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.orderR).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.lin_order).getVisibility());
		// The time label reads today or tomorrow followed by a two-digit hour and minute.
		assertTrue(text(home, R.id.time).matches("(今天|明天) \\d\\d:\\d\\d"));
	}

	@Test
	public void aShopThatIsGoneAsksToChooseAgain() {
		// S9 has no shop on the server, so loading it ends in a dialog whose OK leads to the shop
		// chooser.
		chooseShop("S9");
		W_HomeActivity home = open(W_HomeActivity.class, null);
		waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		assertTrue(shows(latestDialog().getWindow().getDecorView(), "当前店铺不存在"));
		latestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals(Z_ChoseShops.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeChangesShopRefreshesOnceAMinuteAndCallsTheShop() {
		chooseShop("S1");
		W_HomeActivity home = home();
		home.findViewById(R.id.home_select_seller).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Z_ChoseShops.class.getName(), chooser.getComponent().getClassName());
		// The chooser returns result code 3 with ShopName and Status. Status 2 shows the resting
		// label, whereas the Status 1 written by chooseShop showed normal opening.
		shadowOf(home).receiveResult(chooser, 3, new Intent().putExtra("ShopName", "美客洗车 浦东店").putExtra("Status", 2));
		assertEquals("美客洗车 浦东店", text(home, R.id.shopname1));
		assertEquals("正在休息", text(home, R.id.shopstatus));

		// Two refreshes in a row: the second falls inside the same minute, so it is answered with
		// the already-up-to-date toast.
		home.findViewById(R.id.flashvalues).performClick();
		home.findViewById(R.id.flashvalues).performClick();
		assertEquals("当前已是最新数据", ShadowToast.getTextOfLatestToast());

		// The phone button asks for confirmation first; OK then starts ACTION_CALL on the shop's
		// number.
		home.findViewById(R.id.shoptel).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02155550001", call.getDataString());
	}

	@Test
	public void aServiceIsBookedFromHomeOrFromAllServices() {
		chooseShop("S1");
		W_HomeActivity home = home();
		GridView grid = home.findViewById(R.id.home_gridview);
		// Position 0 books its service straight away, passing the service id, its name and an hour
		// extra.
		grid.performItemClick(null, 0, 0);
		Intent booking = shadowOf(home).getNextStartedActivity();
		assertEquals(W_BookingActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("S1-V1", booking.getStringExtra("ServiceId"));
		assertEquals("洗车", booking.getStringExtra("ServiceName"));
		assertNotNull(booking.getStringExtra("hour"));

		// Position 3 is the all-services entry; the test opens that screen from the very intent
		// home started.
		grid.performItemClick(null, 3, 3);
		Intent all = shadowOf(home).getNextStartedActivity();
		assertEquals(W_AllService.class.getName(), all.getComponent().getClassName());
		W_AllService services = open(W_AllService.class, all);
		GridView list = services.findViewById(R.id.service_list);
		waitFor(() -> list.getAdapter() != null);
		// The full list has five services and starts with S1-V5, so its order differs from the
		// home grid, whose first item is S1-V1.
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(shows(list.getAdapter().getView(0, null, list), "保养"));
		list.performItemClick(null, 0, 0);
		Intent fromAll = shadowOf(services).getNextStartedActivity();
		assertEquals(W_BookingActivity.class.getName(), fromAll.getComponent().getClassName());
		assertEquals("S1-V5", fromAll.getStringExtra("ServiceId"));
	}

	@Test
	public void theEventPageLoadsTheShopsEventOrSaysThereIsNone() {
		chooseShop("S1");
		W_HotActivity page = open(W_HotActivity.class, null);
		WebView web = page.findViewById(R.id.webView1);
		// The page loads asynchronously; a non-null last URL shows the load has happened.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(server.url() + "/files/event.html", shadowOf(web).getLastLoadedUrl());

		// S2 has no event, so a dialog saying so appears instead of a page.
		chooseShop("S2");
		open(W_HotActivity.class, null);
		waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		assertTrue(shows(latestDialog().getWindow().getDecorView(), "本店暂无活动"));
	}
}
