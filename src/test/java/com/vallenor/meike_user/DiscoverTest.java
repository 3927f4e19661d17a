/*
 * Tests the discover flow: the nearest shop summary, the shop list by distance, one shop's detail
 * page and the screens it opens, reviews, notices, products and the route screen. The
 * pull-to-refresh lists carry header and footer rows, so counts go through rows and data rows
 * start at position 1. These tests open their screens without logging in.
 */
package com.vallenor.meike_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vallenor.meike_user.activity.RoutePlanningActivity;
import com.vallenor.meike_user.activity.Z_CardActivity;
import com.vallenor.meike_user.activity.Z_Evaluate;
import com.vallenor.meike_user.activity.Z_FindActivity;
import com.vallenor.meike_user.activity.Z_Notice;
import com.vallenor.meike_user.activity.Z_ProductActivity;
import com.vallenor.meike_user.activity.Z_ShopData;
import com.vallenor.meike_user.activity.Z_Shoplist;
import com.vallenor.meike_user.bean.Shop;
import com.vallenor.meike_user.listpull.WaterDropListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DiscoverTest extends AppTest {

	/**
	 * Counts data rows only: the adapter total minus header and footer views, so a total of 4 with
	 * one of each gives 2.
	 */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void discoverShowsTheNearestShopAndOpensTheList() {
		Z_FindActivity find = open(Z_FindActivity.class, null);
		// The summary fills in only once the nearest shop arrives, so the test waits on its name;
		// rela2 answers with a toast instead of opening a screen.
		waitFor(() -> ((TextView) find.findViewById(R.id.textView4)).length() > 0);
		assertEquals("美客洗车 人民广场店", text(find, R.id.textView4));
		assertEquals("黄浦区南京东路 100 号", text(find, R.id.textView1));
		find.findViewById(R.id.rela2).performClick();
		assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
		find.findViewById(R.id.rela1).performClick();
		assertEquals(Z_Shoplist.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theShopListIsByDistanceAndOpensAShop() {
		Z_Shoplist shops = open(Z_Shoplist.class, null);
		ListView list = shops.findViewById(R.id.shoplist);
		// The list counts as ready only when the first shop has a distance above zero, so the
		// order being checked is the distance order, with S1 nearest.
		waitFor(() -> list.getAdapter() != null && ((Shop) list.getAdapter().getItem(0)).getAway() > 0);
		assertEquals("S1", ((Shop) list.getAdapter().getItem(0)).getShopId());
		View second = list.getAdapter().getView(1, null, list);
		assertTrue(shows(second, "浦东店"));
		assertTrue(visible(second.findViewById(R.id.hot)));
		// S2's row shows only the hot badge, not the card or new badges.
		assertFalse(visible(second.findViewById(R.id.iscard)) || visible(second.findViewById(R.id.shopimage_new)));
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(shops).getNextStartedActivity();
		assertEquals(Z_ShopData.class.getName(), open.getComponent().getClassName());
		assertEquals("S2", open.getStringExtra("ShopId"));
	}

	@Test
	public void aShopsDetailsLeadToItsNoticeRouteReviewsAndCards() {
		Z_ShopData shop = open(Z_ShopData.class, new Intent(app, Z_ShopData.class).putExtra("ShopId", "S1"));
		settle();
		assertTrue(shows(shop.getWindow().getDecorView(), "美客洗车 人民广场店"));
		assertTrue(shows(shop.getWindow().getDecorView(), "新店开业"));
		tap(shop.findViewById(R.id.notice));
		assertEquals(Z_Notice.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		tap(shop.findViewById(R.id.address));
		// The address opens a route intent whose X extra is 31.233, the value the route test below
		// passes.
		Intent route = shadowOf(shop).getNextStartedActivity();
		assertEquals(31.233, route.getDoubleExtra("X", 0), 1e-6);
		tap(shop.findViewById(R.id.shop_evaluate));
		assertEquals(Z_Evaluate.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		tap(shop.findViewById(R.id.cards));
		settle();
		assertEquals(Z_CardActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		// Calling needs the confirm dialog first, then starts a dial intent for the shop's number.
		tap(shop.findViewById(R.id.tel));
		latestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals("tel:02155550001", shadowOf(shop).getNextStartedActivity().getDataString());

		Z_ShopData quiet = open(Z_ShopData.class, new Intent(app, Z_ShopData.class).putExtra("ShopId", "S2"));
		settle();
		// For S2 only image6 shows, and asking for reviews gives a toast instead of a screen.
		assertTrue(visible(quiet.findViewById(R.id.image6)));
		assertFalse(visible(quiet.findViewById(R.id.ShopImg111)) || visible(quiet.findViewById(R.id.image7)) || visible(quiet.findViewById(R.id.image2)));
		quiet.findViewById(R.id.shop_evaluate).performClick();
		assertEquals("店内无评价", ShadowToast.getTextOfLatestToast());

		Z_ShopData gone = open(Z_ShopData.class, new Intent(app, Z_ShopData.class).putExtra("ShopId", "S9"));
		settle();
		// S9 is unknown to the server, so tapping the address must start nothing.
		gone.findViewById(R.id.address).performClick();
		assertEquals(null, shadowOf(gone).getNextStartedActivity());
	}

	@Test
	public void aShopsReviewsAreSummedUpAndFilteredByLevel() {
		Z_Evaluate reviews = open(Z_Evaluate.class, new Intent(app, Z_Evaluate.class).putExtra("ShopId", "S1").putExtra("ShopName", "美客洗车 人民广场店"));
		WaterDropListView list = reviews.findViewById(R.id.evaluate);
		settle();
		// The summary shows a count of 2 and an average containing 4. The good filter leaves one
		// review and the bad filter none.
		assertEquals(2, rows(list));
		assertTrue(text(reviews, R.id.count).contains("2"));
		assertTrue(text(reviews, R.id.value).contains("4"));
		((RadioButton) reviews.findViewById(R.id.good)).setChecked(true);
		settle();
		assertEquals(1, rows(list));
		assertTrue(shows(list.getAdapter().getView(1, null, list), "洗得很干净"));
		((RadioButton) reviews.findViewById(R.id.bad)).setChecked(true);
		settle();
		assertEquals(0, rows(list));
		// Reviews of a filter left before they arrive are not shown.
		((RadioButton) reviews.findViewById(R.id.good)).setChecked(true);
		tasks.runAll();
		((RadioButton) reviews.findViewById(R.id.bad)).setChecked(true);
		settle();
		assertEquals(0, rows(list));
	}

	@Test
	public void aShopsNoticesOpenToTheirFullText() {
		Z_Notice notices = open(Z_Notice.class, new Intent(app, Z_Notice.class).putExtra("ShopId", "S1"));
		WaterDropListView list = notices.findViewById(R.id.noticelist);
		settle();
		assertEquals(2, rows(list));
		View first = list.getAdapter().getView(1, null, list);
		// A notice starts clamped to two lines. After spread, a freshly built row has no limit, so
		// the expanded state lives in the adapter, not in the view.
		assertEquals(2, ((TextView) first.findViewById(R.id.content)).getMaxLines());
		first.findViewById(R.id.spread).performClick();
		assertEquals(Integer.MAX_VALUE, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.content)).getMaxLines());
	}

	@Test
	public void productsComeTenAtATimeWithImagesOnTheServer() {
		Z_ProductActivity products = open(Z_ProductActivity.class, null);
		WaterDropListView list = products.findViewById(R.id.productlist);
		settle();
		// The first page holds ten products; the footer loads the rest, twelve in all, the last at
		// position 12.
		assertEquals(10, rows(list));
		list.findViewById(R.id.waterdroplistview_footer_content).performClick();
		settle();
		assertEquals(12, rows(list));
		assertTrue(shows(list.getAdapter().getView(12, null, list), "遮阳挡"));
	}

	@Test
	public void theRouteToAShopSaysWhenNoRouteIsFound() {
		RoutePlanningActivity route = open(RoutePlanningActivity.class, new Intent(app, RoutePlanningActivity.class).putExtra("X", 31.233).putExtra("Y", 121.475));
		settle();
		// With no route found, the screen writes its notice into the title.
		assertEquals("未找到到达商家的路线", text(route, R.id.title));
	}
}
