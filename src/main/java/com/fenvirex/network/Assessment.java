/*
 * Wraps the assessment calls of the web service at serviceURLName. Each public method builds a
 * fresh parameter map, usually adds a signature made by encrypting a user ID, and calls
 * Network_Test.GetWebService with the tempuri namespace and a remote method name. It then logs the
 * reply and either returns the raw string or turns it into typed lists through the Gson parsers
 * below. The fields inputMap, response and key are overwritten by every call, so an instance only
 * ever holds the last request's state. Two signing schemes appear: a DES-encrypted user ID sent as
 * _Key, and "11|" plus an AES-encrypted user ID sent as _Sign.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.AppConstants_Test;
import com.fenvirex.datamodle.Question_AnswerVO;
import com.fenvirex.datamodle.ReportVO;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.util.AES;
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

public class Assessment {

    /**
     * Single endpoint shared by every request in this class.
     */
    String serviceURLName  =  "http://api.example/MobileAppAPI/AppWS.asmx";

    /**
     * Holds the raw reply of the most recent call only; each method replaces it.
     */
    String response = null;

    Map<String, String> inputMap;

    private Context context;

    UserInfoSPUtil_Test uSp;
    /**
     * key is rebuilt by each signing method before use; userId is fixed at construction.
     */
    String userId, key;

    public Assessment(Context context){
        this.context = context;
        uSp = new UserInfoSPUtil_Test(context);
        // Read once, so a user ID stored after this object is built is not seen. TextUtils.isEmpty
        // covers null too, so userId is never null and the concatenations below never produce
        // "null".
        userId = TextUtils.isEmpty(uSp.getUserID()) ? "" : uSp.getUserID();
    }

    /**
     * 获取模块中的测评详细信息列表_New
     *
     * @param _UserID
     * @param _Type
     *            0：全科评估（标尺) ；1：即刻评估；2：专科评估
     */
    public List<ReportVO> GetTestListNew(String _UserID, String _Type) {

        try {
            // Signs the caller's _UserID with the test key constant, not the stored userId.
            key = DES.encryptDES(_UserID, AppConstants_Test.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputMap = new HashMap<String, String>();
        inputMap.put("_UserID", _UserID);
        inputMap.put("_Type", _Type);
        inputMap.put("_Key", key);

        response = new Network_Test().GetWebService("http://tempuri.org/", serviceURLName, "GetTestListNew", inputMap, null);

        LogUtil_Test.i("GetTestListNew  result ==" + response);

        // Only a null reply becomes an empty list here. A reply of "0" or "" reaches
        // parseJsonToTestVoList and comes back null, so callers must handle both null and empty.
        if (response == null) {
            return new ArrayList<ReportVO>();
        } else {
            return parseJsonToTestVoList(response);
        }

    }

    /**
     * 测评 即刻评估问题列表 问题列表中没有问题选项 需要手动添加
     */
    public List<Question_AnswerVO> GetQuestionList(String testID) {
        // Sends only TestID, with no user ID or signature.
        inputMap = new HashMap<String, String>();
        inputMap.put("TestID", testID);

        response = new Network_Test().GetWebService("http://tempuri.org/", serviceURLName, "GetQuestionList", inputMap, null);

        LogUtil_Test.i("GetQuestionList result ==" + response);

        if (response == null) {
            return new ArrayList<Question_AnswerVO>();
        } else {
            // JSON errors thrown by Gson in the parser are not caught and reach the caller.
            return parseJsonToQuestionVoList(response);
        }
    }

    /**
     * 测评 即刻评估选项列表
     */
    public List<Question_AnswerVO> GetAnswerList(String testID) {

        inputMap = new HashMap<String, String>();
        inputMap.put("TestID", testID);
        response = new Network_Test().GetWebService("http://tempuri.org/", serviceURLName, "GetAnswerList", inputMap, null);

        LogUtil_Test.i("GetAnswerList  result ==" + response);
        if (response == null) {
            return new ArrayList<Question_AnswerVO>();
        } else {
            return parseJsonToAnswerVoList(response);
        }
    }

    /**
     * 根据UserID获取测试列表
     *
     * @param userID
     */
    public String GetTestListByUserID(String userID) {

        inputMap = new HashMap<String, String>();
        try {
            // Same DES scheme as GetTestListNew, applied to the given userID.
            key = DES.encryptDES(userID, AppConstants_Test.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userID);
        inputMap.put("_Key", key);
        response = new Network_Test().GetWebService("http://tempuri.org/", serviceURLName, "GetTestListByUserID", inputMap, null);
        LogUtil_Test.i("GetTestListByUserID  result ==" + response);
        // Raw reply, possibly null; any parsing is left to the caller.
        return response;

    }

    /**
     * 根据userid获取所有测评信息包括图片
     */
            public String getTestInfoByUserID() {
                inputMap = new HashMap<String, String>();
                try {
                    // Uses the stored userId and the AppConstants key rather than the test
                    // constant. "11|" is prefixed to the ciphertext and sent as _Sign.
                    key = "11|"+AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                inputMap.put("_UserID", userId);
                inputMap.put("_Sign", key);
                response = new Network_Test().GetWebService("http://tempuri.org/", serviceURLName, "GetTestInfoByUserID", inputMap, null);
                LogUtil_Test.i("GetTestInfoByUserID  result ==" + response);
                return response;

            }

    /**
     * 根据测评ID以及版本获取测评：测评ID；0：空值（默认不为0） 标尺版本：-1；即刻评估版本：2
     */
    public String getTestQuestionAndAnswer(String _TestID , String _Version) {
        inputMap = new HashMap<String, String>();
        try {
            key = "11|"+AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_TestID", _TestID);
        // Both identifiers are forwarded as given strings; no check of the allowed version values
        // is made here.
        inputMap.put("_Version", _Version);
        inputMap.put("_Sign", key);
        response = new Network_Test().GetWebService("http://tempuri.org/", serviceURLName, "GetTestQuestionAndAnswer", inputMap, null);
        LogUtil_Test.i("GetTestQuestionAndAnswer  result ==" + response);
        return response;

    }


    /**
     * 解析Json
     *
     * @param acJsonTxt
     */
    public static List<Question_AnswerVO> parseJsonToQuesionAndAnswerVoList(
            String acJsonTxt) {
        // Null or empty input gives null, "0" gives an empty list, anything else goes to Gson.
        // Malformed JSON throws out of this method.
        List<Question_AnswerVO> acVoList = null;
        if (acJsonTxt == null || TextUtils.isEmpty(acJsonTxt)) {
            acVoList = null;
        } else {
            if ("0".equals(acJsonTxt)) {
                acVoList = new ArrayList<Question_AnswerVO>(0);
            } else {
                acVoList = new ArrayList<Question_AnswerVO>();
                Gson gson = new Gson();
                Type type = new TypeToken<List<Question_AnswerVO>>() {
                }.getType();
                // Replaces the placeholder list made just above with Gson's result.
                acVoList = gson.fromJson(acJsonTxt, type);
            }
        }

        return acVoList;
    }

    /**
     * 解析json，获得报告list对象列表
     * @param json
     */
    public static List<ReportVO> parseJsonToReportVoList(String json) {
        List<ReportVO> acVoList = null;
        // Writes the whole input to standard output before parsing.
        System.out.println(json);
        if (TextUtils.isEmpty(json)) {
            acVoList = null;
        } else {
            if ("0".equals(json)) {
                acVoList = new ArrayList<ReportVO>(0);
            } else {
                acVoList = new ArrayList<ReportVO>();
                Gson gson = new Gson();
                Type type = new TypeToken<List<ReportVO>>() {}.getType();
                // Reset so that a parse failure ends in null rather than the empty list created on
                // the line above.
                acVoList = null;
                try{
                    acVoList = gson.fromJson(json, type);
                } catch (Exception e){
                    // unparseable json leaves the result null
                }
            }
        }

        return acVoList;

    }

    // 用于解析测评详情中列表
    private List<ReportVO> parseJsonToTestVoList(String acJsonTxt) {
        // Unlike the public parsers, "0" maps to null here, not to an empty list. On a Gson
        // failure the trace is printed and the empty ArrayList made below is returned; for
        // example, input "[" yields an empty list.
        List<ReportVO> acVoList = null;
        if (TextUtils.isEmpty(acJsonTxt) || "".equals(acJsonTxt) ||"0".equals(acJsonTxt)) {
            acVoList = null;
        } else{
            acVoList = new ArrayList<ReportVO>();
            Gson gson = new Gson();
            Type type = new TypeToken<List<ReportVO>>() {
            }.getType();
            try {
                acVoList = gson.fromJson(acJsonTxt, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            acJsonTxt = gson.toJson(acVoList);
        }
        return acVoList;
    }

    /**
     * 解析json，获得问题列表对象
     *
     * @param json
     */
    private List<Question_AnswerVO> parseJsonToQuestionVoList(String json) {
        // Empty or "0" gives null. Gson errors are not caught, so GetQuestionList's caller
        // receives them.
        List<Question_AnswerVO> acVoList = null;

        if (TextUtils.isEmpty(json) || "".equals(json) ||"0".equals(json)) {
            acVoList = null;
        } else {
            acVoList = new ArrayList<Question_AnswerVO>(1);
            Gson gson = new Gson();
            Type type = new TypeToken<List<Question_AnswerVO>>() {
            }.getType();
            acVoList = gson.fromJson(json, type);

        }

        return acVoList;

    }

    /**
     * 解析json，获得选项列表对象
     *
     * @param json
     */
    private List<Question_AnswerVO> parseJsonToAnswerVoList(String json) {
        // Same rules as parseJsonToQuestionVoList: null for empty or "0", and uncaught Gson
        // errors.
        List<Question_AnswerVO> acVoList = null;

        if (TextUtils.isEmpty(json) || "".equals(json) ||"0".equals(json)) {
            acVoList = null;
        } else {
            acVoList = new ArrayList<Question_AnswerVO>(1);
            Gson gson = new Gson();
            Type type = new TypeToken<List<Question_AnswerVO>>() {
            }.getType();
            acVoList = gson.fromJson(json, type);
        }

        return acVoList;

    }
}
