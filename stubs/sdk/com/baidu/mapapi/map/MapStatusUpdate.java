/*
 * Stand-in for the Baidu map SDK (a map renderer and map service that no registry serves): written
 * from the app's calls, it lets the app's code run. A change of the map's centre or zoom.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;
	final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
