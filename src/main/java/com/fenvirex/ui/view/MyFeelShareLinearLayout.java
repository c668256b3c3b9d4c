/*
 * Passes each size change of this layout, after the normal handling, to the OnResizeListener if
 * one is set.
 */
package com.fenvirex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 心情分享回复界面的根布局：尺寸变化（如软键盘弹出、收起）时通知 OnResizeListener。
 */
public class MyFeelShareLinearLayout extends LinearLayout {

	private OnResizeListener mListener;

	public MyFeelShareLinearLayout(Context context) {
		super(context);
	}

	public MyFeelShareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set the change is ignored. Each setter call replaces any earlier
		// listener.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}

	/**
	 * 布局尺寸变化时回调，参数同 View.onSizeChanged。
	 */
	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}
}
