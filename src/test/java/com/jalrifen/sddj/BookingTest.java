/*
 * Drives both booking forms end to end against the test rule's server tables. Each test logs in
 * and fills a form, then checks that a missing service type and a malformed phone number are each
 * refused with a toast, and finally books. The shared helper waits for the order table to grow,
 * then opens the order list to check that the new order shows first as booked. It returns the
 * stored order so each test can compare the fields the form sent.
 */
package com.jalrifen.sddj;

import static com.jalrifen.sddj.TestServer.click;
import static com.jalrifen.sddj.TestServer.row;
import static com.jalrifen.sddj.TestServer.text;
import static com.jalrifen.sddj.TestServer.type;
import static com.jalrifen.sddj.TestServer.waitFor;
import static com.jalrifen.sddj.TestServer.waitRows;
import static com.jalrifen.sddj.TestServer.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.jalrifen.sddj.activity.MainActivity;
import com.jalrifen.sddj.activity.ManageOrderActivity;
import com.jalrifen.sddj.activity.OnlineOrderActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Booking: the booking tab and the booking screen; the order list then shows the order. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	@Rule
	public TestServer net = new TestServer();

	/** The newest order, as the server holds it and as the order list shows it. */
	private JSONObject newestOrder(String service) throws Exception {
		// Five entries means the booking was stored as the fifth order, index 4, which is the
		// entry returned below.
		waitFor(() -> net.server.table("orders").length() == 5);
		ManageOrderActivity orders = Robolectric.buildActivity(ManageOrderActivity.class).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.manageorder_list);
		waitRows(list, 5);
		// Row 1 holds the top order in this list, and the newest booking is expected there: its
		// service name is the given type with the fixed suffix, and its tag reads booked.
		assertEquals(service + "服务", text(row(list, 1), R.id.itemmanager_servicename));
		assertEquals("已预约", text(row(list, 1), R.id.itemmanager_tag));
		return net.server.table("orders").getJSONObject(4);
	}

	@Test
	public void bookingTabRefusesMissingTypeAndBadPhoneThenBooksAfterConfirming() throws Exception {
		TestServer.login();
		MainActivity ac = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(ac, R.id.bottom_but2);
		assertEquals("在线预约", text(ac.getWindow().getDecorView(), R.id.main_title));
		type(ac, R.id.fonlineorder_name, "王先生");
		type(ac, R.id.fonlineorder_location, "运河街道幸福小区3+1号楼");
		click(ac, R.id.fonlineorder_commit);
		// Name and address alone are refused for the missing service type first, before the phone
		// number is looked at.
		waitToast("请选择预约服务类型");

		click(ac, R.id.fonlineorder_cleaner);
		assertTrue(ac.findViewById(R.id.fonlineorder_cleaner).isSelected());
		// Ten digits is one short of the eleven-digit number accepted below, so this one is
		// refused.
		type(ac, R.id.fonlineorder_tel, "1380000000");
		click(ac, R.id.fonlineorder_commit);
		waitToast("请填写正确的手机号码");

		type(ac, R.id.fonlineorder_tel, "13800000001");
		// Choosing the man option is what makes the stored usersex 1; the screen test below leaves
		// it untouched and gets 2.
		click(ac, R.id.fonlineorder_man);
		click(ac, R.id.fonlineorder_commit);
		// On the tab, commit opens a confirmation dialog instead of booking at once, and the order
		// is sent only from that dialog's commit button.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("保洁", text(confirm.getWindow().getDecorView(), R.id.orderconfig_type));
		confirm.findViewById(R.id.orderconfig_commit).performClick();
		waitToast("预约成功");
		JSONObject order = newestOrder("保洁");
		assertEquals("5", order.getString("servicetype"));
		assertEquals("1", order.getString("usersex"));
		assertEquals("运河街道幸福小区3+1号楼", order.getString("useraddress"));
		// After a successful booking the tab clears its form, seen here in the empty name field.
		assertEquals("", text(ac.getWindow().getDecorView(), R.id.fonlineorder_name));
	}

	@Test
	public void bookingScreenRefusesMissingTypeAndBadPhoneThenBooks() throws Exception {
		TestServer.login();
		OnlineOrderActivity ac = Robolectric.buildActivity(OnlineOrderActivity.class).setup().get();
		type(ac, R.id.onlineorder_name, "李女士");
		type(ac, R.id.onlineorder_location, "东湖街道阳光花园2号");
		type(ac, R.id.onlineorder_tel, "13800000001");
		click(ac, R.id.onlineorder_commit);
		waitToast("请选择预约服务类型");

		click(ac, R.id.onlineorder_education);
		// Eleven digits but starting with 2, so the phone check covers more than the length.
		type(ac, R.id.onlineorder_tel, "23800000001");
		click(ac, R.id.onlineorder_commit);
		waitToast("请填写正确的手机号码");

		type(ac, R.id.onlineorder_tel, "13800000001");
		click(ac, R.id.onlineorder_commit);
		waitToast("预约成功");
		// Unlike the tab, the booking screen closes itself after a successful booking.
		assertTrue(ac.isFinishing());
		JSONObject order = newestOrder("教育");
		assertEquals("李女士", order.getString("yyname"));
		assertEquals("2", order.getString("usersex"));
		assertEquals("东湖街道阳光花园2号", order.getString("useraddress"));
	}
}
