/*
 * Calls operations of the AppWS web service for video classes and video favorites. Each request
 * method rebuilds inputMap, signs the call with "11|" followed by the AES-encrypted user ID, and
 * returns the raw reply string unparsed. parseJsonToVideoVoList turns such a reply into VideoVo
 * objects. The user ID is read once in the constructor unless userId is assigned directly. key,
 * inputMap and response are shared fields that each call overwrites, so one instance should not
 * serve several threads at once.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.VideoVo;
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

public class Video {
	String key;

	String serviceURLName = "http://ws.example/MobileAppAPI/AppWS.asmx";

	String response = null;

	Map<String, String> inputMap;

	UserInfoSPUtil uSp;
	public String userId;

	private String tag = "TAG";
	private Context context;

	public Video(Context context) {
		this.context = context;
		uSp = new UserInfoSPUtil(context);
		userId = TextUtils.isEmpty(uSp.getUserId()) ? "" : uSp.getUserId();
	}

	/**
	 * 解析 json to Video list
	 * 
	 * @param json
	 * @return
	 */
	public List<VideoVo> parseJsonToVideoVoList(String json) {
		// Null or empty json returns null, which callers must tell apart from the empty list
		// returned for "0".
		List<VideoVo> videoVos = null;
		if (!TextUtils.isEmpty(json) && !"".equals(json)) {
			if ("0".equals(json)) {// 当没有视频课程是返回的为size为0的list
				videoVos = new ArrayList<VideoVo>(0);
			} else {
				videoVos = new ArrayList<VideoVo>();
				Gson gson = new Gson();
				Type type = new TypeToken<List<VideoVo>>() {
				}.getType();
				// Gson maps each element of the JSON array onto a VideoVo by field name.
				videoVos = gson.fromJson(json, type);
				Log.i("parseJsonToVideoVoList ", videoVos.toString());
			}
		}
		return videoVos;
	}

	/**
	 * 根据类型ID获取课程列表（分页）
	 * 
	 * @param _PageIndex
	 * @param _PageSize
	 * @return
	 */
	public String GetPsyClassListByTypeID(String _PageIndex, String _PageSize) {

		inputMap = new HashMap<String, String>();
		try {
			// An empty userId (no stored login) is still encrypted and sent. If encryption throws,
			// key keeps the value from an earlier call, or stays null.
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The type ID is fixed here; only the paging values come from the caller, and they are
		// passed on as given.
		inputMap.put("_TypeID", "0");
		inputMap.put("_PageIndex", _PageIndex);
		inputMap.put("_PageSize", _PageSize);
		inputMap.put("_UserID", userId);
		inputMap.put("_Sign", key);

		response = new Network().GetWebService(
				"http://tempuri.org/", serviceURLName,
				"GetPsyClassListByTypeID", inputMap, null);

		Log.i("test", "GetPsyClassListByTypeID response is ==" + response);

		return response;

	}

	/**
	 * 课程详细
	 * 
	 * @param _ID
	 * @return
	 */
	public String GetPsyClassInfoByID(String _ID) {

		inputMap = new HashMap<String, String>();
		try {
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		inputMap.put("_UserID", userId);
		inputMap.put("_ID", _ID);
		inputMap.put("_Sign", key);
		// The reply goes back unparsed; turning it into objects is left to the caller.
		response = new Network().GetWebService(
				"http://tempuri.org/", serviceURLName,
				"GetPsyClassInfoByID", inputMap, null);

		Log.i("test", "GetPsyClassInfoByID response is ==" + response);
		return response;

	}

	/**
	 * 添加收藏 取消收藏
	 * 
	 * @param _Type
	 *            收藏或取消收藏
	 * @param _FavoriteItemID
	 *            对象ID
	 * @return
	 */
	public String UpdateFavoriteNew(String _Type, String _FavoriteItemID) {
		inputMap = new HashMap<String, String>();
		try {
			key = "11" + "|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_FavoriteItemID", _FavoriteItemID);
		inputMap.put("_ModuleType", "4");// 4就是指视频
		// _Type is passed through unchanged, so the caller's value alone decides whether the
		// favorite is added or removed.
		inputMap.put("_Type", _Type);
		inputMap.put("_Sign", key);

		response = new Network().GetWebService(
				"http://tempuri.org/", serviceURLName,
				"UpdateFavoriteNew", inputMap, null);
		Log.i("test", "UpdateFavoriteNew response is ==" + response);
		return response;

	}

	/**
	 * 获取视频收藏夹内容列表（分页）
	 * 
	 * @param _PageIndex
	 * @param _PageSize
	 * @return
	 */
	public String GetMFavoritesList(String _PageIndex, String _PageSize) {
		inputMap = new HashMap<String, String>();
		try {
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		// This fixed value matches the _ModuleType that UpdateFavoriteNew sends.
		inputMap.put("_TypeID", "4");
		inputMap.put("_PageIndex", _PageIndex);
		inputMap.put("_PageSize", _PageSize);
		inputMap.put("_Sign", key);

		response = new Network().GetWebService(
				"http://tempuri.org/", serviceURLName,
				"GetMFavoritesList", inputMap, null);

		Log.i("test", "GetMFavoritesList response is ==" + response);
		return response;

	}
}
