/*
 * Shows a white popup that covers most of the screen when a page's request fails, with retry,
 * network-settings and feedback buttons. The constructor inflates the layout, sizes the window,
 * wires the buttons and stores itself in a static field that getInstancErrorPopWindow returns
 * until the popup is dismissed. show(pageType) records the page type and picks the error image,
 * the visible buttons, the height and the bottom offset from prefixes, suffixes or substrings of
 * that type. Retry hides the buttons, waits 200 ms and checks the active network. If one exists,
 * it dismisses and calls the RefreshListener; otherwise it restores the error state.
 */
package com.torreren.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.FeedBackFragment;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.PrintLog;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.R;

@SuppressWarnings("all")
public class RequestErrorPopWindow {
	private PopupWindow mPopupWindow;
	private BaseActivity mContext;
	private View requetErrorView;
	private ImageView feedBack;
	private ImageView loadAgain;
	private ImageView setNetWork;
	public ImageView netErrorImg;
	public ProgressBar netErrorBar;
	/**
	 * Called only from the retry path, after a network is found and the popup has been dismissed.
	 */
	public RefreshListener callBackListener;
	/**
	 * Top of the activity's visible display frame, subtracted from most popup heights; the
	 * non-media branches of show recompute it.
	 */
	private int statusBarHeight;
	/**
	 * Starts at 1 and becomes 2 when retry finds a network; nothing in this class reads it.
	 */
	public int flag = 1;
	/**
	 * Set by show and read by the retry path's no-network branch, which calls startsWith on it, so
	 * show must run before retry can be clicked.
	 */
	private String fromType;

	/**
	 * Latest constructed instance; the dismiss listener sets it back to null.
	 */
	private static RequestErrorPopWindow instancErrorPopWindow = null;

	public RequestErrorPopWindow(BaseActivity context, RefreshListener callbListener) {
		mContext = context;
		this.callBackListener = callbListener;
		initPopup();
		// Assigned after initPopup, so a new instance replaces any earlier one in the static
		// field.
		instancErrorPopWindow = this;
	}

	private void initPopup() {
		requetErrorView = LayoutInflater.from(mContext).inflate(R.layout.request_error, null);
		// Focus lets the content view receive the back key handled by the key listener below.
		requetErrorView.setFocusable(true);
		requetErrorView.setFocusableInTouchMode(true);
		mPopupWindow = new PopupWindow(mContext);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		Rect frame = new Rect();
		mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
		int pHeight = CommonUtils.dip2px(mContext, 94);

		mPopupWindow.setWidth(screenWidth);
		// Initial height is the screen height minus 94 dp and the status bar; every branch of show
		// sets the height again before showing.
		mPopupWindow.setHeight(screenHeight - pHeight - statusBarHeight);
		mPopupWindow.setContentView(requetErrorView);
		requetErrorView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, final KeyEvent event) {
				boolean status = false;
				// Only the back key is consumed (returns true), and it opens an exit confirmation;
				// other keys return false and pass on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					new AlertDialog.Builder(mContext).setTitle("提示").setMessage((String) mContext.getResources().getText(R.string.exit_tip))
							.setPositiveButton("确认退出", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Confirming ends the whole process rather than closing the
									// popup; the negative button only closes the dialog.
									dialog.dismiss();
									System.exit(0);
									android.os.Process.killProcess(android.os.Process.myPid());
									mContext.finish();
								}
							}).setNegativeButton("继续观看", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					status = true;
				}
				return status;
			}
		});
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Covers both dismiss() and the retry path, so the static accessor never returns a
				// popup that has been closed.
				instancErrorPopWindow = null;
			}
		});

		netErrorBar = (ProgressBar) requetErrorView.findViewById(R.id.netError_bar);
		netErrorImg = (ImageView) requetErrorView.findViewById(R.id.netError_img);

		loadAgain = (ImageView) requetErrorView.findViewById(R.id.load_img);
		setNetWork = (ImageView) requetErrorView.findViewById(R.id.set_network);
		feedBack = (ImageView) requetErrorView.findViewById(R.id.fankui_img);
		loadAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// While the check runs, the error image and all three buttons are hidden and the
				// activity's loading dialog is shown.
				netErrorImg.setVisibility(View.INVISIBLE);
				mContext.showLoadingDialog(true);
				loadAgain.setVisibility(View.GONE);
				setNetWork.setVisibility(View.GONE);
				feedBack.setVisibility(View.GONE);
				// The Handler is created in the click callback, so the delayed check and its view
				// changes run on that same thread 200 ms later.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
						// A null active network means no connection; any non-null network counts
						// as recovered.
						if (activeNetInfo != null) {
							// Mobile versus other network types only changes the toast text; both
							// set flag to 2 and dismiss.
							if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
								ToaskShow.showToast(mContext, mContext.getResources().getString(R.string.net_2g_3g_tip), 0);
								flag = 2;
								mPopupWindow.dismiss();
							} else {
								ToaskShow.showToast(mContext, mContext.getResources().getString(R.string.net_wifi_tip), 0);
								flag = 2;
								mPopupWindow.dismiss();
							}
							callBackListener.refresh();
						} else {
							// Posts message 4 to the activity's baseHandler and hides the loading
							// dialog before restoring the error image and retry button.
							mContext.baseHandler.obtainMessage(4).sendToTarget();
							mContext.showLoadingDialog(false);
							netErrorImg.setVisibility(View.VISIBLE);
							netErrorBar.setVisibility(View.GONE);
							loadAgain.setVisibility(View.VISIBLE);
							// The settings button comes back only for page types that start with
							// none of the six media prefixes used in show. For example,
							// "videoDetail" keeps it hidden, while "listPage" shows it.
							if (!fromType.startsWith("video") && !fromType.startsWith("netVideo") && !fromType.startsWith("liveVideo")
									&&(!fromType.startsWith("music")&&!fromType.startsWith("audio")&&!fromType.startsWith("liveAudio"))) {
								setNetWork.setVisibility(View.VISIBLE);
							} else {
								setNetWork.setVisibility(View.GONE);
							}
						}
					}
				}, 200);
			}
		});
		setNetWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the system Wi-Fi settings screen; the popup stays as it is.
				mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		feedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads a new feedback fragment through the activity without dismissing the popup.
				FeedBackFragment audioDetailFragment = new FeedBackFragment();
				mContext.loadFragment(audioDetailFragment, true);
			}

		});
	}

	/**
	 * pageType 为了显示该界面所在的固定的对象
	 */
	public void show(String pageType) {
		// Kept so the retry click can decide whether to show the settings button.
		fromType = pageType;
		PrintLog.printError("-------------requestError", "pageType>>>>>>>>>>>>>>>>>>>>>>>>>>" + fromType);
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		// Video page types: the popup is shorter by 180 dp and the retry button is re-laid out
		// below the error image.
		if (pageType.startsWith("video") || pageType.startsWith("netVideo") || pageType.startsWith("liveVideo")) {
			PrintLog.printError("================requestError", "video======netVideo========liveVideo===============:" + pageType);
			int pHeight = CommonUtils.dip2px(mContext, 180);
			setNetWork.setVisibility(View.GONE);
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mLayoutParams.addRule(RelativeLayout.BELOW, R.id.netError_img);
			// The top margin is 40 raw pixels, while the height and width are converted from dp.
			mLayoutParams.topMargin = 40;
			mLayoutParams.height = CommonUtils.dip2px(mContext, 36);
			mLayoutParams.width = CommonUtils.dip2px(mContext, 136);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			loadAgain.setLayoutParams(mLayoutParams);
			// A working network means the failure came from the request itself, so the
			// load-failure image is used; otherwise the network-failure image. Feedback and
			// settings stay hidden either way.
			if (CommonUtils.isNetOk(mContext)) {
				feedBack.setVisibility(View.GONE);
				setNetWork.setVisibility(View.GONE);
				netErrorImg.setBackgroundResource(R.drawable.ic_loading_failuretips);
			} else {
				feedBack.setVisibility(View.GONE);
				setNetWork.setVisibility(View.GONE);
				netErrorImg.setBackgroundResource(R.drawable.network_failuretips);
			}
			// Width keeps the full screen width set in initPopup.
			mPopupWindow.setHeight(screenHeight - pHeight - statusBarHeight);
			mPopupWindow.setOutsideTouchable(false);
			// Anchored bottom-left with no offset, so the popup fills the screen from the bottom
			// up to its height.
			mPopupWindow.showAtLocation(requetErrorView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		} else if (pageType.startsWith("music") || pageType.startsWith("audio") || pageType.startsWith("liveAudio")) {
			PrintLog.printError("================requestError", "music======audio========liveAudio===============:" + pageType);
			int pHeight = CommonUtils.dip2px(mContext, 169);
			setNetWork.setVisibility(View.GONE);
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mLayoutParams.addRule(RelativeLayout.BELOW, R.id.netError_img);
			mLayoutParams.topMargin = 40;
			mLayoutParams.height = CommonUtils.dip2px(mContext, 36);
			mLayoutParams.width = CommonUtils.dip2px(mContext, 136);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			loadAgain.setLayoutParams(mLayoutParams);
			if (CommonUtils.isNetOk(mContext)) {
				feedBack.setVisibility(View.GONE);
				setNetWork.setVisibility(View.GONE);
				netErrorImg.setBackgroundResource(R.drawable.ic_loading_failuretips);
			} else {
				feedBack.setVisibility(View.GONE);
				setNetWork.setVisibility(View.GONE);
				netErrorImg.setBackgroundResource(R.drawable.network_failuretips);
			}
			mPopupWindow.setHeight(screenHeight - pHeight - statusBarHeight);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.showAtLocation(requetErrorView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		} else {
			// Exact matches only; other types starting with "recommend" fall to the generic
			// branch.
			if (pageType.equals("recommend") || pageType.equals("recommendServerError")) {
				PrintLog.printError("================requestError", "pageType=============================recommend  :" + pageType);
				int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
				Rect frame = new Rect();
				mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				statusBarHeight = frame.top;
				PrintLog.printError("TAG", "---------statusBarHeight :" + statusBarHeight);
				// A "ServerError" suffix shows the feedback button and the load-failure image;
				// otherwise the settings button and the network-failure image are shown.
				if (pageType.endsWith("ServerError")) {
					feedBack.setVisibility(View.VISIBLE);
					setNetWork.setVisibility(View.GONE);
					netErrorImg.setBackgroundResource(R.drawable.ic_loading_failuretips);
				} else {
					feedBack.setVisibility(View.GONE);
					setNetWork.setVisibility(View.VISIBLE);
					netErrorImg.setBackgroundResource(R.drawable.network_failuretips);
				}
				int pHeight;
				pHeight = CommonUtils.dip2px(mContext, 116);
				mPopupWindow.setWidth(screenWidth);

				// Unlike the other branches, this height does not subtract the status bar,
				// although the status bar height is recomputed above.
				mPopupWindow.setHeight(screenHeight - pHeight);
				mPopupWindow.setContentView(requetErrorView);
				mPopupWindow.setOutsideTouchable(false);
				// Shown 50 dp above the bottom edge, leaving a 50 dp strip uncovered beneath it.
				mPopupWindow.showAtLocation(requetErrorView, Gravity.BOTTOM | Gravity.LEFT, 0, CommonUtils.dip2px(mContext, 50));
			} else {
				int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
				Rect frame = new Rect();
				mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				statusBarHeight = frame.top;
				if (pageType.endsWith("ServerError")) {
					feedBack.setVisibility(View.VISIBLE);
					setNetWork.setVisibility(View.GONE);
					netErrorImg.setBackgroundResource(R.drawable.ic_loading_failuretips);
				} else {
					feedBack.setVisibility(View.GONE);
					setNetWork.setVisibility(View.VISIBLE);
					netErrorImg.setBackgroundResource(R.drawable.network_failuretips);
				}

				// Substring checks: "noDatasServerError" also ends with "ServerError", so it gets
				// the feedback button, the failure image and a 134 dp height reduction.
				if (pageType.contains("listPage") || pageType.contains("noDatasServerError")) {
					int pHeight = CommonUtils.dip2px(mContext, 134);
					mPopupWindow.setWidth(screenWidth);
					mPopupWindow.setHeight(screenHeight - pHeight - statusBarHeight);
					mPopupWindow.setContentView(requetErrorView);
					mPopupWindow.setOutsideTouchable(false);
					mPopupWindow.showAtLocation(requetErrorView, Gravity.BOTTOM | Gravity.LEFT, 0, CommonUtils.dip2px(mContext, 50));
				} else if ("PersonSettingFragment".equals(pageType) || pageType.contains("bookActivity") || pageType.contains("MicroblogDetails")) {
					int pHeight = CommonUtils.dip2px(mContext, 40);
					mPopupWindow.setWidth(screenWidth);
					mPopupWindow.setHeight(screenHeight - pHeight - statusBarHeight);
					mPopupWindow.setContentView(requetErrorView);
					mPopupWindow.setOutsideTouchable(false);
					mPopupWindow.showAtLocation(requetErrorView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
				} else {
					// Fallback uses the same 94 dp reduction as initPopup, lifted 50 dp above the
					// bottom.
					int pHeight = CommonUtils.dip2px(mContext, 94);
					mPopupWindow.setWidth(screenWidth);
					mPopupWindow.setHeight(screenHeight - pHeight - statusBarHeight);
					mPopupWindow.setContentView(requetErrorView);
					mPopupWindow.setOutsideTouchable(false);
					mPopupWindow.showAtLocation(requetErrorView, Gravity.BOTTOM | Gravity.LEFT, 0, CommonUtils.dip2px(mContext, 50));
				}
			}
		}
	}

	/**
	 * Null before any instance is built or after the latest one is dismissed.
	 */
	public static RequestErrorPopWindow getInstancErrorPopWindow() {
		return instancErrorPopWindow;
	}

	public interface RefreshListener {
		public void refresh();
	}

	/**
	 * 主动隐藏弹框
	 */
	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
}
