/*
 * Runs HTTP GET or POST requests off the calling thread and delivers the response body to a
 * CallbackListener through a shared static Handler. Both paths append the same client identity
 * fields from Constants and ApplicationHelper. The Runnable path reports the body or "fail"
 * through the handler. The static doPost is synchronous, parses the XML reply with HandXml and
 * returns the resulting ResultSetsUtils.
 */
package com.torreren.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torreren.netutils.HandXml;
import com.torreren.netutils.SSLSocketFactoryEx;
import com.torreren.pojos.ResultSetsUtils;
import com.pelredex.dyst.ApplicationHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DoHttpRequest implements Runnable {
	public static final int GET = 0;
	public static final int POST = 1;
	public static final int PUT = 2;
	public static final int DELETE = 3;
	public static final int BITMAP = 4;
	
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;
	
	/**
	 * Only GET and POST are handled by run; any other value sends DID_START and then nothing to
	 * the listener.
	 */
	private int method = GET;
	private String url;
	private CallbackListener listener;
	private HttpClient httpClient;
	private List<BasicNameValuePair> postData;
	private static String Tag = "DoHttpRequest";
	
	/**
	 * Created during static initialization with no explicit Looper, so it is bound to the thread
	 * that first loads the class, and callbacks run on that thread.
	 */
	private static final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DID_ERROR:
				print("Http请求返回失败");
				break;
			case DID_START:
				print("Http请求开始");
				break;
				
			case DID_SUCCEED:
				print("Http请求返回成功");
				CallbackListener listener = (CallbackListener)msg.obj;
				Bundle data = msg.getData();
				if(listener != null && data != null){
					String results = data.getString("callbackkey");
					listener.callBack(results);
				}
				break;
			}
		}
		
	};
	
	/**
	 * Appends the identity fields to the caller's list, so data must be a non-null, mutable list.
	 * Reusing the same list for a second request adds the fields again.
	 */
	public DoHttpRequest(int method, String url, List<BasicNameValuePair> data, CallbackListener listener){
		this.method = method;
		this.url = url;
		this.listener = listener;
		this.postData = data;
		this.postData.add(new BasicNameValuePair("os_type", Constants.OS_TYPE));
		this.postData.add(new BasicNameValuePair("version", Constants.VERSION));
		this.postData.add(new BasicNameValuePair("terminal", Constants.TERMINAL));
		this.postData.add(new BasicNameValuePair("product", Constants.PRODRUCT));
		this.postData.add(new BasicNameValuePair("virtualId", ApplicationHelper.getApplicationHelper().getVirtualID()));
		this.postData.add(new BasicNameValuePair("customerId", ApplicationHelper.getApplicationHelper().getCustomerId()));
		this.postData.add(new BasicNameValuePair("channel", ApplicationHelper.getApplicationHelper().getMsg()));
	}
	
	@Override
	public void run() {
		handler.sendMessage(Message.obtain(handler,DID_START));
		httpClient = SSLSocketFactoryEx.getNewHttpClient();
		
		try{
			switch (method) {
				case GET:
					// GET ignores postData; any parameters must already be in the URL.
					HttpGet httpGet = new HttpGet(url);
					HttpResponse response = httpClient.execute(httpGet);
					
					
					if(isHttpSuccessExecuted(response)){
						String result = EntityUtils.toString(response.getEntity());
						sendMessage(result);
					}else{
						sendMessage("fail");
					}
					
					
					break;
				case POST:
					HttpPost httpPost = new HttpPost(url);
					
					httpPost.setEntity(new UrlEncodedFormEntity(postData, HTTP.UTF_8));
					HttpResponse response1 = httpClient.execute(httpPost);
					
					if(isHttpSuccessExecuted(response1)){
						String result = EntityUtils.toString(response1.getEntity());
						sendMessage(result);
					}else{
						sendMessage("fail");
					}
					
					break;
			}
			
		} catch (Exception e) {
			// Any network or I/O error is reported the same way as a non-success status: the
			// listener receives "fail".
			sendMessage("fail");
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	public static boolean isHttpSuccessExecuted(HttpResponse response){
		int statusCode = response.getStatusLine().getStatusCode();
		// Accepts 200 through 399, so redirects count as success.
		boolean successed = (statusCode > 199 && statusCode < 400);
		return successed;
	}
	
	private void sendMessage(String result){
		// Even failures are sent as DID_SUCCEED, so the listener must test for the "fail" string
		// itself.
		Message msg = Message.obtain(handler,DID_SUCCEED, listener);
		Bundle b = new Bundle();
		b.putString("callbackkey", result);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	public static interface CallbackListener{
		public void callBack(String result);
	}
	
	private static void print(String msg){
		PrintLog.printError(Tag, msg);
	}
	
	// 获取数据 可以传汉字
	public static <T> ResultSetsUtils<T> doPost(
			String path, List<BasicNameValuePair> map, 
			Class<T> c,String[] attrArray) 
			throws ClientProtocolException, IOException, Exception {
		// Blocks the calling thread, with a 5 s connect timeout and a 2 s read timeout.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
		httpclient.getParams().setParameter
				(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
		httpclient.getParams().setParameter
				(HttpConnectionParams.SO_TIMEOUT, 2000);
		
		map.add(new BasicNameValuePair("os_type", Constants.OS_TYPE));
		map.add(new BasicNameValuePair("version", Constants.VERSION));
		map.add(new BasicNameValuePair("terminal", Constants.TERMINAL));
		map.add(new BasicNameValuePair("product", Constants.PRODRUCT));
		// The default "-1" is always sent. When the helper's customer id is non-empty, a second
		// customerId field follows it. getCustomerId must not return null, or equals throws.
		map.add(new BasicNameValuePair("customerId", "-1"));
		if(ApplicationHelper.getApplicationHelper().getVirtualID() != null) {
			map.add(new BasicNameValuePair("virtualId", ApplicationHelper.getApplicationHelper().getVirtualID()));
		}
		if(!ApplicationHelper.getApplicationHelper().getCustomerId().equals("")) {
			map.add(new BasicNameValuePair("customerId", ApplicationHelper.getApplicationHelper().getCustomerId()));
		}
		HttpPost post = new HttpPost(path);
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(map, HTTP.UTF_8);
		post.setEntity(entity);
		HttpResponse response = httpclient.execute(post);
		String result = EntityUtils.toString(response.getEntity());
		ResultSetsUtils<T> rsets = null;
		// The HTTP status is not checked; any non-empty body other than "fail" is parsed as XML.
		// An empty body or "fail" yields new ResultSetsUtils(200) instead.
		if(!result.equals("fail") && result.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 禁止解析外部实体；解析器不支持时忽略
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			// HandXml receives the attribute names and the target class, and builds the typed
			// result while the SAX parser streams the body.
			HandXml<T> h = new HandXml<T>(attrArray,c);
			xr.setContentHandler(h);
			InputSource is = new InputSource(new StringReader(result));
			xr.parse(is);
			rsets = h.getResultSetsUtils();
		}else {
			rsets = new ResultSetsUtils<T>(200);
		}
		return rsets;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}
