/*
 * Stand-in for the Baidu geocoding service (a map service that no registry serves): written from
 * the app's calls. The point to look up.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
	LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
