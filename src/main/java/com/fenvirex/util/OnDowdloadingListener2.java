/*
 * Parcelable object with an empty download-progress callback, so it can be passed through an
 * Intent or Bundle. It writes no fields and reads none.
 */
package com.fenvirex.util;

import android.os.Parcel;
import android.os.Parcelable;

public class OnDowdloadingListener2 implements Parcelable {
	
	public void onDowdloadingListener(String fileId, int currentSize) {

	}

	/**
	 * Android uses this static CREATOR to rebuild instances. Unmarshalling always yields a plain
	 * OnDowdloadingListener2 with no state.
	 */
	public static final Parcelable.Creator<OnDowdloadingListener2> CREATOR = new Parcelable.Creator<OnDowdloadingListener2>() {  
        @Override  
        public OnDowdloadingListener2 createFromParcel(Parcel source) { 
        	OnDowdloadingListener2 wcfTest= new OnDowdloadingListener2(source);  
            return wcfTest;  
        }  
  
        @Override  
        public OnDowdloadingListener2[] newArray(int size) {  
            return new OnDowdloadingListener2[size];  
        }  
    };  
    
    public OnDowdloadingListener2() {  
    }  
      
    public OnDowdloadingListener2(Parcel _in) {
    }  

    @Override  
    public int describeContents() {  
        return 0;  
    }  
    
    @Override  
    public void writeToParcel(Parcel dest, int flags) {    
    }  
}
