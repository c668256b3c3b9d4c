/*
 * Fetches one month of the signed-in user's mood calendar from a SOAP web service and turns the
 * JSON answer into MoodWarningVO objects. The constructor reads the user ID once, so every request
 * from this object carries the ID known at construction. The raw string from getMoodCalendar is
 * meant to be passed to parseJsontMoodCalendar.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.MoodWarningVO;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.util.AES;
import com.fenvirex.util.Network;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 心情日历 Service 层
 */
public class Education {
	String serviceURLName = "http://api.example/MobileAppAPI/AppWS.asmx";
	String response = null;
	Map<String, String> inputMap;
	public String userId;
	String key;
	UserInfoSPUtil uSp;

	public Education(Context context) {
		uSp = new UserInfoSPUtil(context);
		// An unset user ID becomes an empty string, so the request always carries a non-null
		// _UserID.
		userId = TextUtils.isEmpty(uSp.getUserId()) ? "" : uSp.getUserId();
	}

	/**
	 * 获取某月的心情日历
	 * @param _Date 该月中的一天，yyyy-MM-dd（月、日可不补零）
	 * @return JSON array of MoodWarningVO, "0" when there is nothing, null on a network failure
	 */
	public String getMoodCalendar(String _Date) {
		inputMap = new HashMap<String, String>();
		try {
			// If encryption throws, the exception is only printed and key keeps whatever it held
			// before, which is null on the first call.
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_Date", _Date);
		inputMap.put("_Sign", key);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "GetMoodCalendar", inputMap, null);
		Log.i("test", "GetMoodCalendar response is ==" + response);
		return response;
	}

	/**
	 * Null for an empty answer or one Gson cannot read; an empty list for "0".
	 */
	public List<MoodWarningVO> parseJsontMoodCalendar(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		// "0" is the service's no-data answer. Returning an empty list rather than null lets
		// callers tell it apart from a failure.
		if ("0".equals(json)) {
			return new ArrayList<MoodWarningVO>(0);
		}
		List<MoodWarningVO> list = null;
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<MoodWarningVO>>() {
			}.getType();
			list = gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
}
