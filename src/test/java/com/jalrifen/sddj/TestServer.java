package com.jalrifen.sddj;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.jalrifen.sddj.util.ServiceConfig;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.SddjServer;

/**
 * Every test's helper: a fresh server replacement reached through the JVM's HTTP proxy setting,
 * ServiceConfig's saved instance dropped, and a bounded wait for asynchronous answers.
 */
public class TestServer extends ExternalResource {
	public SddjServer server;

	@Override
	protected void before() throws Exception {
		server = new SddjServer();
		// The JVM sends plain-http connections through this proxy, so the app's URLs reach the
		// local server unchanged. https is not covered by http.proxyHost.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		// Without this, a login stored by one test would carry into the next.
		ServiceConfig.getInstance(RuntimeEnvironment.getApplication()).destory();
	}

	@Override
	protected void after() {
		server.stop();
	}

	public static ServiceConfig config() {
		return ServiceConfig.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The seed's account, stored as LoginActivity stores it. */
	public static void login() {
		ServiceConfig c = config();
		c.setUid("u1");
		c.setusername("13800000001");
		c.setpwd("123456");
		c.settel("13800000001");
		c.setnicename("小王");
		c.setimgurl(ServiceConfig.IMAGEURL + "user1.png");
		c.setsex("男");
		c.setaddress("运河街道幸福小区3号楼");
	}

	/** The device's last known location, and the address its geocoder gives for it. */
	public static void locate(double lat, double lng, String address) {
		Application app = RuntimeEnvironment.getApplication();
		// Granted first. A read that throws SecurityException gives the app's location listeners
		// nothing.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(30);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, address);
		// Needs SDKInitializer.initialize to have run, or getGeocoder is null here.
		shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Arrays.asList(a));
	}

	/** Builds the activity that from started last, after checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		return open(cls, shadowOf(from).getNextStartedActivity());
	}

	public static <T extends Activity> T open(Class<T> cls, Intent in) {
		// The intent must name its component explicitly, or getComponent gives null.
		Assert.assertEquals(cls.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(cls, in).setup().get();
	}

	public static void click(Activity ac, int id) {
		ac.findViewById(id).performClick();
		// Runs the work the click posted to the main thread before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity ac, int id, String text) {
		((TextView) ac.findViewById(id)).setText(text);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A list row as its adapter binds it; position 0 is the list's header. */
	public static View row(ListView list, int position) {
		// A null convertView makes a fresh row on each call. Rows are 1..n and the footer is at n
		// + 1.
		return list.getAdapter().getView(position, null, list);
	}

	/** Drags the view down by that distance and lets go. */
	public static void pull(View view, float distance) {
		long t = SystemClock.uptimeMillis();
		// The three events are 50 ms apart, starting at y = 10, all at x = 0.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, 10 + distance, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 10 + distance, 0));
	}

	/** Takes the device's network away while off is true, and gives it back after. */
	public static void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (off) {
			// The current network is saved so offline(false) can restore it. Calling false before
			// any true sets no network at all.
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(off ? null : network);
	}

	private static NetworkInfo network;

	/**
	 * Taps load-more under the shown rows while offline, then online again; the page that failed
	 * comes next, so the list then holds that many rows.
	 */
	public static void loadMoreAfterOffline(ListView list, int shown, int then) throws Exception {
		offline(true);
		// Position shown + 1 is the load-more footer. The offline tap fails, and the tap after it
		// must ask for that same page.
		row(list, shown + 1).performClick();
		offline(false);
		row(list, shown + 1).performClick();
		waitRows(list, then);
	}

	/** Adds n copies of the table's first row, each with its own value under key. */
	public void copies(String table, String key, int n) throws Exception {
		JSONArray rows = server.table(table);
		for (int i = 0; i < n; i++) {
			// The toString round trip makes each copy a separate object. The values are "copy0" to
			// "copy" + (n - 1).
			rows.put(new JSONObject(rows.getJSONObject(0).toString()).put(key, "copy" + i));
		}
	}

	/** Fails if any request URL the server saw holds the text, such as a password. */
	public void notInUrls(String text) throws Exception {
		JSONArray urls = server.table("requests");
		// Requires at least one request, so an empty log cannot pass.
		Assert.assertTrue(urls.length() > 0);
		for (int i = 0; i < urls.length(); i++) {
			Assert.assertFalse(urls.getString(i), urls.getString(i).contains(text));
		}
	}

	/** Waits until the list shows that many rows besides its header and footer. */
	public static void waitRows(final ListView list, final int rows) throws Exception {
		// Plus 2 for the header and footer rows.
		waitFor(() -> list.getAdapter().getCount() == rows + 2);
	}

	public static void waitToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets answers already under way arrive, for a check that nothing more happens. */
	public static void settle() throws Exception {
		// Lets background threads finish, then runs what they posted to the main thread.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked once more before each timeout test, so a state reached at the
		// deadline still passes. Polling is every 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
