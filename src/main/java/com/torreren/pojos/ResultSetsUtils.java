/*
 * Wraps a server reply: a numeric result code, a message, a generic result list and paging or
 * record extras. The two-argument-free constructor leaves result at FAILURE with message
 * COMMON_TIP. The int constructor and setResult both store the code and then overwrite message
 * from a fixed table of codes. Because of that, a custom message must be set after the result, or
 * it is lost.
 */
package com.torreren.pojos;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用List　POJO（支持泛型)
 * Result、message
 * List<T>
 * 结果、提示信息
 * 查询结果集
 */
public class ResultSetsUtils<T>{
	
	/**
	 * Result codes; any other value maps to the message "未知".
	 */
	public static final int SUCCESS = 100;
	public static final int FAILURE = 200;
	public static final int REPEAT_LOGIN = 300;
	public static final int SESSION_OUT = 400;
	public static final int VERSION_LOW = 500;
	public static final int NET_ERRORR = 800;
	
	public static final String COMMON_TIP = "";
	public static final String SUCCESS_TIP = "成功！";
	public static final String REPEAT_PROMPT = "您的账号正被他人使用，您被迫下线";
	public static final String SESSION_PROMPT = "您的账号已经过期，请重新登录";
	public static final String VERSION_PROMPT = "您的版本过低，请更新后使用";
	public static final String NET_ERRORR_PROMPT = "网络异常";
	
	private int totalCount;
	private String[] attrStrings;
	private String virtualId = "";
	/**
	 * The arrays pair by index. If they are applied in array order, "&" goes first so the "&lt;"
	 * produced later is not escaped again.
	 */
	public final String[] oldReplaces = new String[] { "&", "<" };
	public final String[] newReplaces = new String[] { "&amp;", "&lt;" };
	private int result = FAILURE;
	private String message = COMMON_TIP;
	private int platformRecordId;
	/**
	 * Starts as an empty list, so getResultSet is non-null until setResultSet is given null.
	 */
	private List<T> resultSet = new ArrayList<T>();
	
	public ResultSetsUtils(){
		
	}
	
	public ResultSetsUtils(int result){
		this.result = result;
		setMessageafterSetResult();
	}
	
	/**
	 * Chooses the message from the result code; for example setResult(500) sets VERSION_PROMPT,
	 * and setResult(999) sets "未知".
	 */
	private void setMessageafterSetResult(){
		if(result == SUCCESS){
			setMessage(SUCCESS_TIP);
		}else if(result== FAILURE){
			setMessage(COMMON_TIP);
		}else if(result == NET_ERRORR){
			setMessage(NET_ERRORR_PROMPT);
		}else if(result == REPEAT_LOGIN){
			setMessage(REPEAT_PROMPT);
		}else if(result == SESSION_OUT){
			setMessage(SESSION_PROMPT);
		}else if(result == VERSION_LOW){
			setMessage(VERSION_PROMPT);
		}else{
			setMessage("未知");
		}
	}
	

	public String getVirtualId() {
		return virtualId;
	}

	public void setVirtualId(String virtualId) {
		this.virtualId = virtualId;
	}

	public String[] getAttrStrings() {
		return attrStrings;
	}

	public void setAttrStrings(String[] attrStrings) {
		this.attrStrings = attrStrings;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getMessage() {
		return message;
	}

	public int getResult() {
		return result;
	}

	/**
	 * Overwrites any message set earlier.
	 */
	public void setResult(int result) {
		this.result = result;
		setMessageafterSetResult();
	}

	public int getPlatformRecordId() {
		return platformRecordId;
	}

	public void setPlatformRecordId(int platformRecordId) {
		this.platformRecordId = platformRecordId;
	}


	public List<T> getResultSet() {
		return resultSet;
	}


	public void setResultSet(List<T> resultSet) {
		this.resultSet = resultSet;
	}
	
	/**
	 * Takes effect only until the next setResult call.
	 */
	public void setMessage(String message) {
		this.message = message;
	}


}
