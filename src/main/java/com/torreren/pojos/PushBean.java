/*
 * Parses a push or banner link string into a target view name and a map of parameters. Each
 * constructor stores the raw string and parses it once into map, which uses a HashMap, so a
 * repeated key keeps its last value. The one-argument form takes the view from the first segment.
 * The two-argument form takes the view from the caller and reads every segment as a key=value
 * pair. keyId, isYuyue and fromType are never set by parsing. A null string throws
 * NullPointerException at split.
 */
package com.torreren.pojos;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PushBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String viewFragment;
	private int keyId;
	private boolean isYuyue = false;

	/**
	 * TypeId 从高到低 AppId 专辑id ProgramId 内容id fromType 从哪个版块来 customerId 用户id
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private String urlString;
	private String fromType;

	/**
	 * 大多数 用于消息推送
	 * 
	 * @param urlString
	 */
	public PushBean(String urlString) {
		this.urlString = urlString;
		handUrl();
	}

	/**
	 * @param viewFragment--当前在那个版块
	 * @param urlString
	 *            ---推送的内容
	 */
	public PushBean(String viewFragment, String urlString) {
		this.viewFragment = viewFragment;
		this.urlString = urlString;
		handDDUrl();
	}

	/**
	 * Nothing is set unless the string has at least two segments; for example "tip" alone leaves
	 * viewFragment null and map empty.
	 */
	private void handUrl() {
		String[] urlArray = urlString.split("&");
		int length = urlArray.length;
		if (length > 1) {
			String update = "announceView";
			// For "announceView&text" the map gets the entry announceView→text as is, and any
			// further segments are ignored.
			if (urlArray[0].equals(update)) {
				this.setViewFragment(urlArray[0]);// tip 开放信息类型
				map.put(urlArray[0], urlArray[1]);
			} else {
				this.setViewFragment(urlArray[0]);// tip 开放信息类型
				// For "tip&AppId=5&x&a=b=c" the view becomes "tip" and only AppId→5 is kept. "x"
				// and "a=b=c" do not split into exactly two parts, and neither does "k=", because
				// split drops trailing empty strings.
				for (int index = 1; index < length; index++) {
					String[] mapArr = urlArray[index].split("=");
					if (mapArr.length == 2)
						map.put(mapArr[0], mapArr[1]);
				}
				this.setMap(map);
			}
		}
	}

	/**
	 * 入口直接点击、入口异步，用于首页BANNER图点击
	 */
	private void handDDUrl() {
		String[] urlArray = urlString.split("&");
		int length = urlArray.length;
		if (length > 1) {
			for (int index = 0; index < length; index++) {
				String[] mapArr = urlArray[index].split("=");
				if (mapArr.length == 2)
					map.put(mapArr[0], mapArr[1]);
			}
			this.setMap(map);
		}
	}

	public Map<String, String> getMap() {
		return map;
	}

	/**
	 * Replaces the parsed map; a later getMap returns whatever map was passed in.
	 */
	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	public String getViewFragment() {
		return viewFragment;
	}

	public void setViewFragment(String viewFragment) {
		this.viewFragment = viewFragment;
	}

	public int getKeyId() {
		return keyId;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public boolean isYuyue() {
		return isYuyue;
	}

	public void setYuyue(boolean isYuyue) {
		this.isYuyue = isYuyue;
	}

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

}
