/*
 * Wraps calls to one remote web service for channel, article, follow and favorite operations, and
 * returns each raw response string to the caller. Every public method takes the same steps: build
 * a fresh parameter map, sign the stored user id with AES behind a fixed "11|" prefix, add the
 * operation's own parameters, call Network.GetWebService with the service URL and the operation
 * name, then log and return the result. The user id is read once, at construction. The map, the
 * signature and the last response sit in fields that each call overwrites, so an instance holds
 * only its most recent request. The static parser turns an InfoVo JSON array into a list.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.InfoVo;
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

public class Information {
    /**
     * Endpoint shared by every operation; only the operation name and its parameters change
     * between calls.
     */
    String serviceURLName = "http://service.example/MobileAppAPI/AppWS.asmx";
    String response = "";
    /**
     * Replaced by a new map at the start of each call, so parameters from an earlier operation
     * never carry into the next one.
     */
    Map<String, String> inputMap;
    String userId;
    /**
     * Signature sent as _Sign and recomputed from userId on each call. If encryption throws, the
     * field keeps whatever the previous call left there, which is null before any successful call.
     */
    String key;
    UserInfoSPUtil uSp;
    private Context context;

    /**
     * Reads the user id from the preferences helper once. A null or empty stored id becomes "", so
     * later requests always send a non-null _UserID, and a login after construction is not seen by
     * this instance.
     */
    public Information(Context context){
        this.context = context;
        uSp = new UserInfoSPUtil(context);
        userId = TextUtils.isEmpty(uSp.getUserId())?"":uSp.getUserId();
    }

    /**
     * Returns null for null or empty input; otherwise Gson reads the whole string as a JSON array
     * of InfoVo. Text that is not valid JSON makes Gson throw rather than return null.
     */
    public static List<InfoVo> parseJsonToInfoVoList(String result){
        if (TextUtils.isEmpty(result)) {
            return null;
        }else{
            List<InfoVo> resList = new ArrayList<InfoVo>();
            Gson gson = new Gson();
            //如果Json以[开头，以]结尾，则用List<T>接收，而无需用T[]接收
            Type type = new TypeToken<List<InfoVo>>(){}.getType();
            resList = gson.fromJson(result, type);
            return resList;
        }
    }

    public String getChannelList(){
        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId,AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetChannelList", inputMap,null);
        Log.i("test", "GetChannelList response is ==" + response);
        return response;
    }

    /**
     * PageSize is converted with String.valueOf. Flag and ChannelID are already strings, so
     * String.valueOf passes them through unchanged, except that a null becomes the text "null" in
     * the map.
     */
    public String getArticleListByChanneLID(int PageSize,String Flag,String ChannelID){
        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId,AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_PageSize", String.valueOf(PageSize));
        inputMap.put("_Flag", String.valueOf(Flag));
        inputMap.put("_ChannelID", String.valueOf(ChannelID));
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetArticleListByChannelID", inputMap,null);
        Log.i("test", "GetArticleListByChannelID response is ==" + response);
        return response;
    }

    public String updateAttention(String _ChannelID, String _Type){
        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId,AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_ChannelID", _ChannelID);
        inputMap.put("_Type", _Type);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "UpdateAttention", inputMap,null);
        Log.i("test", "UpdateAttention response is ==" + response);
        return response;
    }

    /**
     * Here the page size already arrives as text and is put in the map unchanged.
     */
    public String getFavoriteList(String PageSize,String Flag){
        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId,AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_PageSize", PageSize);
        inputMap.put("_Flag", Flag);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetArticleFavoriteList", inputMap,null);
        Log.i("test", "GetArticleFavoriteList response is ==" + response);
        return response;
    }

    public String UpdateFavorite(String FavoriteItemID,String Type){
        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId,AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_FavoriteItemID", FavoriteItemID);
        inputMap.put("_Type", Type);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "UpdateArticleFavorite", inputMap,null);
        Log.i("test", "UpdateArticleFavorite response is ==" + response);
        return response;
    }

    public String getNewArticleList(String PageSize,String Flag){
        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId,AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_PageSize", PageSize);
        inputMap.put("_Flag", Flag);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetNewArticleList", inputMap,null);
        Log.i("test", "GetNewArticleList response is ==" + response);
        return response;
    }

    /**
     * Takes the page size as an int and converts it, so 20 becomes "20".
     */
    public String getRecommendArticleList(int PageSize,String Flag){
        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId,AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_PageSize", String.valueOf(PageSize));
        inputMap.put("_Flag", Flag);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetRecommendArticleList", inputMap,null);
        Log.i("test", "GetFavoriteList response is ==" + response);
        return response;
    }

    /**
     * Sends only the user id and the signature; the overload below calls the same operation with
     * an extra _Time parameter.
     */
    public String getRecommendArticleListForMainPage(){
        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId,AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetRecommendArticleListForMainPage", inputMap,null);
        Log.i("test", "GetRecommendArticleListForMainPage response is ==" + response);
        return response;
    }

    public String getRecommendArticleListForMainPage(String time){
        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId,AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_Sign", key);
        // The time string is passed through exactly as given; no format is checked here.
        inputMap.put("_Time", time);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetRecommendArticleListForMainPage", inputMap,null);
        Log.i("test", "GetRecommendArticleListForMainPage response is ==" + response);
        // Logs the full parameter map, signature included, after the response arrives.
        Log.i("test", inputMap.toString());
        return response;
    }
}
