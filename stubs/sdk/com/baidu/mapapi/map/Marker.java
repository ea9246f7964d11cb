/*
 * Stand-in for the Baidu map SDK (a map renderer and map service that no registry serves): written
 * from the app's calls, it lets the app's code run. A marker that BaiduMap.addOverlay made.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng position;

	Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
