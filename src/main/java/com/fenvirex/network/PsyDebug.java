/*
 * Requests favorites, category lists, multimedia lists and detail records from the web service.
 * Every call is signed with "11|" plus the AES ciphertext of userId as _Sign. List replies go
 * through getMFavoritesList1, which maps them to DebugAudioVo objects; getMFavoritesList,
 * updateFavoriteNew and getPsyClassicListByTypeID return the raw string instead. The sign and
 * response fields are overwritten on each call, and most methods build a local map that hides the
 * inputMap field.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.DebugAudioVo;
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
 * 问况通WebService
 */
public class PsyDebug {
	String serviceURLName = "http://api.example/MobileAppAPI/AppWS.asmx";
	String response;
	Map<String, String> inputMap;
	String userId;
	String sign;
	Context context;
	UserInfoSPUtil uSp;

	public PsyDebug(Context context) {
		this.context = context;
		uSp = new UserInfoSPUtil(context);
		// The user id is read once, and a missing id becomes "", which every later request and
		// signature then uses.
		userId =  TextUtils.isEmpty(uSp.getUserId())? "" : uSp.getUserId();
	}

	// 获取用户收藏列表
	public String getMFavoritesList(String _TypeID, String _PageIndex,
			String _PageSize) {
		inputMap = new HashMap<String, String>();
		try {
			// If encryption throws, only the trace is printed, and sign keeps its previous value
			// (null before any success).
			sign = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_TypeID", _TypeID);
		inputMap.put("_PageIndex", _PageIndex);
		inputMap.put("_PageSize", _PageSize);
		inputMap.put("_Sign", sign);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "GetMFavoritesList", inputMap, null);
		Log.i("test", "GetMFavoritesList response is ==" + response);
		return response;
	}

	/**
	 * Parses a reply into DebugAudioVo objects. Null or "" gives null; any reply starting with
	 * "0|", whatever follows, gives an empty list; otherwise Gson reads a JSON array and throws
	 * JsonSyntaxException on malformed text. This prefix test differs from MyMood's parsers, which
	 * treat only the exact "0" as empty.
	 */
	public List<DebugAudioVo> getMFavoritesList1(String json) {
		if (TextUtils.isEmpty(json) || "".equals(json)) {
			return null;
		}
		if (json.startsWith("0|")) {
			return new ArrayList<DebugAudioVo>(0);
		}

		List<DebugAudioVo> list = new ArrayList<DebugAudioVo>();
		Gson gson = new Gson();
		Type type = new TypeToken<List<DebugAudioVo>>() {
		}.getType();
		list = gson.fromJson(json, type);
		return list;
	}

	// 获取问情通分类列表
	public List<DebugAudioVo> getPsyDebugListByTypeID(String _TypeID,
			String _PageIndex, String _PageSize) {
		inputMap = new HashMap<String, String>();
		try {
			sign = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_TypeID", _TypeID);
		inputMap.put("_PageIndex", _PageIndex);
		inputMap.put("_PageSize", _PageSize);
		inputMap.put("_Sign", sign);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "GetPsyDebugListByTypeID", inputMap, null);
		 Log.i("test", "GetPsyBebugListByTypeID response is ==" + response);

		// The reply is parsed with the same rules as the favorites list and yields DebugAudioVo
		// elements.
		return getMFavoritesList1(response);
	}

	// 根据类型标识获取元多媒体列表
	public List<DebugAudioVo> getMultimediaTypeList(String type) {
		// This local map hides the inputMap field, so the field keeps the map of the last
		// getMFavoritesList or getPsyDebugListByTypeID call.
		Map<String, String> inputMap = new HashMap<String, String>();
		try {
			sign = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_Type", type);
		inputMap.put("_Sign", sign);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "GetMultimediaTypeList", inputMap, null);
		Log.i("test", "GetMultimediaTypeList response is ==" + response);
		return getMFavoritesList1(response);
	}

	// 根据ID获取问情通详情信息
	public DebugAudioVo getPsyDebugInfoByID(String ID) {
		Map<String, String> inputMap = new HashMap<String, String>();
		try {
			sign = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_ID", ID);
		inputMap.put("_Sign", sign);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "GetPsyDebugInfoByID", inputMap, null);
		Log.i("test", "GetPsyBebugInfoByID response is ==" + response);
		// Reuses the list parser and keeps only the first element; an empty reply, a "0|" reply,
		// an empty array or a JSON null all end in a null result.
		List<DebugAudioVo> list = getMFavoritesList1(response);
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	// 更新用户收藏

	public String updateFavoriteNew(String _FavoriteItemID, String _ModuleType,
			String _Type) {
		Map<String, String> inputMap = new HashMap<String, String>();
		try {
			sign = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_FavoriteItemID", _FavoriteItemID);
		inputMap.put("_ModuleType", _ModuleType);
		inputMap.put("_Type", _Type);
		inputMap.put("_Sign", sign);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "UpdateFavoriteNew", inputMap, null);
		Log.i("test", "GetPsyBebugInfoByID response is ==" + response);

		// Returns the raw reply, so the caller interprets whether the favorite was updated.
		return response;
	}

	// 获取原声宝典经典列表
	public String getPsyClassicListByTypeID(String _PageIndex, String _PageSize) {
		Map<String, String> inputMap = new HashMap<String, String>();
		try {
			sign = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		// _TypeID is fixed at "0", so the caller supplies only the paging values.
		inputMap.put("_TypeID", "0");
		inputMap.put("_PageIndex", _PageIndex);
		inputMap.put("_PageSize", _PageSize);
		inputMap.put("_Sign", sign);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "GetPsyClassicListByTypeID", inputMap, null);
		Log.i("test", "getPsyClassicListByTypeID response is ==" + response);
		return response;
	}

	// 根据ID 获取原声宝典经典详情信息
	public List<DebugAudioVo> getPsyClassicInfoByID(String _ID) {
		Map<String, String> inputMap = new HashMap<String, String>();
		try {
			sign = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_ID", _ID);
		inputMap.put("_Sign", sign);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "GetPsyClassicInfoByID", inputMap, null);
		Log.i("test", "getPsyClassicInfoByID response is ==" + response);
		// Returns the whole parsed list rather than a single element, unlike getPsyDebugInfoByID.
		return getMFavoritesList1(response);
	}

}
