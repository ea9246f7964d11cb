/*
 * Tests the organization screens against the rule's server tables and a location set by the test.
 * The list test adds nine organizations so that a second page exists and enters from the home tab.
 * It then walks through the pictures, the location header, paging, the distance and area filters
 * and the row click. The other tests check that location requests stop with the screen, the map's
 * marker and info window, and the details screen with its staff counts, comments and booking
 * button.
 */
package com.jalrifen.sddj;

import static com.jalrifen.sddj.TestServer.click;
import static com.jalrifen.sddj.TestServer.next;
import static com.jalrifen.sddj.TestServer.open;
import static com.jalrifen.sddj.TestServer.row;
import static com.jalrifen.sddj.TestServer.text;
import static com.jalrifen.sddj.TestServer.waitFor;
import static com.jalrifen.sddj.TestServer.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.jalrifen.sddj.activity.CommentActivity;
import com.jalrifen.sddj.activity.MainActivity;
import com.jalrifen.sddj.activity.MapsActivity;
import com.jalrifen.sddj.activity.OrgInfoActivity;
import com.jalrifen.sddj.activity.OrganizationListActivity;
import com.jalrifen.sddj.activity.PersonListActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Organizations: the list with its filters, the map, the details. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {
	@Rule
	public TestServer net = new TestServer();

	private static String name(ListView list, int position) {
		return text(row(list, position), R.id.item_org_name);
	}

	/** Picks a row of the filter popup that the tab opened. */
	private static void choose(OrganizationListActivity ac, int tab, int position) {
		// The tab click opens a popup; the shadow application keeps the latest one, and its first
		// list holds the choices.
		click(ac, tab);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = (ListView) pop.getContentView().findViewById(R.id.layoutpop_list1);
		choices.performItemClick(null, position, position);
	}

	/** Nine more organizations with one nurse each: the list then has a second page. */
	private void moreOrganizations() throws Exception {
		// i runs from 7 to 15, giving nine entries with ids d7 to d15. Each has area a3, empty
		// coordinates and picture, and one person of type 2.
		for (int i = 7; i <= 15; i++) {
			net.server.table("orgs").put(new JSONObject().put("dep_id", "d" + i)
					.put("dep_sname", "服务站" + i).put("area", "a3").put("dep_bslat", "")
					.put("dep_bslng", "").put("dep_picturephone", "").put("dep_renqi", 1)
					.put("dep_fuwucishu", i));
			net.server.table("persons").put(new JSONObject().put("org", "d" + i).put("type", "2"));
		}
	}

	@Test
	public void homeEntryOpensTheListWhichPagesFiltersSortsAndOpensDetails() throws Exception {
		moreOrganizations();
		TestServer.locate(34.3180, 117.9450, "运河街道建设路6号附近");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.home_nurseingforchild);
		OrganizationListActivity ac = next(main, OrganizationListActivity.class);
		assertEquals("育婴师", text(ac.getWindow().getDecorView(), R.id.org_title));
		final ListView list = (ListView) ac.findViewById(R.id.orglist_list);
		// The first page holds ten organizations.
		waitRows(list, 10);
		assertEquals("阳光育婴中心", name(list, 1));
		assertEquals("安心家政服务中心", name(list, 2));
		final ImageView missing = (ImageView) row(list, 1).findViewById(R.id.item_org_img);
		final Drawable placeholder = missing.getDrawable();
		final ImageView found = (ImageView) row(list, 2).findViewById(R.id.item_org_img);
		// Row 2 has a picture that loads as a 160 px wide bitmap. Row 1 has none, so it moves from
		// its first placeholder to the default image.
		waitFor(() -> found.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) found.getDrawable()).getBitmap().getWidth() == 160);
		waitFor(() -> missing.getDrawable() != placeholder);
		assertEquals(R.drawable.defortimg, shadowOf(missing.getDrawable()).getCreatedFromResId());

		View header = row(list, 0);
		final TextView address = (TextView) header.findViewById(R.id.head_address);
		// The header shows the address it was given after a fixed prefix, and a new location
		// followed by the refresh button must replace it.
		waitFor(() -> address.getText().toString().equals("当前：运河街道建设路6号附近"));
		TestServer.locate(34.2850, 117.9900, "碾庄镇中心街3号附近");
		header.findViewById(R.id.head_reflushLocation).performClick();
		waitFor(() -> address.getText().toString().equals("当前：碾庄镇中心街3号附近"));

		// With ten rows and the header at position 0, position 11 is the load-more footer.
		View footer = row(list, 11);
		footer.performClick();
		waitRows(list, 11);
		assertEquals("安心家政服务中心", name(list, 2));
		footer.performClick();
		// The second page adds one row, 11 in all. A further click finds no more rows, and the
		// count of 13 is those 11 rows plus the header and footer.
		waitFor(() -> text(footer, R.id.load_more).equals("没有更多了"));
		assertEquals(13, list.getAdapter().getCount());

		choose(ac, R.id.orglist_distance1, 1);
		waitFor(() -> name(list, 1).equals("安心家政服务中心"));
		// The second distance option reloads from the first page: 12 entries are ten rows plus the
		// header and footer, now with a different organization first.
		assertEquals(12, list.getAdapter().getCount());
		choose(ac, R.id.orglist_location1, 1);
		// The second area choice leaves a single organization, and the tab's label becomes that
		// area's name.
		waitRows(list, 1);
		assertEquals("阳光育婴中心", name(list, 1));
		assertEquals("东湖街道", text(ac.getWindow().getDecorView(), R.id.orglist_location));

		// Clicking that one row opens the details screen for d4.
		list.performItemClick(null, 1, 1);
		Intent in = shadowOf(ac).getNextStartedActivity();
		assertEquals("d4", in.getStringExtra("id"));
		assertEquals(OrgInfoActivity.class.getName(), in.getComponent().getClassName());
	}

	@Test
	public void aLocationRefreshStopsTheClientBeforeIt() throws Exception {
		TestServer.locate(34.3180, 117.9450, "运河街道建设路6号附近");
		// The controller is kept so the activity can be destroyed later in the test.
		ActivityController<OrganizationListActivity> c =
				Robolectric.buildActivity(OrganizationListActivity.class).setup();
		View header = row((ListView) c.get().findViewById(R.id.orglist_list), 0);
		final TextView address = (TextView) header.findViewById(R.id.head_address);
		header.findViewById(R.id.head_reflushLocation).performClick();
		// Two quick refreshes are clicked so that more than one location request can be under way
		// when the screen is destroyed.
		header.findViewById(R.id.head_reflushLocation).performClick();
		waitFor(() -> address.getText().toString().equals("当前：运河街道建设路6号附近"));
		c.destroy();
		// past the clients' scan span no client may still ask for the location
		TestServer.locate(34.2850, 117.9900, "碾庄镇中心街3号附近");
		// Idling the main looper for 10000 s runs the delayed callbacks, and the address must
		// still show the first location.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10000));
		TestServer.settle();
		assertEquals("当前：运河街道建设路6号附近", address.getText().toString());
	}

	@Test
	public void mapShowsAMarkerPerPlacedOrganizationAndItsWindowOpensDetails() throws Exception {
		TestServer.locate(34.3125, 117.9560, "运河街道");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class);
		in.putExtra("id", "1");
		MapsActivity ac = open(MapsActivity.class, in);
		final MapView map = (MapView) ac.findViewById(R.id.map_mapview);
		// Waiting for two children leaves the marker at index 1. Clicking it adds the info window
		// at index 2, whose details button opens d2.
		waitFor(() -> map.getChildCount() == 2);
		View marker = map.getChildAt(1);
		assertTrue(marker instanceof ImageView);
		marker.performClick();
		ViewGroup window = (ViewGroup) map.getChildAt(2);
		assertEquals("好帮手家政", text(window, R.id.pop_map_name));
		window.findViewById(R.id.pop_map_info).performClick();
		assertEquals("d2", shadowOf(ac).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void detailsShowStaffAndCommentAndOpenPeopleCommentsAndTheHotline() throws Exception {
		TestServer.login();
		// The stored coordinates are strings and must reach the server unchanged, as 34.30 and
		// 117.95.
		TestServer.config().setLat("34.30");
		TestServer.config().setLong("117.95");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), OrgInfoActivity.class);
		in.putExtra("id", "d1");
		in.putExtra("typeid", "1");
		final OrgInfoActivity ac = open(OrgInfoActivity.class, in);
		final View screen = ac.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.cominfo_name).equals("安心家政服务中心"));
		assertEquals("运河街道人民路18号", text(screen, R.id.cominfo_location));
		// The screen shows a staff count for each service kind; the nursing entry can be opened
		// while the hourly one cannot.
		assertEquals("2人", text(screen, R.id.cominfo_num1));
		assertEquals("1人", text(screen, R.id.cominfo_num2));
		assertEquals("0人", text(screen, R.id.cominfo_num4));
		assertTrue(ac.findViewById(R.id.cominfo_nursing).isClickable());
		assertFalse(ac.findViewById(R.id.cominfo_hourly).isClickable());
		assertEquals("(2)", text(screen, R.id.orginfo_commentstimes));
		assertEquals("月子餐做得不错。", text(screen, R.id.orginfo_comment));

		click(ac, R.id.cominfo_nursing);
		PersonListActivity people = next(ac, PersonListActivity.class);
		assertEquals("月嫂", text(people.getWindow().getDecorView(), R.id.peoplelist_title));
		// The more-comments button passes the organization id as orgid.
		click(ac, R.id.orginfo_commentmore);
		assertEquals("d1", next(ac, CommentActivity.class).getIntent().getStringExtra("orgid"));

		// The booking button sends the stored coordinates to the coordinates table and starts an
		// intent whose data is a tel: URI.
		click(ac, R.id.cominfo_onlineorder);
		waitFor(() -> net.server.table("coordinates").length() == 1);
		JSONObject report = net.server.table("coordinates").getJSONObject(0);
		assertEquals("34.30", report.getString("latitude"));
		assertEquals("117.95", report.getString("longitude"));
		waitFor(() -> shadowOf(ac).peekNextStartedActivity() != null);
		assertEquals("tel:0516-86001234", shadowOf(ac).getNextStartedActivity().getDataString());
	}
}
