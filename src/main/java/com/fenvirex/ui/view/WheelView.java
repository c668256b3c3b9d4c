/*
 * Shows a vertical wheel of adapter items with the current one in the middle. Touches go through a
 * GestureDetector: a drag moves scrollOffset directly, and a fling drives a Scroller whose steps
 * computeScroll feeds into doScroll. doScroll keeps currentItem on the item nearest the middle.
 * finishScrolling then eases the remaining offset back to zero with a second Scroller run. Changes
 * of currentItem go to the changing listeners, and each scroll's start and end are reported once
 * to the scrolling listeners.
 */
package com.fenvirex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.fenvirex.ui.adapter.WheelAdapter;
import com.fenvirex.util.OnWheelChangedListener;
import com.fenvirex.util.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing the items of a WheelAdapter, the current one in the middle. It is
 * dragged or flung by touch and always comes to rest on an item; changes of the current item
 * go to OnWheelChangedListener, start and end of a scroll to OnWheelScrollListener.
 */
public class WheelView extends View {

	/**
	 * One middle slot plus two items above and two below; this sets the measured height.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int TEXT_SIZE_SP = 18;
	private static final int JUSTIFY_DURATION = 300;
	/**
	 * Bounds the fling in both directions, so in practice only the first or last item stops it.
	 */
	private static final int FLING_RANGE = 0x7FFFFFF;

	private WheelAdapter adapter;
	private int currentItem;
	/** How far the items are moved up from resting on currentItem, in pixels. */
	private float scrollOffset;
	/**
	 * Last Scroller position applied; computeScroll turns the difference into a pixel step, so
	 * each Scroller run must start at 0 with this set to 0.
	 */
	private int lastScrollY;
	/**
	 * Set once per scroll so that the start and end reports each go out only once.
	 */
	private boolean isScrolling;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int itemHeight;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity;
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.parseColor("#3F7FBF"));
		linePaint.setStrokeWidth(2);
		// With scaledDensity 2, a text size of 36 pixels gives rows 72 pixels high and a measured
		// height of 360 plus padding.
		itemHeight = (int) (textSize * 2);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Catching a running fling or settle stops it where it is.
				scroller.forceFinished(true);
				startScrolling();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A finger moving up gives a positive distance, which moves the items up toward
				// later items.
				doScroll(distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Velocity is negated so that an upward fling moves the items up, the same way a
				// drag does.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -FLING_RANGE, FLING_RANGE);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Resets the position without notifying the changing listeners.
		currentItem = 0;
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves straight to index (kept in range) and tells the changing listeners. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// For example, with 11 items, index 15 becomes 10 and -2 becomes 0.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		scroller.forceFinished(true);
		scrollOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without an adapter, room is made for two characters; the extra two widths of "0" leave
		// side margins.
		int length = adapter == null ? 2 : adapter.getMaximumLength();
		int width = (int) (textPaint.measureText("0") * (length + 2))
				+ getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		// Draws three items on each side of the current one, one more than fit, so items sliding
		// in are already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int k = -half; k <= half; k++) {
			String text = adapter.getItem(currentItem + k);
			// Items for which the adapter gives null are skipped.
			if (text == null) {
				continue;
			}
			float y = centerY + k * itemHeight - scrollOffset;
			// Example with rows of 72: at an offset of 20, the current item sits 20 above the
			// middle and still takes the dark colour, while its neighbour sits 52 below the middle
			// and does not.
			boolean selected = Math.abs(y - centerY) < itemHeight / 2f;
			textPaint.setColor(selected ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
			canvas.drawText(text, centerX, y + baselineShift, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// When a fling has started, computeScroll finishes it instead.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			finishScrolling();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		int delta = y - lastScrollY;
		lastScrollY = y;
		// A zero step skips doScroll; a clamped step stops the Scroller, because going further
		// would only push against the end.
		boolean clamped = delta != 0 && doScroll(delta);
		if (clamped || scroller.isFinished()) {
			scroller.forceFinished(true);
			finishScrolling();
		} else {
			postInvalidate();
		}
	}

	/**
	 * Moves the items up by delta pixels, making the item nearest the middle current. Returns
	 * true when the first or last item stopped the move.
	 */
	private boolean doScroll(float delta) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return true;
		}
		scrollOffset += delta;
		// Example: item 4, rows of 72, delta 100 gives target 5 and offset 28; if item 5 is the
		// last, the offset is cleared and the move counts as clamped.
		int target = currentItem + Math.round(scrollOffset / itemHeight);
		target = Math.max(0, Math.min(target, count - 1));
		scrollOffset -= (target - currentItem) * itemHeight;
		boolean clamped = false;
		if ((target == 0 && scrollOffset < 0) || (target == count - 1 && scrollOffset > 0)) {
			scrollOffset = 0;
			clamped = true;
		}
		changeCurrentItem(target);
		invalidate();
		return clamped;
	}

	/** Lets the items settle on the current item, then reports the end of the scroll. */
	private void finishScrolling() {
		// Because doScroll keeps the offset within half a row, this settle run always lands on the
		// current item; computeScroll calls back here when the run ends.
		if (Math.abs(scrollOffset) >= 1) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -Math.round(scrollOffset), JUSTIFY_DURATION);
			postInvalidate();
			return;
		}
		scrollOffset = 0;
		invalidate();
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void changeCurrentItem(int index) {
		// Reports only actual changes, so setting the same index again tells no listener.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}
}
