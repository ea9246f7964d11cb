/*
 * Home tab: a banner gallery filled from the server, a row of indicator dots under it, a scrolling
 * notice text and a set of service tiles that each open the organization list with a numeric type.
 * On creation the picture request is started, then three placeholder banners are installed right
 * away; pull-to-refresh repeats the same request. A response with resultcode "1" rebuilds the
 * banner list, recreates one dot per banner, sets the notice text and stores the hotline in
 * ServiceConfig. The shared datas list backs the gallery adapter, the dots and the banner click
 * handler, so all three are replaced together from one list.
 */
package com.jalrifen.sddj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.activity.BrowerActivity;
import com.jalrifen.sddj.activity.MainActivity;
import com.jalrifen.sddj.activity.OrganizationListActivity;
import com.jalrifen.sddj.adapter.GalleryAdapter;
import com.jalrifen.sddj.bean.ImgBean;
import com.jalrifen.sddj.customview.CustomHomeGallery;
import com.jalrifen.sddj.customview.RefreshableView;
import com.jalrifen.sddj.util.ServiceConfig;
import com.jalrifen.sddj.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the SwipeRefreshLayout and the RefreshableView refresh listeners; only
 * RefreshableView is registered here, and both onRefresh variants call requestPictures.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,
RefreshableView.RefreshListener{
	
	private RefreshableView swipe;//下拉刷新
	private CustomHomeGallery gallery;
	private TextView  scrollText;//文字
	private GalleryAdapter adapter;
	private ServiceConfig config;
	/**
	 * Current banner items, always replaced as a whole list rather than appended to; the
	 * item-change and click callbacks read it by position.
	 */
	private List<ImgBean>datas;
	/**
	 * Holds one dot ImageView per banner, but only after initDiandian has run; placeholders alone
	 * create no dots.
	 */
	private LinearLayout diandian;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		 // ac must be set first, because config, requestPictures and initDefaultGallery all use
		 // it.
		 ac=(MainActivity) getActivity();
		 config=ServiceConfig.getInstance(ac);
		
		View v=inflater.inflate(R.layout.fragment_home, container, false);
		initViews(v);
		// The request runs asynchronously, so the placeholders set on the next line are what shows
		// until a response arrives.
		requestPictures();
		initDefaultGallery();
		return v;
	}
	
	private void initViews(View v){
		
		swipe=(RefreshableView) v.findViewById(R.id.home_swipe);
		swipe.setRefreshListener(this);
		gallery=(CustomHomeGallery) v.findViewById(R.id.home_gallery);
		scrollText=(TextView) v.findViewById(R.id.home_scrolltext);
		
		v.findViewById(R.id.home_cleaner).setOnClickListener(this);
		v.findViewById(R.id.home_hourly).setOnClickListener(this);
		v.findViewById(R.id.home_nurse).setOnClickListener(this);
		v.findViewById(R.id.home_nurseingforchild).setOnClickListener(this);
		v.findViewById(R.id.home_nurseingforolder).setOnClickListener(this);
		v.findViewById(R.id.home_nursing).setOnClickListener(this);
		
		//教育咨询
		v.findViewById(R.id.home_education).setOnClickListener(this);
		
		//生活服务
		v.findViewById(R.id.home_life).setOnClickListener(this);
		
		diandian=(LinearLayout) v.findViewById(R.id.home_diandian);
		
		// The dots are updated only when the gallery position is inside the current list, so a
		// position from an older, longer list is ignored.
		gallery.setOnItemChanged(new CustomHomeGallery.ItemChange() {
			
			@Override
			public void change(int flag) {
				if(null!=datas){
					
					if(datas.size()>flag){
					
					refreshDianDian(flag);
					}
				}
				
			}
		});
		
	}

	@Override
	public void onClick(View view) {
		
		Intent intent;
		// Each tile maps to a fixed type extra from 0 to 7 for OrganizationListActivity; any other
		// view id does nothing.
		switch (view.getId()) {
		
		case R.id.home_nursing://护理服务机构
			
			intent=new Intent(ac,OrganizationListActivity.class);
			intent.putExtra("type", 0);
			ac.startNewActivity(intent);
			break;
			
		case R.id.home_nurseingforchild://母婴护理
			
			intent=new Intent(ac,OrganizationListActivity.class);
			intent.putExtra("type", 1);
			ac.startNewActivity(intent);
			break;
			
		case R.id.home_nurseingforolder://老年护理
			
			intent=new Intent(ac,OrganizationListActivity.class);
			intent.putExtra("type", 2);
			ac.startNewActivity(intent);
			break;
			
		case R.id.home_hourly://钟点工
			
			intent=new Intent(ac,OrganizationListActivity.class);
			intent.putExtra("type", 3);
			ac.startNewActivity(intent);
			break;
		case R.id.home_cleaner://开荒清洁
			
			intent=new Intent(ac,OrganizationListActivity.class);
			intent.putExtra("type", 4);
			ac.startNewActivity(intent);
			break;
		case R.id.home_nurse://护士
			
			intent=new Intent(ac,OrganizationListActivity.class);
			intent.putExtra("type", 5);
			ac.startNewActivity(intent);
			break;
			
		case R.id.home_education://教育咨询
			
			intent=new Intent(ac,OrganizationListActivity.class);
			intent.putExtra("type", 6);
			ac.startNewActivity(intent);
			break;
			
			
		case R.id.home_life://生活服务
			
			intent=new Intent(ac,OrganizationListActivity.class);
			intent.putExtra("type", 7);
			ac.startNewActivity(intent);
			break;
		}
		
		
	}

	@Override
	public boolean onBackPressed() {
		
		// Returns false without handling the back press.
		return false;
	}
	
	
	/**
	 * Turns the dot at position flag green and every other dot gray. Example: three dots and flag
	 * 1 give gray, green, gray; a flag at or beyond the dot count leaves all of them gray.
	 */
	private void refreshDianDian(int flag){
		
		int count=diandian.getChildCount();
		for(int i=0;i<count;i++){
			
			if(i==flag){
				
				diandian.getChildAt(i).setBackgroundResource(R.drawable.green_point);
			}else{
				diandian.getChildAt(i).setBackgroundResource(R.drawable.gray_point);
			}
			
		}
		
	}
	
	
	private void initDiandian(){
		
		
		// Clearing first keeps repeated refreshes from piling up extra dots.
		diandian.removeAllViews();
		
		for(int i=0;i<datas.size();i++){
			
			ImageView img=new ImageView(ac);
			LinearLayout.LayoutParams lParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			img.setLayoutParams(lParam);
			img.setBackgroundResource(R.drawable.gray_point);
			diandian.addView(img);
			
		}
		// The first dot starts highlighted to match the gallery's first item.
		refreshDianDian(0);
		
	}
	
	

	@Override
	public void onRefresh() {
		
		requestPictures();
	}
	
	private void requestPictures(){
		
		// With no network there is no progress dialog to dismiss; the pull indicator still has to
		// be finished here or it keeps spinning.
		if(!ac.getNetStatement()){
			
			Util.showMsg(ac, "请确保网络通畅");
			swipe.finishRefresh();
			
		}else{
			
			RequestParams params=new RequestParams();
			params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
			params.addQueryStringParameter("username", config.getusername());
			params.addQueryStringParameter("userid", config.getUid());
			
			ac.showProgress();
			ac.httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL+"interface.getIndexEnum.do", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					ac.disMissProgress();
					Util.showMsg(ac, "获取数据失败");
					swipe.finishRefresh();
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					try{
						ac.disMissProgress();
						
						// Every occurrence of the text null becomes an empty JSON string before
						// parsing, so fields sent as JSON null read back as empty strings.
						String t=response.result.replace("null", "\"\"");
						
						JSONObject obj=new JSONObject(t);
						
						// Any other result code leaves the gallery, dots and notice unchanged, but
						// the refresh is still finished below.
						if(obj.getString("resultcode").equals("1")){
							
							datas=new ArrayList<ImgBean>();
							
							JSONArray arr=obj.getJSONArray("guanggao");
							
							for(int i=0;i<arr.length();i++){
								
								JSONObject o=arr.getJSONObject(i);
								
								ImgBean b=new ImgBean();
								// The image URL is a fixed server picture path plus the file name
								// from the response.
								b.imgUrl="http://203.0.113.10:9090/userfile/default/picture/"+o.getString("jiaodian_pic_url");
								b.id=o.getString("jiaodian_id");
								b.name=o.getString("jiaodian_sname");
							
								
								// The title field is kept as the link target that the banner click
								// opens.
								b.gotoUrl=o.getString("jiaodian_pic_title");
								
								datas.add(b);
								
								
							}
							
							if(datas.size()>0){
								
								gallery.cancelTimer();
								
								adapter=new GalleryAdapter(ac.getApplicationContext(), datas);
								gallery.setAdapter(adapter);
								
								
								gallery.setOnItemClick(new CustomHomeGallery.OnItemClick() {
									
									@Override
									public void click(int flag) {
										
										Intent intent=new Intent(ac,BrowerActivity.class);
										
										// A banner opens the browser only when its link is
										// non-empty; the banner name is passed as the page title.
										if(datas.get(flag).gotoUrl!=null && !datas.get(flag).gotoUrl.equals("")){
											
											
											intent.putExtra("url", datas.get(flag).gotoUrl);
											intent.putExtra("title", datas.get(flag).name);
											
											ac.startNewActivity(intent);
										}
										
									}
								});
								
								
							}else{
								// An empty list falls back to three placeholders, so initDiandian
								// below still builds three dots.
								initDefaultGallery();
							}
							
							//初始化底下的点
							
							initDiandian();
							
							//设置滚动的文字
							
							
							scrollText.setText(obj.getString("gonggao"));
							// The hotline from the same response is persisted in ServiceConfig.
							config.setHotTel(obj.getString("hotline"));
							
							
						}
						
						swipe.finishRefresh();
						
						
					}catch(JSONException e){
						
						// The progress dialog was already dismissed at the top of onSuccess, so
						// this path only reports the error and ends the refresh.
						e.printStackTrace();
						Util.showMsg(ac, "获取数据失败");
						swipe.finishRefresh();
						
					}
					
				}
				
			});
			
			
		}
		
	}

	@Override
	public void onRefresh(RefreshableView view) {
		
		requestPictures();
		
	}
	
	/**
	 * Builds three placeholder items that set only gotoUrl, leaving the image and name at
	 * ImgBean's defaults. It changes neither the dots nor the click listener.
	 */
	private void initDefaultGallery(){
		
		datas=new ArrayList<ImgBean>();
		ImgBean b=new ImgBean();
		b.gotoUrl="http://203.0.113.10:9090/userfile/default/picture/";
		datas.add(b);
		
		ImgBean bb=new ImgBean();
		bb.gotoUrl="http://203.0.113.10:9090/userfile/default/picture/";
		datas.add(bb);
		
		ImgBean bbb=new ImgBean();
		bbb.gotoUrl="http://203.0.113.10:9090/userfile/default/picture/";
		datas.add(bbb);
		
		adapter=new GalleryAdapter(ac.getApplicationContext(), datas);
		gallery.setAdapter(adapter);
		
		
	}
	
	

}
