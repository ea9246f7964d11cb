/*
 * Runs a password-reset screen: the user enters a phone number, requests a verification code, then
 * types the code and a new password twice and submits. requestCheckNum makes a four-digit code
 * locally and sends it with the phone number to the server. On success it starts a 60-second
 * countdown thread that updates the button through hand. findBack posts the new password; on
 * success loginCommit logs in with it, saves the returned profile into config and broadcasts
 * Util.LOGINSUCCESS. The activity listens for that same broadcast and closes itself, and onDestroy
 * tears down the receiver and the countdown.
 */
package com.jalrifen.sddj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FindBackActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText tel,pwd,pwd2,checkNum;
	/**
	 * Holds the code last made by requestCheckNum; commit compares the typed code to it, so it
	 * stays empty until a code is requested and each new request replaces it.
	 */
	private String checknumStr="";
	private Button check;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initpb(this);
		// The receiver is registered here and unregistered in onDestroy, so each onCreate is
		// paired with one unregister.
		registBroadcastReceiver();
		setContentView(R.layout.activity_findback);
		initViews();
	}
	
	private void initViews() {
		findViewById(R.id.findback_back).setOnClickListener(this);
		check=(Button) findViewById(R.id.findback_check);
		check.setOnClickListener(this);
		findViewById(R.id.findback_commit).setOnClickListener(this);
		tel=(EditText) findViewById(R.id.findback_tel);
		pwd=(EditText) findViewById(R.id.findback_pwd);
		pwd2=(EditText) findViewById(R.id.findback_pwd2);
		checkNum=(EditText) findViewById(R.id.findback_checknum);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findback_back:
			finishSelf();
			break;
		case R.id.findback_check:
			// A code is requested only for a number Util.isPhone accepts; otherwise the field is
			// cleared and the user is asked for a valid phone number.
			if(Util.isPhone(tel.getText().toString())){
				requestCheckNum();
			}else {
				tel.setText("");
				Util.showMsg(getApplicationContext(), "请填写正确的手机号码");
			}
			break;
		case R.id.findback_commit:
			// If the phone is invalid, the password is under six characters or the code is empty,
			// a short password gets the length message and every other case gets the
			// fill-everything-in message. For example, a 4-character password gives the length
			// message, while a 6-character password with an empty code gives the other one.
			if(!Util.isPhone(tel.getText().toString())||pwd.getText().toString().length()<6||checkNum.getText().toString().equals("")){
				if(!(pwd.getText().toString().length()<6)){
					Util.showMsg(getApplicationContext(), "请将信息填写完整");
				}else {
					Util.showMsg(getApplicationContext(), "密码不少于6位");
				}
			}else if(!pwd.getText().toString().equals(pwd2.getText().toString())){
				// On a mismatch both password fields are cleared so they are retyped together.
				pwd.setText("");pwd2.setText("");
				Util.showMsg(getApplicationContext(), "密码错误");
			}else if(!checkNum.getText().toString().equals(checknumStr)){
				Util.showMsg(getApplicationContext(), "验证码错误");
			}else {
				findBack();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// While v is visible, Back calls disMissProgress instead of leaving; the key is
			// consumed either way, and other keys return false.
			if (v != null && v.getVisibility()==View.VISIBLE) {
				disMissProgress();
			}else {
				finishSelf();
			}
			isKeyDown = true;
		}
		return isKeyDown;
	}
	/***
	 * 找回密码
	 */
	private void findBack(){
		if(!getNetStatement()){
			Util.showMsg(this, "请确保网络通畅");
			return;
		}
		RequestParams params=new RequestParams();
		// The phone number goes in the query string as username, while the new password is sent as
		// a body parameter.
		params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
		params.addQueryStringParameter("username", tel.getText().toString());
		params.addBodyParameter("newpassword", pwd.getText().toString());
		showProgress();
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL+"interface.findPwd.do", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				disMissProgress();
				Util.showMsg(getApplicationContext(), "提交数据失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
			try {
				disMissProgress();
				JSONObject obj=new JSONObject(response.result);
				String resultcode=obj.getString("resultcode");
				// On resultcode "1" the new password and the returned userid are stored, then
				// loginCommit signs in with the same fields; any other code or unparsable JSON
				// shows a failure message.
				if(resultcode.equals("1")){
					ServiceConfig.getInstance(getApplicationContext()).setpwd(pwd.getText().toString());
					config.setUid(obj.getString("userid"));
					loginCommit();
				}else {
					Util.showMsg(getApplicationContext(), "提交数据失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Util.showMsg(getApplicationContext(), "提交数据失败");
			}
			}
		});
	}
	
	/***
	 * 生成指定的四位随机数，并请求验证码
	 */
	private void requestCheckNum(){
		if(!getNetStatement()){
			Util.showMsg(this, "请确保网络通畅");
			return;
		}
		// nextInt(9000) returns 0 to 8999, so adding 1000 yields a four-digit code from 1000 to
		// 9999; for example 0 becomes "1000" and 8999 becomes "9999".
		checknumStr=(new SecureRandom().nextInt(9000)+1000)+"";
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
		params.addQueryStringParameter("telephone", tel.getText().toString());
		params.addQueryStringParameter("checknum", checknumStr);
		showProgress();
		// The button is disabled during the request; the failure branches re-enable it, and
		// resultcode "0" hands over to the countdown, which re-enables it when it ends.
		check.setClickable(false);
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL+"interface.findPwdAuthCode.do", params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				disMissProgress();
				check.setClickable(true);
				Util.showMsg(getApplicationContext(), "请求失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
			try {
				disMissProgress();
				JSONObject obj=new JSONObject(response.result);
				String resultcode=obj.getString("resultcode");
				if(resultcode.equals("0")){
					startThread();
				}else if (resultcode.equals("2")) {
					Util.showMsg(getApplicationContext(), "未注册");
					check.setClickable(true);
				}else if (resultcode.equals("1")) {
					Util.showMsg(getApplicationContext(), "请求失败");
					check.setClickable(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				check.setClickable(true);
				Util.showMsg(getApplicationContext(), "请求失败");
			}
			}
		});
	}
	private Thread thread;
	/***
	 * 验证码显示时间线程
	 */
	private void startThread(){
		thread=new Thread(new Runnable() {
			public void run() {
				int i=60;
				if(check!=null){
					check.setClickable(false);
				}
				// Each pass stores i, sleeps one second, then decrements, so messages carry 60,
				// 59, down to 1 at one-second steps. After the loop, a final message with 0 tells
				// hand to restore the button.
				while(i>0){
				Message msg=new Message();
				msg.arg1=i;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt from onDestroy ends the thread at once, without sending the
					// final 0 message.
					return;
				}
				i--;
				hand.sendMessage(msg);
				}
				Message msg=new Message();
				msg.arg1=i;
				hand.sendMessage(msg);
			}
		});
		thread.start();
	}
	/**
	 * Handles messages on the UI thread that created it, so the button text changes only here. A
	 * nonzero arg1 shows the remaining seconds, and 0 re-enables the button and restores its
	 * label.
	 */
	private Handler hand=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1!=0){
				check.setText(msg.arg1+"秒");
			}else if(msg.arg1==0&&check!=null){
				check.setClickable(true);
				check.setText("获取验证码");
			}
		}
	};
	/***
	 * 
	 * 注册广播
	 */
	private void registBroadcastReceiver(){
		IntentFilter filter=new IntentFilter();
		filter.addAction(Util.LOGINSUCCESS);
		registerReceiver(receiver, filter);
	}
	/***
	 * 登陆成功，发送广播
	 */
	private void loginSuccess(){
		Intent in=new Intent();
		in.setAction(Util.LOGINSUCCESS);
		sendBroadcast(in);
	}
	/**
	 * Finishes this screen whenever Util.LOGINSUCCESS is broadcast, including the broadcast that
	 * loginSuccess sends from this activity.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Util.LOGINSUCCESS)){
				 finishSelf();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Interrupting the countdown and clearing queued messages keeps hand from touching the
		// button after the activity is destroyed.
		if(thread!=null){
			thread.interrupt();
		}
		hand.removeCallbacksAndMessages(null);
	}
	/***
	 * 登陆
	 */
	private void loginCommit() {
		if(!getNetStatement()){
			Util.showMsg(this, "请确保网络通畅");
			return;
		}
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
		params.addQueryStringParameter("username", tel.getText().toString().trim());
		params.addBodyParameter("password", pwd.getText().toString());
		params.addQueryStringParameter("source", "806722338");
		showProgress();
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL+"interface.userLogin.do", params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				disMissProgress();
				Util.showMsg(getApplicationContext(), "连接失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
			try {
				disMissProgress();
				JSONObject obj=new JSONObject(response.result);
				String resultcode=obj.getString("resultcode");
				if(resultcode.equals("1")){
					// Profile fields come from the first element of the "user" array, and the
					// image URL is a fixed path plus user_images. A missing key throws
					// JSONException, which is only logged, so no message is shown.
					JSONObject userObj=obj.getJSONArray("user").getJSONObject(0);
					config.setUid(userObj.getString("user_id"));
					config.setusername(userObj.getString("user_username"));
					config.setpwd(pwd.getText().toString());
					config.settel(userObj.getString("user_mobile"));
					config.setnicename(userObj.getString("user_nicename"));
					config.setimgurl("http://203.0.113.42:9090/userfile/default/picture/"+userObj.getString("user_images"));
					config.setsex(userObj.getString("user_sex"));
					config.setaddress(userObj.getString("user_address"));
					// The broadcast reaches every registered Util.LOGINSUCCESS listener before
					// this screen finishes.
					loginSuccess();
					finishSelf();
				}else {
					Util.showMsg(getApplicationContext(), "登录失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		});
	}
	
}
