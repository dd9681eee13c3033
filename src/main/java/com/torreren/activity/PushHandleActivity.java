/*
 * Handles a tapped push notification or a launch that carries only a push ID, then always finishes
 * itself without showing any screen of its own. With a PushBean it records a statistics count and
 * sends a score request to the server. If the main activity is running, it opens the matching
 * detail fragment there after one second. If the main activity is not running, it starts it with
 * the same extras. The two static helpers turn a PushBean's key map and view name into a fragment
 * with an arguments Bundle; the QR-code variant copies keys unchanged.
 */
package com.torreren.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.AudioDetailFragment;
import com.torreren.fragment.BaseFragment;
import com.torreren.fragment.BookContentFragment;
import com.torreren.fragment.CommonWebFragment;
import com.torreren.fragment.LiveAudioDetailFragment;
import com.torreren.fragment.LiveTVDetailFragment;
import com.torreren.fragment.MicroblogDetailsFragment;
import com.torreren.fragment.MusicDetailFragment;
import com.torreren.fragment.NetVideoDetailFragment;
import com.torreren.fragment.SubjectDetailsFragment;
import com.torreren.fragment.TvDemandDetailsFragment;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.PushBean;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.PrintLog;
import com.torreren.utils.ToaskShow;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 处理Push反馈和二维码逻辑
 */
public class PushHandleActivity extends Activity {

	/**
	 * Read again by dealFramment after the one-second delay, so it must still hold the bean from
	 * onCreate when the timer fires.
	 */
	private PushBean pushBean;
	/**
	 * A copy of the static BaseActivityInstanse taken in onCreate; the delayed handler and the
	 * toast callback use this copy rather than reading the static again.
	 */
	private BaseActivity baseActivity;

	/**
	 * Extra key for the push ID string; the same key is reused when forwarding to BaseActivity so
	 * the ID travels unchanged.
	 */
	public static final String PushID = "PushHandleID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A null result means the launch carried no push payload, which sends control to the final
		// else branch.
		pushBean = (PushBean) intent.getSerializableExtra("com.torreren.pushBean");
		baseActivity = BaseActivity.BaseActivityInstanse;
		if (pushBean != null) {
			// Counted before the running/not-running split, so the statistic is recorded in both
			// cases.
			CommonUtils.addAlarmCount(baseActivity, "pushInfo", intent
					.getStringExtra(PushHandleActivity.PushID).toString());

			// 如果程序是启动着，则直接建立fragment
			if (BaseActivity.BaseActivityInstanse != null) {
				PrintLog.printError("PushHandleActivity", "PushID: "
						+ intent.getStringExtra(PushHandleActivity.PushID)
								.toString());
				// Reservation pushes (isYuyue) go to yuyueAddScore, other pushes with a non-empty
				// ID go to pushAddScore, and an empty ID sends neither. Example: ID "123" with
				// isYuyue true calls only yuyueAddScore("123").
				if (intent.getStringExtra(PushHandleActivity.PushID) != null
						&& intent.getStringExtra(PushHandleActivity.PushID)
								.toString().length() > 0
						&& pushBean.isYuyue()) {
					// 必须为预约的push设置
					yuyueAddScore(intent.getStringExtra(
							PushHandleActivity.PushID).toString());
				} else if (intent.getStringExtra(PushHandleActivity.PushID) != null
						&& intent.getStringExtra(PushHandleActivity.PushID)
								.toString().length() > 0) {
					// 否则普通的PushID
					pushAddScore(intent.getStringExtra(
							PushHandleActivity.PushID).toString());
				}
				// Portrait is forced on the running main activity before the fragment is loaded
				// into it.
				BaseActivity.BaseActivityInstanse
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// 竖屏
				final Timer t = new Timer();
				// The Timer runs on its own thread, which must not touch views, so it only posts
				// message 1; dealFramment then runs gotoFragmentByPushBean on the thread that
				// built this activity.
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {
						dealFramment.sendEmptyMessage(1);
						// Cancelling after the single run lets the Timer thread end, since the
						// task is one-shot.
						t.cancel();
					}
				};
				// finish() below runs before this fires, so the handler depends only on the
				// pushBean and baseActivity fields, not on this activity being visible.
				t.schedule(tt, 1000);
			} else {
				// 如果程序未启动
				intent = new Intent(PushHandleActivity.this, BaseActivity.class).putExtra(PushID, intent.getStringExtra(PushID));
				// The new intent targets BaseActivity and carries the same push ID and bean, so
				// the started activity receives the original payload.
				intent.putExtra("com.torreren.pushBean", pushBean);

				// Same score choice as the running-app branch, reading the ID from the rebuilt
				// intent, which holds the same value.
				if (intent.getStringExtra(PushHandleActivity.PushID) != null
						&& intent.getStringExtra(PushHandleActivity.PushID)
								.toString().length() > 0
						&& pushBean.isYuyue()) {
					// 必须为预约的push设置
					yuyueAddScore(intent.getStringExtra(
							PushHandleActivity.PushID).toString());
				} else if (intent.getStringExtra(PushHandleActivity.PushID) != null
						&& intent.getStringExtra(PushHandleActivity.PushID)
								.toString().length() > 0) {
					// 否则普通的PushID
					pushAddScore(intent.getStringExtra(
							PushHandleActivity.PushID).toString());
				}
				startActivity(intent);

			}
		} else {
			// 如果PushBean是空，则对微课表和通知设置
			String pushID = intent.getStringExtra(PushHandleActivity.PushID)
					.toString();
			// Only IDs 10007 and 10015 record a count; any other ID records nothing but still
			// starts BaseActivity below.
			if ("10007".equals(pushID)) {
				// 如果是微课表,统计记录，推送ID为-1,代表主页点击并且启动程序
				CommonUtils.addAlarmCount(baseActivity, "wakeup7", "-1");

			} else if ("10015".equals(pushID)) {
				// 如果是通知播放,统计记录，推送ID为-1,代表主页点击并且启动程序
				CommonUtils.addAlarmCount(baseActivity, "wakeup15", "-1");
			}

			// Started without extras, so no detail screen is requested on this path.
			startActivity(new Intent(PushHandleActivity.this, BaseActivity.class));
		}
		// Reached on every path, so this activity only forwards and never stays on screen.
		finish();
	}

	/**
	 * 关于预约请求积分的处理
	 */
	private void yuyueAddScore(String programId) {

		// "cls" names the server operation; programId receives the push ID string.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cls", "Integral_order");
		params.put("programId", programId + "");

		// The loader is given the LiveVideo type and the "liveVideoId" field list, but the
		// callback reads only the result code and message.
		DataLoadAsyncTask<LiveVideo> loader = new DataLoadAsyncTask<LiveVideo>(
				this, params, LiveVideo.class, new String[] { "liveVideoId" },
				new OnDataLoadedSuccessListener<LiveVideo>() {

					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<LiveVideo> resultSets) {
						// A toast appears only for result code 100 with a non-empty message. It is
						// shown on baseActivity because this activity has usually finished by the
						// time the response arrives.
						if (resultSets.getResult() == 100
								&& resultSets.getMessage().length() > 0) {
							ToaskShow.showToast(baseActivity,
									resultSets.getMessage(),
									Toast.LENGTH_LONG);
						}

					}
				});
		loader.execute();
	}

	/**
	 * 一般的接口积分
	 * */
	private void pushAddScore(String pushId) {

		Map<String, Object> params = new HashMap<String, Object>();
		// pushType "pushInfo" matches the count key used in onCreate.
		params.put("cls", "Push_startRecord02");
		params.put("pushId", pushId);
		params.put("pushType", "pushInfo");

		DataLoadAsyncTask<LiveVideo> loader = new DataLoadAsyncTask<LiveVideo>(
				this, params, LiveVideo.class, new String[] { "liveVideoId" },
				new OnDataLoadedSuccessListener<LiveVideo>() {

					// The response is not read; the request only reports the push open to the
					// server.
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<LiveVideo> resultSets) {

					}
				});
		loader.execute();
	}

	Handler dealFramment = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 1, sent by the timer, is handled; other codes fall through to the
			// default handling.
			if (msg.what == 1) {

				gotoFragmentByPushBean(baseActivity, pushBean);
			}

			super.handleMessage(msg);
		};
	};

	/**
	 * 根据Push，创建Fragment并且显示
	 * 
	 * @param baseActivity
	 * @param pushBean
	 */
	public static void gotoFragmentByPushBean(BaseActivity baseActivity,
			PushBean pushBean) {
		// The map's keys become fragment arguments; an empty map means nothing is opened.
		Map<String, String> params = pushBean.getMap();
		Set<String> keys = params.keySet();
		if (keys.size() == 0) {
			// 空值，则返回
			return;
		}

		Bundle bundle = new Bundle();
		// Push keys are renamed to the argument names the fragments use. Example:
		// {"netVideoId":"55"} yields "videoId"="55", while a push key "videoId" becomes
		// "tvDemand_videoId" and "audioId" becomes "programId".
		for (String key : keys) {
			String param = params.get(key);
			// "from" is rewritten on every pass with the same value, defaulting to "Push" when the
			// bean gives no source type.
			if (pushBean.getFromType() == null) {
				bundle.putString("from", "Push");
			} else {
				bundle.putString("from", pushBean.getFromType());
			}

			if (key.equals("liveVideoId")) {
				bundle.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID, param);
			} else if (key.equals("key_liveAudioId")) {
				bundle.putString("liveAudio", param);
			} else if (key.equals("videoId")) {
				bundle.putString("tvDemand_videoId", param);
			} else if (key.equals("audioId")) {
				bundle.putString("programId", param);
			} else if (key.equals("microblogId")) {
				bundle.putString("microblogId", param);
			} else if (key.equals("bookId")) {
				bundle.putString("bookId", param);
			} else if (key.equals("subjectId")) {
				bundle.putString("subjectId", param);
			} else if (key.equals("netVideoId")) {
				bundle.putString("videoId", param);
			} else if (key.equals("musicId")) {
				bundle.putString("audioId", param);
			} else if (key.equals("announceView")) {
				// An announcement adds its ID together with a fixed web page path and backToPage
				// true for CommonWebFragment.
				bundle.putString("Look_Notice_Id", param + "");
				bundle.putString("urlString", "index/ann.html");
				bundle.putBoolean("backToPage", true);
			} else {
				// Keys not listed above are passed through under their own names.
				bundle.putString(key, param);
			}

		}
		// The view name alone chooses the fragment class; the map only fills its arguments.
		String type = pushBean.getViewFragment();

		BaseFragment classFragment = null;
		String classNameString = "";
		// When no fragment is current, the name stays empty, matches no class, and a new fragment
		// is always created.
		if (baseActivity.getStackManager().getmCurrentFragment() != null) {
			classNameString = baseActivity.getStackManager()
					.getmCurrentFragment().getClass().getSimpleName();
		}
		// 先判断是否为同一个Fragment，如果是则返回不执行
		if (type == null || type.length() == 0) {
			// A missing or empty view name opens nothing.
			return;
		} else if (type.equals("liveVideoView")) {
			// If the same fragment class is already showing, nothing is replaced, even when the
			// push points to a different item.
			if (LiveTVDetailFragment.class.getSimpleName().equals(
					classNameString)) {
				// 如果是相同的，则返回
				return;
			}
			classFragment = new LiveTVDetailFragment();
		} else if (type.equals("liveAudioVideo")) {
			if (LiveAudioDetailFragment.class.getSimpleName().equals(
					classNameString)) {
				// 如果是相同的，则返回
				return;
			}
			classFragment = new LiveAudioDetailFragment();
		} else if (type.equals("videoView")) {
			if (TvDemandDetailsFragment.class.getSimpleName().equals(
					classNameString)) {
				// 如果是相同的，则返回
				return;
			}
			classFragment = new TvDemandDetailsFragment();
		} else if (type.equals("audioView")) {
			if (AudioDetailFragment.class.getSimpleName()
					.equals(classNameString)) {
				return;
			}
			classFragment = new AudioDetailFragment();
		} else if (type.equals("microblogView")) {
			if (MicroblogDetailsFragment.class.getSimpleName().equals(
					classNameString)) {
				// 如果是相同的，则返回
				return;
			}
			classFragment = new MicroblogDetailsFragment();
		} else if (type.equals("bookView")) {
			if (BookContentFragment.class.getSimpleName().equals(
					classNameString)) {
				// 如果是相同的，则返回
				return;
			}
			classFragment = new BookContentFragment();
		} else if (type.equals("subjectView")) {
			if (SubjectDetailsFragment.class.getSimpleName().equals(
					classNameString)) {
				// 如果是相同的，则返回
				return;
			}
			classFragment = new SubjectDetailsFragment();
		} else if (type.equals("netVideoView")) {
			if (NetVideoDetailFragment.class.getSimpleName().equals(
					classNameString)) {
				// 如果是相同的，则返回
				return;
			}
			classFragment = new NetVideoDetailFragment();
		} else if (type.equals("musicView")) {
			if (MusicDetailFragment.class.getSimpleName().equals(
					classNameString)) {
				return;
			}
			classFragment = new MusicDetailFragment();
		} else if (type.equals("announceView")) {
			if (CommonWebFragment.class.getSimpleName()
					.equals(classNameString)) {
				return;
			}
			classFragment = new CommonWebFragment();
		}

		// An unrecognised view name leaves this null, so nothing is loaded.
		if (classFragment != null) {

			classFragment.setArguments(bundle);
			baseActivity.loadFragment(classFragment, true);
		}

	}

	/**
	 * 根据二维码，创建Fragment并且显示
	 * 
	 * @param baseActivity
	 * @param pushBean
	 */
	public static void gotoFragmentByTwoDimension(BaseActivity baseActivity,
			PushBean pushBean) {
		// Same selection as gotoFragmentByPushBean, but keys are not renamed and no "from"
		// argument is added.
		Map<String, String> params = pushBean.getMap();
		Set<String> keys = params.keySet();
		if (keys.size() == 0) {
			// 空值，则返回
			return;
		}

		Bundle bundle = new Bundle();
		for (String key : keys) {
			String param = params.get(key);
			// Example: a QR map {"videoId":"7"} gives "videoId"="7", where the push variant would
			// give "tvDemand_videoId"="7".
			bundle.putString(key, param);
		}
		// This variant has no "announceView" case, so that view name opens nothing here.
		String type = pushBean.getViewFragment();

		BaseFragment classFragment = null;
		String classNameString = "";
		if (baseActivity.getStackManager().getmCurrentFragment() != null) {
			classNameString = baseActivity.getStackManager()
					.getmCurrentFragment().getClass().getSimpleName();
		}
		// 先判断是否为同一个Fragment，如果是则返回不执行
		if (type == null || type.length() == 0) {
			return;
		} else if (type.equals("liveVideoView")) {
			if (LiveTVDetailFragment.class.getSimpleName().equals(
					classNameString)) {
				// 如果是相同的，则返回
				return;
			}
			classFragment = new LiveTVDetailFragment();
		} else if (type.equals("liveAudioVideo")) {
			if (LiveAudioDetailFragment.class.getSimpleName().equals(
					classNameString)) {
				// 如果是相同的，则返回
				return;
			}
			classFragment = new LiveAudioDetailFragment();
		} else if (type.equals("videoView")) {
			if (TvDemandDetailsFragment.class.getSimpleName().equals(
					classNameString)) {
				// 如果是相同的，则返回
				return;
			}
			classFragment = new TvDemandDetailsFragment();
		} else if (type.equals("audioView")) {
			if (AudioDetailFragment.class.getSimpleName()
					.equals(classNameString)) {
				return;
			}
			classFragment = new AudioDetailFragment();
		} else if (type.equals("microblogView")) {
			if (MicroblogDetailsFragment.class.getSimpleName().equals(
					classNameString)) {
				// 如果是相同的，则返回
				return;
			}
			classFragment = new MicroblogDetailsFragment();
		} else if (type.equals("bookView")) {
			if (BookContentFragment.class.getSimpleName().equals(
					classNameString)) {
				// 如果是相同的，则返回
				return;
			}
			classFragment = new BookContentFragment();
		} else if (type.equals("subjectView")) {
			if (SubjectDetailsFragment.class.getSimpleName().equals(
					classNameString)) {
				// 如果是相同的，则返回
				return;
			}
			classFragment = new SubjectDetailsFragment();
		} else if (type.equals("netVideoView")) {
			if (NetVideoDetailFragment.class.getSimpleName().equals(
					classNameString)) {
				// 如果是相同的，则返回
				return;
			}
			classFragment = new NetVideoDetailFragment();
		} else if (type.equals("musicView")) {
			if (MusicDetailFragment.class.getSimpleName().equals(
					classNameString)) {
				return;
			}
			classFragment = new MusicDetailFragment();
		}

		// classFragment is null for an unmatched view name, and then nothing is loaded.
		if (classFragment != null) {

			classFragment.setArguments(bundle);
			baseActivity.loadFragment(classFragment, true);
		}

	}
}
