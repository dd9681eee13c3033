/*
 * Activity that receives results from the WX API. onCreate creates and registers the API object
 * and passes the launching intent to handleIntent, which calls back onReq or onResp on this
 * activity. onResp reports a successful share through CommonBackProcess using the item held in
 * SharePopupWindow.weiXinItem. It ignores cancellation, shows a toast for denial or any other
 * code, and then closes.
 */
package com.pelredex.dyst.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.pojos.ShareWeibo;
import com.torreren.views.SharePopupWindow;
import com.torreren.weibo.util.CommonBackProcess;
import com.pelredex.dyst.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        
        api.handleIntent(getIntent(), this);
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int result;
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// No report is sent when no share item is held.
			if(SharePopupWindow.weiXinItem!=null)
			{
				ShareWeibo item = SharePopupWindow.weiXinItem;
				
				// The numeric customer id is turned into text by appending an empty string.
				CommonBackProcess.BackForAfterShare(BaseActivity.BaseActivityInstanse, item.getCustomerId()+"", item.getProgramId(), item.getProgramType(), "weixin", item.getTemp3(), item.getTemp2(), "1", "成功", "viewPage");
			}
			
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		default:
			result = R.string.errcode_unknown;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		}
		
		// Runs for every result code, so the activity lives only for one callback.
		finish();
	}

}
