// Stand-in for the old Sina weibo SDK's authorization callback (com.weibo.net.WeiboDialogListener).
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {
	void onComplete(Bundle values);
}
