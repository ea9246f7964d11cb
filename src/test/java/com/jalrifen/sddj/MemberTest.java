/*
 * Tests the member tab of the main activity after login. The helper keeps the activity's
 * controller in a field so a test can pause and resume it, which makes the tab redraw after
 * another screen has saved changes. The user() helper reads the first row of the users table, the
 * logged-in account, so each test can check what the screens wrote there.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.jalrifen.sddj.activity.ChangePwdActivity;
import com.jalrifen.sddj.activity.InformationActivity;
import com.jalrifen.sddj.activity.MainActivity;
import com.jalrifen.sddj.util.ServiceConfig;

import java.io.FileInputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The member tab: profile, personal information, password, avatar, exit. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
	@Rule
	public TestServer net = new TestServer();

	/**
	 * Set by memberTab, so any test that calls pause().resume() on it must call memberTab first.
	 */
	private ActivityController<MainActivity> main;

	private MainActivity memberTab() {
		TestServer.login();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		click(main.get(), R.id.bottom_but4);
		return main.get();
	}

	private JSONObject user() throws Exception {
		return net.server.table("users").getJSONObject(0);
	}

	@Test
	public void profileShowsAndSavedInformationShowsOnReturn() throws Exception {
		MainActivity ac = memberTab();
		View screen = ac.getWindow().getDecorView();
		assertEquals("小王", text(screen, R.id.member_name));
		assertEquals("男", text(screen, R.id.member_sex));

		click(ac, R.id.member_information);
		InformationActivity info = next(ac, InformationActivity.class);
		assertEquals("小王", text(info.getWindow().getDecorView(), R.id.information_name));
		type(info, R.id.information_name, "老王");
		// One click on the sex field switches it from 男 to 女, as the stored value checked below
		// shows.
		click(info, R.id.information_sex);
		click(info, R.id.infomation_commit);
		waitFor(info::isFinishing);
		assertEquals("老王", user().getString("user_nicename"));
		assertEquals("女", user().getString("user_sex"));
		// Returning to the tab is played as pause then resume, and the tab must then show the
		// saved name and sex.
		main.pause().resume();
		assertEquals("老王", text(screen, R.id.member_name));
		assertEquals("女", text(screen, R.id.member_sex));
	}

	@Test
	public void changePasswordRefusesMismatchAndWrongOldThenChangesIt() throws Exception {
		MainActivity ac = memberTab();
		click(ac, R.id.member_changepwd);
		ChangePwdActivity pwd = next(ac, ChangePwdActivity.class);
		type(pwd, R.id.changepwd_oldpwd, "123456");
		type(pwd, R.id.changepwd_newpwd, "abcdef");
		// The two new-password fields differ only in their last letter, which is refused with the
		// mismatch toast.
		type(pwd, R.id.changepwd_newpwd2, "abcdeg");
		click(pwd, R.id.changepwd_commit);
		waitToast("新密码输入错误");

		type(pwd, R.id.changepwd_oldpwd, "000000");
		type(pwd, R.id.changepwd_newpwd, "abcdef");
		type(pwd, R.id.changepwd_newpwd2, "abcdef");
		click(pwd, R.id.changepwd_commit);
		// A wrong old password gets the failure toast and leaves the stored password unchanged.
		waitToast("密码修改失败");
		assertEquals("123456", user().getString("password"));

		// Only the old password is retyped, because both new fields still hold abcdef from the
		// previous attempt.
		type(pwd, R.id.changepwd_oldpwd, "123456");
		click(pwd, R.id.changepwd_commit);
		waitToast("修改成功");
		assertEquals("abcdef", user().getString("password"));
		net.notInUrls("password");
	}

	@Test
	public void albumPictureIsUploadedAndShownAsTheAvatar() throws Exception {
		MainActivity ac = memberTab();
		click(ac, R.id.member_img);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the picker dialog is the album choice, which starts an ACTION_PICK intent.
		shadowOf(pick).clickOnItem(1);
		Intent album = shadowOf(ac).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());

		Uri picture = Uri.parse("content://media/external/images/1");
		// The content URI is backed by a picture file from the project, so the activity can read
		// it when the pick result arrives.
		shadowOf(ac.getContentResolver()).registerInputStream(picture,
				new FileInputStream("stubs/server/pictures/person1.png"));
		shadowOf(ac).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
		// The upload is done once the user's image name differs from the seeded user1.png. That
		// new name, prefixed with ServiceConfig.IMAGEURL, must then become the stored avatar URL.
		waitFor(() -> !user().getString("user_images").equals("user1.png"));
		String uploaded = user().getString("user_images");
		waitFor(() -> config().getimgurl().equals(ServiceConfig.IMAGEURL + uploaded));

		final ImageView avatar = (ImageView) ac.findViewById(R.id.member_img);
		// Clearing the drawable first means only the reload on resume can put a bitmap back.
		avatar.setImageDrawable(null);
		main.pause().resume();
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void exitLogsOut() throws Exception {
		MainActivity ac = memberTab();
		click(ac, R.id.member_exit);
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.exit_commit).performClick();
		// Confirming exit clears the stored user id and finishes the activity.
		assertEquals("", config().getUid());
		assertTrue(ac.isFinishing());
	}
}
