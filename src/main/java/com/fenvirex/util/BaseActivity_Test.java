package com.fenvirex.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the test-module activities: applies the day/night theme saved by PreferenceHelper
 * before the content is built, and can restart itself so a newly chosen theme takes effect.
 */
public class BaseActivity_Test extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(PreferenceHelper.getTheme(this));
		super.onCreate(savedInstanceState);
	}

	/**
	 * Restarts this activity with the same intent and no transition, e.g. after the theme was
	 * changed.
	 */
	public void reload() {
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
}
