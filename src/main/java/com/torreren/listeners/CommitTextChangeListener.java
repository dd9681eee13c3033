/*
 * Caps an EditText at 100 characters while the user types and shows the current length in a
 * companion TextView. Within the limit, each change recolors the counter and writes the length
 * padded to two characters. Over the limit, the text is cut back, and a toast is shown at most
 * once every 2 seconds.
 */
package com.torreren.listeners;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.R;

public class CommitTextChangeListener implements TextWatcher {
	private EditText content;// 输入文本框
	private TextView lengthTextView;// 输入的长度,最多为100
	private Context context;

	private long lastClickTime = 0;// 单击时间

	private final int MAX_LENGTH = 100;// 输入文本框最大输入的长度

	public CommitTextChangeListener(Context context, EditText content, TextView lengthTextView) {
		this.context = context;
		this.content = content;
		this.lengthTextView = lengthTextView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (content.getEditableText().length() > MAX_LENGTH) {

			String weibocontent = content.getEditableText().toString();
			// Example: pasting up to 105 characters keeps the first 100 and moves the cursor to
			// the end. setText triggers onTextChanged again, which then takes the counter branch.
			weibocontent = weibocontent.substring(0, MAX_LENGTH);
			content.setText(weibocontent);
			content.setSelection(weibocontent.length());
			// 防止频繁弹出toast
			if ((System.currentTimeMillis() - lastClickTime) >= 2000) {
				ToaskShow.showToast(context, "分享内容最多输入100个字", 0);
				lastClickTime = System.currentTimeMillis();
			}

		} else {
			ColorStateList csl = (ColorStateList) context.getResources().getColorStateList(R.color.my_color);
			lengthTextView.setTextColor(csl);
			// "%2d" pads to two characters, so 7 shows as " 7" while 100 stays "100".
			lengthTextView.setText(String.format("%2d", (content.getEditableText().length())));
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
