/*
 * Stand-in for the Baidu map SDK (a map renderer and map service that no registry serves): written
 * from the app's calls, it lets the app's code run. The device's location as the map shows it; with
 * no renderer to draw it, it keeps none of its values.
 */
package com.baidu.mapapi.map;

public class MyLocationData {

	public static class Builder {

		public Builder latitude(double latitude) {
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}
