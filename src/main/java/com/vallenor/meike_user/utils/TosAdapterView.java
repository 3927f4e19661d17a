/*
 * Lays out every adapter row as a vertical child and tracks one selected position. setAdapter and
 * data changes rebuild the children through fill, which clamps the selection into range.
 * setSelection stores the position, calls the subclass hook and posts one notice to the listener.
 */
package com.vallenor.meike_user.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A vertical list of an adapter's rows with one selected row. Each row is a child tagged with
 * its index; a change of selection is told to the listener after the change, as AdapterView
 * does.
 */
public class TosAdapterView<T extends Adapter> extends LinearLayout {

	public interface OnItemSelectedListener {
		void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TosAdapterView<?> parent);
	}

	protected T adapter;
	protected int selected = -1;
	/**
	 * The last position reported, so a repost for an unchanged selection calls no listener;
	 * resetting it to -1 in setAdapter makes the next notice fire.
	 */
	private int notified = -1;
	private OnItemSelectedListener listener;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};
	private final Runnable notify = new Runnable() {
		public void run() {
			if (listener == null || selected == notified) {
				return;
			}
			notified = selected;
			if (selected < 0) {
				listener.onNothingSelected(TosAdapterView.this);
			} else {
				listener.onItemSelected(TosAdapterView.this, getSelectedView(), selected, adapter.getItemId(selected));
			}
		}
	};

	public TosAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(T adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		notified = -1;
		selected = -1;
		fill();
	}

	private void fill() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, this);
			row.setTag(i);
			addView(row);
		}
		// Clamps the selection into the rows: 30 with 28 rows becomes 27, and an empty adapter
		// gives -1, which is reported as nothing selected.
		setSelection(Math.min(Math.max(selected, 0), adapter.getCount() - 1), false);
	}

	public void setSelection(int position, boolean animate) {
		selected = position;
		onSelectionChanged();
		// Removing first collapses several changes in one frame into a single notice carrying the
		// latest position.
		removeCallbacks(notify);
		post(notify);
	}

	protected void onSelectionChanged() {
	}

	public View getSelectedView() {
		// The child index equals the position because fill adds rows in adapter order.
		return selected < 0 ? null : getChildAt(selected);
	}

	public int getSelectedItemPosition() {
		return selected;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}
}
