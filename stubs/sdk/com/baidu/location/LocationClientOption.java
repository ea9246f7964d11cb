/*
 * Stand-in for the Baidu location SDK (a location service that no registry serves): written from the
 * app's calls. Only the scan span changes what this stand-in does;
 * it gives the device's coordinates as they are, whatever type is asked for.
 */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;
	boolean openGps;
	String coorType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
