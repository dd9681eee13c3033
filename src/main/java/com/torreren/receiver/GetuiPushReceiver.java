/*
 * Receives push broadcasts and switches on the integer "action" extra. Under 10001 it acknowledges
 * the task and message IDs through PushManager, then decodes any payload and passes it to
 * createPushNotification. That method extracts an alert text and a numeric ID from the JSON, saves
 * the ID and raw payload to shared preferences, and posts a notification that opens BaseActivity
 * with the same values as extras.
 */
package com.torreren.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.torreren.base.activity.BaseActivity;
import com.torreren.utils.SharedPreUtils;
import com.pelredex.dyst.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送个信接收器
 */
public class GetuiPushReceiver extends BroadcastReceiver {


	/**
	 * Reassigned on every createPushNotification call; nothing else in this class reads it.
	 */
	private static NotificationManager pushNotification;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {

		case 10001:
            // 获取透传数据
            byte[] payload = bundle.getByteArray("payload");
            String taskid = bundle.getString("taskid");
            String messageid = bundle.getString("messageid");

            // 第三方回执调用接口
            boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
            System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

            if (payload != null) {
                // Decodes the bytes with the platform default charset.
                String data = new String(payload);
                createPushNotification(context, data);
                Log.d("GetuiSdkDemo", "Got Payload:" + data);
            }
            break;

        case 10002:
            // 获取ClientID(CID)
            bundle.getString("clientid");
            break;

        default:
            break;
        }
	}
	
	
	/**
	 * 生成推送通知
	 * @param data
	 */
	public void createPushNotification(Context mContext,String data) {
	    pushNotification = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.wx_torreren;
		// The notification is removed once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		String message = "";
		String pushInfoID = "";
		int notifyId = 0;
        // Example: {"aps":{"alert":"Hi"},"dic":{"d":"42"}} gives message "Hi", pushInfoID "42" and
        // notifyId 42. optString returns a nested object as JSON text, which is then parsed again.
        // On any failure the later values keep their defaults, so message survives a bad "dic",
        // and a non-numeric "d" keeps its text but leaves notifyId at 0.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String aps = jsonObject.optString("aps");
            
            JSONObject alertJson = new JSONObject(aps);
            message = alertJson.getString("alert");
            
            String dic = jsonObject.optString("dic");
            JSONObject alertType = new JSONObject(dic);
            pushInfoID = alertType.getString("d");     /*推送ID*/
            notifyId = Integer.parseInt(pushInfoID);
            
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }	
        
        // Sets a separate boolean key for each ID, and overwrites the single keys for the latest
        // ID and the latest payload.
        SharedPreUtils.setBooleanToPre(mContext, "pushInfoID"+pushInfoID, true);
		SharedPreUtils.setStringToPre(mContext, "pushInfoID", pushInfoID);
		SharedPreUtils.setStringToPre(mContext, "pushInfor", data);
		Intent welcomeIntent = new Intent(mContext, BaseActivity.class);
		welcomeIntent.putExtra("pushInfor", data);
		welcomeIntent.putExtra("pushInfoID", pushInfoID);
		// The push ID is both the request code and the notification ID. A repeated ID replaces the
		// earlier notification; a missing or non-numeric ID uses 0.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, notifyId, welcomeIntent, 0);
		notification.setLatestEventInfo(mContext, "第一视听", message, contentIntent);
		pushNotification.notify(notifyId, notification);
	}
}
