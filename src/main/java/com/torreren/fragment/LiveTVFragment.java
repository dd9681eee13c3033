/*
 * Shows a list of live TV items that can be filtered by channel. Channels are picked from four
 * header tabs or from a drop-down popup that lays the remaining channels out in rows of four.
 * Every pick writes the shared fields channel, type and pageType and then calls doNormalLoadData,
 * which reads those fields to build its request for the list. onCreateView runs initUI before
 * posting the first load and the popup setup 200 ms later, so listView and the header TextViews
 * exist by the time those later steps use them. The header and popup highlight state is kept in
 * step by changeHeaderText.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.LiveTVAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.LiveTvVideoItem;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.PrintLog;
import com.torreren.utils.ToaskShow;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.RequestErrorPopWindow;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ValidFragment lint check is suppressed because the only constructor takes a
 * NotScrollCommonListFragment instead of having no arguments.
 */
@SuppressLint({"ValidFragment"})
public class LiveTVFragment extends BaseFragment {
    // Inflated only on the first onCreateView and returned again on later calls, so the list, the
    // header listeners and the loaded rows survive being detached and reattached.
    private ViewGroup root;
    // Set in onAttach by casting the host, so the host must be a BaseActivity or the cast throws
    // ClassCastException; it is used for dialogs, resources and fragment navigation.
    private BaseActivity mActivity;
    // Replaced by setMark after each finished load; onResume checks its size, and it stays null
    // until the first load calls back.
    private List liveTvList;
    private LiveTVAdapter mAdapter;
    // Name of the selected channel, "全部" for the all-channels entry; it picks the request filter,
    // is the cache filter value and is copied into each item's mark.
    private String type;
    // Header tab that is selected, from -1 (first) to -4 (fourth); popup picks do not change it.
    private int selChannelIndex;
    private NotScrollCommonListFragment commonListFragment;

    private TextView firstText, secondText, thirdText, fourthText;
    private PullToRefreshListView listView;
    private SqliteBufferUtil<LiveTvVideoItem> sqliteUtil;
    // firstPro is the all-channels entry with id -1 built locally; secondPro to fourthPro are the
    // first server channels shown in the header.
    private ProgramType firstPro, secondPro, thirdPro, fourthPro;
    // Sent as the "from" request parameter, but only on the first load.
    private String listFromType;

    // Built by initPopupWindow around lineView; toggled by liveVideoSelectMethod.
    private PopupWindow myPopWindow;

    private List<ProgramType> channelList;//频道集合
    private LinearLayout lineView;//频道布局
    private ImageView liveSelImage;//弹出或者关闭视频栏目的标志图标

    //控制获取数据的方面的变量
    public static final int FIRST_LOAD_COUNT = 20;
    public static final int FETCH_MORE_COUNT = 10;
    // Read only when type is not "全部"; for the all-channels entry the filter is sent empty.
    private int channel; //当前的频道id
    // "noDatas" on first creation and "listPage" after any channel pick; handed to
    // sqliteUtil.setPageType on each load.
    private String pageType = "";//获取数据的来源

    public LiveTVFragment(NotScrollCommonListFragment tempCLF) {
        super();
        this.commonListFragment = tempCLF;
    }

    // The cast happens before super.onAttach, so mActivity is set before any later lifecycle call
    // uses it.
    @Override
    public void onAttach(Activity activity) {
        mActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the views; later calls reuse root.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.tv_online, container, false);
            sqliteUtil = new SqliteBufferUtil<LiveTvVideoItem>(mActivity);
            // Marks the first load, before any channel has been picked.
            pageType = "noDatas";
            mActivity.showLoadingDialog(true);
            // The 200 ms delay lets initUI, which runs synchronously below, assign listView and
            // the header TextViews before doNormalLoadData sets an adapter on listView and the
            // popup callback writes header text.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doNormalLoadData(true);
                    initPopupWindow();
                }
            }, 200);
            initUI();
        } else {
            // root still has the parent from the last attach; removing it from that parent is
            // needed because the framework throws IllegalStateException when a view that already
            // has a parent is added again.
            ViewGroup parent = (ViewGroup) root.getParent();
            parent.removeAllViews();
        }
        return root;
    }

    @Override
    public void onResume() {
        // Reloads only when the network check fails and a finished load left an empty list; a null
        // list, meaning no load has called back yet, skips the reload.
        if (!CommonUtils.isNetOk(mActivity) && liveTvList != null && liveTvList.size() == 0) {
            doNormalLoadData(false);
        }
        super.onResume();
    }

    /*
     * 重新初始化数据
     */
    public void reInit() {
        // Resets the filter to all channels; the next line marks no header tab as chosen by index.
        type = "全部";
        selChannelIndex = -1;
        if (lineView != null) {
            // Passes the popup rows to CommonUtils.findViews, the same step changeHeaderText takes
            // before applying its highlights.
            CommonUtils.findViews(mActivity, lineView);
        }
        //头部已初始化时，选中“全部”
        if (firstText != null) {
            changeHeaderText(-1, null);
        }
        // Passing false leaves out the "from" parameter, which is sent only on the first load.
        doNormalLoadData(false);

    }

    // Must be called before the delayed first load runs for its value to reach the request.
    public void setFromType(String fromType) {
        this.listFromType = fromType;
    }

    /**
     * 初始化视频栏目的UI界面
     */
    private void initUI() {

        // Starts on all channels with the first header tab chosen.
        type = "全部";
        selChannelIndex = -1;

        listView = (PullToRefreshListView) root.findViewById(R.id.tv_online_listview);
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Opens the detail fragment for the tapped row, passing its id as a string and
                // "List" as the "from" argument; the true flag is passed on to loadFragment.
                LiveTvVideoItem item = (LiveTvVideoItem) parent.getItemAtPosition(position);
                int liveVideoId = item.getLiveVideoId();
                LiveTVDetailFragment detailFrag = new LiveTVDetailFragment();
                Bundle args = new Bundle();
                args.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID,
                        liveVideoId + "");
                args.putString("from", "List");
                detailFrag.setArguments(args);
                mActivity.loadFragment(detailFrag, true);
            }
        });

        // These tabs get their text and click listeners only in the initPopupWindow callback, so
        // until the channel list arrives they do nothing when tapped.
        firstText = (TextView) root.findViewById(R.id.tv_online_first);
        secondText = (TextView) root.findViewById(R.id.tv_online_second);
        thirdText = (TextView) root.findViewById(R.id.tv_online_third);
        fourthText = (TextView) root.findViewById(R.id.tv_online_fourth);

        // Toggles the channel popup; it is made visible only when at least three channels arrive.
        liveSelImage = (ImageView) root.findViewById(R.id.tv_online_right_sel_img);
        liveSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveVideoSelectMethod();
            }
        });
    }

    /**
     * 正常加载数据的方法
     */
    private void doNormalLoadData(Boolean firstLoad) {
        // Hides any request-error popup that is showing before a new request starts.
        RequestErrorPopWindow popWindow = RequestErrorPopWindow.getInstancErrorPopWindow();
        if (popWindow != null) {
            popWindow.dismiss();
        }
        try {
            //组装加载数据的参数列表
            Map<String, Object> param = new HashMap<>();
            param.put("cls", "LiveVideo_list");
            param.put("programType", "liveVideo");
            param.put("sort", "orders");
            param.put("dir", "asc");
            // firstLoad is true only from the delayed call in onCreateView.
            if (firstLoad) {
                param.put("from", listFromType);
            }
            // The all-channels entry sends an empty liveVideoType; any other pick sends the
            // channel id as text, for example channel 7 becomes "7".
            if (type.equals("全部")) {
                param.put("liveVideoType", "");
            } else {
                param.put("liveVideoType", channel + "");
            }
            // Every call asks for the first page: beginNum 0 and step FIRST_LOAD_COUNT, which is
            // 20 rows.
            param.put("totalCount", "0");
            param.put("step", FIRST_LOAD_COUNT + "");
            param.put("beginNum", "0");

            //设置返回参数列表
            String[] attrStrings = new String[]{"liveVideoId", "programName", "rtsp", "flagImg", "nowBroadcast", "nextBroadcast", "mark", "showBroadcast", "popularNum", "interactiveNum"};

            // 加载适配器
            String[] columns = attrStrings;
            // A new adapter replaces the previous one on every load, so rows from the last channel
            // are no longer the ones bound to the list.
            mAdapter = new LiveTVAdapter(mActivity);
            listView.getListView().setAdapter(mAdapter);

            //设置数据缓存时间和分页请求的标记
            sqliteUtil.setmExpireSpan(5 * 60 * 1000);
            // The cache span set above is 5 * 60 * 1000 = 300000 ms, five minutes; pageType tells
            // the loader whether this is the first load or a channel switch.
            sqliteUtil.setPageType(pageType);

            //设置切换菜单后重加载数据
            sqliteUtil.loadNormalAndShowListView(listView, "暂时还没有内容", (Map<String, Object>) param,
                    LiveTvVideoItem.class, attrStrings, "OnlineTVTable", columns, new String[]{"mark"}, new String[]{type},
                    new SqliteBufferUtil.ISqliteLoadedListener<LiveTvVideoItem>() {
                        // The {"mark"} and {type} pair passed above matches setMark, which stamps
                        // each item's mark with type; type is read when this callback runs, not
                        // when the request was made.
                        @Override
                        public void dataLoaded(ResultSetsUtils<LiveTvVideoItem> resultSetsUtils) {
                            mActivity.showLoadingDialog(false);
                            setMark(resultSetsUtils.getResultSet());
                        }
                    });
        } catch (Exception e) {
            // Any exception while building or starting the request shows a load-failure toast and
            // closes the loading dialog opened by the caller.
            ToaskShow.showToast(mActivity, getResources().getString(R.string.data_load_fail), 0);
            mActivity.showLoadingDialog(false);
        }
    }

    // Overwrites mark on every item with the current type and keeps the list for onResume's empty
    // check.
    private void setMark(List<LiveTvVideoItem> programTypeList) {
        for (LiveTvVideoItem programType : programTypeList) {
            programType.setMark(type);
        }
        liveTvList = programTypeList;
    }

    //初始化PopuWindow
    @SuppressWarnings("unchecked")
    private void initPopupWindow() {
        // Closed again only in the success callback below.
        this.mActivity.showLoadingDialog(true);
        // A new lineView is made on every call, so each call builds a separate set of popup rows.
        lineView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.selectchannel, null);
        try {
            //设置请求数据的参数
            Map<String, Object> map = new HashMap<>();
            // Requests the program types whose parent code is "zbfl"; this uses a local loader
            // separate from the sqliteUtil field.
            map.put("cls", "ProgramType_list");
            map.put("parentCode", "zbfl");
            String[] attrStrings = {"programTypeId", "itemsName"};
            SqliteBufferUtil<ProgramType> sqliteUtil = new SqliteBufferUtil<ProgramType>(mActivity);
            // The {"itemsType"} and {"zbfl"} pair lines up with the loop below, which sets
            // itemsType to "zbfl" on each channel.
            sqliteUtil.loadData(map, ProgramType.class, attrStrings, "itemType", new String[]{"programTypeId", "itemsName", "itemsType"}, new String[]{"itemsType"}, new String[]{"zbfl"},
                    new DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType>() {
                        @Override
                        public void onDataLoadedSuccess(ResultSetsUtils<ProgramType> result) {
                            mActivity.showLoadingDialog(false);
                            // Only result code 100 with a non-empty set rebuilds the channels;
                            // anything else is just logged.
                            if (result.getResult() == 100) {
                                if (result.getResultSet() != null && result.getResultSet().size() > 0) {
                                    // Clears rows from any earlier result before new rows are
                                    // added.
                                    lineView.removeAllViews();
                                    channelList = result.getResultSet();

                                    // Id -1 and the name "全部" make this entry match the
                                    // all-channels branch in doNormalLoadData, which sends an
                                    // empty filter.
                                    firstPro = new ProgramType();
                                    firstPro.setProgramTypeId(-1);
                                    firstPro.setItemsName("全部");
                                    firstPro.setItemsType("zbfl");

                                    int size = channelList.size();
                                    ProgramType pTyoe;
                                    // Names of four characters or more are cut to their first
                                    // four, so a six-character name keeps four; shorter names are
                                    // left as they are.
                                    for (int i = 0; i < size; i++) {
                                        pTyoe = channelList.get(i);
                                        pTyoe.setItemsType("zbfl");
                                        if (pTyoe.getItemsName().length() >= 4) {
                                            pTyoe.setItemsName(pTyoe.getItemsName().substring(0, 4));
                                        }
                                    }
                                    HeaderTextOnclickListener htOnclick = new HeaderTextOnclickListener();
                                    // With three or more channels the first three fill tabs two to
                                    // four and the rest go to the popup; for example, 12 channels
                                    // leave 9 for the popup, which makes count 2 and modeCount 1,
                                    // giving two full rows and one row with a single channel.
                                    if (channelList.size() >= 3) {
                                        root.findViewById(R.id.tv_online_right_sel).setVisibility(View.VISIBLE);
                                        //当长度大于三时，第一个单独设置
                                        secondPro = channelList.get(0);
                                        thirdPro = channelList.get(1);
                                        fourthPro = channelList.get(2);
                                        // From here channelList is a subList view over the server
                                        // list that holds only the channels not shown in the
                                        // header.
                                        channelList = channelList.subList(3, channelList.size());

                                        firstText.setText(firstPro.getItemsName());
                                        secondText.setText(secondPro.getItemsName());
                                        thirdText.setText(thirdPro.getItemsName());
                                        fourthText.setText(fourthPro.getItemsName());

                                        firstText.setOnClickListener(htOnclick);
                                        secondText.setOnClickListener(htOnclick);
                                        thirdText.setOnClickListener(htOnclick);
                                        fourthText.setOnClickListener(htOnclick);

                                        liveSelImage.setVisibility(View.VISIBLE);
                                        // With exactly three channels, count and modeCount are
                                        // both 0, so no rows are added while the selector stays
                                        // visible.
                                        int count = channelList.size() / 4;
                                        int modeCount = channelList.size() % 4;
                                        List<ProgramType> tempList;
                                        for (int i = 0; i < count; i++) {
                                            tempList = channelList.subList(i * 4, (i + 1) * 4);
                                            ChannelView channelView;

                                            // The last row is flagged so it shows the popup-bottom
                                            // image; a full row gets the flag only when no partial
                                            // row follows.
                                            if (modeCount == 0 && i == count - 1) {
                                                channelView = new ChannelView(mActivity, tempList, true);
                                            } else {
                                                channelView = new ChannelView(mActivity, tempList, false);
                                            }
                                            lineView.addView(channelView);
                                        }
                                        //控制最后一个不足的元素添加
                                        if (modeCount != 0) {
                                            // The partial row holds the remaining 1 to 3 channels
                                            // and is always the last one.
                                            tempList = channelList.subList(count * 4, channelList.size());
                                            ChannelView channelView = new ChannelView(mActivity, tempList, true);
                                            lineView.addView(channelView);
                                        }
                                    } else if (channelList.size() > 0) {
                                        root.findViewById(R.id.tv_online_right_sel).setVisibility(View.GONE);
                                        for (int i = 0; i < channelList.size(); i++) {
                                            switch (i) {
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

                                        liveSelImage.setVisibility(View.GONE);
                                        // Set to null because no channels are left for the popup.
                                        channelList = null;
                                    } else {
                                        firstText.setText(firstPro.getItemsName());
                                        firstText.setOnClickListener(htOnclick);

                                        liveSelImage.setVisibility(View.GONE);
                                        channelList = null;
                                    }
                                    // Repeats the current header highlight now that the tabs have
                                    // text.
                                    changeHeaderText(selChannelIndex, null);
                                } else {
                                    PrintLog.printError(TAG, "选择分类的长度为0");
                                }
                            } else {
                                PrintLog.printError(TAG, "电视直播  弹出层请求数据失败");
                            }
                        }
                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
            PrintLog.printError(TAG, "电视直播  获取分类列表失败");
        }
        // The popup wraps lineView at once; whenever the load callback runs it fills this same
        // lineView, so the rows show up inside the popup.
        myPopWindow = new PopupWindow(lineView);
        //使弹出层可获得焦点
        myPopWindow.setFocusable(true);

        myPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        myPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        myPopWindow.setBackgroundDrawable(new BitmapDrawable());
        myPopWindow.setOutsideTouchable(true);
        // Every way of closing the popup, including channel picks and outside touches, switches
        // the arrow back to its "more" icon.
        myPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                liveSelImage.setImageResource(R.drawable.ic_shaixuan_more);
            }
        });
    }

    /**
     * 控制弹出层的显示和关闭
     */
    @SuppressWarnings("deprecation")
    public void liveVideoSelectMethod() {
        // If tapped before the delayed setup has run, the popup is built here; the delayed
        // runnable then calls initPopupWindow again and replaces myPopWindow and lineView.
        if (myPopWindow == null) {
            initPopupWindow();
        }
        if (myPopWindow.isShowing()) {
            myPopWindow.dismiss();
        } else {
            // Drops the popup below the header and shows the collapse icon; the dismiss listener
            // switches it back.
            myPopWindow.showAsDropDown(root.findViewById(R.id.tv_online_header));
            liveSelImage.setImageResource(R.drawable.ic_shaixuan_packup);
        }
    }

    /**
     * 对外提供获取类型的方法
     * @return 返回获取数据的类型
     */
    public String getType() {
        // Returns the name of the current channel, or "全部" for all channels.
        return type;
    }

    /**
     * 跟换头部类型文字的颜色样式
     * @param index 需要改变文字的选项
     */
    private void changeHeaderText(int index, List<TextView> list) {
        // Resets all four header tabs to unselected before the chosen one is highlighted.
        firstText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
        ((RelativeLayout) firstText.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));

        secondText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
        ((RelativeLayout) secondText.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));

        thirdText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
        ((RelativeLayout) thirdText.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));

        fourthText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
        ((RelativeLayout) fourthText.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));

        if (lineView != null) {
            CommonUtils.findViews(mActivity, lineView);
        }
        // A list comes only from ChannelView clicks; its first element is the tapped channel and
        // is highlighted, while the rest of that row is reset.
        if (list != null) {
            TextView view;
            for (int i = 0; i < list.size(); i++) {
                view = list.get(i);
                if (i == 0) {
                    view.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
                    ((RelativeLayout) view.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
                } else {
                    view.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_notsel));
                    ((RelativeLayout) view.getParent()).setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
                }
            }
        }
        // Only -1 to -4 highlight a header tab; any other value, such as the 0 that popup rows
        // pass, leaves every header tab unselected, so a popup pick is highlighted only in its own
        // row.
        switch (index) {
            case -1:
                firstText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
                ((RelativeLayout) firstText.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
                break;
            case -2:
                secondText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
                ((RelativeLayout) secondText.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
                break;
            case -3:
                thirdText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
                ((RelativeLayout) thirdText.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
                break;
            case -4:
                fourthText.setTextColor(mActivity.getResources().getColor(R.color.common_sort_text_sel));
                ((RelativeLayout) fourthText.getParent()).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sort_item_bg));
                break;
        }
    }

    /**
     * 自定义头部视图类，主要是控制视图的添加和监听
     */
    class ChannelView extends LinearLayout {
        private Context con;
        /**
         * The 1 to 4 channels shown in this row, in order.
         */
        private List<ProgramType> list;

        /**
         * These shadow the fragment's header fields, so inside this class firstText and the rest
         * refer to this row's own cells.
         */
        private TextView firstText, secondText, thirdText, fourthText;
        /**
         * True for the last row of the popup, which shows the popup-bottom image instead of the
         * normal bottom image.
         */
        private boolean isPopBotom;

        public ChannelView(Context context) {
            super(context);
            con = context;
            initView();
        }

        /**
         * The 4-argument-slice row constructor used by initPopupWindow; isPopBottom marks the last
         * row.
         */
        public ChannelView(Context context, List<ProgramType> list, boolean isPopBottom) {
            super(context);
            con = context;
            this.list = list;
            isPopBotom = isPopBottom;
            initView();
        }

        /**
         * 初始化视图
         */
        @SuppressLint("InflateParams")
        private void initView() {
            // Clears children so the row holds only the freshly inflated layout.
            removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(con);
            // Inflated with a null parent, so the layout's root params are dropped; the
            // InflateParams warning is suppressed for this.
            View view = inflater.inflate(R.layout.channel_items, null);

            firstText = (TextView) view.findViewById(R.id.channel_first);
            secondText = (TextView) view.findViewById(R.id.channel_second);
            thirdText = (TextView) view.findViewById(R.id.channel_third);
            fourthText = (TextView) view.findViewById(R.id.channel_fourth);

            ImageView bottomImg = (ImageView) view.findViewById(R.id.channel_bottom);
            ImageView popBottomImg = (ImageView) view.findViewById(R.id.channel_popBottom);
            if (isPopBotom) {
                popBottomImg.setVisibility(View.VISIBLE);
                bottomImg.setVisibility(View.GONE);
            } else {
                bottomImg.setVisibility(View.VISIBLE);
                popBottomImg.setVisibility(View.GONE);
            }
            //添加属性
            int size = list.size();
            // Only the first list.size() cells get text and a listener; for a list of two
            // channels, the third and fourth cells keep their layout defaults and do nothing when
            // tapped.
            for (int i = 0; i < size; i++) {
                final ProgramType item = list.get(i);
                switch (i) {
                    case 0:
                        firstText.setText(item.getItemsName());
                        firstText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tapped cell goes first because changeHeaderText highlights
                                // element 0 and resets the others.
                                List<TextView> list = new ArrayList<>();
                                list.add(firstText);
                                list.add(secondText);
                                list.add(thirdText);
                                list.add(fourthText);

                                changeHeaderText(0, list);
                                // channel, type and pageType must be set before doNormalLoadData,
                                // which reads all three to build the request.
                                channel = item.getProgramTypeId();
                                type = item.getItemsName();//采用这种形式可以控制原列表的参数
                                pageType = "listPage";
                                mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
                                doNormalLoadData(false);
                                // Dismissing also resets the arrow icon through the popup's
                                // dismiss listener.
                                myPopWindow.dismiss();
                            }
                        });
                        break;
                    case 1:
                        secondText.setText(item.getItemsName());
                        secondText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                List<TextView> list = new ArrayList<>();
                                list.add(secondText);
                                list.add(firstText);
                                list.add(thirdText);
                                list.add(fourthText);

                                changeHeaderText(0, list);
                                channel = item.getProgramTypeId();
                                pageType = "listPage";
                                type = item.getItemsName();//采用这种形式可以控制原列表的参数
                                mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
                                doNormalLoadData(false);
                                myPopWindow.dismiss();
                            }
                        });
                        break;
                    case 2:
                        thirdText.setText(item.getItemsName());
                        thirdText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                List<TextView> list = new ArrayList<>();
                                list.add(thirdText);
                                list.add(firstText);
                                list.add(secondText);
                                list.add(fourthText);

                                changeHeaderText(0, list);
                                pageType = "listPage";
                                mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
                                channel = item.getProgramTypeId();
                                type = item.getItemsName();//采用这种形式可以控制原列表的参数
                                doNormalLoadData(false);
                                myPopWindow.dismiss();
                            }
                        });
                        break;
                    case 3:
                        fourthText.setText(item.getItemsName());
                        fourthText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                List<TextView> list = new ArrayList<>();
                                list.add(fourthText);
                                list.add(firstText);
                                list.add(secondText);
                                list.add(thirdText);

                                changeHeaderText(0, list);
                                pageType = "listPage";
                                mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
                                channel = item.getProgramTypeId();
                                type = item.getItemsName();//采用这种形式可以控制原列表的参数
                                doNormalLoadData(false);
                                myPopWindow.dismiss();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
            // Adds the inflated layout to this row so it can sit inside lineView.
            addView(view);
        }
    }

    /**
     * 头部四个控件的点击事情监听类
     */
    class HeaderTextOnclickListener implements View.OnClickListener {
        /**
         * One instance serves all the header tabs and tells them apart by view id.
         */
        @Override
        public void onClick(View v) {
            // Every header tap counts as a channel switch, so pageType becomes "listPage" before
            // the load.
            mActivity.showLoadingDialog(true, BaseActivity.SELECT_LOCATION);
            pageType = "listPage";
            switch (v.getId()) {
                case R.id.tv_online_first:
                    // The first tab maps to the all-channels entry, so type becomes "全部" and the
                    // request filter is empty.
                    selChannelIndex = -1;
                    channel = firstPro.getProgramTypeId();
                    type = firstPro.getItemsName();//采用这种形式可以控制原列表的参数
                    doNormalLoadData(false);
                    changeHeaderText(selChannelIndex, null);
                    break;
                case R.id.tv_online_second:
                    // selChannelIndex is set before changeHeaderText so the same index also
                    // applies when the popup callback repeats the highlight.
                    selChannelIndex = -2;
                    channel = secondPro.getProgramTypeId();
                    type = secondPro.getItemsName();//采用这种形式可以控制原列表的参数
                    doNormalLoadData(false);
                    changeHeaderText(selChannelIndex, null);
                    break;
                case R.id.tv_online_third:
                    selChannelIndex = -3;
                    channel = thirdPro.getProgramTypeId();
                    type = thirdPro.getItemsName();//采用这种形式可以控制原列表的参数
                    doNormalLoadData(false);
                    changeHeaderText(selChannelIndex, null);
                    break;
                case R.id.tv_online_fourth:
                    // fourthPro is set only when at least three channels arrived, which is also
                    // the only case where this tab gets a listener.
                    selChannelIndex = -4;
                    channel = fourthPro.getProgramTypeId();
                    type = fourthPro.getItemsName();//采用这种形式可以控制原列表的参数
                    doNormalLoadData(false);
                    changeHeaderText(selChannelIndex, null);
                    break;
            }
        }
    }

}
