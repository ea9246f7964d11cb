/*
 * Base for the app's screens, giving each an xUtils HTTP client, the shared ServiceConfig, slide
 * transitions on open and close, a full-screen progress overlay and helpers for dialing and
 * checking the network. Subclasses call initpb before setContentView; the overridden
 * setContentView then re-attaches the overlay above the new layout, and showProgress and
 * disMissProgress toggle its visibility.
 */
package com.jalrifen.sddj.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.util.ServiceConfig;

public class BaseActivity extends FragmentActivity {

	public HttpUtils httpUtils;
	
	/**
	 * Static, so every screen shares one reference; each onCreate reassigns it from the
	 * application context.
	 */
	protected static ServiceConfig config;

	/**
	 * Progress overlay view; null until initpb or showProgress creates it.
	 */
	public View v;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpUtils = new HttpUtils(5000);
		config = ServiceConfig.getInstance(this.getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void finishSelf() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void startNewActivity(Intent in) {
		startActivity(in);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	protected void startNewActivityForResult(Intent in, int i) {
		startActivityForResult(in, i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	/**
	 * 初始化绘制进度对话框
	 * 
	 * @param context
	 */
	public void initpb(Context context) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Inflated without a parent and added full size over the content, then hidden until
		// showProgress.
		v = LayoutInflater.from(context).inflate(R.layout.progress, null);
		ProgressBar pbar = (ProgressBar) v.findViewById(R.id.progress1);
		pbar.setIndeterminateDrawable(context.getResources().getDrawable(
				R.anim.loading));
		addContentView(v, lp);
		v.setVisibility(View.GONE);
	}

	/**
	 * 设置布局会移除已加入的进度视图，设置后重新加入
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		if (v != null) {
			// super.setContentView replaces the content and drops the overlay, so it is added
			// again with the layout params from initpb, keeping it above the new layout.
			addContentView(v, v.getLayoutParams());
		}
	}

	/**
	 * 显示进度对话框
	 */
	public void showProgress() {
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		} else {
			// Creating the overlay makes v non-null, so the recursive call only sets it visible.
			initpb(this);
			showProgress();
		}
	}
	
	/**
	 * 隐藏进度对话框
	 */
	public void disMissProgress() {
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}
	
	protected void tel(String tel){
		// ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		startNewActivity(intent);
	}
	
	/**
	 * 判断网络是否可用
	 */
	public boolean getNetStatement() {
		boolean flag = false;
		try {
			ConnectivityManager mconnectivity = (ConnectivityManager) getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = mconnectivity.getActiveNetworkInfo();
			// Any non-null active network counts as available; an exception leaves the result
			// false.
			if (networkInfo != null)
				flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
}
