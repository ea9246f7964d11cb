/*
 * Stand-in for the Baidu location SDK (a location service that no registry serves): written from the
 * app's calls.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
