/*
 * Makes a vertical layout with a hidden header at index 0 and the content as its second child.
 * onInterceptTouchEvent takes over a downward drag only while the content cannot scroll up.
 * onTouchEvent then moves the header's top margin with half the finger's travel. A release past
 * the header height enters the refreshing state and calls the listener. Touches are ignored until
 * finishRefresh is called.
 */
package com.jalrifen.sddj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrifen.sddj.R;

/**
 * 下拉刷新的布局：内容在顶部时向下拉出列表头，超过列表头高度松开即刷新。
 */
public class RefreshableView extends LinearLayout {
	private static final int RATIO = 2;
	private View header;
	private TextView hint;
	private int headHeight, touchSlop;
	private float startY;
	private boolean pulling, refreshing;
	private RefreshListener refreshListener;

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, this, false);
		hint = (TextView) header.findViewById(R.id.refresh_hint);
		headHeight = getResources().getDimensionPixelSize(R.dimen.refresh_head_height);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Index 0 puts the header before any content from the layout file, so contentAtTop checks
		// the child at index 1.
		addView(header, 0);
		setHeaderTop(-headHeight);
	}

	public void setRefreshListener(RefreshListener l) {
		refreshListener = l;
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = top;
		header.setLayoutParams(lp);
	}

	/** 内容已在顶部 */
	private boolean contentAtTop() {
		// With no content child there is nothing to scroll, so a pull is allowed.
		return getChildCount() < 2 || !getChildAt(1).canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			// The drag must first pass the touch slop, so small moves and taps still reach the
			// content. While refreshing, pulling keeps the false value set at ACTION_DOWN.
			pulling = ev.getY() - startY > touchSlop && contentAtTop();
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			// Returning false while refreshing drops the gesture until finishRefresh clears the
			// flag.
			return false;
		}
		// startY comes from the ACTION_DOWN seen in onInterceptTouchEvent, so the distance counts
		// from where the finger first went down.
		int pulled = (int) (ev.getY() - startY) / RATIO;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// With headHeight 100, a 260 px drag gives a pull of 130 and a top margin of 30; an
			// upward drag is clamped to 0, so the margin stays at -100.
			setHeaderTop(Math.max(pulled, 0) - headHeight);
			hint.setText(pulled >= headHeight ? R.string.p2refresh_release_refresh
					: R.string.p2refresh_pull_to_refresh);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (pulled >= headHeight) {
				// Stays true until finishRefresh, so the listener must call it or the layout
				// ignores every later touch.
				refreshing = true;
				setHeaderTop(0);
				hint.setText(R.string.p2refresh_doing_head_refresh);
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else {
				setHeaderTop(-headHeight);
			}
			return true;
		default:
			return true;
		}
	}

	/** 刷新结束，收起列表头 */
	public void finishRefresh() {
		refreshing = false;
		setHeaderTop(-headHeight);
	}
}
