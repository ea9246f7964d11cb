/*
 * Feeds an image gallery in which each row is a single ImageView whose picture BitmapUtils loads
 * from the ImgBean URL at that position. The fallback image shown when a load fails rotates
 * through three drawables by position.
 */
package com.jalrifen.sddj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.bean.ImgBean;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private List<ImgBean> list;
	protected Context con;
	private BitmapUtils utils;
	private BitmapDisplayConfig cc;

	public GalleryAdapter(Context context, List<ImgBean> list) {
		this.con = context;
		this.list = list;
		utils = new BitmapUtils(con);
		cc = new BitmapDisplayConfig();
		cc.setLoadFailedDrawable(con.getResources().getDrawable(
				R.drawable.mainimg));
	}

	/**
	 * Sets only the context; the list and BitmapUtils are left unset by this constructor.
	 */
	public GalleryAdapter(Context context) {
		this.con = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(con).inflate(R.layout.gellery_item, null);
			holder.img = (ImageView) v.findViewById(R.id.gellery_item_img);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// A fresh config per call gives each row its own failure drawable: position 0 gets
		// mainimg, 1 orgdefaultimg, 2 gallerybg, and 3 starts over with mainimg.
		BitmapDisplayConfig aa = new BitmapDisplayConfig();

		if (position % 3 == 0) {
			aa.setLoadFailedDrawable(con.getResources().getDrawable(
					R.drawable.mainimg));
		} else if (position % 3 == 1) {
			aa.setLoadFailedDrawable(con.getResources().getDrawable(
					R.drawable.orgdefaultimg));
		} else {
			aa.setLoadFailedDrawable(con.getResources().getDrawable(
					R.drawable.gallerybg));
		}
		utils.display(holder.img, list.get(position).imgUrl, aa);
		return v;
	}

	public class ViewHolder {
		ImageView img;
	}

}
