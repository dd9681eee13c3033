/*
 * Shows the "about us" screen and sets up a dialog for calling the phone number shown on it. The
 * host must be a BaseActivity: onAttach casts and stores it, and onCreateView relies on it to set
 * up the header. onCreateView inflates the layout on first use and reuses it afterwards, then
 * calls initUI. It also calls requestHTTPSPage, which runs a blocking HTTPS GET whose client
 * trusts a certificate loaded from assets. The page text it returns is not used here.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.utils.PrintLog;
import com.pelredex.dyst.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class AboutUsFragment extends BaseFragment
{
	
	private ViewGroup root;
	
	private BaseActivity mActivity;
	
	public static AboutUsFragment instance;
	
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host activity is not a BaseActivity.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// root outlives view recreation, so the layout is inflated once. On reuse, root is still
		// attached to its old container, so that container is emptied first; otherwise adding root
		// to a new parent would throw IllegalStateException.
		if(root == null){
			root = (ViewGroup) inflater.inflate(R.layout.about_us, container,false);
		} else{
			((ViewGroup)root.getParent()).removeAllViews();
		}
		// Runs on every creation, so the shared header is reset whenever this screen is shown
		// again.
		initUI();
		
		// Runs on the calling thread before the view is returned, and its result is ignored.
		requestHTTPSPage(mActivity, "");
		
		return root;
	}
	
	/**
	 * Returns the response body with its lines joined, or "" when the status is not 200 or any
	 * exception occurs. Exceptions are printed, not rethrown.
	 */
	public static String requestHTTPSPage(Context context, String mUrl) {
	    String result = "";
	    InputStream ins = null;
	    try {
	        ins = context.getAssets().open("urlmbp.cer");  // 下载的证书放到项目中的assets目录中
	        CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
	        Certificate cer = cerFactory.generateCertificate(ins);
	        KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
	        // A keystore must be loaded, here empty, before setCertificateEntry; otherwise it
	        // throws KeyStoreException.
	        keyStore.load(null, null);
	        keyStore.setCertificateEntry("trust", cer);
	        // The keystore acts as the trust store, so only server chains that validate against
	        // the asset certificate are accepted.
	        SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore);
	        Scheme sch = new Scheme("https", socketFactory, 443);
	        HttpClient mHttpClient = new DefaultHttpClient();
	        mHttpClient.getConnectionManager().getSchemeRegistry().register(sch);
	        BufferedReader bfReader = null;
	        boolean hasException = false;
	        try {
	            HttpGet request = new HttpGet();
	            request.setURI(new URI(mUrl));
	            HttpResponse response = mHttpClient.execute(request);
	            // A non-200 status aborts the request to release the connection, and the flag
	            // skips reading the body.
	            if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	                request.abort();
	                hasException = true;
	            }
	            if(hasException){
	            }else{
	            	bfReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	            	StringBuffer buffer = new StringBuffer();
		            String newLine;
					// readLine strips line terminators, so "a\nb" comes out as "ab".
					while ((newLine = bfReader.readLine()) != null) {
					    buffer.append(newLine);
					}
					result = buffer.toString();
	            }
	        } catch (Exception e) {
				e.printStackTrace();
			}finally{
				// The nested finally shuts the connection manager down even if closing the reader
				// throws.
				try {
					if(bfReader!=null){
						bfReader.close();
					}
				} finally {
					mHttpClient.getConnectionManager().shutdown();
				}
			}
	    } catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(ins!=null){
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	    return result;
	}
	
	@SuppressLint({"NewApi", "ClickableViewAccessibility"})
	private void initUI(){
		PrintLog.printError(TAG, "初始化页头信息");
		
		mActivity.getTitleWidget().setText("关于我们");
		mActivity.setTittleTextSize(20);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.showMenu(false);
		mActivity.setHideBackButton(false);
		mActivity.getCommonListTitle().setVisibility(View.GONE);
		
		root.findViewById(R.id.phone_number).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				View view = LayoutInflater.from(mActivity).inflate(R.layout.alert_view, null);
				((TextView)view.findViewById(R.id.phone_num)).setText("400-0000-000");
				// The positive button only dismisses the dialog, and the negative one places the
				// call.
				new AlertDialog.Builder(mActivity).setView(view).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).setNegativeButton("呼叫", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials without opening the dialer, which requires the
						// CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL , Uri.parse( "tel:" + "400-0000-000" )); 
						startActivity( intent ); 
					}
				}).show();
			}
		});
		
		// The static field points to the fragment that most recently ran initUI.
		instance = this;
	}
	
}
