/*
 * Robolectric tests of the app's start path, run against the in-memory backend the base class
 * holds as server. The splash screen routes by the ISFIRST flag in the LOGIN preferences: on a
 * first run it goes to the shop chooser with isfirst set, otherwise to Z_TableMenuActivity. The
 * shop chooser lists shops nearest first and saves the chosen one in the SHOPMESSAGE preferences.
 * The tests change server rows and preferences before opening a screen, so that the screen reads
 * them when it starts.
 */
package com.vallenor.meike_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vallenor.meike_user.activity.Z_ChoseShops;
import com.vallenor.meike_user.activity.Z_StartActivity;
import com.vallenor.meike_user.activity.Z_TableMenuActivity;
import com.vallenor.meike_user.bean.Shop;
import com.vallenor.meike_user.utils.DBManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

	@Test
	public void splashPreparesTheAddressesAndLeadsToShopChoiceOnFirstRun() {
		// No LOGIN preference is written here, so the splash takes the first-run path.
		Z_StartActivity splash = open(Z_StartActivity.class, null);
		// This moves the main looper's clock on by two seconds, so any step the splash has posted
		// for that span runs before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Z_ChoseShops.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isfirst", false));
		assertTrue(splash.isFinishing());
		// The splash must have placed the address database under DBManager.DB_PATH; the query
		// checks that it holds two area rows for that city id.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/addresss.db", null);
		Cursor c = db.rawQuery("select * from T_Pca_Areas where Cityid=310100", null);
		assertEquals(2, c.getCount());
		db.close();
	}

	@Test
	public void splashOpensTheShellAfterTheFirstRunAndBindsALoggedInUser() {
		// commit writes the flag at once, so the splash reads it as a later run.
		app.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putBoolean("ISFIRST", false).commit();
		// Server.BindClient answers 4102 for an unknown CustId, so the user row must exist before
		// the splash binds.
		server.db.getAsJsonArray("users").add(com.google.gson.JsonParser.parseString("{\"UserId\":\"U9\"}"));
		login("U9");
		Z_StartActivity splash = open(Z_StartActivity.class, null);
		// The server row gains ClientId only once BindClient has run, so waiting for it orders the
		// binding before the navigation check.
		waitFor(() -> server.find("users", "UserId", "U9").has("ClientId"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(Z_TableMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void choosingAShopListsTheNearestFirstSavesItAndOpensTheShell() {
		Z_ChoseShops screen = open(Z_ChoseShops.class, new Intent(app, Z_ChoseShops.class).putExtra("isfirst", true));
		// The list is only checked after the OK button of the newest dialog has been pressed.
		latestDialog().findViewById(R.id.okBtn).performClick();
		ListView list = screen.findViewById(R.id.shopList);
		// A distance above zero on row 0 shows that distances are filled in, so the order checks
		// below are meaningful.
		waitFor(() -> list.getAdapter() != null && ((Shop) list.getAdapter().getItem(0)).getAway() > 0);
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("S1", ((Shop) rows.getItem(0)).getShopId());
		assertTrue(((Shop) rows.getItem(0)).getAway() < ((Shop) rows.getItem(1)).getAway());
		assertTrue(shows(rows.getView(0, null, list), "人民广场店"));

		// Position 0 is S1, so SHOPMESSAGE should hold ShoId S1 with Status 1 after the click.
		list.performItemClick(null, 0, 0);
		SharedPreferences shop = app.getSharedPreferences("SHOPMESSAGE", Context.MODE_PRIVATE);
		assertEquals("S1", shop.getString("ShoId", ""));
		assertEquals(1, shop.getInt("Status", 0));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(Z_TableMenuActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void anUnreachableServerIsToldAsNoNetwork() {
		// With the server stopped, requests fail, and the chooser must report this as the
		// no-network toast.
		server.stop();
		open(Z_ChoseShops.class, null);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络连接未打开", ShadowToast.getTextOfLatestToast());

		// The home tab and the service list close their loading dialogs.
		app.getSharedPreferences("SHOPMESSAGE", Context.MODE_PRIVATE).edit().putString("ShoId", "S1").putInt("Status", 1).commit();
		open(com.vallenor.meike_user.activity.W_HomeActivity.class, null);
		open(com.vallenor.meike_user.activity.W_AllService.class, null);
		settle();
		// Every dialog shown by the failed loads must have been dismissed.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			assertTrue(!d.isShowing());
		}
	}
}
