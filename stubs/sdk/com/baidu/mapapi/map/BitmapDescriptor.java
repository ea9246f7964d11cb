/*
 * Stand-in for the Baidu map SDK (a map renderer and map service that no registry serves): written
 * from the app's calls, it lets the app's code run. A marker's icon, by drawable resource.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
