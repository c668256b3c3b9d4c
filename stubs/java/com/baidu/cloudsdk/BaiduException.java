/*
 * Plain stand-in of the Baidu social-share SDK, written for this project: it only lets the app's code compile
 * and run; no share is done. Called members only.
 */
package com.baidu.cloudsdk;

/**
 * Error reported to an IBaiduListener.
 */
public class BaiduException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaiduException(String message) {
		super(message);
	}
}
