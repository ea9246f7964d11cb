package com.jalrifen.sddj;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalrifen.sddj.util.ServiceConfig;

import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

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
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		ServiceConfig.getInstance(RuntimeEnvironment.getApplication()).destory();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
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
