/*
 * Loads a user's orders from the server one page at a time and lets the user rate, complain about
 * or cancel an order. onCreate wires the views, binds an empty adapter to datas and asks for page
 * 1. Pull-to-refresh and load-more both go through getOrders, which turns each JSON order into an
 * OrderBean whose action flags come from its status tag. The public show methods open dialogs that
 * pass the user's input to commitCode, commitComplain or commitCancel. On success, those methods
 * either update the bean in datas in place and redraw the list, or just show a message; they do
 * not reload the list.
 */
package com.jalrifen.sddj.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.adapter.ManageOrderAdapter;
import com.jalrifen.sddj.bean.OrderBean;
import com.jalrifen.sddj.customview.CustomListView;
import com.jalrifen.sddj.util.ServiceConfig;
import com.jalrifen.sddj.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageOrderActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Backing list for the adapter. A successful page-1 load replaces it, and later pages are
	 * appended to it; positions passed to the dialog methods index into it.
	 */
	private List<OrderBean> datas;
	private ManageOrderAdapter adapter;
	private CustomListView list;
	/**
	 * Holds whichever dialog was opened most recently; the button listeners of all three dialogs
	 * dismiss through this field.
	 */
	private Dialog dia;
	/**
	 * One-based page of the latest request. It is moved forward before a load-more request and
	 * stepped back when that request fails, so a retry asks for the same page again.
	 */
	private int page = 1;
	private TextView nullDataTV;
	private LinearLayout nulldata;
	/**
	 * code1 keeps the last rating taken from the comment dialog before it is sent.
	 */
	private int code1 = 0, code2 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initpb(this);
		setContentView(R.layout.activity_manageorder);
		// initViews must run first: initDatas calls setAdapter on list, and getOrders uses
		// nulldata and the adapter.
		initViews();
		initDatas();
		getOrders();

	}

	private void initDatas() {
		datas = new ArrayList<OrderBean>();
		adapter = new ManageOrderAdapter(getApplicationContext(), datas, this);
		list.setAdapter(adapter);
	}

	private void initViews() {
		nulldata = (LinearLayout) findViewById(R.id.nulldata_layout);
		nullDataTV = (TextView) findViewById(R.id.nulldatatext);

		findViewById(R.id.manageorder_back).setOnClickListener(this);

		list = (CustomListView) findViewById(R.id.manageorder_list);
		list.setLocationGone();
		list.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh restarts at page 1; getOrders then replaces datas and the adapter
				// instead of appending.
				page = 1;
				getOrders();
			}
		});
		list.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Moves forward before the request; getOrders steps page back if the request
				// fails, so page stays at the last page that loaded.
				page = page + 1;
				getOrders();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manageorder_back:
			finishSelf();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
				// When v exists and is visible, back only calls disMissProgress and keeps the
				// activity open; otherwise back calls finishSelf. Both cases consume the key.
				if (v != null && v.getVisibility() == View.VISIBLE) {
					disMissProgress();
				} else {
					finishSelf();
				}
				return true;
			}
			break;
		}
		return false;
	}

	public void showComment(final int position, final String orderid) {
		// show() is called before setContentView so the AlertDialog has already built its own
		// layout, which the custom view then replaces.
		dia = new AlertDialog.Builder(this).create();
		dia.show();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.layout_comment, null);
		final RatingBar ratingBar = (RatingBar) view
				.findViewById(R.id.layoutcomment_peopleComment);
		final EditText edit = (EditText) view
				.findViewById(R.id.layoutcomment_context);

		dia.setContentView(view, params);
		dia.findViewById(R.id.comment_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dia.dismiss();
					}
				});
		dia.findViewById(R.id.comment_commit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dia.dismiss();
						// The score sent is the bar's progress value, not getRating(), and it is
						// read only when the user commits.
						code1 = ratingBar.getProgress();
						String context = edit.getText().toString();
						commitCode(position, orderid, code1, context);
					}
				});
		// let the dialog's EditText take focus and show the soft keyboard
		dia.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public void showComplaint(final String orderid) {
		dia = new AlertDialog.Builder(this).create();
		dia.show();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.layout_complaint, null);
		final EditText context = (EditText) view
				.findViewById(R.id.layoutcomplain_context);
		dia.setContentView(view, params);
		dia.findViewById(R.id.complain_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dia.dismiss();
					}
				});
		dia.findViewById(R.id.complain_commit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dia.dismiss();
						String comment = context.getText().toString();
						commitComplain(orderid, comment);
					}
				});
		dia.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public void showCancel(final int position, final String orderid) {
		dia = new AlertDialog.Builder(this).create();
		dia.show();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.dialog_ordercancel, null);
		dia.setContentView(view, params);
		TextView textView = (TextView) view.findViewById(R.id.text);
		// Html.fromHtml renders the order id in red inside the confirmation text; the id is
		// inserted without escaping.
		textView.setText(
				Html.fromHtml("您确定取消订单号为<font color='red'>" + orderid
						+ "</font>的订单吗？    "),
				TextView.BufferType.SPANNABLE);

		dia.findViewById(R.id.ordercancel_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dia.dismiss();
					}
				});
		dia.findViewById(R.id.ordercancel_commit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dia.dismiss();
						commitCancel(position, orderid);
					}
				});
		// This layout has no EditText, but the same focus and keyboard setup as the other dialogs
		// is applied.
		dia.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dia.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void getOrders() {
		// The empty-state view is hidden before each request and shown again only when a path
		// below ends with no data or an error.
		nulldata.setVisibility(View.GONE);
		if (!getNetStatement()) {
			Util.showMsg(this, "请确保网络通畅");
			// Both list indicators are reset because the caller could be either a refresh or a
			// load-more.
			list.onLoadMoreComplete();
			list.onRefreshComplete();
			nulldata.setVisibility(View.VISIBLE);
			nullDataTV.setText("无法连接网络");
			// Steps back the page that onLoadMore moved forward. Page 1 is never lowered, so the
			// value never drops below 1.
			if (page > 1) page--;
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
			params.addQueryStringParameter("userid", config.getUid());
			params.addQueryStringParameter("page", page + "");
			// Captures the page at send time. If another refresh or load-more changes page before
			// this reply arrives, the reply is still handled as the page it asked for.
			final int requestedPage = page;

			showProgress();
			httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL
					+ "interface.userOrderList.do", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							disMissProgress();
							list.onLoadMoreComplete();
							list.onRefreshComplete();
							nulldata.setVisibility(View.VISIBLE);
							nullDataTV.setText("获取数据失败");
							if (page > 1) page--;
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							try {
								// These calls come first inside the try so the indicators stop
								// even if parsing later throws.
								disMissProgress();
								list.onLoadMoreComplete();
								list.onRefreshComplete();
								JSONObject obj = new JSONObject(response.result);
								String code = obj.getString("resultcode");
								if (code.equals("1")) {
									// Only a page-1 reply discards earlier rows: a new list and
									// adapter are created, so datas always refers to the list the
									// adapter shows.
									if (requestedPage == 1) {
										datas = new ArrayList<OrderBean>();
										adapter = new ManageOrderAdapter(
												getApplicationContext(), datas,
												ManageOrderActivity.this);
										list.setAdapter(adapter);
									}
									JSONArray arr = obj
											.getJSONArray("orderlist");
									for (int i = 0; i < arr.length(); i++) {
										JSONObject order = arr.getJSONObject(i);
										OrderBean bean = new OrderBean();
										bean.id = order.getString("orderid");
										bean.username = order
												.getString("yyname");
										bean.serviceName = order
												.getString("servicetype");
										// Keeps only the text before the first space, for example
										// "A B" becomes "A"; a value with no space is kept whole.
										bean.time = order.getString(
												"ordertime").split(" ")[0];
										bean.companyName = order
												.getString("servicedepname");
										bean.companyId = order
												.getString("servicedepid");
										bean.name = order
												.getString("serviceusername");
										bean.peoId = order
												.getString("serviceuserid");
										bean.tagId = order.getString("idflag");
										int isComment = order
												.getInt("iscomment");
										// Rating is allowed only when the server's iscomment is 1
										// and the status tag matches TAGID[4] or TAGID[5].
										// Complaint is allowed for TAGID[4] alone, and cancelling
										// for TAGID[0] alone.
										if (isComment == 1
												&& (bean.tagId
														.equals(ServiceConfig.TAGID[5]) || bean.tagId
														.equals(ServiceConfig.TAGID[4]))) {
											bean.canComment = true;
										} else {
											bean.canComment = false;
										}
										if (bean.tagId
												.equals(ServiceConfig.TAGID[4])) {
											bean.canComplain = true;
										} else {
											bean.canComplain = false;
										}
										if (bean.tagId
												.equals(ServiceConfig.TAGID[0])) {
											bean.canCancel = true;
										} else {
											bean.canCancel = false;
										}

										bean.tag = order.getString("flag");
										if (bean.tagId
												.equals(ServiceConfig.TAGID[5])) {
											bean.isFinished = true;
										} else {
											bean.isFinished = false;
										}
										// manyidu is read as a double and narrowed to float for
										// the bean.
										bean.code = (float) order
												.getDouble("manyidu");
										datas.add(bean);
									}
									adapter.notifyDataSetChanged();
									// No rows at all hides the load-more footer. When rows already
									// exist but this page came back empty, noDatas marks the end
									// of the list.
									if (datas.size() == 0) {
										list.setMoreGone();
									} else if (arr.length() == 0) {
										list.noDatas();
									}
								} else if (code.equals("0")) {
									Util.showMsg(getApplicationContext(),
											"请求失败");
									// A resultcode of "0" rolls back page like a network failure.
									// Any code other than "0" or "1" leaves page and the list as
									// they are.
									if (page > 1) page--;
								}
								// This check runs for every resultcode, so an empty first page
								// shows the no-orders text.
								if (datas.size() == 0) {
									nulldata.setVisibility(View.VISIBLE);
									nullDataTV.setText("暂无订单");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Malformed JSON is handled like a failed request: page steps back
								// and both indicators are reset.
								if (page > 1) page--;
								list.onLoadMoreComplete();
								list.onRefreshComplete();
							}
						}
					});
		}
	}

	private void commitCode(final int position, String orderid, int code,
			String content) {
		if (!getNetStatement()) {
			Util.showMsg(this, "请确保网络通畅");
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
			params.addQueryStringParameter("userid", config.getUid());
			params.addQueryStringParameter("orderid", orderid);
			params.addQueryStringParameter("scoring", code + "");
			params.addQueryStringParameter("content", content);
			// The service person and department ids are read from the bean at position at send
			// time; the reply handler uses the same index again.
			params.addQueryStringParameter("serviceuserid",
					datas.get(position).peoId);
			params.addQueryStringParameter("servicedepid",
					datas.get(position).companyId);
			showProgress();
			httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL
					+ "interface.submitEvaluate.do", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							disMissProgress();
							Util.showMsg(getApplicationContext(), "获取网络数据失败");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							try {
								disMissProgress();
								JSONObject obj = new JSONObject(response.result);
								String code = obj.getString("resultcode");
								if (code.equals("1")) {
									Util.showMsg(getApplicationContext(),
											"评价成功");
									// Clearing canComment in place and calling
									// notifyDataSetChanged updates that row without reloading the
									// list.
									datas.get(position).canComment = false;
									adapter.notifyDataSetChanged();
								} else if (code.equals("0")) {
									Util.showMsg(getApplicationContext(),
											"评价失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	private void commitComplain(String orderid, String content) {
		if (!getNetStatement()) {
			Util.showMsg(this, "请确保网络通畅");
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
			params.addQueryStringParameter("userid", config.getUid());
			params.addQueryStringParameter("orderid", orderid);
			params.addQueryStringParameter("content", content);
			showProgress();
			httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL
					+ "interface.submitComplaint.do", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							disMissProgress();
							Util.showMsg(getApplicationContext(), "获取网络数据失败");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							try {
								disMissProgress();
								JSONObject obj = new JSONObject(response.result);
								String code = obj.getString("resultcode");
								if (code.equals("1")) {
									Util.showMsg(getApplicationContext(),
											"投诉成功");
									// A successful complaint changes no bean fields; invalidate
									// only redraws the list.
									list.invalidate();
								} else if (code.equals("0")) {
									Util.showMsg(getApplicationContext(),
											"投诉失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	private void commitCancel(final int position, String orderid) {
		if (!getNetStatement()) {
			Util.showMsg(this, "请确保网络通畅");
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
			params.addQueryStringParameter("userid", config.getUid());
			params.addQueryStringParameter("orderid", orderid);
			showProgress();
			httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL
					+ "interface.cancelOrder.do", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							disMissProgress();
							Util.showMsg(getApplicationContext(), "获取网络数据失败");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							try {
								disMissProgress();
								JSONObject obj = new JSONObject(response.result);
								String code = obj.getString("resultcode");
								if (code.equals("1")) {
									Util.showMsg(getApplicationContext(),
											"取消成功");
									// Moves the bean to the status at TAGID[2], with its name from
									// TAGNAME[2], and turns off cancelling, so the row updates
									// without another request.
									datas.get(position).canCancel = false;
									datas.get(position).tagId = ServiceConfig.TAGID[2];
									datas.get(position).tag = ServiceConfig.TAGNAME[2];
									adapter.notifyDataSetChanged();
								} else if (code.equals("0")) {
									Util.showMsg(getApplicationContext(),
											"取消失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
}
