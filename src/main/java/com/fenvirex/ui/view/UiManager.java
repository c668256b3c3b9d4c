/*
 * Swaps BaseView screens inside one LinearLayout and keeps a back stack of their class names.
 * changeView builds each view class once by reflection and caches it in a static map keyed by
 * simple class name, so later visits reuse that instance. changeCacheView walks the back stack to
 * return to earlier screens. setContainer must be called before changeView does anything, and
 * changeCacheView needs a current view and a non-empty back stack.
 */
package com.fenvirex.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observable;

public class UiManager extends Observable {

	private static UiManager uiManager;

	private UiManager() {
	}

	public static UiManager getInstance() {
		if (uiManager == null) {
			uiManager = new UiManager();
		}
		return uiManager;
	}

	/**
	 * The first view gets no enter animation and is where changeCacheView restarts when a stacked
	 * name has no cached view.
	 */
	private Class<? extends BaseView> firstView;

	public Class getFirstView() {
		return firstView;
	}

	public void setFirstView(Class firstView) {
		this.firstView = firstView;
	}

	LinearLayout container;// 视图容器

	public void setContainer(LinearLayout container) {
		this.container = container;
	}

	/**
	 * 返回视图缓存map
	 */
	private static Map<String, BaseView> VIEWCACHE = new HashMap<String, BaseView>();

	/**
	 * 视图切换缓存
	 */
	private LinkedList<String> BACKVIEWCACHE = new LinkedList<String>();

	/**
	 * 当前view
	 */
	private BaseView currentView;

	/**
	 * 视图切换（每次切换到一个没有缓存过的viewModle会存入缓存map，防止重新加载）
	 */
	public boolean changeView(Class<? extends BaseView> clazz, Bundle bundle,
			boolean needBack) {
		boolean b = false;
		if (container != null) {
			if (currentView != null) {
				// When the same class is requested, nothing changes and false is returned.
				if (currentView.getClass() == clazz) {
					Log.i(TAG, "same view");
					return b;
				}
				currentView.setExitAnimationRightToLeft();
				currentView.onPause();
			}
			container.removeAllViews();
			BaseView baseView = null;
			// A cached instance is reused as is: the bundle reaches only the constructor, so it is
			// ignored on later visits. Classes sharing a simple name share one slot.
			if (VIEWCACHE.containsKey(clazz.getSimpleName())) {
				baseView = VIEWCACHE.get(clazz.getSimpleName());
			} else {
				try {
					// Requires a public (Context, Bundle) constructor; on any failure the previous
					// view is put back and resumed, and false is returned.
					Constructor<? extends BaseView> constructor = clazz
							.getConstructor(Context.class, Bundle.class);
					baseView = constructor
							.newInstance(container.getContext(), bundle);
					VIEWCACHE.put(clazz.getSimpleName(), baseView);
				} catch (Exception e) {
					e.printStackTrace();
					if (currentView != null) {
						container.addView(currentView.getView());
						currentView.onResume();
					}
					return b;
				}
			}

			if (!clazz.equals(firstView)) {
				baseView.setEnterAnimationRightToLeft();
			}

			container.addView(baseView.getView());
			currentView = baseView;
			currentView.onResume();
			// 重新加载数据
			baseView.loadData();
			b = true;
			if (needBack) {
				// Moving the name to the head keeps one entry per view; e.g. stack [B, A] after
				// changeView(A, ..., true) becomes [A, B].
				if (BACKVIEWCACHE.contains(clazz.getSimpleName())) {
					BACKVIEWCACHE.remove(clazz.getSimpleName());
					BACKVIEWCACHE.addFirst(clazz.getSimpleName());
				} else {
					BACKVIEWCACHE.addFirst(clazz.getSimpleName());
				}
			}
		}
		return b;
	}

	/**
	 * 视图缓存切换，返回上一个视图，如果返回至第一个视图或者有一个视图从来没有打开过的话，返回false
	 */
	public boolean changeCacheView() {
		boolean isChangeSuc = true;
		// getFirst throws on an empty stack, so at least one changeView with needBack true must
		// come first.
		String key = BACKVIEWCACHE.getFirst();
		Bundle mBundle = currentView.getBundle();
		// Example: stack [C, B, A] with C showing. The head equals the current view, so C is
		// removed and the recursion switches to B, which stays at the head.
		if (!currentView.getClass().getSimpleName().equals(key)) {
			BaseView baseView = VIEWCACHE.get(key);
			if (baseView == null) {
				// If the stacked name was never cached, the stack is cleared and the first view is
				// opened; the result is still true.
				BACKVIEWCACHE.clear();
				changeView(firstView, null, true);
			} else {
				currentView.onPause();
				currentView.setExitAnimationLeftToRight();
				container.removeAllViews();
				baseView.setEnterAnimationLeftToRight();
				container.addView(baseView.getView());
				currentView = baseView;
				// The current view's bundle is handed to the earlier view it returns to.
				currentView.setBundle(mBundle);
				currentView.onResume();
				isChangeSuc = true;
			}
		} else if (BACKVIEWCACHE.size() > 1) {
			BACKVIEWCACHE.remove(key);
			isChangeSuc = changeCacheView();
		} else {
			isChangeSuc = false;
		}
		return isChangeSuc;
	}

	public BaseView getCurrentView() {
		return currentView;
	}

	/**
	 * 清除视图缓存及当前视图
	 */
	public void clearCache() {
		// VIEWCACHE is static, so this clears cached views for the whole process; the container
		// and first view are kept.
		if (BACKVIEWCACHE.size() > 0) {
			BACKVIEWCACHE.clear();
		}
		if (VIEWCACHE.size() > 0) {
			VIEWCACHE.clear();
		}
		if (currentView != null) {
			currentView = null;
		}
	}

	private static final String TAG = "tag";
}
