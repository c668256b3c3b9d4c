/*
 * Wraps calls to the same web service for interest tests: the catalog, the tests in a category,
 * questions, saving a score, result comments and favorites. Each method builds a fresh map holding
 * the user id, its own parameters and an AES signature behind the "11|" prefix. It then calls
 * Network.GetWebService and logs the reply. Every method except UpdateFavorite turns that reply
 * into a list of InterestTestVo through the private parser. The user id is fixed at construction,
 * and the map, the signature and the response live in fields that every call overwrites.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.InterestTestVo;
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

public class InterestTest {
    String serviceURLName = "http://service.example/MobileAppAPI/AppWS.asmx";
    /**
     * Null until the first call; after that it holds the latest call's reply until the next call
     * replaces it.
     */
    String response = null;
    Map<String, String> inputMap;
    String userId;
    String key;
    UserInfoSPUtil uSp;
    private Context context;

    public InterestTest(Context context) {
        this.context = context;
        uSp = new UserInfoSPUtil(context);
        // A null or empty stored id becomes "", so every request carries a non-null _UserID.
        userId = TextUtils.isEmpty(uSp.getUserId())?"":uSp.getUserId();
    }

    /*
       Function: GetCatelogList 获取心理测试的类别列表
    */
    public List<InterestTestVo> GetCatalogList(){
        inputMap = new HashMap<String, String>();
        try {
            // If encryption throws, the exception is only printed and key keeps its earlier value
            // (null before the first success). The request is still sent.
            key = "11|" + AES.encryptAES(userId,AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetCatalogList", inputMap,null);
        Log.i("test", "GetCatalogList response is ==" + response);
        // The reply goes through the parser, so callers get null for an empty reply, an empty list
        // for the exact text "0", and a parsed list otherwise.
        return parseJsonToAudioVoList(response);
    }

    /*
       Function: GetTestInfoList 获取该分类对应的测试列表
    */
    public List<InterestTestVo> GetTestInfoList(String CategoryID, String PageSize, String Flag){
        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId,AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_CategoryID", CategoryID);
        inputMap.put("_PageSize", PageSize);
        inputMap.put("_Flag", Flag);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName,
                "GetTestInfoList", inputMap,null);
        Log.i("test", "GetTestInfoList response is ==" + response);
        // Category, page size and flag are sent as the given strings; nothing is converted or
        // validated here.
        return parseJsonToAudioVoList(response);
    }

    /*
       Function: GetQuestionAndAnswer 通过testID去查询子测试的问题编号
    */
    public List<InterestTestVo> GetQuestionAndAnswer(String testID){
        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId,AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_TestID", testID);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName,
                "GetQuestionAndAnswer", inputMap,null);
        Log.i("test", "GetQuestionAndAnswer response is ==" + response);
        return parseJsonToAudioVoList(response);
    }

    /*
       Function: SaveTestMark 对测试完成后产生的分数进行反馈
    */
    public List<InterestTestVo> SaveTestMark(String testID, String Result, String testTypeID){
        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId,AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_TestID", testID);
        inputMap.put("_Result", Result);
        inputMap.put("_TestTypeID", testTypeID);
        // Fixed source value sent with every saved score; the other three values come from the
        // caller as given.
        inputMap.put("_Source", "Android");
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName,
                "SaveTestMark", inputMap,null);
        Log.i("test", "SaveTestMark response is ==" + response);
        return parseJsonToAudioVoList(response);
    }

    /*
       Function: GetAllTestComment 获取到经过测试后的结果列表
    */
    public List<InterestTestVo> GetAllTestComment(String testID, String testTypeID){
        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId,AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_TestID", testID);
        inputMap.put("_TestTypeID", testTypeID);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName,
                "GetAllTestComment", inputMap,null);
        Log.i("test", "GetAllTestComment response is ==" + response);
        return parseJsonToAudioVoList(response);
    }

    /*
       Function: GetFavoriteList 获取该用户收藏的心理测习
    */
    public List<InterestTestVo> GetFavoriteList(String PageSize, String Flag) {
        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_PageSize", PageSize);
        inputMap.put("_Flag", Flag);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetFavoriteList", inputMap, null);
        Log.i("test", "GetFavoriteList response is ==" + response);
        return parseJsonToAudioVoList(response);
    }

    /*
           Function: UpdateFavorite 对该用户的收藏数据更新
        */
    public String UpdateFavorite(String FavoriteItemID, String Type) {
        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_FavoriteItemID", FavoriteItemID);
        inputMap.put("_Type", Type);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "UpdateFavorite", inputMap, null);
        Log.i("test", "UpdateFavorite response is ==" + response);
        // Returns the raw reply without parsing, unlike every other public method in this class.
        return response;
    }

    /**
     * Checks in order: null or empty gives null; the exact text "0" gives a new empty list;
     * anything else is read by Gson as a JSON array of InterestTestVo. A reply that is malformed
     * or not an array makes Gson throw.
     */
    private List<InterestTestVo> parseJsonToAudioVoList(String result) {
        if (TextUtils.isEmpty(result) || "".equals(result)) {
            return null;
        }else if(("0").equals(result)){
            // Lets callers tell a "0" reply (empty list) apart from an empty reply (null).
            List<InterestTestVo> resList = new ArrayList<InterestTestVo>(0);
            return resList;
        }else{
            List<InterestTestVo> resList = new ArrayList<InterestTestVo>();
            Gson gson = new Gson();
            //如果Json以[开头，以]结尾，则用List<T>接收，而无需用T[]接收
            Type type = new TypeToken<List<InterestTestVo>>() {
            }.getType();
            // Gson builds the list from the array: a reply of two objects in brackets gives two
            // elements, and "[]" gives an empty list.
            resList = gson.fromJson(result, type);
            return resList;
        }
    }
}
