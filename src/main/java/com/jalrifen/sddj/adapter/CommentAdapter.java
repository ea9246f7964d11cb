/*
 * Binds CommentBean entries to comment rows showing nickname, avatar, star rating, time and text.
 * Row views are reused through a ViewHolder stored as the view's tag, so each getView call resets
 * every field. The type given to the constructor picks which of two rating bars in the layout is
 * used. Avatars either come from a bundled picture chosen by sex or are loaded by BitmapUtils and
 * given rounded corners.
 */
package com.jalrifen.sddj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.bean.CommentBean;
import com.jalrifen.sddj.util.Util;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private List<CommentBean> datas;
	private Context con;
	private BitmapUtils utils;
	/**
	 * Reassigned on every getView call and shared by all rows instead of being a local per call.
	 */
	ViewHolder holder;
	/**
	 * A value of 1 selects the second rating bar in the layout; any other value keeps the first.
	 */
	private int type;

	public CommentAdapter(Context con, List<CommentBean> datas, int typeid) {
		this.datas = datas;
		this.con = con;
		utils = new BitmapUtils(con);
		type = typeid;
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
	public View getView(final int i, View v, ViewGroup parent) {
		if (v == null) {
			holder = new CommentAdapter.ViewHolder();
			v = LayoutInflater.from(con).inflate(R.layout.item_comment, null);
			// The bar is chosen only when a row is inflated, so a recycled view keeps it; this
			// holds because type is fixed for the adapter's life.
			if (type == 1) {
				holder.code = (RatingBar) v
						.findViewById(R.id.item_comment_code2);
				holder.code.setVisibility(View.VISIBLE);
				v.findViewById(R.id.item_comment_code)
						.setVisibility(View.GONE);
			} else {
				holder.code = (RatingBar) v.findViewById(R.id.item_comment_code);
			}

			holder.comment = (TextView) v
					.findViewById(R.id.item_comment_comment);
			holder.img = (ImageView) v.findViewById(R.id.item_comment_img);
			holder.nicename = (TextView) v
					.findViewById(R.id.item_comment_nicename);

			holder.time = (TextView) v.findViewById(R.id.item_comment_time);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Cleared first so that a recycled row does not keep the previous nickname when this
		// comment's nickname is empty.
		holder.nicename.setText("");
		if (!datas.get(i).nicename.equals("")) {
			holder.nicename.setText(datas.get(i).nicename);
		}
		String imgUrl = datas.get(i).imgUrl;
		// An empty URL or the server's default picture path falls back to a local avatar:
		// memberpic1 when sex is "男", memberpic2 otherwise.
		if (imgUrl.equals("")
				|| imgUrl
						.equals("http://203.0.113.10:9090/userfile/default/picture/")) {
			if (datas.get(i).sex.equals("男")) {
				holder.img.setImageResource(R.drawable.memberpic1);
			} else {
				holder.img.setImageResource(R.drawable.memberpic2);
			}
		} else {
			// Keep this row's image view; the shared holder may point to another row when loading ends
			final ImageView rowImg = holder.img;
			utils.display(holder.img, imgUrl,
					new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadCompleted(View paramT,
								String paramString, Bitmap bitmap,
								BitmapDisplayConfig paramBitmapDisplayConfig,
								BitmapLoadFrom paramBitmapLoadFrom) {
							// The loaded bitmap is shown with rounded corners instead of as
							// delivered.
							rowImg.setImageBitmap(Util
									.getRoundedCornerBitmap(bitmap));

						}

						@Override
						public void onLoadFailed(View paramT,
								String paramString, Drawable paramDrawable) {
							rowImg
									.setImageResource(R.drawable.memberpic2);
						}

					});
		}
		holder.code.setRating(datas.get(i).code);
		holder.time.setText(datas.get(i).time);
		holder.comment.setText(datas.get(i).comment);
		return v;
	}

	private class ViewHolder {
		ImageView img;
		TextView nicename;
		TextView time;
		TextView comment;
		RatingBar code;
	}

}
