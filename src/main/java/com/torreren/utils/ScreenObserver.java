/*
 * Forwards screen-on, screen-off and unlock broadcasts to one listener. requestScreenStateUpdate
 * sets the listener and registers the receiver on the stored context. stopScreenStateUpdate
 * unregisters the receiver and drops the listener. mRegistered stops a second request from
 * registering the receiver twice, so a later request only swaps the listener.
 */
package com.torreren.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕亮灭：通过广播接收屏幕点亮、熄灭和用户解锁，转给监听者
 */
public class ScreenObserver {
	private static final String TAG = "ScreenObserver";
	private Context mContext;
	private ScreenBroadcastReceiver mScreenReceiver;
	private ScreenStateListener mScreenStateListener;
	private boolean mRegistered;

	public ScreenObserver(Context context) {
		mContext = context;
		mScreenReceiver = new ScreenBroadcastReceiver();
	}

	/**
	 * 屏幕状态广播接收者：点亮和解锁都算屏幕打开
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts that arrive after the listener is cleared are ignored.
			if (mScreenStateListener == null) {
				return;
			}
			// Unlock also counts as screen-on, so a wake-up followed by an unlock can call
			// onScreenOn twice.
			if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
				PrintLog.printError(TAG, "屏幕打开：" + action);
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				PrintLog.printError(TAG, "屏幕关闭");
				mScreenStateListener.onScreenOff();
			}
		}
	}

	/**
	 * 开始监听屏幕状态
	 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		if (!mRegistered) {
			mContext.registerReceiver(mScreenReceiver, filter);
			mRegistered = true;
		}
	}

	/**
	 * 停止监听屏幕状态
	 */
	public void stopScreenStateUpdate() {
		// The guard matters because unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		if (mRegistered) {
			mContext.unregisterReceiver(mScreenReceiver);
			mRegistered = false;
		}
		mScreenStateListener = null;
	}

	/**
	 * 屏幕状态回调
	 */
	public interface ScreenStateListener {
		public void onScreenOn();

		public void onScreenOff();
	}
}
