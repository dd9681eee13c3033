/*
 * Shows one microblog entry in a WebView, with up to five related entries below it and swipe
 * navigation to neighbouring entries. onCreateView reads the id from the arguments and calls
 * setValues, whose async callback rewrites the HTML, loads it and assigns channelId and
 * createTime. When the WebView finishes the real content load, onPageFinished waits 300 ms and
 * then calls lastFiveDatas and isNext, which rely on those two fields. isNext stores the neighbour
 * ids and marks and then calls bindListener. Touches on the WebView go through onTouch to the
 * GestureDetector and onFling; swipes, list clicks and leftClick/rightClick replace microblogId
 * and rerun setValues, repeating the cycle.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.adapter.MicblogDetailsAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.netutils.CustomerVisitService;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.player.WeiboActivity;
import com.torreren.pojos.Microblog;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.PrintLog;
import com.torreren.utils.ToaskShow;
import com.torreren.views.CustomerCommentView;
import com.torreren.views.MyScrollView;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicroblogDetailsFragment extends BaseFragment implements GestureDetector.OnGestureListener,View.OnTouchListener{
	
	/**
	 * Argument key for the entry id; the same string is also the parameter name sent in the detail
	 * request.
	 */
	public static final String KEY_MICRO_ID = "microblogId";
	/**
	 * Base URL for the placeholder loads; onPageFinished finds it by substring and skips its
	 * post-load work for them.
	 */
	private final String RE_HEIGHT = "reHeight";
	
	private BaseActivity mActivity;
	private ImageView shareImageView;
	private ViewGroup root;
	private TextView micTitleName,micTime;
	private WebView webView;
	private CustomerCommentView shareView;
	private ListView relListView;
	private List<Microblog> micList;
	private MicblogDetailsAdapter adapter;
	private String oldId,nextId,microblogId,fromPage,channelId,createTime,oldCreateTime,nextCreateTime;

	private RelativeLayout titleButton;
	private MyScrollView scrollView;
	
	/**
	 * nextMark guards rightClick and lastMark guards leftClick; isNext sets both, and each move
	 * resets the opposite mark to 0.
	 */
	private int nextMark = 0,lastMark = 0;  //0为有下一条,1为不存在

	/**
	 * Thresholds for onFling: the distance is in pixels from MotionEvent.getX, and the velocity is
	 * in pixels per second as GestureDetector reports it.
	 */
	private final static int FLING_MIN_DISTANCE = 50;
	private final static int FLING_MIN_VELOCITY = 50;

	/**
	 * Uses this fragment as the gesture listener; onTouch feeds it the WebView's events.
	 */
	GestureDetector mygesture = new GestureDetector(this);

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host activity to be a BaseActivity, and attaching to any other
		// activity throws ClassCastException.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The detail callback in setValues hides this dialog once the content has arrived.
		mActivity.showLoadingDialog(true);
		root = (ViewGroup) inflater.inflate(
				R.layout.microblogdetails, container,
				false);
		// getArguments() must be non-null and carry KEY_MICRO_ID; "from" is optional and is only
		// sent when it is non-null.
		microblogId = getArguments().getString(KEY_MICRO_ID);
		fromPage = getArguments().getString("from");
		mActivity.setTittle("");
		// findViews must run before setValues, because the request callback writes into the views
		// it looks up.
		findViews();
		setValues();
		mActivity.showMenu(false);

		// Colour 0 is fully transparent, so the layout behind the WebView shows through.
		webView.setBackgroundColor(0);  // 设置背景色
		return root;
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void findViews() {
		micTitleName = (TextView) root.findViewById(R.id.mic_titleName);
		micTime = (TextView) root.findViewById(R.id.mic_titleTime);
		shareView = (CustomerCommentView) root.findViewById(R.id.mic_shareView);
		
		webView = (WebView) root.findViewById(R.id.mic_content);
		webView.setOnTouchListener(this);
		webView.setLongClickable(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The WebView database lives in the app's private "database" directory.
		String dir = mActivity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabasePath(dir);
		
		webView.getSettings().setDomStorageEnabled(true); 
		
		webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 1024*1024*8 = 8,388,608 bytes of application cache.
        webView.getSettings().setAppCacheMaxSize(1024*1024*8);

        webView.getSettings().setAllowFileAccess(true);
        
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images stay blocked until onPageFinished unblocks them, so the text is laid out
		// first.
		webView.getSettings().setBlockNetworkImage(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setFocusable(true);
		webView.requestFocus();
		
		webView.setWebViewClient(new WebViewClient() {
			
			// Debounce timestamp: a page start within 1000 ms of the previous one is ignored but
			// still refreshes the timestamp, so in a burst of starts only the first is handled.
			long pageStartLimit = 0;
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(TAG, "onPageStarted:" + url);

				if(System.currentTimeMillis() - pageStartLimit < 1000){
					pageStartLimit = System.currentTimeMillis();
					return;
				}
				pageStartLimit = System.currentTimeMillis();

				// Link navigations, matched by substring anywhere in the URL, are stopped and the
				// saved HTML is reloaded so the detail page stays on screen; mailto links get
				// nothing beyond this reload.
				if(url.indexOf("http://")>=0 || url.indexOf("https://")>=0 || url.indexOf("tel:")>=0 || url.indexOf("mailto:")>=0) {
					webView.stopLoading();
					webView.loadDataWithBaseURL(RE_HEIGHT, temContentString, "text/html", "utf-8", null);
				}
				// Web links are passed on as the "url" extra to WeiboActivity.
				if (url.indexOf("http://")>=0 || url.indexOf("https://")>=0) {
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.setClass(mActivity, WeiboActivity.class);
					mActivity.startActivity(intent);
				}
				// tel links ask for confirmation in a dialog the user cannot cancel by touching
				// outside it, then dial with ACTION_CALL using the full tel: URI.
				if (url.indexOf("tel:")>=0) {
					final String phoneTem = url;
					new AlertDialog.Builder(mActivity)
					.setCancelable(false)
					.setTitle("提示")
					.setMessage("确认呼叫？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(phoneTem));
							mActivity.startActivity(intent);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
				}
			}
			
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {

				// Returning null lets the WebView load every resource itself.
				return null;
			}


			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "onPageFinished:" + url);
				// Placeholder loads and link URLs return early, so only the real content load,
				// whose base URL is empty, goes on.
				if(url.indexOf("reHeight")>=0 || url.indexOf("http://")>=0 || url.indexOf("tel:")>=0 || url.indexOf("mailto:")>=0) {
					return;
				}
                // Now that the text has loaded, the images blocked in findViews are allowed to
                // load.
                webView.getSettings().setBlockNetworkImage(false);
				micTitleName.setVisibility(View.VISIBLE);
				micTime.setVisibility(View.VISIBLE);
				webView.computeScroll();
				// After 300 ms the related-entries button is shown and both follow-up requests
				// start; they read channelId and createTime, which the detail callback assigns
				// right after it starts the HTML load.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						root.findViewById(R.id.mic_aboutButton).setVisibility(View.VISIBLE);
						lastFiveDatas();
						isNext();
					}
				}, 300);
				super.onPageFinished(view, url);
			}
			
		});
		
		relListView = (ListView) root.findViewById(R.id.mic_aboutContent);
		
		// The related list is white when offline and light grey when online; this is decided once,
		// when the views are looked up.
		if(!CommonUtils.isNetOk(mActivity)) {
			relListView.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			relListView.setBackgroundColor(Color.parseColor("#f2f2f2"));
		}
		
		// The share button belongs to the activity layout rather than to root; it is shown here
		// and hidden again in onDestroy.
		shareImageView = (ImageView)mActivity.findViewById(R.id.detail_share_button);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.setTittleTextSize(20);
		titleButton = mActivity.getSortTypeLayout();
		titleButton.setVisibility(View.GONE);
		shareImageView.setVisibility(View.VISIBLE);
		
		scrollView = (MyScrollView) root.findViewById(R.id.microblog_details_scrollView);
	}
	
	/**
	 * Holds the last processed HTML, and onPageStarted reloads it after catching a link. It stays
	 * empty until the first detail response arrives.
	 */
	String temContentString = "";
	/**
	 * Requests "Microblogging_view" for microblogId, plus "from" when set; attrStrings names the
	 * fields mapped into Microblog. The callback acts only when the code is 100, the result set is
	 * non-empty and isAlive holds, and it uses only the first row.
	 */
	private void setValues() {

		Log.i(TAG, "微博详情请求开始");
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Microblogging_view");
			map.put(KEY_MICRO_ID, microblogId);
			if (fromPage!=null) {
				map.put("from", fromPage);
			}
			String[] attrStrings = { "microblogId", "microblogName",
					"microblogType", "createTime", "microblogContent",
                    "flagImgBak", "itemsName"};
			
			DataLoadAsyncTask<Microblog> task = new DataLoadAsyncTask<Microblog>(
					mActivity, map, Microblog.class,
					attrStrings, "MicroblogDetailsFragment",
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Microblog>() {
						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<Microblog> result) {
							if (result.getResult() == 100) {
								
								if (result.getResultSet() != null
										&& result.getResultSet().size() > 0 && isAlive) {
									Microblog microblog = result.getResultSet().get(0);
									
									temContentString = microblog.getMicroblogContent();
									// Wraps the body in a div so all its text gets the dark grey
									// colour.
									temContentString = "<div style='color:#292929;'>" + temContentString + "</div>";
									
									// Every "/uploadFile" path gets an absolute media-host prefix
									// so relative image sources resolve in a data load.
									temContentString = temContentString.replace("/uploadFile", "http://s.media.example/uploadFile");
									temContentString = temContentString.replace("<img ", "<img width='100%'");

									// 将电话号码的span替换成可拨打的链接
									int temIndex = 0;
									// Each pass finds the first tel span, takes its text up to the
									// next "</span>", and replaces every identical span with a
									// tel: anchor. For example, a span holding 12345 becomes an
									// anchor to "tel:12345" showing 12345. The loop ends when
									// indexOf returns -1.
									do {
										temIndex = temContentString.indexOf("<span class=\"allook_tel\">");
										if (temIndex < 0) {
											break;
										}
										String temString = temContentString.substring(temIndex);
										int endIndex = temString.indexOf("</span>");
										
										String tel = temString.substring("<span class=\"allook_tel\">".length(), endIndex);
										
										Log.i(TAG, "tel:"+tel);
										
										temContentString = temContentString.replace("<span class=\"allook_tel\">"+tel+"</span>",
												"<a href=\"tel:"+tel+"\">"+tel+"</a>");
									} while(temIndex >= 0);

									// Loads a blank page under the placeholder base first, which
									// onPageFinished ignores, and then the real content with an
									// empty base, which onPageFinished acts on.
									webView.loadDataWithBaseURL(RE_HEIGHT, "", "text/html", "utf-8", null);
									webView.loadDataWithBaseURL("", temContentString, "text/html", "utf-8", null);

									micTitleName.setText(microblog.getMicroblogName());
									micTime.setText(microblog.getCreateTime());
									mActivity.setTittle(microblog.getItemsName());
									// channelId and createTime set here are what lastFiveDatas and
									// isNext send.
									channelId = microblog.getMicroblogType().toString();
									createTime = microblog.getCreateTime();
									mActivity.showLoadingDialog(false);

                                    // These two views go to the share listener; onKeyDown swaps
                                    // them back when the share view is open.
                                    List<View> list = new ArrayList<View>();
                                    list.add(shareView);
                                    list.add(relListView);
                                    shareImageView.setOnClickListener(new ShareButtonOnClickListener(
                                            mActivity,
                                            "microblog",
                                            microblog,
                                            false, list));
									shareView.content.requestFocus();
									//用sharedpreferences记录已访问过的微博

									Calendar c= Calendar.getInstance(); //得到当前的时间
									int nowYear = c.get(Calendar.YEAR);
									// Calendar.MONTH counts from 0, hence the +1; nothing is
									// zero-padded, so the fifth of March gives "-3-5" after the
									// year.
									int nowMonth = c.get(Calendar.MONTH) + 1;
									int nowDay = c.get(Calendar.DAY_OF_MONTH);

									SharedPreferences sP = mActivity.getSharedPreferences("wltDynamic", 0);
									SharedPreferences.Editor ed = sP.edit();
									String customerId=ApplicationHelper.getApplicationHelper().getCustomerId();
									// A null or empty customer id becomes "-1" and is written back
									// to ApplicationHelper, so later readers see the same value.
									if(customerId==null||"".equals(customerId)){
										customerId="-1";
										ApplicationHelper.getApplicationHelper().setCustomerId(customerId);
									}
									StringBuilder stringBuilder = new StringBuilder();
									stringBuilder.append("microblog");
									stringBuilder.append("_");
									stringBuilder.append(microblog.getMicroblogName());
									stringBuilder.append("_");
									stringBuilder.append("noChannel");
									stringBuilder.append("_");
									stringBuilder.append(nowYear+"-"+nowMonth+"-"+nowDay);
									stringBuilder.append("_");
									stringBuilder.append(microblog.getFlagImgBak());
									stringBuilder.append("_");
									stringBuilder.append(customerId);
									stringBuilder.append("_");
									stringBuilder.append(microblog.getMicroblogType());
									stringBuilder.append("_");
									stringBuilder.append(c.getTime().getTime());
									ed.putString("read_"+microblog.getMicroblogId(), stringBuilder.toString());
									// commit writes synchronously; its boolean result is not
									// checked.
									ed.commit(); //打个标志

								}
							}
						}
					});
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
			PrintLog.printError(TAG, "微博详情请求失败");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open share view, restores the related list and consumes the key;
		// otherwise the base class handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (shareView.getVisibility() == View.VISIBLE) {
				relListView.setVisibility(View.VISIBLE);
				shareView.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Requests the first five entries (beginNum 0, step 5) of the current channel, newest
	 * createTime first, passing the current id.
	 */
	public void lastFiveDatas() {
		Log.i(TAG, "取得相关数据五条");
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Microblogging_lastList");
			map.put("beginNum", 0);
			map.put("step", 5);
			map.put("totalCout", 0);
			map.put("channelId", channelId);
			map.put("microblogId", microblogId);
			
			// 排列顺序
			map.put("sort", "createTime");
			map.put("dir", "desc");
			
			String[] attrStrings = { "microblogId","microblogName", "createTime","flagImgBak"};
			
			DataLoadAsyncTask<Microblog> task = new DataLoadAsyncTask<Microblog>(mActivity, map, Microblog.class,
					attrStrings, "MicroblogDetailsFragment", new DataLoadAsyncTask.OnDataLoadedSuccessListener<Microblog>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<Microblog> result) {
							if (100 == result.getResult()) {
								micList = result.getResultSet();
								if (micList != null && micList.size() > 0) {
									try {
										adapter = new MicblogDetailsAdapter(mActivity);
										adapter.setResultList(micList);
										relListView.setSelector(R.drawable.bg_listdown_present);    // 设置pressed图片
										relListView.setDrawSelectorOnTop(true);
										// 动态计算listView的长度
										ViewGroup.LayoutParams lp = relListView.getLayoutParams();
										float scale = mActivity.getResources().getDisplayMetrics().density;
										// Sets the list height explicitly as rows × 80 dp so every
										// row shows inside the outer scroll view. For example, 5
										// rows at density 2.0 give 5*80*2 = 800 px.
										lp.height = (int) (micList.size() * 80 * scale);
										relListView.setLayoutParams(lp);
										
										relListView.setDivider(null);
										relListView.setCacheColorHint(0);
										relListView.setAdapter(adapter);
									} catch (Exception e) {
									}
								} else {
									// An empty result shows a "no data" toast and leaves the list
									// without an adapter.
									ToaskShow.showToast(mActivity, getResources().getString(R.string.no_sort_column), Toast.LENGTH_LONG);
								}
							}
						}
					});
			task.execute();
		} catch (Exception e) {
			PrintLog.printError(TAG,"加载相关五条数据信息错误。" + e.toString() + "," + e.getMessage());
		}
	}

	/**
	 * Asks "Microblogging_viewNext" for the neighbours of the current id and createTime. The
	 * callback reads row 0 as the next entry and row 1 as the previous one, and a null id in a row
	 * marks that side as absent.
	 */
	public void isNext() {
		Log.i(TAG, "取得上一条  下一条数据");
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Microblogging_viewNext");
			map.put("beginNum", 0);
			map.put("step", 1);
			map.put("totalCout", 0);
			map.put("channelId", channelId);
			map.put("microblogId", microblogId);
			map.put("createTime", createTime);
			
			// 排列顺序
			map.put("sort", "createTime");
			map.put("dir", "desc");
			
			PrintLog.printError(TAG, "microblogId:" + microblogId + " ,createTime :" + createTime);
			
			String[] attrStrings = { "microblogId", "microblogName","createTime" };
			
			DataLoadAsyncTask<Microblog> task = new DataLoadAsyncTask<Microblog>(mActivity, map, Microblog.class,
					attrStrings, "MicroblogDetailsFragment", new DataLoadAsyncTask.OnDataLoadedSuccessListener<Microblog>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<Microblog> result) {
							if (100 == result.getResult()) {
								List<Microblog> temList = result.getResultSet();
								
								PrintLog.printError(TAG, "next :" + temList.size());
								
								if (temList!=null&&temList.size()>0) {
									
									Microblog nextMicroblog = temList.get(0);
									if (nextMicroblog.getMicroblogId()!=null) {
										// Appending "" turns the id into the String form that
										// rightClick copies into microblogId.
										nextId = nextMicroblog.getMicroblogId() + "";
										nextMark = 0;
										nextCreateTime = nextMicroblog.getCreateTime();
									} else {
										PrintLog.printError("下一条不存在", "按钮灰色");
										nextMark = 1;
									}
									
									Microblog oldMicroblog = temList.get(1);
									if (oldMicroblog.getMicroblogId()!=null) {
										oldId = oldMicroblog.getMicroblogId() + "";
										lastMark = 0;
										oldCreateTime = oldMicroblog.getCreateTime();
									} else {
										PrintLog.printError("上一条不存在", "上一条不存在");
										lastMark = 1;
									}
									
									// List clicks are bound only after a successful, non-empty
									// neighbour response.
									bindListener();
								}
							} else {
								ToaskShow.showToast(mActivity,getResources().getString(R.string.data_load_fail), Toast.LENGTH_LONG);
							}
						}
					});
			task.execute();
		} catch (Exception e) {
			PrintLog.printError(TAG,"加载相关五条数据信息错误。" + e.toString() + "," + e.getMessage());
		}

		// The visit record is sent on every isNext call, right after the neighbour request starts
		// and independent of its result. parseInt needs both ids to be numeric, and a failure is
		// caught and logged.
		CustomerVisitService<Microblog> service=new CustomerVisitService<Microblog>();
		try {
			service.addVisit(mActivity, "microblog", Integer.parseInt(microblogId), Integer.parseInt(channelId), 0, Microblog.class, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Microblog>() {
                        @Override
                        public void onDataLoadedSuccess(ResultSetsUtils<Microblog> result) {
                        	if(result.getResult()==100){
                        		Log.i(TAG, "插入访问记录成功");
                        	}
                        }
                    }
            );
		} catch (Exception e) {
			e.printStackTrace();
			PrintLog.printError(TAG, "第一视听详情页插入访问记录失败");
		}
	}
	
	/**
	 * A click on a related entry reloads this fragment with that entry: it sets the id, createTime
	 * and fromPage, reruns setValues, scrolls to the top and marks the clicked id in the adapter.
	 */
	private void bindListener() {
		relListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击相关资讯，刷新本页
				mActivity.showLoadingDialog(true);
				Microblog tepblog = (Microblog) parent.getItemAtPosition(position);
				microblogId = tepblog.getMicroblogId() + "";
				createTime = tepblog.getCreateTime();
				fromPage = "Orrelation";
				setValues();
				scrollView.scrollTo(0, 0);
				
				adapter.setSelection(Integer.parseInt(microblogId));
			}
		});
	}

	/**
	 * Moves to the previous entry unless lastMark says there is none. Going back means a next
	 * entry exists, so nextMark is reset.
	 */
	private void leftClick(){
		Log.i(TAG, "点击上一条按钮");
		mActivity.showLoadingDialog(true);
		if (lastMark == 1) {
			ToaskShow.showToast(mActivity, getResources().getString(R.string.micro_detail_first), Toast.LENGTH_LONG);
			mActivity.showLoadingDialog(false);
		} else {
			microblogId = oldId;
			createTime = oldCreateTime;
			nextMark = 0;
			setValues();
			scrollView.scrollTo(0, 0);
		}
	}

	/**
	 * Mirror of leftClick for the next entry; moving forward means a previous entry exists, so
	 * lastMark is reset.
	 */
	private void rightClick(){
		Log.i(TAG, "点击下一条按钮");
		mActivity.showLoadingDialog(true);
		if (nextMark == 1) {
			ToaskShow.showToast(mActivity, getResources().getString(R.string.micro_detail_last), Toast.LENGTH_LONG);
			mActivity.showLoadingDialog(false);
		} else {
			microblogId = nextId;
			createTime = nextCreateTime;
			lastMark = 0;
			setValues();
			scrollView.scrollTo(0, 0);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// 左右滑动切换上一条/下一条
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		PrintLog.printError(TAG, "执行滑动操作。。。");
		if(!CommonUtils.isNetOk(mActivity)) {
			Toast.makeText(mActivity,R.string.net_no_tip, Toast.LENGTH_SHORT).show();
			return true;
		}
		if (e1.getX()-e2.getX()>FLING_MIN_DISTANCE//移动距离符合条件
				&& Math.abs(velocityX)>FLING_MIN_VELOCITY//滑动速度符合条件
				){
			PrintLog.printError("执行滑动操作","向右滑动。。。。");
			rightClick();
		}
		if (e2.getX()-e1.getX()>FLING_MIN_DISTANCE//移动距离符合条件
				&& Math.abs(velocityX)>FLING_MIN_VELOCITY//滑动速度符合条件
				){
			leftClick();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Returns what the detector reports. With onDown, onScroll and onFling returning false outside
	 * the offline case, the WebView still handles these touches itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mygesture.onTouchEvent(event);
	}

	@Override
	public void onDestroy() {
		// Hides the activity-level share button that findViews made visible, so other screens do
		// not show it.
		super.onDestroy();
		shareImageView.setVisibility(View.GONE);
	}


}
