/*
 * Places child 0 at x = 0 and the content at mContentLeft, and moves only the content
 * horizontally: by a Scroller animation stepped in computeScroll, or directly while dragging.
 * mScreenState is the target state, while mContentLeft is the live position. onLayout snaps
 * mContentLeft to the state's position only when no animation or drag is running.
 * onInterceptTouchEvent decides when to take a gesture, and onTouchEvent decides on release
 * whether to open or close, by fling speed or by how far the content has moved.
 */
package com.fenvirex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 主界面的侧滑容器：第一个子视图是左侧菜单，第二个是内容。open() 把内容右移露出菜单（状态 1），
 * close(View) 换上给定的内容并滑回（状态 0）。关闭时可从左边缘向右拖开；打开时点击内容区或向左拖动关闭。
 */
public class MainFlipperLayout extends ViewGroup {

	/** 菜单关闭，内容铺满 */
	public static final int SCREEN_STATE_CLOSE = 0;
	/** 菜单打开，内容右移 */
	public static final int SCREEN_STATE_OPEN = 1;

	/**
	 * Length in milliseconds of each open or close animation.
	 */
	private static final int DURATION = 300;
	/** 打开时内容在右侧仍露出的宽度 */
	private static final int CONTENT_VISIBLE_DIP = 60;
	/** 关闭时可开始拖动的左边缘宽度 */
	private static final int EDGE_DIP = 30;
	/** 超过此速度（像素/秒）的甩动直接打开或关闭 */
	private static final int SNAP_VELOCITY = 600;

	private int mScreenState = SCREEN_STATE_CLOSE;
	/** 内容视图当前的左边位置 */
	private int mContentLeft;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging;
	private OnOpenListener mOnOpenListener;

	public MainFlipperLayout(Context context) {
		super(context);
		init();
	}

	public MainFlipperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	private int dip(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private View getContentView() {
		// The last child counts as content, and only when there are at least two children; with a
		// single child nothing moves.
		return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
	}

	/** 打开时内容左边的位置 */
	private int getOpenOffset() {
		// At 1080 px width and density 3, for example, 60dp is 180 px, so the open content starts
		// at 900 px. The result is never negative on narrow views.
		return Math.max(0, getWidth() - dip(CONTENT_VISIBLE_DIP));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Every child is forced to exactly this view's size.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// While an animation or drag is running, a relayout keeps the current position instead of
		// jumping to the end position.
		if (mScroller.isFinished() && !mDragging) {
			mContentLeft = mScreenState == SCREEN_STATE_OPEN ? getOpenOffset() : 0;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = i == 0 ? 0 : mContentLeft;
			child.layout(left, 0, left + width, height);
		}
	}

	/**
	 * 滑开内容，露出菜单；从关闭变为打开时通知 OnOpenListener。
	 */
	public void open() {
		// The listener fires only on a change from closed to open, not when open() is called again
		// on an already open layout.
		boolean wasClosed = mScreenState != SCREEN_STATE_OPEN;
		mScreenState = SCREEN_STATE_OPEN;
		smoothMoveTo(getOpenOffset());
		if (wasClosed && mOnOpenListener != null) {
			mOnOpenListener.onOpen();
		}
	}

	/**
	 * 把 content 换成内容视图（与当前不同时），然后滑回关闭状态。content 为 null 时只关闭。
	 */
	public void close(View content) {
		View old = getContentView();
		if (content != null && content != old) {
			// A view can have only one parent, so it is detached from any previous parent before
			// being added here.
			if (content.getParent() instanceof ViewGroup) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			if (old != null) {
				removeView(old);
			}
			// Added as the last child so that getContentView returns it.
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mScreenState = SCREEN_STATE_CLOSE;
		smoothMoveTo(0);
	}

	/**
	 * @return 0 = 关闭（显示内容），1 = 打开（显示菜单）
	 */
	public int getScreenState() {
		return mScreenState;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOnOpenListener = listener;
	}

	private void smoothMoveTo(int left) {
		// Stopping the running animation first makes the new one start from the current
		// mContentLeft.
		mScroller.forceFinished(true);
		mScroller.startScroll(mContentLeft, 0, left - mContentLeft, 0, DURATION);
		invalidate();
	}

	private void moveContentTo(int left) {
		View content = getContentView();
		if (content != null) {
			// Shifts the content by the difference, so it moves without a new layout pass.
			content.offsetLeftAndRight(left - content.getLeft());
		}
		mContentLeft = left;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			moveContentTo(mScroller.getCurrX());
			// Keeps frames coming until the Scroller reports that it has finished.
			postInvalidate();
		}
	}

	/**
	 * 关闭时只允许从左边缘向右拖，打开时只允许向左拖。
	 */
	private boolean canStartDrag(float dx, float dy) {
		// Requires a mainly horizontal move beyond the touch slop.
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		if (mScreenState == SCREEN_STATE_CLOSE) {
			// At density 3, for example, a swipe must start within 90 px of the left edge.
			return dx > 0 && mDownX < dip(EDGE_DIP);
		}
		return dx < 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// 打开时内容区的触摸全部由本视图处理（点击关闭、拖动）
			return mScreenState == SCREEN_STATE_OPEN && mDownX >= mContentLeft;
		case MotionEvent.ACTION_MOVE:
			if (canStartDrag(ev.getX() - mDownX, ev.getY() - mDownY)) {
				mDragging = true;
				mScroller.forceFinished(true);
				// Resetting mLastX here makes the drag start from this point instead of jumping by
				// the slop distance already travelled.
				mLastX = ev.getX();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			// Obtained lazily for each gesture and recycled on up or cancel.
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = event.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && canStartDrag(x - mDownX, event.getY() - mDownY)) {
				mDragging = true;
				mScroller.forceFinished(true);
			}
			if (mDragging) {
				// Moves by the finger's travel since the last event, clamped to the range 0 to the
				// open offset. From 0, a 40 px move to the right gives 40.
				int left = mContentLeft + (int) (x - mLastX);
				moveContentTo(Math.max(0, Math.min(getOpenOffset(), left)));
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				mDragging = false;
				// A fling to the right faster than 600 px/s opens, and one to the left faster than
				// that closes. A slower release opens only if the content is past half the open
				// offset, for example beyond 450 with an offset of 900.
				if (velocity > SNAP_VELOCITY
						|| (velocity >= -SNAP_VELOCITY && mContentLeft > getOpenOffset() / 2)) {
					open();
				} else {
					close(null);
				}
			} else if (mScreenState == SCREEN_STATE_OPEN && mDownX >= mContentLeft
					&& event.getAction() == MotionEvent.ACTION_UP) {
				// While open, a tap on the visible content strip closes the menu; a cancel does
				// not.
				close(null);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		// Every event is consumed, so the rest of the gesture stays with this view.
		return true;
	}

	/**
	 * 菜单打开时回调。
	 */
	public interface OnOpenListener {
		void onOpen();
	}
}
