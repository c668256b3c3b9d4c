/*
 * Fetches test report data from the web service for the stored user: two calls return ReportVO
 * lists parsed from JSON, and one returns the raw content string. The constructor reads the user
 * id once from UserInfoSPUtil, falling back to "". Each call builds a fresh inputMap and computes
 * a signature from that id into the shared key field. It then sends both through
 * Network.GetWebService with an operation name and logs the reply. For the list calls the reply
 * then goes through parseJsonToReportVoList.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.ReportVO;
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

public class TestReport {

    private Context context;
    UserInfoSPUtil uSp;
    String userId;
    String serviceURLName = "http://service.example/MobileAppAPI/AppWS.asmx";
    Map<String, String> inputMap;
    String key;
    String response = "";

    public TestReport(Context context) {
        this.context = context;
        uSp = new UserInfoSPUtil(context);
        userId = (TextUtils.isEmpty(uSp.getUserId())) ? "" : uSp.getUserId();

    }

    public List<ReportVO> getReportList(String _TestID) {

        inputMap = new HashMap<String, String>();
        try {
            // If encryption throws, the trace is printed and key keeps whatever an earlier call
            // left in it, or null on a first call.
            key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputMap.put("_UserID", userId);
        inputMap.put("_TestID", _TestID);
        inputMap.put("_Sign", key);

        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetReportList", inputMap,
                null);

        Log.i("test", "GetReportList response is ==" + response);

        return parseJsonToReportVoList(response);
    }

    public List<ReportVO> getTestCatalog(String _TestID, String _MarkID) {

        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputMap.put("_UserID", userId);
        inputMap.put("_TestID", _TestID);
        inputMap.put("_MarkID", _MarkID);
        inputMap.put("_Sign", key);

        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetTestCatalog", inputMap,
                null);

        Log.i("test", "GetTestCatalog response is ==" + response);

        return parseJsonToReportVoList(response);
    }

    public String getCatalogContentByID(String _ID) {

        inputMap = new HashMap<String, String>();
        try {
            // This operation sends the DES form of the user id as _Key, while the two list
            // operations send the "11|"-prefixed AES form as _Sign.
            key = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputMap.put("_UserID", userId);
        inputMap.put("_ID", _ID);
        inputMap.put("_Key", key);

        response = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetCatalogContentByID",
                inputMap, null);

        Log.i("test", "GetCatalogContentByID response is ==" + response);

        return response;
    }

    /**
     * Maps the reply to three outcomes: null or empty text gives null, the exact text "0" gives an
     * empty list, and anything else is parsed by Gson as a JSON array of ReportVO. Gson exceptions
     * for text that does not fit that shape are not caught here and reach the caller.
     */
    private List<ReportVO> parseJsonToReportVoList(String json) {
        List<ReportVO> reportVoList = null;
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(json))
            return null;

        if (("0").equals(json)) {
            reportVoList = new ArrayList<ReportVO>(0);
        } else {
            reportVoList = new ArrayList<ReportVO>();
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ReportVO objects rather than generic maps.
            Type type = new TypeToken<List<ReportVO>>() {
            }.getType();
            reportVoList = gson.fromJson(json, type);
        }

        return reportVoList;
    }
}
