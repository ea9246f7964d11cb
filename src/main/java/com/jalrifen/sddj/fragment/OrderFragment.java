package com.jalrifen.sddj.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.activity.MainActivity;
import com.jalrifen.sddj.util.ServiceConfig;
import com.jalrifen.sddj.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线预约界面
 */

public class OrderFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Defaults to index 1, which matches the woman button that init() checks, so the stored value
	 * agrees with the radio group before any tap.
	 */
	private String sexName = Util.sex[1];
	private String sex = Util.sexid[1];
	private TextView name, telnum, location;
	private RadioButton man, woman;
	private LinearLayout[] items = new LinearLayout[8];
	private String typeID = "";
	private String type = "";
	private Dialog dia;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ac = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_order, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		name = (TextView) view.findViewById(R.id.fonlineorder_name);
		telnum = (TextView) view.findViewById(R.id.fonlineorder_tel);
		telnum.setText(ServiceConfig.getInstance(ac).getusername());
		location = (TextView) view.findViewById(R.id.fonlineorder_location);

		man = (RadioButton) view.findViewById(R.id.fonlineorder_man);
		woman = (RadioButton) view.findViewById(R.id.fonlineorder_woman);
		man.setOnClickListener(this);
		woman.setOnClickListener(this);

		items[0] = (LinearLayout) view.findViewById(R.id.fonlineorder_nursing);
		items[1] = (LinearLayout) view
				.findViewById(R.id.fonlineorder_nurseingforchild);
		items[2] = (LinearLayout) view
				.findViewById(R.id.fonlineorder_nurseingforolder);
		items[3] = (LinearLayout) view.findViewById(R.id.fonlineorder_hourly);
		items[4] = (LinearLayout) view.findViewById(R.id.fonlineorder_cleaner);
		items[5] = (LinearLayout) view.findViewById(R.id.fonlineorder_nurse);
		items[6] = (LinearLayout) view
				.findViewById(R.id.fonlineorder_education);
		items[7] = (LinearLayout) view.findViewById(R.id.fonlineorder_life);

		for (int i = 0; i < items.length; i++) {
			items[i].setOnClickListener(this);
		}

		view.findViewById(R.id.fonlineorder_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fonlineorder_nursing:
			changeItemsBg(0);
			break;
		case R.id.fonlineorder_nurseingforchild:
			changeItemsBg(1);
			break;
		case R.id.fonlineorder_nurseingforolder:
			changeItemsBg(2);
			break;
		case R.id.fonlineorder_hourly:
			changeItemsBg(3);
			break;
		case R.id.fonlineorder_cleaner:
			changeItemsBg(4);
			break;
		case R.id.fonlineorder_nurse:
			changeItemsBg(5);
			break;
		case R.id.fonlineorder_education:
			changeItemsBg(6);
			break;
		case R.id.fonlineorder_life:
			changeItemsBg(7);
			break;
		case R.id.fonlineorder_man:
			sex = Util.sexid[0];
			sexName = Util.sex[0];
			break;
		case R.id.fonlineorder_woman:
			sex = Util.sexid[1];
			sexName = Util.sex[1];
			break;
		case R.id.fonlineorder_commit:
			checkEdit();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * The index must match the order used to fill items in initViews, because the same index
	 * selects both the Util.itemsId/Util.items entry and the highlighted layout.
	 */
	private void changeItemsBg(int i) {
		switch (i) {
		case 0:
			typeID = Util.itemsId[0];
			type = Util.items[0];
			break;
		case 1:
			typeID = Util.itemsId[1];
			type = Util.items[1];
			break;
		case 2:
			typeID = Util.itemsId[2];
			type = Util.items[2];
			break;
		case 3:
			typeID = Util.itemsId[3];
			type = Util.items[3];
			break;
		case 4:
			typeID = Util.itemsId[4];
			type = Util.items[4];
			break;
		case 5:
			typeID = Util.itemsId[5];
			type = Util.items[5];
			break;
		case 6:
			typeID = Util.itemsId[6];
			type = Util.items[6];
			break;
		case 7:
			typeID = Util.itemsId[7];
			type = Util.items[7];
			break;
		}
		// All eight layouts are cleared first so exactly one service type shows as selected.
		for (int j = 0; j < items.length; j++) {
			items[j].setSelected(false);
		}
		items[i].setSelected(true);
	}

	private void checkEdit() {
		// typeID starts as "" and only takes values from Util.itemsId, so this branch is reached
		// only when that table holds a null entry.
		if (typeID == null) {
			Util.showMsg(ac, "链接网络失败，重新打开试一下吧");
		} else if (typeID.equals("")) {
			Util.showMsg(ac.getApplicationContext(), "请选择预约服务类型");
		} else if (name.getText().toString().equals("")) {
			Util.showMsg(ac.getApplicationContext(), "请先填写姓名");
		} else if (telnum.getText().toString().equals("")||!Util.isPhone(telnum.getText().toString())) {
			Util.showMsg(ac.getApplicationContext(), "请填写正确的手机号码");
		} else if (location.getText().toString().trim().equals("")) {
			Util.showMsg(ac.getApplicationContext(), "请将详细地址填写完整");
		} else {
			showOrder();
		}
	}

	private void showOrder() {
		// The dialog is shown before setContentView, and the buttons are looked up on the dialog
		// only after the content view is set, otherwise findViewById would return null.
		dia = new AlertDialog.Builder(ac).create();
		dia.show();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		View v = LayoutInflater.from(ac).inflate(R.layout.layout_order, null);
		TextView tv1 = (TextView) v.findViewById(R.id.orderconfig_type);
		TextView tv2 = (TextView) v.findViewById(R.id.orderconfig_name);
		TextView tv3 = (TextView) v.findViewById(R.id.orderconfig_sex);
		TextView tv4 = (TextView) v.findViewById(R.id.orderconfig_tel);
		TextView tv5 = (TextView) v.findViewById(R.id.orderconfig_address);
		tv1.setText(type);
		tv2.setText(name.getText().toString());
		tv3.setText(sexName);
		tv4.setText(telnum.getText().toString());
		tv5.setText(location.getText().toString().trim());

		dia.setContentView(v, params);
		dia.findViewById(R.id.orderconfig_commit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Dismissing first keeps the confirm dialog from staying open behind the
						// progress indicator that commit() shows.
						dia.dismiss();
						commit();
					}
				});
		dia.findViewById(R.id.orderconfig_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dia.dismiss();
					}
				});
	}

	private void commit() {
		// Offline, nothing is sent and the progress indicator is cleared in case one is still
		// visible.
		if (!ac.getNetStatement())//获得网络状态
		{
			Util.showMsg(ac, "请确保网络通畅");
			ac.disMissProgress();
			return;
		}
		RequestParams params = new RequestParams();
		ServiceConfig config = ServiceConfig.getInstance(ac);
		params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
		params.addQueryStringParameter("userid", config.getUid());
		params.addQueryStringParameter("servicetype", typeID);
		params.addQueryStringParameter("username", name.getText().toString()
				.trim());
		params.addQueryStringParameter("usersex", sex);
		params.addQueryStringParameter("usertel", telnum.getText().toString());
		params.addQueryStringParameter("source",
				"YOUR_SOURCE_ID");
		params.addQueryStringParameter("useraddress", location.getText().toString().trim());
		ac.showProgress();
		ac.httpUtils.send(
				HttpRequest.HttpMethod.POST,
				ServiceConfig.getInstance(ac).URL + "interface.submitServiceOrder.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ac.disMissProgress();
						Util.showMsg(ac, "提交失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							ac.disMissProgress();
							JSONObject obj = new JSONObject(arg0.result);
							// Only resultcode "1" counts as success; a missing key throws
							// JSONException and lands in the same failure message.
							if (obj.getString("resultcode").equals("1")) {
								Util.showMsg(ac, "预约成功");
								// Resets the form only after the server accepts the order, so a
								// failed submission keeps what the user entered.
								init();
							} else {
								Util.showMsg(ac, "预约失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Util.showMsg(ac, "预约失败");
						}

					}
				});
	}

    /**
     * Restores the same state as a fresh view: empty fields, the phone re-filled from config, the
     * default sex and no service type.
     */
    private void init(){
        name.setText("");
        telnum.setText(ServiceConfig.getInstance(ac).getusername());
        location.setText("");
        sexName = Util.sex[1];
        sex = Util.sexid[1];
        woman.setChecked(true);
        man.setChecked(false);
        typeID = "";
        type = "";
        for (int j = 0; j < items.length; j++) {
            items[j].setSelected(false);
        }
    }

}
