/*
 * Screen logic for changing the signed-in customer's password. onCreateView inflates the layout
 * and calls initUI, which sets up the host activity's header and wires the submit button to
 * submitPassWord. submitPassWord checks the three text fields locally, then sends old and new
 * passwords through a DataLoadAsyncTask. A result code of 100 hides the keyboard and posts a
 * message to myHandler, which navigates back; any other result shows an error toast.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.Customer;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.R;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: UpdatePassFragment 
 * @Package com.torreren.fragment 
 * @Description: 修改密码
 */
public class UpdatePassFragment extends BaseFragment{
	/**
	 * Inflated layout, set in onCreateView; initUI and submitPassWord find their widgets through
	 * it, so it must be set before either runs.
	 */
	private View root;
	/**
	 * Host activity captured in onAttach; a host that is not a BaseActivity throws
	 * ClassCastException at the cast.
	 */
	private BaseActivity mActivity;
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.root = inflater.inflate(R.layout.update_password, container, false);
		
		// Must run after root is assigned, because initUI looks up the submit button on root.
		initUI();
		
		return root;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Hides the host header's logo, recent view, search, sort layout and right text, and sets the
	 * title text and size. It then registers the submit click handler, records a usage count and
	 * shows the menu.
	 */
	private void initUI() {
		mActivity.getTitleWidget().setText("修改密码");
		mActivity.setTittleTextSize(20);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.getHeadRightText().setVisibility(View.GONE);
		
		root.findViewById(R.id.update_submitButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitPassWord();
			}
		});
		CommonUtils.addStaticCount(mActivity, "1-tm-change-pwd");
		mActivity.showMenu(true);
	}
	
	/**
	 * 修改密码提交
	 */
	private void submitPassWord() {
		// Any exception while reading fields or starting the task is only printed, so the screen
		// stays as it was with no toast.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_updatePassword");
			CharSequence oldCode = ((EditText) root.findViewById(R.id.password_originalText)).getText();
			// An empty old password stops here, before any request is built.
			if(oldCode == null || "".equals(oldCode.toString())){
				ToaskShow.showToast(mActivity, getResources().getString(R.string.update_insert_pass), 0);
				return;
			}
			map.put("oldPassword", oldCode.toString());
			CharSequence newCode = ((EditText) root.findViewById(R.id.password_newText)).getText();
			CharSequence secondCode = ((EditText) root.findViewById(R.id.password_secondText)).getText();
			// Both new-password fields must be non-empty. This shares its message with the length
			// check below.
			if((newCode == null || "".equals(newCode.toString())) || secondCode == null || "".equals(secondCode.toString()))		{
				ToaskShow.showToast(mActivity, getResources().getString(R.string.update_insert_net_pass), 0);
				return;
			}
			// Accepts lengths 6 to 15 inclusive: a 5-character password is rejected, while one of
			// 15 characters passes and one of 16 fails.
			if(newCode.toString().length() < 6 || newCode.length() > 15){
				ToaskShow.showToast(mActivity, getResources().getString(R.string.update_insert_net_pass), 0);
				return;
			}
			
			// The comparison is exact and case-sensitive, so "Abc123" and "abc123" do not match.
			if(!newCode.toString().equals(secondCode.toString())) {
				ToaskShow.showToast(mActivity, getResources().getString(R.string.update_newpass_not_equal), 0);
				return;
			}
			map.put("password", newCode.toString());
			DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(mActivity, map, Customer.class, null, TAG,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<Customer> re) {
							// Only result code 100 takes this path. Any other code shows the
							// server's message if the network is up, or a generic network tip if
							// not.
							if(re.getResult() == 100){
								ToaskShow.showToast(mActivity, getResources().getString(R.string.webview_change_pass_suc), 0);
								InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
								imm.hideSoftInputFromWindow(mActivity.getHeadRightText().getWindowToken(), 0);  
								// Back navigation is posted to myHandler rather than called here,
								// so it runs later from the message queue.
								myHandler.sendEmptyMessage(1); 
							}else{
								if (mActivity.isNetOk()) {
									ToaskShow.showToast(mActivity, re.getMessage(), 0);
								} else {
									Toast.makeText(mActivity, R.string.net_no_tip,
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment.
	 * handleMessage ignores msg.what, so any message triggers onMyBackPress.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mActivity.onMyBackPress();
		}
	};
}
