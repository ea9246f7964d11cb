/*
 * Message tab: a paged list with pull-to-refresh and load-more, driven by a page counter. Each
 * request first resets the unread count, broadcasts the change and cancels notifications. Page 1
 * replaces the list and adapter while later pages append; when a request fails or is refused, page
 * steps back by one (never below 1) so the next load-more asks for the same page again. An
 * empty-state panel with a reason text is shown for no network, failure or no messages.
 */
package com.jalrifen.sddj.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.activity.MainActivity;
import com.jalrifen.sddj.adapter.MessageAdapter;
import com.jalrifen.sddj.bean.MessageBean;
import com.jalrifen.sddj.customview.CustomListView;
import com.jalrifen.sddj.util.ServiceConfig;
import com.jalrifen.sddj.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment implements View.OnClickListener{
	
	private CustomListView list;
	private List<MessageBean> datas;
	private MessageAdapter adapter;
	/**
	 * Page number sent with the next request; starts at 1, reset by refresh, raised by load-more.
	 */
	private int page=1;
	
	private LinearLayout nulldata;//没有数据
	private TextView nullDataTV;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		 ac=(MainActivity) getActivity();
		
		View v=inflater.inflate(R.layout.fragment_message, container, false);
		initViews(v);
		return v;
		
	}
	
	
	private void initViews(View v){
		
		nulldata=(LinearLayout) v.findViewById(R.id.nulldata_layout);
		nullDataTV=(TextView) v.findViewById(R.id.nulldatatext);
		
		
		list=(CustomListView) v.findViewById(R.id.message_lists);
		
		datas=new ArrayList<MessageBean>();
		
		adapter=new MessageAdapter(ac.getApplicationContext(), datas, 0);
		
		list.setAdapter(adapter);
		list.setLocationGone();
		
		list.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
				// A refresh always starts again from page 1.
				page=1;
				requestMessage();
			}
		});
		
		list.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				
				// The counter is raised before the request and lowered again if the request fails.
				page++;
				requestMessage();
				
				
			}
		});
		
		
		// The first page is requested as soon as the views exist.
		requestMessage();
		
	}

	@Override
	public void onClick(View v) {
		
		// No cases are handled, so clicks routed here do nothing.
		switch (v.getId()) {
		
		}
		
		
	}

	@Override
	public boolean onBackPressed() {
		
		return false;
	}
	
	
	private void requestMessage(){
		
		//取消通知数量
		clearMessageNum();
		
		// The empty-state panel is hidden before every request and shown again only by the
		// outcomes below.
		nulldata.setVisibility(View.GONE);
		
		if(!ac.getNetStatement()){
			
			Util.showMsg(ac, "请确保网络通畅");
			list.onRefreshComplete();
			list.onLoadMoreComplete();
			
			nulldata.setVisibility(View.VISIBLE);
			nullDataTV.setText("无法连接网络");
			// Undoes the load-more increment. Example: a load-more from page 1 sets page to 2, and
			// with no network it goes back to 1.
			if(page>1) page--;
			
		}else{
			
			
			RequestParams params=new RequestParams();
			params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
			params.addQueryStringParameter("userid", ServiceConfig.getInstance(ac).getUid());
			params.addQueryStringParameter("page", ""+page);
			// The page is captured so the callback knows whether this response was for page 1,
			// even if page has changed since.
			final int requestedPage=page;
			
			ac.showProgress();
			ac.httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL+"interface.getSendMessage.do", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					
					ac.disMissProgress();
					
					list.onRefreshComplete();
					list.onLoadMoreComplete();
					
					nulldata.setVisibility(View.VISIBLE);
					nullDataTV.setText("获取数据失败");
					if(page>1) page--;
					
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					
					try{
						
						ac.disMissProgress();
						
						list.onRefreshComplete();
						list.onLoadMoreComplete();
						
						JSONObject obj=new JSONObject(response.result);
						
						// For any result code other than "1", the list keeps its current contents,
						// and the page counter steps back to the last page loaded.
						if(obj.getString("resultcode").equals("1")){
							
							// A page-1 response drops the old items by installing a fresh list and
							// adapter.
							if(requestedPage==1){
								datas=new ArrayList<MessageBean>();
								adapter=new MessageAdapter(ac.getApplicationContext(), datas, 0);
								list.setAdapter(adapter);
							}
							
							JSONArray arr=obj.getJSONArray("message");
							
							if(page!=1){

								arr.length();
							}
							
							for(int i=0;i<arr.length();i++){
								
								JSONObject o=arr.getJSONObject(i);
								
								
								MessageBean bean=new MessageBean();
								bean.time=o.getString("created");
								bean.info=o.getString("content");
								
								datas.add(bean);
								
							}
							adapter.notifyDataSetChanged();
							
							// No items at all hides the load-more footer; items already shown but
							// an empty page marks the end. Example: 20 shown and page 3 returns
							// none, so noDatas is called.
							if(datas.size()==0){
								list.setMoreGone();
							}else if(arr.length()==0){
								list.noDatas();
							}
							
						}else{
							
							
							Util.showNullMsg(ac);
							if(page>1) page--;
							
						}
						
						
						// Also reached when the result code is not "1", so an empty list still
						// shows the no-messages text.
						if(datas.size()==0){
							
							nulldata.setVisibility(View.VISIBLE);
							nullDataTV.setText("还没消息哦");
						}
						
						
					}catch(JSONException e){
						
						// A parse error still stops both list indicators and shows the failure
						// text.
						list.onRefreshComplete();
						list.onLoadMoreComplete();
						
						e.printStackTrace();
						nulldata.setVisibility(View.VISIBLE);
						nullDataTV.setText("获取数据失败");
						if(page>1) page--;
					}
					
					
				}
				
				
			});
			
		}
		
	}
	
	/**
	 * Sets the stored unread count to 0, broadcasts RECEIVERTAG so receivers can update, and
	 * cancels every notification this app has posted.
	 */
	private void clearMessageNum(){
		
		ServiceConfig config=ServiceConfig.getInstance(ac);
		int n=config.getMessageNum();
		
		n=0;
		config.setMessageNum(n);
		
		Intent in = new Intent();  
		in.setAction(ServiceConfig.RECEIVERTAG);
		ac.sendBroadcast(in);
		
		NotificationManager nm=(NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		
		
	}
	

}
