/*
 * Tests the order list's per-row actions after login. Setup opens the list and waits for its four
 * orders. The list shows the newest order first, so row p holds server entry 4 - p: row 1 is entry
 * 3 and row 4 is entry 0. Each action button opens a dialog, and act returns it so the test can
 * fill it in and press its commit button; the server tables then show what was sent.
 */
package com.jalrifen.sddj;

import static com.jalrifen.sddj.TestServer.open;
import static com.jalrifen.sddj.TestServer.pull;
import static com.jalrifen.sddj.TestServer.row;
import static com.jalrifen.sddj.TestServer.text;
import static com.jalrifen.sddj.TestServer.waitRows;
import static com.jalrifen.sddj.TestServer.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.jalrifen.sddj.activity.ManageOrderActivity;
import com.jalrifen.sddj.activity.OrderInfoActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Order management: the rows' actions and the progress screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	@Rule
	public TestServer net = new TestServer();

	private ManageOrderActivity ac;
	private ListView list;

	@Before
	public void orders() throws Exception {
		TestServer.login();
		ac = Robolectric.buildActivity(ManageOrderActivity.class).setup().get();
		list = (ListView) ac.findViewById(R.id.manageorder_list);
		waitRows(list, 4);
	}

	/** Clicks an action of a row, then a button of the dialog it opens. */
	private Dialog act(int position, int action) {
		// ShadowDialog reports the most recently shown dialog, so the dialog must be read right
		// after the click that opens it.
		row(list, position).findViewById(action).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void cancelABookedOrderAndItsProgressShowsIt() throws Exception {
		// A booked order offers cancel; after cancelling, the button is hidden and entry 3's state
		// becomes 2.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.itemmanager_cancel).getVisibility());
		act(1, R.id.itemmanager_cancel).findViewById(R.id.ordercancel_commit).performClick();
		waitToast("取消成功");
		assertEquals("已取消", text(row(list, 1), R.id.itemmanager_tag));
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.itemmanager_cancel).getVisibility());
		assertEquals(2, net.server.table("orders").getJSONObject(3).getInt("state"));

		row(list, 1).findViewById(R.id.itemmanager_orderinfo).performClick();
		// The order info button starts its activity from the application context, so the intent is
		// read from the application's shadow.
		OrderInfoActivity info = open(OrderInfoActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ListView steps = (ListView) info.findViewById(R.id.orderinfo_lists);
		waitRows(steps, 2);
		assertEquals("授理中心已取消了您的订单（如有疑问，请致电0516-86001234咨询）",
				text(row(steps, 1), R.id.itemmessage_info));

		// With the network off, a pull past the header still ends the refresh: the spinner hides
		// and the empty-data layout shows the no-connection text.
		TestServer.offline(true);
		pull(steps, 2 * info.getResources().getDimensionPixelSize(R.dimen.refresh_head_height) + 4);
		assertEquals(View.GONE, row(steps, 0).findViewById(R.id.head_progressBar).getVisibility());
		assertEquals("无法连接网络", text(info.findViewById(R.id.nulldata_layout), R.id.nulldatatext));
	}

	@Test
	public void rateAFinishedOrder() throws Exception {
		// The first person's satisfaction score is read before rating, so the test can check that
		// the new comment changed it by more than 0.001.
		double before = net.server.table("persons").getJSONObject(0).getDouble("serviceuser_manyidu");
		// Row 4 is the oldest order, entry 0, and it is a finished order that can be rated.
		Dialog rate = act(4, R.id.itemmanager_comment);
		((RatingBar) rate.findViewById(R.id.layoutcomment_peopleComment)).setRating(2);
		((EditText) rate.findViewById(R.id.layoutcomment_context)).setText("迟到了");
		rate.findViewById(R.id.comment_commit).performClick();
		waitToast("评价成功");
		JSONArray comments = net.server.table("comments");
		// The new comment is the fifth entry in the comments table, index 4, with the two-star
		// rating stored as 2.
		assertEquals("迟到了", comments.getJSONObject(4).getString("evaluate_content"));
		assertEquals(2, comments.getJSONObject(4).getInt("evaluate_scoring"));
		assertNotEquals(before, net.server.table("persons").getJSONObject(0).getDouble("serviceuser_manyidu"), 0.001);
		// Once an order is rated, its row's comment button no longer takes clicks.
		assertFalse(row(list, 4).findViewById(R.id.itemmanager_comment).isClickable());
	}

	@Test
	public void complainAboutAnOrderInService() throws Exception {
		// Row 3 maps to entry 1, the order in service, and its order id is what the first
		// complaint must carry.
		Dialog complain = act(3, R.id.itemmanager_complain);
		((EditText) complain.findViewById(R.id.layoutcomplain_context)).setText("服务态度差");
		complain.findViewById(R.id.complain_commit).performClick();
		waitToast("投诉成功");
		assertEquals("2026112000002", net.server.table("complaints").getJSONObject(0).getString("orderid"));
	}
}
