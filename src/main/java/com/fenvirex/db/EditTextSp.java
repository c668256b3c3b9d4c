package com.fenvirex.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences store for editText content
 * 
 * */
public class EditTextSp {
	/**
	 * SharedPreferences handle
	 */
	private SharedPreferences mSP = null;
	/**
	 * SharedPreferences editor
	 */
	private SharedPreferences.Editor mEditor = null;
	/**
	 * SharedPreferences name
	 */
	private final String SP_NAME = "editText";
	/**
	 * other stress
	 */
	private final String OTHERSTRESS = "otherStress";

	/**
	 * constructor for EditTextSp
	 * 
	 * @param ctx
	 * */
	public EditTextSp(Context ctx) {
		// The editor is created once here and reused for every write.
		mSP = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		mEditor = mSP.edit();
	}

	/**
	 * get the other stress text
	 * 
	 * @return other stress, or an empty string if none is stored
	 * */
	public String getOtherStress() {
		return mSP.getString(OTHERSTRESS, "");
	}

	/**
	 * store the other stress text
	 * 
	 * @param otherStress
	 *            other stress
	 * */
	public void setOtherStress(String otherStress) {
		mEditor.putString(OTHERSTRESS, otherStress);
		// commit writes synchronously and returns only after the value is stored.
		mEditor.commit();
	}
}
