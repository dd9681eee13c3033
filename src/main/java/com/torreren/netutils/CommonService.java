/*
 * Sends form-encoded POST requests to one fixed endpoint and turns the XML reply into a
 * ResultSetsUtils through a SAX handler. sendPost calls sendPostMassage, which first adds fixed
 * client fields to the caller's map, plus device, channel and customer values from
 * ApplicationHelper. It then writes the body and reads the reply with ByteToString. Failures
 * inside the request are wrapped in RuntimeException and unwrapped again by sendPost, so callers
 * see the original exception. The endpoint URL is built once in a static block and shared by every
 * instance.
 */
package com.torreren.netutils;

import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.PrintLog;
import com.pelredex.dyst.ApplicationHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CommonService<T> implements IBaseService<T>
{

	private final static String TAG = CommonService.class.getSimpleName();

	/**
	 * Built once in the static block below and reused by every request from every instance.
	 */
	private static URL URL;

	static
	{
		try
		{
			URL = new URL("http://mbp.service.example/ajax/MbpRequest.do");
		} catch (MalformedURLException e)
		{
			DebugLog.printError(TAG,"地址错误："+URL+","+e.getMessage());
		}
	}

	/**
	 * 此方法用来添加扩展信息
	 * 例如：终端类型、移动版本等信息
	 */
	private void addExtensionInfo(Map<String, Object> param) {
		
		//-----------------------以下参数固定------------------------------------
		param.put("os_type", "android");
		param.put("version", "android-v4.4");
		param.put("terminal", "1");
		param.put("product", "1");
		// Starts as "-1" and is overwritten further down only when ApplicationHelper holds a
		// non-empty customer id.
		param.put("customerId", "-1");
		
		//-----------------------以下参数，根据需要添加-----------------------------
		
		//----------------------终端相关参数--BEGIN---------------------------------
		
		/**
		 * 设备标识
		 */
		if(!ApplicationHelper.getApplicationHelper().getVirtualID().equals("")){
			param.put("virtualId", ApplicationHelper.getApplicationHelper().getVirtualID());
		}
		
		/**
		 * 渠道信息，值为channel时按WAP传递
		 */
		if(!ApplicationHelper.getApplicationHelper().getMsg().equals("")){
			
			// A stored value of exactly "channel" is sent as "WAP"; any other non-empty value is
			// passed through unchanged.
			if("channel".equals(ApplicationHelper.getApplicationHelper().getMsg())){
				param.put("channel", "WAP");
			}else{
				param.put("channel", ApplicationHelper.getApplicationHelper().getMsg());
			}
		}			
		
		/**
		 * 客户id，非空时覆盖默认值
		 */
		if(!ApplicationHelper.getApplicationHelper().getCustomerId().equals("")){
			param.put("customerId", ApplicationHelper.getApplicationHelper().getCustomerId());
		}
		
		//----------------------终端相关参数--END---------------------------------
	}

	@Override
	public ResultSetsUtils<T> sendPost(Map<String, Object> map, Class<T> cls,String[] excludes) throws SocketTimeoutException, Exception 
	{
		
		// 先发送Post请求解析xml信息
		String xml;
		try
		{
			xml = sendPostMassage(map);
		} catch (RuntimeException e)
		{
			// sendPostMassage wraps every failure in RuntimeException, including timeouts and
			// non-200 statuses. Rethrowing the cause restores the checked exceptions this method
			// declares, such as SocketTimeoutException.
			if (e.getCause() instanceof Exception)
				throw (Exception) e.getCause();
			throw e;
		}
		// 解析XmlToBeans对象
		ResultSetsUtils<T> resultSetsUtils = null;
		// 返回对象不为空的情况下
		if (xml.length() > 0)
		{
			// 创建解析工厂对象
			SAXParserFactory mSaxParserFactory = SAXParserFactory
					.newInstance();
			// 创建解析类
			SAXParser mSaxParser = mSaxParserFactory.newSAXParser();
			// 直接获取读取器对象
			XMLReader mXmlReader = mSaxParser.getXMLReader();
			// 禁止解析外部实体
			mXmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			mXmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// 给读取器设置获取内容的对象
			HandXml<T> hand = new HandXml<T>(excludes, cls);
			mXmlReader.setContentHandler(hand);
			mXmlReader.parse(new InputSource(new StringReader(xml)));
			// HandXml builds its result while parse walks the document, so the result is read only
			// after parse returns.
			resultSetsUtils = hand.getResultSetsUtils();
		} else
		{
			PrintLog.printError(TAG, "xml.length(): = 0");
			// An empty body skips parsing and yields a fresh ResultSetsUtils constructed with 200.
			resultSetsUtils = new ResultSetsUtils<T>(200);
		}
		return resultSetsUtils;
	}

	private String sendPostMassage(Map<String, Object> map) 
	{
		String xml = "";
		HttpURLConnection conn = null;
		// Mutates the caller's map, so the extension fields are still in it after the call
		// returns.
		this.addExtensionInfo(map);
		try
		{
			StringBuffer params = new StringBuffer();
			for (Map.Entry<String, Object> entry : map.entrySet())
			{
				params.append(entry.getKey())
						.append("=")
						.append(URLEncoder
								.encode(entry.getValue().toString(), "utf-8"))
						.append("&");
			}
			// Removes the trailing "&". The map is never empty here because addExtensionInfo
			// always adds os_type and the other fixed keys. Only values are URL-encoded, not keys,
			// so entries a=1 and b="x y" give a=1&b=x+y. Each value goes through toString, so a
			// null value throws and is wrapped like any other failure.
			params.deleteCharAt(params.length() - 1); 
			PrintLog.printError(TAG, "http://mbp.service.example/ajax/MbpRequest.do?" + params.toString());

			conn = (HttpURLConnection) URL.openConnection();
			// Allows 10 seconds to connect and 15 seconds per read; a timeout reaches callers of
			// sendPost as SocketTimeoutException.
			conn.setConnectTimeout(10000);
			conn.setDoInput(true);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true); 
			byte[] data = params.toString().getBytes(); 
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream outStream =  conn.getOutputStream();
			try
			{
				outStream.write(data);
			} finally
			{
				outStream.close();
			}
			// Only HTTP 200 reads a body; any other status becomes an exception whose message
			// carries the code.
			if(conn.getResponseCode()== HttpURLConnection.HTTP_OK){
				InputStream inputStream = conn.getInputStream();
				try
				{
					xml = (ByteToString(inputStream));
				} finally
				{
					inputStream.close();
				}
			}else{
				throw new Exception("网络返回错误："+conn.getResponseCode());
			}
		} catch (Exception e1)
		{
			PrintLog.printError(TAG, "请求异常：" + e1.getMessage());
			e1.printStackTrace();
			throw new RuntimeException(e1);
		} finally
		{
			if (conn != null)
			{
				// Runs on success and on failure alike, after both streams have been closed.
				conn.disconnect();
			}
		}
		return xml;
	}

	/******************************************************
	 * 方法功能 : 将输入流按utf-8读成字符串，输入流为null时返回空串
	 * 
	 * @throws IOException
	 */
	public static String ByteToString(InputStream in) throws IOException
	{
		// Collects the stream in 1024-byte chunks until read returns -1, then decodes all bytes at
		// once as UTF-8. This keeps multi-byte characters that straddle a chunk boundary intact.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] byt = new byte[1024];
		int lenth = -1;
		if (in != null)
		{
			while (true)
			{
				lenth = in.read(byt);
				if (lenth == -1)
					break;
				outStream.write(byt, 0, lenth);
			}
			byt = outStream.toByteArray();
			return new String(byt, "utf-8");
		} else
		{
			return "";
		}
	}

}
