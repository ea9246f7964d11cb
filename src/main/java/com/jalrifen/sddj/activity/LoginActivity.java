/*
 * Logs a user in by phone number and password and saves the returned profile. The input is checked
 * locally, then posted to the login interface, and a success answer is written field by field into
 * config. Success is then broadcast as LOGINSUCCESS, and this screen's own receiver catches that
 * broadcast and closes the screen. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it is live for the whole life of the screen. The forgot-password and register
 * buttons only open their screens.
 */
package com.jalrifen.sddj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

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

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText name, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initpb(this);
		// The receiver field is initialised when the object is built, so it already exists when
		// onCreate registers it here.
		registerReceiver(receiver, new IntentFilter(Util.LOGINSUCCESS));
		setContentView(R.layout.activity_login);
		findViewById(R.id.login_back).setOnClickListener(this);
		findViewById(R.id.login_forget).setOnClickListener(this);
		findViewById(R.id.login_commit).setOnClickListener(this);
		findViewById(R.id.login_regist).setOnClickListener(this);
		name = (EditText) findViewById(R.id.login_name);
		pwd = (EditText) findViewById(R.id.login_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finishSelf();
			break;
		case R.id.login_forget:
			startNewActivity(new Intent(this, FindBackActivity.class));
			break;
		case R.id.login_regist:
			startNewActivity(new Intent(this, RegistActivity.class));
			break;
		case R.id.login_commit:
			// The name is trimmed before the phone check, but the password is checked and sent
			// untrimmed, so a password made only of spaces passes the empty check.
			if (!Util.isPhone(name.getText().toString().trim())) {
				Util.showMsg(getApplicationContext(), "请填写正确的手机号码");
			} else if (pwd.getText().toString().equals("")) {
				Util.showMsg(getApplicationContext(), "请输入密码");
			} else {
				loginCommit();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (v != null && v.getVisibility() == View.VISIBLE) {
				disMissProgress();
			} else {
				finishSelf();
			}
			return true;
		}
		return false;
	}

	/***
	 * 注册或找回密码后登录成功，关闭登录界面
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finishSelf();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void loginCommit() {
		// When getNetStatement returns false, no request is built and only a toast shows.
		if (!getNetStatement()) {
			Util.showMsg(this, Util.NET_FAILMSG);
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userkey", ServiceConfig.USERKEY);
		params.addQueryStringParameter("username", name.getText().toString().trim());
		// Only the password goes in the request body; userkey, username and source are sent as
		// query-string parameters.
		params.addBodyParameter("password", pwd.getText().toString());
		params.addQueryStringParameter("source", "806722338");
		showProgress();
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL + "interface.userLogin.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						disMissProgress();
						Util.showMsg(getApplicationContext(), "连接失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							// Dismissed before parsing, so the progress display goes away even
							// when the answer is not valid JSON.
							disMissProgress();
							JSONObject obj = new JSONObject(response.result);
							// Only resultcode "1" counts as success. The first element of the
							// "user" array supplies the profile, and the image path is appended to
							// IMAGEURL. A missing key throws JSONException, which is only printed,
							// so the user sees no message.
							if (obj.getString("resultcode").equals("1")) {
								JSONObject userObj = obj.getJSONArray("user").getJSONObject(0);
								config.setUid(userObj.getString("user_id"));
								config.setusername(userObj.getString("user_username"));
								config.setpwd(pwd.getText().toString());
								config.settel(userObj.getString("user_mobile"));
								config.setnicename(userObj.getString("user_nicename"));
								config.setimgurl(ServiceConfig.IMAGEURL + userObj.getString("user_images"));
								config.setsex(userObj.getString("user_sex"));
								config.setaddress(userObj.getString("user_address"));
								Intent in = new Intent();
								in.setAction(Util.LOGINSUCCESS);
								// The screen is not finished directly here; the receiver
								// registered in onCreate gets this broadcast and calls finishSelf.
								sendBroadcast(in);
							} else {
								Util.showMsg(getApplicationContext(), "登录失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
