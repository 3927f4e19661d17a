/*
 * Exercises the user profile: showing the stored data, changing the avatar through a gallery pick,
 * a crop and an upload, the nickname, the phone number with a code, sex and birthday on wheel
 * dialogs, and the address list. user() creates and logs in a user for a phone number and keeps
 * its id in the id field. stored() uses that id to fetch the user's record from the server, and
 * profile() uses it to open the profile screen. Tests either edit the stored record before a
 * screen loads it or read it back after a screen has saved.
 */
package com.vallenor.meike_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vallenor.meike_user.activity.NicknameActivity;
import com.vallenor.meike_user.activity.UserinformationActivity;
import com.vallenor.meike_user.activity.W_AddAddressActivity;
import com.vallenor.meike_user.activity.W_AddressActivity;
import com.vallenor.meike_user.activity.W_ModifyAddressActivity;
import com.vallenor.meike_user.activity.W_Modify_TelActivity;
import com.vallenor.meike_user.clipimage.ClipImageActivity;
import com.vallenor.meike_user.utils.DBManager;
import com.vallenor.meike_user.utils.WheelView1;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {
	/**
	 * Id of the user made by user(); stored() and profile() depend on it being set first.
	 */
	String id;

	String user(String phone) {
		id = newUser(phone);
		login(id);
		return id;
	}

	JsonObject stored() {
		return server.find("users", "UserId", id);
	}

	UserinformationActivity profile() {
		UserinformationActivity p = open(UserinformationActivity.class, new Intent(app, UserinformationActivity.class).putExtra("UserId", id));
		// The profile loads asynchronously; a non-empty phone text shows the data has arrived.
		waitFor(() -> ((TextView) p.findViewById(R.id.phone)).length() > 0);
		return p;
	}

	@Test
	public void theProfileShowsTheUsersData() {
		user("13700000001");
		// Edits the stored record in place before the profile opens, so the screen receives these
		// values.
		stored().addProperty("Birthday", "1990-05-06");
		stored().addProperty("Sex", 1);
		UserinformationActivity p = profile();
		// The default nickname ends in the phone's last four digits, and the phone is shown with
		// its middle four digits masked.
		assertEquals("车主0001", text(p, R.id.nicknametext));
		assertEquals("137****0001", text(p, R.id.phone));
		assertEquals("1990-05-06", text(p, R.id.birthday));
		assertTrue(shows(p.findViewById(R.id.phone_rel), "137****0001") && shows(p.findViewById(R.id.info_birthday_rel), "1990-05-06")
				&& shows(p.findViewById(R.id.info_sex_rel), "男"));
		assertEquals("1990-05-06", text(p, R.id.birthday));
		assertEquals("男", text(p, R.id.sex));
	}

	/** Picks a picture from the gallery and crops it, which starts its upload. */
	void cropPicture(UserinformationActivity p) throws Exception {
		// The avatar row opens a popup; its cardphoto entry starts an ACTION_PICK, answered here
		// with a fresh 80 by 60 PNG.
		p.findViewById(R.id.headrel).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cardphoto).performClick();
		Intent pick = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		pickFromEmptyGallery(p, pick);
		File photo = new File(app.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		// The picked file's path reaches the crop screen as the path extra. Once OK is pressed
		// there, its result is fed back to the profile, which starts the upload.
		Intent crop = shadowOf(p).getNextStartedActivity();
		assertEquals(photo.getPath(), crop.getStringExtra("path"));
		ClipImageActivity clip = open(ClipImageActivity.class, crop);
		clip.findViewById(R.id.okBtn).performClick();
		shadowOf(p).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
	}

	@Test
	public void aPictureFromTheGalleryIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
		user("13700000002");
		cropPicture(profile());
		// The avatar becomes a URL under /uploads/ on the test server, and the server holds a file
		// at that path.
		waitFor(() -> stored().get("UserAvatar").getAsString().startsWith(server.url() + "/uploads/"));
		assertTrue(server.files.containsKey(stored().get("UserAvatar").getAsString().substring(server.url().length())));

		// An upload that fails closes its dialog.
		System.setProperty("server.url", "http://127.0.0.1:9");
		UserinformationActivity off = open(UserinformationActivity.class, new Intent(app, UserinformationActivity.class).putExtra("UserId", id));
		System.setProperty("server.url", server.url());
		settle();
		cropPicture(off);
		settle();
		// Checks every dialog shown during the test, not only the latest.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void theProfileOpensBeforeItHasLoadedAndWithoutAPhone() {
		user("13700000007");
		// Blanks the stored phone, and the screen is opened without waiting for its load.
		stored().addProperty("UserTel", "");
		UserinformationActivity p = open(UserinformationActivity.class, new Intent(app, UserinformationActivity.class).putExtra("UserId", id));
		// The nickname row already works before the load finishes; once loaded, the phone text
		// stays empty.
		p.findViewById(R.id.nicknamerel).performClick();
		assertEquals(NicknameActivity.class.getName(), next(p));
		waitFor(() -> "车主0007".equals(text(p, R.id.nicknametext)));
		assertEquals("", text(p, R.id.phone));
	}

	@Test
	public void theNicknameIsChangedAndAnEmptyOneRefused() {
		user("13700000003");
		NicknameActivity n = open(NicknameActivity.class, new Intent(app, NicknameActivity.class).putExtra("Nickname", "老张"));
		((EditText) n.findViewById(R.id.nicknameedit)).setText("");
		// An empty nickname is refused with a toast. A valid one is saved on the server and also
		// returned in the result intent's Nickname extra.
		tap(n.findViewById(R.id.submit));
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) n.findViewById(R.id.nicknameedit)).setText("小王");
		tap(n.findViewById(R.id.submit));
		waitFor(() -> n.isFinishing());
		assertEquals("小王", stored().get("Nickname").getAsString());
		assertEquals("小王", shadowOf(n).getResultIntent().getStringExtra("Nickname"));
	}

	@Test
	public void thePhoneNumberIsChangedWithACode() {
		user("13700000004");
		W_Modify_TelActivity m = open(W_Modify_TelActivity.class, new Intent(app, W_Modify_TelActivity.class).putExtra("TelNum", "13700000004"));
		((EditText) m.findViewById(R.id.teledit)).setText("13700000044");
		// Asking for a code makes the server store one for the new number. The test reads it back
		// and submits it, after which the number is saved and IsModifyPhone is set to 1.
		m.findViewById(R.id.phone_yzm_btn1).performClick();
		settle();
		((EditText) m.findViewById(R.id.yanzhengedit)).setText(server.find("codes", "Phone", "13700000044").get("Code").getAsString());
		m.findViewById(R.id.submit1).performClick();
		waitFor(() -> m.isFinishing());
		assertEquals("13700000044", stored().get("UserTel").getAsString());
		assertEquals("1", stored().get("IsModifyPhone").getAsString());
	}

	@Test
	public void sexAndBirthdayArePickedOnTheWheelsAndSaved() {
		user("13700000005");
		UserinformationActivity p = profile();
		p.findViewById(R.id.info_sex_rel).performClick();
		// Wheel index 1 shows the female label and is saved as Sex 0, while the first test shows a
		// stored Sex 1 read back as male.
		Dialog sex = latestDialog();
		((WheelView1) sex.findViewById(R.id.wheel1)).setSelection(1, true);
		settle();
		sex.findViewById(R.id.OK).performClick();
		waitFor(() -> "女".equals(text(p, R.id.sex)));
		assertEquals(0, stored().get("Sex").getAsInt());

		p.findViewById(R.id.info_birthday_rel).performClick();
		Dialog date = latestDialog();
		WheelView1 year = date.findViewById(R.id.year);
		// The year index is the year minus 1940, so 48 picks 1988; month index 1 is February.
		year.setSelection(1988 - 1940, true);
		((WheelView1) date.findViewById(R.id.month)).setSelection(1, true);
		settle();
		((WheelView1) date.findViewById(R.id.day)).setSelection(30, true);
		// 1988 is a leap year, so the February day wheel holds 29 entries and index 30 lies beyond
		// them; index 28 then picks day 29.
		assertEquals("29日 in a leap year's February", 29, ((WheelView1) date.findViewById(R.id.day)).getChildCount());
		((WheelView1) date.findViewById(R.id.day)).setSelection(28, true);
		date.findViewById(R.id.OK).performClick();
		// The birthday is saved and shown as year, zero-padded month and day, joined by hyphens.
		waitFor(() -> "1988-02-29".equals(text(p, R.id.birthday)));
		assertEquals("1988-02-29", stored().get("Birthday").getAsString());
	}

	/** Adds an address in 上海市上海市黄浦区, picked on the region wheels. */
	void addAddress(String name) {
		W_AddAddressActivity add = open(W_AddAddressActivity.class, null);
		add.findViewById(R.id.select_address_rel).performClick();
		Dialog region = latestDialog();
		settle();
		((WheelView1) region.findViewById(R.id.mpro)).setSelection(1, true);
		// Only the province wheel is moved; settling lets the wheels update before OK is pressed.
		settle();
		region.findViewById(R.id.OK).performClick();
		assertEquals("上海市上海市黄浦区", text(add, R.id.text_show_location));
		((EditText) add.findViewById(R.id.edit_name)).setText(name);
		((EditText) add.findViewById(R.id.edit_telNum)).setText("13700000006");
		((EditText) add.findViewById(R.id.edit_detail)).setText("南京东路 1 号");
		// The wait ends when the screen finishes after its save.
		tap(add.findViewById(R.id.saveAddress));
		waitFor(() -> add.isFinishing());
	}

	@Test
	public void addressesAreAddedFromTheRegionWheelsListedMadeDefaultEditedAndDeleted() {
		user("13700000006");
		// Opens and closes the DBManager database once before any address screen is used.
		DBManager db = new DBManager(app);
		db.openDatabase();
		db.closeDatabase();
		W_AddAddressActivity unpicked = open(W_AddAddressActivity.class, null);
		((EditText) unpicked.findViewById(R.id.edit_name)).setText("张三");
		((EditText) unpicked.findViewById(R.id.edit_telNum)).setText("13700000006");
		((EditText) unpicked.findViewById(R.id.edit_detail)).setText("南京东路 1 号");
		// Saving with every field filled but no region picked is refused with a toast.
		tap(unpicked.findViewById(R.id.saveAddress));
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
		addAddress("张三");
		addAddress("李四");
		JsonObject first = server.table("addresses").get(0).getAsJsonObject();
		// The region pick is stored as an area id together with the district name.
		assertEquals("310101", first.get("AreaId").getAsString());
		assertEquals("黄浦区", first.get("Area").getAsString());

		W_AddressActivity list = open(W_AddressActivity.class, null);
		ListView rows = list.findViewById(R.id.address_list);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		android.view.View second = rows.getAdapter().getView(1, null, rows);
		((android.widget.CheckBox) second.findViewById(R.id.radioButton2)).setChecked(true);
		// Ticking the second row's default box makes it the default on the server and clears the
		// flag on the first, so only one default is kept.
		waitFor(() -> server.table("addresses").get(1).getAsJsonObject().get("IsDefault").getAsString().equals("1"));
		assertEquals("0", first.get("IsDefault").getAsString());
		settle();

		// A refused delete leaves the row to be deleted again.
		String firstId = first.get("UserAddressId").getAsString();
		// Changing the stored id makes the server refuse the delete, so the row stays. Once the id
		// is restored, the same delete succeeds.
		first.addProperty("UserAddressId", "gone");
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.button3).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		settle();
		assertEquals("地址不存在", ShadowToast.getTextOfLatestToast());
		first.addProperty("UserAddressId", firstId);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.button3).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		waitFor(() -> server.table("addresses").size() == 1);

		JsonObject kept = server.table("addresses").get(0).getAsJsonObject();
		// button4 opens the edit screen filled with the remaining address; saving changes that
		// address's Address field on the server.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.button4).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		W_ModifyAddressActivity modify = open(W_ModifyAddressActivity.class, edit);
		assertEquals("李四", ((EditText) modify.findViewById(R.id.edit_name1)).getText().toString());
		((EditText) modify.findViewById(R.id.edit_detail1)).setText("人民大道 2 号");
		modify.findViewById(R.id.saveAddress1).performClick();
		waitFor(() -> modify.isFinishing());
		assertEquals("人民大道 2 号", kept.get("Address").getAsString());

		addAddress("王五");
		// An address added after a delete gets an id different from the remaining one's.
		assertNotEquals(kept.get("UserAddressId"), server.table("addresses").get(1).getAsJsonObject().get("UserAddressId"));
	}
}
