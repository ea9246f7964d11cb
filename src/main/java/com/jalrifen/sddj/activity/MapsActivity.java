/*
 * Shows a Baidu map centred on the device's position and marks service organizations fetched from
 * the server, opening an info window for a tapped marker. onCreate sets up the map and a location
 * client, then getDatas posts the service type from the intent. Its success callback parses the
 * reply into datas, and addPonits turns each entry that has coordinates into a marker. markders
 * and markDatas are filled in step, so a tapped marker's index in one finds its entry in the
 * other. onDestroy nulls mapView, which the location and network callbacks check before touching
 * the map.
 */
package com.jalrifen.sddj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.bean.OrganizationBean;
import com.jalrifen.sddj.util.ServiceConfig;
import com.jalrifen.sddj.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the back and my-location buttons, and taps on the markers that addPonits adds.
 */
public class MapsActivity extends BaseActivity implements View.OnClickListener,
		BaiduMap.OnMarkerClickListener {
	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Stays null until a location fix arrives with ids equal to 3, so the my-location button does
	 * nothing before then.
	 */
	private MapStatusUpdate locationUpdate;
	private LocationClient client;
	/**
	 * Lets only the first fix move the camera; later fixes still refresh the location data and
	 * locationUpdate without pulling the map away from where the user has panned.
	 */
	private boolean isFirst = true;
	/**
	 * Runs parallel to markDatas: the marker at index i belongs to markDatas.get(i). addPonits is
	 * the only place that adds to either list, and it always adds to both together.
	 */
	private List<Marker> markders;
	private InfoWindow mInfoWindow = null;
	/**
	 * Holds every parsed organization, including those without coordinates; markDatas holds only
	 * the ones that got a marker.
	 */
	private List<OrganizationBean> datas;
	private List<OrganizationBean> markDatas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initpb(this);
		setContentView(R.layout.activity_map);
		initViews();
		initMap();
		initDatas();
	}

	private void initDatas() {
		markders = new ArrayList<Marker>();
		markDatas = new ArrayList<OrganizationBean>();
		getDatas();
	}

	/**
	 * Entries whose latLng is null are skipped. With 5 entries of which 2 lack coordinates, 3
	 * markers are added and markDatas gets the same 3 in the same order. All markers share one
	 * icon and are centred on their point by the 0.5/0.5 anchor.
	 */
	private void addPonits() {
		BitmapDescriptor bda = BitmapDescriptorFactory
				.fromResource(R.drawable.map_location);
		for (int i = 0;i<datas.size();i++){
			if (datas.get(i).latLng != null) {
				OverlayOptions overlayOptions = new MarkerOptions()
						.position(datas.get(i).latLng).icon(bda)
						.perspective(false).anchor(0.5f, 0.5f).rotate(0)
						.zIndex(7);
				Marker marker = (Marker) baiduMap.addOverlay(overlayOptions);
				markders.add(marker);
				markDatas.add(datas.get(i));
			}
				
		}
	}

	private void initViews() {
		findViewById(R.id.map_back).setOnClickListener(this);
		findViewById(R.id.map_mylocation).setOnClickListener(this);
	}

	private void initMap() {
		mapView = (MapView) findViewById(R.id.map_mapview);
		baiduMap = mapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo((float) 14.0);
		baiduMap.setMapStatus(msu);
		baiduMap.setMyLocationEnabled(true);
		client = new LocationClient(this);
		client.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix every 1000 ms in Baidu's bd09ll coordinates, so onReceiveLocation keeps
		// running while the client is started.
		option.setScanSpan(1000);
		client.setLocOption(option);
		client.start();
		baiduMap.setOnMarkerClickListener(this);
		// Any touch on the map closes the open info window.
		baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent arg0) {
				baiduMap.hideInfoWindow();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_back:
			finishSelf();
			break;
		case R.id.map_mylocation:
			toMyLocation();
			break;

		default:
			break;
		}
	}

	private void toMyLocation() {
		if (locationUpdate != null)
			baiduMap.animateMapStatus(locationUpdate);
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes can still arrive after onDestroy has set mapView to null, and they are
			// dropped.
			if (location == null || mapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			// The ids extra defaults to 3 when it is absent. Any other value leaves locationUpdate
			// null and the camera untouched, so the map is never centred on the user and the
			// my-location button stays inert.
			int ids = getIntent().getIntExtra("ids",3);
			if (ids == 3) {
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				locationUpdate = MapStatusUpdateFactory.newLatLng(ll);
				if (isFirst) {
					isFirst = false;
					baiduMap.animateMapStatus(locationUpdate);
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location updates are stopped before the map is destroyed. mapView is then nulled so that
		// late callbacks return early.
		client.stop();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Markers are matched by identity against the ones addPonits stored, and the index found
		// reads the matching entry from markDatas. A marker that matches nothing shows no window.
		for (int i = 0;i<markders.size();i++){
			if (markders.get(i) == marker){
				// Copied into a final local so the Info button's listener can later pass it to
				// OrgInfoActivity as the "id" extra.
				final String id = markDatas.get(i).id;
				Button mTextView = null;
				View view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.poupwindow_map, null);
				TextView tv = (TextView) view.findViewById(R.id.pop_map_name);
				tv.setText(markDatas.get(i).name);
				TextView times = (TextView) view.findViewById(R.id.pop_map_times);
				times.setText(markDatas.get(i).times);
				RatingBar rb = (RatingBar) view.findViewById(R.id.pop_map_progress);
				rb.setRating(markDatas.get(i).pingjia);
				mTextView = (Button) view.findViewById(R.id.pop_map_info);
				mTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent mIntent = new Intent(MapsActivity.this,
								OrgInfoActivity.class);
						mIntent.putExtra("id", id);
						startNewActivity(mIntent);
					}
				});
				LatLng ll = marker.getPosition();
				// The -47 y offset places the window relative to the marker's point. Recentring on
				// the entry's latLng afterwards puts the tapped marker in the middle of the view.
				mInfoWindow = new InfoWindow(view, ll, -47);
				baiduMap.showInfoWindow(mInfoWindow);
				MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(markDatas.get(i).latLng);
				baiduMap.setMapStatus(status);
				break;
			}
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Pressing Back while v is non-null and visible only calls disMissProgress; otherwise
			// it finishes the screen. In both cases the key is consumed.
			if (v != null && v.getVisibility() == View.VISIBLE) {
				disMissProgress();
			} else {
				finishSelf();
			}
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	private void getDatas() {
		// Without a network only a message is shown, datas stays null and no markers are added.
		if (!getNetStatement()) {
			Util.showMsg(MapsActivity.this, "请确保网络通畅");
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userkey", "sddjsjjk");
		params.addQueryStringParameter("userid", config.getUid());
		// The servicetype sent is the intent's "id" extra, so which organizations appear depends
		// on how this screen was opened.
		params.addQueryStringParameter("servicetype", getIntent().getStringExtra("id"));
		showProgress();
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL + "interface.allServiceDepList.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						disMissProgress();
						Util.showFaildNETmsg(getApplicationContext());
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// mapView is null once the screen is destroyed; a later answer adds no markers.
						if (mapView == null) {
							return;
						}
						disMissProgress();
						try {
							disMissProgress();
							JSONObject obj = new JSONObject(arg0.result);
							// Only resultcode "1" builds markers. Any other code shows the
							// empty-data message and leaves the map without markers.
							if (obj.getString("resultcode").equals("1")) {
								JSONArray arr = obj.getJSONArray("servicedeps");
								datas = new ArrayList<OrganizationBean>();
								for (int i = 0; i < arr.length(); i++) {
									JSONObject item = (JSONObject) arr.getJSONObject(i);
									OrganizationBean bean = new OrganizationBean();
									bean.id = item.getString("dep_id");
									bean.name = item.getString("dep_sname");
									// dep_renqi is read as a double and converted through its
									// string form; for example, 4.5 becomes "4.5" and then 4.5f
									// for the rating bar.
									bean.pingjia = Float.parseFloat("" + item.getDouble("dep_renqi"));
									bean.times = "" + item.getInt("dep_fuwucishu");
									bean.imgUrl = "http://203.0.113.10:9090/userfile/default/picture/"
											+ item.getString("dep_picturephone");
									// Both coordinate strings must be non-empty for latLng to be
									// set. An entry with either one empty stays in datas but gets
									// no marker.
									if (!item.getString("dep_bslat").equals("")
											&& !item.getString("dep_bslng").equals(
													"")) {
										bean.latLng = new LatLng(Double
														.parseDouble(item.getString("dep_bslat")),
														Double.parseDouble(item.getString("dep_bslng")));
									}
									datas.add(bean);
								}
								// Runs only after the whole array has been parsed, so all markers
								// are added in one pass.
								addPonits();
							}  else {
								Util.showNullMsg(getApplicationContext());
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Util.showMsg(getApplicationContext(), "获取数据失败");
						}
					}
				});

	}
}
