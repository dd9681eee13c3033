// Stand-in for the Baidu Kirin SDK's update-choice callback (com.baidu.kirin.PostChoiceListener).
package com.baidu.kirin;

import org.json.JSONObject;

public interface PostChoiceListener {
	void PostUpdateChoiceResponse(JSONObject response);
}
