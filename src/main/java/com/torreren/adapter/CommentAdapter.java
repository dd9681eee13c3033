/*
 * Shows customer comments and shares: a header image chosen by sex, the name, an operation label,
 * the content with the app's own mention removed, and the time. isEnabled returns false for every
 * position, so rows cannot be selected or clicked. Row ids are customer commit ids.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.CustomerCommit;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class CommentAdapter extends IPullToRefreshListAdapter<CustomerCommit> {

	public CommentAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return viewList.get(position).getCustomerCommitId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ComHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder = new ComHolder();
			holder.headerImg = (ImageView) convertView
					.findViewById(R.id.comment_customer_header);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.comment_customer_name);
			holder.operateText = (TextView) convertView
					.findViewById(R.id.comment_customer_operate);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.comment_time);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ComHolder) convertView.getTag();
		}

		final CustomerCommit mComment = viewList.get(position);

		// Only the string "1" selects the male picture; any other value, null included, gets the
		// female one.
		if ("1".equals(mComment.getSex())) {
			holder.headerImg
					.setBackgroundResource(R.drawable.ic_dsxq_picture_male);
		} else {
			holder.headerImg
					.setBackgroundResource(R.drawable.ic_dsxq_picture_female);
		}

		// Null and empty names both set empty text, so a recycled row does not keep a previous
		// name.
		if (mComment.getCustomerName() != null
				&& !"".equals(mComment.getCustomerName())) {
			holder.nameText.setText(mComment.getCustomerName());
		} else {
			holder.nameText.setText("");
		}
		// "share" shows the label 分享 (share); any other type shows 评论 (comment).
		if (mComment.getType().equals("share")) {
			holder.operateText.setText("分享");
		} else {
			holder.operateText.setText("评论");
		}
		String content = mComment.getContent();
		if (content != null) {
			// The mention is the @ sign followed by the app_name string resource. Once the content
			// contains it, every occurrence of a space, @ and the app name is deleted, so "nice
			// @<app name>" becomes "nice".
			if (content.contains("@"
					+ ApplicationHelper.getAppContext().getString(
							R.string.app_name))) {
				content = content.replace(
						" @"
								+ ApplicationHelper.getAppContext().getString(
										R.string.app_name), "");
			}
			holder.contentText.setText(content);
			// The time is set when the content is non-null, and both are cleared otherwise.
			holder.timeText.setText(mComment.getCreateTime());
		} else {
			holder.contentText.setText("");
			holder.timeText.setText("");
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	static class ComHolder {
		ImageView headerImg;
		TextView nameText;
		TextView operateText;
		TextView timeText;
		TextView contentText;
	}

}
