/*
 * Lists service organisations fetched page by page from the server, filtered by service category,
 * service area and sort order, and opens a detail screen when a row is tapped. onCreate runs
 * initViews, then initDatas to set the category from the "type" intent extra, then getDatas for
 * the first page. The three filter tabs open a popup that writes one of typeId, servideArea or
 * noopsyche, resets page to 1 and reloads. Pull-to-refresh, load-more, filter picks and getDatas
 * all share the page counter, and load-more advances it. A location refresh starts a
 * LocationClient whose fix is reverse-geocoded into an address line on the list.
 */
package com.jalrifen.sddj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.adapter.OrgListAdapter;
import com.jalrifen.sddj.adapter.PopAdapter;
import com.jalrifen.sddj.bean.ItemBean;
import com.jalrifen.sddj.bean.OrganizationBean;
import com.jalrifen.sddj.customview.CustomListView;
import com.jalrifen.sddj.customview.CustomListView.OnLoadMoreListener;
import com.jalrifen.sddj.customview.CustomListView.OnRefreshListener;
import com.jalrifen.sddj.customview.CustomListView.ReflushLocationListener;
import com.jalrifen.sddj.util.ServiceConfig;
import com.jalrifen.sddj.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机构列表
 */
public class OrganizationListActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	/**
	 * Pull-to-refresh list whose callbacks drive paging and location refresh.
	 */
	private CustomListView listView;

	private TextView title, items, locatin, distance, nullDataTV;

	private ImageView darkBG;

	private LinearLayout nulldata;

	private PopupWindow pop;

	/**
	 * Popup sources: datas1 holds service categories, datas2 service areas from the server, datas3
	 * the three sort options.
	 */
	private List<ItemBean> datas1, datas2, datas3;

	/**
	 * type is the category's display name; typeId is the id sent as "servicetype" and passed to
	 * the map and detail screens.
	 */
	private String type = "", typeId = "";

	private OrgListAdapter adapter;

	private List<OrganizationBean> datas;

	/**
	 * Corner arrow icons under the three tabs, in tab order: category, area, sort.
	 */
	private ImageView[] imgs = new ImageView[3];

	/**
	 * Sent as "servicearea" and "noopsyche"; noopsyche starts at "1", the id of the first sort
	 * option, matching distanceIndex 0.
	 */
	private String servideArea = "", noopsyche = "1";

	/**
	 * Next page to request, starting at 1.
	 */
	private int page = 1;

	/**
	 * Stays true until the first response with resultcode "1", which also fills the area list.
	 */
	private boolean isFirst = true;

	/**
	 * Last chosen row in each popup, passed as the highlighted row when it reopens.
	 */
	private int itemsIndex = 0, locationIndex = 0, distanceIndex = 0;

	/**
	 * Current location client, stopped before a replacement and in onDestroy.
	 */
	private LocationClient client;

	/**
	 * Must run before initDatas, which writes to title, items and listView; adapter is still null
	 * here, so initDatas installs the real one.
	 */
	private void initViews() {
		darkBG = (ImageView) findViewById(R.id.orglist_darkbg);
		nulldata = (LinearLayout) findViewById(R.id.nulldata_layout);
		nullDataTV = (TextView) findViewById(R.id.nulldatatext);
		findViewById(R.id.orglist_back).setOnClickListener(this);
		findViewById(R.id.org_map).setOnClickListener(this);
		title = ((TextView) findViewById(R.id.org_title));
		findViewById(R.id.orglist_items1).setOnClickListener(this);
		findViewById(R.id.orglist_location1).setOnClickListener(this);
		findViewById(R.id.orglist_distance1).setOnClickListener(this);
		items = (TextView) findViewById(R.id.orglist_items);
		locatin = (TextView) findViewById(R.id.orglist_location);
		distance = (TextView) findViewById(R.id.orglist_distance);
		imgs[0] = (ImageView) findViewById(R.id.corner1);
		imgs[1] = (ImageView) findViewById(R.id.corner2);
		imgs[2] = (ImageView) findViewById(R.id.corner3);
		listView = (CustomListView) findViewById(R.id.orglist_list);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refreshing always restarts from the first page, so getDatas replaces the list
				// instead of appending.
				page = 1;
				getDatas();
			}
		});
		listView.setOnLoadListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page counter is increased before the request; if the request fails it is
				// lowered again, so the next load-more asks for the same page.
				page++;
				getDatas();
			}
		});
		listView.setAdapter(adapter);
		listView.setOnReflushLocationListener(new ReflushLocationListener() {
			@Override
			public void onreflush() {
				getLatlong();
			}
		});
	}

	/**
	 * Each tab opens its popup with its saved selection and data, then highlights that tab through
	 * initItems(index).
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orglist_back:
			finishSelf();
			break;
		case R.id.org_map:
			Intent in = new Intent(this, MapsActivity.class);
			in.putExtra("id", typeId);
			startNewActivity(in);
			break;
		case R.id.orglist_items1:
			initPOP(itemsIndex, datas1, 1);
			initItems(0);
			break;
		case R.id.orglist_location1:
			initPOP(locationIndex, datas2, 2);
			initItems(1);
			break;
		case R.id.orglist_distance1:
			initPOP(distanceIndex, datas3, 3);
			initItems(2);
			break;
		}
	}

	/**
	 * When v is non-null and visible, back only calls disMissProgress; otherwise it leaves the
	 * screen. A back press is always consumed, and other keys return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOver = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (v != null && v.getVisibility() == View.VISIBLE) {
				disMissProgress();
			} else {
				finishSelf();
			}
			isOver = true;
		}

		return isOver;
	}

	/**
	 * 列表项点击，进入机构详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent in = new Intent(this, OrgInfoActivity.class);
		in.putExtra("typeid", typeId);
		// Positions are shifted by one against datas, so position 1 opens datas.get(0).
		in.putExtra("id", datas.get(position - 1).id);
		startNewActivity(in);
	}

	/**
	 * 创建分类POP框
	 * 
	 * @param select
	 *            默认选中
	 * @param dataList
	 *            数据源
	 * @param type
	 *            1表示项目。2表示位置。3表示距离
	 */
	private void initPOP(int select, List<ItemBean> dataList, final int type) {
		// A new PopupWindow is built on every tab click; it is focusable so it takes touches until
		// dismissed.
		pop = new PopupWindow(this);
		View v = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.layout_popwindow, null);
		pop.setAnimationStyle(R.style.PopDownMenu);
		pop.setWidth(LayoutParams.WRAP_CONTENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setContentView(v);
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		// type picks the anchor tab, so the popup drops down under the tab that was tapped.
		if (type == 1) {
			pop.showAsDropDown(findViewById(R.id.orglist_items1));
		} else if (type == 2) {
			pop.showAsDropDown(findViewById(R.id.orglist_location1));
		} else if (type == 3) {
			pop.showAsDropDown(findViewById(R.id.orglist_distance1));
		}
		ListView list = (ListView) v.findViewById(R.id.layoutpop_list1);
		PopAdapter adapter = new PopAdapter(getApplicationContext(), dataList,
				select);
		list.setAdapter(adapter);
		// -1 means no row to scroll to; otherwise the list scrolls to the saved selection.
		if (select != -1) {
			list.setSelection(select);
		}
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen position indexes the same list the adapter was given, so datas1,
				// datas2 or datas3 must not change while the popup is open.
				if (type == 1) {
					itemsIndex = position;
					items.setText(datas1.get(position).name);// 获取项目名称
					typeId = datas1.get(position).id;// 获取项目id
					title.setText(datas1.get(position).name);// 改变标题
				} else if (type == 2) {
					locationIndex = position;
					locatin.setText(datas2.get(position).name);// 获取区域名称
					servideArea = datas2.get(position).id;// 获取区域id
				} else if (type == 3) {
					distanceIndex = position;
					distance.setText(datas3.get(position).name);
					noopsyche = datas3.get(position).id;
				}
				// Any filter change restarts paging at 1 before reloading, so old pages are
				// discarded.
				page = 1;
				getDatas();
				pop.dismiss();
			}
		});
		pop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissal by a pick or by back clears the tab highlight and the dim overlay.
				initItems(-1);
			}
		});
	}

	/**
	 * 设置选项卡选择器
	 * 
	 * @param index
	 *            选中的位置
	 */
	private void initItems(int index) {
		// -1 clears every tab and corner icon and hides the dim overlay (alpha 0); 0, 1 or 2
		// selects that tab and imgs[index] and dims the overlay to 0.3.
		switch (index) {
		case -1:
			items.setSelected(false);
			locatin.setSelected(false);
			distance.setSelected(false);
			for (int i = 0; i < imgs.length; i++) {
				imgs[i].setSelected(false);
			}
			darkBG.setAlpha(0.0f);
			break;
		case 0:
			items.setSelected(true);
			locatin.setSelected(false);
			distance.setSelected(false);
			for (int i = 0; i < imgs.length; i++) {
				imgs[i].setSelected(false);
			}
			darkBG.setAlpha(0.3f);
			imgs[index].setSelected(true);
			break;
		case 1:
			items.setSelected(false);
			locatin.setSelected(true);
			distance.setSelected(false);
			for (int i = 0; i < imgs.length; i++) {
				imgs[i].setSelected(false);
			}
			imgs[index].setSelected(true);
			darkBG.setAlpha(0.3f);
			break;
		case 2:
			items.setSelected(false);
			locatin.setSelected(false);
			distance.setSelected(true);
			for (int i = 0; i < imgs.length; i++) {
				imgs[i].setSelected(false);
			}
			imgs[index].setSelected(true);
			darkBG.setAlpha(0.3f);
			break;
		}
	}

	private void getDatas() {
		// The empty-data view is hidden first and shown again only if this load fails or returns
		// nothing.
		nulldata.setVisibility(View.GONE);
		if (!getNetStatement()) {
			Util.showMsg(OrganizationListActivity.this, "请确保网络通畅");
			listView.onLoadMoreComplete();
			listView.onRefreshComplete();
			nullDataTV.setText("网络连接异常");
			// Without a network no request is sent, and a page already advanced by load-more is
			// lowered again; page never drops below 1.
			if (page > 1) page--;
			nulldata.setVisibility(View.VISIBLE);
			return;
		}

		// Filters, page and stored coordinates all go as query parameters on a POST.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userkey", "USER_KEY_PLACEHOLDER");
		params.addQueryStringParameter("userid", config.getUid());
		params.addQueryStringParameter("servicetype", typeId);
		params.addQueryStringParameter("servicearea", servideArea);
		params.addQueryStringParameter("noopsyche", noopsyche);
		params.addQueryStringParameter("page", page + "");
		// The page is captured now so the response decides by the page it asked for, even if page
		// changes before it returns.
		final int requestedPage = page;
		params.addQueryStringParameter("bslng", config.getLong());
		params.addQueryStringParameter("bslat", config.getLat());
		showProgress();
		httpUtils.send(HttpMethod.POST,
				(ServiceConfig.URL + "interface.serviceDepList.do"),
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						disMissProgress();
						Util.showFaildNETmsg(getApplicationContext());
						listView.onLoadMoreComplete();
						listView.onRefreshComplete();
						// On failure the empty view appears only when nothing is listed yet, so
						// rows already shown stay visible.
						if (datas == null || datas.size() == 0) {
							nulldata.setVisibility(View.VISIBLE);
						}
						nullDataTV.setText("获取数据失败");
						if (page > 1) page--;
					}

					@Override
					public void onSuccess(ResponseInfo<String> value) {
						try {
							disMissProgress();
							listView.onLoadMoreComplete();
							listView.onRefreshComplete();
							JSONObject obj = new JSONObject(value.result);
							if (obj.getString("resultcode").equals("1")) {
								JSONArray orgArr = obj
										.getJSONArray("servicedeps");
								// Page 1 replaces the list and adapter; later pages append to the
								// existing datas.
								if (requestedPage == 1) {
									datas = new ArrayList<OrganizationBean>();
									adapter = new OrgListAdapter(
											getApplicationContext(), datas);
									listView.setAdapter(adapter);
								}

								for (int i = 0; i < orgArr.length(); i++) {
									JSONObject orgObj = orgArr
											.getJSONObject(i);
									OrganizationBean bean = new OrganizationBean();
									bean.id = orgObj.getString("dep_id");
									bean.name = orgObj
											.getString("dep_sname");
									// dep_renqi is read as a double and parsed back as a float,
									// e.g. 4.5 becomes 4.5f.
									bean.pingjia = Float
											.parseFloat(""
													+ orgObj.getDouble("dep_renqi"));
									bean.times = ""
											+ orgObj.getInt("dep_fuwucishu");
									bean.imgUrl = "http://203.0.113.10:9090/userfile/default/picture/"
											+ orgObj.getString("dep_picturephone");
									// Coordinates are set only when both dep_bslat and dep_bslng
									// are non-empty; otherwise latLng is left unset.
									if (!orgObj.getString("dep_bslat")
											.equals("")
											&& !orgObj.getString(
													"dep_bslng").equals("")) {
										bean.latLng = new LatLng(
												Double.parseDouble(orgObj
														.getString("dep_bslat")),
												Double.parseDouble(orgObj
														.getString("dep_bslng")));
									}

									datas.add(bean);
								}
								adapter.notifyDataSetChanged();

								// An empty list after the merge shows the no-data message.
								if (datas.size() == 0) {
									nulldata.setVisibility(View.VISIBLE);
									nullDataTV.setText("暂无相关数据");
								}
								// Areas come only with the first good response; later responses
								// never replace datas2.
								if (isFirst) {
									isFirst = false;
									analuzeWorkArea(obj
											.getJSONArray("pizhouarea"));
								}
								// With nothing listed the load-more footer is hidden; a later page
								// that adds no rows calls noDatas instead.
								if (datas.size() == 0)
									listView.setMoreGone();
								else if (orgArr.length() == 0)
									listView.noDatas();
							} else {
								// A resultcode other than "1" keeps the current rows and rolls the
								// page back.
								Util.showNullMsg(getApplicationContext());
								if (page > 1) page--;
							}
						} catch (JSONException e) {
							// Malformed JSON or a missing key undoes the page advance and stops
							// both list spinners; rows already parsed from this response stay in
							// datas.
							e.printStackTrace();
							if (page > 1) page--;
							listView.onLoadMoreComplete();
							listView.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * 分析工作区域
	 */
	private void analuzeWorkArea(JSONArray arr) throws JSONException {
		// Replaces datas2 with one item per area, taking area_sname as the label and area_id as
		// the id sent as servicearea.
		datas2 = new ArrayList<ItemBean>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			ItemBean item = new ItemBean();
			item.name = obj.getString("area_sname");
			item.id = obj.getString("area_id");
			datas2.add(item);
		}
	}

	private void onResaveLatlong(double lat, double lon) {
		// Reverse-geocodes a coordinate and writes the resulting address onto the list as "当前："
		// followed by it.
		final GeoCoder geo = GeoCoder.newInstance();
		ReverseGeoCodeOption re = new ReverseGeoCodeOption();
		re.location(new LatLng(lat, lon));
		geo.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult re) {
				// A null or empty address gives the refresh prompt instead of a blank line.
				if (re.getAddress() == null || re.getAddress().equals("")) {
					listView.setLocation("当前：未获取到当前地址，请刷新");
				} else {
					if (listView != null)
						listView.setLocation("当前：" + re.getAddress());
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		});
		// reverseGeoCode returns false when the request is not sent; the callback will not run, so
		// the prompt is set here.
		boolean requested = geo.reverseGeoCode(re);
		if (!requested) {
			listView.setLocation("当前：未获取到当前地址，请刷新");
		}
	}

	private void getLatlong() {
		// A new LocationClient is created on every refresh; only the newest one is kept in client
		// and stopped in onDestroy.
		// The one before is stopped first, so only one client asks for locations.
		if (client != null) {
			client.stop();
		}
		client = new LocationClient(this);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Each fix is passed straight to reverse geocoding.
				onResaveLatlong(location.getLatitude(), location.getLongitude());
			}
		});
		// GPS is on and coordinates are bd09ll.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(10000000);
		client.setLocOption(option);
		client.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the last client so it does not keep reporting after the screen is gone.
		if (client != null) {
			client.stop();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initpb runs before setContentView, and getDatas runs only after initDatas has set typeId
		// and the adapter.
		initpb(this);
		setContentView(R.layout.activity_organizationlist);
		initViews();
		initDatas();
		getDatas();
	}

	private void initDatas() {
		// The "type" extra 0–7 chooses the category name and its row in datas1; for example 2
		// gives "护理" and itemsIndex 2. Any other value leaves type empty and itemsIndex 0.
		int t = getIntent().getIntExtra("type", 0);
		switch (t) {
		case 0:
			type = "月嫂";
			itemsIndex = 0;
			break;
		case 1:
			type = "育婴师";
			itemsIndex = 1;
			break;
		case 2:
			type = "护理";
			itemsIndex = 2;
			break;
		case 3:
			type = "钟点工";
			itemsIndex = 3;
			break;
		case 4:
			type = "保洁";
			itemsIndex = 4;
			break;
		case 5:
			type = "保姆";
			itemsIndex = 5;
			break;
		case 6:
			type = "教育";
			itemsIndex = 6;
			break;
		case 7:
			type = "生活";
			itemsIndex = 7;
			break;

		default:
			break;
		}
		title.setText(type);
		// The service id is looked up by the display name.
		typeId = Util.getServiceId(type);
		items.setText(type);
		// The no-argument initItems builds the popup lists; it is not the tab highlighter.
		initItems();

		// Stored coordinates are used only when both are non-empty; a value that is not a number
		// is caught and only logged.
		if (!config.getLat().equals("") && !config.getLong().equals("")) {
			try {
				onResaveLatlong(Double.parseDouble(config.getLat()),
						Double.parseDouble(config.getLong()));
			} catch (Exception e) {
				System.out.println("========个人列表页面定位异常==========");
			}
		}
		// An empty list and adapter are installed so the list works before the first response.
		datas = new ArrayList<OrganizationBean>();
		adapter = new OrgListAdapter(getApplicationContext(), datas);
		listView.setAdapter(adapter);
	}

	private void initItems() {
		// datas2 starts empty and stays so until the first good response.
		datas1 = new ArrayList<ItemBean>();
		datas2 = new ArrayList<ItemBean>();
		datas3 = new ArrayList<ItemBean>();
		// Util.items and Util.itemsId are read in parallel by index, so datas1 row i pairs name i
		// with id i.
		for (int i = 0; i < Util.items.length; i++) {
			ItemBean item = new ItemBean();
			item.id = Util.itemsId[i];
			item.name = Util.items[i];
			datas1.add(item);
		}

		// Sort option ids "1", "2" and "0" are sent as noopsyche.
		ItemBean item2 = new ItemBean();
		item2.id = "1";
		item2.name = "人气排序";
		datas3.add(item2);
		ItemBean item3 = new ItemBean();
		item3.id = "2";
		item3.name = "服务次数";
		datas3.add(item3);
		ItemBean item4 = new ItemBean();
		item4.id = "0";
		item4.name = "离我最近";
		datas3.add(item4);
	}

	/**
	 * Dialog used by initDialog in place of the popup.
	 */
	private AlertDialog dialog;

	/**
	 * 初始化对话框
	 * 
	 * @param selected
	 *            初始选中项
	 * @param dataList
	 *            初始化数据
	 * @param type
	 *            1表示项目。2表示位置。3表示距离
	 */
	@SuppressLint("NewApi")
	private void initDialog(int selected, List<ItemBean> dataList,
			final int type) {
		// Dialog form of the filter picker: same list, selection rules and reload as initPOP,
		// placed with window offsets instead of an anchor view.
		dialog = new Builder(this).create();
		Window win = dialog.getWindow();
		LayoutParams params = win.getAttributes();
		win.setGravity(Gravity.LEFT | Gravity.TOP);
		// y is fixed at 170 and x is a third of the display width per tab; on a 1080-wide screen
		// type 1, 2 and 3 give x 0, 360 and 720.
		params.y = 170;
		int width = getWindowManager().getDefaultDisplay().getWidth();
		width = width / 3;

		if (type == 1) {
			params.x = 0;
			win.setAttributes(params);
			dialog.show();
		} else if (type == 2) {
			params.x = width;
			dialog.show();
		} else if (type == 3) {
			params.x = 2 * width;
			dialog.show();
		}
		View v = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.layout_popwindow, null);
		dialog.setContentView(v);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		ListView list = (ListView) v.findViewById(R.id.layoutpop_list1);
		PopAdapter adapter = new PopAdapter(getApplicationContext(), dataList,
				selected);
		list.setAdapter(adapter);
		if (selected != -1) {
			list.setSelection(selected);
		}
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (type == 1) {
					itemsIndex = position;
					items.setText(datas1.get(position).name);// 获取项目名称
					typeId = datas1.get(position).id;// 获取项目id
					title.setText(datas1.get(position).name);// 改变标题
				} else if (type == 2) {
					locationIndex = position;
					locatin.setText(datas2.get(position).name);// 获取区域名称
					servideArea = datas2.get(position).id;// 获取区域id
				} else if (type == 3) {
					distanceIndex = position;
					distance.setText(datas3.get(position).name);
					noopsyche = datas3.get(position).id;
				}
				// As in the popup, a pick resets to page 1, reloads and closes the dialog.
				page = 1;
				getDatas();
				dialog.cancel();
			}
		});
		// Closing the dialog by a pick, a touch outside or back clears the tab highlight.
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				initItems(-1);
			}
		});
	}
}
