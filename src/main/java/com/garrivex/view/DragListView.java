/*
 * A ListView with a pull-down header and a tap-to-load footer. The header is measured once and
 * hidden by a top padding of minus its height. onTouchEvent turns finger travel into header
 * padding and changes the state only through setState, which also updates the header views.
 * Releasing past the full header height calls onRefresh, and the header stays open until
 * onRefreshComplete. In the same way, footer loading stays locked until onLoadMoreComplete.
 * setOnRefreshListener must be called before any pull or tap, because both call the listener
 * directly.
 */
package com.garrivex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrivex.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、点击底部加载更多的列表
 */
public class DragListView extends ListView {
	private static final int RATIO = 3;// 手指移动距离与头部下拉距离之比
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headHeight;
	private int state = DONE;
	/**
	 * True from the first down or move event seen at the list top until the finger lifts; startY
	 * is the y of that event.
	 */
	private boolean isRecording = false;
	private float startY;

	private TextView loadMoreTv;
	private View loadingLayout;
	/**
	 * isLoadingMore blocks repeated footer taps during a load; isNoMore blocks them until
	 * onLoadMoreComplete(false).
	 */
	private boolean isLoadingMore = false;
	private boolean isNoMore = false;

	private OnRefreshLoadingMoreListener listener;

	public interface OnRefreshLoadingMoreListener {
		void onRefresh();

		void onLoadMore();
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring before layout gives the height needed to hide the header.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);

		View footView = inflater.inflate(R.layout.footer, null);
		loadMoreTv = (TextView) footView.findViewById(R.id.load_more_tv);
		loadingLayout = footView.findViewById(R.id.loading_layout);
		footView.findViewById(R.id.load_more_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoadingMore && !isNoMore) {
					isLoadingMore = true;
					loadMoreTv.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					listener.onLoadMore();
				}
			}
		});
		addFooterView(footView, null, false);
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Recording also starts on a move, so a drag that began lower down still arms once the
			// list reaches its top.
			if (!isRecording && getFirstVisiblePosition() == 0) {
				isRecording = true;
				startY = ev.getY();
			}
			if (isRecording && state != REFRESHING && ev.getAction() == MotionEvent.ACTION_MOVE) {
				// With a 60px header, a 240px drag gives an offset of 80; that passes 60, so it
				// shows release, and the padding becomes 20.
				int offset = (int) (ev.getY() - startY) / RATIO;
				if (offset > 0) {
					setState(offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, offset - headHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting in PULL_TO_REFRESH closes the header without a refresh; REFRESHING is left
			// as it is.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				listener.onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
			}
			isRecording = false;
			break;
		}
		// The event always reaches ListView, so the list still scrolls during the pull.
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			arrowImageView.setRotation(0);
			tipsTextView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setRotation(180);
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			headProgressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headHeight, 0, 0);
			arrowImageView.setRotation(0);
			arrowImageView.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

	public void onRefreshComplete() {
		setState(DONE);
		lastUpdatedTextView.setText("最近更新："
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
	}

	/**
	 * isNoMore true shows "没有更多了" and stops further loading; false offers "加载更多" again.
	 */
	public void onLoadMoreComplete(boolean isNoMore) {
		this.isNoMore = isNoMore;
		isLoadingMore = false;
		loadingLayout.setVisibility(View.GONE);
		loadMoreTv.setVisibility(View.VISIBLE);
		loadMoreTv.setText(isNoMore ? "没有更多了" : "加载更多");
	}
}
