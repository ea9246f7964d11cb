/*
 * Robolectric tests covering two things: the app's lookup and validation helpers in Util, and how
 * its lists behave when run against the stub server that the TestServer rule provides. Tests that
 * need an account call TestServer.login before building an activity, because setup already sends
 * the first request. List rows are read through the list's adapter, where position 0 is the
 * header, so data row i sits at position i + 1. Asynchronous answers are awaited with waitRows or
 * waitFor, which keep idling the main looper for up to ten seconds.
 */
package com.jalrifen.sddj;

import static com.jalrifen.sddj.TestServer.open;
import static com.jalrifen.sddj.TestServer.pull;
import static com.jalrifen.sddj.TestServer.row;
import static com.jalrifen.sddj.TestServer.text;
import static com.jalrifen.sddj.TestServer.waitFor;
import static com.jalrifen.sddj.TestServer.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalrifen.sddj.activity.MainActivity;
import com.jalrifen.sddj.activity.ManageOrderActivity;
import com.jalrifen.sddj.activity.OrderInfoActivity;
import com.jalrifen.sddj.activity.PersonListActivity;
import com.jalrifen.sddj.customview.CustomListView;
import com.jalrifen.sddj.customview.RefreshableView;
import com.jalrifen.sddj.util.Util;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Before each test the rule starts a new server, points the HTTP proxy at it and drops the
	 * saved ServiceConfig, so no test sees another test's login or data; after each test it stops
	 * the server.
	 */
	@Rule
	public TestServer net = new TestServer();

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void phoneNumbersServiceLookupsAndNullAnswers() throws Exception {
		// Only exactly eleven digits pass; ten digits, twelve digits, a letter, or a number
		// starting 12 all fail.
		assertTrue(Util.isPhone("13800000001"));
		assertFalse(Util.isPhone("1380000000"));
		assertFalse(Util.isPhone("138000000012"));
		assertFalse(Util.isPhone("12800000001"));
		assertFalse(Util.isPhone("1380000000a"));

		assertEquals(Util.itemsId[3], Util.getServiceId("钟点工"));
		// Unknown names and ids give an empty string or -1, not null.
		assertEquals("", Util.getServiceId("厨师"));
		assertEquals("钟点工", Util.getServiceName(Util.itemsId[3]));
		assertEquals("", Util.getServiceName("x"));
		assertEquals(7, Util.getServiceNum("生活"));
		assertEquals(-1, Util.getServiceNum("厨师"));

		// checkResult turns JSON null into an empty string at every depth: at the top level,
		// inside an array and inside a nested object. Spaces around null make no difference, and a
		// string that merely contains "null" is left as it is.
		JSONObject o = new JSONObject(Util.checkResult(
				"{\"a\":null,\"b\":[null, 1],\"c\":\"nullable\",\"d\":{\"e\" : null}}"));
		assertEquals("", o.getString("a"));
		assertEquals("", o.getJSONArray("b").getString(0));
		assertEquals("nullable", o.getString("c"));
		assertEquals("", o.getJSONObject("d").getString("e"));
	}

	@Test
	public void eachOrderStateOffersItsActions() throws Exception {
		TestServer.login();
		ManageOrderActivity ac = Robolectric.buildActivity(ManageOrderActivity.class).setup().get();
		ListView list = (ListView) ac.findViewById(R.id.manageorder_list);
		waitRows(list, 4);
		// newest first: booked, accepted, in service, finished
		String[] tags = { "已预约", "已接单", "服务中", "已结单" };
		// The columns are: cancel shown, comment clickable, complain clickable.
		boolean[][] offered = { { true, false, false }, { false, false, false },
				{ false, true, true }, { false, true, false } };
		for (int i = 0; i < 4; i++) {
			View row = row(list, i + 1);
			assertEquals(tags[i], text(row, R.id.itemmanager_tag));
			assertEquals(offered[i][0], row.findViewById(R.id.itemmanager_cancel).getVisibility() == View.VISIBLE);
			assertEquals(offered[i][1], row.findViewById(R.id.itemmanager_comment).isClickable());
			assertEquals(offered[i][2], row.findViewById(R.id.itemmanager_complain).isClickable());
			// Only the last state shows the tag image.
			assertEquals(i == 3, row.findViewById(R.id.itemmanager_tagimg).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void progressTextFollowsEachState() throws Exception {
		TestServer.login();
		Intent in = new Intent(app(), OrderInfoActivity.class);
		in.putExtra("id", "2026110100001");
		OrderInfoActivity ac = open(OrderInfoActivity.class, in);
		ListView list = (ListView) ac.findViewById(R.id.orderinfo_lists);
		// The six progress messages come newest first.
		waitRows(list, 6);
		String[] expected = { "安心家政服务中心为您提供的月嫂服务已结单，请及时为服务人员王秀兰与服务进行评价",
				"安心家政服务中心已分配服务人员王秀兰为您提供月嫂服务",
				"安心家政服务中心已接单，准备为您分配服务人员，稍候会有工作人员联系您",
				"安心家政服务中心已将您的订单退回授理中心等待处理",
				"安心家政服务中心已接单，准备为您分配服务人员，稍候会有工作人员联系您",
				"您已成功预约了月嫂服务" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], text(row(list, i + 1), R.id.itemmessage_info));
		}
	}

	/**
	 * open asserts that the intent targets PersonListActivity before building it.
	 */
	private PersonListActivity personList(String org, String type) {
		Intent in = new Intent(app(), PersonListActivity.class);
		in.putExtra("id", org);
		in.putExtra("typeid", type);
		return open(PersonListActivity.class, in);
	}

	@Test
	public void listShowsServerDownAndEmptyPage() throws Exception {
		// This test relies on the seed having no persons of type 4 under d1.
		final PersonListActivity empty = personList("d1", "4");
		final View nulldata = empty.findViewById(R.id.nulldata_layout);
		waitFor(() -> nulldata.getVisibility() == View.VISIBLE);
		assertEquals("暂无相关数据", text(nulldata, R.id.nulldatatext));
		ListView list = (ListView) empty.findViewById(R.id.peoplelist_list);
		// With no data rows, adapter position 1 is the footer, and its content stays hidden.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.listfooter_content).getVisibility());

		// With the server stopped, the request fails and the failure text replaces the empty-data
		// text.
		net.server.stop();
		final PersonListActivity down = personList("d1", "1");
		final View failed = down.findViewById(R.id.nulldata_layout);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals("获取数据失败", text(failed, R.id.nulldatatext));
	}

	@Test
	public void aLoadMoreThatFailedOfflineAsksForTheSamePageAgain() throws Exception {
		TestServer.login();
		// The four seeded orders plus eight copies make twelve; a page shows ten, so a correct
		// retry of the failed page adds exactly the remaining two.
		net.copies("orders", "orderid", 8);
		ManageOrderActivity orders = Robolectric.buildActivity(ManageOrderActivity.class).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.manageorder_list);
		waitRows(list, 10);
		// Position shown + 1 is the load-more footer. The first tap fails offline, and the second
		// must fetch that same page again.
		TestServer.loadMoreAfterOffline(list, 10, 12);

		net.copies("persons", "serviceuser_id", 10);
		list = (ListView) personList("d1", "1").findViewById(R.id.peoplelist_list);
		waitRows(list, 10);
		TestServer.loadMoreAfterOffline(list, 10, 12);

		net.copies("messages", "content", 9);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The third bottom button opens the message list, which starts loading.
		TestServer.click(main, R.id.bottom_but3);
		list = (ListView) main.findViewById(R.id.message_lists);
		waitRows(list, 10);
		TestServer.loadMoreAfterOffline(list, 10, 12);
	}

	@Test
	public void listsRefreshOnlyWhenPulledPastTheHeader() {
		int header = app().getResources().getDimensionPixelSize(R.dimen.refresh_head_height);
		final AtomicInteger refreshed = new AtomicInteger();
		CustomListView list = new CustomListView(app(), null);
		list.setOnRefreshListener(refreshed::incrementAndGet);
		// The refresh threshold lies between 2 * header - 4 and 2 * header + 4; this pull stays
		// four pixels short of it.
		pull(list, 2 * header - 4);
		assertEquals(0, refreshed.get());
		pull(list, 2 * header + 4);
		assertEquals(1, refreshed.get());
		// While a refresh is running, a further pull is ignored until onRefreshComplete re-arms
		// the list.
		pull(list, 2 * header + 4);
		assertEquals("a refreshing list takes no second refresh", 1, refreshed.get());
		list.onRefreshComplete();
		pull(list, 2 * header + 4);
		assertEquals(2, refreshed.get());

		RefreshableView home = new RefreshableView(app(), null);
		// The view is given one child so there is content to drag.
		home.addView(new View(app()));
		home.setRefreshListener(view -> refreshed.incrementAndGet());
		pull(home, 2 * header - 4);
		// The counter is shared with the list above, so it staying at 2 means the short pull did
		// not refresh.
		assertEquals(2, refreshed.get());
		pull(home, 2 * header + 4);
		assertEquals(3, refreshed.get());
		home.finishRefresh();
		pull(home, 2 * header + 4);
		assertEquals(4, refreshed.get());
	}
}
