/*
 * Opens the comment list for a program. A logged-in user gets a CustomerCommentFragment, loaded
 * into the activity with programId and programType as its arguments. Anyone else sees a login tip
 * toast.
 */
package com.torreren.listeners;

import android.os.Bundle;
import android.view.View;

import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.CustomerCommentFragment;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.R;

/**
 * 评论按钮，跳转到用户评论/评论列表
 * 
 */
public class CommitButtonOnClickListener implements View.OnClickListener{

	private BaseActivity mActivity;// 上下文
	/**
	 * The value is passed on unchanged as the "programType" fragment argument.
	 */
	private String programType;// 分类型节目，=book[有声读物]，=netVideo[点播]，=liveVideo[直播]

	private int programId;// 节目Id

	
	public CommitButtonOnClickListener(BaseActivity mActivity,String programType, int programId) {
		this.mActivity = mActivity;
		this.programId = programId;
		this.programType = programType;
	}

	@Override
	public void onClick(View v) {
		// Login is checked with isLogined(true), and nothing is loaded when the check fails.
		if (!mActivity.isLogined(true)) {
			ToaskShow.showToast(mActivity, mActivity.getResources().getString(R.string.login_cannnot_play_tip), 0);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("programId", programId);
			bundle.putString("programType", programType);

			CustomerCommentFragment customerCommentFragment = new CustomerCommentFragment();
			customerCommentFragment.setArguments(bundle);
			mActivity.loadFragment(customerCommentFragment, true);
			
		}

	}

}
