package com.pelredex.dyst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torreren.activity.AudioPlayActivity;
import com.torreren.activity.BookActivity;
import com.torreren.activity.LoginHelpActivity;
import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.AboutUsFragment;
import com.torreren.fragment.CustomerVisitFragment;
import com.torreren.fragment.MoreHomeFragment;
import com.torreren.fragment.NotScrollCommonListFragment;
import com.torreren.fragment.RecomFragment;
import com.torreren.fragment.SearchFragment;
import com.torreren.fragment.UserHomeFragment;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.utils.DownLoadingUrl;
import com.torreren.utils.NavigationStack;
import com.torreren.views.MusicMediaPlayerView;
import com.torreren.views.RequestErrorPopWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mbp.MbpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a run: the backend stand-in, the network, the launch of BaseActivity, and a
 * bounded wait on the main looper while background loads post their results.
 */
public final class AppRun {

	public static final int NO_NETWORK = -1;

	private AppRun() {
	}

	/** Starts the stand-in, sets the network (a ConnectivityManager type or NO_NETWORK) and launches the app. */
	public static ActivityController<BaseActivity> launch(int networkType) {
		newProcess();
		MbpServer.ensureStarted();
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(networkType == NO_NETWORK ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true,
						NetworkInfo.State.CONNECTED));
		ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
		controller.windowFocusChanged(true);
		idle();
		return controller;
	}

	/**
	 * Pages, players and popups that an earlier start in this JVM left in statics are forgotten, as
	 * in a new process.
	 */
	public static void newProcess() {
		for (Object[] f : new Object[][] { { NavigationStack.class, "self" }, { RecomFragment.class, "inStance" },
				{ NotScrollCommonListFragment.class, "inStance" }, { UserHomeFragment.class, "inStance" },
				{ SearchFragment.class, "inStance" }, { CustomerVisitFragment.class, "instance" },
				{ MoreHomeFragment.class, "inStance" }, { AboutUsFragment.class, "instance" },
				{ RequestErrorPopWindow.class, "instancErrorPopWindow" }, { BaseActivity.class, "progressDialog" },
				{ BaseActivity.class, "BaseActivityInstanse" }, { MusicMediaPlayerView.class, "mMediaPlayer" },
				{ AudioPlayActivity.class, "mMediaPlayer" }, { BookActivity.class, "bookActivityInstance" } }) {
			ReflectionHelpers.setStaticField((Class<?>) f[0], (String) f[1], null);
		}
		DownLoadingUrl.downloadingmap.clear();
		DataLoadAsyncTask.errorDataLoadList.clear();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Idles the main looper until the condition holds, for at most about 20 seconds. */
	public static boolean waitFor(BooleanSupplier condition) {
		return waitFor(condition, 400);
	}

	/** Idles the main looper until the condition holds, for at most the given rounds of about 50 ms. */
	public static boolean waitFor(BooleanSupplier condition, int rounds) {
		for (int i = 0; i < rounds; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** True once the home page is the current page and its first rows have arrived. */
	public static boolean homeShown(BaseActivity activity) {
		return activity.getStackManager().getmCurrentFragment() instanceof RecomFragment
				&& activity.findViewById(R.id.recomment_splash).getVisibility() != View.VISIBLE;
	}

	/** The activity that the given one started last, launched as the host would, or null. */
	public static <T extends Activity> ActivityController<T> startedActivity(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null
				|| !type.getName().equals(intent.getComponent().getClassName())) {
			return null;
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** On a first start the guide opens; its button hands result 1011 back to BaseActivity. */
	public static boolean passGuide(BaseActivity activity) {
		ActivityController<LoginHelpActivity> guide = startedActivity(activity, LoginHelpActivity.class);
		if (guide == null) {
			return false;
		}
		guide.get().findViewById(R.id.login_help_button).performClick();
		idle();
		shadowOf(activity).receiveResult(new Intent(activity, LoginHelpActivity.class),
				shadowOf(guide.get()).getResultCode(), shadowOf(guide.get()).getResultIntent());
		return true;
	}

	/** The texts of the visible TextViews under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
