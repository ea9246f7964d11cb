/*
 * Stand-in for the Baidu geocoding service (a map service that no registry serves): written from
 * the app's calls. The address of a point, or null.
 */
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
	private final String address;

	public ReverseGeoCodeResult(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
