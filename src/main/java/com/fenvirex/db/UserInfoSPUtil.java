/*
 * Persists login credentials, profile fields and assorted screen flags in a private
 * SharedPreferences file named LoginSP. The constructor opens the file and creates one Editor that
 * every setter reuses. Each setter puts a single value and calls commit, so the value is written
 * synchronously before the setter returns and no separate save step is needed. Getters read
 * straight from the SharedPreferences with a per-key default, which callers see until the matching
 * setter has run once.
 */
package com.fenvirex.db;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoSPUtil {
	
	private SharedPreferences mSP;
	/**
	 * Created once in the constructor and shared by all setters; since every setter commits right
	 * after its single put, no edits stay pending between calls.
	 */
	private SharedPreferences.Editor mEditor;
	/**
	 * Name of the preferences file; UserInfoSPUtil_Test uses LoginSP_b, so keys spelled the same
	 * in both classes, such as autoLoginFlag, login and ProgramVersion, hold independent values.
	 */
	private final String SP_NAME="LoginSP";
	private final String AUTO_LOGIN_FLAG="autoLoginFlag";
	private final String USER_NAME ="userName";
	private final String PASSWORD ="password";
	private final String USERID ="userId";
	private final String FIRST_USE="firstUse";
	private final String RESOURCEVER ="resourceVer";
	private final String LOGIN_TIME ="LoginTime";
	private final String PROGRAM_VERSION ="ProgramVersion";
	
	private final String NAME="name";
	private final String SEX ="sex";
	private final String AGE="age";
	private final String BITYHDAY="birthday";
	private String EMAIL ="email";
	private String CLASS_NAME="className";
	private final String IMAGEURL="imageUrl";
	
	private final String UPDATETIME="updateTime";
	private final String MOOD_WARNING_NOTIC ="mood_warning_notice";
	/**
	 * 咨询页面心理援助协议
	 */
 	private final String CONSULT_PROTOCOL ="consultProtocol";
 	private final String MOOD_CALENDAR_SELECT_DATE = "mood_calendar_selectDate";
 	//判断用户是否登录
 	private final String LOGIN ="login";
 	//用户登录状态 0 是没登录   1是登录
 	private final String LOGINSTATE="loginState";
 	//用户是否接到了电话
 	private final String ISCALL="isCall";
 	//当前fm歌词是否出现
 	private final String IS_FM_LRC_CLICK_VISIBLE="is_fm_lrc_click_visible";
 	private final String IS_FM_LRC_PULL_VISIBLE="is_fm_lrc_pull_visible";
 	//是否是第一次情绪选择
 	private final String IS_MOODSELECT_FIRST_USE="isMoodselectFirstUse";
 	
 	private final String NO_PERMISSION="NoPermission";
 	
 	private final String FRESH="FRESH";
 	
 	private final String PLAYORPAUSE="PLAYORPAUSE";
 	
 	//获取星座页面的tipstext是否是可点击的
 	private final String IS_CONSTELLATION_CLICK_VISIABLE="is_constellatiion_click_visible";
 	
 	//身心关系界面哪个类型，好点还是坏点？
 	private final String TYPE="0";
 	private final String IS_BINDPHONE="is_bindphone";
 	
	public UserInfoSPUtil(Context ctx) {
		// Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
		mSP = ctx.getSharedPreferences(SP_NAME, 0);
		// The editor must exist before any setter runs, which is why it is obtained here rather
		// than on first write.
		mEditor = mSP.edit();
	}
	public boolean getIsBindPhone(){
		return mSP.getBoolean(IS_BINDPHONE, false);
	}
	public void setIsBindPhone(boolean phone){
		mEditor.putBoolean(IS_BINDPHONE, phone);
		mEditor.commit();
	}
	
//	身心关系bad界面
	public String getType() {
		return mSP.getString(TYPE, "1");
	}

	public void setType(String type) {
		mEditor.putString(TYPE, type);
		mEditor.commit();
	}
	//fm放音乐界面显示哪个
	public boolean getPlayOrPause(){
		// Defaults to true, so before the first setPlayOrPause call callers read true.
		return mSP.getBoolean(PLAYORPAUSE, true);
	}
	
	public void setPlayOrPause(boolean isPlayOrPause){
		mEditor.putBoolean(PLAYORPAUSE, isPlayOrPause);
		mEditor.commit();
	}
	public boolean getIsFresh() {
		return mSP.getBoolean(FRESH, false);
	}

	public void setFresh(boolean isFresh) {
		mEditor.putBoolean(FRESH, isFresh);
		mEditor.commit();
	}	
	
	public String getNoPermission(){
		// Kept as a string rather than a boolean; "0" is returned when nothing has been written,
		// and any string a caller passes is stored unchanged.
		return mSP.getString(NO_PERMISSION, "0");
	}
	
	public void setNoPermission(String noPermission){
		mEditor.putString(NO_PERMISSION, noPermission);
		mEditor.commit();
	}
	
	public boolean getIsFm_click_visible(){
		return mSP.getBoolean(IS_FM_LRC_CLICK_VISIBLE, true);
	}
	public void setFm_click_visible(boolean fm_click_visible){
		mEditor.putBoolean(IS_FM_LRC_CLICK_VISIBLE,fm_click_visible);
		mEditor.commit();
	}
	
	public boolean getIsConstellation_click_visible(){
		return mSP.getBoolean(IS_CONSTELLATION_CLICK_VISIABLE, true);
	}
	public void setConstellation_click_visible(boolean constellation_click_visible){
		mEditor.putBoolean(IS_CONSTELLATION_CLICK_VISIABLE,constellation_click_visible);
		mEditor.commit();
	}
	
	public boolean getIsFm_pull_visible(){
		// Unlike the click flag above, which defaults to true, the pull flag defaults to false.
		return mSP.getBoolean(IS_FM_LRC_PULL_VISIBLE, false);
	}
	public void setFm_pull_visible(boolean fm_pull_visible){
		mEditor.putBoolean(IS_FM_LRC_PULL_VISIBLE,fm_pull_visible);
		mEditor.commit();
	}
	
	public boolean getIsMoodselectFirstUse(){
		return mSP.getBoolean(IS_MOODSELECT_FIRST_USE, true);
	}
	public void setIsMoodselectFirstUse(boolean isMoodselectFirstUse){
		mEditor.putBoolean(IS_MOODSELECT_FIRST_USE,isMoodselectFirstUse);
		mEditor.commit();
	}
	
	public String getLoginState() {
		// A string flag where, per the field comment, "0" means logged out and "1" logged in. It
		// is stored separately from the boolean under LOGIN that getLogin reads, and this class
		// does not keep the two in step.
		return mSP.getString(LOGINSTATE, "0");
	}
	public void setLoginState(String loginState) {
		mEditor.putString(LOGINSTATE, loginState);
		mEditor.commit();
	}
	public boolean isCall() {
		return mSP.getBoolean(ISCALL, false);
	}
	public void setIsCall(boolean isCall) {
		mEditor.putBoolean(ISCALL, isCall);
		mEditor.commit();
	}
	public String getCalendarSelectDate() {
		// An empty string means no date has been saved; the stored format is whatever the caller
		// passed in.
		return mSP.getString(MOOD_CALENDAR_SELECT_DATE, "");
	}
	public void setCalendarSelectDate(String calendarSelectDate) {
		mEditor.putString(MOOD_CALENDAR_SELECT_DATE, calendarSelectDate);
		mEditor.commit();
	}
	public boolean getIsHintProtocol(){
		return mSP.getBoolean(CONSULT_PROTOCOL, false);
	}
	/**
	 * Takes a boxed Boolean that is unboxed for putBoolean, so passing null throws
	 * NullPointerException before anything is written.
	 */
	public void setIsHintProtocol(Boolean consultProtocol){
		mEditor.putBoolean(CONSULT_PROTOCOL, consultProtocol);
		mEditor.commit();
	}
	public boolean getMood_warning_notice(){
		return mSP.getBoolean(MOOD_WARNING_NOTIC, true);
	}
	public void setMood_warning_notice(boolean mood_warning_notice){
		mEditor.putBoolean(MOOD_WARNING_NOTIC, mood_warning_notice);
		mEditor.commit();
	}
	public String getUpdateTime(){
		return mSP.getString(UPDATETIME, "");
	}
	public void setUpdateTime(String updateTime){
		mEditor.putString(UPDATETIME, updateTime);
		mEditor.commit();
	}
	public int getProgramVersion(){
		// Returns 0 when no version has been stored.
		return mSP.getInt(PROGRAM_VERSION, 0);
	}
	
	public void setProgramVersion(int programVersion){
		mEditor.putInt(PROGRAM_VERSION, programVersion);
		mEditor.commit();
	}
	public String getLoginTime(){
		return mSP.getString(LOGIN_TIME, "");
	}
	public void setLoginTime(String loginTime){
		mEditor.putString(LOGIN_TIME, loginTime);
		mEditor.commit();
	}
	public boolean getAutoLoginFlag() {
		return mSP.getBoolean(AUTO_LOGIN_FLAG, false);
	}

	public void setAutoLoginFlag(boolean autoLoginFlag) {
		mEditor.putBoolean(AUTO_LOGIN_FLAG, autoLoginFlag);
		mEditor.commit();
	}
	
	public boolean getFirstUse() {
		// Defaults to true, so with no stored value the app reads as first use until
		// setFirestUse(false) is committed.
		return mSP.getBoolean(FIRST_USE, true);
	}

	/**
	 * Despite the parameter name, the value is written under FIRST_USE, not AUTO_LOGIN_FLAG.
	 */
	public void setFirestUse(boolean autoLoginFlag) {
		mEditor.putBoolean(FIRST_USE, autoLoginFlag);
		mEditor.commit();
	}
	
	public String getUserName(){
		return mSP.getString(USER_NAME, "");
	}
	
	public void setUserName(String userName){
		mEditor.putString(USER_NAME, userName);
		mEditor.commit();
	}
	public String getPassword(){
		return mSP.getString(PASSWORD, "");
	}
	
	public void setPassword(String password){
		mEditor.putString(PASSWORD, password);
		mEditor.commit();
	}
	
	public String getUserId(){
		return mSP.getString(USERID, "");
	}
	
	public void setUserId(String userId){
		mEditor.putString(USERID, userId);
		mEditor.commit();
	}
	public String getName() {
		return mSP.getString(NAME, "");
	}
	public void setName(String name) {
		mEditor.putString(NAME, name);
		mEditor.commit();
	}
	
	public String getSex() {
		return mSP.getString(SEX, "");
	}
	/**
	 * Writes under the "sex" key; an empty string from getSex means no value has been stored.
	 */
	public void setSex(String sax) {
		mEditor.putString(SEX, sax);
		mEditor.commit();
	}
	public String getAge() {
		return mSP.getString(AGE, "");
	}
	/**
	 * Reads the "className" key, returning an empty string until setClassName has run.
	 */
	public String getClassName(){
		return mSP.getString(CLASS_NAME, "");
	}
	public void setClassName(String className){
		mEditor.putString(CLASS_NAME, className);
		mEditor.commit();
	}
	
	public void setAge(String age) {
		mEditor.putString(AGE, age);
		mEditor.commit();
	}
	
	public String getEmail() {
		return mSP.getString(EMAIL, "");
	}
	public void setEmail(String email) {
		mEditor.putString(EMAIL, email);
		mEditor.commit();
	}
	public String getImageUrl() {
		return mSP.getString(IMAGEURL, "");
	}
	public void setImageUrl(String imageUrl) {
		mEditor.putString(IMAGEURL, imageUrl);
		mEditor.commit();
	}
	public String getBITYHDAY() {
		return mSP.getString(BITYHDAY, "");
	}
	public void setBITYHDAY(String bityhday) {
		mEditor.putString(BITYHDAY, bityhday);
		mEditor.commit();
	}
	/**
	 * A boolean login flag, independent of the string under LOGINSTATE; both have to be set if
	 * callers rely on both.
	 */
	public void setLogin(boolean b) {
		mEditor.putBoolean(LOGIN, b);
		mEditor.commit();
	}
	public boolean getLogin() {
		return mSP.getBoolean(LOGIN, false);
	}
	
	@Override
	public String toString() {
		// Prints the SharedPreferences and Editor objects and the key-name constants, not the
		// values stored under those keys.
		return "UserInfoSPUtil [mSP=" + mSP + ", mEditor=" + mEditor
				+ ", SP_NAME=" + SP_NAME + ", AUTO_LOGIN_FLAG="
				+ AUTO_LOGIN_FLAG + ", USER_NAME=" + USER_NAME + ", PASSWORD="
				+ PASSWORD + ", USERID=" + USERID + ", FIRST_USE=" + FIRST_USE
				+ ", RESOURCEVER=" + RESOURCEVER + ", LOGIN_TIME=" + LOGIN_TIME
				+ ", PROGRAM_VERSION=" + PROGRAM_VERSION + ", NAME=" + NAME
				+ ", SEX=" + SEX + ", AGE=" + AGE + ", BITYHDAY=" + BITYHDAY
				+ ", EMAIL=" + EMAIL + ", CLASS_NAME=" + CLASS_NAME
				+ ", IMAGEURL=" + IMAGEURL + ", UPDATETIME=" + UPDATETIME
				+ ", MOOD_WARNING_NOTIC=" + MOOD_WARNING_NOTIC
				+ ", CONSULT_PROTOCOL=" + CONSULT_PROTOCOL
				+ ", MOOD_CALENDAR_SELECT_DATE=" + MOOD_CALENDAR_SELECT_DATE
				+ ", LOGIN=" + LOGIN + ", LOGINSTATE=" + LOGINSTATE
				+ ", ISCALL=" + ISCALL + ", IS_FM_LRC_CLICK_VISIBLE="
				+ IS_FM_LRC_CLICK_VISIBLE + ", IS_FM_LRC_PULL_VISIBLE="
				+ IS_FM_LRC_PULL_VISIBLE + ", IS_MOODSELECT_FIRST_USE="
				+ IS_MOODSELECT_FIRST_USE + ", NO_PERMISSION=" + NO_PERMISSION
				+ ", FRESH=" + FRESH + "]";
	}

}
