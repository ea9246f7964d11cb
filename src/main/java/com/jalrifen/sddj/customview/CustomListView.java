/*
 * Makes a list with a pull-down header and a load-more footer. onTouchEvent drives the header
 * through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and setHeadState turns each
 * state into text, a spinner and a top padding. The footer loads more when it is tapped or when
 * scrolling stops on it, and isLoading and noMore keep that from repeating. Callers end each round
 * with onRefreshComplete or onLoadMoreComplete, and call noDatas once the data runs out.
 */
package com.jalrifen.sddj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrifen.sddj.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、加载更多的列表。第0项是列表头（下拉刷新与当前地址），最后一项是加载更多。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
	private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;
	/** 手指移动距离与列表头拉出距离之比 */
	private static final int RATIO = 2;

	private View headContent, location, footContent;
	private TextView tips, lastUpdated, address, loadMore;
	private ProgressBar headProgress, footProgress;
	private int headHeight;
	private int state = DONE;
	/**
	 * A negative value means no pull is being tracked; it is set only while the list shows its
	 * first row.
	 */
	private float startY = -1;
	private boolean isLoading, noMore;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private ReflushLocationListener reflushLocationListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public interface ReflushLocationListener {
		void onreflush();
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View head = inflater.inflate(R.layout.head, this, false);
		headContent = head.findViewById(R.id.head_contentLayout);
		tips = (TextView) head.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		headProgress = (ProgressBar) head.findViewById(R.id.head_progressBar);
		location = head.findViewById(R.id.head_location);
		address = (TextView) head.findViewById(R.id.head_address);
		head.findViewById(R.id.head_reflushLocation).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reflushLocationListener != null) {
					reflushLocationListener.onreflush();
				}
			}
		});
		headHeight = getResources().getDimensionPixelSize(R.dimen.refresh_head_height);
		// A negative top padding the size of the header hides the header content until it is
		// pulled out.
		headContent.setPadding(0, -headHeight, 0, 0);
		// The header and the footer are added as non-selectable rows, so data rows start at
		// position 1 and the footer is always the last row.
		addHeaderView(head, null, false);

		View foot = inflater.inflate(R.layout.listfooter_more, this, false);
		footContent = foot.findViewById(R.id.listfooter_content);
		loadMore = (TextView) foot.findViewById(R.id.load_more);
		footProgress = (ProgressBar) foot.findViewById(R.id.pull_to_refresh_progress);
		foot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(foot, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		refreshListener = l;
	}

	public void setOnLoadListener(OnLoadMoreListener l) {
		loadMoreListener = l;
	}

	public void setOnReflushLocationListener(ReflushLocationListener l) {
		reflushLocationListener = l;
	}

	public void setLocation(String text) {
		location.setVisibility(View.VISIBLE);
		address.setText(text);
	}

	public void setLocationGone() {
		location.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press starts a pull only when the header row is the first visible row.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Lets a gesture that began further down the list start a pull once scrolling reaches
			// the header.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0 && state != REFRESHING) {
				// The cast comes before the integer division. With headHeight 100, a 150 px move
				// gives 75, so the state is PULL_TO_REFRESH with padding -25; a 240 px move gives
				// 120, so it is RELEASE_TO_REFRESH with padding 20.
				int pulled = (int) (ev.getY() - startY) / RATIO;
				if (pulled > 0) {
					setHeadState(pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headContent.setPadding(0, pulled - headHeight, 0, 0);
				} else if (state != DONE) {
					setHeadState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Only a release past the header height starts a refresh; a shorter pull folds the
			// header away, and a refresh already running is left alone.
			if (state == RELEASE_TO_REFRESH) {
				setHeadState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				setHeadState(DONE);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeadState(int newState) {
		state = newState;
		headProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case PULL_TO_REFRESH:
			tips.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			tips.setText(R.string.p2refresh_release_refresh);
			break;
		case REFRESHING:
			tips.setText(R.string.p2refresh_doing_head_refresh);
			// Zero padding holds the header fully open while the refresh runs.
			headContent.setPadding(0, 0, 0, 0);
			break;
		default:
			// DONE falls through to here and hides the header again.
			headContent.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}

	public void onRefreshComplete() {
		setHeadState(DONE);
		lastUpdated.setText(getResources().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		// A refresh starts the data over, so the no-more flag is cleared and the footer is shown
		// again before the footer state is reset.
		noMore = false;
		footContent.setVisibility(View.VISIBLE);
		onLoadMoreComplete();
	}

	private void loadMore() {
		// Blocks a second load while one is running, after noDatas, and during a pull refresh.
		if (isLoading || noMore || state == REFRESHING || loadMoreListener == null) {
			return;
		}
		isLoading = true;
		loadMore.setText(R.string.p2refresh_doing_end_refresh);
		footProgress.setVisibility(View.VISIBLE);
		loadMoreListener.onLoadMore();
	}

	public void onLoadMoreComplete() {
		isLoading = false;
		footProgress.setVisibility(View.GONE);
		// Keeps the "no more" text set by noDatas instead of putting back the tap-to-load text.
		if (!noMore) {
			loadMore.setText(R.string.p2refresh_end_click_load_more);
		}
	}

	/** 隐藏加载更多 */
	public void setMoreGone() {
		footContent.setVisibility(View.GONE);
	}

	/** 没有更多数据 */
	public void noDatas() {
		noMore = true;
		loadMore.setText(R.string.p2refresh_end_load_more);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count check needs at least one data row; with only the header and the footer (count
		// 2), reaching the bottom loads nothing.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
