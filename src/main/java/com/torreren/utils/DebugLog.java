/*
 * Three logging entry points that all forward to PrintLog.printError. If that call throws, the
 * exception message is logged under this class's own tag, so callers never see the exception.
 */
package com.torreren.utils;

public class DebugLog {
	
	private static String TAG = DebugLog.class.getSimpleName();
	
	public static void printDebug(String Tag,String Debug){
		try{
			PrintLog.printError(Tag, Debug);
		}catch(Exception e) {
			PrintLog.printError(TAG, e.getMessage());
		}
	}
	
	public static void printInfor(String Tag,String Infor){
		try{
			PrintLog.printError(Tag, Infor);
		}catch(Exception e) {
			PrintLog.printError(TAG, e.getMessage());
		}
	}
	
	public static void printError(String Tag,String Error){
		try{
			PrintLog.printError(Tag, Error);
		}catch(Exception e) {
			PrintLog.printError(TAG, e.getMessage());
		}
	}
}
