/*
 * Plain stand-in of the Baidu social-share SDK, written for this project: it only lets the app's code compile
 * and run; no share is done. Called members only.
 */
package com.baidu.cloudsdk.social.oauth;

import com.baidu.cloudsdk.social.core.MediaType;

import android.content.Context;

/**
 * Share configuration. No client id is configured in this stand-in, so every media type has the empty id.
 */
public class SocialConfig {

	private static SocialConfig instance;

	private SocialConfig() {
	}

	public static synchronized SocialConfig getInstance(Context context) {
		if (instance == null) {
			instance = new SocialConfig();
		}
		return instance;
	}

	/** The client id registered for mediaType: none here, so "". */
	public String getClientId(MediaType mediaType) {
		return "";
	}
}
