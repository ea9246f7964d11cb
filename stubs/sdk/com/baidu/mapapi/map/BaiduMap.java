/*
 * Stand-in for the Baidu map SDK (a map renderer and map service that no registry serves): written
 * from the app's calls, it lets the app's code run. Keeps the centre and zoom, and shows markers
 * and the info window on its MapView; with no renderer it draws no my-location dot.
 */
package com.baidu.mapapi.map;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaiduMap {
	private final MapView mapView;
	private final Map<View, Marker> markers = new LinkedHashMap<View, Marker>();
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	OnMapTouchListener touchListener;
	LatLng centre;
	float zoom = 12;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			centre = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		placeAll();
	}

	void placeAll() {
		for (Map.Entry<View, Marker> e : markers.entrySet()) {
			mapView.place(e.getKey(), e.getValue().getPosition(), 0, false);
		}
		if (infoWindow != null) {
			mapView.place(infoWindow.view, infoWindow.position, infoWindow.yOffset, true);
		}
	}

	/** Without a renderer there is nothing to animate: the status changes at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public Overlay addOverlay(OverlayOptions options) {
		MarkerOptions o = (MarkerOptions) options;
		final Marker marker = new Marker(o.position);
		ImageView icon = new ImageView(mapView.getContext());
		icon.setImageResource(o.icon.resourceId);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		markers.put(icon, marker);
		mapView.addAt(icon);
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		mapView.addAt(window.view);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}
}
