/*
 * Stand-in for the Baidu map SDK (a map renderer and map service that no registry serves): written
 * from the app's calls, it lets the app's code run. A marker's point and icon; the other settings are taken and not drawn.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public MarkerOptions anchor(float x, float y) {
		return this;
	}

	public MarkerOptions rotate(float rotate) {
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		return this;
	}
}
