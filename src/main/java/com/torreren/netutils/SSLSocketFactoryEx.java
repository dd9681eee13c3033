/*
 * Builds Apache HttpClient instances whose https scheme on port 443 uses a socket factory backed
 * by its own TLS context. The constructor hands the truststore to the superclass, then initialises
 * sslContext with a trust manager whose checks return without throwing. Both createSocket
 * overrides take their sockets from that context instead of the superclass one. getNewHttpClient
 * sets the timeouts, builds the factory, registers it with a host name verifier that accepts any
 * name, and returns the client either way.
 */
package com.torreren.netutils;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.torreren.utils.PrintLog;

/**
 * 信任所有证书的https连接工厂
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

	private static final String TAG = "SSLSocketFactoryEx";

	/**
	 * Created once the superclass constructor returns; the constructor body then initialises it,
	 * which must happen before either createSocket draws from it.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		TrustManager trustAll = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		// Null key managers and a null SecureRandom leave those parts to the JSSE defaults, so
		// only the trust managers are replaced.
		sslContext.init(null, new TrustManager[] { trustAll }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {
		// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		// socket also closes the one underneath.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * 获取一个https不校验证书的HttpClient，连接及读取超时均为10秒
	 */
	public static HttpClient getNewHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream yields an empty keystore; a KeyStore has to be loaded
			// before the factory can use it.
			trustStore.load(null, null);
			SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sf, 443));
		} catch (Exception e) {
			// The failure is only logged, so the caller still gets a client with the timeouts but
			// without the custom https scheme.
			PrintLog.printError(TAG, "https初始化失败：" + e.getMessage());
		}
		return httpClient;
	}
}
