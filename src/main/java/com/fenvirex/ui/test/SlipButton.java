package com.fenvirex.ui.test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关（测评模块）。The code refers only to its listener type: a switch reports its name and new state
 * through OnChangedListener, the same callback as com.fenvirex.util.OnChangedListener.
 */
public class SlipButton extends View {

	public SlipButton(Context context) {
		super(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开关状态改变时回调 OnChanged(开关名字, 新状态)。
	 */
	public interface OnChangedListener extends com.fenvirex.util.OnChangedListener {
	}
}
