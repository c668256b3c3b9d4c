/*
 * Holds state for a question-based test flow and some user details in a private SharedPreferences
 * file named LoginSP_b, separate from the LoginSP file used by UserInfoSPUtil. As in that class,
 * one Editor made in the constructor is reused, and each setter puts one value and commits
 * immediately. Getters return a per-key default until the key is first written. Several of those
 * defaults are not empty: getAid gives "0", getUserID a fixed digit string, getResourceVer "1",
 * getSex "男", and getIsFristLogin and getIsTestIsNumberOne give true.
 */
package com.fenvirex.db;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoSPUtil_Test {
	
	private SharedPreferences mSP;
	private SharedPreferences.Editor mEditor;
	/**
	 * The key is "userID", which differs in case from UserInfoSPUtil's "userId" and is stored in a
	 * different file anyway.
	 */
	private final String USERID="userID";
	private final String SP_NAME="LoginSP_b";
	private final String AUTO_LOGIN_FLAG="autoLoginFlag";
	//判断用户是否登录
	private final String LOGIN_FLAG="login";
	
	private final String RESOURCEVER ="resourceVer";
	private final String PROGRAM_VERSION ="ProgramVersion";
	private final String TEST_MINUTE="test_minute";
	private final String TEST_SECONDS="test_seconds";
	//是否提交过用户信息
	private final String TEST_USERINFO_ISCOMMIT="userinfo_commit";
	//健康档案号
	private final String TEST_CARDID="test_cardID";
	//用户性别
	private final String USERINFO_SEX="userinfo_sex";
	private final String USERINFO_AID="userinfo_aid";
	//第一次登陆后标识位
	private final String USERINFO_ISFRISTLOGIN="ISFRISTLOGIN"; 
	//当前问题是否是可回答的问题
	private final String TEST_QUESTION_CANANSWER="test_question_canAnswer";
	//测试是否结束
	private final String TEST_END="test_end";
	//testID字符串
	private final String TEST_QUESTION_TESTIDS="test_question_testids";
	
	//是否是第一题
	private final String TEST_QUESTION_TEST_ISNUMBERONE="test_question_test_isnumber_one";
	
	//记录当前的testIDs，用于缓存
	private final String TESTIDS_CACHE="testIDs_cache";
	public UserInfoSPUtil_Test(Context ctx) {
		// Mode 0 is Context.MODE_PRIVATE, the same mode UserInfoSPUtil uses for its own file.
		mSP = ctx.getSharedPreferences(SP_NAME, 0);
		mEditor = mSP.edit();
	}
	/**
	 * 记录当前的testIDs，用于缓存
	 */
	public String getTestIDs_cache(){
		return mSP.getString(TESTIDS_CACHE, "");
	}
	public void setTestIDs_cache(String testIDs_cache){
		mEditor.putString(TESTIDS_CACHE,testIDs_cache);
		mEditor.commit();
	}	
	/**
	 * 保存用户信息中的aid
	 */
	public String getAid() {
		return mSP.getString(USERINFO_AID, "0");
	}
	public void setAid(String aid) {
		mEditor.putString(USERINFO_AID, aid);
		mEditor.commit();
	}
	public String getUserID(){
		// With no stored id, this fixed string is returned, so a caller cannot tell an unset id
		// from one that equals it.
		return mSP.getString(USERID, "1234567890");
	}
	public void setUserID(String userID){
		mEditor.putString(USERID, userID);
		mEditor.commit();
	}
	public boolean getLogin() {
		return mSP.getBoolean(LOGIN_FLAG, false);
	}
	public void setLogin(boolean flag) {
		mEditor.putBoolean(LOGIN_FLAG, flag);
		mEditor.commit();
	}
	public int getProgramVersion(){
		return mSP.getInt(PROGRAM_VERSION, 0);
	}
	
	public void setProgramVersion(int programVersion){
		mEditor.putInt(PROGRAM_VERSION, programVersion);
		mEditor.commit();
	}
	
	public boolean getAutoLoginFlag() {
		return mSP.getBoolean(AUTO_LOGIN_FLAG, false);
	}

	public void setAutoLoginFlag(boolean autoLoginFlag) {
		mEditor.putBoolean(AUTO_LOGIN_FLAG, autoLoginFlag);
		mEditor.commit();
	}
	
	public String getResourceVer() {
		return mSP.getString(RESOURCEVER, "1");
	}

	public void setResourceVer(String resVer) {
		mEditor.putString(RESOURCEVER, resVer);
		mEditor.commit();
	}
	/**
	 * 用户的测试时间
	 */
	public int getTest_minute(){
		// Minutes and seconds are separate int keys, each 0 until set. Saving 3 min 25 s takes
		// setTest_minute(3) and then setTest_seconds(25), and each call commits on its own.
		return mSP.getInt(TEST_MINUTE, 0);
	}
	public void setTest_minute(int test_minute){
		mEditor.putInt(TEST_MINUTE, test_minute);
		mEditor.commit();
	}
	public int getTest_seconds() {
		return mSP.getInt(TEST_SECONDS, 0);
	}
	public void setTest_seconds(int test_second){
		mEditor.putInt(TEST_SECONDS, test_second);
		mEditor.commit();
	}
	
	
	public boolean getIsUserInfoCommit(){
		return mSP.getBoolean(TEST_USERINFO_ISCOMMIT, false);
	}
	
	public void setUserInfoIsCommit(boolean testUserInfoIsCommit){
		mEditor.putBoolean(TEST_USERINFO_ISCOMMIT, testUserInfoIsCommit);
		mEditor.commit();
	}
	
	/**
	 * 健康档案号
	 */
	public String getCardID(){
		return mSP.getString(TEST_CARDID, "");
	}
	public void setCardID(String test_cardID){
		mEditor.putString(TEST_CARDID, test_cardID);
		mEditor.commit();
	}
	public String getSex() {
		return mSP.getString(USERINFO_SEX, "男");
	}
	public void setSex(String sex) {
		mEditor.putString(USERINFO_SEX, sex);
		mEditor.commit();
	}
	public boolean getIsFristLogin(){
		// Defaults to true until setFristLogin(false) has been committed.
		return mSP.getBoolean(USERINFO_ISFRISTLOGIN, true);
	}
	public void setFristLogin(boolean isFristLogin) {
		mEditor.putBoolean(USERINFO_ISFRISTLOGIN, isFristLogin);
		mEditor.commit();
	}
	public boolean getIsCanAnserQuestion() {
		return mSP.getBoolean(TEST_QUESTION_CANANSWER, false);
	}
	public void setCanAnserQuestion(boolean isCanAnserQuestion) {
		mEditor.putBoolean(TEST_QUESTION_CANANSWER, isCanAnserQuestion);
		mEditor.commit();
	}
	public boolean getIsTestIsEnd(){
		return mSP.getBoolean(TEST_END, false);
	}
	public void setTestIsEnd(boolean testIsEnd) {
		mEditor.putBoolean(TEST_END, testIsEnd);
		mEditor.commit();
	}

	public boolean getIsTestIsNumberOne(){
		return mSP.getBoolean(TEST_QUESTION_TEST_ISNUMBERONE, true);
	}
	public void setTestIsNumberOne(boolean isTestIsNumberOne) {
		mEditor.putBoolean(TEST_QUESTION_TEST_ISNUMBERONE, isTestIsNumberOne);
		mEditor.commit();
	}

	public String getTestIDs(){
		// Stored under a different key from getTestIDs_cache; setting one leaves the other
		// unchanged, and both return an empty string when unset.
		return mSP.getString(TEST_QUESTION_TESTIDS, "");
	}
	public void setTestIDs(String isTestIDs){
		mEditor.putString(TEST_QUESTION_TESTIDS,isTestIDs);
		mEditor.commit();
	}
}
