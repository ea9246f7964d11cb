/*
 * Makes a Gallery that moves to the next picture on its own. One Runnable reposts itself every
 * DELAY milliseconds. setAdapter restarts it, and detaching from the window stops it. The
 * constructor takes over the standard selection and click listeners and forwards only the position
 * to two optional callbacks.
 */
package com.jalrifen.sddj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * 首页自动翻页的图片展示
 */
@SuppressWarnings("deprecation")
public class CustomHomeGallery extends Gallery {
	/** 自动翻页的间隔 */
	private static final int DELAY = 4000;
	private ItemChange itemChange;
	private OnItemClick itemClick;

	public interface ItemChange {
		void change(int flag);
	}

	public interface OnItemClick {
		void click(int flag);
	}

	/**
	 * The modulo wraps the last picture back to the first; with 3 items and position 2 selected,
	 * (2 + 1) % 3 = 0. An empty adapter moves nothing, but the timer keeps reposting.
	 */
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (getCount() > 0) {
				setSelection((getSelectedItemPosition() + 1) % getCount(), true);
			}
			postDelayed(this, DELAY);
		}
	};

	public CustomHomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The constructor owns these standard listeners; callers use setOnItemChanged and
		// setOnItemClick, because setting the standard listeners would replace the forwarding.
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (itemChange != null) {
					itemChange.change(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemClick != null) {
					itemClick.click(position);
				}
			}
		});
	}

	public void setOnItemChanged(ItemChange l) {
		itemChange = l;
	}

	public void setOnItemClick(OnItemClick l) {
		itemClick = l;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		// Removing the pending Runnable first means a second setAdapter does not run two timers at
		// once.
		cancelTimer();
		postDelayed(next, DELAY);
	}

	public void cancelTimer() {
		removeCallbacks(next);
	}

	@Override
	protected void onDetachedFromWindow() {
		cancelTimer();
		super.onDetachedFromWindow();
	}
}
