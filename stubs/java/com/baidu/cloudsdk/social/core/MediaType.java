/*
 * Plain stand-in of the Baidu social-share SDK, written for this project: it only lets the app's code compile
 * and run; no share is done. Called members only.
 */
package com.baidu.cloudsdk.social.core;

/**
 * Share targets; the app names only BAIDU.
 */
public enum MediaType {
	BAIDU
}
