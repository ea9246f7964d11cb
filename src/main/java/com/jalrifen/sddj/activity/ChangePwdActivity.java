/*
 * Lets a signed-in user change the password: after local checks that the two new entries match and
 * are at least 6 characters, it posts the old and new passwords with the stored username and user
 * id to interface.editPwd.do. The progress overlay covers the request, and a resultcode of "1"
 * closes the screen; any other result or an unparsable reply shows a failure message.
 */
package com.jalrifen.sddj.activity;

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

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText oldPwd,newPwd,newPwd2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initpb(this);
		setContentView(R.layout.activity_changepwd);
		initViews();
	}

	private void initViews(){
		findViewById(R.id.changepwd_back).setOnClickListener(this);
		findViewById(R.id.changepwd_commit).setOnClickListener(this);
		oldPwd = (EditText) findViewById(R.id.changepwd_oldpwd);
		newPwd = (EditText) findViewById(R.id.changepwd_newpwd);
		newPwd2 = (EditText) findViewById(R.id.changepwd_newpwd2);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepwd_back:
			finishSelf();
			break;
		case R.id.changepwd_commit:
			// Both conditions must hold; e.g. "abc12" twice fails on length, while "abcdef" and
			// "abcdeg" fail on mismatch. The old password is not checked locally.
			if(newPwd.getText().toString().equals(newPwd2.getText().toString()) && newPwd.getText().toString().length() >= 6)
				changePwd();
			else{
				if(newPwd.getText().toString().length() < 6){
					Util.showMsg(getApplicationContext(), "密码不小于6位");
				}else{
					Util.showMsg(getApplicationContext(), "新密码输入错误");
				}
				// Both new-password fields are cleared on any rejection so the user re-enters them
				// together.
				newPwd.setText("");
				newPwd2.setText("");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back dismisses a showing overlay instead of leaving, but the request keeps running
			// and its success callback can still close the screen.
			if(v != null && v.getVisibility() == View.VISIBLE){
				disMissProgress();
			}else{
				finishSelf();
			}
			return true;
		}
		return false;
	}
	
	private void changePwd(){
		// Without an active network nothing is sent and the overlay is never shown.
		if(!getNetStatement()){
			Util.showMsg(this, "请确保网络通畅");
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userkey", "<USER_KEY>");
		params.addQueryStringParameter("username", config.getusername());
		// The passwords go in the POST body while the key, username and user id go in the query
		// string.
		params.addBodyParameter("newpassword", newPwd.getText().toString());
		params.addQueryStringParameter("userid", config.getUid());
		params.addBodyParameter("oldpassword", oldPwd.getText().toString());
		showProgress();
		//POST请求
		httpUtils.send(HttpRequest.HttpMethod.POST,ServiceConfig.URL
						+ "interface.editPwd.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						disMissProgress();
						Util.showMsg(getApplicationContext(), "提交数据失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							disMissProgress();
							JSONObject obj = new JSONObject(responseInfo.result);
							// getString throws if resultcode is missing, which lands in the
							// JSONException branch with the same failure message.
							if(obj.getString("resultcode").equals("1")){
								Util.showMsg(getApplicationContext(), "修改成功");
								finishSelf();
							}else{
								Util.showMsg(getApplicationContext(), "密码修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Util.showMsg(getApplicationContext(), "密码修改失败");
						}
					}
				});
	}
}
