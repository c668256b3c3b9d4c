/*
 * Calls the home-page methods of the general web service for the user id read once at
 * construction. Each call rebuilds inputMap, sets a signature in key, and posts through
 * Network.GetWebService to serviceURLName. The two list calls parse the reply through
 * parseJsonToHVO, while the state update returns the raw text. Like the feel calls, they share and
 * overwrite the key, inputMap and response fields.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.HVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.util.AES;
import com.fenvirex.util.DES;
import com.fenvirex.util.Network;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Home {

	String userId;
	UserInfoSPUtil uSp;
	Map<String,String> inputMap; 
	String serviceURLName="http://app-service.example/MobileAppAPI/AppWS.asmx";
	String response =null;
	String key;
	
	public Home(Context context){
		uSp = new UserInfoSPUtil(context);
		userId = TextUtils.isEmpty(uSp.getUserId())?"":uSp.getUserId();
	}
	/**
	 * 获取首页信息列表
	 * @param _ListItems
	 * @return
	 */
	public List<HVo> getHomePageList(String _ListItems){
		inputMap = new HashMap<String,String>();
		try {
			// Older list call: a DES signature of the user id, sent as "_Key".
			key = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_ListItems", _ListItems);
		inputMap.put("_Key", key);
		response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetHomePageList", inputMap, null);
		Log.i("test", "GetHomePageList response is =="+response);
		return parseJsonToHVO(response);
	}
	
	/**
	 * 获取首页信息列表（新接口）
	 * **/
	public List<HVo> getHomePageListNew(String _ListItems){
		inputMap = new HashMap<String,String>();
		try {
			// The newer call adds a third "|android" part to the "11|"+AES form. The state update
			// below sends only the two-part form.
			key = "11"+"|"+AES.encryptAES(userId, AppConstants.ENCRYPTKEY)+"|"+"android";
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_ListItems", _ListItems);
		inputMap.put("_Sign", key);
		response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetHomePageListNew", inputMap, null);
		Log.i("test", "GetHomePageListNew response is =="+response);
		return parseJsonToHVO(response);
	}
	
	/**
	 * 按用户ID和权限ID更新状态
	 * **/
	public String updateStateByUserIDAndPurviewID(String _PurviewID){
		inputMap = new HashMap<String,String>();
		try {
			// Two-part "_Sign" form; the permission id is not signed, and the raw reply is
			// returned.
			key = "11"+"|"+AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_Sign", key);
		inputMap.put("_PurviewID", _PurviewID);
		response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "UpdateStateByUserIDAndPurviewID", inputMap, null);
		Log.i("test", "UpdateStateByUserIDAndPurviewID response is =="+response);
		return response;
	}
	
	private List<HVo> parseJsonToHVO(String response){
		List<HVo> all_list = null;
		// A null or empty reply gives null; "0" gives an empty list; anything else is parsed by
		// Gson, replacing the list built just before it.
		if(!TextUtils.isEmpty(response)&&null!=response){
			if("0".equals(response)){
				all_list=new ArrayList<HVo>();
			}else{
				all_list = new ArrayList<HVo>();
				Gson gson=new Gson();
				Type type=new TypeToken<List<HVo>>(){}.getType();
				all_list = gson.fromJson(response, type);
			}
		}
		return all_list;
	}
}
