/*
 * Shows a help page with four collapsible sections and sets the host activity's title bar for it.
 * Each section header is routed to onClick, which flips that section's open flag, switches its
 * arrow icon and shows or hides its content. The fourth section holds a phone line and a mail line
 * built from HTML; tapping the phone line opens a dialog that can start a call. The last fragment
 * that built its UI is kept in the static instance field.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.pelredex.dyst.R;

public class HelpFragment extends BaseFragment implements View.OnClickListener{

	private final static String TAG = "HelpFragment";
	private ViewGroup root;
	private BaseActivity mActivity;
	private LinearLayout help_title1;
	private LinearLayout help_con1;
	private ImageView help_isopen1;
	private LinearLayout help_title2;
	private LinearLayout help_con2;
	private ImageView help_isopen2;
	private LinearLayout help_title3;
	private LinearLayout help_con3;
	private ImageView help_isopen3;
	private LinearLayout help_title4;
	private LinearLayout help_con4;
	private ImageView help_isopen4;

	/**
	 * All four flags start true, so the first tap on a header collapses its section.
	 */
	private boolean isOpen1 = true;
	private boolean isOpen2 = true;
	private boolean isOpen3 = true;
	private boolean isOpen4 = true;
	/**
	 * Set at the end of initUI, so it holds whichever HelpFragment most recently built its view.
	 */
	public static HelpFragment instance;
	Handler mHandler;
	@Override
	public void onAttach(Activity activity) {
		// The host must be a BaseActivity, or the cast throws ClassCastException.
		mActivity = (BaseActivity)activity;
		super.onAttach(activity);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A new view is inflated on every call, and initUI rebinds every field to it.
		root = (ViewGroup)inflater.inflate(R.layout.help, container, false);
		
		initUI();
		return root;
	}

	private void initUI(){
		// 初始化标题栏
		Log.i(TAG, "初始化页面布局");
		// Configures the shared title bar: it shows the back button and hides the menu, logo,
		// recent view, search, sort bar and right-hand header text.
		mActivity.getTitleWidget().setText("帮助中心");
		mActivity.setHideBackButton(false);
		mActivity.getHeadRightText().setVisibility(View.GONE);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.showMenu(false);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		
		help_title1 = (LinearLayout)root.findViewById(R.id.help_title1);
		help_con1 = (LinearLayout)root.findViewById(R.id.help_con1);
		help_isopen1 = (ImageView)root.findViewById(R.id.help_isopen1);
		
		help_title2 = (LinearLayout)root.findViewById(R.id.help_title2);
		help_con2 = (LinearLayout)root.findViewById(R.id.help_con2);
		help_isopen2 = (ImageView)root.findViewById(R.id.help_isopen2);
		
		help_title3 = (LinearLayout)root.findViewById(R.id.help_title3);
		help_con3 = (LinearLayout)root.findViewById(R.id.help_con3);
		help_isopen3 = (ImageView)root.findViewById(R.id.help_isopen3);
		
		help_title4 = (LinearLayout)root.findViewById(R.id.help_title4);
		help_con4 = (LinearLayout)root.findViewById(R.id.help_con4);
		help_isopen4 = (ImageView)root.findViewById(R.id.help_isopen4);
		
		// The fragment itself handles all four header clicks and tells them apart by view id.
		help_title1.setOnClickListener(this);
		help_title2.setOnClickListener(this);
		help_title3.setOnClickListener(this);
		help_title4.setOnClickListener(this);
		// Html.fromHtml turns this markup into styled text; the span tags are not rendered.
		String henpfourString = "<span>2.拨打业务咨询电话<a href=“javascript:void(0);” style=“color:#0086e1;text-decoration:underline;”>400-0000-000</a>进行交流；</span>";
		((TextView)root.findViewById(R.id.help_title4_text2)).setText(Html.fromHtml(henpfourString));
		root.findViewById(R.id.help_title4_text2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds the dialog from a custom layout whose phone_num field shows the number.
				View view = LayoutInflater.from(mActivity).inflate(R.layout.alert_view, null);
				((TextView)view.findViewById(R.id.phone_num)).setText("400-0000-000");
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			     builder.setView(view);
			     // The positive button is labelled "取消" (cancel) and only closes the dialog.
			     builder.setPositiveButton("取消",
						 new DialogInterface.OnClickListener() { 
				   public void onClick(DialogInterface dialog, 
				     int which) { 
				  dialog.dismiss(); 
				  }});
			     builder.setNegativeButton("呼叫",
					    new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog,int which) {
					   // ACTION_CALL places the call directly rather than opening the dialer,
					   // which needs the CALL_PHONE permission.
					   Intent phoneIntent =new Intent("android.intent.action.CALL", 
					     Uri.parse("tel:" + "400-0000-000")); 
					   //启动 
					   startActivity(phoneIntent);
					  } 
					  });
				
			     builder.show();
			     
			}
		});
		String henpfourString2 = "<span>3.发送邮件到业务咨询邮箱<a href=“mailto:service@mail.example” style=“color:#0086e1;text-decoration:underline;”>service@mail.example</a>进行沟通。</span>";
		((TextView)root.findViewById(R.id.help_title4_text3)).setText(Html.fromHtml(henpfourString2));
		instance = this;
	}
	@Override
	public void onClick(View v) {
		Log.i(TAG, "执行点击事件 ");
		switch(v.getId()){
			case R.id.help_title1:
				if(isOpen1){
					isOpen1 = false;
					help_isopen1.setImageResource(R.drawable.bt_cywz_more_normal);
					help_con1.setVisibility(View.GONE);
				}else{
					help_isopen1.setImageResource(R.drawable.bt_cywz_more_opening);
					isOpen1 = true;
					help_con1.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.help_title2:
				if(isOpen2){
					isOpen2 = false;
					help_isopen2.setImageResource(R.drawable.bt_cywz_more_normal);
					help_con2.setVisibility(View.GONE);
				}else{
					isOpen2 = true;
					help_isopen2.setImageResource(R.drawable.bt_cywz_more_opening);
					help_con2.setVisibility(View.VISIBLE);
				}
			break;
			case R.id.help_title3:
				if(isOpen3){
					isOpen3 = false;
					help_isopen3.setImageResource(R.drawable.bt_cywz_more_normal);
					help_con3.setVisibility(View.GONE);
				}else{
					isOpen3 = true;
					help_isopen3.setImageResource(R.drawable.bt_cywz_more_opening);
					help_con3.setVisibility(View.VISIBLE);
				}
			break;
			case R.id.help_title4:
				if(isOpen4){
					isOpen4 = false;
					help_isopen4.setImageResource(R.drawable.bt_cywz_more_normal);
					help_con4.setVisibility(View.GONE);
				}else{
					isOpen4 = true;
					help_isopen4.setImageResource(R.drawable.bt_cywz_more_opening);
					help_con4.setVisibility(View.VISIBLE);
				}
			break;
		}
	}

}
