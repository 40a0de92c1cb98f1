/*
 * Drives the login, registration and password-recovery screens through Robolectric against the
 * test server: text is typed into fields, buttons are clicked and the toast each action shows is
 * read back. The static helpers type, clickForToast, uid and logIn are also used by SettingsTest.
 * requestCode reads the SMS code the server stored for the phone, so a test can enter it without a
 * real message. Each test checks both the screen's outcome and the server's store or the user info
 * saved on the device.
 */
package com.elrenia.shop.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.ShopTestBase;
import com.elrenia.shop.activity.login.AgreementActivity;
import com.elrenia.shop.activity.login.ForgetPasswordActivity;
import com.elrenia.shop.activity.login.LoginActivity;
import com.elrenia.shop.activity.login.RegisterActivity;
import com.elrenia.shop.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, register with an SMS code, forgotten password. */
public class AccountTest extends ShopTestBase {

	/**
	 * Sets the field's text directly rather than sending key events; setText still notifies the
	 * field's text watchers.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the view and waits for the next toast; returns its text. */
	static String clickForToast(Activity activity, int id) {
		// The toast count is taken before the click so the wait can tell a new toast from one
		// shown earlier in the same test; comparing texts would miss a message that repeats.
		int shown = ShadowToast.shownToastCount();
		activity.findViewById(id).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	static String uid() {
		// Yields an empty string, not null, when nobody is logged in, as the wrong-password test
		// asserts.
		return UserInfoUtils.getUserId(RuntimeEnvironment.getApplication());
	}

	/** Logs in on the login screen; returns the toast shown, or null when it logged in. */
	static String logIn(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username, phone);
		type(login, R.id.login_password, password);
		int shown = ShadowToast.shownToastCount();
		login.findViewById(R.id.login_tologin).performClick();
		// Either outcome ends the wait: a successful login finishes the screen, and a refused one
		// shows a toast.
		waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > shown);
		// Finishing is checked first, so a toast shown on the way to a successful login is not
		// mistaken for a refusal.
		return login.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
	}

	/** Asks for the SMS code on the screen; returns the code the stand-in sent to the phone. */
	String requestCode(Activity activity, int button, String phone) {
		Button code = (Button) activity.findViewById(button);
		code.performClick();
		// The button leaves its idle label once the code request has gone through; only then is
		// the code in the store.
		waitFor(() -> !"获取验证码".equals(code.getText().toString()));
		synchronized (server.store()) {
			// The code is looked up under the phone number in the store's smsCodes object, read
			// while holding the store's monitor.
			return server.store().root().getJSONObject("smsCodes").getString(phone);
		}
	}

	@Test
	public void logInStoresTheUser() {
		// A successful login returns null, and the saved user info then holds the account's fields
		// without the password, which is stored apart and read back through getLocalPassword.
		assertNull(logIn("13800138001", "123456"));
		JSONObject user = UserInfoUtils.getUserInfoJson(RuntimeEnvironment.getApplication());
		assertEquals("10001", user.getString("merchantId"));
		assertEquals("张小明", user.getString("nickname"));
		assertFalse(user.containsKey("password"));
		assertEquals("123456", UserInfoUtils.getLocalPassword(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		// Two refusals, a wrong password for a known phone and an unknown phone, and neither
		// leaves a user id behind.
		assertEquals("密码错误", logIn("13800138001", "654321"));
		assertEquals("该手机号未注册", logIn("13700137000", "123456"));
		assertEquals("", uid());
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_registe).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		register.findViewById(R.id.xieyi).performClick();
		// The agreement link opens its own screen; register stays underneath and is filled in
		// below.
		assertTrue(texts(next(register, AgreementActivity.class).getWindow().getDecorView()).contains("用户注册协议"));

		type(register, R.id.register_phonenum, "13700137000");
		// The code is requested before it is typed, since it exists only after the button click.
		type(register, R.id.register_edit_code, requestCode(register, R.id.register_btn_code, "13700137000"));
		type(register, R.id.register_password, "abc123");
		type(register, R.id.register_password2, "abc123");
		assertEquals("注册成功！", clickForToast(register, R.id.register_next));
		assertTrue(register.isFinishing());

		assertNull(logIn("13700137000", "abc123"));
		// A new account's nickname is its phone number.
		assertEquals("13700137000", UserInfoUtils.getUserValueByKey(RuntimeEnvironment.getApplication(), "nickname"));
		synchronized (server.store()) {
			// The merchantId the server gave the new account is the id the app saved at login.
			assertEquals(uid(), server.store().find("accounts", "telphone", "13700137000").getString("merchantId"));
		}
	}

	@Test
	public void registerRefusesBadInput() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.register_phonenum, "13800138001");
		// A phone already registered is refused at the code step, before any code is sent.
		assertEquals("该手机号已注册", clickForToast(register, R.id.register_btn_code));

		type(register, R.id.register_phonenum, "13700137000");
		// Submitting with no code or password yet is refused first; the checks below then come in
		// order: mismatch, then length under 6, then a wrong code.
		assertEquals("请输入您的手机号码或密码！", clickForToast(register, R.id.register_next));
		String code = requestCode(register, R.id.register_btn_code, "13700137000");
		type(register, R.id.register_password, "abc123");
		type(register, R.id.register_password2, "abc124");
		assertEquals("两次输入的密码不一致，请重新输入!", clickForToast(register, R.id.register_next));
		type(register, R.id.register_password, "abc12");
		type(register, R.id.register_password2, "abc12");
		assertEquals("密码最少不能小于6位!", clickForToast(register, R.id.register_next));
		type(register, R.id.register_password, "abc123");
		type(register, R.id.register_password2, "abc123");
		// Picks a code that surely differs from the real one: 000000, unless that is the real
		// code, in which case 000001.
		type(register, R.id.register_edit_code, code.equals("000000") ? "000001" : "000000");
		assertEquals("请输入正确的验证码！", clickForToast(register, R.id.register_next));
		synchronized (server.store()) {
			// None of the refused attempts created an account.
			assertNull(server.store().find("accounts", "telphone", "13700137000"));
		}
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forgetpassword).performClick();
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		type(forget, R.id.forget_phonenum, "13800138001");
		type(forget, R.id.forget_edit_code, requestCode(forget, R.id.forget_btn_code, "13800138001"));
		type(forget, R.id.forget_password, "654321");
		type(forget, R.id.forget_password2, "654321");
		assertEquals("找回密码成功！", clickForToast(forget, R.id.forget_next));
		assertTrue(forget.isFinishing());

		// After recovery the old password is refused, and the new one logs in as the same
		// merchant, 10001.
		assertEquals("密码错误", logIn("13800138001", "123456"));
		assertNull(logIn("13800138001", "654321"));
		assertEquals("10001", uid());
	}

	@Test
	public void forgottenPasswordNeedsKnownPhone() {
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(forget, R.id.forget_phonenum, "13700137000");
		assertEquals("该手机号未注册", clickForToast(forget, R.id.forget_btn_code));
		// The button keeps its idle label, so no code request went out for the unknown phone.
		assertEquals("获取验证码", ((TextView) forget.findViewById(R.id.forget_btn_code)).getText().toString());
	}
}
