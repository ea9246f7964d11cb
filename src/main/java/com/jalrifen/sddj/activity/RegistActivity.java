/*
 * Runs the phone-number registration screen. The user first requests a verification code, which is
 * generated on the device and sent to the server with the phone number, then submits phone,
 * password and code. After a code request succeeds, a background thread posts one message per
 * second to the handler. The handler shows the remaining seconds on the check button and
 * re-enables it at zero. A successful registration stores the returned user fields in config and
 * shows a dialog whose button broadcasts Util.LOGINSUCCESS. The receiver registered in onCreate
 * catches that broadcast and closes the screen, and onDestroy unregisters it and stops the
 * countdown.
 */
package com.jalrifen.sddj.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.util.ServiceConfig;
import com.jalrifen.sddj.util.Util;

import java.security.SecureRandom;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
	private Button check;
	private Handler hand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// arg1 carries the seconds left; a non-zero value only updates the label, and the
			// final zero message from the countdown thread restores the button text and makes the
			// button clickable again.
			if (msg.arg1 != 0) {
				check.setText(msg.arg1 + "秒");
			} else if (msg.arg1 == 0 && check != null) {
				check.setClickable(true);
				check.setText("获取验证码");
			}
		};
	};
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context arg0, Intent arg1) {
			// Matches both broadcasts from other screens and the one this activity sends itself in
			// loginSuccess, so either way the registration screen closes.
			if (arg1.getAction().equals(Util.LOGINSUCCESS)) {
				finishSelf();
			}
		};
	};
	private Thread thread;
	private EditText tel;
	private EditText pwd;
	private EditText pwd2;
	private EditText checkNum;
	/**
	 * Holds the code last generated by requestCheckNum; it stays empty until a code is requested,
	 * and each new request overwrites it, so only the latest code is accepted.
	 */
	private String checknumStr = "";
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initpb(this);
		// Registered before the layout is set and paired with unregisterReceiver in onDestroy, so
		// the receiver lives exactly as long as the activity.
		registBroadcastReceiver();
		setContentView(R.layout.activity_regist);
		initViews();
	}

	private void initViews() {

		findViewById(R.id.regist_back).setOnClickListener(this);
		check = (Button) findViewById(R.id.regist_check);
		check.setOnClickListener(this);
		findViewById(R.id.regist_commit).setOnClickListener(this);
		tel = (EditText) findViewById(R.id.regist_tel);
		pwd = (EditText) findViewById(R.id.regist_pwd);
		pwd2 = (EditText) findViewById(R.id.regist_pwd2);
		checkNum = (EditText) findViewById(R.id.regist_checknum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_back:
			finishSelf();
			break;
		case R.id.regist_commit:
			if (Util.isPhone(tel.getText().toString())) {
				// All of these failures land here; the length test is checked first, so an empty
				// password (length 0) reports the six-character message rather than the
				// incomplete-fields one.
				if (pwd.getText().toString().equals("")
						|| pwd2.getText().toString().equals("")
						|| pwd.getText().toString().length() < 6
						|| checkNum.getText().toString().equals("")) {
					if (pwd.getText().toString().length() < 6) {
						Util.showMsg(getApplicationContext(), "密码不小于6位");
					} else {
						Util.showMsg(getApplicationContext(), "请将其他信息填写完整");
					}
				} else {
					if (pwd.getText().toString()
							.equals(pwd2.getText().toString())) {
						// The code entry is known to be non-empty here, so this comparison cannot
						// pass while checknumStr is still empty, that is, before any code has been
						// requested.
						if (checkNum.getText().toString().equals(checknumStr)) {
							registCommit();
						} else {
							Util.showMsg(getApplicationContext(), "验证码错误");
						}
					} else {
						// On a mismatch both password fields are cleared so the user retypes them
						// together.
						pwd.setText("");
						pwd2.setText("");
						Util.showMsg(getApplicationContext(), "密码输入错误");
					}
				}
			} else {
				tel.setText("");
				Util.showMsg(getApplicationContext(), "请填写完整的手机号码");
			}
			break;
		case R.id.regist_check:
			if (Util.isPhone(tel.getText().toString())) {
				requestCheckNum();
			} else {
				tel.setText("");
				Util.showMsg(getApplicationContext(), "请填写正确的手机号码");
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Back first calls disMissProgress while v is visible, so a running request's progress
			// display closes without leaving the screen; the next back press finishes the
			// activity.
			if (v != null && v.getVisibility() == android.view.View.VISIBLE) {
				disMissProgress();
			} else {
				finishSelf();
			}

			return true;
		} else {
			return false;
		}
	}

	private void showDialog() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// Not cancelable, so the dialog can only be left through its button, which broadcasts
		// login success before finishing.
		dialog.setCancelable(false);
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.layout_successdialog, null);
		dialog.setContentView(view);
		view.findViewById(R.id.successdialog_goforservice).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						loginSuccess();
						finishSelf();
					}
				});
	}

	private void registCommit() {
		if (getNetStatement()) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
			params.addQueryStringParameter("username", tel.getText().toString());
			// The password goes in the request body, while the other fields travel as query-string
			// parameters.
			params.addBodyParameter("password", pwd.getText().toString());
			params.addQueryStringParameter("nicename", "");
			params.addQueryStringParameter("source",
					"YOUR_SOURCE_ID");
			showProgress();
			httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL
					+ "interface.userRegister.do", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							disMissProgress();
							Util.showMsg(getApplicationContext(), "提交数据失败");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								disMissProgress();
								JSONObject obj = new JSONObject(Util
										.checkResult(arg0.result));
								String code = obj.getString("resultcode");
								// Only result code "1" is acted on: the user fields from the
								// response are saved to config, except the password, which is
								// taken from the form.
								if (code.equals("1")) {
									JSONObject resultObj = obj.getJSONObject("user");
									config.setUid(resultObj
											.getString("user_id"));
									config.setusername(resultObj
											.getString("user_username"));
									config.setpwd(pwd.getText()
											.toString());
									config.settel(resultObj
											.getString("user_mobile"));
									config.setnicename(resultObj
											.getString("user_nicename"));
									config.setsex(resultObj
											.getString("user_sex"));
									config.setaddress(resultObj
											.getString("user_address"));
									showDialog();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Util.showMsg(getApplicationContext(), "提交数据失败");
							}
						}
					});
		} else {
			Util.showMsg(this, "请确保网络通畅");
		}

	}

	private void requestCheckNum() {
		if (getNetStatement()) {
			DecimalFormat df = new DecimalFormat("0");
			// nextDouble returns a value in [0,1), so this lies in [1000,10000); for example 0.25
			// gives 3250.0, which the "0" pattern formats as "3250".
			double randomnum = new SecureRandom().nextDouble() * 9000 + 1000;
			checknumStr = df.format(randomnum);
			// Parsing and concatenating again turns the formatted text back into a plain decimal
			// digit string.
			checknumStr = "" + Integer.parseInt(checknumStr);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
			params.addQueryStringParameter("telephone", tel.getText().toString());
			params.addQueryStringParameter("checknum", checknumStr);
			showProgress();
			// The button is disabled before sending, and the failure paths below enable it again,
			// while success leaves it to the countdown.
			check.setClickable(false);
			httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL
					+ "interface.registerAuthCode.do", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							disMissProgress();
							check.setClickable(true);
							Util.showMsg(getApplicationContext(), "请求失败");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								disMissProgress();
								JSONObject obj = new JSONObject(arg0.result);
								String code = obj.getString("resultcode");
								// Code "0" means the code was sent and starts the 60-second lock;
								// "2" and "1" report failure or an existing registration and free
								// the button at once.
								if (code.equals("0")) {
									startThread();
								} else if (code.equals("2")) {
									Util.showMsg(getApplicationContext(), "请求失败");
									check.setClickable(true);
								} else if (code.equals("1")) {
									Util.showMsg(getApplicationContext(), "已注册");
									check.setClickable(true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								check.setClickable(true);
								Util.showMsg(getApplicationContext(), "请求失败");
							}
						}
					});
		} else {
			Util.showMsg(this, "请确保网络通畅");
		}

	}

	// Counts down 60 seconds on the button before a new code can be requested
	private void startThread() {
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				int num = 60;
				if (check != null) {
					check.setClickable(false);
				}
				while (num > 0) {
					// Each message carries num before it is decremented, so after one second the
					// label reads 60秒 and the last loop message, about 60 seconds in, reads 1秒;
					// the message after the loop carries 0.
					Message msg = new Message();
					msg.arg1 = num;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt from onDestroy ends the thread here, without sending the
						// final zero message.
						return;
					}
					num--;
					hand.sendMessage(msg);
				}
				Message msg = new Message();
				msg.arg1 = num;
				hand.sendMessage(msg);
			}
		});
		thread.start();
	}

	private void registBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Util.LOGINSUCCESS);
		registerReceiver(receiver, filter);
	}

	private void loginSuccess() {
		Intent in = new Intent();
		in.setAction(Util.LOGINSUCCESS);
		sendBroadcast(in);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		if (thread != null) {
			thread.interrupt();
		}
		// Drops queued countdown messages so the handler no longer updates the button after the
		// activity is gone.
		hand.removeCallbacksAndMessages(null);
	}
}
