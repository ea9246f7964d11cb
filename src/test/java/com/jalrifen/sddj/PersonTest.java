/*
 * Tests the service-person screens. The list test logs in with stored coordinates and opens the
 * persons of organization d1 for type 1. It filters by a choice the popup loads from the server,
 * then checks the phone button and the row click. The details test checks the person's fields,
 * then follows the more-comments link into the comment list and its paging.
 */
package com.jalrifen.sddj;

import static com.jalrifen.sddj.TestServer.click;
import static com.jalrifen.sddj.TestServer.open;
import static com.jalrifen.sddj.TestServer.row;
import static com.jalrifen.sddj.TestServer.text;
import static com.jalrifen.sddj.TestServer.waitFor;
import static com.jalrifen.sddj.TestServer.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalrifen.sddj.activity.CommentActivity;
import com.jalrifen.sddj.activity.PeopleInfoActivity;
import com.jalrifen.sddj.activity.PersonListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Service persons: the list with its filters, the details and the comments. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {
	@Rule
	public TestServer net = new TestServer();

	/**
	 * Shorthand for the Robolectric application, used both to build intents and to read activities
	 * started from the application context.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void listFiltersByServerChoicesReportsAndDialsAndOpensDetails() throws Exception {
		TestServer.login();
		TestServer.config().setLat("34.31");
		TestServer.config().setLong("117.95");
		Intent in = new Intent(app(), PersonListActivity.class);
		in.putExtra("id", "d1");
		in.putExtra("typeid", "1");
		in.putExtra("type", "月嫂");
		PersonListActivity ac = open(PersonListActivity.class, in);
		final ListView list = (ListView) ac.findViewById(R.id.peoplelist_list);
		waitRows(list, 2);

		click(ac, R.id.peoplelist_items1);
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		final ListView choices = (ListView) pop.getContentView().findViewById(R.id.layoutpop_list1);
		// The popup's choices come from the server, so the test waits for all three, the first
		// being the catch-all entry.
		waitFor(() -> choices.getAdapter().getCount() == 3);
		assertEquals("全部", ((com.jalrifen.sddj.bean.ItemBean) choices.getAdapter().getItem(0)).name);
		// Choice 2 narrows the two persons to one, shown with its organization's name.
		choices.performItemClick(null, 2, 2);
		waitRows(list, 1);
		assertEquals("李桂英", text(row(list, 1), R.id.item_people_name));
		assertEquals("安心家政服务中心", text(row(list, 1), R.id.item_people_companyname));

		// The phone button reports the stored latitude exactly as given, 34.31, and a dial intent
		// is started from the application context.
		row(list, 1).findViewById(R.id.item_people_tel).performClick();
		waitFor(() -> net.server.table("coordinates").length() == 1);
		assertEquals("34.31", net.server.table("coordinates").getJSONObject(0).getString("latitude"));
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_DIAL, shadowOf(app()).getNextStartedActivity().getAction());

		list.performItemClick(null, 1, 1);
		Intent info = shadowOf(ac).getNextStartedActivity();
		assertEquals(PeopleInfoActivity.class.getName(), info.getComponent().getClassName());
		// A row click passes the person's id and the organization name on to the details screen.
		assertEquals("p2", info.getStringExtra("id"));
		assertEquals("安心家政服务中心", info.getStringExtra("orgname"));
	}

	@Test
	public void detailsShowCertificatesAndCommentAndMoreCommentsPageOn() throws Exception {
		Intent in = new Intent(app(), PeopleInfoActivity.class);
		in.putExtra("id", "p1");
		in.putExtra("orgname", "安心家政服务中心");
		in.putExtra("typeid", "1");
		PeopleInfoActivity ac = open(PeopleInfoActivity.class, in);
		final View screen = ac.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.peopleinfo_name).equals("王秀兰"));
		assertEquals("月嫂", text(screen, R.id.peopleinfo_type));
		assertEquals("从业经验：5年以上", text(screen, R.id.peopleinfo_jingyan));
		String certificates = text(screen, R.id.peopleinfo_zhengshu);
		// Both certificates must appear in the one text, but their order is not checked.
		assertTrue(certificates.contains("母婴护理证") && certificates.contains("育婴师证"));
		assertEquals("(2)", text(screen, R.id.peoinfo_commentstimes));
		assertEquals("刘先生", text(screen, R.id.peoinfo_nicename));

		click(ac, R.id.peoinfo_commentmore);
		Intent more = shadowOf(ac).getNextStartedActivity();
		assertEquals("p1", more.getStringExtra("peoid"));
		// The intent recorded by the click is launched here, so the comment screen gets the same
		// extras.
		CommentActivity comments = open(CommentActivity.class, more);
		assertEquals("王秀兰", text(comments.getWindow().getDecorView(), R.id.orgcomment_name));
		final ListView list = (ListView) comments.findViewById(R.id.orgcomment_list);
		// The first page has two comments, shown from row 1 after the header.
		waitRows(list, 2);
		assertEquals("王阿姨照顾宝宝很细心。", text(row(list, 2), R.id.item_comment_comment));
		// a man's comment with no photo shows the men's picture
		ImageView photo = (ImageView) row(list, 1).findViewById(R.id.item_comment_img);
		// Settling first lets the photo load finish, so the drawable read below is the final one.
		TestServer.settle();
		assertEquals(R.drawable.memberpic1, shadowOf(photo.getDrawable()).getCreatedFromResId());
		// Row 3 is the load-more footer. The next page is empty, which gives the no-more toast,
		// and the count stays 4: the header, two comments and the footer.
		row(list, 3).performClick();
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, list.getAdapter().getCount());
	}
}
