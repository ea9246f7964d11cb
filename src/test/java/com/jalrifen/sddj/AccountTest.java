/*
 * Tests the account screens under Robolectric against TestServer. The first test checks that a
 * gated tab leaves the main screen on 首页 and opens login, and that login refuses a bad number and
 * a bad password, then accepts the right one. Registration is checked from its phone check to the
 * verification code and the success dialog. Password recovery is checked from an unknown number
 * through to the new password being saved. Each test also asserts that the password never appears
 * in a request URL.
 */
package com.jalrifen.sddj;

import static com.jalrifen.sddj.TestServer.click;
import static com.jalrifen.sddj.TestServer.config;
import static com.jalrifen.sddj.TestServer.next;
import static com.jalrifen.sddj.TestServer.text;
import static com.jalrifen.sddj.TestServer.type;
import static com.jalrifen.sddj.TestServer.waitFor;
import static com.jalrifen.sddj.TestServer.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.jalrifen.sddj.activity.FindBackActivity;
import com.jalrifen.sddj.activity.LoginActivity;
import com.jalrifen.sddj.activity.MainActivity;
import com.jalrifen.sddj.activity.RegistActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The tabs' login gate, login, registration and password recovery. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public TestServer net = new TestServer();

	/**
	 * The code to type is read from the newest row of the server's "sms" table, which is the one
	 * the last request sent.
	 */
	private String lastCode() throws Exception {
		JSONArray sms = net.server.table("sms");
		return sms.getJSONObject(sms.length() - 1).getString("checknum");
	}

	@Test
	public void gatedTabOpensLoginAndLoginIsRefusedThenAccepted() throws Exception {
		MainActivity ac = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(ac, R.id.bottom_but4);
		LoginActivity login = next(ac, LoginActivity.class);
		// The tab click must leave the main screen on its first tab, since showTab returns before
		// changing anything.
		assertEquals("首页", text(ac.getWindow().getDecorView(), R.id.main_title));
		assertTrue(ac.findViewById(R.id.bottom_but1).isSelected());

		type(login, R.id.login_name, "1380000");
		click(login, R.id.login_commit);
		waitToast("请填写正确的手机号码");
		type(login, R.id.login_name, "13800000001");
		type(login, R.id.login_password, "wrong1");
		click(login, R.id.login_commit);
		waitToast("登录失败");
		// A refused login must leave config without a uid.
		assertEquals("", config().getUid());

		type(login, R.id.login_password, "123456");
		click(login, R.id.login_commit);
		// The login screen closes through its LOGINSUCCESS receiver, so waiting for isFinishing
		// also proves the broadcast was sent.
		waitFor(login::isFinishing);
		assertEquals("u1", config().getUid());
		assertEquals("小王", config().getnicename());
		// the password travels in the request body and is kept in no file
		net.notInUrls("password");
		// Checks that the typed password is not among the values stored in the app's
		// "com.jalrifen.sddj" preferences.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("com.jalrifen.sddj",
				Context.MODE_PRIVATE).getAll().containsValue("123456"));
		click(ac, R.id.bottom_but4);
		assertEquals("会员中心", text(ac.getWindow().getDecorView(), R.id.main_title));
	}

	@Test
	public void registrationChecksTheCodeMakesTheAccountAndClosesLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_regist);
		RegistActivity regist = next(login, RegistActivity.class);
		type(regist, R.id.regist_tel, "13800000001");
		click(regist, R.id.regist_check);
		waitToast("已注册");

		type(regist, R.id.regist_tel, "13900000002");
		click(regist, R.id.regist_check);
		// One row in "sms" shows that the new number passed the registered check and that a code
		// was sent.
		waitFor(() -> net.server.table("sms").length() == 1);
		type(regist, R.id.regist_pwd, "abcdef");
		type(regist, R.id.regist_pwd2, "abcdef");
		type(regist, R.id.regist_checknum, "0000");
		click(regist, R.id.regist_commit);
		waitToast("验证码错误");

		// The code is the server's own, so this commit is expected to create the account as u2.
		type(regist, R.id.regist_checknum, lastCode());
		click(regist, R.id.regist_commit);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("u2", config().getUid());
		assertEquals("13900000002", config().getusername());
		net.notInUrls("password");
		Dialog success = ShadowDialog.getLatestDialog();
		// The dialog button is expected to close the registration screen; the login screen under
		// it is expected to close too.
		success.findViewById(R.id.successdialog_goforservice).performClick();
		waitFor(login::isFinishing);
		assertTrue(regist.isFinishing());
	}

	@Test
	public void recoveryRefusesAnUnknownNumberThenSetsThePasswordAndLogsIn() throws Exception {
		FindBackActivity find = Robolectric.buildActivity(FindBackActivity.class).setup().get();
		type(find, R.id.findback_tel, "13900000009");
		click(find, R.id.findback_check);
		waitToast("未注册");

		type(find, R.id.findback_tel, "13800000001");
		click(find, R.id.findback_check);
		waitFor(() -> net.server.table("sms").length() == 1);
		type(find, R.id.findback_checknum, lastCode());
		type(find, R.id.findback_pwd, "654321");
		type(find, R.id.findback_pwd2, "654321");
		click(find, R.id.findback_commit);
		waitFor(find::isFinishing);
		assertEquals("u1", config().getUid());
		// The server's first user row is expected to hold the new password after recovery.
		assertEquals("654321", net.server.table("users").getJSONObject(0).getString("password"));
		net.notInUrls("password");
	}
}
