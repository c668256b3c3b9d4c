/*
 * Keeps the chosen theme's style id under one key of a private preferences file and reads it back
 * for the activity about to apply it.
 */
package com.fenvirex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvirex.goldensunshine_b.R;

/**
 * 保存测评答题页的主题（日间R.style.AppTheme_Day / 夜间R.style.AppTheme_Night），
 * BaseActivity_Test在onCreate中读取并应用。
 */
public class PreferenceHelper {
	private static final String SP_NAME = "theme_preferences";
	private static final String KEY_THEME = "theme";

	public static void setTheme(Context context, int theme) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// commit writes before returning, so a getTheme call right after, even from a newly
		// created activity, sees the new value.
		sp.edit().putInt(KEY_THEME, theme).commit();
	}

	/**
	 * The saved theme, or R.style.AppTheme_Day when none was saved.
	 */
	public static int getTheme(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getInt(KEY_THEME, R.style.AppTheme_Day);
	}
}
