/*
 * Plain stand-in of the Baidu social-share SDK, written for this project: it only lets the app's code compile
 * and run; no share is done. Called members only.
 */
package com.baidu.cloudsdk.social.share.handler;

import android.app.Activity;
import android.os.Bundle;

/**
 * Callback screen of a WeChat share. Nothing was shared, so there is no result to handle: handleIntent()
 * returns false and the screen closes at once.
 */
public class WeixinShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		finish();
	}

	/** Handles the share result carried by the intent; none exists here, so false. */
	protected boolean handleIntent() {
		return false;
	}
}
