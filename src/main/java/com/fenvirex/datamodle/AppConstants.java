/*
 * Gathers process-wide settings in static fields: service endpoints, product and password limits,
 * storage folders and file paths, plus mutable maps and flags that any class can read and change.
 * Paths are composed at class initialization from two roots. One is the external storage folder
 * and the other is an app-private folder built from PACKAGE_NAME, so every derived path is fixed
 * once the class is loaded.
 */
package com.fenvirex.datamodle;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppConstants 
{
	public static final String AppName = "GoldenSunshine_B";
	/**
	 * rootDir embeds this value, so changing it moves every path derived from rootDir and
	 * targetDir.
	 */
	public static final String PACKAGE_NAME = "com.fenvirex.goldensunshine_b";	

	//Webservice
	public static final String WEBSERVICE_URL = "http://service.example/MobileAppAPI/AppWS.asmx";
	public static final String WEBSERVICE_URL2 = "http://service.example/";
	public static final String WEBSERVICE_REPORT_URL= "http://service.example/";
	public static final String serviceNameSpace = "http://tempuri.org/";
	public static final String serviceURLName1 = "http://service.example/MobileAppAPI/AppWS.asmx";
	public static final String serviceURLName = "http://service.example/MobileAppAPI/AppWS.asmx"+"mobile/";
	
	//产品维度代码
	public static final int productID = 11;
	//密码的最短、最长长度
	public static final int PASSWORD_MIN_LEN = 6;
	/**
	 * Together with PASSWORD_MIN_LEN this gives the password length limits 6 and 12.
	 */
	public static final int PASSWORD_MAX_LEN = 12;
	/**产品ID*/
	public static final String PRODUCTID = "11";
	
	/**
	 * Unlike the constants around it, this flag is mutable and can be flipped at run time; nothing
	 * in this class reads it.
	 */
	public static boolean isTest = false;
	
	//sdcard目录
	public static final String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
	/**
	 * Fixed app-private root with a trailing separator, for example
	 * "/data/data/com.fenvirex.goldensunshine_b/"; targetDir and IMAGE_ERWEIMA build on it.
	 */
	public static final String rootDir = "/data/data/"+PACKAGE_NAME+File.separator;
	/***形象素材的存放路径*/
	public static final String IMAGE_ERWEIMA = rootDir+"Image_erweima"+File.separator;
	/**fm—image品缓存目录*/
	public static final String fm_image_Dir = sdDir+"fm_image"+File.separator;
	/**fm—lrc资源存放路径*/
	public static final String fm_lrc_Dir = sdDir+"fm_lrc"+File.separator;
	/**fm—music 音频资源存放路径*/
	public static final String fm_music_Dir = sdDir+"fm_music"+File.separator;
	/**
	 * Like every sd path here, this is built from sdDir, which is read from Environment once when
	 * the class initializes, so later storage changes are not reflected.
	 */
	public static final String fm_music_Dir2 = sdDir+"fm_music2"+File.separator;
	public static final String fm_music_Dir3 = sdDir+"fm_music2"+File.separator;
	/**缓存路径*/
	public static final String AFINAL_CACHE = sdDir+"GoldenSunshine_B"+File.separator+"Cache";
	/**系统数据存放路径*/
	public final static String targetDir = rootDir+"FenviRex"+File.separator;
	/**
	 * targetDir already ends with a separator. For example, this gives
	 * "/data/data/com.fenvirex.goldensunshine_b/FenviRex/Model.xml".
	 */
	public final static String MODEL_PATH = targetDir+"Model.xml";
	/**
	 * Each XML path below is targetDir plus a file name, so all of these files share the FenviRex
	 * folder.
	 */
	public final static String WELCOMEIMAGE_PATH = targetDir+"WelcomeImage.xml";
	public final static String MOODMEDIUM_PATH = targetDir+"MoodMedium.xml";
	public final static String GOODMOOD_PATH = targetDir+"GoodMood.xml";
	public final static String COMMONSTRESS_PATH = targetDir+"CommonStress.xml";
	public final static String BADMOOD_PATH = targetDir+"BadMood.xml";
	public final static String MOODLIST_PATH = targetDir+"MoodList.xml";
	
	
	//用户输入心情map
	public static Map<String,String> map_feel = new HashMap<String,String>();
	
	//本地保存数据加密，该key必须16位
	public static String ENCRYPTKEY = "ENCRYPT_KEY_HERE";
	public static String VECTOR = "ENCRYPT_IV_HERE_";
	
	public static final boolean userPermission = false;
	
	//邀请信息
	public static Map<String,String> map_shareUser = new HashMap<String,String>();
	
	//头像图片保存路径
	public static final String USER_IMAGE_CACHE = targetDir+"Images";
	
	//sp 名字
	public static String SHAREDPREFERENCES_NAME_SETTING = "setting";
	
	//心情回复表情列表存放路径
	public final static String FEELREPLY_FACE_PATH = targetDir+"FaceList.xml";
	//心情回复 表情键盘集合
	public static Map<String,String> FEEL_FACE_MAP = new HashMap<String,String>(); 
	
	//心情回复 自定义键盘/系统键盘  切换
	public static boolean FEELREPLY_IS_KEYBOARD = false;
	/**退出程序，统计时长*/
	public static boolean stateFlag = false;

}
