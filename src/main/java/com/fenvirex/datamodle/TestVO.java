/*
 * Carries eight text values describing one test and passes them between Android components as a
 * Parcelable. Setters or the all-argument constructor fill the fields, and writeToParcel flattens
 * them in declaration order. CREATOR rebuilds an instance through the Parcel constructor, which
 * reads the same order back.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

public class TestVO  implements Parcelable{
	
	private String TestID  ;
	private String TestName  ;
	private String TestIntro  ;
	private String Guide  ;
	private String TestPage  ;
	private String InsertTime  ;
	private String TypeName  ;
	private String Intro;
	
	/**
	 * Leaves all eight fields null.
	 */
	public TestVO() {
		super();
	}

	public String getTestID() {
		return TestID;
	}

	public void setTestID(String testID) {
		TestID = testID;
	}

	public String getTestName() {
		return TestName;
	}

	public void setTestName(String testName) {
		TestName = testName;
	}

	public String getTestIntro() {
		return TestIntro;
	}

	public void setTestIntro(String testIntro) {
		TestIntro = testIntro;
	}

	public String getGuide() {
		return Guide;
	}

	public void setGuide(String guide) {
		Guide = guide;
	}

	public String getTestPage() {
		return TestPage;
	}

	public void setTestPage(String testPage) {
		TestPage = testPage;
	}

	public String getInsertTime() {
		return InsertTime;
	}

	public void setInsertTime(String insertTime) {
		InsertTime = insertTime;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

  
	public String getIntro() {
		return Intro;
	}

	public void setIntro(String intro) {
		Intro = intro;
	}

	
	@Override
	public String toString() {
		return "TestVO [TestID=" + TestID + ", TestName=" + TestName
				+ ", TestIntro=" + TestIntro + ", Guide=" + Guide
				+ ", TestPage=" + TestPage + ", InsertTime=" + InsertTime
				+ ", TypeName=" + TypeName + ", Intro=" + Intro + "]";
	}

	/**
	 * All parameters are Strings in field declaration order, so the compiler cannot catch two
	 * swapped arguments.
	 */
	public TestVO(String testID, String testName, String testIntro,
			String guide, String testPage, String insertTime, String typeName,
			String intro) {
		super();
		TestID = testID;
		TestName = testName;
		TestIntro = testIntro;
		Guide = guide;
		TestPage = testPage;
		InsertTime = insertTime;
		TypeName = typeName;
		Intro = intro;
	}

	/**
	 * Returns 0 since no file descriptors are carried.
	 */
	@Override
	public int describeContents() {
		 
		return 0;
	}

	 /**
	  * Framework entry point for rebuilding TestVO objects; createFromParcel delegates to the
	  * Parcel constructor and newArray returns null-filled slots.
	  */
	 public static final Parcelable.Creator<TestVO> CREATOR = new Parcelable.Creator<TestVO>() {  
	        public TestVO createFromParcel(Parcel in) {  
	            return new TestVO(in);  
	        }  
	 
	        public TestVO[] newArray(int size) {  
	            return new TestVO[size];  
	        }  
	    };  
	    
	    /**
	     * Must read in the same order writeToParcel writes: TestID, TestName, TestIntro, Guide,
	     * TestPage, InsertTime, TypeName, Intro.
	     */
	    public TestVO(Parcel in){
	    	TestID = in.readString();
	    	TestName = in.readString();
	    	TestIntro = in.readString();
	    	Guide = in.readString();
	    	TestPage = in.readString();
	    	InsertTime = in.readString();
	    	TypeName = in.readString();
	    	Intro = in.readString();
	    }

	/**
	 * Writes each field as a nullable String. Any change to this sequence must be mirrored in the
	 * Parcel constructor, or later fields receive the wrong values.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(TestID);
		dest.writeString(TestName);
		dest.writeString(TestIntro);
		dest.writeString(Guide);
		dest.writeString(TestPage);
		dest.writeString(InsertTime);
		dest.writeString(TypeName);
		dest.writeString(Intro);
		
	}
}
