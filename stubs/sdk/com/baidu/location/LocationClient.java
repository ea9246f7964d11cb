/*
 * Stand-in for the Baidu location SDK (a location service that no registry serves): written from the
 * app's calls. While started it reads the device's last known
 * location from LocationManager (GPS, else network) and hands it to its listeners on the main
 * thread: at start, then every scan span of 1000 ms or more. No location, no call.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager manager;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			Location last = lastKnown(LocationManager.GPS_PROVIDER);
			if (last == null) {
				last = lastKnown(LocationManager.NETWORK_PROVIDER);
			}
			if (last != null) {
				BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude(),
						last.getAccuracy());
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
			if (option.scanSpan >= 1000) {
				main.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private Location lastKnown(String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		main.removeCallbacks(poll);
		main.post(poll);
	}

	public void stop() {
		main.removeCallbacks(poll);
	}
}
