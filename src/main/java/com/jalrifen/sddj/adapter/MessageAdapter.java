/*
 * Turns a list of MessageBean entries into item_message rows, keeping each row's view lookups in a
 * holder stored as its view tag. A type of 1 switches on a timeline look: the first row gets
 * darkcircle1, every later row gets darkcircle, and the time label gets the datebg1 background.
 */
package com.jalrifen.sddj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrifen.sddj.R;
import com.jalrifen.sddj.bean.MessageBean;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private List<MessageBean> datas;
	private Context con;
	private int type;

	public MessageAdapter(Context con,List<MessageBean> datas,int type){
		this.datas = datas;
		this.con = con;
		this.type = type;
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
		// A recycled view already carries its holder, so findViewById runs only once for each row
		// view that is created.
		if(v==null){
			hand = new Handler();
			v = LayoutInflater.from(con).inflate(R.layout.item_message, null);
			hand.time = (TextView) v.findViewById(R.id.itemmessage_time);
			hand.info = (TextView) v.findViewById(R.id.itemmessage_info);
			hand.img = (ImageView) v.findViewById(R.id.itemmessage_img);
			v.setTag(hand);
		}else{
			hand = (Handler) v.getTag();
		}
		hand.time.setText(datas.get(i).time);
		hand.info.setText(datas.get(i).info);
		// Only type 1 sets img and the time background. Type is fixed for the adapter's lifetime,
		// so every row of one adapter takes the same branch.
		if(type == 1){
			if(i == 0){
				hand.img.setImageResource(R.drawable.darkcircle1);
			}else{
				hand.img.setImageResource(R.drawable.darkcircle);
			}
			hand.time.setBackgroundResource(R.drawable.datebg1);
		}
		return v;
	}
	private class Handler{
		TextView time,info;
		ImageView img;
	}
}
