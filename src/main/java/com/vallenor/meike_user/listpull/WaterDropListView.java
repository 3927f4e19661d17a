/*
 * The header's top padding follows half the finger's travel while the list is at its top; lifting
 * past 60 pixels of that padding sets refreshing and calls onRefresh, and the header stays open
 * until stopRefresh. Loading more runs from a tap on the footer and holds loading until
 * stopLoadMore, so each request fires once until the owner calls the matching stop method.
 */
package com.vallenor.meike_user.listpull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenor.meike_user.R;

/**
 * A list that refreshes when pulled down past its header and loads more from its footer.
 */
public class WaterDropListView extends ListView {

	public interface IWaterDropListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Compared with the halved pull, so the finger must travel more than 120 pixels.
	 */
	private static final int PULL_TO_REFRESH = 60;
	private IWaterDropListViewListener listener;
	private View header, footer;
	private TextView headerTips, footerHint;
	/**
	 * -1 while no gesture is in progress; reset when one ends.
	 */
	private float downY = -1;
	private boolean refreshing, loading, pullLoad, pullRefresh = true;

	public WaterDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.waterdroplistview_header, null);
		headerTips = (TextView) header.findViewById(R.id.head_tipsTextView);
		// Added as not selectable, so taps on it are not treated as item clicks.
		addHeaderView(header, null, false);
		setHeader(0);
		footer = LayoutInflater.from(context).inflate(R.layout.waterdroplistview_footer, null);
		footerHint = (TextView) footer.findViewById(R.id.waterdroplistview_footer_hint_textview);
		footer.findViewById(R.id.waterdroplistview_footer_content).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setPullLoadEnable(true);
	}

	public void setWaterDropListViewListener(IWaterDropListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footer.findViewById(R.id.waterdroplistview_footer_content).setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeader(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText(R.string.listfooterview_normal);
	}

	private void startLoadMore() {
		if (pullLoad && !loading && listener != null) {
			loading = true;
			footerHint.setText(R.string.listfooterview_ready);
			listener.onLoadMore();
		}
	}

	private void setHeader(int height) {
		header.setPadding(0, height, 0, 0);
		headerTips.setVisibility(height > 0 ? VISIBLE : GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Halved so the header grows at half the finger's speed; e.g. a 150-pixel drag gives
			// padding 75, above 60, so the tip switches to its release text.
			float pulled = (ev.getRawY() - downY) / 2;
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && pulled > 0) {
				setHeader((int) pulled);
				headerTips.setText(pulled > PULL_TO_REFRESH ? "松开刷新" : "下拉刷新");
			}
			break;
		// Any action besides down and move, such as up or cancel, ends the gesture.
		default:
			// Measured again from this event, so the same 60 cut-off decides the refresh.
			boolean refresh = pullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (ev.getRawY() - downY) / 2 > PULL_TO_REFRESH;
			downY = -1;
			if (refresh && listener != null) {
				refreshing = true;
				headerTips.setText("正在刷新...");
				listener.onRefresh();
			} else if (!refreshing) {
				// Reached only when no refresh runs; during a refresh the header stays open until
				// stopRefresh.
				setHeader(0);
			}
			break;
		}
		// Every event also goes to ListView, so the list still scrolls during a pull.
		return super.onTouchEvent(ev);
	}
}
