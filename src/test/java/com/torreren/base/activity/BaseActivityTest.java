/*
 * Covers the three start-up paths of BaseActivity launched through AppRun.launch with a network
 * type. A returning user, marked by loginCount 1, goes straight to the home page. A first start
 * waits for the guide's result. On a mobile network, nothing loads until the warning dialog's
 * button is pressed.
 */
package com.torreren.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.pelredex.dyst.AppRun;
import com.torreren.fragment.RecomFragment;
import com.torreren.utils.SharedPreUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/**
	 * Any value other than 0 in loginCount means no guide, and 1 is the value a first start
	 * leaves.
	 */
	private static void returningUser() {
		SharedPreUtils.setIntToPre(RuntimeEnvironment.getApplication(), "loginCount", 1);
	}

	@Test
	public void returningUserSeesTheHomeRowsTheServerHolds() {
		returningUser();
		BaseActivity activity = AppRun.launch(ConnectivityManager.TYPE_WIFI).get();
		// No activity is started when no guide is needed.
		assertNull("no guide for a returning user", shadowOf(activity).getNextStartedActivity());
		assertTrue(AppRun.waitFor(() -> AppRun.homeShown(activity)));
		// Waits for a text that comes from the loaded rows, so the later checks read a filled
		// page.
		assertTrue(AppRun.waitFor(() -> AppRun.texts(activity.getWindow().getDecorView()).contains("晴天")));
		List<String> texts = AppRun.texts(activity.getWindow().getDecorView());
		// section titles, a live channel, a programme on demand and the ad's title, from data.xml
		assertTrue(texts.toString(), texts.contains("电视点播　更多 >"));
		assertTrue(texts.toString(), texts.contains("综合"));
		assertTrue(texts.toString(), texts.contains("新闻联播 今日"));
		assertTrue(texts.toString(), texts.contains("新闻联播"));
	}

	@Test
	public void firstStartOpensTheGuideWhoseResultLoadsTheHomePage() {
		BaseActivity activity = AppRun.launch(ConnectivityManager.TYPE_WIFI).get();
		// Ten idle steps pass, and the home fragment must still be absent until the guide returns.
		AppRun.waitFor(() -> false, 10);
		assertFalse("the home page waits for the guide", activity.getStackManager().getmCurrentFragment() instanceof RecomFragment);
		// The first start has already raised loginCount from 0 to 1, before the guide is passed.
		assertEquals(1, SharedPreUtils.getPreIntInfo(activity, "loginCount"));
		assertTrue(AppRun.passGuide(activity));
		assertTrue(AppRun.waitFor(() -> AppRun.homeShown(activity)));
	}

	@Test
	public void onAMobileNetworkTheDialogsButtonBuildsTheUi() {
		returningUser();
		BaseActivity activity = AppRun.launch(ConnectivityManager.TYPE_MOBILE).get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("知道了", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		AppRun.waitFor(() -> false, 10);
		// The stack manager has no fragment at all until the dialog is answered.
		assertNull("nothing loads before the choice", activity.getStackManager().getmCurrentFragment());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(AppRun.waitFor(() -> AppRun.homeShown(activity)));
	}
}
