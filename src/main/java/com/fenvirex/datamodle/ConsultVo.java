/*
 * Holds one consultation record as plain mutable fields, all strings except the ItemDeleteVisible
 * boolean, so times, flags such as IsOver or IsExpert, and values such as VoiceLength travel as
 * text that is never parsed or checked here. An instance is filled in one of three ways: the full
 * constructor, which sets every field; a narrow constructor that sets only the voice pair or only
 * the content trio; or the no-argument constructor followed by setters. Any field left unset stays
 * null, or false for the boolean. toString joins every field into one line for logging.
 */
package com.fenvirex.datamodle;

public class ConsultVo {

	private String VoiceFile;
	private String VoiceLength;
	private String Content;
	private String IsExpert;
	private String ExpertName;
	private String QuestionId;
	private String Title;
	private String ExpertId;
	private String LastReplyTime;
	private String IsOver;
	private String UserContent;
	private String UserTime;
	private String Replyer;
	private String ReplyContent;
	private String ReplyTime;
	private String ConsultTypeID;
	private String ConsultTypeName;
	private String TopicID;
	private String TopicName;
	private String StateID;
	private String LastAnswerTime;
	private String UpdateTime;
	private String ID;
	private String CreateTime;
	private String ConsultTypeImage;
	/**
	 * The only primitive field, so an instance built without the full constructor reports false
	 * here, never null.
	 */
	private boolean ItemDeleteVisible;
	/**
	 * Separate from CreateTime, UpdateTime and the reply times; nothing in the class derives it
	 * from them. It changes only through the full constructor or setDisplayTime.
	 */
	private String displayTime;

	public String getConsultTypeImage()
	{
		return ConsultTypeImage;
	}
	public void setConsultTypeImage(String consultTypeImage) {
		ConsultTypeImage = consultTypeImage;
	}
	
	
	public ConsultVo()
	{
		super();
	}
	/**
	 * Arguments are positional and all but one are strings, so swapping two neighbours compiles
	 * without error and silently stores each value in the other's field. The order is neither
	 * field order nor toString order. For example, lastAnswerTime, updateTime and iD sit between
	 * stateID and voiceFile, and createTime comes after expertName.
	 */
	public ConsultVo( String questionId,
			String title, String content, String expertId,
			String lastReplyTime, String isOver, String userContent,
			String userTime, String replyer, String replyContent,
			String replyTime, String consultTypeID, String consultTypeName,
			String topicID,String topicName, String stateID,
			String lastAnswerTime,String updateTime,String iD,String voiceFile,String voiceLength,String isExpert,String expertName,
			String createTime,String consultTypeImage ,boolean itemDeleteVisible,String displyTime) {
		super();
		QuestionId = questionId;
		Title = title;
		Content = content;
		ExpertId = expertId;
		LastReplyTime = lastReplyTime;
		IsOver = isOver;
		UserContent = userContent;
		UserTime = userTime;
		Replyer = replyer;
		ReplyContent = replyContent;
		ReplyTime = replyTime;
		ConsultTypeID = consultTypeID;
		ConsultTypeName = consultTypeName;
		TopicID = topicID;
		TopicName = topicName;
		StateID = stateID;
		LastAnswerTime = lastAnswerTime;
		UpdateTime=updateTime;
		ID = iD;
		VoiceFile = voiceFile;
		VoiceLength = voiceLength;
		IsExpert = isExpert;
		ExpertName=expertName;
		CreateTime=createTime;	
		ConsultTypeImage = consultTypeImage;
		ItemDeleteVisible=itemDeleteVisible;
		displayTime=displyTime;
	}
	
	/**
	 * Sets only the two voice fields; all 25 other fields remain null, and ItemDeleteVisible
	 * remains false.
	 */
	public ConsultVo(String voiceFile, String voiceLength)
	{
		super();
		VoiceFile = voiceFile;
		VoiceLength = voiceLength;
	}
	
	/**
	 * Sets only the message text and the two expert fields, leaving QuestionId, ID and every time
	 * field null. Callers reading those fields from such an instance must handle null.
	 */
	public ConsultVo(String content,String isExpert,String expertName)
	{
		super();
		Content=content;
		IsExpert=isExpert;
		ExpertName=expertName;
	}
	
	public String getTopicID(){
		return TopicID;
	}
	
	public void setTopicID(String topicID){
		TopicID=topicID;
	}
	
	public String getTopicName(){
		return TopicName;
	}
	
	public void setTopicName(String topicName){
		TopicName=topicName;
	}
	
	public String getStateID(){
		return StateID;
	}
	
	public void setStateID(String stateID){
		StateID=stateID;
	}
	public String getLastAnswerTime() {
		return LastAnswerTime;
	}
	
	public void setLastAnswerTime(String lastAnswerTime) {
		LastAnswerTime=lastAnswerTime;
	}
	
	public String getUpdateTime(){
		return UpdateTime;
	}
	
	public void setUpdateTime(String updateTime){
		UpdateTime=updateTime;
	}
	
	public String getID(){
		return ID;
	}
	
	public void setID(String iD){
		ID=iD;
	}
	
	public String getVoiceFile(){
		return VoiceFile;
	}
	
	public void setVoiceFile(String voiceFile){
		VoiceFile=voiceFile;
	}
	public String getVoiceLength(){
		// Returned exactly as stored; no unit or number conversion happens in this class.
		return VoiceLength;
	}
	public void setVoiceLength(String voiceLength){
		VoiceLength=voiceLength;
	}
	public String getIsExpert(){
		return IsExpert;
	}
	public void setIsExpert(String isExpert){
		IsExpert=isExpert;
	}
	public String getExpertName(){
		return ExpertName;
	}
	public void setExpertName(String expertName){
		ExpertName=expertName;
	}

	
	public String getCreateTime(){
		return CreateTime;
	}
	public void setCreateTime(String createTime){
		CreateTime=createTime;
	}
	
	
	public String getQuestionId() {
		return QuestionId;
	}

	public void setQuestionId(String questionId) {
		QuestionId = questionId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getExpertId() {
		return ExpertId;
	}

	public void setExpertId(String expertId) {
		ExpertId = expertId;
	}

	public String getLastReplyTime() {
		return LastReplyTime;
	}

	public void setLastReplyTime(String lastReplyTime) {
		LastReplyTime = lastReplyTime;
	}

	public String getIsOver() {
		return IsOver;
	}

	public void setIsOver(String isOver) {
		IsOver = isOver;
	}

	public String getUserContent() {
		return UserContent;
	}

	public void setUserContent(String userContent) {
		UserContent = userContent;
	}

	public String getUserTime() {
		return UserTime;
	}

	public void setUserTime(String userTime) {
		UserTime = userTime;
	}

	public String getReplyer() {
		return Replyer;
	}

	public void setReplyer(String replyer) {
		Replyer = replyer;
	}

	public String getReplyContent() {
		return ReplyContent;
	}

	public void setReplyContent(String replyContent) {
		ReplyContent = replyContent;
	}

	public String getReplyTime() {
		return ReplyTime;
	}

	public void setReplyTime(String replyTime) {
		ReplyTime = replyTime;
	}
	
	
	public String getConsultTypeID() {
		return ConsultTypeID;
	}

	public void setConsultTypeID(String consultTypeID) {
		ConsultTypeID = consultTypeID;
	}

	public String getConsultTypeName() {
		return ConsultTypeName;
	}

	public void setConsultTypeName(String consultTypeName) {
		ConsultTypeName = consultTypeName;
	}
	/**
	 * Uses the get prefix rather than is, so callers must name getItemDeleteVisible explicitly.
	 */
	public boolean getItemDeleteVisible(){
		return ItemDeleteVisible;
	}
	public void setItemDeleteVisible(boolean itemDeleteVisible){
		ItemDeleteVisible=itemDeleteVisible;
	}
	public String getDisplayTime() {
		return displayTime;
	}
	/**
	 * Overwrites displayTime only; CreateTime and UpdateTime are left as they are.
	 */
	public void setDisplayTime(String displyTime) {
		this.displayTime = displyTime;
	}
	/**
	 * Lists fields in constructor order, starting with QuestionId, not in declaration order; a
	 * null field prints as the text "null".
	 */
	@Override
	public String toString() {
		return "ConsultVo [QuestionId=" + QuestionId + ", Title=" + Title
				+ ", Content=" + Content + ", ExpertId=" + ExpertId
				+ ", LastReplyTime=" + LastReplyTime + ", IsOver=" + IsOver
				+ ", UserContent=" + UserContent + ", UserTime=" + UserTime
				+ ", Replyer=" + Replyer + ", ReplyContent=" + ReplyContent
				+ ", ReplyTime=" + ReplyTime + ", ConsultTypeID="
				+ ConsultTypeID + ", ConsultTypeName=" + ConsultTypeName
				+ ", TopicID=" + TopicID + ", TopicName=" + TopicName
				+ ", StateID=" + StateID + ", LastAnswerTime=" + LastAnswerTime
				+ ", UpdateTime=" + UpdateTime + ", ID=" + ID + ", VoiceFile="
				+ VoiceFile + ", VoiceLength=" + VoiceLength + ", IsExpert="
				+ IsExpert + ", ExpertName=" + ExpertName + ", CreateTime="
				+ CreateTime + ", ConsultTypeImage=" + ConsultTypeImage
				+ ", ItemDeleteVisible=" + ItemDeleteVisible + ", displayTime="
				+ displayTime + "]";
	}
	
	
}
