/*
 * Plain stand-in of the Baidu social-share SDK, written for this project: it only lets the app's code compile
 * and run; no share is done. Called members only.
 */
package com.baidu.cloudsdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result callbacks of a share request.
 */
public interface IBaiduListener {

	void onComplete();

	void onComplete(JSONObject data);

	void onComplete(JSONArray data);

	void onError(BaiduException e);

	void onCancel();
}
