/*
 * Tests the car screens: the garage list, adding and editing a car, claiming a plate someone else
 * holds, the brand and model picker, and the violation form's car wheel. Cars are seeded through
 * the server's own add handler and then given fixed ids, so car() can find them later. Plates are
 * typed by calling the keyboard views' action listeners, as a key press would. Result screens are
 * chained by hand: a started intent is captured, the next activity is opened with it, and its
 * result is delivered back with receiveResult.
 */
package com.vallenor.meike_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vallenor.meike_user.activity.GarageActivity;
import com.vallenor.meike_user.activity.W_AddCarsActivity;
import com.vallenor.meike_user.activity.W_CarNumModify_Add;
import com.vallenor.meike_user.activity.W_ModifyCarsActivity;
import com.vallenor.meike_user.activity.W_ModifyProcess;
import com.vallenor.meike_user.activity.Z_CarTypeChose;
import com.vallenor.meike_user.activity.Z_WeiZhangCheck;
import com.vallenor.meike_user.bean.Brand;
import com.vallenor.meike_user.clipimage.ClipImageActivity;
import com.vallenor.meike_user.utils.WheelView1;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CarsTest extends AppTest {

	JsonObject car(String id) {
		return server.find("cars", "CustomerCarId", id);
	}

	/**
	 * Sends the request the add screen would, then gives the newest cars row (taken as the one
	 * just appended) the chosen id and default flag. Brand 2 and type 201 are what the garage
	 * later shows as the model.
	 */
	void addCar(String id, String plate, String isDefault) {
		JsonObject q = new JsonObject();
		q.addProperty("UserId", "U1");
		q.addProperty("CarNO", plate);
		q.addProperty("CarBrandId", "2");
		q.addProperty("CarTypeId", "201");
		q.addProperty("CarColor", "黑色");
		server.getAddCar(q);
		JsonObject added = server.table("cars").get(server.table("cars").size() - 1).getAsJsonObject();
		added.addProperty("CustomerCarId", id);
		added.addProperty("isDefault", isDefault);
	}

	/** Types the plate: the prefix on the province keyboard, then the body key by key. */
	void typePlate(Activity screen, int prefixKeyboard, int bodyKeyboard, String plate) {
		screen.findViewById(R.id.rel).performClick();
		key(screen.findViewById(prefixKeyboard), plate.charAt(0));
		for (char c : plate.substring(1).toCharArray()) {
			key(screen.findViewById(bodyKeyboard), c);
		}
	}

	/**
	 * The listener getter is protected on KeyboardView, so it is reached through reflection. The
	 * character is passed as the key code; for example '4' sends 52.
	 */
	static void key(KeyboardView keyboard, int code) {
		KeyboardView.OnKeyboardActionListener l = ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
		l.onKey(code, null);
	}

	@Test
	public void theGarageListsCarsSetsADefaultDeletesAfterAConfirmAndOpensEditAndReview() {
		login("U1");
		addCar("K2", "沪B12345", "1");
		addCar("K3", "沪C12345", "0");
		car("K3").addProperty("IsApprove", "2");
		GarageActivity garage = open(GarageActivity.class, null);
		ListView list = garage.findViewById(R.id.garage_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View second = list.getAdapter().getView(1, null, list);
		// Masking keeps the province character and the last four characters of "沪C12345", and puts
		// two stars for the two characters between them, giving "沪**2345".
		assertEquals("沪**2345", ((TextView) second.findViewById(R.id.carnum)).getText().toString());
		assertEquals("宝马-3系", ((TextView) second.findViewById(R.id.cartype)).getText().toString());
		// K3 is under review (IsApprove 2), so its row shows the review link and hides both action
		// buttons.
		assertEquals(View.VISIBLE, second.findViewById(R.id.modify).getVisibility());
		assertFalse(visible(second.findViewById(R.id.button1)) || visible(second.findViewById(R.id.button2)));

		second.findViewById(R.id.modify).performClick();
		Intent review = shadowOf(garage).getNextStartedActivity();
		W_ModifyProcess process = open(W_ModifyProcess.class, review);
		waitFor(() -> ((TextView) process.findViewById(R.id.text11)).length() > 0);
		assertTrue(((TextView) process.findViewById(R.id.text11)).getText().toString().contains("沪C12345"));

		((android.widget.CheckBox) second.findViewById(R.id.radioButton1)).setChecked(true);
		waitFor(() -> car("K3").get("isDefault").getAsString().equals("1"));
		settle();
		View first = list.getAdapter().getView(0, null, list);
		// Deleting row 0 (K2) waits for the confirm dialog, and the car must then be gone from the
		// server.
		first.findViewById(R.id.button1).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		waitFor(() -> car("K2") == null);

		list.getAdapter().getView(0, null, list).findViewById(R.id.button2).performClick();
		assertEquals(W_ModifyCarsActivity.class.getName(), shadowOf(garage).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCarIsAddedWithThePlateKeyboardsModelAndColourAndAnIncompletePlateRefused() {
		login("U1");
		W_AddCarsActivity add = open(W_AddCarsActivity.class, null);
		add.findViewById(R.id.select_carType_rel).performClick();
		Intent choose = shadowOf(add).getNextStartedActivity();
		// Result code 2 with these extras is what the model picker returns, as the brand test
		// below checks.
		shadowOf(add).receiveResult(choose, 2, new Intent().putExtra("car_brond", "大众").putExtra("car_type", "途观")
				.putExtra("CarBrandId", 5).putExtra("CarType", 503));
		add.findViewById(R.id.select_carColor_rel).performClick();
		latestDialog().findViewById(R.id.OK).performClick();
		assertEquals("白色", ((TextView) add.findViewById(R.id.text_showCarColor)).getText().toString());

		// "苏E123" has five characters, so save is refused with the plate toast. Keying 4 and 5
		// makes the seven-character "苏E12345", which is stored.
		typePlate(add, R.id.keyboard_view, R.id.key_no, "苏E123");
		add.findViewById(R.id.save).performClick();
		assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());

		key(add.findViewById(R.id.key_no), '4');
		key(add.findViewById(R.id.key_no), '5');
		add.findViewById(R.id.save).performClick();
		waitFor(() -> server.find("cars", "CarNo", "苏E12345") != null);
		JsonObject made = server.find("cars", "CarNo", "苏E12345");
		assertEquals("途观", made.get("CarType").getAsString());
		assertEquals("白色", made.get("CarColor").getAsString());
		assertEquals("U1", made.get("UserId").getAsString());
	}

	/**
	 * Only the engine number changes. The screen must save and finish, and the plate must stay
	 * "沪B12345".
	 */
	@Test
	public void anEditedCarIsSavedWithoutCheckingAnUnchangedPlate() {
		login("U1");
		addCar("K2", "沪B12345", "1");
		GarageActivity garage = open(GarageActivity.class, null);
		ListView list = garage.findViewById(R.id.garage_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.button2).performClick();
		W_ModifyCarsActivity edit = open(W_ModifyCarsActivity.class, shadowOf(garage).getNextStartedActivity());
		((TextView) edit.findViewById(R.id.edit_motorNum1)).setText("ENG777");
		edit.findViewById(R.id.save1).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("ENG777", car("K2").get("EngineNumber").getAsString());
		assertEquals("沪B12345", car("K2").get("CarNo").getAsString());
	}

	@Test
	public void aPlateHeldBySomeoneElseIsClaimedWithALicencePhotoAndWaitsForReview() throws Exception {
		login("U1");
		W_AddCarsActivity add = open(W_AddCarsActivity.class, null);
		add.findViewById(R.id.select_carType_rel).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 2, new Intent().putExtra("car_brond", "大众")
				.putExtra("car_type", "朗逸").putExtra("CarBrandId", 5).putExtra("CarType", 502));
		add.findViewById(R.id.select_carColor_rel).performClick();
		latestDialog().findViewById(R.id.OK).performClick();
		typePlate(add, R.id.keyboard_view, R.id.key_no, "沪A88888");
		add.findViewById(R.id.save).performClick();
		// The server reports the plate as taken; confirming the dialog moves on to the claim
		// screen.
		waitFor(() -> latestDialog() != null && shows(latestDialog().getWindow().getDecorView(), "已被占用"));
		latestDialog().findViewById(R.id.okBtn).performClick();
		Intent claim = shadowOf(add).getNextStartedActivity();
		W_CarNumModify_Add screen = open(W_CarNumModify_Add.class, claim);

		screen.findViewById(R.id.commit).performClick();
		assertEquals("请上传行驶证照片", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.photo).performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sheet.getContentView().findViewById(R.id.cardphoto).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// The picker result points to a real 80 by 60 PNG in the cache directory, because the
		// screen goes on to crop the file it is given.
		File photo = new File(app.getCacheDir(), "licence.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		ClipImageActivity clip = open(ClipImageActivity.class, crop);
		clip.findViewById(R.id.okBtn).performClick();
		// Robolectric does not route the crop screen's result by itself, so it is handed back to
		// the claim screen here.
		shadowOf(screen).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		settle();
		screen.findViewById(R.id.commit).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		waitFor(() -> screen.isFinishing());

		// The claimed car is taken as U1's last row. It must hold the plate, review state 2, and a
		// licence URL under the server's uploads path.
		JsonObject claimed = null;
		for (com.google.gson.JsonElement e : server.where("cars", "UserId", "U1")) {
			claimed = e.getAsJsonObject();
		}
		assertEquals("沪A88888", claimed.get("CarNo").getAsString());
		assertEquals("2", claimed.get("IsApprove").getAsString());
		assertTrue(claimed.get("LicenceUrl").getAsString().startsWith(server.url() + "/uploads/"));
	}

	@Test
	public void brandsAreListedByLetterAndABrandsModelIsChosen() {
		Z_CarTypeChose chose = open(Z_CarTypeChose.class, null);
		ListView brands = chose.findViewById(R.id.country_lvcountry);
		waitFor(() -> brands.getAdapter() != null);
		settle();
		reach(brands.getChildAt(0));
		// Eight brands come sorted by letter, A first and the last at position 7;
		// getPositionForSection gives the first row under D.
		assertEquals(8, brands.getAdapter().getCount());
		assertEquals("奥迪", ((Brand) brands.getAdapter().getItem(0)).getBrandName());
		assertEquals("A", ((Brand) brands.getAdapter().getItem(0)).getSortLetters());
		assertEquals("现代", ((Brand) brands.getAdapter().getItem(7)).getBrandName());
		int d = ((com.vallenor.meike_user.carlist.SortAdapter) brands.getAdapter()).getPositionForSection('D');
		assertEquals("大众", ((Brand) brands.getAdapter().getItem(d)).getBrandName());

		// Clicking the brand opens a popup of its three models; picking the third returns code 2
		// with both names and model id 503.
		brands.performItemClick(null, d, d);
		ListView models = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cartypelist);
		waitFor(() -> models.getAdapter() != null && models.getAdapter().getCount() == 3);
		models.performItemClick(null, 2, 2);
		assertEquals(2, shadowOf(chose).getResultCode());
		Intent answer = shadowOf(chose).getResultIntent();
		assertEquals("大众", answer.getStringExtra("car_brond"));
		assertEquals("途观", answer.getStringExtra("car_type"));
		assertEquals(503, answer.getIntExtra("CarType", 0));
	}

	@Test
	public void theViolationFormPicksACarOnItsWheel() {
		Z_WeiZhangCheck form = open(Z_WeiZhangCheck.class, null);
		form.findViewById(R.id.choseCars).performClick();
		Dialog wheel = latestDialog();
		((WheelView1) wheel.findViewById(R.id.wheel1)).setSelection(2, true);
		settle();
		wheel.findViewById(R.id.OK).performClick();
		assertEquals("陕A11111", ((TextView) form.findViewById(R.id.edit_chosecar)).getText().toString());
	}
}
