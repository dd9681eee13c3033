// Stand-in for the Baidu Kirin update agent (com.baidu.kirin.StatUpdateAgent): the update check logs and answers "no update".
package com.baidu.kirin;

import android.content.Context;
import android.util.Log;

import com.baidu.kirin.objects.KirinCheckState;

import java.util.HashMap;

public class StatUpdateAgent {
	private static final String TAG = "StatUpdateAgent";

	public static void setTestMode() {
		Log.i(TAG, "setTestMode");
	}

	public static void checkUpdate(Context context, boolean isSilence, CheckUpdateListener listener) {
		Log.i(TAG, "checkUpdate: no update");
		if (listener != null) {
			listener.checkUpdateResponse(KirinCheckState.ALREADY_UP_TO_DATE, new HashMap<String, String>());
		}
	}
}
