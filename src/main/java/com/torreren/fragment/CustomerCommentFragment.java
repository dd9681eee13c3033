/*
 * Shows a comment box for one program item and sends the typed text to the server. onCreateView
 * inflates the layout and calls commitInit, which reads the program id and type from the
 * arguments, wires the views and brings up the soft keyboard. This means the arguments must be set
 * before the view is created. comment() posts the commitcontent, programId and programType fields
 * that commitInit fills in through a DataLoadAsyncTask, whose success listener may show the
 * server's message.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.CommitTextChangeListener;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.CustomerCommit;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.PrintLog;
import com.pelredex.dyst.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CustomerCommentFragment extends BaseFragment {
	
	public static final int RESULT_CODE = 2;
	private static final String TAG = "customerCommentActivity";
	
	private int programId=-1;
	private String commitcontent;
	private String programType = null;
	private TextView length;
	private EditText content;
	private BaseActivity mActivity;
	private ViewGroup root;
	final int MAX_LENGTH = 100; // 最大长度
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be a BaseActivity, or this cast throws ClassCastException; the cast
		// activity is later the context for toasts and the network task.
		this.mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.customercomment, container,false);
		commitInit();
		return root;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	private void commitInit() {
		// getInt returns 0 for a missing key, so the -1 test below stops setup only when -1 is
		// passed explicitly. An empty programType also stops it, leaving the text field and
		// comment view without listeners.
		programId = getArguments().getInt("programId");
		programType = getArguments().getString("programType");
		Log.i(TAG, "programId:"+programId+" ,programType"+programType);
		if(programId==-1||programType.length()==0){
			return;
		}
		
		ImageButton iButton = (ImageButton) root.findViewById(R.id.close);
		TextView comment = (TextView) root.findViewById(R.id.comment);
		iButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		length = (TextView) root.findViewById(R.id.length);
		content = (EditText) root.findViewById(R.id.editText);
		
		content.setFocusable(true); 
		content.setFocusableInTouchMode(true); 
		content.requestFocus();
		
		//1s后弹出软键盘
		final Timer timer = new Timer(); 
		timer.schedule(new TimerTask() {  
		    @Override  
		    public void run() {  
		        timer.cancel();
		        InputMethodManager inputManager = (InputMethodManager) content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		        inputManager.showSoftInput(content, 0);  
		    }  
		}, 1000);
		
		// Puts the cursor after any text the layout preloads; with an empty field this is position
		// 0.
		commitcontent = content.getEditableText().toString();
		content.setSelection(commitcontent.length());
		
		InputMethodManager inputManager =(InputMethodManager)content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, 2);
		
        // %2d pads to two characters, so a length of 5 shows as " 5" and 42 as "42".
        length.setText(String.format("%2d",content.getEditableText().length()));
		content.addTextChangedListener(new CommitTextChangeListener(mActivity,content,length));
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text only shows the hint toast. Otherwise the latest text is copied into
				// commitcontent before comment() reads it.
				if (content.getEditableText().length() == 0) {
					Toast.makeText(mActivity,getResources().getString(R.string.comment_insert_tip), Toast.LENGTH_LONG).show();
				} else {
					commitcontent = content.getEditableText().toString();
					comment();
				}
			}
		});
		
	}

	private void comment() {
		PrintLog.printError(TAG, "添加评论信息");
		// The catch covers only building and starting the task; failures during the background
		// work are not seen here.
		try{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Commit_add");
			map.put("programType", programType);
			map.put("programId", programId);
			map.put("content",commitcontent);
			String[] attrStrings = new String[]{
					"customerCommitId",
					"customerName",
					"gradeName",
					"createTime",
					"content",
					"sex",
					"customerId"
			};
			DataLoadAsyncTask<CustomerCommit> task = new DataLoadAsyncTask<CustomerCommit>(mActivity, map,
					CustomerCommit.class, attrStrings,new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerCommit>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<CustomerCommit> result) {
							// Only result code 100 gives feedback, as a toast of the server's
							// message; any other code is silent.
							if(100==result.getResult()){
								Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_LONG).show();
							}
							
						}
					});
			task.execute();
		}catch(Exception e){
			PrintLog.printError(TAG,"评论出现异常。"+e.toString()+","+e.getMessage());
		}
	}
}
