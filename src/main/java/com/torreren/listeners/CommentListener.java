/*
 * Handles the close and send buttons of a comment input panel, and each instance is fixed to one
 * role by closeOrSend. viewList holds the CustomerCommentView at index 0 and a CommentView, or
 * null, at index 1. From index 2 on it holds views that are hidden while the panel is open. Close
 * hides the panel, restores those views and hides the keyboard. Send checks the text and the
 * network, then comment() posts it and, on success, clears and hides the panel and refreshes the
 * list at index 1.
 */
package com.torreren.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.CustomerCommit;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.PrintLog;
import com.torreren.views.CommentView;
import com.torreren.views.CustomerCommentView;
import com.pelredex.dyst.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论监听器，点击提交,关闭按钮的监听。
 * 
 */
public class CommentListener implements View.OnClickListener {
	/** mActivity上下文 */
	private Context mActivity;

	private int closeOrSend;// 0 关闭键，1 发送键

	private String programType;// 设置节目类型

	private String programId;// 设置节目类型Id

	private String content = null;

	private CustomerCommentView commentView;// 评论输入视图

	private List<View> viewList;// 触发按钮

	public CommentListener(Context mActivity, String programType, String programId, List<View> viewList, int closeOrSend) {
		this.mActivity = mActivity;
		this.programType = programType;
		this.programId = programId;
		this.viewList = viewList;
		this.closeOrSend = closeOrSend;
		// Index 0 is cast to CustomerCommentView here, so viewList must be non-empty and start
		// with that view.
		this.commentView = (CustomerCommentView) viewList.get(0);

	}

	@Override
	public void onClick(View v) {

		InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService("input_method");

		EditText contentView = commentView.content;

		switch (closeOrSend) {
		case 0: // 关闭键
			commentView.setVisibility(View.GONE);
			// Starts at 2 because indices 0 and 1 are the input panel and the comment list, which
			// are not restored here.
			for (int i = 2; i < viewList.size(); i++) {
				viewList.get(i).setVisibility(View.VISIBLE);
			}
			inputManager.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
			break;
		case 1:
			content = contentView.getEditableText().toString().trim();
			// Text that is empty after trimming, such as "   ", shows a hint and sends nothing.
			if (null == content || content.length() == 0) {
				Toast.makeText(mActivity, R.string.comment_insert_tip, 1).show();
				return;
			}
			if (!CommonUtils.isNetOk(mActivity)) {
				Toast.makeText(mActivity, R.string.net_connect_fail, 1).show();
				return;
			} else {
				// Tabs and line breaks become spaces, so "a\nb" is sent as "a b".
				content = content.trim().replaceAll("[\\t\\n\\r]", " ");
				inputManager.hideSoftInputFromInputMethod(contentView.getWindowToken(), 2);
				comment();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 评论
	 */
	@SuppressWarnings("unchecked")
	private void comment() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Commit_add");
			map.put("programType", programType);
			map.put("programId", programId);
			map.put("content", content);

			String[] attrStrings = new String[] { "customerCommitId", "customerName", "gradeName", "createTime",
					"content", "sex", "customerId" };
			DataLoadAsyncTask<CustomerCommit> task = new DataLoadAsyncTask<CustomerCommit>(mActivity, map,
					CustomerCommit.class, attrStrings, "CommentListener", new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerCommit>() {

						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<CustomerCommit> result) {
							int i;
							// Only result code 100 changes the UI; any other code leaves the panel
							// open and shows nothing.
							if (100 == result.getResult()) {
								Toast.makeText(mActivity, result.getMessage(), 1).show();
								commentView.content.setText(" ");
								commentView.setVisibility(View.GONE);
								for (i = 2; i < viewList.size(); i++) {
									viewList.get(i).setVisibility(View.VISIBLE);
								}

								// A null entry at index 1 skips the list refresh.
								if (null != viewList.get(1)) {
									CommentView commentview = (CommentView) viewList.get(1);

									commentview.getOnPullDownListener().onRefresh();
								}

							} else {
								return;
							}
						}
					});
			// 设置属性。
			if ("liveVideo".equals(programType)) {
				task.setPageType("liveVideo");
			} else if ("video".equals(programType)) {
				task.setPageType("video");
			} else if ("netVideo".equals(programType)) {
				task.setPageType("netVideo");
			}
			task.execute();
			// 隐藏软件盘
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentView.getWindowToken(), 0);

		} catch (Exception e) {
			PrintLog.printError("s", "评论出现异常。" + e.toString() + "," + e.getMessage());
		}
	}

}
