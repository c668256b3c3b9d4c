/*
 * Plain stand-in of the Baidu social-share SDK, written for this project: it only lets the app's code compile
 * and run; no share is done. Called members only.
 */
package com.baidu.cloudsdk.social.share;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;

import android.content.Context;
import android.view.View;

/**
 * Share entry point. show() reports to the listener that the share was not done, as no share service is
 * available in this stand-in.
 */
public class SocialShare {

	/** Look of the share panel. */
	public enum UIWidgetStyle {
		DEFAULT, IOS_LIKE
	}

	private static SocialShare instance;

	private String clientId;

	private SocialShare() {
	}

	/** The shared instance, now bound to clientId. */
	public static synchronized SocialShare getInstance(Context context, String clientId) {
		if (instance == null) {
			instance = new SocialShare();
		}
		instance.clientId = clientId;
		return instance;
	}

	/** Reports the share of content as not done: listener.onError. */
	public void show(View anchor, ShareContent content, UIWidgetStyle style, IBaiduListener listener) {
		if (listener != null) {
			listener.onError(new BaiduException("\"" + content.title + "\" not shared (client id \"" + clientId
					+ "\"): share service not available here"));
		}
	}
}
