/*
 * Shows the progress history of one service order in a pull-to-refresh list. requestMessage posts
 * the order id from the intent, and analyseDatas turns each returned step into a time and a
 * message chosen by its status code. Every request starts a fresh list and adapter. The empty-data
 * view reports a missing network, a failed request or a reply with no entries.
 */
package com.jalrifen.sddj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.adapter.MessageAdapter;
import com.jalrifen.sddj.bean.MessageBean;
import com.jalrifen.sddj.customview.CustomListView;
import com.jalrifen.sddj.util.ServiceConfig;
import com.jalrifen.sddj.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {
	private CustomListView list;
	private MessageAdapter adapter;
	private LinearLayout nulldata;
	private List<MessageBean> datas;
	private TextView nullDataTV;
	/**
	 * Holds the "id" extra, which is sent as serviceorderid, so every refresh asks for the same
	 * order.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderinfo);
		initViews();
		requestMessage();
	}

	private void initViews() {
		nulldata = (LinearLayout) findViewById(R.id.nulldata_layout);
		nullDataTV = (TextView) findViewById(R.id.nulldatatext);
		findViewById(R.id.orderinfo_back).setOnClickListener(this);
		list = (CustomListView) findViewById(R.id.orderinfo_lists);
		id = getIntent().getStringExtra("id");
		list.setLocationGone();
		// Pulling down reruns requestMessage, which replaces the list contents rather than
		// appending to them.
		list.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestMessage();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.orderinfo_back:
			finishSelf();
			break;
		default:
			break;
		}
	}

	private void requestMessage() {
		// Hidden first so a message from an earlier attempt does not linger; each exit path below
		// shows it again when needed.
		nulldata.setVisibility(View.GONE);
		if (!getNetStatement()) {
			Util.showMsg(getApplicationContext(), "请确保网络通畅");
			nulldata.setVisibility(View.VISIBLE);
			nullDataTV.setText("无法连接网络");
			// Ends the refresh even on this early return, so the list does not stay in its
			// refreshing state.
			list.onRefreshComplete();
			return;
		}
		// A new list and adapter on each call keep a refresh from duplicating rows from the
		// previous response.
		datas = new ArrayList<MessageBean>();
		adapter = new MessageAdapter(getApplicationContext(), datas, 1);
		list.setAdapter(adapter);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userkey", "sddjsjjk");
		params.addQueryStringParameter("userid", ServiceConfig.getInstance(getApplicationContext()).getUid());
		params.addQueryStringParameter("serviceorderid", id);
		showProgress();
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL + "interface.orderProcessList.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						disMissProgress();
						nulldata.setVisibility(View.VISIBLE);
						nullDataTV.setText("获取数据失败");
						list.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							disMissProgress();
							JSONObject obj = new JSONObject(arg0.result);
							if (obj.getString("resultcode").equals("1")) {
								JSONArray arr = obj.getJSONArray("orderprocesslist");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject item = (JSONObject) arr.getJSONObject(i);
									// Rows are added to the same list the adapter was given before
									// the request was sent.
									datas.add(analyseDatas(item));
								}
							} else {
								Util.showNullMsg(getApplicationContext());
							}
							list.onRefreshComplete();
							// Reached both for an empty array and for a resultcode other than "1",
							// since both leave datas empty.
							if (datas.size() == 0) {
							    nulldata.setVisibility(View.VISIBLE);
							    nullDataTV.setText("暂无信息");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							nulldata.setVisibility(View.VISIBLE);
							nullDataTV.setText("获取数据失败");
							list.onRefreshComplete();
						}
					}
				});

	}
	
	private MessageBean analyseDatas(JSONObject item) throws JSONException {
		MessageBean bean;
		String tel;
		// The hot line from config is preferred. When it is empty, Util.TELNUMBER is used in the
		// cancellation message instead.
		if (!config.gethottel().equals("")) {
			tel = config.gethottel();
		} else {
			tel = Util.TELNUMBER;
		}
		bean = new MessageBean();
		bean.time = item.getString("created");
		String tag = item.getString("idstatus");
		// The status is matched against ServiceConfig.TAGID[0] to [5]; for example, a status equal
		// to TAGID[4] builds a message from depname, servicename and servicetype. A status that
		// matches none leaves info null while time is still set.
		if (tag.equals(ServiceConfig.TAGID[0])) {
			bean.info = "您已成功预约了" + item.getString("servicetype") + "服务";
		} else if (tag.equals(ServiceConfig.TAGID[1])) {
			bean.info = item.getString("depname") + "已接单，准备为您分配服务人员，稍候会有工作人员联系您";
		} else if (tag.equals(ServiceConfig.TAGID[2])) {
			bean.info = "授理中心已取消了您的订单（如有疑问，请致电" + tel + "咨询）";
		} else if (tag.equals(ServiceConfig.TAGID[3])) {
			bean.info = item.getString("depname") + "已将您的订单退回授理中心等待处理";
		} else if (tag.equals(ServiceConfig.TAGID[4])) {
			bean.info = item.getString("depname") + "已分配服务人员" + item.getString("servicename") + "为您提供" + item.getString("servicetype") + "服务";
		} else if (tag.equals(ServiceConfig.TAGID[5])) {
			bean.info = item.getString("depname") + "为您提供的" + item.getString("servicetype") + "服务已结单，请及时为服务人员" + item.getString("servicename") + "与服务进行评价";
		}
		return bean;
	}
}
