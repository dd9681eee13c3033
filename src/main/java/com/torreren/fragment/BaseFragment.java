/*
 * Base fragment for the app's pages. It tracks in isAlive whether its view exists and calls an
 * optional listener each time it resumes. Its onKeyDown and onCreateDialog hooks return false and
 * null unless a subclass overrides them.
 */
package com.torreren.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * 所有页面的基类：页面显示后通知BaseActivity记录导航，按键先交给当前页面处理
 */
public class BaseFragment extends Fragment {

	/**
	 * The tag is computed per instance from the runtime class, so each subclass logs under its own
	 * name.
	 */
	public final String TAG = getClass().getSimpleName();

	/** 页面视图存在时为true，异步加载返回后据此决定是否刷新界面 */
	protected boolean isAlive;

	private OnFragmentVisibleListener onFragmentVisibleListener;

	public interface OnFragmentVisibleListener {
		void showed();
	}

	public void setOnFragmentVisibleListener(OnFragmentVisibleListener listener) {
		this.onFragmentVisibleListener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isAlive = true;
	}

	@Override
	public void onDestroyView() {
		// The flag is cleared before super, so work that checks it sees false once the view is
		// being torn down.
		isAlive = false;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (onFragmentVisibleListener != null) {
			onFragmentVisibleListener.showed();
		}
	}

	/**
	 * 页面处理按键时返回true
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	protected Dialog onCreateDialog(int id) {
		return null;
	}
}
