/*
 * Shows a pull-to-refresh list of published subjects, filtered by five header tabs, and opens a
 * subject's detail page when a row is tapped. The first load is posted 200 ms after the view is
 * built. After that, each tab click or reInit sets type and calls doNormalLoadData, which rebuilds
 * the request map and passes it, with the cache table and column names, to SqliteBufferUtil. When
 * data arrives, setMark stamps each Subject with a mark derived from type and closes the loading
 * dialog. A tap records the visit in SharedPreferences and through CustomerVisitService before
 * SubjectDetailsFragment is loaded.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.SubjectAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.CustomerVisitService;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Subject;
import com.torreren.utils.PrintLog;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.RequestErrorPopWindow;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题列表页
 */
@SuppressLint("ValidFragment")
public class SubjectFragment extends BaseFragment {
	public static final String KEY_SUBJECT_NAME = "subjectName";
	/** 专题类型 */
	public static final String KEY_SUBJECT_TYPE = "subjectType";

	/**
	 * Used three ways: as a requested attribute, as a cache column, and as the bundle key read by
	 * the details page.
	 */
	public static final String KEY_SUBJECT_ID = "subjectId";

	/**
	 * Set in onAttach; the cast fails with ClassCastException unless the host activity is a
	 * BaseActivity.
	 */
	private BaseActivity mActivity;

	/**
	 * Inflated once and kept, so a later onCreateView returns the same view and keeps the list and
	 * header state.
	 */
	private ViewGroup root;

	private PullToRefreshListView pullListView;

	private TextView firstText;
	private TextView secondText;
	private TextView thirdText;
	private TextView fourthText;
	private TextView fifthText;
	/**
	 * Selected tab, 1 to 5, matching subject_first through subject_fifth.
	 */
	private int selChannelIndex;

	/**
	 * Filter value sent as subjectType and matched against the cache's mark column; "all" means no
	 * subjectType parameter is sent.
	 */
	private String type = "all";

	/**
	 * Sent as "from" only on the first load, so setFromType has to run before that posted load.
	 */
	private String listFromType;
	/**
	 * "noDatas" for the load started at view creation, "listPage" once a tab has been clicked; it
	 * is handed to sqliteUtil before every load.
	 */
	private String pageType;
	private NotScrollCommonListFragment commonListFragment;
	private SqliteBufferUtil<Subject> sqliteUtil;

	public SubjectFragment(NotScrollCommonListFragment tempCLF) {
		this.commonListFragment = tempCLF;
	}

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.subjectlist,
					container, false);
			// sqliteUtil must exist before the delayed load below runs, because doNormalLoadData
			// uses it without a null check.
			sqliteUtil = new SqliteBufferUtil<Subject>(mActivity);
			// Opened here and closed only in setMark, once the list data has arrived.
			mActivity.showLoadingDialog(true);
			pageType = "noDatas";
			Handler mHandler = new Handler();
			// The runnable is posted on the main looper, so it runs after initUI and after this
			// method has returned root.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					doNormalLoadData(true);
				}

			}, 200);
			initUI();
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		return root;
	}

	/**
	 * Resets to the first tab and reloads without "from". It reads the header TextViews, so it can
	 * only be called after onCreateView has run initUI.
	 */
	public void reInit() {
		selChannelIndex = 1;
		changeHeaderText(selChannelIndex);
		type = "all";
		doNormalLoadData(false);
	}

	public void initUI() {
		selChannelIndex = 1;
		firstText = (TextView) root.findViewById(R.id.subject_first);
		secondText = (TextView) root.findViewById(R.id.subject_second);
		thirdText = (TextView) root.findViewById(R.id.subject_third);
		fourthText = (TextView) root.findViewById(R.id.subject_fourth);
		fifthText = (TextView) root.findViewById(R.id.subject_fifth);

		// One listener serves all five tabs and tells them apart by view id.
		HeaderTextOnclickListener htOnclick = new HeaderTextOnclickListener();
		firstText.setOnClickListener(htOnclick);
		secondText.setOnClickListener(htOnclick);
		thirdText.setOnClickListener(htOnclick);
		fourthText.setOnClickListener(htOnclick);
		fifthText.setOnClickListener(htOnclick);

		changeHeaderText(selChannelIndex);
	}

	public void setFromType(String fromType) {
		this.listFromType = fromType;
	}

	/**
	 * Called with true only for the first load, which is the only one that adds "from". Each call
	 * rebuilds the request and reinstalls the adapter and the item click listener on the same list
	 * view.
	 */
	private void doNormalLoadData(Boolean isFirstLoad) {
		RequestErrorPopWindow popWindow = RequestErrorPopWindow
				.getInstancErrorPopWindow();
		// A popup left over from an earlier failed load is closed before the new request starts.
		if (popWindow != null) {
			popWindow.dismiss();// 隐藏加载错误的提示框
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Subject_list");
		map.put("status", "publish");

		// Non-"all" values go out as they are, including comma-joined ones such as
		// "video,netVideo".
		if (!"all".equals(type)) {
			map.put("subjectType", type);
		}

		if (isFirstLoad) {
			map.put("from", listFromType);
		}
		// Always requests the first page: rows from 0, 20 per page, newest createTime first.
		map.put("totalCount", 0);
		map.put("beginNum", 0);
		// 默认为20条
		map.put("step", 20);
		map.put("sort", "createTime");
		map.put("dir", "desc");
		String[] attrStrings = new String[] { KEY_SUBJECT_ID,
				"subjectTypeName", "recommendName", "subjectName", "flagImg" };
		// The cached columns replace recommendName with mark, which setMark fills once results
		// arrive.
		String[] columns = new String[] { KEY_SUBJECT_ID, "subjectTypeName",
				"subjectName", "flagImg", "mark" };
		pullListView = (PullToRefreshListView) root
				.findViewById(R.id.subject_pullListView);
		// A fresh adapter on every load replaces whatever rows the previous tab showed.
		pullListView.getListView().setAdapter(new SubjectAdapter(mActivity));
		pullListView.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Subject item = (Subject) parent
								.getItemAtPosition(position);

						Bundle bundle = new Bundle();
						// 接下来是上传至服务器
						Calendar cal = Calendar.getInstance();
						int year = cal.get(Calendar.YEAR);
						// Calendar.MONTH counts from 0, so the +1 gives a 1-based month in the
						// stored value.
						int mounth = cal.get(Calendar.MONTH) + 1;
						int day = cal.get(Calendar.DAY_OF_MONTH);

						SharedPreferences sP = mActivity
								.getSharedPreferences(
										"wltDynamic",
										mActivity.MODE_PRIVATE);
						SharedPreferences.Editor ed = sP.edit();
						String customerId = ApplicationHelper
								.getApplicationHelper().getCustomerId();
						// A missing or empty customer id becomes "-1" and is written back, so
						// later readers of ApplicationHelper see the same value.
						if (customerId == null || "".equals(customerId)) {
							customerId = "-1";
							ApplicationHelper.getApplicationHelper()
									.setCustomerId("-1");
						}

						// One entry per subject: the key is "visit_" plus the id, so a later visit
						// to the same subject overwrites it. The value joins the name, date, flag
						// image, customer id, type name and time in milliseconds with underscores.
						ed.putString("visit_"
								+ item.getSubjectId(), "subject_"
								+ item.getSubjectName() + "_noChannel_" + year
								+ "-" + mounth + "-" + day + "_"
								+ item.getFlagImg() + "_" + customerId + "_"
								+ item.getSubjectTypeName() + "_"
								+ cal.getTime().getTime());
						// commit writes synchronously before the visit request and the navigation
						// below.
						ed.commit();

						CustomerVisitService<Subject> service = new CustomerVisitService<Subject>();
						// The server result is only logged; opening the details page does not wait
						// for it.
						service.addVisit(
								mActivity,
								"subject",
								item.getSubjectId().intValue(),
								0,
								0,
								Subject.class,
								new DataLoadAsyncTask.OnDataLoadedSuccessListener<Subject>() {
									@Override
									public void onDataLoadedSuccess(
											ResultSetsUtils<Subject> result) {
										PrintLog.printError(
												TAG,
												"resultCode : 100表示成功--------实际值是："
														+ result.getResult());
									}
								});

						// The id goes to the details page as a string under KEY_SUBJECT_ID,
						// together with from = "List".
						bundle.putString(KEY_SUBJECT_ID,
								item.getSubjectId() + "");
						bundle.putString("from", "List");
						SubjectDetailsFragment detailsFragment = new SubjectDetailsFragment();
						detailsFragment.setArguments(bundle);
						mActivity.loadFragment(detailsFragment, true);
					}
				});
		// Must be set before the load call, which reads the page type during that load.
		sqliteUtil.setPageType(pageType);
		sqliteUtil.loadNormalAndShowListView(pullListView, "暂时还没有内容", map,
				Subject.class, attrStrings, "SubjectListTable", columns,
				new String[] { "mark" }, new String[] { type },
				new SqliteBufferUtil.ISqliteLoadedListener<Subject>() {
					@Override
					public void dataLoaded(
							ResultSetsUtils<Subject> resultSetsUtils) {
						setMark(resultSetsUtils.getResultSet());
					}
				});
	}

	/**
	 * For "all" every row gets mark "all". Otherwise the mark is grouped the same way as the tab
	 * values, so a "netVideo" row gets "video,netVideo", the value the second tab uses. Rows whose
	 * type name is none of these keep their mark. The loading dialog closes even for a null or
	 * empty list.
	 */
	private void setMark(List<Subject> subjectList) {
		if (subjectList != null && subjectList.size() > 0) {
			for (Subject subject : subjectList) {
				// type is read when the results arrive, not when the request was made.
				if (getType().equals("all")) {
					subject.setMark("all");
				} else if ("video".equals(subject.getSubjectTypeName())
						|| "netVideo".equals(subject.getSubjectTypeName())) {
					subject.setMark("video,netVideo");
				} else if ("audio".equals(subject.getSubjectTypeName())
						|| "music".equals(subject.getSubjectTypeName())) {
					subject.setMark("audio,music");
				} else if ("book".equals(subject.getSubjectTypeName())) {
					subject.setMark("book");
				} else if ("microblog".equals(subject.getSubjectTypeName())) {
					subject.setMark("microblog");
				}
			}
		}
		mActivity.showLoadingDialog(false);
	}

	public String getType() {
		return this.type;
	}

	/*
	 * 修改头部筛选栏选中效果
	 */
	private void changeHeaderText(int index) {
		// All five tabs are first reset to the unselected colour and background, then the one at
		// index is highlighted; an index outside 1 to 5 leaves every tab unselected. Each parent
		// is cast to RelativeLayout.
		firstText.setTextColor(mActivity.getResources().getColor(
				R.color.common_sort_text_notsel));
		((RelativeLayout) firstText.getParent()).setBackgroundColor(mActivity
				.getResources().getColor(R.color.lv_channel_sel_layout_bg));
		secondText.setTextColor(mActivity.getResources().getColor(
				R.color.common_sort_text_notsel));
		((RelativeLayout) secondText.getParent()).setBackgroundColor(mActivity
				.getResources().getColor(R.color.lv_channel_sel_layout_bg));

		thirdText.setTextColor(mActivity.getResources().getColor(
				R.color.common_sort_text_notsel));
		((RelativeLayout) thirdText.getParent()).setBackgroundColor(mActivity
				.getResources().getColor(R.color.lv_channel_sel_layout_bg));

		fourthText.setTextColor(mActivity.getResources().getColor(
				R.color.common_sort_text_notsel));
		((RelativeLayout) fourthText.getParent()).setBackgroundColor(mActivity
				.getResources().getColor(R.color.lv_channel_sel_layout_bg));

		fifthText.setTextColor(mActivity.getResources().getColor(
				R.color.common_sort_text_notsel));
		((RelativeLayout) fifthText.getParent()).setBackgroundColor(mActivity
				.getResources().getColor(R.color.lv_channel_sel_layout_bg));

		switch (index) {
		case 1:
			firstText.setTextColor(mActivity.getResources().getColor(
					R.color.common_sort_text_sel));
			((RelativeLayout) firstText.getParent())
					.setBackgroundDrawable(mActivity.getResources()
							.getDrawable(R.drawable.sort_item_bg));
			break;
		case 2:
			secondText.setTextColor(mActivity.getResources().getColor(
					R.color.common_sort_text_sel));
			((RelativeLayout) secondText.getParent())
					.setBackgroundDrawable(mActivity.getResources()
							.getDrawable(R.drawable.sort_item_bg));
			break;
		case 3:
			thirdText.setTextColor(mActivity.getResources().getColor(
					R.color.common_sort_text_sel));
			((RelativeLayout) thirdText.getParent())
					.setBackgroundDrawable(mActivity.getResources()
							.getDrawable(R.drawable.sort_item_bg));
			break;
		case 4:
			fourthText.setTextColor(mActivity.getResources().getColor(
					R.color.common_sort_text_sel));
			((RelativeLayout) fourthText.getParent())
					.setBackgroundDrawable(mActivity.getResources()
							.getDrawable(R.drawable.sort_item_bg));
			break;
		case 5:
			fifthText.setTextColor(mActivity.getResources().getColor(
					R.color.common_sort_text_sel));
			((RelativeLayout) fifthText.getParent())
					.setBackgroundDrawable(mActivity.getResources()
							.getDrawable(R.drawable.sort_item_bg));
			break;
		default:
			break;
		}
	}

	// 点击类型时发生的事件
	class HeaderTextOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Shows the dialog that setMark later closes once the new list arrives.
			mActivity
					.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
			pageType = "listPage";
			switch (v.getId()) {
			case R.id.subject_first:
				// type is set before doNormalLoadData because the request and the cache selection
				// both read it.
				selChannelIndex = 1;
				type = "all";
				doNormalLoadData(false);
				changeHeaderText(selChannelIndex);
				break;
			case R.id.subject_second:
				selChannelIndex = 2;
				type = "video,netVideo";
				doNormalLoadData(false);
				changeHeaderText(selChannelIndex);
				break;
			case R.id.subject_third:
				selChannelIndex = 3;
				type = "audio,music";
				doNormalLoadData(false);
				changeHeaderText(selChannelIndex);
				break;
			case R.id.subject_fourth:
				selChannelIndex = 4;
				type = "book";
				doNormalLoadData(false);
				changeHeaderText(selChannelIndex);
				break;
			case R.id.subject_fifth:
				selChannelIndex = 5;
				type = "microblog";
				doNormalLoadData(false);
				changeHeaderText(selChannelIndex);
				break;

			default:
				break;
			}
		}
	}
}
