/*
 * Shows the video-on-demand program list as two swipeable pages, newest by play time and hottest
 * by popularity, under a header of four channel buttons and a popup grid of further channels.
 * Channels and program lists come through SqliteBufferUtil, and each list response is passed to
 * setMark, which stamps every item with the current channel name and hides the loading dialog.
 * Picking a channel or page updates the shared state (curTag, channel, type, pageType,
 * selChannelIndex) and then calls doNormalLoadData, which builds the request from that state. The
 * adapter of the page not shown is nulled so that changeTvListTag reloads it when the user
 * switches to it. onAttach must run before onCreateView, and initUI must finish before the delayed
 * first load reads the list views it sets.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.CommonPagerAdapter;
import com.torreren.adapter.TvDemandListNewAdapter;
import com.torreren.adapter.TvDemandListRecAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.DebugLog;
import com.torreren.views.ProhibitScrollViewPager;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.RequestErrorPopWindow;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: TvDemandListFragment
 * @Description: 视频点播列表页面（有频道栏）
 */
@SuppressLint("ValidFragment")
public class TvDemandListFragment extends BaseFragment {
    /**
     * Bundle key under which both list click handlers pass the chosen program id, as a string, to
     * the details fragment.
     */
    public static final String KEY_PROGRAM_ID = "programTypeId";

    /**
     * Set in onAttach by casting the host activity. Every dialog, navigation and title-bar call in
     * this class goes through it.
     */
    private BaseActivity mActivity;
    /**
     * Inflated only once; later onCreateView calls reuse it after detaching it from its previous
     * parent.
     */
    private ViewGroup root;

    /**
     * Popup holding lineView. It is built in initPopupWindow and, if still null, again on the
     * first videoSelectMethod call.
     */
    private PopupWindow myPopWindow;
    /**
     * Vertical container filled with ChannelView rows of up to four channels each. It is also
     * handed to CommonUtils.findViews whenever header highlights are reset.
     */
    private LinearLayout lineView;
    /**
     * Created the first time videoSortSelect runs, so it stays null until the sort popup is first
     * opened.
     */
    private PopupWindow sortPopWindow;

    /**
     * Program-list loader created once per inflated root; initPopupWindow uses its own separate
     * instance for channels.
     */
    private SqliteBufferUtil<ProgramType> sqliteUtil;
    /**
     * After channels load, holds only the channels beyond the first three, which feed the popup
     * rows. It is set to null when fewer than three channels come back.
     */
    private List<ProgramType> channelList;

    /** 普通点播列表滚动页面 */
    private ProhibitScrollViewPager mPager;
    /**
     * Page 0 is the newest list and page 1 the hottest list, matching the curTag values used by
     * the page listener and the sort popup.
     */
    private List<View> listViews; //Tab页面列表
    /**
     * Pull-to-refresh wrappers handed to the loader; changeTvListTag toggles their visibility.
     */
    private PullToRefreshListView pullListViewNew;
    private PullToRefreshListView pullListViewRec;
    private ListView mListViewNew;
    private ListView mListViewRec;
    /**
     * Recreated on every load. Setting one to null marks that page as stale, so changeTvListTag
     * reloads it the next time it is shown.
     */
    private TvDemandListNewAdapter mListViewAdapterNew;
    private TvDemandListRecAdapter mListViewAdapterRec;

    /** 下拉刷新列表 topView组件 */
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private TextView fourthText;
    /**
     * Arrow that toggles the channel popup; its icon switches between the packup and more
     * drawables.
     */
    private ImageView selImage;

    /** 排序方式（最新，最热） */
    private TextView newText;
    /**
     * Both sort texts are assigned in initSortWindow, so changeSortSelect depends on that having
     * run.
     */
    private TextView hotText;

    /** 当前选择频道类型名称 */
    private String type;
    /** 当前选择频道 */
    private int channel;

    // 头部显示的频道
    private ProgramType firstPro;
    /**
     * The first three loaded channels for header slots two to four; firstPro is a made-up "全部"
     * entry with id -1.
     */
    private ProgramType secondPro;
    private ProgramType thirdPro;
    private ProgramType fourthPro;

    /** 列表0值，为最新点播，1值，为最热点播 */
    private int curTag;
    /** 选中的频道位置 */
    private int selChannelIndex;
    /** 页面缓存标识 */
    private String pageType;
    /**
     * Sent as the "from" request value only on the first load. setFromType changes it, and the
     * default is "index".
     */
    private String listFromType = "index";

    /**
     * Both arrays are reassigned on each load to match the current page: attrStrings lists the
     * fields read, columns the cached column names.
     */
    private String[] columns;
    private String[] attrStrings;

    /**
     * Owning list fragment, received through the constructor, that supplies the title sort text
     * and arrow and receives isNewSel calls. The constructor with an argument is why the
     * ValidFragment lint check is suppressed.
     */
    private NotScrollCommonListFragment commonListFragment;

    /**
     * @param tempCLF 点播列表Fragment
     */
    public TvDemandListFragment(NotScrollCommonListFragment tempCLF) {
        commonListFragment =tempCLF;
    }

    /*
     * 封装activity
     */
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host is not a BaseActivity. The field is assigned
        // before the superclass call runs.
        mActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    /*
     * 创建钩子方法
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, including the reuse path.
        mActivity.showMenu(true);
        // On the first creation everything is built. On later creations the cached root is removed
        // from its old parent, because a view that already has a parent cannot be attached to the
        // new container.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.tvdemandlist, container, false);

            // Created before the delayed load, which calls setPageType and
            // loadNormalAndShowListView on it.
            sqliteUtil = new SqliteBufferUtil<ProgramType>(mActivity);
            //显示进度条
            mActivity.showLoadingDialog(true);

            // The first load targets the newest page. pageType stays "noDatas" until a channel is
            // picked, after which it becomes "listPage"; it is passed to setPageType before each
            // load.
            curTag = 0;
            pageType = "noDatas";

            // The runnable is posted to the main thread and runs only after this method returns,
            // so initUI below has already set mListViewNew, pullListViewNew, the header texts and
            // selImage that the load and the popup use.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    //加载最新数据
                    doNormalLoadData(true);

                    // 初始化频道列表信息
                    initPopupWindow();
                }
            }, 200);

            // 界面布局初始化
            initUI();
        } else {
            ((ViewGroup) root.getParent()).removeAllViews();
        }
        // The same root instance is returned each time, so list and header state survive view
        // recreation.
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the title-bar state only when the activity's stack manager reports this
        // fragment as the current one, so a resume behind another fragment leaves the bar alone.
        if (BaseActivity.BaseActivityInstanse != null
                && BaseActivity.BaseActivityInstanse.getStackManager().getmCurrentFragment() == this) {
            mActivity.setHideBackButton(true);
            mActivity.getCommonListTitle().setVisibility(View.VISIBLE);
            mActivity.setHideBackButton(true);
            mActivity.setHideLogo(true);
            mActivity.setHideRecentView(true);
            mActivity.setHideBackButton(true);
            mActivity.showMenu(true);
            // Shows the activity's sort selector, which drives videoSortSelect for this page.
            mActivity.getSortTypeLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重新初始化（频道，排序类型，数据）
     */
    public void reInit() {
        // Returns to the newest page and the "全部" channel. Both adapters are nulled so that
        // whichever page is shown next reloads. pageType is left unchanged.
        curTag = 0;
        mListViewAdapterRec = null;
        mListViewAdapterNew = null;
        selChannelIndex = -1;
        type = "全部";

        // lineView is null until initPopupWindow has run.
        if (lineView != null) {
            CommonUtils.findViews(mActivity, lineView);
        }

        // firstText is null before initUI. Index -1 highlights the "全部" header slot.
        if (firstText != null) {
            changeHeaderText(-1, null);
        }

        // After the delay, page 0 is selected and the newest list reloads without the "from"
        // value.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mPager.setCurrentItem(0);
                doNormalLoadData(false);
            }
        }, 200);
    }

    /**
     * 界面布局初始化
     */
    public void initUI() {
        // "全部" means no channel filter, so doNormalLoadData leaves out channelId; index -1 is the
        // first header slot.
        type = "全部"; //默认初始化时选择全部频道
        selChannelIndex = -1; // 初始化频道位置值

        mPager = (ProhibitScrollViewPager)root.findViewById(R.id.tvdemandlist_list_pager);

        // The order in which pages are added fixes their pager positions, and those positions must
        // stay in step with curTag: 0 for newest, 1 for hottest.
        listViews = new ArrayList<View>();
        LayoutInflater mInflater = mActivity.getLayoutInflater();
        View v1 = mInflater.inflate(R.layout.tvdemandlist_list_new, null);
        View v2 = mInflater.inflate(R.layout.tvdemandlist_list_rec, null);
        listViews.add(v1);
        listViews.add(v2);

        mPager.setAdapter(new CommonPagerAdapter(listViews));
        // Page changes are the only path in this class that sets curTag after creation, and they
        // also trigger reloads.
        mPager.setOnPageChangeListener(new TvDemandOnPageChangeListener());
        mPager.setCurrentItem(0);

        // Asks the pager's parents not to intercept its touch events.
        mPager.requestDisallowInterceptTouchEvent(true);

        pullListViewNew = (PullToRefreshListView)v1.findViewById(R.id.tvDemand_pullListView_new);
        pullListViewRec = (PullToRefreshListView)v2.findViewById(R.id.tvDemand_pullListView_rec);

        // The inner ListViews receive the adapters in doNormalLoadData and the item click
        // listeners in setListener.
        mListViewNew = pullListViewNew.getListView();
        mListViewRec = pullListViewRec.getListView();

        firstText = (TextView)root.findViewById(R.id.tvdemand_first);
        secondText = (TextView)root.findViewById(R.id.tvdemand_second);
        thirdText = (TextView)root.findViewById(R.id.tvdemand_third);
        fourthText = (TextView)root.findViewById(R.id.tvdemand_fourth);
        selImage = (ImageView)root.findViewById(R.id.tvdemand_right_sel_img);
        selImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoSelectMethod();
            }
        });

        // 布局元素点击事件
        setListener();
    }

    /**
     * 默认读取缓存数据
     */
    private void doNormalLoadData(Boolean isFirstLoad){
        // 如果有错误页面就隐藏
        RequestErrorPopWindow popWindow = RequestErrorPopWindow.getInstancErrorPopWindow();
        // Dismisses the shared error popup, if one exists, before a new request.
        if(popWindow != null) {
            popWindow.dismiss();
        }

        // Base request for the video program list: published items only, sorted by playTime in
        // descending order. Each page branch below overrides sort and adds its own type.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cls", "ProgramType_videoProgramTypelist");
        map.put("status", "publish");
        map.put("sort", "playTime");
        map.put("dir", "desc");

        // The "from" value is sent only on the very first load from onCreateView; channel, page
        // and reset reloads pass false.
        if(isFirstLoad){
            map.put("from", listFromType);
        }

        // A channel id is added only for a named channel. When "全部" is picked from the header,
        // type returns to "全部", so the id -1 stored in channel is never sent.
        if(!"全部".equals(type)){
            map.put("channelId", channel);
        }

        // Always asks for the first page of 20 rows starting at 0.
        map.put("beginNum", 0);
        map.put("step", 20);
        map.put("totalCount", 0);

        // Newest page. "mark" appears in columns but not in attrStrings; setMark fills it from
        // type, and the pair {"mark"}/{type} tags this load with the current channel name in the
        // "programType" table.
        if (curTag == 0) {
            attrStrings = new String[] {"programTypeId", "itemsName",
                                        "flagImg", "programName",
                                        "programUrl", "playTime" };

            columns = new String[] {"programTypeId", "itemsName",
                                    "flagImg", "programName",
                                    "programUrl", "playTime",
                                    "mark" };

            // Sort stays playTime for this page, and type "new" selects the newest list.
            map.put("sort", "playTime");
            map.put("type", "new");
            // A new empty adapter is attached before loading, so the list restarts from empty and
            // mListViewAdapterNew is no longer null, which keeps changeTvListTag from reloading
            // it.
            mListViewAdapterNew = new TvDemandListNewAdapter(mActivity);
            mListViewNew.setAdapter(mListViewAdapterNew);
            // pageType must be set before the load call so that it applies to this request.
            sqliteUtil.setPageType(pageType);
            sqliteUtil.loadNormalAndShowListView(pullListViewNew, "暂时还没有内容", map, ProgramType.class, attrStrings, "programType", columns,
                                                 new String[] {"mark" }, new String[] {type },
                                                 new SqliteBufferUtil.ISqliteLoadedListener<ProgramType>() {

                                                 @Override
                                                 public void dataLoaded(ResultSetsUtils<ProgramType> resultSetsUtils) {
                                                     // Runs once the data arrives; setMark stamps each
                                                     // item and hides the dialog.
                                                     setMark(resultSetsUtils.getResultSet());
                                                 }
                                             });
        } else if (curTag == 1) {
            // Hottest page. It adds popularNum, interactiveNum and rank, drops programUrl and
            // playTime from the cached columns, and uses its own "programTypeRec" table. Any
            // curTag value other than 0 or 1 loads nothing.
            attrStrings = new String[] {"programTypeId", "itemsName",
                                         "flagImg", "programName",
                                         "programUrl", "playTime",
                                         "popularNum", "interactiveNum",
                                         "rank" };

            columns = new String[] {"programTypeId", "itemsName",
                                     "flagImg", "programName",
                                     "mark", "popularNum",
                                     "interactiveNum", "rank" };

            // Sorts by popularnum with type "orders", replacing the playTime sort set in the base
            // map.
            map.put("sort", "popularnum");
            map.put("type", "orders");

            // As on the newest page, the adapter stops being null, so this page is treated as
            // fresh until a channel change nulls it again.
            mListViewAdapterRec = new TvDemandListRecAdapter(mActivity);
            mListViewRec.setAdapter(mListViewAdapterRec);
            sqliteUtil.setPageType(pageType);

            sqliteUtil.loadNormalAndShowListView(pullListViewRec, "暂时还没有内容", map, ProgramType.class, attrStrings, "programTypeRec", columns,
                                                 new String[] {"mark" }, new String[] {type },
                                                 new SqliteBufferUtil.ISqliteLoadedListener<ProgramType>() {

                                                 @Override
                                                 public void dataLoaded(ResultSetsUtils<ProgramType> resultSetsUtils) {
                                                     setMark(resultSetsUtils.getResultSet());
                                                 }
                                             });
        }
    }

    /**
     * 设置来源类型
     * @param fromType
     */
    public void setFromType(String fromType){
        // Affects only the first-load request, so it must be called before the delayed first load
        // in onCreateView runs.
        listFromType = fromType;
    }

    /**
     * @param programTypeList
     */
    private void setMark(List<ProgramType> programTypeList){
        // Stamps every item with the channel name held in type at the moment the response arrives.
        // Null or empty results skip the loop but still hide the loading dialog.
        if(null!=programTypeList && programTypeList.size()>0){
            for (ProgramType programType : programTypeList) {
                programType.setMark(type);
            }
        }
        mActivity.showLoadingDialog(false);
    }

    /**
     * 获取频道类型，初始化频道列表
     */
    private void initPopupWindow() {
        try {
            // lineView is inflated before the request is sent, so the success callback can fill it
            // and the popup below can wrap it.
            lineView = (LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.web_site, null);
            try {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("cls", "ProgramType_list");
                map.put("parentCode", "video_pin_dao");
                // A local loader that shadows the field, so channel loading does not touch the
                // list loader's page type.
                SqliteBufferUtil<ProgramType> sqliteUtil = new SqliteBufferUtil<ProgramType>(mActivity);

                // Only id and name are read from the response. itemsType is stored in the cache as
                // "video_pin_dao", and that value is also the key/value pair for the "itemType"
                // table.
                String[] attrStrings = new String[] {"programTypeId", "itemsName" };

                sqliteUtil.setPageType(pageType);

                sqliteUtil.loadData(map, ProgramType.class, attrStrings, "itemType",
                                    new String[] {"programTypeId", "itemsName",
                                                  "itemsType" }, new String[] {"itemsType" },
                                    new String[] {"video_pin_dao" },
                                    new DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType>() {

                                        @Override
                                        public void onDataLoadedSuccess(ResultSetsUtils<ProgramType> result) {
                                            // Only a result code of 100 rebuilds the header and
                                            // popup; any other code leaves them as they were.
                                            final int resultNum = result.getResult();
                                            if (resultNum == 100) {
                                                // Clears earlier rows so a repeated load does not
                                                // add duplicate channel rows.
                                                lineView.removeAllViews();
                                                channelList = result.getResultSet();

                                                // A made-up first channel, "全部" with id -1, always
                                                // occupies the first header slot. Its name matches
                                                // the default type, so selecting it drops the
                                                // channelId filter.
                                                firstPro = new ProgramType();
                                                firstPro.setProgramTypeId(-1);
                                                firstPro.setItemsName("全部");
                                                firstPro.setItemsType("video_pin_dao");

                                                int size = channelList.size();
                                                ProgramType programType = null;
                                                // Each name of four or more characters is cut to its
                                                // first four, for example a six-character name
                                                // becomes four. The cut name is what type later
                                                // holds and what setMark stamps on items.
                                                for (int i = 0; i < size; i++) {
                                                    programType = channelList.get(i);
                                                    programType.setItemsType("video_pin_dao");
                                                    if (programType.getItemsName().length() >= 4) {
                                                        programType.setItemsName(programType.getItemsName().substring(0, 4));
                                                    }
                                                }
                                                HeaderTextOnclickListener htOnclick = new HeaderTextOnclickListener();
                                                // With three or more channels, the first three fill
                                                // header slots two to four and the rest go to the
                                                // popup in rows of four. For example, 12 channels
                                                // leave 9, giving count 2 and modeCount 1, so there
                                                // are two full rows plus a one-item last row. With
                                                // exactly 3, no rows are added but the arrow still
                                                // shows.
                                                if(channelList.size() >= 3){
                                                    selImage.setVisibility(View.VISIBLE);
                                                    secondPro = channelList.get(0);
                                                    thirdPro = channelList.get(1);
                                                    fourthPro = channelList.get(2);

                                                    // subList returns a view backed by the loaded list;
                                                    // the later subList calls slice this remainder.
                                                    channelList = channelList.subList(3, channelList.size());

                                                    firstText.setText(firstPro.getItemsName());
                                                    secondText.setText(secondPro.getItemsName());
                                                    thirdText.setText(thirdPro.getItemsName());
                                                    fourthText.setText(fourthPro.getItemsName());

                                                    firstText.setOnClickListener(htOnclick);
                                                    secondText.setOnClickListener(htOnclick);
                                                    thirdText.setOnClickListener(htOnclick);
                                                    fourthText.setOnClickListener(htOnclick);

                                                    int count = channelList.size() / 4;
                                                    int modeCount = channelList.size() % 4;

                                                    for (int i = 0; i < count; i++) {
                                                        List<ProgramType> tempList = channelList.subList(i * 4, (i + 1) * 4);
                                                        ChannelView channelView = null;
                                                        // The last full row is marked as the bottom row only
                                                        // when no partial row follows. For example, 11
                                                        // channels leave 8, giving count 2 and modeCount 0,
                                                        // so row index 1 gets true.
                                                        if (modeCount == 0 && i == count - 1) {
                                                            channelView = new ChannelView(mActivity, tempList, true);
                                                        } else {
                                                            channelView = new ChannelView(mActivity, tempList, false);
                                                        }
                                                        lineView.addView(channelView);
                                                    }

                                                    if (modeCount != 0) {
                                                        // The leftover one to three channels form the final
                                                        // row, which is always marked as the bottom.
                                                        List<ProgramType> tempList = channelList.subList(count * 4, channelList.size());
                                                        ChannelView channelView = new ChannelView(mActivity, tempList, true);
                                                        lineView.addView(channelView);
                                                    }
                                                } else  if(channelList.size() > 0) {
                                                    selImage.setVisibility(View.GONE);
                                                    for (int i = 0; i < channelList.size(); i++) {
                                                        switch(i){
                                                        case 0:
                                                            secondPro = channelList.get(0);
                                                            secondText.setText(secondPro.getItemsName());
                                                            secondText.setOnClickListener(htOnclick);
                                                            break;
                                                        case 1:
                                                            thirdPro = channelList.get(1);
                                                            thirdText.setText(thirdPro.getItemsName());
                                                            thirdText.setOnClickListener(htOnclick);
                                                            break;
                                                        default:
                                                            break;
                                                        }
                                                    }
                                                    firstText.setText(firstPro.getItemsName());
                                                    firstText.setOnClickListener(htOnclick);
                                                    channelList = null;
                                                } else {
                                                    // No channels: only "全部" is clickable and the popup
                                                    // arrow is hidden.
                                                    firstText.setText(firstPro.getItemsName());
                                                    firstText.setOnClickListener(htOnclick);
                                                    selImage.setVisibility(View.GONE);
                                                    channelList = null;
                                                }

                                                // Header texts were just rewritten, so the current
                                                // selection highlight is applied again.
                                                changeHeaderText(selChannelIndex, null);
                                            }
                                        }
                                    }, false);
            } catch (Exception e1) {
                // A failure while setting up the request is only printed; the popup below is still
                // built.
                e1.printStackTrace();
            }

            // The popup is created right away, before the asynchronous channel load completes;
            // rows the callback later adds to lineView show up inside it.
            myPopWindow = new PopupWindow(lineView); // 创建一个PopuWindow的实例
            myPopWindow.setFocusable(true);
            myPopWindow.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            myPopWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            myPopWindow.setBackgroundDrawable(new BitmapDrawable()); // 必须要加上这一句话，否则不能自己主动关闭
            // Together with the background drawable set above, this lets a touch outside the popup
            // close it.
            myPopWindow.setOutsideTouchable(true);
            myPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Restores the collapsed arrow however the popup was closed.
                    selImage.setImageResource(R.drawable.ic_shaixuan_more);
                }
            });
        } catch (Exception e) {
            // If inflation or popup setup throws, myPopWindow can stay null.
            DebugLog.printError(TAG, "电视点播列表页弹出层异常");
        }
    }

    /**
     * 初始化排序层信息-新，热
     */
    private void initSortWindow() {
        try {
            // A local lineView that shadows the field; the sort layout never touches the channel
            // rows.
            LinearLayout lineView = (LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.sort_type_layout, null);
            SortTextOnclickListener stonclickListener = new SortTextOnclickListener();
            newText = (TextView)lineView.findViewById(R.id.sort_type_new);
            hotText = (TextView)lineView.findViewById(R.id.sort_type_hot);

            newText.setOnClickListener(stonclickListener);
            hotText.setOnClickListener(stonclickListener);

            sortPopWindow = new PopupWindow(lineView); // 创建一个PopuWindow的实例
            sortPopWindow.setFocusable(true);
            sortPopWindow.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            sortPopWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            sortPopWindow.setBackgroundDrawable(new BitmapDrawable()); // 必须要加上这一句话，否则不能自己主动关闭
            sortPopWindow.setOutsideTouchable(true);
            sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Restores the owner fragment's title arrow when the sort popup closes.
                    commonListFragment.titleSelectImage.setImageResource(R.drawable.bt_zuixinzuire_more);
                }
            });
        } catch (Exception e) {
            DebugLog.printError(TAG, "电视点播列表页弹出层异常");
        }
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        // Opens the details fragment for the tapped newest item, passing its id as a string with
        // "from" set to "List". The true argument is passed on to loadFragment.
        mListViewNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is resolved through the parent AdapterView instead of the adapter
                // field, so it comes from whatever adapter the list currently holds.
                ProgramType video = (ProgramType) parent.getItemAtPosition(position);
                int programTypeId = video.getProgramTypeId();

                Bundle bundle = new Bundle();
                bundle.putString(KEY_PROGRAM_ID, programTypeId + "");
                bundle.putString("from", "List");
                final TvDemandDetailsFragment detailsFragment = new TvDemandDetailsFragment();
                detailsFragment.setArguments(bundle);

                mActivity.loadFragment(detailsFragment, true);
            }
        });

        // Same navigation for the hottest list, carrying the same bundle keys.
        mListViewRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProgramType product = (ProgramType) parent.getItemAtPosition(position);
                int programTypeId = product.getProgramTypeId();

                Bundle bundle = new Bundle();
                bundle.putString(KEY_PROGRAM_ID, programTypeId + "");
                bundle.putString("from", "List");
                final TvDemandDetailsFragment detailsFragment = new TvDemandDetailsFragment();
                detailsFragment.setArguments(bundle);
                mActivity.loadFragment(detailsFragment, true);
            }
        });
    }

    /**
     * 视频选项选择
     */
    public void videoSelectMethod() {
        // Builds the popup if it does not exist yet, then toggles it; showing it swaps the arrow
        // to the packup icon.
        if (null == myPopWindow) {
            initPopupWindow();
        }

        if (myPopWindow.isShowing()) {
            myPopWindow.dismiss();
        } else {
            // Anchored just below the channel header bar.
            myPopWindow.showAsDropDown(root.findViewById(R.id.tvdemand_header));
            selImage.setImageResource(R.drawable.ic_shaixuan_packup);
        }
    }

    /**
     * 视频排序选项选择
     */
    public void videoSortSelect(){
        // Builds the sort popup on first use, which also assigns newText and hotText before
        // changeSortSelect reads them.
        if (null == sortPopWindow) {
            initSortWindow();
        }

        if (sortPopWindow.isShowing()) {
            sortPopWindow.dismiss();
        } else {
            // Highlights the current sort before showing the popup: 1 for newest when curTag is 0,
            // and 2 for hottest otherwise.
            if(curTag == 0){
                changeSortSelect(1);
            } else {
                changeSortSelect(2);
            }
            // Drops below the owner's title text, shifted 20dp left and 4dp down after conversion
            // to pixels.
            sortPopWindow.showAsDropDown(commonListFragment.titleSelectText, 0 - CommonUtils.dip2px(mActivity, 20), CommonUtils.dip2px(mActivity,4));
            commonListFragment.titleSelectImage.setImageResource(R.drawable.bt_shaixuan_packup);
        }
    }

    /**
     * 视频列表类型切换
     */
    private void changeTvListTag() {
        // Shows only the current page's list and reloads it only if its adapter was nulled. For
        // example, picking a channel on the newest page nulls the hottest adapter, so swiping to
        // page 1 reloads it for that channel while swiping back to page 0 does not.
        if ( curTag == 0 ) {
            pullListViewNew.setVisibility(View.VISIBLE);
            pullListViewRec.setVisibility(View.GONE);

            if (mListViewAdapterNew == null) {
                // The dialog and load run 200ms later on the main thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mActivity.showLoadingDialog(true);
                        doNormalLoadData(false);
                    }
                }, 200);
            }
        } else {
            pullListViewNew.setVisibility(View.GONE);
            pullListViewRec.setVisibility(View.VISIBLE);

            if (mListViewAdapterRec == null) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mActivity.showLoadingDialog(true);
                        doNormalLoadData(false);
                    }
                }, 200);
            }
        }
    }

    /**
     * @return type 频道类型
     */
    public String getType() {
        // Current channel name, or "全部" when no channel is selected.
        return type;
    }

    /**
     * 改变头标显示内容
     * @param index
     * @param list
     */
    private void changeHeaderText(int index, List<TextView> list) {
        // First resets all four header slots to the unselected text color and background.
        firstText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
        ((RelativeLayout)firstText.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));

        secondText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
        ((RelativeLayout)secondText.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));

        thirdText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
        ((RelativeLayout)thirdText.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));

        fourthText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
        ((RelativeLayout)fourthText.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));

        // Also resets the popup rows through CommonUtils.findViews once the popup has been built.
        if (lineView != null) {
            CommonUtils.findViews(mActivity, lineView);
        }

        // For popup clicks the list holds the tapped text first and its row siblings after it: the
        // first is highlighted and the rest are reset.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                TextView view = list.get(i);
                if (i == 0) {
                    view.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
                    ((RelativeLayout)view.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
                } else {
                    view.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
                    ((RelativeLayout)view.getParent()).setBackgroundColor(mActivity.getResources().getColor(
                            R.color.lv_channel_sel_layout_bg));
                }
            }
        }

        // Negative indices select header slots, from -1 for "全部" to -4 for the fourth. Popup
        // clicks pass 0, which matches no case, so no header slot stays highlighted.
        switch(index){
        case -4:
            fourthText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
            ((RelativeLayout)fourthText.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
            break;
        case -3:
            thirdText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
            ((RelativeLayout)thirdText.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
            break;
        case -2:
            secondText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
            ((RelativeLayout)secondText.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
            break;
        case -1:
            firstText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
            ((RelativeLayout)firstText.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
            break;
        }
    }

    /**
     * 1 highlights the newest option and 2 the hottest; any other value leaves both shown as
     * unselected.
     */
    private void changeSortSelect(int newOrhot){
        newText.setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
        hotText.setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
        newText.setTextColor(getResources().getColor(R.color.sbc_header_text));
        hotText.setTextColor(getResources().getColor(R.color.sbc_header_text));

        switch (newOrhot) {
            case 1:
                newText.setBackgroundResource(R.drawable.bg_zuixinzuire_present);
                newText.setTextColor(getResources().getColor(R.color.audio_details_selectColor));
                break;
            case 2:
                hotText.setBackgroundResource(R.drawable.bg_zuixinzuire_present);
                hotText.setTextColor(getResources().getColor(R.color.audio_details_selectColor));
                break;
        }
    }


    /**
     * @ClassName: ChannelHolder
     * @Description: 频道列表holder
     */
    static class ChannelHolder {
        RelativeLayout commonSelLayout;
        TextView commonSelName;
    }

    /**
     * @ClassName: ChannelView
     * @Description: 频道列表view
     *
     */
    class ChannelView extends LinearLayout {
        /**
         * One popup row holding up to four channels. Clicking a channel highlights it, records it
         * as the current channel and reloads the visible page.
         */
        private Context con;
        private List<ProgramType> list;
        /**
         * When true, the row shows the popup-bottom image instead of the normal bottom image.
         */
        private boolean isPopBotom;

        private TextView firstText;
        private TextView secondText;
        private TextView thirdText;
        private TextView fourthText;

        public ChannelView(Context context) {
            super(context);

            con = context;

            initView();
        }

        public ChannelView(Context context, List<ProgramType> list, boolean isPopBottom) {
            super(context);

            con = context;

            this.list = list;
            isPopBotom = isPopBottom;

            initView();
        }

        private void initView() {
            // Clears any earlier content before adding the freshly inflated row.
            removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(con);
            View view = inflater.inflate(R.layout.channel_items, null);

            TextView firstText = (TextView)view.findViewById(R.id.channel_first);
            TextView secondText = (TextView)view.findViewById(R.id.channel_second);
            TextView thirdText = (TextView)view.findViewById(R.id.channel_third);
            TextView fourthText = (TextView)view.findViewById(R.id.channel_fourth);

            ImageView bottomImg = (ImageView)view.findViewById(R.id.channel_bottom);
            ImageView popBottomImg = (ImageView)view.findViewById(R.id.channel_popBottom);

            // Exactly one of the two bottom images is visible.
            if(isPopBotom){
                popBottomImg.setVisibility(View.VISIBLE);
                bottomImg.setVisibility(View.GONE);
            } else {
                bottomImg.setVisibility(View.VISIBLE);
                popBottomImg.setVisibility(View.GONE);
            }

            // Only the first four items are bound; with fewer items the remaining slots keep their
            // layout text and get no listener.
            int size = list.size();
            for (int i = 0; i < size; i++) {
                final ProgramType programType = list.get(i);
                switch (i) {
                case 0:
                    firstText.setText(programType.getItemsName());
                    firstText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The tapped text goes first so changeHeaderText highlights it and
                            // resets its three siblings. Index 0 clears every header slot.
                            // selChannelIndex is not changed here.
                            List<TextView> list = new ArrayList<TextView>();
                            list.add(firstText);
                            list.add(secondText);
                            list.add(thirdText);
                            list.add(fourthText);
                            changeHeaderText(0, list);
                            // Marks the page as a list page, nulls the hidden page's adapter so it
                            // reloads on switch, stores the channel, closes the popup and reloads
                            // the visible page without the "from" value.
                            pageType = "listPage";
                            if(curTag == 0){
                                mListViewAdapterRec = null;
                            } else {
                                mListViewAdapterNew = null;
                            }
                            channel = programType.getProgramTypeId();
                            type = programType.getItemsName();
                            mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
                            myPopWindow.dismiss();
                            doNormalLoadData(false);
                        }
                    });
                    break;

                case 1:
                    secondText.setText(programType.getItemsName());
                    secondText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same flow as the first slot, with the second text placed first in
                            // the highlight list.
                            List<TextView> list = new ArrayList<TextView>();
                            list.add(secondText);
                            list.add(firstText);
                            list.add(thirdText);
                            list.add(fourthText);
                            changeHeaderText(0, list);
                            pageType = "listPage";
                            if(curTag == 0){
                                mListViewAdapterRec = null;
                            } else {
                                mListViewAdapterNew = null;
                            }
                            channel = programType.getProgramTypeId();
                            type = programType.getItemsName();
                            mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
                            myPopWindow.dismiss();
                            doNormalLoadData(false);
                        }
                    });
                    break;
                case 2:
                    thirdText.setText(programType.getItemsName());
                    thirdText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same flow, with the third text placed first; the dialog is shown
                            // before the channel is stored.
                            List<TextView> list = new ArrayList<TextView>();
                            list.add(thirdText);
                            list.add(firstText);
                            list.add(secondText);
                            list.add(fourthText);

                            changeHeaderText(0, list);
                            pageType = "listPage";
                            if(curTag == 0){
                                mListViewAdapterRec = null;
                            } else {
                                mListViewAdapterNew = null;
                            }
                            mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
                            channel = programType.getProgramTypeId();
                            type = programType.getItemsName();
                            myPopWindow.dismiss();
                            doNormalLoadData(false);
                        }
                    });
                    break;
                case 3:
                    fourthText.setText(programType.getItemsName());
                    fourthText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same flow for the fourth text; only the order of the statements
                            // differs.
                            List<TextView> list = new ArrayList<TextView>();
                            list.add(fourthText);
                            list.add(firstText);
                            list.add(secondText);
                            list.add(thirdText);
                            changeHeaderText(0, list);
                            pageType = "listPage";
                            mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
                            if(curTag == 0){
                                mListViewAdapterRec = null;
                            } else {
                                mListViewAdapterNew = null;
                            }
                            channel = programType.getProgramTypeId();
                            type = programType.getItemsName();
                            myPopWindow.dismiss();
                            doNormalLoadData(false);
                        }
                    });
                    break;
                }

            }

            this.addView(view);
        }
    }

    /**
     * @ClassName: HeaderTextOnclickListener
     * @Description: 头部频道类型点击事件
     *
     */
    class HeaderTextOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Shows the loading dialog and nulls the hidden page's adapter so it reloads when the
            // user switches to it.
            mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);

            if(curTag == 0){
                mListViewAdapterRec = null;
            } else {
                mListViewAdapterNew = null;
            }

            switch (v.getId()) {
            case R.id.tvdemand_first:
                // The index from -1 to -4 matches changeHeaderText's cases. For "全部", type becomes
                // "全部" again, so the request carries no channelId.
                selChannelIndex = -1;
                channel = firstPro.getProgramTypeId();
                type = firstPro.getItemsName();
                pageType = "listPage";

                doNormalLoadData(false);
                changeHeaderText(selChannelIndex, null);
                break;
            case R.id.tvdemand_second:
                selChannelIndex = -2;
                // A listener is attached only to slots whose ProgramType was set in
                // initPopupWindow, so secondPro is set whenever this runs.
                channel = secondPro.getProgramTypeId();
                type = secondPro.getItemsName();
                pageType = "listPage";

                doNormalLoadData(false);
                changeHeaderText(selChannelIndex,null);
                break;
            case R.id.tvdemand_third:
                selChannelIndex = -3;
                channel = thirdPro.getProgramTypeId();
                type = thirdPro.getItemsName();
                pageType = "listPage";

                doNormalLoadData(false);
                changeHeaderText(selChannelIndex,null);
                break;
            case R.id.tvdemand_fourth:
                selChannelIndex = -4;
                channel = fourthPro.getProgramTypeId();
                type = fourthPro.getItemsName();
                pageType = "listPage";

                doNormalLoadData(false);
                changeHeaderText(selChannelIndex, null);
                break;
            }
        }
    }

    /**
     * @ClassName: SortTextOnclickListener
     * @Description: 新，热排序方式选择
     */
    class SortTextOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // Closes the popup, then switches pages; the page listener then updates curTag and
                // reloads if needed. Choosing the page already shown fires no page-selected
                // callback, so nothing reloads.
                if(null != sortPopWindow & sortPopWindow.isShowing()){
                    sortPopWindow.dismiss();
                }
                switch (v.getId()) {
                    case R.id.sort_type_new:
                        mPager.setCurrentItem(0);
                        break;
                    case R.id.sort_type_hot:
                        mPager.setCurrentItem(1);
                        break;
                }
            } catch (Exception e) {}
        }
    }

    /**
     * @ClassName: TvDemandOnPageChangeListener
     * @Description: 点播List页面滚动监听
     */
    class TvDemandOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Keeps curTag equal to the pager position, updates list visibility and any needed
            // reload, and tells the owner fragment whether the newest sort is selected.
            switch (position) {
            case 0:
                curTag = 0;
                changeTvListTag();
                commonListFragment.isNewSel(true);
                break;
            case 1:
                curTag = 1;
                changeTvListTag();
                commonListFragment.isNewSel(false);
                break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    }
}
