/*
 * Binds OrderBean entries to order-management rows and wires each row's buttons to the owning
 * ManageOrderActivity. The cancel, comment and complaint controls are shown, enabled or greyed out
 * according to the bean's flags. A status image marks finished or cancelled orders. Because rows
 * are recycled through a ViewHolder, every getView call sets visibility, background and click
 * listener again. Each listener captures the final position, so its handler acts on the order
 * currently bound to that row.
 */
package com.jalrifen.sddj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrifen.sddj.R;
import com.jalrifen.sddj.activity.ManageOrderActivity;
import com.jalrifen.sddj.activity.OrderInfoActivity;
import com.jalrifen.sddj.bean.OrderBean;
import com.jalrifen.sddj.util.ServiceConfig;

import java.util.List;

public class ManageOrderAdapter extends BaseAdapter {
	private List<OrderBean> datas;
	private Context con;
	/**
	 * Receives the cancel, comment and complaint callbacks, together with the order's position and
	 * id where the call takes them.
	 */
	private ManageOrderActivity ac;

	public ManageOrderAdapter(Context con, List<OrderBean> datas,
			ManageOrderActivity ac) {
		this.datas = datas;
		this.con = con;
		this.ac = ac;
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
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(con).inflate(R.layout.item_manageorder,
					null);
			holder.serviceName = (TextView) v
					.findViewById(R.id.itemmanager_servicename);
			holder.id = (TextView) v.findViewById(R.id.itemmanager_code);
			holder.time = (TextView) v.findViewById(R.id.itemmanager_time);
			holder.username = (TextView) v
					.findViewById(R.id.itemmanager_username);
			holder.tag = (TextView) v.findViewById(R.id.itemmanager_tag);
			holder.companyName = (TextView) v
					.findViewById(R.id.itemmanager_companyname);
			holder.name = (TextView) v.findViewById(R.id.itemmanager_peoplename);
			holder.cancel = (TextView) v.findViewById(R.id.itemmanager_cancel);
			holder.comment = (Button) v.findViewById(R.id.itemmanager_comment);
			holder.complaint = (Button) v
					.findViewById(R.id.itemmanager_complain);
			holder.finishTag = (ImageView) v
					.findViewById(R.id.itemmanager_tagimg);
			holder.orderinfo = (Button) v
					.findViewById(R.id.itemmanager_orderinfo);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.serviceName.setText(datas.get(position).serviceName + "服务");
		holder.time.setText(datas.get(position).time);
		holder.id.setText(datas.get(position).id);
		holder.tag.setText(datas.get(position).tag);
		holder.username.setText(datas.get(position).username);
		// An empty company or person name is shown as the placeholder "暂无" rather than as a blank
		// field.
		if (!datas.get(position).companyName.equals("")) {
			holder.companyName.setText(datas.get(position).companyName);
		} else {
			holder.companyName.setText("暂无");
		}
		if (!datas.get(position).name.equals("")) {
			holder.name.setText(datas.get(position).name);
		} else {
			holder.name.setText("暂无");
		}

		if (datas.get(position).canCancel) {
			holder.cancel.setVisibility(View.VISIBLE);
			holder.cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ac.showCancel(position, datas.get(position).id);
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the cancel slot's space, so the row layout does not
			// shift.
			holder.cancel.setVisibility(View.INVISIBLE);
		}

		holder.orderinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(con, OrderInfoActivity.class);
				in.putExtra("id", datas.get(position).id);
				// The new-task flag lets the start work even when con is not an Activity context.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				con.startActivity(in);
			}
		});

		// A disabled comment button gets the dark background; an enabled one gets the comment
		// background and a listener that passes position and id to showComment.
		if (!datas.get(position).canComment) {
			holder.comment.setClickable(false);
			holder.comment.setBackgroundDrawable(con.getResources()
					.getDrawable(R.drawable.btn_dark));
		} else {
			holder.comment.setClickable(true);
			holder.comment.setBackgroundResource(R.drawable.btn_comment);
			holder.comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ac.showComment(position, datas.get(position).id);
				}
			});
		}

		// Finished orders show the finished stamp and have complaint disabled whatever canComplain
		// says.
		if (datas.get(position).isFinished) {
			holder.finishTag.setVisibility(View.VISIBLE);
			holder.finishTag.setImageResource(R.drawable.orderfinished);
			holder.complaint.setClickable(false);
			holder.complaint.setBackgroundDrawable(con.getResources()
					.getDrawable(R.drawable.btn_dark));
		} else {
			holder.finishTag.setVisibility(View.GONE);
			// Among unfinished orders, a tagId equal to ServiceConfig.TAGID[2] shows the cancelled
			// stamp; any other tag hides it.
			if (datas.get(position).tagId.equals(ServiceConfig.TAGID[2])) {
				holder.finishTag.setVisibility(View.VISIBLE);
				holder.finishTag.setImageResource(R.drawable.ordercancel);
			} else {
				holder.finishTag.setVisibility(View.GONE);
			}

			// Complaint is enabled only for unfinished orders that allow it, with a listener that
			// passes the order id to showComplaint.
			if (datas.get(position).canComplain) {

				holder.complaint.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ac.showComplaint(datas.get(position).id);
					}
				});
				holder.complaint.setBackgroundResource(R.drawable.btn_complaint);
				holder.complaint.setClickable(true);
			} else {
				holder.complaint.setClickable(false);
				holder.complaint.setBackgroundDrawable(con.getResources()
						.getDrawable(R.drawable.btn_dark));
			}

		}

		return v;
	}

	private class ViewHolder {
		TextView serviceName;
		TextView id;
		TextView time;
		TextView username;
		TextView tag;
		TextView companyName;
		TextView name;
		TextView cancel;
		Button comment;
		Button complaint;
		ImageView finishTag;
		Button orderinfo;
	}

}
