/*
 * Fetches the audio list and toggles favourites against the same web service. Both calls sign with
 * "11|" plus the AES-encrypted user ID read once in the constructor. getAudioList turns the reply
 * into AudioVO objects through parseJsonToAudioVoList, while updateFavorite hands back the raw
 * reply. inputMap, response and key are instance fields rewritten on every call.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.AudioVO;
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
 * 调频
 *
 * @Title: Audio.java
 * @Package com.fenvirex.network
 */
public class Audio {

    String serviceURLName  =  "http://api.example/MobileAppAPI/AppWS.asmx";

    String response = null;

    Map<String, String> inputMap;

    private Context context;

    UserInfoSPUtil uSp;
    String userId, key;

    public Audio(Context context){
        this.context = context;
        uSp = new UserInfoSPUtil(context);
        // Null or empty stored IDs become "", so the signature input is never null.
        userId = TextUtils.isEmpty(uSp.getUserId()) ? "": uSp.getUserId();
    }

    /**
     * 获取音频列表
     *
     * @param _PageSize <B>（必填）</B>30 条数据 默认值：30
     * @param _Flag <B>（必填）</B>区分 ：1：正序 ；0：倒序
     * @param _Type <B>（必填）</B>请求调频类型，所有调频：0，收藏：1
     */
    public List<AudioVO> getAudioList(String _PageSize, String _Flag,
                                      String _Type) {
        inputMap = new HashMap<String, String>();
        try {
            // "11|" followed by the AES ciphertext is sent as _Sign below.
            key ="11|"+AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_PageSize", _PageSize);
        inputMap.put("_Flag", _Flag);
        inputMap.put("_Type", _Type);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName,"GetAudioList", inputMap, null);
        Log.i("test", "GetAudioList response is ==" + response);
        // A null reply is not checked here; the parser turns null or empty into null.
        return parseJsonToAudioVoList(response);
    }

    /**
     * 收藏
     * @param _FavoriteItemID
     * @param _Type
     */
    public String updateFavorite(String _FavoriteItemID, String _Type){
        inputMap = new HashMap<String , String>();
        try {
            key ="11|"+AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_FavoriteItemID", _FavoriteItemID);
        inputMap.put("_Type", _Type);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName,"UpdateFMFavorite", inputMap, null);
        Log.i("test", "UpdateFMFavorite response is ==" + response);
        // Raw server reply, possibly null; its meaning is left to the caller.
        return response;
    }

    /*
     * 将json数据解析成AudioVO列表
     */
    private List<AudioVO> parseJsonToAudioVoList(String json) {
        // Null or empty gives null, "0" gives an empty list of capacity 0, and anything else is
        // parsed by Gson. Malformed JSON throws through getAudioList.
        List<AudioVO> acVoList = null;
        if (TextUtils.isEmpty(json) || "".equals(json)) {
            acVoList = null;
        } else {
            if ("0".equals(json)) {
                acVoList = new ArrayList<AudioVO>(0);
            } else {
                acVoList = new ArrayList<AudioVO>();
                Gson gson = new Gson();
                Type type = new TypeToken<List<AudioVO>>() {
                }.getType();

                acVoList = gson.fromJson(json, type);
            }
        }

        return acVoList;

    }
}
