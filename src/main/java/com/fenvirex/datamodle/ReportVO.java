/*
 * Holds one report entry's sixteen text values and a boolean flag, and lets them be passed between
 * Android components as a Parcelable. Values are set through the setters or the all-argument
 * constructor, read through getters, and flattened by writeToParcel. CREATOR rebuilds an object
 * through the Parcel constructor, which reads the values back in the same order they were written.
 * The boolean IsFirst is neither parceled nor included in toString, so it lives only in the
 * instance that set it.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportVO  implements Parcelable{
	
	/**
	 * TestID and TestId further down are two separate fields, each with its own getter, setter and
	 * parcel slot; writing to one leaves the other unchanged.
	 */
	private String  TestID ;
	private String  NextTestTime;
	private String  HasReport;
	private String  MarkId;
	private String  ID;
	private String  CatalogName;
	private String  TestName;
	private String TestTime;
	private String TestId;
	private String TestImage;
	private String TestIntro;
	private String Guide;
	private String QuestionCount;
	private String Version;
	private String ModulPath;
	private String IsMulti;
	public boolean getIsFirst() {
		return IsFirst;
	}
	public void setIsFirst(boolean isFirst) {
		IsFirst = isFirst;
	}
	/**
	 * Unlike the String fields, this flag is a primitive that starts at true for every new
	 * instance. That includes an instance rebuilt from a parcel, because writeToParcel never
	 * stores it.
	 */
	private boolean IsFirst = true;
	
	
	/**
	 * Leaves every String field null and IsFirst true until the setters run.
	 */
	public ReportVO() {
		super();
	}
	
	
	public String getIsMulti() {
		return IsMulti;
	}
	public void setIsMulti(String isMulti) {
		IsMulti = isMulti;
	}
	public String getModulPath() {
		return ModulPath;
	}
	public void setModulPath(String modulPath) {
		ModulPath = modulPath;
	}
	public String getTestImage() {
		return TestImage;
	}
	public void setTestImage(String testImage) {
		TestImage = testImage;
	}
	public String getTestId() {
		return TestId;
	}
	public void setTestId(String testId) {
		TestId = testId;
	}
	public String getMarkId() {
		return MarkId;
	}
	public void setMarkId(String markId) {
		MarkId = markId;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getCatalogName() {
		return CatalogName;
	}
	public void setCatalogName(String catalogName) {
		CatalogName = catalogName;
	}
	public String getTestName() {
		return TestName;
	}
	public void setTestName(String testName) {
		TestName = testName;
	}
	public String getTestTime() {
		return TestTime;
	}
	public void setTestTime(String testTime) {
		TestTime = testTime;
	}
	public String getTestID() {
		return TestID;
	}
	public void setTestID(String testID) {
		TestID = testID;
	}
	public String getNextTestTime() {
		return NextTestTime;
	}
	public void setNextTestTime(String nextTestTime) {
		NextTestTime = nextTestTime;
	}
	public String getHasReport() {
		return HasReport;
	}
	public void setHasReport(String hasReport) {
		HasReport = hasReport;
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


	public String getQuestionCount() {
		return QuestionCount;
	}


	public void setQuestionCount(String questionCount) {
		QuestionCount = questionCount;
	}


	public String getVersion() {
		return Version;
	}


	public void setVersion(String version) {
		Version = version;
	}


	/**
	 * Lists the sixteen String fields in declaration order for logging; IsFirst is not included.
	 */
	@Override
	public String toString() {
		return "ReportVO [TestID=" + TestID + ", NextTestTime=" + NextTestTime
				+ ", HasReport=" + HasReport + ", MarkId=" + MarkId + ", ID="
				+ ID + ", CatalogName=" + CatalogName + ", TestName="
				+ TestName + ", TestTime=" + TestTime + ", TestId=" + TestId
				+ ", TestImage=" + TestImage + ", TestIntro=" + TestIntro
				+ ", Guide=" + Guide + ", QuestionCount=" + QuestionCount
				+ ", Version=" + Version + ", ModulPath=" + ModulPath
				+ ", IsMulti=" + IsMulti + "]";
	}


	/**
	 * Assigns all sixteen String fields in one call, with arguments in field declaration order.
	 * Since every parameter is a String, two swapped arguments still compile.
	 */
	public ReportVO(String testID, String nextTestTime, String hasReport,
			String markId, String iD, String catalogName, String testName,
			String testTime, String testId, String testImage,
			String testIntro, String guide, String questionCount,
			String version, String modulPath, String isMulti) {
		super();
		TestID = testID;
		NextTestTime = nextTestTime;
		HasReport = hasReport;
		MarkId = markId;
		ID = iD;
		CatalogName = catalogName;
		TestName = testName;
		TestTime = testTime;
		TestId = testId;
		TestImage = testImage;
		TestIntro = testIntro;
		Guide = guide;
		QuestionCount = questionCount;
		Version = version;
		ModulPath = modulPath;
		IsMulti = isMulti;
	}


	/**
	 * Returns 0 because the object writes only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		 
		return 0;
	}


	/**
	 * Writes the sixteen Strings in a fixed order that the Parcel constructor must read back
	 * identically. Adding, removing or reordering a field here without the same change there
	 * shifts every later value into the wrong field. A null field is written as null and read back
	 * as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(TestID);
		dest.writeString(NextTestTime);
		dest.writeString(HasReport);
		dest.writeString(MarkId);
		dest.writeString(ID);
		dest.writeString(CatalogName);
		dest.writeString(TestName);
		dest.writeString(TestTime);
		dest.writeString(TestId);
		dest.writeString(TestImage);
		dest.writeString(TestIntro);
		dest.writeString(Guide);
		dest.writeString(QuestionCount);
		dest.writeString(Version);
		dest.writeString(ModulPath);
		dest.writeString(IsMulti);

	}
	
	 /**
	  * The Android framework uses this to recreate ReportVO objects and arrays from a parcel;
	  * createFromParcel delegates to the Parcel constructor.
	  */
	 public static final Parcelable.Creator<ReportVO> CREATOR = new Parcelable.Creator<ReportVO>() {  
	        public ReportVO createFromParcel(Parcel in) {  
	            return new ReportVO(in);  
	        }  
	 
	        // Returns an array of the requested length whose slots are all null.
	        public ReportVO[] newArray(int size) {  
	            return new ReportVO[size];  
	        }  
	    };  
	    
	    /**
	     * Reads the values in exactly the order writeToParcel wrote them; IsFirst keeps its
	     * initializer value of true.
	     */
	    public ReportVO(Parcel in){
	    	TestID = in.readString();
	    	NextTestTime = in.readString();
	    	HasReport = in.readString();
	    	MarkId = in.readString();
	    	ID = in.readString();
	    	CatalogName = in.readString();
	    	TestName = in.readString();
	    	TestTime = in.readString();
	    	TestId = in.readString();
	    	TestImage = in.readString();
	    	TestIntro = in.readString();
	    	Guide = in.readString();
	    	QuestionCount = in.readString();
	    	Version = in.readString();
	    	ModulPath = in.readString();
	    	IsMulti = in.readString();
	    }
}
