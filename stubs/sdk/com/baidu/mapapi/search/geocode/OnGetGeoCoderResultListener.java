/*
 * Stand-in for the Baidu geocoding service (a map service that no registry serves): written from
 * the app's calls.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
