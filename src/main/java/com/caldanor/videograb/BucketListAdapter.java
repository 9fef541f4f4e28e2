package com.caldanor.videograb;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Adapter for a ListView whose rows each hold a bucket of elements side by side: as many as fit
 * across the screen once enableAutoMeasure was called, else one. Subclasses build each element's
 * view in getBucketElement, given the element's index in the whole list.
 */
public abstract class BucketListAdapter<T> extends BaseAdapter {

	protected Activity mActivity;
	protected List<T> elements;
	private int bucketSize = 1;

	public BucketListAdapter(Activity ctx, List<T> elements) {
		mActivity = ctx;
		this.elements = elements;
	}

	/**
	 * Puts as many elements in a row as fit across the screen at the given minimum width in dp.
	 * Example: a 411 dp wide screen and 150 dp give two elements a row.
	 */
	public void enableAutoMeasure(float minElementWidth) {
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		bucketSize = Math.max(1, (int) (metrics.widthPixels / metrics.density / minElementWidth));
		notifyDataSetChanged();
	}

	protected abstract View getBucketElement(int position, T item, View convertView);

	@Override
	public int getCount() {
		return (elements.size() + bucketSize - 1) / bucketSize;
	}

	@Override
	public Object getItem(int position) {
		return elements.subList(position * bucketSize,
				Math.min(elements.size(), (position + 1) * bucketSize));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row's children are handed back to getBucketElement for reuse. Each element takes one
	 * column of the row, so a last row that is not full leaves its spare columns empty.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(mActivity);
			row.setOrientation(LinearLayout.HORIZONTAL);
		}
		row.setWeightSum(bucketSize);
		for (int i = 0; i < bucketSize; i++) {
			int index = position * bucketSize + i;
			View old = i < row.getChildCount() ? row.getChildAt(i) : null;
			if (index >= elements.size()) {
				if (old != null) {
					old.setVisibility(View.INVISIBLE);
				}
				continue;
			}
			View element = getBucketElement(index, elements.get(index), old);
			if (element != old) {
				if (old != null) {
					row.removeViewAt(i);
				}
				row.addView(element, i, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			element.setVisibility(View.VISIBLE);
		}
		return row;
	}
}
