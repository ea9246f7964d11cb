/*
 * Stand-in for the Baidu map SDK (a map renderer and map service that no registry serves): written
 * from the app's calls, it lets the app's code run. A plain view group: each marker is a child ImageView
 * placed around the map's centre, an info window a child view; a touch on the map itself goes to
 * BaiduMap's touch listener. No tiles are drawn.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		removeAllViews();
	}

	void addAt(View child) {
		addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		map.placeAll();
	}

	/**
	 * Moves a child to its point, 256 * 2^zoom pixels for 360 degrees around the centre: a marker
	 * centred on it, an info window (lifted by its offset) above it.
	 */
	void place(View child, LatLng position, int yOffset, boolean above) {
		LatLng centre = map.centre != null ? map.centre : position;
		double scale = 256 * Math.pow(2, map.zoom) / 360;
		child.setTranslationX((float) ((position.longitude - centre.longitude) * scale));
		child.setTranslationY((float) ((centre.latitude - position.latitude) * scale) + yOffset
				- (above ? child.getHeight() / 2f : 0));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.placeAll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map.touchListener != null) {
			map.touchListener.onTouch(event);
		}
		return true;
	}
}
