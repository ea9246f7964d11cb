/*
 * Collects a service appointment (type, name, sex, phone and address) and posts it to the server.
 * One of eight tiles picks the type through changeItemsBg, and the two sex buttons set sex. The
 * commit button runs checkEdit, which calls commit only when every field passes. commit sends the
 * form as query parameters and closes the screen when the server answers resultcode "1".
 */
package com.jalrifen.sddj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.util.ServiceConfig;
import com.jalrifen.sddj.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineOrderActivity extends BaseActivity implements
		 View.OnClickListener {
	private EditText name,telnum,location;
	/**
	 * sex starts at the value the woman button sets, so a user who never taps either button
	 * submits that value.
	 */
	private String sex = "女",peopleId,companyId;
	/**
	 * The tile order here must match Util.itemsId, because changeItemsBg uses the same index into
	 * both arrays.
	 */
	private LinearLayout[] items = new LinearLayout[8];
	/**
	 * Stays empty until a tile is tapped, and checkEdit refuses to submit while it is empty.
	 */
	private String typeID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initpb(this);
		setContentView(R.layout.activity_onlineorder);
		initViews();
		initDatas();
	}

	private void initDatas() {
		Intent in = getIntent();
		// peopleId stays null when the intent has no "peopleid" extra.
		if (in.hasExtra("peopleid")){
			peopleId = in.getStringExtra("peopleid");
		}
		companyId = in.getStringExtra("companyid");
	}

	private void initViews() {
		findViewById(R.id.onlineorder_back).setOnClickListener(this);
		name = (EditText) findViewById(R.id.onlineorder_name);
		telnum = (EditText) findViewById(R.id.onlineorder_tel);
		location = (EditText) findViewById(R.id.onlineorder_location);
		findViewById(R.id.onlineorder_man).setOnClickListener(this);
		findViewById(R.id.onlineorder_woman).setOnClickListener(this);
		items[0] = (LinearLayout) findViewById(R.id.onlineorder_nursing);
		items[1] = (LinearLayout) findViewById(R.id.onlineorder_nurseingforchild);
		items[2] = (LinearLayout) findViewById(R.id.onlineorder_nurseingforolder);
		items[3] = (LinearLayout) findViewById(R.id.onlineorder_hourly);
		items[4] = (LinearLayout) findViewById(R.id.onlineorder_cleaner);
		items[5] = (LinearLayout) findViewById(R.id.onlineorder_nurse);
		items[6] = (LinearLayout) findViewById(R.id.onlineorder_education);
		items[7] = (LinearLayout) findViewById(R.id.onlineorder_life);
		findViewById(R.id.onlineorder_commit).setOnClickListener(this);
		for (int i = 0;i<items.length;i++){
			items[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.onlineorder_back:
			finishSelf();
			break;
		case R.id.onlineorder_nursing:
			changeItemsBg(0);
			break;
		case R.id.onlineorder_nurseingforchild:
			changeItemsBg(1);
			break;
		case R.id.onlineorder_nurseingforolder:
			changeItemsBg(2);
			break;
		case R.id.onlineorder_hourly:
			changeItemsBg(3);
			break;
			case R.id.onlineorder_cleaner:
				changeItemsBg(4);
				break;
		case R.id.onlineorder_nurse:
			changeItemsBg(5);
			break;
		case R.id.onlineorder_education:
			changeItemsBg(6);
			break;
		case R.id.onlineorder_life:
			changeItemsBg(7);
			break;
		case R.id.onlineorder_man:
			sex = "男";
			break;
		case R.id.onlineorder_woman:
			sex = "女";
			break;
		case R.id.onlineorder_commit:
			checkEdit();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Pressing Back while v is non-null and visible only calls disMissProgress; otherwise
			// it closes the screen. In both cases the key is consumed.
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

	/**
	 * Clears every tile first, so exactly one is selected afterwards. Tapping the hourly tile, for
	 * example, gives idx 3, which selects items[3] and sets typeID to Util.itemsId[3].
	 */
	private void changeItemsBg(int idx) {
		for (int i = 0;i<items.length;i++){
			items[i].setSelected(false);
		}
		items[idx].setSelected(true);
		typeID = Util.itemsId[idx];
	}
	
	/**
	 * The checks run in this order, and only the first failure is reported: type, name, phone,
	 * then address. The phone must be non-empty and pass Util.isPhone. The address is trimmed
	 * before the check, so input that is only whitespace is rejected.
	 */
	private void checkEdit() {
		if (typeID.equals("")) {
			Util.showMsg(getApplicationContext(), "请选择预约服务类型");
		} else if (name.getText().toString().equals("")) {
			Util.showMsg(getApplicationContext(), "请先填写姓名");
		} else if (telnum.getText().toString().equals("") || !Util.isPhone(telnum.getText().toString())) {
			Util.showMsg(getApplicationContext(), "请填写正确的手机号码");
		} else if (location.getText().toString().trim().equals("")) {
			Util.showMsg(getApplicationContext(), "请将详细地址填写完整");
		} else {
			commit();
		}
	}

	private void commit() {
		if (!getNetStatement()) {
			Util.showMsg(OnlineOrderActivity.this, "请确保网络通畅");
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userkey", "sddjsjjk");
		params.addQueryStringParameter("userid", config.getUid());
		params.addQueryStringParameter("servicetype", typeID);
		params.addQueryStringParameter("username", name.getText().toString().trim());
		// sex is mapped to a server code by position: a value equal to Util.sex[0] sends
		// Util.sexid[0], and anything else sends Util.sexid[1].
		params.addQueryStringParameter("usersex", Util.sexid[sex.equals(Util.sex[0]) ? 0 : 1]);
		params.addQueryStringParameter("usertel", telnum.getText().toString());
		params.addQueryStringParameter("source", "YOUR_SOURCE_ID");
		params.addQueryStringParameter("useraddress", location.getText().toString().trim());
		showProgress();
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL + "interface.submitServiceOrder.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failed request leaves the form filled in, so the user can submit
						// again.
						disMissProgress();
						Util.showMsg(getApplicationContext(), "获取网络数据失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							disMissProgress();
							JSONObject obj = new JSONObject(arg0.result);
							// On resultcode "1" the screen closes after the success message. Any
							// other code, or a malformed reply, keeps the form open for another
							// try.
							if (obj.getString("resultcode").equals("1")) {
								Util.showMsg(getApplicationContext(), "预约成功");
								finishSelf();
							} else {
								Util.showMsg(getApplicationContext(), "预约失败");
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Util.showMsg(getApplicationContext(), "预约失败");
						}
					}
				});

	}
}
