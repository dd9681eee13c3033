/*
 * Wraps a PopupWindow that shows a loading panel, either centered on an anchor view or stretched
 * across the screen as a video-player tip. setContentView(int) inflates a tip layout, fills the
 * title, wires the back button and writes either the saved watch position or a loading message.
 * show records the anchor and placement mode and places the window. update swaps between the
 * full-screen and normal tip layouts by dismissing and showing again at the saved anchor.
 * setLoadingText turns the panel into an error state whose play button broadcasts a reload. The
 * isShowing field makes a second show a no-op until dismiss clears it.
 */
package com.torreren.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.RecomFragment;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class TorrerenLoadingDialog {
	private PopupWindow mWindow;
	private View mRoot;
	private Context mContext;
	/**
	 * Internal guard for show; set at the end of show and cleared by dismiss and by the reload
	 * click.
	 */
	private boolean isShowing = false;
	/**
	 * Remembered so update can re-show with the same placement.
	 */
	private boolean isScaleToAnchor = false;
	private String wantchType;
	private String title;
	private int watchId;
	/**
	 * Set only by the first constructor; the second leaves it false, which routes the back button
	 * to the simulated back key.
	 */
	private boolean isFull;
	private TextView loadingText;
	private ImageButton backButton;
	private TextView titleText;

	public TorrerenLoadingDialog(Context ctx, Boolean full) {
		mContext = ctx;
		this.isFull = full;
		initWindow();
	}

	public TorrerenLoadingDialog(Context ctx, String type, int id, String title) {
		mContext = ctx;
		this.wantchType = type;
		this.watchId = id;
		this.title = title;
		initWindow();
	}

	private void initWindow() {
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Default layout; loadingText, titleText and backButton stay null until
		// setContentView(int) runs.
		mRoot = LayoutInflater.from(mContext).inflate(R.layout.torreren_loading_dialog, null);
		mWindow.setContentView(mRoot);
	}

	public void setContentView(int viewResId) {
		mRoot = LayoutInflater.from(mContext).inflate(viewResId, null);
		// The inflated layout must contain this text view, because the watch-time branch below
		// calls setText on it unchecked.
		loadingText = (TextView) mRoot.findViewById(R.id.mediacontroller_loading_text);
		titleText = (TextView) mRoot.findViewById(R.id.big_controller_name);
		backButton = (ImageButton) mRoot.findViewById(R.id.big_controller_back);
		if (titleText != null) {
			titleText.setText(title);
		}
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mContext instanceof Activity) {
						// Full-screen back forces portrait. Only with no network and a live
						// BaseActivity instance does it also clear the full-screen flags and
						// switch to the recommend fragment.
						if (isFull) {
							((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							if (!CommonUtils.isNetOk(mContext) && BaseActivity.BaseActivityInstanse != null) {
								WindowManager.LayoutParams attr = ((Activity) mContext).getWindow().getAttributes();
								attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
								((Activity) mContext).getWindow().setAttributes(attr);
								((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
								BaseActivity.BaseActivityInstanse.loadFragment(RecomFragment.getInStance(), true);
								RecomFragment.getInStance().JudgeNet();
								BaseActivity.BaseActivityInstanse.setHideBackButton(true);
								BaseActivity.BaseActivityInstanse.setmCurrentSelectedMenuId(R.id.bottom_menu_radio_recommend);
							}
						} else {
							((Activity) mContext).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.KEYCODE_BACK, -9999999));
						}
					}
				}
			});
		}
		// Reads the saved watch time in ms under "videoWatchTime" + customer id + type + id; live
		// video skips it.
		if (!"liveVideo".equals(wantchType)) {
			int watchTime = SharedPreUtils.getPreIntInfo(mContext, "videoWatchTime" + ApplicationHelper.getApplicationHelper().getCustomerId() + wantchType + watchId);
			// Example: 125000 ms gives 2 minutes and (125000 - 120000) / 1000 = 5 seconds;
			// anything under a minute shows the loading title instead.
			int watchMinute = watchTime / (60 * 1000);
			int secondTime = (watchTime - watchMinute * 60 * 1000) / 1000;
			if (watchMinute > 0) {
				loadingText.setText("上次观看至" + watchMinute + "分" + secondTime + "秒,将为您继续播放");
			} else {
				loadingText.setText("正在加载:" + title);
			}
		} else {
			loadingText.setText("正在加载:" + title);
			if (mRoot.findViewById(R.id.time_container) != null) {
				mRoot.findViewById(R.id.time_container).setVisibility(View.INVISIBLE);
			}
		}
		mWindow.setContentView(mRoot);
	}

	public void setContentView(View view) {
		mRoot = view;
		mWindow.setContentView(mRoot);
	}

	public void setOutsideTouchable(boolean touchable) {
		mWindow.setOutsideTouchable(touchable);
	}

	private View anchorView;

	/**
	 * Does nothing unless show has run; dismiss clears the guard so the following show is not
	 * skipped.
	 */
	public void update(Boolean full) {
		if (isShowing) {
			dismiss();
			if (full) {
				setContentView(R.layout.video_player_fullprepare_tips);
			} else {
				setContentView(R.layout.video_player_prepare_tips);
			}
			show(anchorView, isScaleToAnchor, (boolean) full);
		}

	}

	@SuppressWarnings("deprecation")
	public void show(View anchor, boolean scaleToAnchor, boolean isFull) {
		// Repeated calls while showing are ignored, so the anchor and mode keep their first
		// values.
		if (!isShowing) {
			anchorView = anchor;
			isScaleToAnchor = scaleToAnchor;
			if (!scaleToAnchor) {
				// Unspecified specs let the root report its natural size for centering.
				int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				mRoot.measure(w, h);

				int rootW = mRoot.getMeasuredWidth();
				int rootH = mRoot.getMeasuredHeight();
				int[] location = new int[2];
				anchor.getLocationOnScreen(location);
				// Centers the panel on the anchor. Example: anchor at x=100, width 400, root width
				// 200 gives 100 + (400 - 200) / 2 = 200.
				int x = location[0] + (anchor.getWidth() - rootW) / 2;
				int y = location[1] + (anchor.getHeight() - rootH) / 2;
				mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
			} else {
				if (isFull) {
					DisplayMetrics dm = new DisplayMetrics();
					((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
					// Both dimensions exceed the screen by 16 px and the window is centered.
					mWindow.setWidth(dm.widthPixels + 16);
					mWindow.setHeight(dm.heightPixels + 16);
					mWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
				} else {
					DisplayMetrics dm = new DisplayMetrics();
					((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
					mWindow.setWidth(dm.widthPixels + 16);
					// A 182 dp strip placed just below the status bar.
					mWindow.setHeight(dip2px(mContext, 182));
					// Uses the cached height when the current frame top is 0. A positive frame top
					// replaces and re-caches it; with no cache, the frame top is used without
					// storing it.
					int statusBarHeight = SharedPreUtils.getPreIntInfo(mContext, "statusBarHeight");
					if (statusBarHeight <= 0) {
						Rect frame = new Rect();
						((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
						statusBarHeight = frame.top;
					} else {
						Rect frame = new Rect();
						((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
						if (frame.top > 0) {
							statusBarHeight = frame.top;
							SharedPreUtils.setIntToPre(mContext, "statusBarHeight", statusBarHeight);
						}
					}

					mWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, statusBarHeight);
				}
			}

			isShowing = true;
		}
	}

	/**
	 * 将dip或dp值转换为px值,保证尺寸大小不变
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 182 dp at density 2.75 is
		// 500.5 + 0.5 = 501.
		return (int) (dpValue * scale + 0.5f);
	}

	public boolean isShowing() {
		// Reports the window's own state, which can differ from the internal guard.
		return mWindow.isShowing();
	}

	public void dismiss() {
		mWindow.dismiss();
		isShowing = false;
	}

	public void setLoadingText(String vName) {
		try {
			// Any of the three error phrases hides the progress bar. The play button then reloads:
			// with a network it dismisses and sends the reload broadcast, otherwise it shows a
			// no-network toast.
			if (vName.contains("加载异常") || vName.contains("加载超时") || vName.contains("播放失败，请重试")) {
				((ProgressBar) mRoot.findViewById(R.id.mediacontroller_loadingbar)).setVisibility(View.GONE);
				if (mRoot.findViewById(R.id.mediacontroller_play_pause) != null) {
					((ImageButton) mRoot.findViewById(R.id.mediacontroller_play_pause)).setImageResource(R.drawable.video_small_mediacontroller_play_button);
					mRoot.findViewById(R.id.mediacontroller_play_pause).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (CommonUtils.isNetOk(mContext)) {
								dismiss();
								Intent intent = new Intent();
								intent.setAction("com.m3u8download.action.broadcast");
								intent.putExtra("reload", true);
								if (null != mContext && null != intent) {
									mContext.sendBroadcast(intent);
								}
								isShowing = false;
							} else {
								ToaskShow.showToast(mContext, mContext.getResources().getString(R.string.net_no_net), 1);
							}
						}
					});
				}
			}
			// The text is set for every message; any exception thrown above is caught and ignored,
			// so the call never throws.
			loadingText.setText(vName);
		} catch (Exception e) {
		}
	}
}
