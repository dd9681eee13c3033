/*
 * Displays a book one chapter at a time. It reads the book id and name from the launching intent
 * and requests the chapter list. It then loads the current chapter's paragraphs from a
 * SharedPreferences cache or from the server, joins them and hands the text to BookPageFactory,
 * which paints pages onto bitmaps shown by a PageWidget. Touches on the widget turn pages, and
 * passing the first or last page moves order down or up and reloads through getContent. A bottom
 * popup built by initAlertView offers font size, day/night background, the catalog, bookmarking
 * and exit, and keeps the theme and font in preferences.
 */
package com.torreren.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.BookAdapter;
import com.torreren.pojos.BookContent;
import com.torreren.pojos.BookParagraph;
import com.torreren.pojos.CustomerBookMark;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.BookPageFactory;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.PageWidget;
import com.torreren.utils.PrintLog;
import com.torreren.utils.TorrerenUtils;
import com.torreren.utils.SelectPicPopupWindow;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.weibo.util.JsonParseToMap;
import com.pelredex.dyst.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线阅读
 */
@SuppressLint("WrongCall")
public class BookActivity extends Activity {

	private static final String TAG = BookActivity.class.getSimpleName();
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	private static boolean MENUSHOW = false;
	
	// 主题列表 白天/夜晚
	private ImageView btn_pick_baitian;
	private ImageView btn_pick_yewan;
	// 书签 目录
	private ImageView btn_pick_mulu;
	// 字体
	private ImageView btn_pick_small;
	private ImageView btn_pick_big;
	// 书头信息
	private TextView titleShow;
	private ImageView alert_dialog_save;
	private ImageView alert_dialog_back;
	private View bottomAlertView;
	
	/**
	 * Start position of the current page, captured by addBookMark and sent by the SAVEMARK
	 * handler.
	 */
	int curPostion;
	// 上下菜单
	private SelectPicPopupWindow menuWindow;
	private PageWidget mPageWidget;
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	private Canvas mCurPageCanvas, mNextPageCanvas;
	/**
	 * Created on the first setBookContent call and then reused for every later chapter, so font
	 * and background settings carry over.
	 */
	private BookPageFactory pagefactory;
	Context mContext;
	Cursor mCursor;
	private LinearLayout parentView;
	private SharedPreferences preference;
	
	private Bitmap bgBitmap;

	private TextView bookAlert;
	
	private String bookId;
	private String bookName;
	/**
	 * Chapter order as a string, used in requests, cache keys and list lookups; null until the
	 * intent or the first chapter-list entry supplies it.
	 */
	private String order = null;
	/**
	 * Current chapter text with paragraphs joined by newlines; menu actions act only when it is
	 * longer than 10 characters, which also guarantees pagefactory exists.
	 */
	private String bookcon = "";
	/**
	 * These three get the defaults "-2", "0" and "0" in initUI when the intent omits them or
	 * passes empty strings; curOffset is sent with bookmarks.
	 */
	private String curBookOrders;  
	private String curOffset;
	private String curBookIndex;
	private List<BookAdapter> listMulu;
	/**
	 * When true, the next chapter opens on its last page; backward turns set it and forward turns
	 * clear it.
	 */
	private Boolean loadLastPre = false;
	/**
	 * True when any chapter has order "0"; then order indexes listMulu directly, otherwise it is
	 * off by one (order 1 is index 0).
	 */
	private Boolean isXuYan = false;
	// 首次进入没有点击目录菜单
	private Boolean isFirstReading = true;
	// 从目录点击进入
	private Boolean isMuluReading = false;
	
	/**
	 * Set at the end of onCreate and cleared on both exit paths after finish().
	 */
	public static BookActivity bookActivityInstance = null;
	
	private int w, h;
	/**
	 * Sent as arg1 of the SAVEMARK message.
	 */
	private int whichSize = 6;
	final String[] font = { "20", "24", "26","30","32", "36", "40","46","50", "56", "60","66","70"};
	/**
	 * Current text size; initAlertView overwrites it from the "fonts" preference (default 40), and
	 * the font buttons move it in steps of 2.
	 */
	int fonts=40 ;
	
	
	private BookAdapter obj;
	/**
	 * Null makes getContent request from byte "0"; opening the catalog resets it to null.
	 */
	private String beginByte = null;
	private BookContent bookcontent;
	private String zhangjie;
    
	/**
	 * Holds the intent's "mark" extra; when non-null, setBookContent jumps to the saved read
	 * position and then clears it, so only the first chapter load uses it.
	 */
	private String bookmark;

	/**
	 * What codes handled by mhHandler.
	 */
	public static final int OPENMARK = 0x0000000;
	public static final int SAVEMARK = 0x0000001;
	public static final int TEXTSET = 0x0000002;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.book);
		
		bookAlert = (TextView) findViewById(R.id.book_alert);
		// initUI must run before getAdapter because the chapter-list request uses bookId from the
		// intent.
		initUI();
		// Starts the asynchronous chain: listeners receives the chapter list and then calls
		// getContent.
		getAdapter();
		parentView = (LinearLayout) findViewById(R.id.main_id);
		Display display = getWindowManager().getDefaultDisplay();
		w = display.getWidth();
		h = display.getHeight();
		// 及时调用Bitmap.recycle()，回收位图
		mCurPageBitmap =  Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);		
		// Both fields now refer to one Bitmap object, so the two canvases made in setBookContent
		// draw into the same pixels.
		mNextPageBitmap = mCurPageBitmap;
		
		// Set last in onCreate; both exit paths finish this activity and then clear this reference.
		bookActivityInstance = BookActivity.this;
	}
	
	/**
	 * 获取章节目录
	 */
	private void getAdapter() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("bookId", bookId);
		map.put("cls", "Chapter_list");
		Class c = BookAdapter.class;
		String[] attrStrings = new String[] { "chapterId", "chapterName", "contentName", "orders" };
		DataLoadAsyncTask<BookAdapter> task = new DataLoadAsyncTask<BookAdapter>(this, map, c, attrStrings, listeners);
		task.setPageType("liveVideo");
		task.execute();
	}

	// 异步操作之数据请求
	DataLoadAsyncTask.OnDataLoadedSuccessListener<BookAdapter> listeners = new DataLoadAsyncTask.OnDataLoadedSuccessListener<BookAdapter>() {

		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<BookAdapter> result) {

			// Proceeds only on result code 100 with a non-empty set; otherwise no content request
			// is made and the screen stays as laid out.
			if ((result.getResult() == 100) && (result.getResultSet() != null && result.getResultSet().size() > 0)) {
				listMulu = new ArrayList<BookAdapter>();
				for (int i = 0; i < result.getResultSet().size(); i++) {
					// 选择当前展示的信息
					obj = result.getResultSet().get(i);
					// One entry with order "0" marks the book as having a preface, which changes
					// how order maps to list indexes throughout.
					if (obj.getOrders().equals("0")) {
						isXuYan = true;
					}
					listMulu.add(obj);
				}
			} else {
				return;
			}
			getContent();
		}
	};

	/**
	 * 获取章节内容
	 */
	private void getContent() {
		// The loading text stays visible until setBookContent hides it, or until it is replaced by
		// the failure message.
		bookAlert.setVisibility(View.VISIBLE);
		
		// Cleared so the new chapter's paragraphs are not appended to the previous chapter's text.
		bookcon = "";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("bookId", bookId);
		map.put("cls", "Chapter_content");
		map.put("step", 100000);
		if (beginByte == null) {
			map.put("beginByte", "0");
		} else {
			map.put("beginByte", beginByte);
		}
		// With no order from the intent, the first listed chapter is used.
		if (order == null) {
            order = listMulu.get(0).getOrders();
    			map.put("orders", order);
        } else {
            map.put("orders", order);
        }
        // Integer.parseInt throws NumberFormatException if order is not numeric.
        if(isXuYan && Integer.parseInt(order)==0){
			bookAlert.setText("正在加载序言");
        }else {
        	bookAlert.setText("正在加载第"+order+"章");
        }
		// 服务器接口取缓存
		String bookContent = SharedPreUtils.getPreStringInfo(BookActivity.this, "bookContent/"+ bookId+"/"+bookName+"/"+order);
		if (bookContent != null && bookContent.length()>10) {
			PrintLog.printError(TAG, "从缓存中读取");
			setBookContent(bookContent);
		} else {
			Class c = BookContent.class;
			String[] attrStrings = new String[] { "totalBytes", "readWods"};
			// The server result arrives in listener, which displays the text and then caches it.
			DataLoadAsyncTask<BookContent> task = new DataLoadAsyncTask<BookContent>(this, map, c, attrStrings, listener);
			task.setPageType("bookContent");
			task.execute();
			PrintLog.printError(TAG, "从接口中读取");
		}

	}

	/**
	 * put data into text view
	 * @param bookContent
	 */
	private void setBookContent(String bookContent){
		// These locals shadow the w and h fields.
		Display display = getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		System.out.println(w +"\t"+h);
		// Rebuilds the popup view and reloads the theme and font preferences on every chapter
		// load.
		initAlertView();
		if(pagefactory==null){
			pagefactory = new BookPageFactory(w, h);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
		}
		mContext = BookActivity.this;
		try {
			String abc = bookContent;
			// A parse failure or any later exception lands in the catch below, which shows the
			// load-failure text.
			List<BookParagraph> list = JsonParseToMap.getListParagraph(abc);
			// Paragraphs "A" and "B" produce "A\nB": a newline goes before every paragraph except
			// the first.
			for (int i = 0; i < list.size(); i++) {
				if (i == 0) {
					bookcon += list.get(i).getData();
				} else {
					bookcon += "\n" + list.get(i).getData();
				}
			}
			
			bookAlert.setVisibility(View.GONE);
			// 提示节
			if(isXuYan){
				// With a preface, order 0 maps to listMulu[0]; without one, order 1 maps to
				// listMulu[0]. An index out of range falls into the catch.
				zhangjie = listMulu.get(Integer.parseInt(order)).getChapterName()+"  "+ listMulu.get(Integer.parseInt(order)).getContentName();
			} else {
				zhangjie = listMulu.get(Integer.parseInt(order)-1).getChapterName()+"  "+ listMulu.get(Integer.parseInt(order)-1).getContentName();
			}
			
			// Canvases are created once and stay bound to the bitmaps allocated in onCreate.
			if(mCurPageCanvas==null){
				mCurPageCanvas = new Canvas(mCurPageBitmap);
			}
			if(mNextPageCanvas==null){
				mNextPageCanvas = new Canvas(mNextPageBitmap);
			} 
			pagefactory.setFileName(bookName);
			if(mPageWidget!=null){
				parentView.removeView(mPageWidget);
			}
			// A new PageWidget becomes the whole content view for each chapter load.
			mPageWidget = new PageWidget(this, w, h);
			setContentView(mPageWidget);
			pagefactory.openbook(bookcon); // 加载数据
			// 从后一章翻回时定位到最后一页
			if (loadLastPre) {
				pagefactory.setBeginPos(pagefactory.getLastPageBufBegin());
			}
			
			if(bookmark!=null){
				// The read position key "<bookId>/<bookName>/<order>" has no "bookContent/"
				// prefix, so it is separate from the text cache.
				int hasReadCount = SharedPreUtils.getPreIntInfo(mContext, bookId+"/"+bookName+"/"+order);
				pagefactory.setBeginPos(hasReadCount);
				bookmark = null;
			}

			// Applies the stored size and repaints from the current page start.
			setFontSize(fonts);
			try {
				// performClick runs itemsOnClick, which sets the background and text colour and
				// rewrites the "bookbg" preference.
				String str = preference.getString("bookbg", "baitian");
				if (str.endsWith("baitian")) {					
					btn_pick_baitian.performClick();
				} else {
					btn_pick_yewan.performClick();
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("==========file not found======");
			}
			pagefactory.getBufLen();
			pagefactory.onDraw(mCurPageCanvas);

			mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
			// Page turning and menu opening both start on ACTION_DOWN; the event is then passed to
			// doTouchEvent to drive the animation.
			mPageWidget.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					boolean ret = false;
					if (v == mPageWidget) {
						if (e.getAction() == MotionEvent.ACTION_DOWN) {
							// The corner computed from the touch point decides the branch:
							// DragToRight 0 turns back, 1 opens the menu, anything else turns
							// forward.
							mPageWidget.calcCornerXY(e.getX(), e.getY());						
							if (mPageWidget.DragToRight() == 0) {
								try {
									pagefactory.prePage();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								// Going back past the first page loads the earlier chapter if one
								// exists. Without a preface, order "3" becomes "2", and
								// loadLastPre makes chapter 2 open on its last page.
								if (pagefactory.isfirstPage()) {
									if(isXuYan && Integer.parseInt(order)>0) {
										// 加载上一章时  坐标需获取最后一页
										order = (Integer.parseInt(order)-1)+"";
										loadLastPre = true;
										getContent();
										ToaskShow.showToast(mContext, getResources().getString(R.string.book_load_pre_section), 0);
										return ret;
									} else if(!isXuYan && Integer.parseInt(order)>1){
										// 加载上一章时  坐标需获取最后一页
										loadLastPre = true;
										order = (Integer.parseInt(order)-1)+"";
										getContent();
										ToaskShow.showToast(mContext, getResources().getString(R.string.book_load_pre_section), 0);
										return ret;
									}
									// At the first chapter there is nothing earlier, so only a
									// toast is shown.
									ToaskShow.showToast(mContext, getResources().getString(R.string.book_first_page), 0);
									return ret;
								}
								// Stops any running curl before both canvases are repainted with
								// the new page.
								mPageWidget.abortAnimation();
								pagefactory.onDraw(mCurPageCanvas);
								
								pagefactory.onDraw(mNextPageCanvas);
								
								loadLastPre = true;
							} else if(mPageWidget.DragToRight() == 1){
								// Any open popup is dismissed first so that only one menu is shown
								// at a time.
								dismissPopupWindow();
								menuWindow = new SelectPicPopupWindow(bottomAlertView);
								menuWindow.showAtLocation(parentView, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
								return ret;
							} else{
								// A forward turn clears loadLastPre so the next chapter opens at
								// its start.
								loadLastPre = false;
								try {
									pagefactory.nextPage();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								
								if (pagefactory.islastPage()) {
									//加载下一章
									if(Integer.parseInt(order)>=(isXuYan ? listMulu.size()-1 : listMulu.size())){
										ToaskShow.showToast(mContext, getResources().getString(R.string.book_last_page), 0);
										return ret;
									} else if(TorrerenUtils.isNetworkConnected(mContext)){
										order = (Integer.parseInt(order)+1)+"";
										getContent();
										ToaskShow.showToast(mContext, "加载下一章", 0);
										return ret;
									} else {
										Toast.makeText(BookActivity.this, getResources().getString(R.string.net_no_tip), Toast.LENGTH_SHORT).show();
										return ret;
									}
								}
								mPageWidget.abortAnimation();
								// Recomputes the corner after aborting the animation, before the
								// new page bitmaps are set.
								mPageWidget.calcCornerXY(e.getX(), e.getY());							
								pagefactory.onDraw(mCurPageCanvas);
								pagefactory.onDraw(mNextPageCanvas);
							}
							mPageWidget.setBitmaps(mCurPageBitmap,
									mNextPageBitmap);
						}
						ret = mPageWidget.doTouchEvent(e);
						return ret;
					} 
					// Touches on any other view are not consumed.
					return false;
				}
			});
			
			//首次进入书籍 模拟点击屏幕中间弹出菜单
			Display display2 = getWindowManager().getDefaultDisplay();
			int w2 = display2.getWidth();
			int h2 = display2.getHeight();
			// Only on a first entry (not from the catalog or a bookmark), a synthetic ACTION_DOWN
			// at the screen centre goes through the listener above. The flag is then cleared so
			// later chapter loads skip it.
			if(mPageWidget!=null && isFirstReading){
				mPageWidget.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				        MotionEvent.ACTION_DOWN, w2/2, h2/2, 0));

				isFirstReading=false;
			}
			return;
		} catch (Exception e) {
			// On failure, tapping the message opens the bottom menu so the reader can still use
			// the catalog or leave.
			bookAlert.setVisibility(View.VISIBLE);
			bookAlert.setText(getResources().getString(R.string.book_data_load_fail));
			bookAlert.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menuWindow = new SelectPicPopupWindow(bottomAlertView);
					menuWindow.showAtLocation(parentView, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
		}
	}

	//异步操作之数据请求
	DataLoadAsyncTask.OnDataLoadedSuccessListener<BookContent> listener = new DataLoadAsyncTask.OnDataLoadedSuccessListener<BookContent>() {

		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<BookContent> result) {

			// Same acceptance rule as the chapter list; on any other result the loading text stays
			// visible.
			if ((result.getResult() == 100) && (result.getResultSet() != null && result.getResultSet().size() > 0)) {
				// 选择当前展示的信息
				bookcontent = result.getResultSet().get(0);
				setBookContent(bookcontent.getReadWods());
				// Cached under the order current when the callback runs, after the text has
				// already been shown.
				SharedPreUtils.setStringToPre(mContext, "bookContent/"+ bookId+"/"+bookName+"/"+order, bookcontent.getReadWods());
			} else {
				return;
			}
			
		}
	};
	
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			// Shrinking is allowed while fonts >= 20, so 20 steps to 18 and then the minimum toast
			// appears.
			case R.id.btn_pick_small:
				if(bookcon!=null && bookcon.length()>10) {
					if(fonts >= 20){
						fonts-=2;
						setFontSize(fonts);
					} else {
						Toast.makeText(BookActivity.this, getResources().getString(R.string.book_min_text_size), 1000).show();
					}
				}
				break;
			case R.id.btn_pick_big:
				if(bookcon!=null && bookcon.length()>10) {
					// Growing is allowed while fonts <= 60, so 60 steps to 62, the largest size
					// reachable.
					if(fonts <= 60){
						fonts+=2;
						setFontSize(fonts);
					} else {
						Toast.makeText(BookActivity.this, getResources().getString(R.string.book_max_text_size), 1000).show();
					}
				}
				break;
			case R.id.btn_pick_mulu:
				// The catalog opens only with a network connection and receives the book, current
				// order and font size.
				if(TorrerenUtils.isNetworkConnected(mContext)){
				// 目录信息
				intent = new Intent(BookActivity.this, MuluActivity.class);
				intent.putExtra("bookId", bookId);
				intent.putExtra("bookName", bookName);
				intent.putExtra("order", order);
				intent.putExtra("fonts", fonts);
				startActivity(intent);
				beginByte=null;
				} else {
					Toast.makeText(BookActivity.this, getResources().getString(R.string.net_no_net), 1000).show();
				}
				break;
			case R.id.btn_pick_baitian: {
				// order() saves "baitian" and swaps the button images; the page is then redrawn
				// with the day background and text colour 0.
				order();
				if(bookcon!=null && bookcon.length()>10) {
					pagefactory.setBgBitmap(CommonUtils.readBitMap(BookActivity.this,R.drawable.bg_yuedu_day,w,h));
					
					pagefactory.setTextcolor(0);
					
					setContentView(mPageWidget);
					pagefactory.onDraw(mNextPageCanvas);
					mPageWidget.setBitmaps(mNextPageBitmap, mNextPageBitmap);
					mPageWidget.invalidate();
					
				}
				break;
			}
			case R.id.btn_pick_yewan: {
				// black() saves "yewan"; the page is then redrawn with the night background and
				// text colour 1.
				black();
				if(bookcon!=null && bookcon.length()>10) {
					pagefactory.setBgBitmap(CommonUtils.readBitMap(BookActivity.this,R.drawable.bg_yuedu_night,w,h));
					pagefactory.setTextcolor(1);
					
					setContentView(mPageWidget);
					pagefactory.onDraw(mNextPageCanvas);
					mPageWidget.setBitmaps(mNextPageBitmap, mNextPageBitmap);
					mPageWidget.invalidate();
				}
				break;
			}
			case R.id.alert_dialog_save: {
				// Bookmarks are allowed only once chapter text has loaded.
				if(bookcon!=null && bookcon.length()>10) {
					addBookMark();
				}
				break;
			}
			// Releases the page and background bitmaps, finishes, and clears the static instance.
			case R.id.alert_dialog_back: {
				if (mCurPageBitmap != null) {
					mCurPageBitmap.recycle();
					mCurPageBitmap = null;
				}

				if (mNextPageBitmap != null) {
					mNextPageBitmap.recycle();
					mNextPageBitmap = null;
				}
				
				if (bgBitmap != null) {
					bgBitmap.recycle();
					bgBitmap = null;
				}
				
				if(mPageWidget!=null){
					mPageWidget.destoryBGResource();
				}
				
				if(pagefactory!=null){
					pagefactory.destoryBGResource();
				}
				
				finish();
				BookActivity.bookActivityInstance = null;
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Copies the launch parameters from the intent into fields; it must run before any request is
	 * built.
	 */
	private void initUI() {
		Intent intent = getIntent();
		bookId = intent.getStringExtra("bookId");
		bookName = intent.getStringExtra("bookName");
		
		//目录点击
		String muluClick = intent.getStringExtra("muluClick");
		// A launch from the catalog or from a bookmark turns off the first-entry menu prompt.
		if(muluClick!=null && "1".endsWith(muluClick)){
			isFirstReading = false;
			isMuluReading = true;
		}
		//书签点击
		String mark = intent.getStringExtra("mark");
		if(mark !=null && "bookmark".equals(mark)){
			isFirstReading = false;
		}

		parentView = (LinearLayout) findViewById(R.id.main_id);
		// A null order here is resolved to the first chapter in getContent.
		order = intent.getStringExtra("order");
		bookmark = intent.getStringExtra("mark");
	  	curBookOrders = intent.getStringExtra("curBookOrders");
	  	if(curBookOrders==null || "".equals(curBookOrders)) {
	  		curBookOrders = "-2";
	  	}
	  	curBookIndex =  intent.getStringExtra("curBookIndex");
		if(curBookIndex==null || "".equals(curBookIndex)) {
			curBookIndex = "0";
	  	}
	  	curOffset = intent.getStringExtra("curOffset");
		if(curOffset==null || "".equals(curOffset)) {
			curOffset = "0";
	  	}
	}
	
	/**
	 * Builds the popup's view and wires every button to itemsOnClick; the "popupWindow"
	 * preferences give "bookbg" (default "baitian") and "fonts" (stored as a long, default 40).
	 */
	public void initAlertView() {
		bottomAlertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_dialog, null);
		preference = getSharedPreferences("popupWindow", Activity.MODE_PRIVATE);
		String str = preference.getString("bookbg", "baitian");
		fonts=(int)preference.getLong("fonts", 40);
		titleShow = (TextView)bottomAlertView.findViewById(R.id.alert_dialog_title);
		titleShow.setText(bookName);
		btn_pick_big = (ImageView) bottomAlertView.findViewById(R.id.btn_pick_big);
		btn_pick_small = (ImageView) bottomAlertView.findViewById(R.id.btn_pick_small);
		btn_pick_mulu = (ImageView) bottomAlertView.findViewById(R.id.btn_pick_mulu);
		btn_pick_baitian = (ImageView) bottomAlertView.findViewById(R.id.btn_pick_baitian);
		btn_pick_yewan = (ImageView) bottomAlertView.findViewById(R.id.btn_pick_yewan);
		alert_dialog_save = (ImageView) bottomAlertView.findViewById(R.id.alert_dialog_save);
		alert_dialog_back = (ImageView) bottomAlertView.findViewById(R.id.alert_dialog_back);

		// Uses an exact match here, while setBookContent tests endsWith on the same value.
		if (str.equals("baitian")) {
			btn_pick_baitian.setImageResource(R.drawable.zdldup);
			btn_pick_yewan.setImageResource(R.drawable.jxlddown);
		} else {
			btn_pick_baitian.setImageResource(R.drawable.zdlddown);
			btn_pick_yewan.setImageResource(R.drawable.jxldup);
		}
		
		// 设置按钮监听
		btn_pick_big.setOnClickListener(itemsOnClick);
		btn_pick_small.setOnClickListener(itemsOnClick);
		btn_pick_mulu.setOnClickListener(itemsOnClick);
		btn_pick_yewan.setOnClickListener(itemsOnClick);
		btn_pick_baitian.setOnClickListener(itemsOnClick);
		alert_dialog_save.setOnClickListener(itemsOnClick);
		alert_dialog_back.setOnClickListener(itemsOnClick);
	}

	/**
	 * Marks the day theme in the popup and commits "bookbg" synchronously before the caller
	 * repaints.
	 */
	public void order() {		
		btn_pick_baitian.setImageResource(R.drawable.zdldup);
		btn_pick_yewan.setImageResource(R.drawable.jxlddown);
		
		SharedPreferences.Editor ed = preference.edit();
		ed.putString("bookbg", "baitian");
		ed.commit();
	}

	/**
	 * Marks the night theme in the popup and commits "bookbg" = "yewan".
	 */
	public void black() {
		btn_pick_baitian.setImageResource(R.drawable.zdlddown);
		btn_pick_yewan.setImageResource(R.drawable.jxldup);
	
		SharedPreferences.Editor ed = preference.edit();
		ed.putString("bookbg", "yewan");
		ed.commit();
	}
	
	/**
	 * Relayouts from the current page start at the new size: setBeginPos rewinds, nextPage lays
	 * the page out, and onDraw paints it. The saved value comes from the fonts field; every caller
	 * shown passes fonts.
	 */
	private void setFontSize(int size){
		pagefactory.setFontSize(size);
		int pos = pagefactory.getCurPostionBeg();
		pagefactory.setBeginPos(pos);
		try {
			pagefactory.nextPage();
		} catch (IOException e) {
			e.printStackTrace();
		}
		setContentView(mPageWidget);
		pagefactory.onDraw(mNextPageCanvas);
		mPageWidget.setBitmaps(mNextPageBitmap, mNextPageBitmap);
		mPageWidget.invalidate();
		
		SharedPreferences.Editor ed = preference.edit();
		ed.putLong("fonts", fonts);
		ed.commit();
	}
	/**
	 * Back runs the same cleanup as the menu's back button; the method returns false for every
	 * key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCurPageBitmap != null) {
				mCurPageBitmap.recycle();
				mCurPageBitmap = null;
			}

			if (mNextPageBitmap != null) {
				mNextPageBitmap.recycle();
				mNextPageBitmap = null;
			}

			if (bgBitmap != null) {
				bgBitmap.recycle();
				bgBitmap = null;
			}

			if(mPageWidget!=null){
				mPageWidget.destoryBGResource();
			}

			if(pagefactory!=null){
				pagefactory.destoryBGResource();
			}
			
			finish();
			BookActivity.bookActivityInstance = null;
		}
		return false;
	}
	
	/**
	 * Requires a logged-in user through BaseActivity's static instance; the current page start is
	 * stored in curPostion before SAVEMARK is posted.
	 */
	public void addBookMark(){
		if(BaseActivity.BaseActivityInstanse.isLogined()){
			ToaskShow.showToast(BookActivity.this, getResources().getString(R.string.book_mark_add), 1000);
			Message msg = new Message();
			msg.what = SAVEMARK;
			
			msg.arg1 = whichSize;
			curPostion = pagefactory.getCurPostionBeg();
			msg.arg2 = curPostion;
			mhHandler.sendMessage(msg);
		} else {
			ToaskShow.showToast(mContext, getResources().getString(R.string.book_login), 0);
		}
		
	}
	/**
	 * Created on the UI thread, so messages are handled there and may touch the views and
	 * pagefactory.
	 */
	Handler mhHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reads the last cursor row, column 2 as the position and column 1 as data, then jumps
			// there and redraws.
			case OPENMARK:
				if (mCursor.getCount() > 0) {
					mCursor.moveToPosition(mCursor.getCount() - 1);
					String pos = mCursor.getString(2);
					String data = mCursor.getString(1);
					pagefactory.setBeginPos(Integer.valueOf(pos));
					setFontSize(fonts);
					try {
						pagefactory.prePage();
					} catch (IOException e) {
						e.printStackTrace();
					}
					pagefactory.onDraw(mNextPageCanvas);
					mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
					mPageWidget.invalidate();
				}
				break;
			// Sends a BookMark_add request with curPostion, curOffset and order; its success
			// callback does nothing, and exceptions are only printed.
			case SAVEMARK:
				try {
					PrintLog.printError(TAG, "=== order："+order+" postion :"+msg.arg2);
					PrintLog.printError(TAG, "添加书签  保存到服务器");
					Map<String, Object> map = new HashMap<String, Object>();
					//添加书签
					map.put("cls", "BookMark_add");
					map.put("bookId", bookId);
					map.put("position", curPostion);
					map.put("offSet", curOffset);
					map.put("chapterIndex", order);
					DataLoadAsyncTask<CustomerBookMark> task = new DataLoadAsyncTask<CustomerBookMark>(mContext, 
							map, CustomerBookMark.class, new String[]{"customerBookMarkId"}, 
							new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerBookMark>() {

								@Override
								public void onDataLoadedSuccess(ResultSetsUtils<CustomerBookMark> result) {
								}
					});
					task.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Changes the background by arg1 and repaints; postInvalidate is used so the redraw is
			// scheduled on the view's thread.
			case TEXTSET: {
				pagefactory.changBackGround(msg.arg1);
				pagefactory.onDraw(mCurPageCanvas);
				mPageWidget.postInvalidate();
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onPause() {
		// The popup is closed before pausing.
		dismissPopupWindow();
		super.onPause();
	}
	
	/**
	 * Exceptions from dismiss are swallowed, and the reference is cleared either way, so a later
	 * show builds a fresh window.
	 */
	private void dismissPopupWindow(){
		if(menuWindow!=null){
		  try {
			menuWindow.dismiss();
		} catch (Exception e) {
			
		}
		  menuWindow = null;
		}
	}
}
