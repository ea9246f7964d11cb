/*
 * Stand-in for the Baidu map SDK (a map renderer and map service that no registry serves): written
 * from the app's calls, it lets the app's code run. A view shown above a point.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final View view;
	final LatLng position;
	final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}
}
