/*
 * Holds one warning row of four strings: a date, a word, a score and a warning value, set through
 * the constructor or the setters. Unlike the other models here it does not implement Parcelable,
 * so it cannot travel in a Parcel; toString prints all four fields.
 */
package com.fenvirex.datamodle;

public class MoodWarningVO {
	private String StatDate;
	private String Word;
	private String FeelGrade;
	private String Warning;
	public MoodWarningVO()
	{
		
	}
	public MoodWarningVO(String statDate, String word, String feelGrade,
			String warning) {
		super();
		StatDate = statDate;
		Word = word;
		FeelGrade = feelGrade;
		Warning = warning;
	}
	public String getWarning() {
		return Warning;
	}
	public void setWarning(String warning) {
		Warning = warning;
	}
	public String getStatDate() {
		return StatDate;
	}
	public void setStatDate(String statDate) {
		StatDate = statDate;
	}
	public String getWord() {
		return Word;
	}
	public void setWord(String word) {
		Word = word;
	}
	public String getFeelGrade() {
		return FeelGrade;
	}
	public void setFeelGrade(String feelGrade) {
		FeelGrade = feelGrade;
	}
	@Override
	public String toString() {
		return "MoodWarningVO [StatDate=" + StatDate + ", Word=" + Word
				+ ", FeelGrade=" + FeelGrade + ", Warning=" + Warning + "]";
	}
}
