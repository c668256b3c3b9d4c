package com.fenvirex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 可横向滚动的条目带。The code refers only to its listener type: a tapped item view is handed to
 * OnItemClickListener (MoodSelectActivity implements it and calls it itself).
 */
public class MovieLayout extends HorizontalScrollView {

	public MovieLayout(Context context) {
		super(context);
	}

	public MovieLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 条目被点击时回调，参数为被点击的条目视图。
	 */
	public interface OnItemClickListener {
		void onItemClick(View view);
	}
}
