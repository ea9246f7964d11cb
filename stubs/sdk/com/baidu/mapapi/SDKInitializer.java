/*
 * Stand-in for the Baidu map SDK (a map renderer and map service that no registry serves): written
 * from the app's calls, it lets the app's code run. Keeps the app's one android.location.Geocoder
 * for GeoCoder.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

import java.util.Locale;

public class SDKInitializer {
	private static Geocoder geocoder;

	public static void initialize(Context context) {
		geocoder = new Geocoder(context.getApplicationContext(), Locale.CHINA);
	}

	public static Geocoder getGeocoder() {
		return geocoder;
	}
}
