/*
 * Lists gifts with name, image, participation time, a score badge and an end time. The badge
 * background tells claimed from unclaimed gifts, and the end time is hidden once the gift has been
 * posted. Row ids are positions.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.Gift;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class GiftAdapter extends IPullToRefreshListAdapter<Gift> {

	public GiftAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Gift mCenter = viewList.get(position);

		GiftHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gift_item, null);
			holder = new GiftHolder();
			holder.giftName = (TextView) convertView.findViewById(R.id.gift_name);
			holder.giftTime = (TextView) convertView.findViewById(R.id.gift_time);
			holder.giftNumber = (TextView) convertView.findViewById(R.id.gift_number);
			holder.giftImg = (ImageView) convertView.findViewById(R.id.gift_img);
			holder.giftEndTime = (TextView) convertView.findViewById(R.id.gift_endTime);
			convertView.setTag(holder);
		} else {
			holder = (GiftHolder) convertView.getTag();
		}
		//是否领取状态，0为未领取
		if ("0".equals(mCenter.getIsGet())) {
			// The score text is set when a score is present, and cleared otherwise.
			if (mCenter.getScore() != null && !"".equals(mCenter.getScore())) {
				holder.giftNumber.setText(mCenter.getScore() + "");
			} else {
				holder.giftNumber.setText("");
			}
			holder.giftNumber
					.setBackgroundResource(R.drawable.ic_wdlp_weilingqu);

		} else {
			if (mCenter.getScore() != null && !"".equals(mCenter.getScore())) {
				holder.giftNumber.setText(mCenter.getScore() + "");
			} else {
				holder.giftNumber.setText("");
			}
			holder.giftNumber.setBackgroundResource(R.drawable.ic_wdlp_yilingqu);
		}
		// The participation time is prefixed with the label 参与时间：.
		holder.giftTime.setText("参与时间：" + mCenter.getExchangeTime());

		//发货状态为1时不显示失效时间
		if (mCenter.getIsPost() != null && "1".equals(mCenter.getIsPost())) {
			holder.giftEndTime.setVisibility(View.GONE);
		} else {
			// Made visible again here because a recycled row may have been hidden for a posted
			// gift; the label 失效时间： marks the end time.
			holder.giftEndTime.setText("失效时间：" + mCenter.getEndTime());
			holder.giftEndTime.setVisibility(View.VISIBLE);
		}
		holder.giftName.setText(mCenter.getGiftName());

		// The image URL is the fixed host prefix plus the gift image path, and it is passed to
		// ApplicationHelper.fb.display on every bind.
		final String url =  "http://s.allook.cn/" + mCenter.getGiftImage();
		ApplicationHelper.fb.display(holder.giftImg, url);
		return convertView;
	}

	class GiftHolder {
		TextView giftName;
		TextView giftTime;
		TextView giftNumber;
		ImageView giftImg;
		TextView giftEndTime;

	}
}
