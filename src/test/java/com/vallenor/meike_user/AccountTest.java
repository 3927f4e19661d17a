/*
 * Drives the account screens under Robolectric against AppTest's server: login with an SMS code,
 * binding a phone to a saved OpenId, password reset, the member tab, settings and feedback. After
 * a screen has asked for a code, the code is read straight from the server's "codes" table, so
 * each test can type either the real code or one chosen to differ from it. Login state is checked
 * in the "USERMESSAGE" preferences, the same file AppTest.login writes.
 */
package com.vallenor.meike_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.vallenor.meike_user.activity.FindpassActivity;
import com.vallenor.meike_user.activity.GarageActivity;
import com.vallenor.meike_user.activity.PhoneLoginActivity;
import com.vallenor.meike_user.activity.RegisterActivity;
import com.vallenor.meike_user.activity.W_AdviceActivity;
import com.vallenor.meike_user.activity.W_MoreInstallActivity;
import com.vallenor.meike_user.activity.W_UserAgreeMentActivity;
import com.vallenor.meike_user.activity.Z_Our;
import com.vallenor.meike_user.activity.Z_UserProblem;
import com.vallenor.meike_user.activity.Z_VipActivity;
import com.vallenor.meike_user.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	SharedPreferences user() {
		return app.getSharedPreferences("USERMESSAGE", Context.MODE_PRIVATE);
	}

	void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Asks for a code with the button and waits until the server has made it. */
	String askCode(android.app.Activity a, int button, String phone) {
		a.findViewById(button).performClick();
		settle();
		// settle lets the request's background task and its main-thread callback finish first.
		// Reading the table earlier would find no row and fail on null.
		return server.find("codes", "Phone", phone).get("Code").getAsString();
	}

	@Test
	public void anSmsCodeLogsInAndAWrongOneIsRefused() {
		PhoneLoginActivity login = open(PhoneLoginActivity.class, null);
		type(login, R.id.phonlogin_name, "13800000001");
		String code = askCode(login, R.id.phone_yzm_btn, "13800000001");
		// Once a code has been requested, the button stays disabled.
		assertFalse(login.findViewById(R.id.phone_yzm_btn).isEnabled());
		// Picks a code sure to differ from the real one: "1111" when the server made "0000",
		// otherwise "0000".
		type(login, R.id.phonlogin_yanz, code.equals("0000") ? "1111" : "0000");
		login.findViewById(R.id.next).performClick();
		settle();
		assertEquals("验证码不存在", ShadowToast.getTextOfLatestToast());
		// A refused code must leave the user logged out.
		assertFalse(user().getBoolean("ISLOGIN", false));

		type(login, R.id.phonlogin_yanz, code);
		login.findViewById(R.id.next).performClick();
		// The screen finishes only after the login request succeeds, and by then it has written
		// the preferences checked next.
		waitFor(() -> login.isFinishing());
		JsonObject made = server.find("users", "UserTel", "13800000001");
		assertTrue(user().getBoolean("ISLOGIN", false));
		assertEquals(made.get("UserId").getAsString(), user().getString("UserId", ""));
		// The ClientId reaches the server in a later request, so the test waits for it rather than
		// asserting it at once.
		waitFor(() -> made.has("ClientId"));
	}

	@Test
	public void weChatSignInSaysWeChatIsNotInstalled() {
		PhoneLoginActivity login = open(PhoneLoginActivity.class, null);
		// The Robolectric device has no client app for this sign-in, so the tap only shows a toast
		// and the screen stays open.
		login.findViewById(R.id.imag).performClick();
		assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aPhoneIsBoundToAWeChatLogin() {
		open(PhoneLoginActivity.class, null);
		// The OpenId is stored before RegisterActivity opens. Binding copies it onto the user
		// record found by phone.
		user().edit().putString("OpenId", "wx-open-1").commit();
		RegisterActivity bind = open(RegisterActivity.class, null);
		type(bind, R.id.register_phone, "13800000002");
		String code = askCode(bind, R.id.register_yzm_btn, "13800000002");
		type(bind, R.id.register_yanz, code);
		bind.findViewById(R.id.next).performClick();
		waitFor(() -> bind.isFinishing());
		assertEquals("wx-open-1", server.find("users", "UserTel", "13800000002").get("OpenId").getAsString());
		assertTrue(user().getBoolean("ISLOGIN", false));
	}

	@Test
	public void aForgottenPasswordIsSetAgainWithACode() {
		login(newUser("13800000003"));
		FindpassActivity find = open(FindpassActivity.class, null);
		type(find, R.id.find_phone, "13800000003");
		String code = askCode(find, R.id.find_yzm_btn, "13800000003");
		type(find, R.id.find_pass, "secret88");
		type(find, R.id.find_yanz, code.equals("0000") ? "1111" : "0000");
		find.findViewById(R.id.next).performClick();
		settle();
		assertEquals("验证码不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(find.isFinishing());
		type(find, R.id.find_yanz, code);
		find.findViewById(R.id.next).performClick();
		waitFor(() -> find.isFinishing());
		// The server keeps the password as the MD5 hex of the phone number followed by the
		// password.
		assertEquals(Utils.MD5Str("13800000003secret88"), server.find("users", "UserTel", "13800000003").get("Password").getAsString());
	}

	@Test
	public void theMemberTabAsksForALoginThenShowsTheUser() {
		Z_VipActivity vip = open(Z_VipActivity.class, null);
		// Without a login the name field shows 未登录, and the garage row asks for a login before
		// starting PhoneLoginActivity.
		assertEquals("未登录", ((TextView) vip.findViewById(R.id.textView6)).getText().toString());
		vip.findViewById(R.id.garage_rel).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals(PhoneLoginActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());

		String id = newUser("13912345678");
		// Coin is set on the server row before the screen opens, so the screen shows "12元". A new
		// user has no cards, hence "0张".
		server.find("users", "UserId", id).addProperty("Coin", "12");
		login(id);
		Z_VipActivity member = open(Z_VipActivity.class, null);
		waitFor(() -> member.findViewById(R.id.userlin).getVisibility() == View.VISIBLE);
		// The phone number is shown with its middle four digits masked.
		assertEquals("139****5678", ((TextView) member.findViewById(R.id.phone)).getText().toString());
		assertEquals("12元", ((TextView) member.findViewById(R.id.Coin)).getText().toString());
		assertEquals("0张", ((TextView) member.findViewById(R.id.CardCount)).getText().toString());
		member.findViewById(R.id.garage_rel).performClick();
		assertEquals(GarageActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());

		member.findViewById(R.id.chat_version).performClick();
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		member.findViewById(R.id.vip_huancun).performClick();
		// Clearing the cache shows a size of "0.00M".
		waitFor(() -> "0.00M".equals(((TextView) member.findViewById(R.id.hcsize)).getText().toString()));
		member.findViewById(R.id.tel_rel).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals("tel:4000000000", shadowOf(member).getNextStartedActivity().getDataString());
	}

	@Test
	public void settingsSwitchPushOpenThePagesAndLogOut() {
		String id = newUser("13800000004");
		login(id);
		W_MoreInstallActivity more = open(W_MoreInstallActivity.class, null);
		ToggleButton push = more.findViewById(R.id.ToggleButton);
		// The toggle is checked only once the user's settings have loaded. Unchecking it sends
		// IsPush 0 to the server.
		waitFor(() -> push.isChecked());
		push.setChecked(false);
		waitFor(() -> server.find("users", "UserId", id).get("IsPush").getAsInt() == 0);

		more.findViewById(R.id.vip_user_agreement_rel).performClick();
		assertEquals(W_UserAgreeMentActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.vip_common_problem_rel).performClick();
		assertEquals(Z_UserProblem.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.vip_about_us_rel).performClick();
		assertEquals(Z_Our.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		// Each linked page is also opened directly so that its own setup runs.
		open(W_UserAgreeMentActivity.class, null);
		open(Z_UserProblem.class, null);
		open(Z_Our.class, null);

		more.findViewById(R.id.out_login).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		assertFalse(user().getBoolean("ISLOGIN", false));
		// Logging out clears ISLOGIN and sets the screen's result code to 1.
		assertEquals(1, shadowOf(more).getResultCode());
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneIsRefused() {
		login("U1");
		W_AdviceActivity advice = open(W_AdviceActivity.class, new Intent(app, W_AdviceActivity.class).putExtra("UserId", "U1"));
		advice.findViewById(R.id.vip_advice_submit).performClick();
		// An empty text sends nothing, so the advice table stays empty.
		assertTrue(server.table("advices").isEmpty());
		type(advice, R.id.editAdvice, "希望多开几家店");
		advice.findViewById(R.id.vip_advice_submit).performClick();
		waitFor(() -> advice.isFinishing());
		assertEquals("希望多开几家店", server.table("advices").get(0).getAsJsonObject().get("Content").getAsString());
		advice.findViewById(R.id.phone).performClick();
		latestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals("tel:4000000000", shadowOf(advice).getNextStartedActivity().getDataString());
	}
}
