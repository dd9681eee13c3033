// Stand-in for the old Sina weibo SDK's request runner (com.weibo.net.AsyncWeiboRunner): a post answers success at
// once, on the caller's thread, as the real runner's synchronous run() did; never reaches the network.
package com.weibo.net;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class AsyncWeiboRunner {
	public AsyncWeiboRunner(Weibo weibo) {
	}

	public void request(Context context, String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		Log.i("AsyncWeiboRunner", httpMethod + " " + url);
		listener.onComplete("{\"id\":1}");
	}

	public static interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}
}
