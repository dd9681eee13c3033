// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): records the init and logs; no push service.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final String TAG = "PushManager";
	private static final PushManager instance = new PushManager();
	private boolean initialized;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		initialized = true;
		Log.i(TAG, "initialize");
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		Log.i(TAG, "sendFeedbackMessage " + taskId + " " + messageId + " " + actionId);
		return initialized;
	}
}
