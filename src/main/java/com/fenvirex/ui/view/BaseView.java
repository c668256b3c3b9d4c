/*
 * Base for screen pieces that are not View subclasses but own a container ViewGroup built by the
 * subclass. The constructor stores context and bundle, makes an inflater, then calls init followed
 * by setListener, so listeners can refer to views made in init. Both calls run inside the super
 * constructor, before any subclass field initializers have run. getView hands out the container at
 * full size, and the animation helpers attach slide animations to it.
 */
package com.fenvirex.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenvirex.goldensunshine_b.R;

/**
 * @description 视图控件的基类
 */
public abstract class BaseView implements View.OnClickListener {

	/**
	 * Static, so setHandler replaces it for every instance of every subclass at once.
	 */
	protected static Handler handler;
	/**
	 * Must be set by init, since getView and every animation helper dereference it.
	 */
	protected ViewGroup container;
	protected Context context;
	protected Bundle bundle;
	protected LayoutInflater inflater;

	/*
	 * 构造方法
	 */
	public BaseView(Context context, Bundle bundle) {
		this.context = context;
		// With a null argument the field stays at its default null.
		if (bundle != null) {
			this.bundle = bundle;
		}
		this.inflater = LayoutInflater.from(context);
		init();// 初始化布局
		setListener();// 设定事件
	}

	/*
	 * 初始化布局
	 */
	protected abstract void init();

	/*
	 * 设定各种事件监听器
	 */
	protected abstract void setListener();

	/*
	 * 按钮单击
	 */
	public void onClick(View v) {
	}

	/*
	 * 获取视图
	 */
	public View getView() {
		// FILL_PARENT is the older name for MATCH_PARENT; these params replace any the container
		// had on each call.
		container.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		return container;
	}

	/**
	 * @description 切换界面时的动画效果（从右向左）
	 */
	protected void setEnterAnimationRightToLeft() {
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.enter_right_to_left);
		// setFillAfter keeps the final transform once the animation ends instead of snapping back.
		animation.setFillAfter(true);
		container.setAnimation(animation);
	}

	/**
	 * @description 切换界面时的动画效果（从右向左）
	 */
	protected void setExitAnimationRightToLeft() {
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.exit_right_to_left);
		animation.setFillAfter(true);
		container.setAnimation(animation);
	}

	/**
	 * @description 切换界面时的动画效果（从左向右）
	 */
	protected void setEnterAnimationLeftToRight() {
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.enter_left_to_right);
		animation.setFillAfter(true);
		container.setAnimation(animation);
	}

	/**
	 * @description 切换界面时的动画效果（从左向右）
	 */
	protected void setExitAnimationLeftToRight() {
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.exit_left_to_right);
		animation.setFillAfter(true);
		container.setAnimation(animation);
	}

	/**
	 * @description 设定handler
	 */
	public static void setHandler(Handler outHandler) {
		handler = outHandler;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public Bundle getBundle() {
		return bundle;
	}

	protected void loadData() {
	}

	/**
	 * Unlike the constructor, this stores null as given.
	 */
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

}
