/*
 * Wraps remote web-service calls for mood records, sharing, replies and history. Every public call
 * builds a fresh parameter map, adds a signature value computed from the user id and some of the
 * request values, and sends it through Network.GetWebService to one of two endpoints. The raw
 * response text is either returned as is or parsed with Gson into DepAndFriVo or FeelShareVo
 * lists, with the text "0" read as "no data". The fields key, inputMap and response are
 * overwritten by each call, so calls on one instance overwrite each other's state.
 */
package com.fenvirex.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.DepAndFriVo;
import com.fenvirex.datamodle.FeelShareVo;
import com.fenvirex.datamodle.FeelVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.util.AES;
import com.fenvirex.util.DES;
import com.fenvirex.util.Network;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeelSave {

	/**
	 * Remote method name used only by saveMood(FeelVo); the other calls pass their method names
	 * inline.
	 */
	String methodName = "Save";
	/**
	 * Holds the last raw reply; each request replaces it and nothing reads the old value back.
	 */
	String response =null;
	private Context context;
	String userId;
	/**
	 * Signature value for the current request. If encryption throws, it keeps whatever the
	 * previous call stored, or null on a fresh instance.
	 */
	String key;
	UserInfoSPUtil uSp;
	/**
	 * Rebuilt at the start of every request so parameters from an earlier call never leak into the
	 * next one.
	 */
	Map<String, String> inputMap;
	
	public FeelSave(Context context){
		super();
		this.context=context;
		uSp = new UserInfoSPUtil(context);
		// The user id is read once here, and an empty stored id becomes "". A login change made
		// after construction is not seen by this instance.
		userId = TextUtils.isEmpty(uSp.getUserId())?"":uSp.getUserId();
	}
	
	
	/**
	 * 添加日志内容
	 * @return
	 */
	public String saveMood(){
		// Builds a FeelVo from the shared AppConstants.map_feel map, turning missing values into
		// "". Note that the image id comes from the "MoodType" entry, not from "_FeelImageID".
		String _UserID = userId;
		String _FeelGrade = TextUtils.isEmpty(AppConstants.map_feel.get("_FeelGrade"))?"":AppConstants.map_feel.get("_FeelGrade");
		String _FeelImageID = AppConstants.map_feel.get("MoodType")==null?"":AppConstants.map_feel.get("MoodType");
		String _FeelComment = AppConstants.map_feel.get("_FeelComment")==null?"":AppConstants.map_feel.get("_FeelComment");
		String _Remarks = AppConstants.map_feel.get("_Remarks")==null?"":AppConstants.map_feel.get("_Remarks");
		String _EventIDMark=AppConstants.map_feel.get("_EventIDMark");
		// Event mark rule: if the entry is absent, the remarks text is used; if it is "0", it is
		// sent as ""; any other value passes through. Example: absent with remarks "r" gives "r";
		// "0" gives ""; "5" gives "5".
		if(_EventIDMark==null){
			_EventIDMark=_Remarks;
		}else if("0".equals(_EventIDMark)){
			_EventIDMark="";
		}
		String _FeelWordIDMark=AppConstants.map_feel.get("_FeelWordIDMark")==null?"":AppConstants.map_feel.get("_FeelWordIDMark");
		String _CreateTime=TextUtils.isEmpty(AppConstants.map_feel.get("_CreateTime"))?"":AppConstants.map_feel.get("_CreateTime");
		FeelVo feelVo=new FeelVo(_UserID, _FeelGrade, _FeelImageID, _FeelComment, _EventIDMark, _Remarks, _FeelWordIDMark, _CreateTime);
		return saveMood(feelVo);
	}
	
	
	/**
	 * 完成日志内容
	 * @param feel
	 * @return
	 */
	public String saveMood(FeelVo feel){
		// The user id is taken from the FeelVo, not from the field. String.valueOf in the
		// signature turns a null id into the text "null".
		String _UserID = feel.getUserId();
		String _FeelGrade =TextUtils.isEmpty(feel.getFeelGrade())?"":feel.getFeelGrade();
		String _FeelImageID = TextUtils.isEmpty(feel.getFeelImageId())?"":feel.getFeelImageId();
		String _FeelComment =TextUtils.isEmpty(feel.getFeelComment())?"":feel.getFeelComment();
		String _Remarks=TextUtils.isEmpty(feel.getRemarks())?"":feel.getRemarks();
		String _EventIDMark=feel.getEventIdMark();
		// Same event-mark rule as saveMood(), repeated because callers can pass a FeelVo directly
		// without going through that method.
		if(_EventIDMark==null){
			_EventIDMark=_Remarks;
		}else if("0".equals(_EventIDMark)){
			_EventIDMark="";
		}
		String _FeelWordIDMark=TextUtils.isEmpty(feel.getFeelwordIdMark())?"":feel.getFeelwordIdMark();
		String _CreateTime = TextUtils.isEmpty(feel.getCreateTime())?"":feel.getCreateTime();
		
		try {
			// Signature is DES of "userId|grade|createTime". For example, user "42", grade "3" and
			// time "T" give the plain text "42|3|T".
			key = DES.encryptDES(new StringBuilder(String.valueOf(_UserID)).append("|").append(_FeelGrade).append("|").append(_CreateTime).toString(), AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		inputMap = new HashMap<String,String>();
		inputMap.put("_UserID", _UserID);
		inputMap.put("_FeelGrade", _FeelGrade);
		inputMap.put("_FeelImageID", _FeelImageID);
		inputMap.put("_FeelComment", _FeelComment);
		inputMap.put("_EventIDMark", _EventIDMark);
		inputMap.put("_Remarks", _Remarks);
		inputMap.put("_FeelWordIDMark", _FeelWordIDMark);
		inputMap.put("_CreateTime", _CreateTime);
		// Only this method replaces a null signature with "". The other methods put whatever key
		// holds into the map.
		inputMap.put("_key", key==null?"":key);
		// Posts to the mood endpoint under methodName and hands the raw reply back to the caller.
		response = new Network().GetWebService("http://tempuri.org/", "http://app-service.example/MobileAppAPI/AppWS.asmxmobile/Feel.asmx", methodName, inputMap,null);	
		return response;
		
	}
	
	/**
	 *获取部门列表
	 * @return
	 */
	public List<DepAndFriVo> getDepList(){
		inputMap=new HashMap<String, String>();
		try {
			// Department list is signed with the user id alone.
			key = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_key", key);
		response=new Network().GetWebService("http://tempuri.org/", "http://app-service.example/MobileAppAPI/AppWS.asmxmobile/Feel.asmx", "GetDepList", inputMap, null);
		Log.i("test", "getDepList response is "+response);
		// "0" means no departments and gives an empty list. A null or empty reply falls through to
		// getListForJson, which returns null for it.
		if("0".equals(response)){
			return new ArrayList<DepAndFriVo>();
		}else{
			return getListForJson(response);
		}
	}
	
	/**
	 * 获取人员列表
	 * @return
	 */
	public String GetMyFriends(){
		inputMap=new HashMap<String, String>();
		try {
			// This call and getUserList/getFeelTrack use the general endpoint and a "_Sign" value
			// of the literal "11|" followed by AES of the user id, instead of a DES "_key".
			key = "11"+"|"+AES.encryptAES(userId,AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		// Fixed start id "0" and page size 10000 are sent on every call; no paging arguments are
		// exposed.
		inputMap.put("_ID", "0");
		inputMap.put("_PageSize", "10000");
		inputMap.put("_Sign", key);
		response=new Network().GetWebService("http://tempuri.org/", "http://app-service.example/MobileAppAPI/AppWS.asmx", "GetMyFriends", inputMap, null);
		Log.i("test", "GetMyFriends response is "+response);
		return response;
	}
	
	/**
	 * 获取用户列表
	 * @return
	 */
	public String getUserList(){
		inputMap=new HashMap<String, String>();
		try {
			key = "11"+"|"+AES.encryptAES(userId,AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_Sign", key);
		response=new Network().GetWebService("http://tempuri.org/", "http://app-service.example/MobileAppAPI/AppWS.asmx","GetUserList",inputMap,null);
		Log.i("test","getUserList response is "+response);
		return response;
	}
	
	/**
	 * 保存分享记录
	 */
	public String saveSharer(String _FeelRecordID,String _UserIDs,String _DepartmentIDs){
		inputMap=new HashMap<String, String>();
		// Null or empty department ids become "", so both the signature and the map carry ""
		// rather than null.
		if(TextUtils.isEmpty(_DepartmentIDs)){
			_DepartmentIDs="";
		}
		try {
			// Joined with "_" rather than "|": record "7" with no departments signs "7_". The user
			// ids are not part of the signature.
			key = DES.encryptDES(new StringBuilder(String.valueOf(_FeelRecordID)).append("_").append(_DepartmentIDs).toString(), AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_FeelRecordID",_FeelRecordID);
		inputMap.put("_UserIDs", _UserIDs);
		inputMap.put("_DepartmentIDs", _DepartmentIDs);
		inputMap.put("_ProductID","11");
		inputMap.put("_key", key);
		Log.i("test", "saveSharer parameters is feelRecordID = "+_FeelRecordID+" shareUserId = "+_UserIDs+" departmentIDs = "+_DepartmentIDs);
		response=new Network().GetWebService("http://tempuri.org/", "http://app-service.example/MobileAppAPI/AppWS.asmxmobile/Feel.asmx", "SaveSharerNew", inputMap, null);
		return response;
	}
	
	/**
	 * 将json转化为list
	 * @param json
	 * @return
	 */
	public List<DepAndFriVo> getListForJson(String json){
		List<DepAndFriVo> list=null;
		// Returns null for null, empty or "0" input. Otherwise the list built on the next line is
		// discarded and replaced by Gson's result.
		if(null!=json&&!TextUtils.isEmpty(json)&&!"0".equals(json)){
			list=new ArrayList<DepAndFriVo>();
			Gson gson=new Gson();
			Type type=new TypeToken<List<DepAndFriVo>>(){}.getType();
			list=gson.fromJson(json, type);
		}
		return list;
	}
	
	/**
	 * 获取分享给我的人列表
	 * @param _ID
	 * @param _PageSize
	 * @return
	 */
	public List<FeelShareVo> getShareToMeList(String _ID,int _PageSize){
		inputMap=new HashMap<String, String>();
		try {
			// Signature is "userId|_ID|pageSize". For example, "42", "0" and 20 give "42|0|20";
			// the same string is used by getShareFromMeList.
			key = DES.encryptDES(new StringBuilder(userId).append("|").append(_ID).append("|").append(_PageSize).toString(), AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_ID", _ID);
		inputMap.put("_PageSize", String.valueOf(_PageSize));
		inputMap.put("_key",key);
		response=new Network().GetWebService("http://tempuri.org/", "http://app-service.example/MobileAppAPI/AppWS.asmxmobile/Feel.asmx", "GetShareToMeList", inputMap, null);
		if("0".equals(response)){
			return new ArrayList<FeelShareVo>();
		}else{
			return getFeelShareListFromJson(response);
		}
	}
	
	/**
	 * 获取我分享的人列表
	 * @param _ID
	 * @param _PageSize
	 * @return
	 */
	public List<FeelShareVo> getShareFromMeList(String _ID,int _PageSize){
		inputMap=new HashMap<String, String>();
		try {
			key = DES.encryptDES(new StringBuilder(userId).append("|").append(_ID).append("|").append(_PageSize).toString(), AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_ID", _ID);
		inputMap.put("_PageSize", String.valueOf(_PageSize));
		inputMap.put("_key",key);
		response=new Network().GetWebService("http://tempuri.org/", "http://app-service.example/MobileAppAPI/AppWS.asmxmobile/Feel.asmx", "GetShareFromMeList", inputMap, null);
		if("0".equals(response)){
			return new ArrayList<FeelShareVo>();
		}else{
			return getFeelShareListFromJson(response);
		}
	}
	
	/**
	 * Static parser shared by every FeelShareVo call. Unlike getListForJson, it only screens out
	 * null and "0", so an empty string still goes to Gson.
	 */
	public static List<FeelShareVo> getFeelShareListFromJson(String json){
		List<FeelShareVo> list_shareVo=null;
		if(null!=json&&!json.equals("0")){
			list_shareVo=new ArrayList<FeelShareVo>();
			Gson gson=new Gson();
			Type type=new TypeToken<List<FeelShareVo>>(){}.getType();
			list_shareVo=gson.fromJson(json, type);
		}
		return list_shareVo;
	}
	
	public String saveReply(String _ShareID,String _ReplyContent,String _ShareTypeID){
		inputMap=new HashMap<String, String>();
		try {
			// Signs "userId|shareId". The reply text and share type are sent but left out of the
			// signature, and the raw reply is returned.
			key = DES.encryptDES(new StringBuilder(userId).append("|").append(_ShareID).toString(),AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_ShareID", _ShareID);
		inputMap.put("_ReplyContent", _ReplyContent);
		inputMap.put("_ShareTypeID", _ShareTypeID);
		inputMap.put("_key", key);
		response=new Network().GetWebService("http://tempuri.org/", "http://app-service.example/MobileAppAPI/AppWS.asmxmobile/Feel.asmx", "SaveReply", inputMap, null);
		return response;
	}
	
	/**
	 * 获取回复列表
	 * @param _Time
	 * @param _PageSize
	 * @param _ShareID
	 * @param _ShareTypeID
	 * @return
	 */
	public List<FeelShareVo> getReplyList(String _Time,String _PageSize,String _ShareID,String _ShareTypeID){
		inputMap=new HashMap<String, String>();
		try {
			// Signs "userId|shareId|shareTypeId". _Time and _PageSize travel unsigned.
			key = DES.encryptDES(new StringBuilder(userId).append("|").append(_ShareID).append("|").append(_ShareTypeID).toString(), AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_Time", _Time);
		inputMap.put("_PageSize", _PageSize);
		inputMap.put("_ShareID", _ShareID);
		inputMap.put("_ShareTypeID", _ShareTypeID);
		inputMap.put("_key", key);
		response=new Network().GetWebService("http://tempuri.org/", "http://app-service.example/MobileAppAPI/AppWS.asmxmobile/Feel.asmx", "GetReplyList", inputMap, null);
		if("0".equals(response)){
			return new ArrayList<FeelShareVo>();
		}else{
			return getFeelShareListFromJson(response);
		}
	}
	
	/**
	 * 获取评论列表数据，并下载评论者头像
	 * @param _Time
	 * @param _PageSize
	 * @param _ShareID
	 * @param _ShareTypeID
	 * @return
	 */
	public List<FeelShareVo> getReplyListNew(String _Time,String _PageSize,String _ShareID,String _ShareTypeID){
		List<FeelShareVo> list=null;
		inputMap=new HashMap<String, String>();
		try {
			key = DES.encryptDES(new StringBuilder(userId).append("|").append(_ShareID).append("|").append(_ShareTypeID).toString(), AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_Time", _Time);
		inputMap.put("_PageSize", _PageSize);
		inputMap.put("_ShareID", _ShareID);
		inputMap.put("_ShareTypeID", _ShareTypeID);
		// The parameter name is spelled "_Key" here, while getReplyList uses "_key". Each name is
		// sent exactly as written.
		inputMap.put("_Key", key);
		response=new Network().GetWebService("http://tempuri.org/", "http://app-service.example/MobileAppAPI/AppWS.asmxmobile/Feel.asmx", "GetReplyListNew", inputMap, null);
		// A null reply gives null; "0" gives an empty list; anything else is parsed, has its
		// avatars fetched, and is then grouped.
		if(response!=null){
			if("0".equals(response)){
				list=new ArrayList<FeelShareVo>();
			}else{
				List<FeelShareVo> temp_list= getFeelShareListFromJson(response);
				DowloadNewVersion d=new DowloadNewVersion();
				if(temp_list!=null){
					// Each reply's user image is downloaded into AppConstants.targetDir one after
					// another on the calling thread before grouping. An IOException on one image
					// is printed and the loop moves on.
					for(int i=0;i<temp_list.size();i++){
						try {
							d.downFile(temp_list.get(i).getUserImage(), AppConstants.targetDir,null);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Grouping runs only when parsing produced a list; otherwise the method
					// returns null.
					list=handleData(temp_list);
				}
			}
		}
		return list;
	}
	
	/**
	 * 将回复按父回复分组：顶层回复（父ID为"0"）收集其子回复
	 */
	public List<FeelShareVo> handleData(List<FeelShareVo> temp_list){
		// Two passes over the input. The first keeps, in input order, each reply whose parent id
		// is "0". The second appends every reply to the getList() of each top-level reply whose
		// ReplyID equals that reply's parent id. Example: A(1,parent 0), B(2,parent 1), C(3,parent
		// 2) gives [A] with A's list [B]; C is dropped because its parent is not top-level. Each
		// item is expected to have a non-null parent id, and the top-level objects are changed in
		// place.
		List<FeelShareVo> list=null;
		if(temp_list!=null){
			list=new ArrayList<FeelShareVo>();
			for (int i = 0; i < temp_list.size(); i++) {
				if("0".equals(temp_list.get(i).getParentReplyID())){
					list.add(temp_list.get(i));
				}
			}
			for (int i = 0; i < temp_list.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					if(temp_list.get(i).getParentReplyID().equals(list.get(j).getReplyID())){
						list.get(j).getList().add(temp_list.get(i));
					}
				}
			}
			return list;
		}
		return list;
	}
	
	
	/**
	 * 获取评论词汇
	 * @return
	 */
	public List<FeelShareVo> getReplyWords(String _StressID,String _MoodTypeID){
		inputMap = new HashMap<String,String>();
		try {
			// Signs "userId|stressId|moodTypeId" and logs the plain parameters before sending.
			key = DES.encryptDES(new StringBuilder(userId).append("|").append(_StressID).append("|").append(_MoodTypeID).toString(), AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_StressID", _StressID);
		inputMap.put("_MoodTypeID", _MoodTypeID);
		inputMap.put("_Key", key);
		Log.i("test", "GetReplyWords parameters is _UserID = "+userId+" _StressID = "+_StressID+"_MoodTypeID"+_MoodTypeID);
		response = new Network().GetWebService("http://tempuri.org/", "http://app-service.example/MobileAppAPI/AppWS.asmxmobile/Feel.asmx", "GetReplyWords", inputMap, null);
		Log.i("test", "GetReplyWords response is =="+response);
		if("0".equals(response)){
			return new ArrayList<FeelShareVo>();
		}else{
			return getFeelShareListFromJson(response);
		}
	}
	
	/**
	 * 保存评论信息
	 * @param _TargetReplyID
	 * @param _TargetUserID
	 * @param _ShareID
	 * @param _ReplyContent
	 * @return
	 */
	public List<FeelShareVo> saveReplyNew(String _TargetReplyID,String _TargetUserID,String _ShareID,String _ReplyContent){
		inputMap = new HashMap<String,String>();
		try {
			// Signs "userId|shareId" only; the target reply, target user and content are unsigned.
			// The reply is parsed as a FeelShareVo list instead of being returned raw.
			key = DES.encryptDES(new StringBuilder(userId).append("|").append(_ShareID).toString(), AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_TargetReplyID", _TargetReplyID);
		inputMap.put("_TargetUserID", _TargetUserID);
		inputMap.put("_ShareID", _ShareID);
		inputMap.put("_ReplyContent", _ReplyContent);
		inputMap.put("_Key", key);
		Log.i("test", "SaveReplyNew parameters is _UserID = "+userId+" _TargetReplyID = "+_TargetReplyID+
				"_TargetUserID="+_TargetUserID+"_ShareID="+_ShareID+"_ReplyContent="+_ReplyContent);
		response = new Network().GetWebService("http://tempuri.org/", "http://app-service.example/MobileAppAPI/AppWS.asmxmobile/Feel.asmx", "SaveReplyNew", inputMap, null);
		Log.i("test", "SaveReplyNew response is =="+response);
		if("0".equals(response)){
			return new ArrayList<FeelShareVo>();
		}else{
			return  getFeelShareListFromJson(response);
		}
		
	}
	
	/**
	 * 获取“轻”信息
	 * @param _Date
	 * @return
	 */
	public List<FeelShareVo> getFeelTickling(String _Date){
		List<FeelShareVo> list = null;
		try {
			key = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap = new HashMap<String,String>();
		inputMap.put("_UserID", userId);
		inputMap.put("_Date", _Date);
		inputMap.put("_Key", key);
		response = new Network().GetWebService("http://tempuri.org/", "http://app-service.example/MobileAppAPI/AppWS.asmxmobile/Feel.asmx", "GetFeelTicklingNew", inputMap, null);
		Log.i("test", "getFeelTickling response is =="+response);
		// Unlike the other list calls, "0" leaves the result null here rather than an empty list.
		if(!"0".equals(response)){
			list = getFeelShareListFromJson(response);
		}
		return list;
	}
	
	/**
	 * 历史记录查询
	 * @param _StartDate
	 * @param _EndDate
	 * @return
	 */
	public List<FeelShareVo> getFeelTrack(String  _StartDate,String _EndDate){
		inputMap = new HashMap<String,String>();
		try {
			// History uses the general endpoint and the "11|"+AES form of "_Sign". The date range
			// is not part of the signature.
			key = "11"+"|"+AES.encryptAES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_Sign",key);
		inputMap.put("_UserID",userId);
		inputMap.put("_StartDate", _StartDate);
		inputMap.put("_EndDate", _EndDate);
		response = new Network().GetWebService("http://tempuri.org/", "http://app-service.example/MobileAppAPI/AppWS.asmx", "GetFeelTrack", inputMap, null);
		Log.i("test", "getFeelTrack response is =="+response);
		if("0".equals(response)){
			return new ArrayList<FeelShareVo>();
		}else{
			return getFeelShareListFromJson(response);
		}
	}
	
	/**
	 * 获取最新的一条日志的情绪
	 * @return
	 */
	public String getLastFeelRecord(){
		inputMap = new HashMap<String,String>();
		try {
			// Signed with the user id alone; the raw reply text is returned unparsed.
			key = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMap.put("_UserID", userId);
		inputMap.put("_Key", key);
		response = new Network().GetWebService("http://tempuri.org/", "http://app-service.example/MobileAppAPI/AppWS.asmxmobile/Feel.asmx", "GetLastFeelRecord", inputMap, null);
		Log.i("test", "GetLastFeelRecord response is =="+response);
		return response;
	}
}
