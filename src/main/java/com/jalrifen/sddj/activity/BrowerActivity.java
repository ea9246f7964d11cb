/*
 * Shows the page named by the "url" extra under the "title" extra in a WebView, and keeps every
 * link inside that WebView. The on-screen back button and the hardware back key both go through
 * goBack, so web history is walked back before the screen closes.
 */
package com.jalrifen.sddj.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalrifen.sddj.R;

/**
 * 内置浏览器：打开首页广告的链接
 */
public class BrowerActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brower);
		((TextView) findViewById(R.id.brower_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.brower_back).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.brower_webview);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same view and returning true stops it from being handed
				// to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		goBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key here keeps the default handling from closing the screen while
		// there is still web history.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
			return true;
		}
		return false;
	}

	/** 先在网页历史中后退，没有历史时关闭 */
	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finishSelf();
		}
	}
}
