/*
 * Client for the consultation calls of the web service: question types, a user's topics and
 * replies, creating, closing or deleting topics, and follow-up questions. Every method builds a
 * new inputMap, signs with the user ID read once in the constructor, logs the reply and returns it
 * raw. The two type-list methods are the exception and parse the reply into ConsultVo objects via
 * getConsultList. Most calls send a DES-encrypted user ID as _Key. GetConsultContentDetailNew and
 * saveConsultContent send "11|" plus an AES-encrypted user ID as _Sign, and saveAppend and
 * endQuestion encrypt the user ID joined to the question ID.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.ConsultVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.util.AES;
import com.fenvirex.util.AudioRecorder;
import com.fenvirex.util.DES;
import com.fenvirex.util.Network;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kobjects.base64.Base64;

public class Consult {

    String serviceURLName  =  "http://api.example/MobileAppAPI/AppWS.asmx";

    String response = null;

    Map<String, String> inputMap;

    UserInfoSPUtil uSp;

    /**
     * key is recomputed by every method; userId stays as read in the constructor.
     */
    String userId, key;

    public Consult(Context ctx) {
        uSp = new UserInfoSPUtil(ctx);
        // Null or empty stored IDs become "", so the encryption input is never null.
        userId = TextUtils.isEmpty(uSp.getUserId()) ? "": uSp.getUserId();
    }

    /**
     * 获取疑问类型列表
     */
    public List<ConsultVo> getQuestionTypeList() {

        inputMap = new HashMap<String, String>();
        try {
            key = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);

        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_Key", key);

        response = new Network().GetWebService("http://tempuri.org/", serviceURLName,"GetConsultTypeList", inputMap, null);
        Log.i("test", "GetConsultTypeList response is ==" + response);

        // A reply of "0" becomes an empty list; this check is needed because getConsultList has no
        // "0" case. A null reply falls through to getConsultList, which returns null.
        if ("0".equals(response)) {
            return new ArrayList<ConsultVo>();
        }
        return getConsultList(response);
    }

    /**
     * 获取疑问类型列表
     */
    public List<ConsultVo> getConsultTypeListNew() {

        inputMap = new HashMap<String, String>();
        try {
            key = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);

        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_Key", key);

        response = new Network().GetWebService("http://tempuri.org/", serviceURLName,"GetConsultTypeListNew", inputMap, null);
        Log.i("test", "GetConsultTypeListNew response is ==" + response);

        // Same reply handling as getQuestionTypeList; only the remote method name differs.
        if ("0".equals(response)) {
            return new ArrayList<ConsultVo>();
        }
        return getConsultList(response);
    }

    /*
     * 获取自己提的问题                   string _Time 最后一次更新的时间戳
                                         注意：当获取第一次数据时候传：当前时间进去例如 2015-08-22 10:28:35
                                         string _PageSize 默认给定10条数据
     * @return  服务端返回的json字符串
     */
    public String getConsultTopicList(String _Time, String _PageSize) {

        inputMap = new HashMap<String, String>();
        try {
            key = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_Time", _Time);
        inputMap.put("_PageSize", _PageSize);
        inputMap.put("_Key", key);
        response = new Network().GetWebService("http://tempuri.org/",serviceURLName,"GetConsultTopicList", inputMap, null);
        Log.i("test", "GetConsultTopicList response is ==" + response);

        // Returned unparsed: JSON text, or null if the call gave nothing.
        return response;
    }

    /**
     * 获取提问的问题详细信息和所有回复列表
     *
     * @param _TopicID
     *            提问ID
     */
    public String GetConsultDetail(String _TopicID) {

        inputMap = new HashMap<String, String>();
        try {
            key = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_TopicID", _TopicID);
        inputMap.put("_Key", key);
        // Sends the same three parameters as GetConsultContentDetail; only the remote method
        // differs.
        response = new Network().GetWebService("http://tempuri.org/",serviceURLName,"GetConsultDetail", inputMap, null);
        Log.i("test", "GetConsultDetail response is ==" + response);

        return response;
    }

    /**
     * 获取最新的回复列表
     *
     * @param _TopicID
     *            提问ID
     */
    public String GetConsultContentDetail(String _TopicID) {

        inputMap = new HashMap<String, String>();
        try {
            key = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_TopicID", _TopicID);
        inputMap.put("_Key", key);
        response = new Network().GetWebService("http://tempuri.org/",serviceURLName,"GetConsultContentDetail", inputMap, null);
        Log.i("test", "GetConsultContentDetail response is ==" + response);

        return response;
    }

    /**
     * 获取回复列表通过时间戳
     *
     * @param _Time 从哪个时间开始（当前时间：yyyy-MM-dd HH:mm:ss）
     */
    public String GetConsultContentDetailNew(String _Time, String _PageSize) {

        inputMap = new HashMap<String, String>();
        try {
            // Uses the AES _Sign scheme instead of the DES _Key used by the neighbouring methods.
            // No topic ID is sent, so replies are selected by time and page size alone.
            key = "11|"+AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_Time", _Time);
        inputMap.put("_PageSize", _PageSize);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/",serviceURLName,"GetConsultContentDetailNew", inputMap, null);
        Log.i("test", "GetConsultContentDetailNew response is ==" + response);

        return response;
    }

    /**
     * 更新提问状态
     *
     * @param _TopicID
     *            / 提问ID
     * @param _Type
     *            / 0：删除问题 1：关闭问题
     */
    public String updateConsultTopic(String _TopicID, String _Type) {

        inputMap = new HashMap<String, String>();
        try {
            key = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);

        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_TopicID", _TopicID);
        // _Type is forwarded as given; the value is not checked here.
        inputMap.put("_Type", _Type);
        inputMap.put("_Key", key);
        response = new Network().GetWebService("http://tempuri.org/",serviceURLName,"UpdateConsultTopic", inputMap, null);
        Log.i("test", "UpdateConsultTopic response is ==" + response);

        return response;
    }

    /**
     * 判断问题是否有未关闭的提问
     */
    public String checkNonCloseConsultTopic() {

        inputMap = new HashMap<String, String>();
        try {
            key = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);

        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_Key", key);
        // Sends only the user ID and its key.
        response = new Network().GetWebService("http://tempuri.org/",serviceURLName,"CheckNonCloseConsultTopic", inputMap, null);
        Log.i("test", "CheckNonCloseConsultTopic response is ==" + response);

        return response;
    }

    /**
     * 提问以及追问同用 创建提问或者回复 如果是新建提问，_TopicID 传 ""；如果是回复，_TopicID 传当前提问ID，_ConsultTypeID
     * 传 ""（创建提问的问题类型ID，回复的时候传空）；如果没有文件，_FileName 传 ""，_VoiceLength 传 “”
     * 并且_FileBuffer传 *
     *
     * @throws IOException
     */
    public String saveConsultContent(String _TopicID, String _TopicName,
                                     String _ConsultTypeID, String _Content, String _FileName,
                                     String _VoiceLength) throws IOException {

        inputMap = new HashMap<String, String>();
        try {
            // The AES _Sign scheme, as in GetConsultContentDetailNew.
            key = "11|"+AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays "" when _FileName is null or empty, so text-only requests carry an empty buffer.
        String _FileBuffer = "";
        if (!TextUtils.isEmpty(_FileName)) {
            // The file is resolved under AudioRecorder.SOUND_CACHE. If it is missing,
            // FileInputStream throws FileNotFoundException, an IOException, which leaves the
            // method before any request is sent.
            File file = new File(AudioRecorder.SOUND_CACHE + File.separator + _FileName);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Reads in 8 KB chunks and copies only count bytes each time. For example, a
            // 20,000-byte file reads 8192, 8192, 3616, then -1 ends the loop.
            byte[] buffer = new byte[8 * 1024];

            while (true) {
                int count = fis.read(buffer);

                if (count < 0) {
                    break;
                }
                baos.write(buffer, 0, count);
            }
            /* 文件内容转为Base64字符串 */
            _FileBuffer = new String(Base64.encode(baos.toByteArray()));
        }
        // The whole file is held in memory as bytes and again as Base64 text, about 4/3 the size,
        // so 20,000 bytes become roughly 26,700 characters in the request.
        inputMap.put("_UserID", userId);
        inputMap.put("_TopicID", _TopicID);
        inputMap.put("_TopicName", _TopicName);
        inputMap.put("_ConsultTypeID", _ConsultTypeID);
        inputMap.put("_Content", _Content);
        inputMap.put("_FileName", _FileName);
        inputMap.put("_VoiceLength", _VoiceLength);
        inputMap.put("_FileBuffer", _FileBuffer);
        inputMap.put("_Sign", key);
        response = new Network().GetWebService("http://tempuri.org/",serviceURLName,"SaveConsultContent", inputMap, null);
        Log.i("test", "SaveConsultContent response is ==" + response);

        return response;
    }

    /**
     * 发送追问
     *
     * @param questionId
     *            问题id
     * @param content
     *            追问的内容 (注意，不支持语音追问)
     */
    public String saveAppend(String questionId, String content){
        inputMap = new HashMap<String, String>();
        try {
            // The signature covers the user ID and question ID joined by "|", e.g. "42" and "7"
            // give "42|7". A key built for one question therefore differs from that for another.
            key = DES.encryptDES(userId+"|"+questionId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_QuestionId", questionId);
        inputMap.put("_Content", content);
        inputMap.put("_Key", key);
        // Logs the parameters, including the message content, concatenated without separators.
        Log.i("test", "saveAppend parameters is "+
                "_UserID = " + userId
                + "_QuestionId = " + questionId
                + "_Content = " + content
        );
        response = new Network().GetWebService("http://tempuri.org/",serviceURLName,"SaveAppend", inputMap, null);
        Log.i("test", "saveAppend response is ==" + response);
        return response;
    }

    /**
     * 追问结束
     *
     * @param questionId
     */
    public String endQuestion(String questionId) {
        inputMap = new HashMap<String, String>();
        try {
            // Same composite user-and-question key as saveAppend.
            key = DES.encryptDES(userId+"|"+questionId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_QuestionId", questionId);
        inputMap.put("_Key", key);
        Log.i("test", "EndQuestion parameters is "+
                "_UserID = " + userId
                + "_QuestionId = " + questionId
                + "_strTitle = "
        );
        response = new Network().GetWebService("http://tempuri.org/",serviceURLName,"EndQuestion", inputMap, null);
        Log.i("test", "EndQuestion response is ==" + response);
        return response;
    }

    /**
     * 解析json，获取疑问类型列表
     *
     * @param json
     */
    public static List<ConsultVo> getConsultList(String json) {
        // Null or empty gives null; anything else goes straight to Gson, whose errors are not
        // caught. There is no "0" case here, which is why both type-list callers test for "0"
        // first.
        List<ConsultVo> chVoList = null;
        if (json == null || TextUtils.isEmpty(json)) {
            chVoList = null;
        } else {
            chVoList = new ArrayList<ConsultVo>();
            Gson gson = new Gson();
            Type type = new TypeToken<List<ConsultVo>>() {
            }.getType();
            chVoList = gson.fromJson(json, type);
        }
        return chVoList;
    }

}
