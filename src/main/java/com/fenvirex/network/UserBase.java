/*
 * Wraps the user-account operations of the web service: login, registration, profile reads and
 * saves, password and photo updates, verification codes, friend lookup, phone binding and resource
 * checks. Each service method builds a map of named string parameters and adds a signature derived
 * from an identifying value. It sends them with an operation name through Network.GetWebService
 * and stores the reply in the shared result field. The reply is logged and returned as a string
 * or, for the two resource checks, parsed with Gson into XmlVo lists. Many methods use the user id
 * read once in the constructor, while checkResource, getUserInfo, updatePassWord and
 * uploadUserPhoto read it afresh from the given context into locals.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.UserInfoVo;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.util.AES;
import com.fenvirex.util.DES;
import com.fenvirex.util.LogUtil;
import com.fenvirex.util.Network;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserBase {
    private Context context;
    UserInfoSPUtil uSp;
    String userId;
    String serviceURLName = "http://service.example/MobileAppAPI/AppWS.asmx";
    /**
     * inputMap, key and result are overwritten by each call, so an instance carries the state of
     * its last call, and calls on one instance must not overlap across threads.
     */
    Map<String, String> inputMap;
    String key;
    String result;

    public UserBase(Context context) {
        this.context = context;
        uSp = new UserInfoSPUtil(context);
        // userId is never null after this line, because a missing or empty stored id becomes "".
        // Methods using this field see the id as it was stored when the object was built.
        userId = (TextUtils.isEmpty(uSp.getUserId())) ? "" : uSp.getUserId();
    }

    public String login(String userName, String passWord, String type) {
        // The signature is the user name encrypted with AES and prefixed with "11|". With a null
        // name it is not recomputed and key keeps any earlier value; if encryption throws, it is
        // sent as "".
        if (userName != null) {
            try {
                key = "11|" + AES.encryptAES(userName, AppConstants.ENCRYPTKEY);
            } catch (Exception e) {
                key = "";
            }
        }

        Map<String, String> inputPropertyMap = new HashMap<String, String>();
        inputPropertyMap.put("_UserName", userName);
        inputPropertyMap.put("_PassWord", passWord);
        // Token and system type are the same constant values on every login from this class.
        inputPropertyMap.put("_Token", "0");
        inputPropertyMap.put("_SystemType", "Android");
        inputPropertyMap.put("_Sign", key);
        inputPropertyMap.put("_Type", type);
        result = new Network().GetWebService("http://tempuri.org/", serviceURLName, "UserLogin",
                inputPropertyMap, null);
        Log.i("test", "UserLogin result ==" + result);
        return result;
    }

    public String GetSemacCodeImage(String _resourceVer) {
        // Unlike the methods that only print the trace, an encryption failure here sets the
        // signature to "" instead of keeping the value of an earlier call.
        try {
            key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            key = "";
        }

        Map<String, String> inputPropertyMap = new HashMap<String, String>();
        inputPropertyMap.put("_UserID", userId);
        inputPropertyMap.put("_ResourceVer", _resourceVer);
        inputPropertyMap.put("_SystemType", "Android");
        inputPropertyMap.put("_Sign", key);
        result = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetSemacCodeImage",
                inputPropertyMap, null);
        Log.i("test", "GetSemacCodeImage result ==" + result);
        return result;
    }

    /**
     * 最新资源检测
     */
    public List<XmlVo> existsNewResource(String resourceVer) {
        try {
            key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            key = "";
        }

        Map<String, String> inputPropertyMap = new HashMap<String, String>();
        inputPropertyMap.put("_UserID", userId);
        inputPropertyMap.put("_ResourceVer", resourceVer);
        inputPropertyMap.put("_SystemType", "Android");
        inputPropertyMap.put("_Sign", key);
        result = new Network().GetWebService("http://tempuri.org/", serviceURLName, "CheckVersion",
                inputPropertyMap, null);
        Log.i("test", "CheckVersion result ==" + result);
        // A "0" reply is turned into an empty list here, so it never reaches Gson. Any other text,
        // including null, goes to getListFromJson.
        if ("0".equals(result)) {
            return new ArrayList<XmlVo>();
        }
        return getListFromJson(result);

    }

    /**
     * Returns null only for a null reply. Otherwise Gson parses the text as a JSON array of XmlVo,
     * and its result replaces the pre-built ArrayList. Parse exceptions are not caught here and
     * reach the caller.
     */
    private List<XmlVo> getListFromJson(String json) {
        List<XmlVo> resList = null;
        if (json == null)
            return null;

        resList = new ArrayList<XmlVo>();
        Gson gson = new Gson();
        Type type = new TypeToken<List<XmlVo>>() {
        }.getType();
        resList = gson.fromJson(json, type);

        return resList;
    }

    /**
     * 资源检测
     */
    public List<XmlVo> checkResource(Context context, String _ResourceVer, String _UpdateTime) {
        // These locals shadow the uSp, userId and key fields. The call therefore reads the id
        // currently stored for the given context and leaves those fields untouched; only result is
        // written.
        UserInfoSPUtil uSp = new UserInfoSPUtil(context);
        String userId = uSp.getUserId();
        String key = null;
        // key ends as null when no id is stored, as "" when encryption throws, and as the
        // signature otherwise; the map below sends both of the first two cases as "".
        if (userId != null) {
            key = "";
            try {
                key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
            } catch (Exception e) {
            }
        }

        Map<String, String> inputPropertyMap = new HashMap<String, String>();
        inputPropertyMap.put("_ResourceVer", _ResourceVer);
        inputPropertyMap.put("_SystemType", "Android");
        inputPropertyMap.put("_UserID", (TextUtils.isEmpty(userId)) ? "" : userId);
        inputPropertyMap.put("_UpdateTime", _UpdateTime);
        inputPropertyMap.put("_Sign", (TextUtils.isEmpty(key)) ? "" : key);
        result = new Network().GetWebService("http://tempuri.org/", serviceURLName, "CheckResource",
                inputPropertyMap, null);
        Log.i("test", "CheckResource result ==" + result);

        if ("0".equals(result)) {
            // A "0" reply gives the same empty list as in existsNewResource; the capacity argument
            // does not change its size of zero.
            return new ArrayList<XmlVo>(1);
        }

        return getListFromJson(result);

    }

    /**
     * 获取用户资料
     */
    public String getUserInfo(Context context) {
        // Reads the id for the given context into locals as checkResource does, and returns the
        // raw reply without parsing it.
        UserInfoSPUtil uSp = new UserInfoSPUtil(context);
        String userId = uSp.getUserId();
        String key = null;
        if (userId != null) {
            key = "";
            try {
                key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
            } catch (Exception e) {
            }
        }

        Map<String, String> inputPropertyMap = new HashMap<String, String>();
        inputPropertyMap.put("_UserID", (TextUtils.isEmpty(userId)) ? "" : userId);
        inputPropertyMap.put("_Sign", (TextUtils.isEmpty(key)) ? "" : key);
        result = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetUserInfo",
                inputPropertyMap, null);
        Log.i("test", "GetUserInfo result ==" + result);

        return result;

    }


    public String getUserInfo2(String UserID) {
        // Same GetUserInfo request as getUserInfo, but signed with and asking for the id passed in
        // rather than a stored one. A null id gives "" for both _UserID and _Sign.
        String userId = UserID;
        String key = null;
        if (userId != null) {
            key = "";
            try {
                key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
            } catch (Exception e) {
            }
        }
        Map<String, String> inputPropertyMap = new HashMap<String, String>();
        inputPropertyMap.put("_UserID", (TextUtils.isEmpty(userId)) ? "" : userId);
        inputPropertyMap.put("_Sign", (TextUtils.isEmpty(key)) ? "" : key);
        result = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetUserInfo",
                inputPropertyMap, null);
        Log.i("test", "GetUserInfo result ==" + result);
        return result;

    }

    /**
     * Static, so it needs no instance. A null input returns null, and a Gson failure is caught and
     * also returns null, so a null result can mean either case.
     */
    public static List<UserInfoVo> getUserInfoVoFromJson(String json) {
        List<UserInfoVo> userInfoVoList = null;
        if (json == null)
            return null;

        userInfoVoList = new ArrayList<UserInfoVo>();
        Gson gson = new Gson();
        Type type = new TypeToken<List<UserInfoVo>>() {
        }.getType();
        try {
            userInfoVoList = gson.fromJson(json, type);
        } catch (Exception e) {
            userInfoVoList = null;
        }

        return userInfoVoList;
    }


    public String SendVerificationCode(String mobile, String productId, String type) {
        inputMap = new HashMap<String, String>();
        try {
            // Signs the mobile number rather than the user id, while still sending the stored user
            // id as _UserID. On encryption failure the trace is printed and key keeps its previous
            // value.
            key = "11|" + AES.encryptAES(mobile, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputMap.put("_UserID", userId);
        inputMap.put("_Mobile", mobile);
        inputMap.put("_Type", type);
        inputMap.put("_Sign", key);

        result = new Network().GetWebService("http://tempuri.org/", serviceURLName, "SendVerificationCode",
                inputMap, null);
        LogUtil.i("test...", "SendVerificationCode---" + result);
        return result;

    }


    public String CheckVerificationCode(String mobile, String productId, String code) {
        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(mobile, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the mobile number, the code and a signature over the mobile number are sent; no
        // user id is included.
        inputMap.put("_Mobile", mobile);
        inputMap.put("_Code", code);
        inputMap.put("_Sign", key);

        result = new Network().GetWebService("http://tempuri.org/", serviceURLName, "CheckVerificationCode",
                inputMap, null);
        LogUtil.i("CheckVerificationCode...." + result);
        return result;

    }


    public String saveSuggest(String suggestContent) {

        inputMap = new HashMap<String, String>();
        try {
            // Same AES signature over the stored user id as in the other profile calls.
            key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_Content", suggestContent);
        inputMap.put("_Sign", key);

        result = new Network().GetWebService("http://tempuri.org/", serviceURLName, "SaveSuggest", inputMap,
                null);
        Log.i("test", "SaveSuggest response is ==" + result);

        return result;

    }

    public String saveuerInfo(String _NickName, String _UserSex, String _Birth, String _MarryType, String _Beartype,
                              String _Signature, String _BindPhone, String _PhotoName, String _ImageBuffer, String _IsRegister) {
        String key = null;
        // Because the constructor turns a missing id into "", this check always passes and
        // encryption is always attempted. A failure sets key to "", which the empty check below
        // also sends as "".
        if (userId != null) {
            try {
                key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
            } catch (Exception e) {
                key = "";
            }
        }
        Map<String, String> inputPropertyMap = new HashMap<String, String>();
        // Each value is normalised to "" when null or empty, so the map passed to the service
        // never holds a null value.
        inputPropertyMap.put("_UserID", (TextUtils.isEmpty(userId)) ? "" : userId);
        inputPropertyMap.put("_NickName", (TextUtils.isEmpty(_NickName)) ? "" : _NickName);
        inputPropertyMap.put("_UserSex", (TextUtils.isEmpty(_UserSex)) ? "" : _UserSex);
        inputPropertyMap.put("_Birth", (TextUtils.isEmpty(_Birth)) ? "" : _Birth);
        inputPropertyMap.put("_MarryType", (TextUtils.isEmpty(_MarryType)) ? "" : _MarryType);
        inputPropertyMap.put("_Beartype", (TextUtils.isEmpty(_Beartype)) ? "" : _Beartype);
        inputPropertyMap.put("_Signature", (TextUtils.isEmpty(_Signature)) ? "" : _Signature);
        inputPropertyMap.put("_BindPhone", (TextUtils.isEmpty(_BindPhone)) ? "" : _BindPhone);
        inputPropertyMap.put("_PhotoName", (TextUtils.isEmpty(_PhotoName)) ? "" : _PhotoName);
        inputPropertyMap.put("_IsRegister", (TextUtils.isEmpty(_IsRegister)) ? "" : _IsRegister);
        inputPropertyMap.put("_ImageBuffer", (TextUtils.isEmpty(_ImageBuffer)) ? "" : _ImageBuffer);
        inputPropertyMap.put("_Sign", (TextUtils.isEmpty(key)) ? "" : key);

        result = new Network().GetWebService("http://tempuri.org/", serviceURLName, "SaveUserInfo",
                inputPropertyMap, null);
        Log.i("test", "SaveUserInfo result ==" + result);

        return result;
    }

    /**
     * 更新用户密码
     */
    public String updatePassWord(Context context, String oldPassword, String newPassword) {
        // Reads the id for the given context into locals as checkResource does. Both passwords are
        // sent as given, with null or empty values replaced by "".
        UserInfoSPUtil uSp = new UserInfoSPUtil(context);
        String userId = uSp.getUserId();
        String key = null;
        if (userId != null) {
            key = "";
            try {
                key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
            } catch (Exception e) {
            }
        }

        Map<String, String> inputPropertyMap = new HashMap<String, String>();
        inputPropertyMap.put("_UserID", (TextUtils.isEmpty(userId)) ? "" : userId);
        inputPropertyMap.put("_OldPassword", (TextUtils.isEmpty(oldPassword)) ? "" : oldPassword);
        inputPropertyMap.put("_NewPassword", (TextUtils.isEmpty(newPassword)) ? "" : newPassword);
        inputPropertyMap.put("_Sign", (TextUtils.isEmpty(key)) ? "" : key);
        result = new Network().GetWebService("http://tempuri.org/", serviceURLName, "UpdateUserPassword",
                inputPropertyMap, null);
        Log.i("test", "UpdatePassWord result ==" + result);

        return result;

    }

    /**
     * 上传用户头像
     */
    public String uploadUserPhoto(Context context, String photoName, String imageBufferString) {
        UserInfoSPUtil uSp = new UserInfoSPUtil(context);
        String userId = uSp.getUserId();
        String key = null;
        // Unlike the AES-signed calls, this one sends the DES form of the user id under _Key, and
        // it targets its own endpoint string instead of serviceURLName.
        if (userId != null) {
            key = "";
            try {
                key = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);
            } catch (Exception e) {
            }
        }

        Map<String, String> inputPropertyMap = new HashMap<String, String>();
        inputPropertyMap.put("_UserID", (TextUtils.isEmpty(userId)) ? "" : userId);
        inputPropertyMap.put("_PhotoName", (TextUtils.isEmpty(photoName)) ? "" : photoName);
        inputPropertyMap.put("_ImageBuffer", (TextUtils.isEmpty(imageBufferString)) ? "" : imageBufferString);
        inputPropertyMap.put("_Key", (TextUtils.isEmpty(key)) ? "" : key);

        result = new Network().GetWebService("http://tempuri.org/",
                "http://service.example/MobileAppAPI/AppWS.asmxmobile/UserBase.asmx",
                "UploadUserPhoto", inputPropertyMap, null);
        Log.i("test", "uploadUserPhoto result ==" + result);

        return result;
    }

    /**
     * 查询用户被拒绝的权限
     */
    public String getUserDeniedPermission() {

        inputMap = new HashMap<String, String>();
        try {
            // Uses the stored id from the constructor; on encryption failure key keeps the value
            // of an earlier call.
            key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_Sign", key);

        result = new Network().GetWebService("http://tempuri.org/", serviceURLName,
                "GetUserDeniedPermission", inputMap, null);
        LogUtil.i("GetUserDeniedPermission===" + result);
        return result;

    }

    /**
     * 找回密码
     */
    public String FindPassword(String _UserName, String _Mobile) {
        inputMap = new HashMap<String, String>();
        try {
            // The signature is computed over the mobile number, so this request does not depend on
            // a stored user id.
            key = "11|" + AES.encryptAES(_Mobile, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputMap.put("_Mobile", _Mobile);
        inputMap.put("_Sign", key);

        result = new Network().GetWebService("http://tempuri.org/", serviceURLName, "FindPassword", inputMap,
                null);
        LogUtil.i("FindPassword===" + result);
        return result;

    }

    /**
     * 验证用户名
     */
    public String verifyUserName(String _UserName) {
        inputMap = new HashMap<String, String>();
        try {
            // Signs the user name itself, like login and userRegister, so it does not depend on a
            // stored id.
            key = "11|" + AES.encryptAES(_UserName, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputMap.put("_UserName", _UserName);
        inputMap.put("_Sign", key);

        result = new Network().GetWebService("http://tempuri.org/", serviceURLName, "VerifyUserName",
                inputMap, null);
        LogUtil.i("VerifyUserName===" + result);
        return result;

    }

    /**
     * 用户注册
     */
    public String userRegister(String _UserName, String _Password, String _NickName, String _Remark, String _Sex,
                               String _Birth, String _MarryType, String _BearType, String _UserImage, String _ImageBuffer) {
        inputMap = new HashMap<String, String>();
        try {
            // Values are put in as given, without the empty-to-"" step used in saveuerInfo, so a
            // null argument enters the map as null.
            key = "11|" + AES.encryptAES(_UserName, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputMap.put("_UserName", _UserName);
        inputMap.put("_Sign", key);
        inputMap.put("_Password", _Password);
        inputMap.put("_NickName", _NickName);
        inputMap.put("_Remark", _Remark);
        inputMap.put("_Sex", _Sex);

        inputMap.put("_Birth", _Birth);

        inputMap.put("_MarryType", _MarryType);
        inputMap.put("_BearType", _BearType);
        inputMap.put("_UserImage", _UserImage);
        inputMap.put("_ImageBuffer", _ImageBuffer);

        result = new Network().GetWebService("http://tempuri.org/", serviceURLName, "UserRegister",
                inputMap, null);
        LogUtil.i("UserRegister===" + result);

        // Logs the birth value that was sent, after the reply has arrived.
        LogUtil.i("UserRegister===" + _Birth);
        return result;

    }

    /**
     * 自己/他人资料
     */
    public String getUserInfoByPhoneNumList(String _PhoneNumList) {
        inputMap = new HashMap<String, String>();
        try {
            // Same signature over the stored user id; the phone number list is passed on exactly
            // as the caller formatted it.
            key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_Sign", key);
        inputMap.put("_PhoneNumList", _PhoneNumList);

        result = new Network().GetWebService("http://tempuri.org/", serviceURLName,
                "GetUserInfoByPhoneNumList", inputMap, null);
        LogUtil.i("GetUserInfoByPhoneNumList===" + result);

        return result;

    }

    /**
     * 查找好友
     */
    public String getUserInfoByCondition(String _PageSize, String _Input) {

        inputMap = new HashMap<String, String>();
        try {
            key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        // The page index is always "1", so only the page size and the search input vary between
        // calls.
        inputMap.put("_PageIndex", "1");
        inputMap.put("_PageSize", _PageSize);
        inputMap.put("_Input", _Input);
        inputMap.put("_Sign", key);

        result = new Network().GetWebService("http://tempuri.org/", serviceURLName, "GetUserInfoByCondition",
                inputMap, null);
        LogUtil.i("GetUserInfoByCondition===" + result);

        return result;
    }

    /**
     * 电话绑定
     */
    public String bindPhone(String _PhoneNum) {

        inputMap = new HashMap<String, String>();
        try {
            // Signs the stored user id, not the phone number being bound. Its reply is logged
            // under the GetUserInfoByCondition label.
            key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMap.put("_UserID", userId);
        inputMap.put("_PhoneNum", _PhoneNum);
        inputMap.put("_Sign", key);

        result = new Network().GetWebService("http://tempuri.org/", serviceURLName, "BindPhone", inputMap,
                null);
        LogUtil.i("GetUserInfoByCondition===" + result);
        return result;

    }

}
