/*
 * Forwards info and error messages to Android Log only while currentStage is DEVELOP and drops
 * them in any other stage. The one-argument forms use the tags test and err.
 */
package com.fenvirex.util;

import android.util.Log;

public class LogUtil {
	
	/**开发阶段*/
	private static final int DEVELOP = 0;
	/**测试阶段*/
	private static final int TEST = 1;
	/**上线阶段*/
	private static final int ONLINE = 2;
	
	/**当前阶段*/
	private static int currentStage = DEVELOP;
	
	public static void i(String tag,String msg){
		switch (currentStage) {
			case DEVELOP:
				Log.i(tag, msg);
				break;
	
			default:
				break;
		}
	}
	
	public static void e(String tag,String msg){
		switch (currentStage) {
		case DEVELOP:
			Log.e(tag, msg);
			break;

		default:
			break;
	}
	}
	public static void i(String msg){
		i("test", msg);
	}
	
	public static void e(String msg){
		e("err", msg);
	}
}
