/*
 * Wraps the mood, reply, like, delete and friend requests of one remote web service for the user
 * whose id is stored on the device. Each request method builds a fresh parameter map from _UserID,
 * a signature and its own fields, then passes the map and a web method name to
 * Network.GetWebService. It logs the reply and either returns the raw string or hands it to
 * parseJsonToMoodVoList. Most methods sign with "11|" plus the AES ciphertext of userId, sent as
 * _Sign; SaveReplyCommon and SaveZan instead send a DES ciphertext as _Key. The fields inputMap,
 * key and response are overwritten by every call and hold only the latest request's values.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.MoodChildItemVo;
import com.fenvirex.datamodle.MoodVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.util.AES;
import com.fenvirex.util.DES;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.Network;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 心情控制 Service 层
 */
public class MyMood {
	private Context context;
	/**
	 * Every request in this class posts to this one endpoint; only the web method name passed to
	 * GetWebService changes between methods.
	 */
	String serviceURLName = "http://api.example/MobileAppAPI/AppWS.asmx";
	/**
	 * Latest raw reply; each request method overwrites it before returning or parsing it.
	 */
	String response = null;
	Map<String, String> inputMap;
	public String userId;
	/**
	 * Signature of the latest request; if encryption throws, the catch only prints the trace, and
	 * the previous value (null before any success) is what gets sent.
	 */
	String key;
	UserInfoSPUtil uSp;
	private String tag = "TAG";

	public MyMood(Context context) {
		this.context = context;
		uSp = new UserInfoSPUtil(context);
		// The id is read once here, so an id stored after construction is not seen by this
		// instance; a missing id becomes "", and every parameter and signature is then built from
		// the empty string.
		userId = TextUtils.isEmpty(uSp.getUserId()) ? "" : uSp.getUserId();
	}

	/**新增好友心情列表
	 * 根据id 与 每页数量 获得新增朋友心情列表
	 * @param _ID
	 * @param _PageSize
	 * @return
	 */
	public List<MoodVo> GetShareListNew(String _ID, String _PageSize) {
		inputMap = new HashMap<String, String>();
		try {
			// The signature is the literal "11|" followed by the AES ciphertext of userId under
			// AppConstants.ENCRYPTKEY, so it depends only on the user and is the same for every
			// request.
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_Sign", key);
		inputMap.put("_ID", _ID);// id 从小到大
		inputMap.put("_PageSize", _PageSize);// 每页数量
		// Every call passes the same namespace, this class's URL, the web method name and the map,
		// with null as the last argument.
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "GetShareListNew", inputMap, null);
		Log.i("test", "GetShareListNew response is ==" + response);
		// Sends the same request as GetShareListNew2, but the reply is parsed: null for an empty
		// reply, an empty list for "0", otherwise the MoodVo array.
		return parseJsonToMoodVoList(response);
	}

	/**
	 * 获取好友心情列表
	 * @param _ID 上一页最后一条心情的id值 0表示是第一页
	 * @param _PageSize 分页大小
	 * @return
	 */
	public List<MoodVo> GetAboutMeCommon(String _ID,String _PageSize) {
		inputMap = new HashMap<String, String>();
		try {
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_Sign", key);
		inputMap.put("_ID", _ID);
		inputMap.put("_PageSize", _PageSize);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "GetAboutMeCommon", inputMap, null);
		Log.e(tag, "GetAboutMeCommon response is ==" + response);
		// Callers must tell null (empty reply) apart from an empty list (reply "0"), because
		// parseJsonToMoodVoList returns different values for the two.
		return parseJsonToMoodVoList(response);
	}

	/**
	 * 保存新增心情
	 * @param _FeelGrade -情绪等级标识
	 * @param _FeelComment-内容说明
	 * @param _EventIDMark-事件标识
	 * @param _Remarks-事由
	 * @param _FeelWordIDMark-情绪词标识
	 * @param _CreateTime-时间
	 * @param _Location-地点
	 * @param _IsPublic-是否公开
	 * @param _UserIDs- 可见用户编号 多个时以“|”隔开
	 * @param _FeelPhoto- 图片标识
	 * @param _ImageBuffer-上传图片二进制流
	 * @return
	 */
	public String SaveNew(String _FeelGrade, String _FeelComment,
			String _EventIDMark, String _Remarks, String _FeelWordIDMark,
			String _CreateTime, String _Location, String _IsPublic,
			String _UserIDs, String _FeelPhoto, String _ImageBuffer) {
		inputMap = new HashMap<String, String>();
		try {
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_FeelGrade", _FeelGrade);
		// _FeelImageID is always sent as "0"; the picture goes only through the _FeelPhoto and
		// _ImageBuffer strings.
		inputMap.put("_FeelImageID", "0");
		inputMap.put("_FeelComment", _FeelComment);
		inputMap.put("_EventIDMark", _EventIDMark);
		inputMap.put("_Remarks", _Remarks);
		inputMap.put("_FeelWordIDMark", _FeelWordIDMark);
		inputMap.put("_CreateTime", _CreateTime);
		inputMap.put("_Location", _Location);
		inputMap.put("_IsPublic", _IsPublic);
		inputMap.put("_UserIDs", _UserIDs);
		inputMap.put("_FeelPhoto", _FeelPhoto);
		inputMap.put("_ImageBuffer", _ImageBuffer);
		inputMap.put("_Sign", key);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "SaveNew", inputMap, null);
		Log.i("test", "SaveNew response is ==" + response);
		// Returns the raw reply unparsed, so the caller decides what counts as success; a null or
		// empty reply reaches it unchanged.
		return response;
	}

	/**
	 * 保存新增的心情评论Common
	 * @param _TargetReplyID 被回复心情的回复ID,0 -回复主心情 ，非零－回复某条评论心情
	 * @param _TargetUserID 被回复心情的用户编号
	 * @param _ShareID 心情编号
	 * @param _ReplyContent回复内容
	 * @return 返回列表
	 */
	public List<MoodVo> SaveReplyCommon(String _TargetReplyID,
			String _TargetUserID, String _ShareID, String _ReplyContent) {
		inputMap = new HashMap<String, String>();
		try {
			// Here the key is the DES ciphertext of userId, the char '|' and the share id. For
			// example, userId "42" and _ShareID "7" encrypt "42|7", which is sent as _Key, and no
			// _Sign is sent.
			key = DES.encryptDES(userId + '|' + _ShareID, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_Key", key);
		inputMap.put("_TargetUserID", _TargetUserID);
		inputMap.put("_TargetReplyID", _TargetReplyID);
		inputMap.put("_ReplyContent", _ReplyContent);
		inputMap.put("_ShareID", _ShareID);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "SaveReplyCommon", inputMap, null);
		Log.e(tag, "SaveReplyCommon response is ==" + response);
		return parseJsonToMoodVoList(response);
	}

	/**
	 * Sends the same reply fields as SaveReplyCommon but to SaveReplyCommon_New, signed with the
	 * "11|" AES _Sign. The three voice fields are set to empty strings, so no voice content is
	 * attached, and the reply is parsed like the list methods.
	 */
	public List<MoodVo> SaveReplyCommonNew(String _TargetReplyID,
			String _TargetUserID, String _ShareID, String _ReplyContent) {
		inputMap = new HashMap<String, String>();
		try {
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_Sign", key);
		inputMap.put("_TargetUserID", _TargetUserID);
		inputMap.put("_TargetReplyID", _TargetReplyID);
		inputMap.put("_ReplyContent", _ReplyContent);
		inputMap.put("_ShareID", _ShareID);
		inputMap.put("_VoiceFile", "");
		inputMap.put("_VoiceBuffer", "");
		inputMap.put("_VoiceLength", "");
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "SaveReplyCommon_New", inputMap, null);
		Log.e(tag, "SaveReplyCommon_New response is ==" + response);
		return parseJsonToMoodVoList(response);
	}

	/**
	 * 获取初始化情绪挠痒数据
	 * @return
	 */
	public String GetFeelTicklingNew() {
		inputMap = new HashMap<String, String>();
		try {
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap = new HashMap<String, String>();
		inputMap.put("_UserID", userId);
		// _Date comes from DateUtil.getDate() at call time, so the data requested follows the
		// device clock.
		inputMap.put("_Date", DateUtil.getDate());
		inputMap.put("_Sign", key);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "GetFeelTicklingNew", inputMap, null);
		Log.i("test", "GetFeelTicklingNew response is ==" + response);
		// Returns the raw string; MyMoodNew has a request of the same name that parses the reply
		// into MoodVo objects instead.
		return response;
	}

	/**
	 * 赞某条心情
	 * @param _FeedRecordID  心情序列号
	 * @return
	 */
	public String SaveZan(String _FeedRecordID) {
		inputMap = new HashMap<String, String>();

		try {
			// Like SaveReplyCommon, the key encrypts userId and the record id joined by '|' (for
			// example "42|7") with DES, and it goes out as _Key rather than _Sign.
			key = DES.encryptDES(userId + '|' + _FeedRecordID, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_FeedRecordID", _FeedRecordID);
		inputMap.put("_Key", key);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "SaveZan", inputMap, null);
		Log.i("test", "SaveZan response is ==" + response);
		return response;
	}

	/**
	 * 赞某条分享
	 * @param _FeedRecordID  分享动态序列号
	 * @return
	 */
	public String SaveZanNew(String _FeedRecordID) {
		inputMap = new HashMap<String, String>();
		try {
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_FeedRecordID", _FeedRecordID);
		inputMap.put("_Sign", key);
		// Sends exactly the same three fields as DelZan; only the web method name distinguishes
		// adding a like from removing one.
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "SaveZanNew", inputMap, null);
		Log.i("test", "SaveZanNew response is ==" + response);
		return response;
	}

	/**
	 * 取消某条心情的赞
	 * @param _FeedRecordID
	 * @return
	 */
	public String DelZan(String _FeedRecordID) {
		inputMap = new HashMap<String, String>();
		try {
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_FeedRecordID", _FeedRecordID);
		inputMap.put("_Sign", key);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "DelZan", inputMap, null);
		Log.i("test", "DelZan response is ==" + response);
		return response;
	}

	/**
	 * 获取心情详情分享圈详情
	 * 通过唯一标识ID获取某条心情的详情
	 * @param _FeelRecordID 心情ID
	 * @return
	 */
	public List<MoodVo> GetFeelRecordByID_Common(String _FeelRecordID) {
		inputMap = new HashMap<String, String>();
		try {
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_FeelRecordID", _FeelRecordID);
		inputMap.put("_Sign", key);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "GetFeelRecordByID_Common", inputMap, null);
		Log.e(tag, "GetFeelRecordByID_Common response is ==" + response);
		// Asks for one record, but the result is still a list parsed by parseJsonToMoodVoList, not
		// a single MoodVo.
		return parseJsonToMoodVoList(response);
	}

	/**
	 * 获取朋友心情评论列表Common
	 * @param _ShareID 心情编号
	 * @param _Time 上一页第一条评论的时间  首页为0
	 * @return
	 */
	public List<MoodVo> GetReplyListCommon(String _ShareID, String _Time) {
		inputMap = new HashMap<String, String>();
		try {
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		// Paging here uses a time value in _Time instead of the _ID cursor that the mood list
		// requests use.
		inputMap.put("_Time", _Time);
		inputMap.put("_ShareID", _ShareID);
		inputMap.put("_Sign", key);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "GetReplyListCommon", inputMap, null);
		Log.i(tag, "GetReplyListCommon response is ==" + response); 
		System.out.println(response);
		return parseJsonToMoodVoList(response);
	}

	/**
	 * Converts a reply into MoodVo objects. Null or "" gives null, and the exact string "0" gives
	 * an empty list; anything else, including "0" with surrounding spaces, goes to Gson as a JSON
	 * array. Malformed JSON makes fromJson throw JsonSyntaxException, which is not caught here.
	 */
	public List<MoodVo> parseJsonToMoodVoList(String json) {
		if (TextUtils.isEmpty(json) || "".equals(json)) {
			return null;
		}
		if ("0".equals(json)) {
			return new ArrayList<MoodVo>(0);
		}

		List<MoodVo> moodList = new ArrayList<MoodVo>();
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
		// builds MoodVo elements rather than maps.
		Type type = new TypeToken<List<MoodVo>>() {
		}.getType();
		moodList = gson.fromJson(json, type);

		return moodList;
	}

	/**
	 * Same empty, "0" and Gson rules as parseJsonToMoodVoList, with MoodChildItemVo as the element
	 * type; it makes no request itself and only parses the string it is given.
	 */
	public  List<MoodChildItemVo> parseJsonToChildItemList(String json) {
		if (TextUtils.isEmpty(json) || "".equals(json))
			return null;
		if ("0".equals(json)) {
			return new ArrayList<MoodChildItemVo>(0);
		}
		List<MoodChildItemVo> list = new ArrayList<MoodChildItemVo>();
		Gson gson = new Gson();
		Type type = new TypeToken<List<MoodChildItemVo>>() {
		}.getType();
		list = gson.fromJson(json, type);

		return list;
	}

	/**
	 * 获取朋友心情列表 同GetShareListNew() 但返回原始响应字符串
	 * 
	 * @param _ID
	 * @param _PageSize
	 * @return
	 */

	public String GetShareListNew2(String _ID, String _PageSize) {
		inputMap = new HashMap<String, String>();
		try {
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_Sign", key);
		inputMap.put("_ID", _ID);// id 从小到大
		inputMap.put("_PageSize", _PageSize);// 每页数量
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "GetShareListNew", inputMap, null);
		Log.i("test", "GetShareListNew response is ==" + response);
		// Returns the raw string, which a caller can still pass to parseJsonToMoodVoList later.
		return response;
	}

	/**
	 * 删除朋友心情或心情评论
	 * 
	 * @param _FeelID
	 *            (分享编号)
	 * @param _ReplyID
	 *            (评论编号)
	 * @return
	 */
	public String deleteMoodOrReply(String _FeelID, String _ReplyID) {

		inputMap = new HashMap<String, String>();
		try {
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_FeelID", _FeelID);
		// Both _FeelID and _ReplyID are always sent, so the values the caller passes decide
		// whether a mood or a reply is targeted.
		inputMap.put("_ReplyID", _ReplyID);
		inputMap.put("_Sign", key);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "DeleteMoodOrReply", inputMap, null);
		Log.i("test", "DeleteMoodOrReply response is ==" + response);
		return response;
	}

	/**
	 * 获取我的好友
	 * 
	 * @param _PageSize
	 *            (每页数量)
	 * @return
	 */
	public String getMyFriends(String _PageSize) {
		inputMap = new HashMap<String, String>();
		try {
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		// _ID is fixed at "0", so this method always asks from the same starting point and only
		// _PageSize varies.
		inputMap.put("_ID", "0");
		inputMap.put("_PageSize", _PageSize);// 每页数量
		inputMap.put("_Sign", key);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "GetMyFriends", inputMap, null);
		Log.i(tag, "GetMyFriends response is == " + response);
		return response;
	}

	/**
	 * 添加好友
	 * 
	 * @param _FriendUserID
	 *            ：朋友ID
	 * @return
	 */
	public String addFriend(String _FriendUserID) {

		inputMap = new HashMap<String, String>();
		try {
			key = "11|" + AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_FriendUserID", _FriendUserID);
		// _GroupName is always sent empty; no group name can be passed through this method.
		inputMap.put("_GroupName", "");
		inputMap.put("_Sign", key);
		response = new Network().GetWebService("http://tempuri.org/",
				serviceURLName, "AddFriend", inputMap, null);
		Log.i("test", "AddFriend response is ==" + response);
		return response;
	}

}
