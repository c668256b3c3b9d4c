/*
 * Keeps a question ID, a mark and a time as strings and lets them cross Android component
 * boundaries as a Parcelable. writeToParcel writes questionID, mark and time in that order, and
 * the Parcel constructor, reached through CREATOR, reads them back in the same order.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

public class PointVO implements Parcelable{
	private String questionID;
	private String mark;
	private String time;
	public PointVO()
	{}
	public PointVO(String questionID, String mark,String time) {
		super();
		this.questionID = questionID;
		this.mark = mark;
		this.time=time;
	}
	
	public String getQuestionID() {
		return questionID;
	}
	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	@Override
	public String toString() {
		return "PointVO [questionID=" + questionID + ", mark=" + mark
				+ ", time=" + time + "]";
	}
	public PointVO(Parcel parcel) 
	{
		this.questionID = parcel.readString();
		this.mark = parcel.readString();
		this.time = parcel.readString();
	}
	/**
	 * The three writes must stay in the order the Parcel constructor reads them. Swapping mark and
	 * time here alone would restore each into the other's field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(this.questionID);
		dest.writeString(this.mark);
		dest.writeString(this.time);
	}
	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() 
	{
		return 0;
	}
	public static final Parcelable.Creator<PointVO> CREATOR = new Creator<PointVO>() {  
        @Override  
        public PointVO createFromParcel(Parcel source) {  
            return new PointVO(source);  
        }  
  
        @Override  
        public PointVO[] newArray(int size) {  
            return new PointVO[size];  
        }  
    };  
}
