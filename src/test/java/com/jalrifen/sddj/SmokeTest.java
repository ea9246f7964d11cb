package com.jalrifen.sddj;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jalrifen.sddj.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Rule
	public TestServer net = new TestServer();

	@Test
	public void start() throws Exception {
		final MainActivity ac = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.waitFor(() -> ((TextView) ac.findViewById(R.id.home_scrolltext)).getText().length() > 0);
		assertEquals("首页", ((TextView) ac.findViewById(R.id.main_title)).getText().toString());
	}
}
