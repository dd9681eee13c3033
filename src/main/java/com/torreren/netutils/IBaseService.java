package com.torreren.netutils;

import com.torreren.pojos.ResultSetsUtils;

import java.net.SocketTimeoutException;
import java.util.Map;

/**
 * 接口请求服务
 */
public interface IBaseService<T> {

	/**
	 * 以表单方式提交map中的参数，并把返回的xml解析为cls的对象
	 * 
	 * @param map 请求参数
	 * @param cls 返回结果的pojo类
	 * @param excludes 需要解析的字段，为null时解析cls的全部字段
	 */
	public ResultSetsUtils<T> sendPost(Map<String, Object> map, Class<T> cls, String[] excludes)
			throws SocketTimeoutException, Exception;
}
