/*
 * Plain stand-in of the Baidu social-share SDK, written for this project: it only lets the app's code compile
 * and run; no share is done. Called members only.
 */
package com.baidu.cloudsdk.social.share;

import android.net.Uri;

/**
 * What a share would send: title, text, link and an optional image.
 */
public class ShareContent {

	final String title;
	final String content;
	final String linkUrl;
	final Uri imageUri;

	public ShareContent(String title, String content, String linkUrl, Uri imageUri) {
		this.title = title;
		this.content = content;
		this.linkUrl = linkUrl;
		this.imageUri = imageUri;
	}

	public ShareContent(String title, String content, String linkUrl) {
		this(title, content, linkUrl, null);
	}
}
