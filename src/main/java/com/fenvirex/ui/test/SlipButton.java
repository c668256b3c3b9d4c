package com.fenvirex.ui.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenvirex.goldensunshine_b.R;

/**
 * 滑动开关（测评模块）：底图为开/关两张图，滑块可点击切换或左右拖动；状态改变时把开关的名字和新状态
 * 交给 OnChangedListener。
 */
public class SlipButton extends View {

	private boolean mChecked;
	private String mName;
	private OnChangedListener mOnChangedListener;

	private Bitmap mBgOn;
	private Bitmap mBgOff;
	private Bitmap mSlipBtn;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private boolean mDragging;
	private float mDownX;
	private float mNowX;
	private int mTouchSlop;

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mBgOn = BitmapFactory.decodeResource(getResources(), R.drawable.btn_on_test);
		mBgOff = BitmapFactory.decodeResource(getResources(), R.drawable.btn_off_test);
		mSlipBtn = BitmapFactory.decodeResource(getResources(), R.drawable.btn_spiln_test);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * 设置状态，不通知监听者。
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * @param name 状态改变时随新状态一起交给 listener，用来区分是哪个开关
	 */
	public void setOnChangedListener(String name, OnChangedListener listener) {
		mName = name;
		mOnChangedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mBgOn.getWidth(), widthMeasureSpec),
				resolveSize(mBgOn.getHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int maxLeft = mBgOn.getWidth() - mSlipBtn.getWidth();
		float slipLeft;
		if (mDragging) {
			slipLeft = Math.max(0, Math.min(maxLeft, mNowX - mSlipBtn.getWidth() / 2f));
		} else {
			slipLeft = mChecked ? maxLeft : 0;
		}
		// 滑块过了中线就显示“开”的底图
		boolean on = mDragging ? slipLeft >= maxLeft / 2f : mChecked;
		canvas.drawBitmap(on ? mBgOn : mBgOff, 0, 0, mPaint);
		canvas.drawBitmap(mSlipBtn, slipLeft, (mBgOn.getHeight() - mSlipBtn.getHeight()) / 2f, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mNowX = event.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mNowX = event.getX();
			if (!mDragging && Math.abs(mNowX - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// 拖动时按松手位置决定状态，点击时切换
			boolean checked = mDragging ? mNowX >= mBgOn.getWidth() / 2f : !mChecked;
			mDragging = false;
			boolean changed = checked != mChecked;
			mChecked = checked;
			invalidate();
			if (changed && mOnChangedListener != null) {
				mOnChangedListener.OnChanged(mName, mChecked);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * 开关状态改变时回调 OnChanged(开关名字, 新状态)。
	 */
	public interface OnChangedListener extends com.fenvirex.util.OnChangedListener {
	}
}
