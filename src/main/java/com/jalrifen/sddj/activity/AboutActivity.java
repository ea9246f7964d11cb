/*
 * Shows the about screen: a rounded copy of the launcher icon and a phone number, taken from the
 * stored hotline or, when that is empty, from Util.TELNUMBER.
 */
package com.jalrifen.sddj.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrifen.sddj.R;
import com.jalrifen.sddj.util.Util;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private ImageView icon;
	private TextView telnum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initpb(this);
		setContentView(R.layout.activity_about);
		findViewById(R.id.about_back).setOnClickListener(this);
		icon = (ImageView) findViewById(R.id.about_icon);
		
		BitmapDrawable dra = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_launcher);
		// The cast to BitmapDrawable assumes ic_launcher is a bitmap resource; its bitmap is
		// rounded by Util.getRoundBitmap with a value of 5 before display.
		icon.setImageBitmap(Util.getRoundBitmap(dra.getBitmap(), 5));
		
		telnum = (TextView) findViewById(R.id.about_telnum);
		if(config.gethottel().equals("")){
			telnum.setText(Util.TELNUMBER);
		}else{
			telnum.setText(config.gethottel());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_back:
			finishSelf();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first hides a visible progress overlay and only finishes on a later press;
		// returning true consumes the key either way.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(v != null && v.getVisibility() == View.VISIBLE){
				disMissProgress();
			}else{
				finishSelf();
			}
			return true;
		}
		return false;
	}
}
