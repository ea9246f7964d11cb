/*
 * Stand-in for the Baidu location SDK (a location service that no registry serves): written from the
 * app's calls. Only the scan span changes what this stand-in does;
 * it gives the device's coordinates as they are, whatever type is asked for.
 */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
