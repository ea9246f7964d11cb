/*
 * Shows and edits the signed-in user's profile: nickname, sex, phone and address. initDatas fills
 * the fields from config; onClick toggles the sex or calls ckeckCommit, which checks the fields
 * before commit posts them. Only when the server answers resultcode "1" are the edited values
 * written back to config and the screen closed.
 */
package com.jalrifen.sddj.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class InformationActivity extends BaseActivity implements View.OnClickListener{
	private EditText name,telnum,address;
	private TextView sex;
	/**
	 * sexStr holds the shown label and sexid the matching code from Util.sexid. Both stay empty
	 * until a sex is loaded or chosen, and an empty sexid blocks commit.
	 */
	private String sexStr="";
	private String sexid="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initpb(this);
		setContentView(R.layout.activity_information);
		initViews();
		initDatas();
	}

	private void initDatas() {
		name.setText(config.getnicename());
		// The text "null", not a Java null, is treated as no stored value for sex and address.
		if(!"null".equals(config.getsex())){
			sexStr=config.getsex();
			// Util.sex and Util.sexid are read as parallel arrays, so the label's index picks its
			// code; if no label matches, sexid stays empty.
			for (int i = 0; i < Util.sex.length; i++) {
				if(sexStr.equals(Util.sex[i])){
					sexid=Util.sexid[i];
				}
			}
			sex.setText(config.getsex());
		}else {
			sex.setText("请选择");
		}
		String tel=config.gettel();
		// When no phone is stored, the username is shown in its place.
		if(tel.equals("")){
			telnum.setText(config.getusername());
		}else {
			telnum.setText(tel);
		}
		if(!"null".equals(config.getaddress())){
			address.setText(config.getaddress());
		}
	}

	private void initViews() {
		findViewById(R.id.information_back).setOnClickListener(this);
		name=(EditText) findViewById(R.id.information_name);
		sex=(TextView) findViewById(R.id.information_sex);
		telnum=(EditText) findViewById(R.id.information_telnum);
		address=(EditText) findViewById(R.id.information_address);
		sex.setOnClickListener(this);
		findViewById(R.id.infomation_commit).setOnClickListener(this);
		findViewById(R.id.information_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.information_back:
			finishSelf();
			break;
		case R.id.information_sex:
			// Each tap flips between the two labels; from any state other than "女", including
			// unset, the first tap selects "女" with Util.sexid[1].
			if(sexStr.equals("女")){
				sexStr="男";
				sexid=Util.sexid[0];
				sex.setText("男");
			}else {
				sexStr="女";
				sexid=Util.sexid[1];
				sex.setText("女");
			}
			break;
		case R.id.information_cancel:
			finishSelf();
			break;
		case R.id.infomation_commit:
			ckeckCommit();
			break;
		default:
			break;
		}
	}
	private void ckeckCommit() {
		// Checks stop at the first empty (trimmed) field, so each tap shows at most one message.
		if(name.getText().toString().trim().equals("")){
			Util.showMsg(getApplicationContext(), "请填写昵称");
		}else if(sexid.equals("")){
			Util.showMsg(getApplicationContext(), "请选择性别");
		}else if(telnum.getText().toString().trim().equals("")){
			Util.showMsg(getApplicationContext(), "请填写手机号");
		}else if(address.getText().toString().trim().equals("")){
			Util.showMsg(getApplicationContext(), "请添加详细地址");
		}else {
			commit();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back hides the progress while v is visible and otherwise finishes; the key is
			// consumed either way.
			if (v != null && v.getVisibility()==View.VISIBLE) {
				disMissProgress();
			}else {
				finishSelf();
			}
			isKeyDown = true;
		}
		return isKeyDown;
	}
	private void commit() {
		if (!getNetStatement()) {
			Util.showMsg(this, "请确保网络通畅");
			return;
		}
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
		params.addQueryStringParameter("userid", config.getUid());
		params.addQueryStringParameter("usernicename", name.getText().toString());
		// The server receives the code sexid, while config later stores the label sexStr.
		params.addQueryStringParameter("usersex", sexid);
		params.addQueryStringParameter("usertel", telnum.getText().toString());
		params.addQueryStringParameter("useraddress", address.getText().toString().trim());
		showProgress();
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL+"interface.editUser.do", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				disMissProgress();
				Util.showMsg(getApplicationContext(), "获取网络数据失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
			try {
				disMissProgress();
				JSONObject obj=new JSONObject(response.result);
				String code=obj.getString("resultcode");
				// config changes only on resultcode "1", so a failed or unparsable reply leaves
				// the stored profile as it was.
				if(code.equals("1")){
					config.setnicename(name.getText().toString().trim());
					config.setsex(sexStr);
					config.settel(telnum.getText().toString().trim());
					config.setaddress(address.getText().toString().trim());
					Util.showMsg(getApplicationContext(), "修改成功");
					finishSelf();
				}else {
					Util.showMsg(getApplicationContext(), "提交失败啦");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Util.showMsg(getApplicationContext(), "提交失败啦");
			}
			}
		});
	}

}
