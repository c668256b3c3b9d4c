package com.fenvirex.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 设置ListView/GridView的高度为全部子项之和（嵌在ScrollView中时使用），以及设置ImageView的宽高。
 */
public class SetViewHeight {

	/**
	 * Sets the list's height to its rows, measured unconstrained, plus the dividers between
	 * them and the list's vertical padding. Does nothing without an adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		setHeight(listView, totalHeight, adapter.getCount());
	}

	/**
	 * Like setListViewHeightBasedOnChildren, but each row is measured at the list's width (the
	 * screen width before the list is laid out), so rows whose text wraps count at their full
	 * height.
	 */
	public static void setListViewHeightBasedOnChildren2(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth();
		if (width <= 0) {
			width = listView.getResources().getDisplayMetrics().widthPixels;
		}
		width -= listView.getPaddingLeft() + listView.getPaddingRight();
		int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0),
				View.MeasureSpec.EXACTLY);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec,
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		setHeight(listView, totalHeight, adapter.getCount());
	}

	private static void setHeight(ListView listView, int rowsHeight, int count) {
		int dividers = count > 0 ? listView.getDividerHeight() * (count - 1) : 0;
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = rowsHeight + dividers + listView.getPaddingTop()
				+ listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}

	/**
	 * Sets the grid's height to its rows (the first cell of each row measured unconstrained)
	 * plus the vertical spacing between rows and its vertical padding. A column count that is
	 * not known yet (auto-fit before layout) counts as one column.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = gridView.getNumColumns();
		if (columns <= 0) {
			columns = 1;
		}
		int count = adapter.getCount();
		int rows = (count + columns - 1) / columns;
		int totalHeight = 0;
		for (int i = 0; i < rows; i++) {
			View item = adapter.getView(i * columns, null, gridView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		if (rows > 1) {
			totalHeight += gridView.getVerticalSpacing() * (rows - 1);
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}

	/**
	 * Sets the image view's layout width and height in pixels.
	 */
	public static void setImageViewFillWidth(ImageView imageView, int width, int height) {
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		imageView.setLayoutParams(params);
	}
}
