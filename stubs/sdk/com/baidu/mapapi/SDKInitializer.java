/*
 * Stand-in for the Baidu map SDK (a map renderer and map service that no registry serves): written
 * from the app's calls, it lets the app's code run. Keeps the application context for GeoCoder.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context con) {
		context = con.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
