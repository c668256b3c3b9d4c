/*
 * Single-method callback for notifying a listener that an image was touched.
 */
package com.fenvirex.ui.view;

public interface OnImageTouchedListener {

	/**
	 * 图像被点击通知
	 */
	void onImageTouched();

}
