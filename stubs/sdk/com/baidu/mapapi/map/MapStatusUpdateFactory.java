/*
 * Stand-in for the Baidu map SDK (a map renderer and map service that no registry serves): written
 * from the app's calls, it lets the app's code run.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom);
	}

	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(target, null);
	}
}
