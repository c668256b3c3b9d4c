/*
 * Single-method listener interface whose callback receives one int view value.
 */
package com.fenvirex.ui.view;

/**
 * 视图改变时的监听器
 */
public interface OnViewChangeListener {


	   void OnViewChange(int view);
}
