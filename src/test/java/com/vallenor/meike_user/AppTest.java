package com.vallenor.meike_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;
import com.pingplusplus.android.PaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.Server;

/**
 * Starts the server replacement for each test and gives the device a position near the shops.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Server server;
	protected Context app;
	/** The app's background tasks, run by the test itself so that it knows when they are done. */
	protected final PausedExecutorService tasks = new PausedExecutorService();

	@Before
	public void startServer() throws Exception {
		server = Server.start();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		app = RuntimeEnvironment.getApplication();
		shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2300);
		here.setLongitude(121.4740);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@After
	public void stopServer() {
		server.stop();
		PaymentActivity.answerPaid(false);
	}

	/** Makes a user on the server through the login calls and returns its id. */
	protected String newUser(String phone) {
		JsonObject q = new JsonObject();
		q.addProperty("Phone", phone);
		server.GetVerificationCodeLoad(q);
		q.addProperty("Code", server.find("codes", "Phone", phone).get("Code").getAsString());
		server.VerificationCodeLoad(q);
		return server.find("users", "UserTel", phone).get("UserId").getAsString();
	}

	/** Hands the charge to the payment component and its answer back to the screen. */
	protected void pay(Activity screen) {
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent charge = shadowOf(screen).getNextStartedActivity();
		assertEquals(app.getPackageName() + ".wxapi.WXPayEntryActivity", charge.getComponent().getClassName());
		assertNotNull(charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
		PaymentActivity component = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
		shadowOf(screen).receiveResult(charge, shadowOf(component).getResultCode(), shadowOf(component).getResultIntent());
	}

	/** The class of the next screen the screen starts, once it has started one. */
	protected String next(Activity screen) {
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Asserts that a person can reach the view: it shows whole on the screen once its scrolling
	 * parents have brought it there, and a text control shows its word.
	 */
	protected static void reach(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		Rect shown = new Rect();
		assertTrue("out of reach: " + view, view.isShown() && view.getHeight() > 0 && view.getGlobalVisibleRect(shown)
				&& shown.width() == view.getWidth() && shown.height() == view.getHeight());
		assertTrue("no word: " + view, !(view instanceof TextView) || view instanceof EditText || ((TextView) view).length() > 0);
	}

	/** Clicks the view as a person would, once it is reached. */
	protected static void tap(View view) {
		reach(view);
		view.performClick();
	}

	/** Whether the view and the parents it has are all visible. */
	protected static boolean visible(View view) {
		return view.getVisibility() == View.VISIBLE && (!(view.getParent() instanceof View) || visible((View) view.getParent()));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the main looper and waits for background work until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			tasks.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the app's background tasks and the main looper until neither has work left. */
	protected void settle() {
		waitFor(() -> !tasks.hasQueuedTasks() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent == null ? new Intent(app, screen) : intent);
		return c.setup().get();
	}

	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Whether the view or one below it shows the text. */
	protected static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The shop as the home tab stores it: S1, open 08:30 to 18:00. */
	protected void atShop() {
		app.getSharedPreferences("SHOPMESSAGE", Context.MODE_PRIVATE).edit().putString("ShoId", "S1").putString("ShopName", "美客洗车 人民广场店")
				.putInt("IsBail", 1).putString("IsCoinPay", "1").putInt("Status", 1).putString("startTime_hour", "08").putString("startTime_min", "30")
				.putString("endTime_hour", "18").putString("endTime_min", "00").putString("day", "明天").putString("hour", "08").putString("min", "30")
				.putString("StopStartDate", "").putString("StopEndDate", "").commit();
	}

	/** A gallery whose pictures have no file behind them: each query gives no rows. */
	public static class EmptyGallery extends android.content.ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public android.database.Cursor query(android.net.Uri u, String[] columns, String s, String[] a, String o) {
			return new android.database.MatrixCursor(columns);
		}

		public String getType(android.net.Uri u) {
			return null;
		}

		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
			return null;
		}

		public int delete(android.net.Uri u, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Answers the screen's gallery pick with a picture of the empty gallery. */
	protected void pickFromEmptyGallery(Activity screen, Intent pick) {
		Robolectric.setupContentProvider(EmptyGallery.class, "gallery");
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://gallery/1")));
		assertEquals("图片没找到", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	protected void login(String userId) {
		app.getSharedPreferences("USERMESSAGE", Context.MODE_PRIVATE).edit().putBoolean("ISLOGIN", true).putString("UserId", userId).commit();
		com.vallenor.meike_user.utils.SharedPrefsUtil.putValue(app, "UserId", userId);
	}
}
