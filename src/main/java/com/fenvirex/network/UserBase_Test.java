/*
 * Logs a user in through the UserBase web service. login sends the user name, password and the
 * DES-encrypted user name as _Key to the Login operation, then hands the raw reply to
 * parseJsonToLoginVoList. The key, inputMap and result fields are overwritten on every call.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;

import com.fenvirex.datamodle.AppConstants_Test;
import com.fenvirex.datamodle.LoginVO;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.util.DES;
import com.fenvirex.util.LogUtil_Test;
import com.fenvirex.util.Network_Test;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserBase_Test {
	String key;
	String serviceURLName = "http://ws.example/MobileAppAPI/AppWS.asmxCommon/UserBase.asmx";
	String result;
	private Context context;
	Map<String, String> inputMap;
	UserInfoSPUtil_Test uSp;
	String userId;

	public UserBase_Test(Context context) {
		this.context = context;
		uSp = new UserInfoSPUtil_Test(context);
		userId = TextUtils.isEmpty(uSp.getUserID()) ? "" : uSp.getUserID();
	}

	public List<LoginVO> login(String _UserName, String _PassWord) {

		try {
			// If DES encryption throws, key keeps its value from an earlier call, or null on the
			// first call, and that value is still sent as _Key.
			key = DES.encryptDES(_UserName, AppConstants_Test.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		inputMap = new HashMap<String, String>();

		inputMap.put("_UserName", _UserName);
		inputMap.put("_PassWord", _PassWord);
		inputMap.put("_Token", "0");
		inputMap.put("_ProductID", "8");
		inputMap.put("_SystemType", "Android");
		inputMap.put("_Key", key);
		result = new Network_Test().GetWebService(
				"http://tempuri.org/", serviceURLName, "Login",
				inputMap, null);

		LogUtil_Test.i("Login result ==" + result);
		return parseJsonToLoginVoList(result);
	}


	private List<LoginVO> parseJsonToLoginVoList(String json) {
		List<LoginVO> infos = null;
		// A null reply, an empty reply and the literal "0" all return null rather than an empty
		// list; any other text is parsed by Gson as a JSON array of LoginVO.
		if (json != null && !TextUtils.isEmpty(json) && !"0".equals(json)) {
			infos = new ArrayList<LoginVO>();
			Gson gson = new Gson();
			Type type = new TypeToken<List<LoginVO>>() {
			}.getType();
			infos = gson.fromJson(json, type);
		}
		return infos;
	}

}
