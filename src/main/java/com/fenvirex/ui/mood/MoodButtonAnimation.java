package com.fenvirex.ui.mood;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * Animations of the mood menu: the child buttons of a wrapper layout fly out from the menu
 * button (the bottom centre of the wrapper) to their laid-out places on the arc and back, one
 * after another; getRotateAnimation turns the menu button.
 */
public class MoodButtonAnimation {

	/** Delay between two buttons, as a part of the duration. */
	private static final int STAGGER_DIVISOR = 8;

	/**
	 * Shows every child of wrapper and moves it from the menu button out to its place.
	 */
	public static void startAnimationsIn(RelativeLayout wrapper, int ms) {
		int count = wrapper.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = wrapper.getChildAt(i);
			float[] offset = offsetToAnchor(wrapper, child);
			Animation anim = new TranslateAnimation(offset[0], 0, offset[1], 0);
			anim.setDuration(ms);
			anim.setStartOffset(i * ms / STAGGER_DIVISOR);
			anim.setInterpolator(new OvershootInterpolator(2f));
			child.setVisibility(View.VISIBLE);
			child.setClickable(true);
			child.startAnimation(anim);
		}
	}

	/**
	 * Moves every child of wrapper back into the menu button and hides it when it gets there;
	 * the last button leaves first.
	 */
	public static void startAnimationsOut(RelativeLayout wrapper, int ms) {
		int count = wrapper.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = wrapper.getChildAt(i);
			float[] offset = offsetToAnchor(wrapper, child);
			Animation anim = new TranslateAnimation(0, offset[0], 0, offset[1]);
			anim.setDuration(ms);
			anim.setStartOffset((count - 1 - i) * ms / STAGGER_DIVISOR);
			anim.setInterpolator(new AnticipateInterpolator(2f));
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					child.setVisibility(View.INVISIBLE);
				}
			});
			child.setClickable(false);
			child.startAnimation(anim);
		}
	}

	/**
	 * Turns a view about its centre from fromDegrees to toDegrees and keeps the end angle.
	 */
	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int ms) {
		Animation anim = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(ms);
		anim.setFillAfter(true);
		return anim;
	}

	/** Offset from the child's centre to the bottom centre of the wrapper. */
	private static float[] offsetToAnchor(RelativeLayout wrapper, View child) {
		float anchorX = wrapper.getWidth() / 2f;
		float anchorY = wrapper.getHeight();
		float childX = child.getLeft() + child.getWidth() / 2f;
		float childY = child.getTop() + child.getHeight() / 2f;
		return new float[] { anchorX - childX, anchorY - childY };
	}
}
