/*
 * Renders ItemBean entries as item_pop rows showing name and num. The row whose index equals the
 * position given at construction is marked selected, so its TextViews can take their
 * selected-state styling. That position is fixed for the adapter's lifetime, a value outside the
 * list marks no row, and ItemBean.isSelected is never consulted.
 */
package com.jalrifen.sddj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrifen.sddj.R;
import com.jalrifen.sddj.bean.ItemBean;

import java.util.List;

public class PopAdapter extends BaseAdapter {

	private List<ItemBean> datas;
	private Context con;
	private int position;//当前选中的position;
	public PopAdapter(Context con,List<ItemBean> datas,int position){
		this.datas = datas;
		this.con = con;
		this.position = position;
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
			v = LayoutInflater.from(con).inflate(R.layout.item_pop, null);
			hand.name = (TextView) v.findViewById(R.id.itempop_name);
			hand.num = (TextView) v.findViewById(R.id.itempop_num);
			v.setTag(hand);
		}else{
			hand = (Handler) v.getTag();
		}
		hand.name.setText(datas.get(i).name);
		hand.num.setText(datas.get(i).num);
		// Both branches set the state explicitly, so a recycled row that was selected before gets
		// cleared.
		if(position == i){
			hand.name.setSelected(true);
			hand.num.setSelected(true);
		}else{
			hand.name.setSelected(false);
			hand.num.setSelected(false);
		}
		return v;
	}
	private class Handler{
		TextView name,num;
	}
}
