/*
 * Provides an inline comment-entry layout inside a RelativeLayout. It inflates the comment layout,
 * focuses the text field with the cursor at its end, and keeps a length counter updated through
 * CommitTextChangeListener. The close and commit image views, the text field and the program
 * fields are public so the hosting code can attach behavior; the close handler set here does
 * nothing.
 */
package com.torreren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.listeners.CommitTextChangeListener;
import com.pelredex.dyst.R;

public class CustomerCommentView extends RelativeLayout {
	private Context con;

	private LayoutInflater inflater;

	private ViewGroup root;

	private TextView length;
	public ImageView closeButton;
	public ImageView commitView;
	public EditText content;
	//评论内容最大长度
	final int MAX_LENGTH = 100;

	public int programId;
	public String programType;
	public String commitcontent;

	public CustomerCommentView(Context context) {
		super(context);
		con = context;
		inflater = LayoutInflater.from(con);

		initView();
	}

	public CustomerCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;
		inflater = LayoutInflater.from(con);

		initView();
	}

	public CustomerCommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		con = context;
		inflater = LayoutInflater.from(con);

		initView();
	}

	/**
	 * Every constructor ends here. removeAllViews clears any existing children, so the inflated
	 * root is the only child.
	 */
	private void initView() {
		removeAllViews();

		root = (ViewGroup) inflater.inflate(R.layout.customer_comment, null);
		addView(root);

		length = (TextView) root.findViewById(R.id.length);
		content = (EditText) root.findViewById(R.id.editText);

		content.setFocusable(true);
		content.setFocusableInTouchMode(true);
		content.requestFocus();

		closeButton = (ImageView) root.findViewById(R.id.comment_close);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		commitcontent = content.getEditableText().toString();
		content.setSelection(commitcontent.length());
		// The counter shows the current length padded to two characters, for example " 0" for
		// empty text.
		length.setText(String.format("%2d", content.getEditableText().length()));

		content.addTextChangedListener(new CommitTextChangeListener(con, content, length));

		commitView = (ImageView) root.findViewById(R.id.comment_commit);
	}
}
