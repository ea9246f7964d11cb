/*
 * Lists PeopleBean entries as item_people rows and lets the user phone from any row. getView binds
 * the name, service times, rating, company name and a picture loaded asynchronously, then makes
 * the adapter itself the click listener for the row's tel area. A click posts the stored user id,
 * mobile and coordinates from ServiceConfig to the server. Either callback then opens the dialer
 * with gethottel(), or with Util.TELNUMBER when that is empty.
 */
package com.jalrifen.sddj.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.bean.PeopleBean;
import com.jalrifen.sddj.util.ServiceConfig;
import com.jalrifen.sddj.util.Util;

import java.util.List;

public class PeopleListAdapter extends BaseAdapter implements View.OnClickListener {
	private List<PeopleBean> datas;
	private Context con;
	private BitmapUtils utils;
	private HttpUtils httpUtils;
	private ServiceConfig config;
	private BitmapDisplayConfig cc;
	public PeopleListAdapter(Context con,List<PeopleBean> datas){
		this.datas = datas;
		this.con = con;
		utils = new BitmapUtils(con);
		httpUtils = new HttpUtils();
		// The uid, mobile, coordinates and dial number are read from config at click time, not
		// when the adapter is built.
		config = ServiceConfig.getInstance(con);
		cc = new BitmapDisplayConfig();
		cc.setLoadFailedDrawable(con.getResources().getDrawable(R.drawable.defortimg));

	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {
		Handler hand;
		if(v==null){
			hand = new Handler();
			v = LayoutInflater.from(con).inflate(R.layout.item_people, null);
			hand.img = (ImageView) v.findViewById(R.id.item_people_img);
			hand.companyName = (TextView) v.findViewById(R.id.item_people_companyname);
			hand.name = (TextView) v.findViewById(R.id.item_people_name);
			hand.times = (TextView) v.findViewById(R.id.item_people_times);
			hand.pingjia = (RatingBar) v.findViewById(R.id.item_people_progress);
			hand.tel = (RelativeLayout) v.findViewById(R.id.item_people_tel);
			v.setTag(hand);
		}else{
			hand = (Handler) v.getTag();
		}
		hand.name.setText(datas.get(i).name);
		hand.times.setText(datas.get(i).servicetimes);
		hand.pingjia.setRating(datas.get(i).pingjia);
		hand.companyName.setText(datas.get(i).compayName);
		utils.display(hand.img, datas.get(i).imgUrl,cc);
		// One listener serves every row and ignores which row was tapped, so every row dials the
		// same number.
		hand.tel.setOnClickListener(this);
		return v;
	}
	private class Handler{
		ImageView img;
		TextView name,times,companyName;
		RatingBar pingjia;
		RelativeLayout tel;
	}
	@Override
	public void onClick(View v) {
		// Only item_people_tel is handled; any other id reaches default and does nothing.
		switch (v.getId()) {
		case R.id.item_people_tel:
			makingACall();
			break;

		default:
			break;
		}
	}
	// submits the user's location, then dials whether or not that succeeded
	private void makingACall() {
		// The parameters go in the query string even though the method is POST. The response is
		// never examined.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
		params.addQueryStringParameter("userid", config.getUid());
		params.addQueryStringParameter("mobile", config.gettel());
		params.addQueryStringParameter("latitude", config.getLat());
		params.addQueryStringParameter("longitude", config.getLong());
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL + "interface.submitOnlineUserCoordinates.do", params, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				gotoTel();
			}
			@Override
			public void onSuccess(ResponseInfo<Object> msg) {
				gotoTel();
			}
		});
	}
	/**
	 * ACTION_DIAL opens the dialer with the number filled in but places no call.
	 * FLAG_ACTIVITY_NEW_TASK is needed because con may not be an Activity, and starting an
	 * activity from such a context without it throws.
	 */
	protected void tel(String tel) {
		Intent it=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+tel));
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		con.startActivity(it);
	}
	private void gotoTel(){
		// Only an exact empty string triggers the fallback; any other value is dialed as it is.
		if (config.gethottel().equals("")) {
			tel(Util.TELNUMBER);
		} else {
			tel(config.gethottel());
		}
	}
}
