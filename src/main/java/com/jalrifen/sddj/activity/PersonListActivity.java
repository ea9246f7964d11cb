/*
 * Shows a paged, pull-to-refresh list of service staff for the department and service type passed
 * in the launching Intent, narrowed by three drop-down filters. onCreate reads the Intent extras
 * and builds the filter lists, fetches the server-side filter options once, then loads page 1.
 * Refresh, load-more and every filter choice all go through getDatas, which sends the current
 * filter ids and the shared page counter. A page-1 reply replaces the list and later pages are
 * appended. Tapping a row opens the detail screen with that person's id and this screen's
 * department id.
 */
package com.jalrifen.sddj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.adapter.PeopleListAdapter;
import com.jalrifen.sddj.adapter.PopAdapter;
import com.jalrifen.sddj.bean.ItemBean;
import com.jalrifen.sddj.bean.PeopleBean;
import com.jalrifen.sddj.customview.CustomListView;
import com.jalrifen.sddj.util.ServiceConfig;
import com.jalrifen.sddj.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * imgs holds the three corner indicators in header order (0 skill, 1 experience, 2 age),
	 * matching the index that initItems receives.
	 */
	private ImageView darkBG, imgs[] = new ImageView[3];
	private LinearLayout nulldata;
	private TextView title, nullDataTV, goodatTV, experienceTV, agesTV;
	private PopupWindow pop;
	private CustomListView listView;
	private List<PeopleBean> datas;
	private PeopleListAdapter adapter;
	/**
	 * Ids of the chosen filter entries, sent as serviceitem, experience and age with every list
	 * request.
	 */
	private String goodat = "", experience = "", age = "";
	/**
	 * Shared 1-based page counter, read by getDatas and changed by refresh, load-more, filter
	 * choice and every failure path.
	 */
	private int page = 1;
	private String id = "", typeId = "";
	/**
	 * Positions of the chosen rows, passed to each popup so it highlights and scrolls to the
	 * current choice when reopened.
	 */
	private int goodatIndex = 0, experienceIndex = 0, ageIndex = 0;
	/**
	 * Filter options: datas1 and datas2 are filled by getEnum from the server, and datas3 is built
	 * locally in initDatas.
	 */
	private List<ItemBean> datas1, datas2, datas3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initpb(this);
		setContentView(R.layout.activity_peoplelist);
		// Order matters: views must exist before getEnum and getDatas touch listView and nulldata,
		// and initDatas must set id and typeId before they go out as request parameters.
		initViews();
		initDatas();
		getEnum();
		getDatas();
	}

	private void initViews() {
		darkBG = (ImageView) findViewById(R.id.peolist_darkbg);
		nulldata = (LinearLayout) findViewById(R.id.nulldata_layout);
		nullDataTV = (TextView) findViewById(R.id.nulldatatext);
		findViewById(R.id.peoplelist_back).setOnClickListener(this);
		findViewById(R.id.peoplelist_map).setOnClickListener(this);

		title = (TextView) findViewById(R.id.peoplelist_title);
		// The title is replaced only when the "type" extra is present; otherwise the layout's text
		// stays.
		if (getIntent().getStringExtra("type") != null)
			title.setText(getIntent().getStringExtra("type"));
		findViewById(R.id.peoplelist_items1).setOnClickListener(this);
		findViewById(R.id.peoplelist_location1).setOnClickListener(this);
		findViewById(R.id.peoplelist_distance1).setOnClickListener(this);
		goodatTV = (TextView) findViewById(R.id.peoplelist_items);
		experienceTV = (TextView) findViewById(R.id.peoplelist_location);
		agesTV = (TextView) findViewById(R.id.peoplelist_distance);
		imgs[0] = (ImageView) findViewById(R.id.corner4);
		imgs[1] = (ImageView) findViewById(R.id.corner5);
		imgs[2] = (ImageView) findViewById(R.id.corner6);

		listView = (CustomListView) findViewById(R.id.peoplelist_list);
		listView.setOnItemClickListener(this);
		listView.setLocationGone();
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 1, which makes getDatas swap in a fresh list instead of
				// appending.
				page = 1;
				getDatas();
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// page is raised before the request and lowered again when it fails, so a failed
				// load-more is tried again on the same page.
				page++;
				getDatas();
			}
		});
		datas = new ArrayList<PeopleBean>();
		adapter = new PeopleListAdapter(getApplicationContext(), datas);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.peoplelist_back:
			finishSelf();
			break;
		case R.id.peoplelist_map:
			Intent in = new Intent(PersonListActivity.this, MapsActivity.class);
			startNewActivity(in);
			break;
		case R.id.peoplelist_items1:
			// Each header opens its own popup with its saved selection and then highlights its own
			// label and corner; the popup's dismiss listener later clears that highlight.
			initPOP(goodatIndex, datas1, 1);
			initItems(0);
			break;
		case R.id.peoplelist_location1:
			initPOP(experienceIndex, datas2, 2);
			initItems(1);
			break;
		case R.id.peoplelist_distance1:
			initPOP(ageIndex, datas3, 3);
			initItems(2);
			break;
		}
	}

	/**
	 * 监听返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press either hides the progress indicator or closes the screen and is consumed;
		// any other key returns false so normal handling continues.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (v != null && v.getVisibility() == View.VISIBLE) {
				disMissProgress();
			} else {
				finishSelf();
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent in = new Intent(PersonListActivity.this,
				PeopleInfoActivity.class);
		// Adapter positions are one ahead of datas indexes, so position 1 opens datas.get(0).
		in.putExtra("id", datas.get(position - 1).id);
		in.putExtra("orgid", this.id);
		in.putExtra("orgname", datas.get(position - 1).compayName);
		in.putExtra("typeid", getIntent().getStringExtra("typeid"));
		// The float "code" extra is forwarded unchanged, defaulting to 0 when absent.
		in.putExtra("code", getIntent().getFloatExtra("code", 0));
		startNewActivity(in);
	}

	private void initPOP(int selected, final List<ItemBean> datas,
			final int type) {
		// A new popup is built on every open, so the field always refers to the one currently
		// shown, which the row listener below dismisses.
		pop = new PopupWindow(this);
		View v = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.layout_popwindow, null);
		pop.setAnimationStyle(R.style.PopDownMenu);
		pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setContentView(v);
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		if (type == 1)
			pop.showAsDropDown(findViewById(R.id.peoplelist_items1));
		else if (type == 2)
			pop.showAsDropDown(findViewById(R.id.peoplelist_location1));
		else if (type == 3)
			pop.showAsDropDown(findViewById(R.id.peoplelist_distance1));
		ListView list = (ListView) v.findViewById(R.id.layoutpop_list1);
		PopAdapter adapter = new PopAdapter(getApplicationContext(), datas,
				selected);
		list.setAdapter(adapter);
		// Scrolls so the currently chosen row is visible when the popup opens.
		list.setSelection(selected);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A new choice restarts paging at 1 so the reply replaces the rows fetched under
				// the old filter.
				page = 1;
				if (type == 1) {
					goodatIndex = position;
					goodatTV.setText(datas1.get(position).name);
					goodat = datas1.get(position).id;
				} else if (type == 2) {
					experienceIndex = position;
					experienceTV.setText(datas2.get(position).name);
					experience = datas2.get(position).id;
				} else if (type == 3) {
					// Index, label and id are all stored: picking row 2 in the age popup sets
					// ageIndex 2, shows datas3.get(2).name and sets age to "c".
					ageIndex = position;
					agesTV.setText(datas3.get(position).name);
					age = datas3.get(position).id;
				}
				getDatas();
				pop.dismiss();
			}

		});
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs however the popup closes, by a choice or otherwise, clearing all highlights
				// and the dimmed background.
				initItems(-1);
			}
		});
	}

	/**
	 * 高亮选中的筛选项（-1 为全部取消）
	 */
	private void initItems(int initem) {
		// Cases 0 to 2 highlight one label plus imgs[initem] and dim darkBG to 0.3 alpha; -1
		// clears everything and sets alpha 0; other values change nothing.
		switch (initem) {
		case -1:
			goodatTV.setSelected(false);
			experienceTV.setSelected(false);
			agesTV.setSelected(false);
			for (int j = 0; j < imgs.length; j++) {
				imgs[j].setSelected(false);
			}
			darkBG.setAlpha(0);
			break;
		case 0:
			goodatTV.setSelected(true);
			experienceTV.setSelected(false);
			agesTV.setSelected(false);
			for (int j = 0; j < imgs.length; j++) {
				imgs[j].setSelected(false);
			}
			imgs[initem].setSelected(true);
			darkBG.setAlpha((float) 0.3);
			break;
		case 1:
			goodatTV.setSelected(false);
			experienceTV.setSelected(true);
			agesTV.setSelected(false);
			for (int j = 0; j < imgs.length; j++) {
				imgs[j].setSelected(false);
			}
			imgs[initem].setSelected(true);
			darkBG.setAlpha((float) 0.3);
			break;
		case 2:
			goodatTV.setSelected(false);
			experienceTV.setSelected(false);
			agesTV.setSelected(true);
			for (int j = 0; j < imgs.length; j++) {
				imgs[j].setSelected(false);
			}
			imgs[initem].setSelected(true);
			darkBG.setAlpha((float) 0.3);
			break;
		}
	}

	/**
	 * 获取人员
	 */
	private void getDatas() {
		/**
		 * 网络状态检查 检查结果：获取数据前，检查网络状态
		 */
		nulldata.setVisibility(View.GONE);
		// When offline, both list spinners stop, the empty-state text is shown and a load-more
		// increment is undone, so the same page is requested next time.
		if (!getNetStatement()) {
			Util.showMsg(this, "请确保网络通畅");
			listView.onLoadMoreComplete();
			listView.onRefreshComplete();
			nulldata.setVisibility(View.VISIBLE);
			nullDataTV.setText("网络连接异常");
			if (page > 1) page--;
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
		params.addQueryStringParameter("userid", config.getUid());
		params.addQueryStringParameter("servicedepid", id);
		params.addQueryStringParameter("servicetype", typeId);
		params.addQueryStringParameter("serviceitem", goodat);
		params.addQueryStringParameter("experience", experience);
		params.addQueryStringParameter("age", age);
		params.addQueryStringParameter("page", page + "");
		// Captured so the reply decides replace versus append by the page this request asked for,
		// even if page changes before the reply arrives.
		final int requestedPage = page;
		showProgress();
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL
				+ "interface.serviceUserList.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						disMissProgress();
						Util.showFaildNETmsg(getApplicationContext());
						listView.onLoadMoreComplete();
						listView.onRefreshComplete();
						// The empty-state layout appears only when no rows are listed, so pages
						// already loaded stay on screen after a failure.
						if (datas == null || datas.size() == 0) {
							nulldata.setVisibility(View.VISIBLE);
						}
						nullDataTV.setText("获取数据失败");
						if (page > 1) page--;
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject obj = null;
							disMissProgress();
							listView.onLoadMoreComplete();
							listView.onRefreshComplete();
							obj = new JSONObject(info.result);
							if (obj.getString("resultcode").equals("1")) {
								// Page 1 replaces both datas and the adapter, so rows from an
								// earlier filter or refresh disappear; later pages append to the
								// current list.
								if (requestedPage == 1) {
									datas = new ArrayList<PeopleBean>();
									adapter = new PeopleListAdapter(
											getApplicationContext(), datas);
									listView.setAdapter(adapter);
								}
								JSONArray arr = obj.getJSONArray("serviceusers");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject o = null;
									o = arr.getJSONObject(i);
									PeopleBean bean = new PeopleBean();
									bean.id = o.getString("serviceuser_id");
									bean.name = o
											.getString("serviceuser_sname");
									// The photo URL is a fixed image directory followed by the
									// photo file name field.
									bean.imgUrl = "http://203.0.113.10:9090/userfile/default/picture/"
											+ o.getString("serviceuser_photophone");
									bean.compayName = o
											.getString("serviceuser_iddep");
									// The service count is read as an int and stored as text; a
									// missing or non-numeric field throws JSONException, handled
									// below by stepping the page back.
									bean.servicetimes = ""
											+ o.getInt("serviceuser_fuwucishu");
									bean.pingjia = (float) o
											.getDouble("serviceuser_manyidu");
									datas.add(bean);
								}
								adapter.notifyDataSetChanged();
								// Since later pages only append, an empty list here means page 1
								// returned no rows.
								if (datas.size() == 0) {
									nulldata.setVisibility(View.VISIBLE);
									nullDataTV.setText("暂无相关数据");
								}
								listView.onLoadMoreComplete();
								listView.onRefreshComplete();
								// With no rows the load-more footer is hidden; with rows but an
								// empty page, for example page 3 returning nothing after earlier
								// pages, the list is told no more data exists.
								if (datas.size() == 0)
									listView.setMoreGone();
								else if (arr.length() == 0) {
									listView.noDatas();
								}
							} else {
								// A resultcode other than "1" keeps the current rows and rolls
								// back a load-more increment.
								Util.showNullMsg(getApplicationContext());
								if (page > 1) page--;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (page > 1) page--;
						}
					}
				});
	}

	/**
	 * 获取枚举
	 */
	private void getEnum() {
		/**
		 * 网络状态检查 检查结果：获取数据前，检查网络状态
		 */
		if (!getNetStatement()) {
			// Same offline check as getDatas, but no page counter is involved.
			Util.showMsg(this, "请确保网络通畅");
			listView.onLoadMoreComplete();
			listView.onRefreshComplete();
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
		params.addQueryStringParameter("userid", config.getUid());
		// Only the service type is sent; the reply carries the serviceitem and experience arrays
		// used for the first two filters.
		params.addQueryStringParameter("servicetype", typeId);
		showProgress();
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL
				+ "interface.getServiceUserEnum.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						disMissProgress();
						Util.showFaildNETmsg(getApplicationContext());
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject obj = null;
							disMissProgress();
							obj = new JSONObject(info.result);
							if (obj.getString("resultcode").equals("1")) {
								JSONArray arr = obj.getJSONArray("serviceitem");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject o = null;
									o = arr.getJSONObject(i);
									ItemBean bean = new ItemBean();
									bean.id = o.getString("id");
									bean.name = o.getString("sname");
									// Entries are appended without clearing; getEnum is called
									// only from onCreate, so these lists are filled once per
									// screen.
									datas1.add(bean);
								}
								arr = obj.getJSONArray("experience");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject o = null;
									o = arr.getJSONObject(i);
									ItemBean bean = new ItemBean();
									bean.id = o.getString("id");
									bean.name = o.getString("sname");
									datas2.add(bean);
								}
							} else {
								Util.showNullMsg(getApplicationContext());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initDatas() {
		// Both values come from the Intent and are null when the extra is absent.
		id = getIntent().getStringExtra("id");
		typeId = getIntent().getStringExtra("typeid");
		datas1 = new ArrayList<ItemBean>();
		datas2 = new ArrayList<ItemBean>();
		datas3 = new ArrayList<ItemBean>();

		// Age options are fixed locally; entry 0 carries the same id as age's starting value, so
		// ageIndex 0 and age agree before any choice is made.
		ItemBean i0 = new ItemBean();
		i0.id = "";
		i0.name = "全部";
		datas3.add(i0);
		ItemBean i1 = new ItemBean();
		i1.id = "b";
		i1.name = "20-30岁";
		datas3.add(i1);
		ItemBean i2 = new ItemBean();
		i2.id = "c";
		i2.name = "30-40岁";
		datas3.add(i2);
		ItemBean i3 = new ItemBean();
		i3.id = "d";
		i3.name = "40-50岁";
		datas3.add(i3);
		ItemBean i4 = new ItemBean();
		i4.id = "e";
		i4.name = "50-60岁";
		datas3.add(i4);
	}

	/**
	 * 将datas的最后一个放到第一个
	 */
	private void chuliDatas(List<ItemBean> datas) {
		// For example [A, B, C] becomes [C, A, B]; an empty list throws IndexOutOfBoundsException
		// because size() - 1 is -1.
		ItemBean i = datas.remove(datas.size() - 1);
		datas.add(0, i);
	}
}
