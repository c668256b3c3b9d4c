/*
 * Draws a standard SeekBar turned a quarter turn, so progress grows from bottom to top. Measuring
 * and resizing swap width and height before they reach the superclass, and onDraw rotates the
 * canvas, so the inherited drawing still works in its horizontal frame. Touches never reach the
 * superclass: onTouchEvent turns each point into a progress value through trackTouch and reports
 * start and stop itself. Progress changes reach the nested listener through the forwarding
 * listener installed by init.
 */
package com.fenvirex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的 SeekBar：把横向的 SeekBar 旋转 -90 度绘制，进度自下而上增加。拖动开始、进度变化和拖动结束
 * 通过本类自己的 OnSeekBarChangeListener 报告（参数为 VerticalSeekBar）。
 */
public class VerticalSeekBar extends SeekBar {

	/**
	 * Receives the changes forwarded by init and the start and stop reports from onTouchEvent;
	 * while null, nothing is reported.
	 */
	private OnSeekBarChangeListener mOnSeekBarChangeListener;
	/** 触摸改变进度期间为 true，使 onProgressChanged 的 fromUser 为 true */
	private boolean mFromTouch;

	public VerticalSeekBar(Context context) {
		super(context);
		init();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 进度变化（包括 setProgress）由父类的监听转给本类的监听。
	 */
	private void init() {
		// Start and stop stay empty because onTouchEvent reports them; only progress changes come
		// through this path.
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mOnSeekBarChangeListener != null) {
					mOnSeekBarChangeListener.onProgressChanged(VerticalSeekBar.this, progress,
							fromUser || mFromTouch);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * This setter takes the nested interface, so it is an overload; the forwarding listener
	 * installed by init stays in place.
	 */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mOnSeekBarChangeListener = listener;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The specs are passed swapped, so the superclass measures a horizontal bar; the next line
		// turns its result upright again.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Rotating by -90 degrees and then shifting by the view height moves the bar's left end to
		// the bottom edge.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	/**
	 * 父类按自身宽度定位滑块，竖放时宽高对调，所以改进度后按旋转后的尺寸重新定位。
	 */
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Passing the current size makes the superclass lay itself out again in the swapped frame.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			setPressed(false);
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel ends tracking without moving the progress.
			setPressed(false);
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}

	/**
	 * 按触点离底部的距离设置进度；旋转后原来的左右内边距在下、上两端。
	 */
	private void trackTouch(MotionEvent event) {
		// Example: height 200 with padding 10 on each side gives 180 usable pixels; a touch at y
		// 100 is 90 above the bottom, so a max of 100 gives progress 50.
		int available = getHeight() - getPaddingLeft() - getPaddingRight();
		float fromBottom = getHeight() - getPaddingLeft() - event.getY();
		int progress;
		if (available <= 0 || fromBottom <= 0) {
			progress = 0;
		} else if (fromBottom >= available) {
			progress = getMax();
		} else {
			progress = Math.round(getMax() * fromBottom / available);
		}
		// The flag makes the forwarded onProgressChanged report fromUser as true for this
		// programmatic setProgress.
		mFromTouch = true;
		setProgress(progress);
		mFromTouch = false;
	}

	/**
	 * 与 SeekBar.OnSeekBarChangeListener 相同，只是参数为 VerticalSeekBar。
	 */
	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar verticalSeekBar);

		void onStopTrackingTouch(VerticalSeekBar verticalSeekBar);
	}
}
