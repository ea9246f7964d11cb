/*
 * Covers the launcher's home tab, the about screen and the messages tab. The start helper builds
 * the main activity and waits until the scrolling notice has text, which is taken as the sign that
 * the home data arrived. The tests then check the advert gallery, the hotline stored into the
 * config from the server, the message list with its pull-to-refresh, and how the unread badge
 * follows the stored message count.
 */
package com.jalrifen.sddj;

import static com.jalrifen.sddj.TestServer.click;
import static com.jalrifen.sddj.TestServer.config;
import static com.jalrifen.sddj.TestServer.next;
import static com.jalrifen.sddj.TestServer.pull;
import static com.jalrifen.sddj.TestServer.text;
import static com.jalrifen.sddj.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrifen.sddj.activity.AboutActivity;
import com.jalrifen.sddj.activity.BrowerActivity;
import com.jalrifen.sddj.activity.MainActivity;
import com.jalrifen.sddj.customview.CustomHomeGallery;
import com.jalrifen.sddj.util.ServiceConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's home tab, the about screen, the messages tab and its badge. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public TestServer net = new TestServer();

	private MainActivity start() throws Exception {
		final MainActivity ac = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView notice = (TextView) ac.findViewById(R.id.home_scrolltext);
		// The notice starts empty and gets its text only from the server's answer, so waiting on
		// its length waits for the home data.
		waitFor(() -> notice.getText().length() > 0);
		return ac;
	}

	@Test
	public void launcherShowsHomeAndAnAdvertWithLinkOpensIt() throws Exception {
		MainActivity ac = start();
		assertEquals("首页", text(ac.getWindow().getDecorView(), R.id.main_title));
		assertEquals(net.server.table("adverts").length(), 3);
		// One indicator dot per advert: three adverts in the server table give three dots.
		assertEquals(3, ((LinearLayout) ac.findViewById(R.id.home_diandian)).getChildCount());
		assertEquals("欢迎使用到家服务：节假日照常服务，预约请提前一天。",
				text(ac.getWindow().getDecorView(), R.id.home_scrolltext));
		assertEquals("0516-86008888", config().gethottel());

		CustomHomeGallery gallery = (CustomHomeGallery) ac.findViewById(R.id.home_gallery);
		// The advert at position 2 starts nothing, while the one at position 0 opens the in-app
		// browser with that advert's title and link.
		gallery.performItemClick(null, 2, 2);
		assertNull(shadowOf(ac).getNextStartedActivity());
		gallery.performItemClick(null, 0, 0);
		BrowerActivity page = next(ac, BrowerActivity.class);
		assertEquals("金牌月嫂", text(page.getWindow().getDecorView(), R.id.brower_title));
		assertEquals("http://www.example.com/yuesao",
				shadowOf((WebView) page.findViewById(R.id.brower_webview)).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsTheServersHotline() throws Exception {
		MainActivity ac = start();
		click(ac, R.id.main_setting);
		AboutActivity about = next(ac, AboutActivity.class);
		assertEquals("0516-86008888", text(about.getWindow().getDecorView(), R.id.about_telnum));
	}

	@Test
	public void messagesTabListsMessagesClearsBadgeAndPushRaisesIt() throws Exception {
		TestServer.login();
		// The count is stored before the activity is built, so the badge already shows 2 when the
		// screen first appears.
		config().setMessageNum(2);
		MainActivity ac = start();
		final TextView badge = (TextView) ac.findViewById(R.id.bottom_messagenum);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());

		click(ac, R.id.bottom_but3);
		assertEquals("我的消息", text(ac.getWindow().getDecorView(), R.id.main_title));
		ListView list = (ListView) ac.findViewById(R.id.message_lists);
		TestServer.waitRows(list, 3);
		assertEquals("您已成功预约了育婴师服务。", text(TestServer.row(list, 1), R.id.itemmessage_info));
		// Opening the messages tab hides the badge and resets the stored count to zero.
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(0, config().getMessageNum());

		// a pull past the header reloads the first page, and it shows once
		pull(list, 2 * ac.getResources().getDimensionPixelSize(R.dimen.refresh_head_height) + 4);
		// The pull above is twice the refresh header's height plus 4 px, so a 50 px header gives
		// 104 px. Row 0 is that header, and its spinner shows while the reload runs and hides when
		// it ends.
		final View refreshing = TestServer.row(list, 0).findViewById(R.id.head_progressBar);
		assertEquals(View.VISIBLE, refreshing.getVisibility());
		waitFor(() -> refreshing.getVisibility() == View.GONE);
		// Five entries are the same three messages plus the two non-message rows; had the reloaded
		// page been appended, the count would be eight.
		assertEquals(5, list.getAdapter().getCount());

		Intent push = new Intent("com.tencent.android.tpush.action.FEEDBACK");
		push.setPackage(ac.getPackageName());
		push.putExtra("type", "showed");
		// The push feedback broadcast of type showed, addressed to this package, counts as one new
		// message: the badge reappears with 1 and the stored count becomes 1.
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		assertEquals(1, ServiceConfig.getInstance(ac).getMessageNum());
	}
}
