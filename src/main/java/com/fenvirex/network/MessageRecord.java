/*
 * Wraps message calls to the same web service: listing messages, checking for new ones, deleting
 * one, and a second list call. GetMessageList and CheckNewMessage sign the user id with DES and
 * send it as _Key. deleteMessageByID and getMessageList_New instead use AES behind the "11|"
 * prefix and send it as _Sign. Both list methods parse the reply into MessageRecordVo objects with
 * the private parser; the others return the raw string.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.MessageRecordVo;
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

public class MessageRecord {
    String serviceURLName = "http://service.example/MobileAppAPI/AppWS.asmx";
    /**
     * Null until the first call; each call then replaces it.
     */
    String response = null;
    Map<String, String> inputMap;
    String userId;
    String key;
    UserInfoSPUtil uSp;
    private Context context;

    public MessageRecord(Context context) {
        this.context = context;
        uSp = new UserInfoSPUtil(context);
        // A null or empty stored id becomes "", so _UserID is never null in a request.
        userId = TextUtils.isEmpty(uSp.getUserId())?"":uSp.getUserId();
    }

    /*
          Function: GetMessageList 获取站点短信息
       */
    public List<MessageRecordVo> GetMessageList(String PageSize, String Flag) {
        inputMap = new HashMap<String, String>();
        try {
            // DES signature with no prefix, sent under _Key rather than _Sign. If encryption
            // throws, key keeps its earlier value.
            key = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_PageSize", PageSize);
        inputMap.put("_Flag", Flag);
        inputMap.put("_Key", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetMessageList", inputMap, null);
        Log.i("test", "GetMessageList response is ==" + response);
        return parseJsonToAudioVoList(response);
    }

    /**
     * A null or empty reply gives null, the exact text "0" gives an empty list, and anything else
     * is parsed by Gson as a JSON array of MessageRecordVo; invalid JSON makes Gson throw.
     */
    private List<MessageRecordVo> parseJsonToAudioVoList(String result) {
        if (TextUtils.isEmpty(result) || "".equals(result)) {
            return null;
        }else if(("0").equals(result)){
            List<MessageRecordVo> resList = new ArrayList<MessageRecordVo>(0);
            return resList;
        }else{
            List<MessageRecordVo> resList = new ArrayList<MessageRecordVo>();
            Gson gson = new Gson();
            //如果Json以[开头，以]结尾，则用List<T>接收，而无需用T[]接收
            Type type = new TypeToken<List<MessageRecordVo>>() {
            }.getType();
            resList = gson.fromJson(result, type);
            return resList;
        }
    }

    /*
          Function: CheckNewMessage 查询是否有新消息
       */
    public String CheckNewMessage() {
        inputMap = new HashMap<String, String>();
        try {
            key = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_Key", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName,
                "CheckNewMessage", inputMap, null);
        Log.i("test", "CheckNewMessage response is ==" + response);
        // Returns the raw reply unparsed; the caller decides what its content means.
        return response;
    }

    /*
  Function: deleteMessageByID 删除指定的消息
*/
    public String deleteMessageByID(String id) {
        inputMap = new HashMap<String, String>();
        try {
            // Uses the AES signature with the "11|" prefix under _Sign, not the DES _Key used by
            // the two methods above.
            key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_ID", id);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName,
                "DeleteMessageByID", inputMap, null);
        Log.i("test", "DeleteMessageByID response is ==" + response);
        return response;
    }

    /*
       Function: GetMessageList_New 获取站点短信息
    */
    public List<MessageRecordVo> getMessageList_New(String PageSize, String Flag){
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
        // Sends the same page size and flag as GetMessageList, but to the "_New" operation with
        // the AES _Sign signature.
        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetMessageList_New", inputMap,null);
        Log.i("test", "GetMessageList_New response is ==" + response);
        return parseJsonToAudioVoList(response);
    }
}
