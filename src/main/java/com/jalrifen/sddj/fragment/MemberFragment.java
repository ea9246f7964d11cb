/*
 * Member tab: shows the avatar, gender label and nickname, colors the header and exit button by
 * the stored gender, and opens profile, password, booking and order screens. initSex reads
 * everything from ServiceConfig and runs both at view creation and in onResume, so changes made in
 * other screens show up on return. Tapping the avatar hands the image view to the activity's
 * picker dialog. The exit dialog clears the stored user id and then asks the activity to finish.
 */
package com.jalrifen.sddj.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.activity.ChangePwdActivity;
import com.jalrifen.sddj.activity.InformationActivity;
import com.jalrifen.sddj.activity.MainActivity;
import com.jalrifen.sddj.activity.ManageOrderActivity;
import com.jalrifen.sddj.activity.OnlineOrderActivity;
import com.jalrifen.sddj.util.ServiceConfig;
import com.jalrifen.sddj.util.Util;

public class MemberFragment extends BaseFragment implements android.view.View.OnClickListener{
	
	private TextView exit;
	/**
	 * Exit confirmation dialog, created again on every exit tap.
	 */
	private AlertDialog dia;
	private ImageView img,imgBg;
	private TextView sex,niceName;
	private ServiceConfig config;
	/**
	 * Bitmap loader for the avatar, created with the application context each time the view is
	 * created.
	 */
	private BitmapUtils utils;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		 ac=(MainActivity) getActivity();
		 config=ServiceConfig.getInstance(ac);
		 utils=new BitmapUtils(ac.getApplicationContext());
		View v=inflater.inflate(R.layout.fragment_member, container, false);
		initViews(v);
		
	    // initViews must run first, because initSex writes into the views it looks up.
	    initSex();
		
		return v;
		
		
	}
	
	private void initSex(){
		
		
		String imgUrl=config.getimgurl();
		
		// Only the two listed gender values change the styling; any other value leaves the
		// layout's own look and sets no load-failed drawable.
		if(config.getsex().equals("女")){
			
			img.setBackgroundResource(R.drawable.memberpic2);
			imgBg.setBackgroundColor(ac.getResources().getColor(R.color.membertitilebgcolor2));
			
			sex.setText("女");
			
			Drawable drawable= getResources().getDrawable(R.drawable.womantag);  
			// setCompoundDrawables draws nothing sensible without bounds, so the drawable is sized
			// to its minimum width and height first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界  
			sex.setCompoundDrawables(drawable,null,null,null);
			
			exit.setBackgroundResource(R.drawable.exitbg2);
			exit.setTextColor(ac.getResources().getColor(R.color.membertitilebgcolor2));
			
			
		}else if(config.getsex().equals("男")){
			
			img.setBackgroundResource(R.drawable.memberpic1);
			
			imgBg.setBackgroundColor(ac.getResources().getColor(R.color.membertitilebgcolor1));
			sex.setText("男");
			Drawable drawable= getResources().getDrawable(R.drawable.mantag);  
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界  
			sex.setCompoundDrawables(drawable,null,null,null);
			
			exit.setBackgroundResource(R.drawable.exitbg);
			exit.setTextColor(ac.getResources().getColor(R.color.membertitilebgcolor1));
		}
		
		
		String name=ServiceConfig.getInstance(ac).getnicename();
		// An empty nickname keeps whatever text the layout already shows.
		if(!name.equals("")){
			
			niceName.setText(name);
			
		}
		
		// The load-failed image is the same gender-specific picture used as the avatar background.
		BitmapDisplayConfig con=new BitmapDisplayConfig();
		if(config.getsex().equals("女")){
			
			con.setLoadFailedDrawable(getResources().getDrawable(R.drawable.memberpic2));
			
		}else if(config.getsex().equals("男")){
			
			con.setLoadFailedDrawable(getResources().getDrawable(R.drawable.memberpic1));
			
		}
		
		
		//只有自定义头像地址才加载网络图片
		if(!imgUrl.equals("http://203.0.113.10:9090/userfile/default/picture/") && !imgUrl.equals("")){
			
			// The avatar is purged from every cache before loading, so each call, including from
			// onResume, downloads it again instead of reusing an older copy at the same URL.
			utils.clearCache(imgUrl);
			utils.clearMemoryCache(imgUrl);
			utils.clearDiskCache(imgUrl);
			utils.display(img, imgUrl, con,new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View arg0, String arg1, Bitmap arg2,
						BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
					
					
					// The downloaded bitmap is shown with rounded corners via Util instead of as
					// loaded.
					img.setImageBitmap(Util.getRoundedCornerBitmap(arg2));
					
					
				}

				// Nothing is done on failure, so the gender background set above stays visible.
				@Override
				public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
					
				}
				
			});
			
		}
		
		
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reapplies gender, nickname and avatar each time the tab becomes visible again.
		initSex();
		
	}
	
	
	private void initViews(View v){
		
		v.findViewById(R.id.member_information).setOnClickListener(this);
		
		v.findViewById(R.id.member_changepwd).setOnClickListener(this);
		
		v.findViewById(R.id.member_order).setOnClickListener(this);
		
		v.findViewById(R.id.member_manageorder).setOnClickListener(this);
		
		img=(ImageView) v.findViewById(R.id.member_img);
		img.setOnClickListener(this);
		imgBg=(ImageView) v.findViewById(R.id.member_imgbg);
		
		sex=(TextView) v.findViewById(R.id.member_sex);
		niceName=(TextView) v.findViewById(R.id.member_name);
		
		exit=(TextView) v.findViewById(R.id.member_exit);
		exit.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		
		Intent intent;
		
		switch (v.getId()) {
		case R.id.member_img://图像
			
			ac.showPickDialog(img);
			break;
			
		case R.id.member_information://个人信息
			
			intent=new Intent(ac,InformationActivity.class);
			ac.startNewActivity(intent);
			break;
			
		case R.id.member_changepwd://更改密码
			
			intent=new Intent(ac,ChangePwdActivity.class);
			ac.startNewActivity(intent);
			
			break;
			
		case R.id.member_manageorder://订单管理
			
			intent=new Intent(ac,ManageOrderActivity.class);
			ac.startNewActivity(intent);
			break;
			
		case R.id.member_order://在线预约
			
			intent=new Intent(ac,OnlineOrderActivity.class);
			ac.startNewActivity(intent);
			
			
			break;
			
			
		case R.id.member_exit://退出

            showExitDialog();
			
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		
		return false;
	}
	
	private void showExitDialog(){
		
		// The dialog is shown before its content is replaced, and the button lookups below rely on
		// the inflated exit layout already being set.
		dia=new AlertDialog.Builder(ac).create();
		dia.show();
		
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		View v=LayoutInflater.from(ac.getApplicationContext()).inflate(R.layout.dialog_exit, null);
		dia.setContentView(v, params);
		
		dia.findViewById(R.id.exit_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dia.dismiss();
				
				
			}
		});
		dia.findViewById(R.id.exit_commit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dia.dismiss();
				
				// The user id is emptied before the activity finishes.
				ServiceConfig.getInstance(ac).setUid("");
				
				ac.finishSelf();
				
				
			}
		});
		
	}

}
