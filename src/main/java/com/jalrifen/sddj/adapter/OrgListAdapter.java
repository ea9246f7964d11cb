/*
 * Shows OrganizationBean entries as item_org rows with name, times text and rating, and loads each
 * picture asynchronously through xUtils BitmapUtils. The display config is built once in the
 * constructor and substitutes defortimg when a download fails. Rows whose imgUrl equals the
 * server's default path skip the download and show defortimg directly.
 */
package com.jalrifen.sddj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.bean.OrganizationBean;

import java.util.List;

public class OrgListAdapter extends BaseAdapter{
	private List<OrganizationBean> datas;
	private Context con;
	private BitmapUtils utils;
	private BitmapDisplayConfig cc;
	/**
	 * hand is a field rather than a local, so it holds the holder of whichever row getView bound
	 * last; no other method reads it.
	 */
	Handler hand;
	public OrgListAdapter(Context con,List<OrganizationBean> datas){
		this.datas = datas;
		this.con = con;
		utils=new BitmapUtils(con);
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
		
		
		if(v==null){
			hand = new Handler();
			v = LayoutInflater.from(con).inflate(R.layout.item_org, null);
			hand.img = (ImageView) v.findViewById(R.id.item_org_img);
			hand.name = (TextView) v.findViewById(R.id.item_org_name);
			hand.times = (TextView) v.findViewById(R.id.item_org_times);
			hand.pingjia = (RatingBar) v.findViewById(R.id.item_org_progress);
			v.setTag(hand);
		}else{
			hand = (Handler) v.getTag();
		}
		// Every row rebinds its text, rating and image, so a recycled row keeps no data from its
		// previous position. imgUrl must be non-null, because equals is called on it below.
		hand.name.setText(datas.get(i).name);
		hand.times.setText(datas.get(i).times);
		hand.pingjia.setRating(datas.get(i).pingjia);
		// the server's default picture path means "no image"
		if(!datas.get(i).imgUrl.equals("http://203.0.113.1:9090/userfile/default/picture/"))
		utils.display(hand.img,datas.get(i).imgUrl,cc);
		else hand.img.setImageResource(R.drawable.defortimg);
		return v;
	}
	private class Handler{
		ImageView img;
		TextView name,times;
		RatingBar pingjia;
	}
}
