/*
 * Builds parameter maps for two web service operations and returns the raw reply string from
 * Network_Test. The constructor reads the stored user id once through UserInfoSPUtil_Test, using
 * "" when none is stored, and both calls reuse it. Each method first derives a signature from that
 * id into the shared key field, fills a fresh inputMap, calls the service with an operation name,
 * then logs and returns the reply.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.AppConstants_Test;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.util.AES;
import com.fenvirex.util.DES;
import com.fenvirex.util.LogUtil_Test;
import com.fenvirex.util.Network_Test;

import java.util.HashMap;
import java.util.Map;

public class TestMain {

    private Context context;
    UserInfoSPUtil_Test uSp;
    String userId;
    String serviceURLName = "http://service.example/MobileAppAPI/AppWS.asmx";
    Map<String, String> inputMap;
    String key;
    String response = "";

    public TestMain(Context context) {
        this.context = context;
        uSp = new UserInfoSPUtil_Test(context);
        // The id is captured only here, so an id stored after this object is built is not seen by
        // it.
        userId = (TextUtils.isEmpty(uSp.getUserID())) ? "" : uSp.getUserID();

    }

    public String SaveUserInfoSimple(String _Sex, String _Aid) {
        try {
            // The DES form of the user id under the test key constant is sent as _Key; if
            // encryption throws, the trace is printed and key keeps the value from an earlier
            // call, or null on a first call.
            key = DES.encryptDES(userId, AppConstants_Test.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputMap = new HashMap<String, String>();
        inputMap.put("_UserID", userId);
        inputMap.put("_Sex", _Sex);
        inputMap.put("_Aid", _Aid);
        inputMap.put("_Key", key);

        response = new Network_Test().GetWebService("http://tempuri.org/", serviceURLName,
                "SaveUserInfoSimple", inputMap, null);

        LogUtil_Test.i("SaveUserInfoSimple result ==" + response);
        return response;

    }

    /**
     * 答题结果提交
     */
    public String SaveTestResultNew(String _TestID, String _Mark, String _IP, String _Sex, String _Aid) {
        try {
            // This operation signs with AES under AppConstants.ENCRYPTKEY rather than the test
            // constant, adds the "11|" prefix, and sends the result as _Sign instead of _Key.
            key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputMap = new HashMap<String, String>();
        inputMap.put("_TestID", _TestID);
        inputMap.put("_Mark", _Mark);
        inputMap.put("_UserID", userId);
        inputMap.put("_IP", _IP);
        inputMap.put("_Sex", _Sex);
        inputMap.put("_Aid", _Aid);
        inputMap.put("_Sign", key);

        response = new Network_Test().GetWebService("http://tempuri.org/", serviceURLName, "SaveTestResultNew",
                inputMap, null);

        LogUtil_Test.i("SaveTestResultNew result ==" + response);
        return response;
    }

}
