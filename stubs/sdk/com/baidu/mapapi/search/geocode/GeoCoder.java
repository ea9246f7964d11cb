/*
 * Stand-in for the Baidu geocoding service (a map service that no registry serves): written from
 * the app's calls. Asks android.location.Geocoder on a worker thread and
 * answers on the main thread with the first address's lines joined (null when there is none).
 * reverseGeoCode returns false, calling nothing, where no Geocoder is present.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.List;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		final Geocoder geocoder = SDKInitializer.getGeocoder();
		if (geocoder == null || !Geocoder.isPresent()) {
			return false;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = null;
				try {
					List<Address> found = geocoder.getFromLocation(
							option.location.latitude, option.location.longitude, 1);
					if (found != null && !found.isEmpty()) {
						Address a = found.get(0);
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
							sb.append(a.getAddressLine(i));
						}
						text = sb.toString();
					}
				} catch (Exception e) {
					text = null;
				}
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult(text);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}).start();
		return true;
	}
}
