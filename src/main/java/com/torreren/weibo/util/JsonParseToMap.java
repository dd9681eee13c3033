/*
 * Converts JSON text into plain Java collections. parseJSON turns an object into a HashMap through
 * toMap, and toValue recurses so nested objects become Maps and arrays become Lists.
 * getListParagraph reads an array of objects into BookParagraph items. Both log failures through
 * PrintLog instead of throwing.
 */
package com.torreren.weibo.util;

import com.torreren.pojos.BookParagraph;
import com.torreren.utils.PrintLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json字符串解析
 */
public class JsonParseToMap {

	private static final String TAG = "JsonParseToMap";

	/**
	 * 把json对象解析为Map，嵌套的对象为Map，数组为List；json为null或格式错误时返回空Map
	 */
	public static Map<String, Object> parseJSON(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (json == null) {
			return map;
		}
		try {
			// On a parse error the assignment never happens, so the caller gets the empty map
			// rather than part of the data.
			map = toMap(new JSONObject(json));
		} catch (JSONException e) {
			PrintLog.printError(TAG, "解析json失败：" + e.getMessage());
		}
		return map;
	}

	private static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(jsonObject.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		// Strings, numbers, booleans and JSONObject.NULL are returned unchanged.
		return value;
	}

	/**
	 * 解析章节正文，格式为[{"data":"第一段"},{"data":"第二段"}]；格式错误时返回已解析的段落
	 */
	public static List<BookParagraph> getListParagraph(String json) {
		List<BookParagraph> list = new ArrayList<BookParagraph>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				BookParagraph paragraph = new BookParagraph();
				// A missing "data" key still adds a paragraph. A non-object element throws, which
				// ends the loop and keeps the paragraphs read so far.
				paragraph.setData(array.getJSONObject(i).optString("data"));
				list.add(paragraph);
			}
		} catch (Exception e) {
			PrintLog.printError(TAG, "解析章节内容失败：" + e.getMessage());
		}
		return list;
	}
}
