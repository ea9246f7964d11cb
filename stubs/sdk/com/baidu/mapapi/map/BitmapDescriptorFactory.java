/*
 * Stand-in for the Baidu map SDK (a map renderer and map service that no registry serves): written
 * from the app's calls, it lets the app's code run.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
