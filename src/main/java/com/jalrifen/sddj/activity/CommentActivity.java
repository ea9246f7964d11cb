/*
 * Lists paged reviews for either a service person or a service company, chosen by whether the
 * launching intent carries a "peoid" extra, and shows the passed name and rating. Pull-to-refresh
 * resets to page 1 and load-more advances the page; getComments posts the ids and page to
 * interface.getMorePl.do and either replaces the list for page 1 or appends to it. The order-call
 * button reports the stored phone and coordinates, then opens the dialer on the hotline whatever
 * the report's outcome.
 */
package com.jalrifen.sddj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.adapter.CommentAdapter;
import com.jalrifen.sddj.bean.CommentBean;
import com.jalrifen.sddj.customview.CustomListView;
import com.jalrifen.sddj.util.ServiceConfig;
import com.jalrifen.sddj.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener {

	private CustomListView listView;

	private List<CommentBean> datas;
	private CommentAdapter adapter;

	private RatingBar code;
	private TextView name;
	/**
	 * Both are overwritten from the intent in initDatas; an absent extra leaves the field null.
	 */
	private String orgid = "", peoid = "";
	/**
	 * Page the next request asks for; failed requests step it back so a retry asks for the same
	 * page.
	 */
	private int page = 1;
	private int type = 1; //1.专业人员评价  2.服务公司评价
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initpb(this);
		setContentView(R.layout.activity_orgcomment);
		initViews();
		// initViews must run first because initDatas writes to name, code and listView.
		initDatas();
	}

	private void initDatas() {
		Intent in = getIntent();
		peoid = in.getStringExtra("peoid");
		orgid = in.getStringExtra("orgid");
		if(in.getStringExtra("name") != null)
			name.setText(in.getStringExtra("name"));
		code.setRating(in.getFloatExtra("code", 0));
		datas = new ArrayList<CommentBean>();
		// A null peoid selects company mode (type 2), matching the rating bar initViews picked
		// from the same extra.
		if(peoid == null){
			type = 2;
			adapter = new CommentAdapter(getApplicationContext(), datas, 2);
		}else{
			type = 1;
			adapter = new CommentAdapter(getApplicationContext(), datas, 1);
		}
		listView.setAdapter(adapter);
		getComments();
	}

	private void initViews() {
		findViewById(R.id.orgcomment_back).setOnClickListener(this);
		name = (TextView) findViewById(R.id.orgcomment_name);
		// Person reviews use the second rating bar and hide the first; company reviews keep the
		// first.
		if(getIntent().getStringExtra("peoid") != null){
			findViewById(R.id.orgcomment_code).setVisibility(View.GONE);
			code = (RatingBar) findViewById(R.id.orgcomment_code2);
			code.setVisibility(View.VISIBLE);
		}else{
			code = (RatingBar) findViewById(R.id.orgcomment_code);
		}
		listView = (CustomListView) findViewById(R.id.orgcomment_list);
		listView.setLocationGone();
		findViewById(R.id.orgcomment_onlineorder).setOnClickListener(this);
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				getComments();
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				page++;
				getComments();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orgcomment_back:
			finishSelf();
			break;
		case R.id.orgcomment_onlineorder:
			makingACall();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(v != null && v.getVisibility() == View.VISIBLE){
				disMissProgress();
			}else{
				finishSelf();
			}
			return true;
		}
		return false;
	}
	
	private void getComments() {
		if (!getNetStatement()) {
			Util.showMsg(this, "请确保网络通畅");
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
			// Rolls back a load-more that could not be sent, e.g. page 3 returns to 2; page 1 is
			// never lowered.
			if (page > 1) page--;
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userkey", "<USER_KEY>");
		params.addQueryStringParameter("userid", config.getUid());
		params.addQueryStringParameter("serviceuserid", peoid);
		params.addQueryStringParameter("servicedepid", orgid);
		params.addQueryStringParameter("page", "" + page);
		// Captured now so the callback decides between replacing and appending by the page this
		// request asked for, even if page changes before the reply.
		final int requestedPage = page;
		showProgress();
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL + "interface.getMorePl.do",params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						disMissProgress();
						listView.onRefreshComplete();
						listView.onLoadMoreComplete();
						Util.showMsg(getApplicationContext(), "请求失败");
						if (page > 1) page--;
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							disMissProgress();
							JSONObject obj = new JSONObject(responseInfo.result);
							if (obj.getString("resultcode").equals("1")) {
								obj.getJSONArray("plcontent");
								if(requestedPage == 1){
									// A first page replaces the list with a fresh one and a new
									// adapter, dropping earlier pages.
									datas = new ArrayList<CommentBean>();
									adapter = new CommentAdapter(getApplicationContext(), datas, type);
									listView.setAdapter(adapter);
								}
								JSONArray arr = obj.getJSONArray("plcontent");
								if(arr.length() == 0)
									Util.showHaveNothing(getApplicationContext());
								for(int i = 0; i < arr.length(); i++){
									JSONObject o = arr.getJSONObject(i);
									CommentBean bean = new CommentBean();
									bean.id = o.getString("evaluate_id");
									bean.nicename = o.getString("evaluate_user");
									bean.sex = o.getString("evaluate_usersex");
									bean.code = (float) o.getDouble("evaluate_scoring");
									// Keeps the text before the first space, so a date-and-time
									// value becomes just its first part; a value with no space is
									// kept whole.
									bean.time = o.getString("evaluate_adddate").split(" ")[0];
									bean.imgUrl = ServiceConfig.IMAGEURL + o.getString("evaluate_photophone");
									bean.comment = o.getString("evaluate_content");
									// Appends at the end, keeping server order across pages.
									datas.add(datas.size(),bean);
								}
								adapter.notifyDataSetChanged();
							}else{
								Util.showNullMsg(getApplicationContext());
								if (page > 1) page--;
							}
							// Both list states are reset after every reply, since the same
							// callback serves refresh and load-more.
							listView.onRefreshComplete();
							listView.onLoadMoreComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply is treated like a failure: the page steps back and
							// no message is shown.
							if (page > 1) page--;
							listView.onRefreshComplete();
							listView.onLoadMoreComplete();
						}
					}
					
				});
	}
	
	private boolean isLonging()
	{
		boolean flag=true;
		// An empty stored user id counts as signed out: the login screen opens and false is
		// returned.
		if(config.getUid().equals(""))
		{
			Intent in=new Intent(this,LoginActivity.class);
			startNewActivity(in);
			flag=false;
		}
		return flag;
	}
	
	private void makingACall()
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userkey", "<USER_KEY>");
		params.addQueryStringParameter("userid",config.getUid());
		params.addQueryStringParameter("mobile", config.gettel());
		params.addQueryStringParameter("latitude", config.getLat());
		params.addQueryStringParameter("longitude", config.getLong());
		// Sends the stored mobile number, latitude and longitude from config before dialing, with
		// no network check.
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL + "interface.submitOnlineUserCoordinates.do", params,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// The dialer opens even if the coordinate report fails.
						gotoTel();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						gotoTel();
					}
				});
	}
	private void gotoTel()
	{
		// An empty stored hotline falls back to Util.TELNUMBER, as on the about screen.
		if(config.gethottel().equals("")){
			tel(Util.TELNUMBER);
		}else{
			tel(config.gethottel());
		}
	}
}
