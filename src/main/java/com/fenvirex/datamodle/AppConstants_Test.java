/*
 * Holds a second set of static settings parallel to AppConstants, with its own product ID, three
 * service endpoints and a data folder under a different package directory. Paths are composed once
 * at class initialization from sdDir and rootDir. The maps and non-final fields are mutable state
 * shared with any caller.
 */
package com.fenvirex.datamodle;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppConstants_Test 
{
	public static final String AppName = "FenviRexTest";
	/**
	 * rootDir below does not use this value; it hard-codes its own package folder, so the two can
	 * differ.
	 */
	public static final String PACKAGE_NAME = "com.fenvirex.goldensunshine_b";

	//Webservice
	public static final String serviceNameSpace = "http://tempuri.org/";
	/**
	 * Each endpoint here is a common base plus a segment name and a trailing slash; this one ends
	 * in Android/.
	 */
	public static final String serviceURLName = "http://service.example/MobileAppAPI/AppWS.asmxAndroid" + "/";
	public static final String serviceURLName_UserBase = "http://service.example/MobileAppAPI/AppWS.asmxCommon" + "/";
	public static final String SERVICEURLNAME_Save = "http://service.example/MobileAppAPI/AppWS.asmxTestReport" + "/";
	//产品维度代码
	public static final int productID = 2;	
	//sdcard目录
	public static final String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
	public static final String rootDir = "/data/data/"+"com.brightstyle.ui"+File.separator;
	public static final String IMAGE_ERWEIMA = rootDir+"Image_erweima"+File.separator;
	/**
	 * Resolves to "/data/data/com.brightstyle.ui/BrightStyle/"; every XML and image path below is
	 * built on it.
	 */
	public final static String targetDir = rootDir+"BrightStyle"+File.separator;
	//系统数据存放路径
	public final static String MODEL_PATH = targetDir+"Model.xml";
	public final static String WELCOMEIMAGE_PATH = targetDir+"WelcomeImage.xml";
	public final static String MOODMEDIUM_PATH = targetDir+"MoodMedium.xml";
	public final static String GOODMOOD_PATH = targetDir+"GoodMood.xml";
	public final static String COMMONSTRESS_PATH = targetDir+"CommonStress.xml";
	public final static String BADMOOD_PATH = targetDir+"BadMood.xml";
	public final static String MOODLIST_PATH = targetDir+"MoodList.xml";
	/**
	 * No trailing separator, unlike targetDir, so a file name needs one added first;
	 * USER_IMAGE_CACHE builds the same string.
	 */
	public final static String IMAGES_PATH = targetDir+"Images";
	//心情回复表情列表存放路径
	public final static String FEELREPLY_FACE_PATH = targetDir+"FaceList.xml";
	public final static String CMTMOODLIST_PATH = targetDir+"CmtMoodList.xml";
	//用户输入心情map
	public static Map<String,String> map_feel = new HashMap<String,String>();	
	//本地保存数据加密，该key必须8位
	public static String ENCRYPTKEY = "KEY_HERE";	
	//邀请信息
	public static Map<String,String> map_shareUser = new HashMap<String,String>();
	//sp 名字
	public static String SHAREDPREFERENCES_NAME_SETTING = "setting";
	/** 课程心情回复 表情键盘集合 */
	public static Map<String,String> FEEL_FACE_MAP = new HashMap<String,String>(); 
	/** 用户头像缓存图片路径 */
	public static final String USER_IMAGE_CACHE = targetDir+"Images";
	/** 心情评论回复 最大字数 */
	public static final int COURSE_REPLAY_LIMITS = 150;
	/** 心情评论 轮廓图片动态更新 */
	public static final String CMT_MOOD_IMAGE_PATH = targetDir+"Images/CmtMood"+File.separator;
	/** 回复内容存放 */
	public static final Map<String,String> reply_content = new HashMap<String,String>();
	/** 退出程序，统计时长 */
	public static boolean stateFlag = false;

	
}
