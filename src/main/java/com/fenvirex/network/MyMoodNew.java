/*
 * Fetches the initial mood-tickling data from a second endpoint for the user id read at
 * construction, and parses the reply into MoodVo objects. The request signature, the key field and
 * the parsing rules mirror MyMood's, with a DES key in place of the AES sign.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.MoodVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.util.DES;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.Network;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 心情相关 Service
 * @see MyMood
 */
public class MyMoodNew {
	private Context context;
	String serviceURLName = "http://api.example/MobileAppAPI/AppWS.asmxMobile/Feel.asmx";
	String response = null;
	Map<String, String> inputMap;
	String userId;
	String key;
	UserInfoSPUtil uSp;

	public MyMoodNew(Context context) {
		this.context = context;
		uSp = new UserInfoSPUtil(context);
		userId = TextUtils.isEmpty(uSp.getUserId())?"":uSp.getUserId();
	}

	public List<MoodVo> GetFeelTicklingNew() {
		inputMap = new HashMap<String, String>();
		try {
			// The key is the DES ciphertext of userId alone, sent as _Key, unlike the "11|" AES
			// _Sign used by MyMood.GetFeelTicklingNew.
			key = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_Date", DateUtil.getDate());
		inputMap.put("_Key", key);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "GetFeelTicklingNew", inputMap, null);
		Log.i("test", "GetFeelTicklingNew response is ==" + response);

		return parseJsonToMoodVoList(response);
	}

	/**
	 * Null or "" gives null, the exact string "0" gives an empty list, and anything else is read
	 * by Gson as a JSON array, which throws on malformed JSON.
	 */
	private List<MoodVo> parseJsonToMoodVoList(String json) {
		if (TextUtils.isEmpty(json)||"".equals(json))
			return null;

		if("0".equals(json)){
			return new ArrayList<MoodVo>(0);
		}

		List<MoodVo> moodList = new ArrayList<MoodVo>();
		Gson gson = new Gson();

		Type type = new TypeToken<List<MoodVo>>() {
		}.getType();

		moodList = gson.fromJson(json, type);
		return moodList;
	}
}
