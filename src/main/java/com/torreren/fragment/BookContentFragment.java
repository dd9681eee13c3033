/*
 * Shows one book's detail page: the cover, title, author, publisher and description, with buttons
 * to comment, share, collect and read. onCreateView inflates the layout once and keeps it in root,
 * then setValues starts an async "Book_view" request. Only the success callback stores book and
 * calls setListener, because every listener reads the loaded book. Two tabs share the
 * book_content_details layout: child 0 stays fixed and slot 1 holds the CommentView while the
 * comments tab is shown. The comment overlay hides the tag bar and details, and the back key or
 * the overlay's close button shows them again.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.activity.BookActivity;
import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.CollectionButtonOnClickListener;
import com.torreren.listeners.CommentListener;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.netutils.CustomerVisitService;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.Book;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.PrintLog;
import com.torreren.utils.ToaskShow;
import com.torreren.views.CommentView;
import com.torreren.views.CustomerCommentView;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookContentFragment extends BaseFragment {
	/**
	 * bookId comes from the arguments and must be numeric, because Integer.parseInt(bookId) runs
	 * when the listeners are built and when comments load; fromPage is optional and is sent only
	 * when non-null.
	 */
	private String bookId, fromPage;
	/**
	 * Rebuilt in setListener with the comment overlay, tag bar and details layout, and handed to
	 * the share listener so it can switch those views.
	 */
	List<View> list;// 图层容器
	public static final String KEY_BOOK_ID = "bookId";
	/**
	 * Kept across onCreateView calls so the loaded page is reused instead of inflated and fetched
	 * again.
	 */
	private ViewGroup root;
	private ImageView bookImage, collectButton, commentButton, shareButton;
	private TextView bookName, bookAuthor, publisher, desContent, readButton;
	private Book book;
	private CommentView commentView;
	/**
	 * Sent to the collection listener; -1 means the book is not in the user's collection.
	 */
	private int customerCollectionId;// 收藏id
	/**
	 * 0 is the description tab and 1 is the comments tab; the tab handlers do nothing when the tab
	 * is already selected.
	 */
	private int currentTab = 0;
	private CustomerCommentView commentLayout;
	private BaseActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		// The host must be a BaseActivity, or this cast throws ClassCastException.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.bookcontent,
					container, false);
			// The dialog stays up until the load callback hides it.
			mActivity.showLoadingDialog(true, root);
			bookId = getArguments().getString(KEY_BOOK_ID);
			// 设置来源渠道
			fromPage = getArguments().getString("from");
			((TextView) root.findViewById(R.id.left_relativeTag)).setText("内容简介");
			mActivity.setTittle("");
			findViews();
			setValues();
		} else {
			// A reused root may still be attached to its old container, and a view can have only
			// one parent, so that parent's children are all removed first.
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
		// Runs on every creation and resume, because the header belongs to the activity and other
		// screens change it.
		refreshUI();
		return root;
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUI();
	}

	@Override
	public void onDestroy() {
		// The share button is part of the activity, not root, so it would stay visible after this
		// fragment is gone.
		shareButton.setVisibility(View.GONE);
		super.onDestroy();
	}

	/**
	 * Sets up the activity's shared header for this page: logo, recent view, search and sort bar
	 * hidden, back button shown, title size 20.
	 */
	private void refreshUI() {
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.setShowHeader(true);
		mActivity.setTittleTextSize(20);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		mActivity.setHideBackButton(false);
		mActivity.showMenu(true);
		mActivity.getCommonListTitle().setVisibility(View.GONE);
		mActivity.showMenu(false);
	}

	private void findViews() {
		list = new ArrayList<View>();
		bookImage = (ImageView) root.findViewById(R.id.bookContent_bookImg);
		bookName = (TextView) root.findViewById(R.id.bookContent_bookTitle);
		bookAuthor = (TextView) root.findViewById(R.id.bookContent_author);
		publisher = (TextView) root.findViewById(R.id.bookContent_press);
		readButton = (TextView) root.findViewById(R.id.bookContent_read);
		collectButton = (ImageView) root
				.findViewById(R.id.bookContent_selectButton);
		// Found in the activity's view tree rather than root; it is made visible here and hidden
		// again in onDestroy.
		shareButton = (ImageView) mActivity
				.findViewById(R.id.detail_share_button);
		commentButton = (ImageView) root
				.findViewById(R.id.bookContent_commentButton);
		desContent = (TextView) root.findViewById(R.id.book_description);
		commentLayout = (CustomerCommentView) root
				.findViewById(R.id.book_commentView);
		shareButton.setVisibility(View.VISIBLE);
	}

	private void setValues() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Book_view");
			map.put(KEY_BOOK_ID, bookId);
			if (fromPage != null) {
				map.put("from", fromPage);
			}
			// Names of the response fields to read into each Book.
			String[] attrStrings = { KEY_BOOK_ID, "bookName",
					"subtitle", "bookImg", "author",
					"belongType", "belongTypeName",
					"publisher", "description",
					"customerCollectionId" };
			DataLoadAsyncTask<Book> task = new DataLoadAsyncTask<Book>(
					mActivity, map, Book.class, attrStrings, "bookActivity",
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Book>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<Book> result) {
							// 100 is the success code; any other code only closes the loading
							// dialog.
							if (100 == result.getResult()) {
								mActivity.showLoadingDialog(false, root);
								if (result.getResultSet() != null
										&& result.getResultSet().size() > 0) {
									// The answer may arrive after the fragment is gone; the dialog
									// is already closed at this point, so returning here leaves no
									// spinner.
									if (!isAlive) {
										return;
									}
									book = result.getResultSet().get(0);
									mActivity.setTittle(book
											.getBelongTypeName());
									bookName.setText(book.getBookName());
									bookAuthor.setText("作者："
											+ book.getAuthor());
									publisher.setText("出版社："
											+ book.getPublisher());
									// bookImg is a relative path joined to a fixed image host
									// prefix.
									String url = "http://img.example/"+book.getBookImg();
									ApplicationHelper.fb.display(bookImage, url);
									
									String description = book
											.getDescription();
									if (description == null
											|| "".equals(description)) {
										description = "暂时还没有该图书的介绍！";
									}
									// The leading full-width space indents the first line of the
									// description.
									desContent.setText("　　" + description);
									desContent.setVisibility(View.VISIBLE);
									customerCollectionId = book
											.getCustomerCollectionId();
									// The "collected" icon is shown only for a logged-in user with
									// a real collection id; otherwise the layout's default icon
									// stays.
									if (mActivity.isLogined()
											&& customerCollectionId != -1) {
										collectButton
												.setImageResource(R.drawable.bt_gbxq_yishoucang);
									}
									// Wired only here, after book is set, since the listeners read
									// book's fields.
									setListener();
								} else {
									ToaskShow.showToast(mActivity, getResources()
											.getString(R.string.data_is_null),
											0);
								}
							} else {
								mActivity.showLoadingDialog(false, root);
							}
						}
					});
			task.execute();
		} catch (Exception e) {
			// Errors from building or starting the task are only logged.
			DebugLog.printError(TAG, "加载图书详情页异常" + e.getMessage());
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open comment overlay, shows the tag bar and details again and
		// consumes the key; otherwise the base class decides.
		boolean isFinish = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& commentLayout.getVisibility() == View.VISIBLE) {
			commentLayout.setVisibility(View.GONE);
			root.findViewById(R.id.book_tag).setVisibility(View.VISIBLE);
			root.findViewById(R.id.book_content_details).setVisibility(
					View.VISIBLE);
			isFinish = true;
		} else {
			isFinish = super.onKeyDown(keyCode, event);
		}
		return isFinish;
	}

	private void setListener() {
		// 评论按钮监听
		commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断用户是否登录
				if (mActivity.isLogined(true)) {// 用户已经登录

					// 弹出评论
					commentLayout.content.setHint("请输入点评内容！");
					InputMethodManager inputManager = (InputMethodManager) mActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Toggling with these flags shows the keyboard when it is hidden, ready for
					// typing.
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					root.findViewById(R.id.book_tag).setVisibility(View.GONE);
					root.findViewById(R.id.book_content_details)
							.setVisibility(View.GONE);
					commentLayout.setVisibility(View.VISIBLE);
					// A local list that shadows the field; it also holds commentView so the
					// CommentListener can work with the comment list.
					List<View> list = new ArrayList<View>();
					list.add(commentLayout);
					list.add(commentView);
					list.add(root.findViewById(R.id.book_tag));
					list.add(root.findViewById(R.id.book_content_details));
					// 提交评论button监听
					commentLayout.commitView.setOnClickListener(new CommentListener(mActivity,"book",
							bookId + "", list, 1));
					// 关闭评论button监听
					commentLayout.closeButton.setOnClickListener(new CommentListener(mActivity,"book",
							bookId + "", list, 0));
				}

			}
		});
		list = new ArrayList<View>();
		list.add(commentLayout);
		list.add(root.findViewById(R.id.book_tag));
		list.add(root.findViewById(R.id.book_content_details));
		shareButton.setOnClickListener(new ShareButtonOnClickListener(mActivity,"book", book, false,
				list));
		// 收藏按钮监听
		collectButton.setOnClickListener(new CollectionButtonOnClickListener(mActivity,
				customerCollectionId, Integer.parseInt(bookId), "book",
				collectButton, book.getBookName(), book.getBelongTypeName(),
				book.getBookImg()));
		// 阅读按钮监听
		readButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, BookActivity.class);
				intent.putExtra(KEY_BOOK_ID, bookId);

				
				intent.putExtra("bookName", book.getBookName());
				// 记录用户的阅读历史记录
				if (mActivity.isNetOk()) {
					// 记录用户的阅读历史记录
					Calendar cal = Calendar.getInstance();
					int year = cal.get(Calendar.YEAR);
					// Calendar.MONTH starts at 0, so January gives 0 + 1 = 1.
					int mounth = cal.get(Calendar.MONTH) + 1;
					int day = cal.get(Calendar.DAY_OF_MONTH);
					SharedPreferences sP = mActivity.getSharedPreferences(
							"wltDynamic", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sP.edit();
					/*
					 * 类型、图书名、所属channel、阅读日期、图片、登录用户id、所属分类、时间戳
					 */
					ed.putString("read_" + bookId, "book_" + book.getBookName()
							+ "_noChannel_" + year + "-" + mounth + "-" + day
							+ "_" + book.getBookImg() + "_"
							+ ApplicationHelper.getApplicationHelper()
									.getCustomerId() + "_"
							+ book.getBelongType() + "_"
							+ cal.getTime().getTime());
					// commit writes synchronously before the reader starts.
					ed.commit();
					// 访问次数插入
					try {
						// A failure in recording the visit is only printed and does not stop the
						// reader opening.
						CustomerVisitService<Book> service = new CustomerVisitService<Book>();
						// The book's belongType is passed for both category arguments.
						service.addVisit(mActivity, "book",
								Integer.parseInt(bookId), book.getBelongType().intValue(),
								book.getBelongType().intValue(), Book.class,
								new DataLoadAsyncTask.OnDataLoadedSuccessListener<Book>() {
									@Override
									public void onDataLoadedSuccess(ResultSetsUtils<Book> results) {
										if (results.getResult() == 100) {
											PrintLog.printError(TAG, "观看图书   插入观看记录成功");
										}
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(intent);
				} else {
					ToaskShow.showToast(mActivity, getResources().getString(R.string.net_no_tip),0);
				}
			}
		});

		root.findViewById(R.id.left_relative).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Going back to the description removes the comment view at index 1 and
						// shows the description again with the same fallback text used at load
						// time.
						if (currentTab != 0) {
							currentTab = 0;
							RelativeLayout relativeLayout = (RelativeLayout) root
									.findViewById(R.id.book_content_details);
							if (relativeLayout.getChildCount() > 1) {
								relativeLayout.removeViewAt(1);
							}
							String description = book.getDescription();
							if (description == null
									|| "".equals(description)) {
								description = "暂时还没有该图书的介绍！";
							}
							desContent.setText("　　" + description);
							desContent.setVisibility(View.VISIBLE);
							root.findViewById(R.id.common_tag_left_relativeImg)
									.setVisibility(View.VISIBLE);
							((TextView) root.findViewById(R.id.left_relativeTag))
									.setTextColor(getResources().getColor(
											R.color.selectedtab));
							root.findViewById(
									R.id.common_tag_right_relativeImg)
									.setVisibility(View.INVISIBLE);
							((TextView) root.findViewById(R.id.right_commentTag))
									.setTextColor(getResources().getColor(
											R.color.tab));
						}
					}
				});
		root.findViewById(R.id.right_comment).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each switch to comments builds a new CommentView; it is inserted into
						// the layout only when its data load calls back into CallBackListener.
						if (currentTab != 1) {
							mActivity.showLoadingDialog(true, BaseActivity.BOOK_LOCATION);
							currentTab = 1;
							root.findViewById(R.id.common_tag_left_relativeImg)
									.setVisibility(View.INVISIBLE);
							((TextView) root.findViewById(R.id.left_relativeTag))
									.setTextColor(getResources().getColor(
											R.color.tab));
							root.findViewById(
									R.id.common_tag_right_relativeImg)
									.setVisibility(View.VISIBLE);
							((TextView) root.findViewById(R.id.right_commentTag))
									.setTextColor(getResources().getColor(
											R.color.selectedtab));
							commentView = new CommentView(mActivity);

							commentView.getDatas(mActivity,
									Integer.parseInt(bookId),
									"book",
									new CallBackListener());
						}
					}
				});
	}

	/**
	 * Selects the comments tab without the currentTab guard and reloads the list, creating the
	 * view if none exists yet.
	 */
	public void onCommentFinish() {
		currentTab = 1;
		root.findViewById(
				R.id.common_tag_left_relativeImg).setVisibility(View.INVISIBLE);
		((TextView) root.findViewById(R.id.left_relativeTag))
				.setTextColor(getResources().getColor(R.color.tab));
		root.findViewById(
				R.id.common_tag_right_relativeImg).setVisibility(View.VISIBLE);
		((TextView) root.findViewById(R.id.right_commentTag))
				.setTextColor(getResources().getColor(R.color.selectedtab));
		if (commentView == null) {
			commentView = new CommentView(mActivity);
			commentView
					.getDatas(mActivity, Integer.parseInt(bookId),
							"book",
							new CallBackListener());
		} else {
			RelativeLayout relativeLayout = (RelativeLayout) root
					.findViewById(R.id.book_content_details);
			// Same test as childCount > 1: an old comment list in slot 1 is removed before the
			// refresh.
			if (relativeLayout.getChildCount() >= 2) {
				relativeLayout.removeViewAt(1);
			}
			commentView.getOnPullDownListener().onRefresh();
		}
	}

	/**
	 * Called by CommentView once its data is ready; it swaps the description for the list.
	 */
	class CallBackListener implements CommentView.CallBack {

		@Override
		public void callBackListener() {
			mActivity.showLoadingDialog(false);
			RelativeLayout relativeLayout = (RelativeLayout) root.findViewById(R.id.book_content_details);

			// The description is hidden so only the comment list shows.
			desContent.setVisibility(View.GONE);
			if (commentView == null) {
				commentView = new CommentView(mActivity);
				commentView.getDatas(mActivity, Integer.parseInt(bookId),
						"book", null);
			}
			// Slot 1 holds at most one comment view: any earlier one is removed before the current
			// one is added at index 1.
			if (relativeLayout.getChildCount() > 1) {
				relativeLayout.removeViewAt(1);
			}
			relativeLayout.addView(commentView, 1);
			mActivity.showLoadingDialog(false);
		}

	}

}
