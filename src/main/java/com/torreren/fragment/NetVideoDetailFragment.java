/*
 * Runs the detail screen for one network video: a Vitamio player on top, and below it a tab area
 * that switches between a related-video list and comments, plus buttons to collect, share,
 * comment, go full screen and play. onCreateView reads the video id from the arguments and starts
 * an async detail load. The first-load listener fills the video fields and starts the related-list
 * load through SqliteBufferUtil. That list's callback builds playList and wires the item, tab and
 * collection listeners. Switching videos (item click, previous, next, auto-next, changeVideo) sets
 * videoId, highlights the row, reloads details and restarts playback with a completion callback
 * that chains getNext. onConfigurationChanged swaps the small and big media controllers and
 * resizes the player container, sharing isFullScreen, video, videoId and customerCollectionId with
 * those methods.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.torreren.adapter.TvDemandRelAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.CollectionButtonOnClickListener;
import com.torreren.listeners.CommentListener;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.netutils.CustomerVisitService;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.netutils.SqliteBufferUtil.ISqliteLoadedListener;
import com.torreren.player.VideoBigMediaController;
import com.torreren.player.VideoBigMediaController.OnCommentFinishListener;
import com.torreren.player.VideoSmallMediaController;
import com.torreren.player.VitamioVideoView;
import com.torreren.player.VitamioVideoView.AfterVitamioVideoCompleteListener;
import com.torreren.pojos.CustomerVisit;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Video;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.PrintLog;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.CommentView;
import com.torreren.views.CommentView.CallBack;
import com.torreren.views.CustomerCommentView;
import com.torreren.views.PullToRefreshListView;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * *************************************************
 *
 * 视频详情界面：兼容手机UI
 *
 **************************************************
 */
public class NetVideoDetailFragment extends BaseFragment {

    /**
     * Inflated layout, created once and kept. A later onCreateView detaches and reuses it instead
     * of inflating again.
     */
    private ViewGroup root;
    /**
     * 0 means the related-list tab is shown and 1 means the comments tab. The tab listeners and
     * onCommentFinish set it, and the portrait branch of onConfigurationChanged reads it to bring
     * the comment list back.
     */
    private int currentTab = 0;// 默认是选中左边的可切换的图标
    /**
     * Its adapter is read back through a WrapperListAdapter in changeSel, so whatever the list
     * puts around the TvDemandRelAdapter must implement that interface.
     */
    private PullToRefreshListView relPullListView;// 用在Program列表上
    /**
     * Taken from the layout in findViews. Each playback switch calls release and then
     * setDataAndPlay on this same view.
     */
    private VitamioVideoView player;// vitamio视频播放器

    /**
     * Manual play button and collection toggle. The collection toggle's click listener is replaced
     * whenever details or the list finish loading.
     */
    private ImageView playButton, collectionView;// 手动点击播放按钮和收藏按钮

    /**
     * Copied from the loaded Video by both detail listeners. customerCollectionId is -1 when the
     * video has no collection id.
     */
    private int channelId,// 频道id
            customerCollectionId,// 客户收藏id
            programId,// 节目id
            videoId;// 视频id

    /**
     * Video currently shown. The detail listeners, item clicks and getNext replace it. vlc_before,
     * vlc_next and changeVideo leave it alone until their detail reload returns through
     * afterLoginViewLoadedSuccessListener.
     */
    private Video video;// 视频对象

    /**
     * Value of the "from" argument. It is added to the detail request, and "Notification" enables
     * autoplay on first load.
     */
    private String fromPage;// 从哪个页面跳转而来

    /**
     * Container whose layout params are swapped between match_parent in landscape and the saved
     * size in portrait.
     */
    private RelativeLayout playerContainer;// 播放器容器
    private ImageView back;// 返回按钮
    private TextView title;// 标题

    private CollectionButtonOnClickListener collection;// 点击收藏按钮时的监听器
    private CommentView commentView;// 评论视图(小屏状态的)
    private CustomerCommentView commentLayout;// 点击评论按钮时，显示的评论视图
    private ImageView shareButton;// 分享按钮

    /**
     * Cover shown over the player. The play button hides or shows it depending on the
     * "notFirstLoadVitamio" preference.
     */
    private RelativeLayout playDefaultBg;// 播放时，显示的默认背景

    /**
     * Player container size captured just before landscape layout and restored on return to
     * portrait. Both stay 0 if portrait arrives before any landscape change.
     */
    private int mWidthBeforeFullScreen, mHeightBeforeFullScreen;
    /**
     * Selects which controller the playback methods install: true means setBigController, false
     * means setSmallController.
     */
    private boolean isFullScreen = false;// 是否是大屏状态
    /**
     * Related videos in list order, used by previous, next and auto-next. It is null until the
     * list loads, and those methods then seed it with a single video.
     */
    private List<Video> playList;// 左边选择框里的列表数据

    /**
     * Set in onAttach; every method dereferences it without a null check.
     */
    private BaseActivity mActivity;// BSActivity的上下文

    /**
     * Set on every onCreateView, so it points at the last fragment whose view was created; cleared
     * when that fragment is destroyed.
     */
    public static NetVideoDetailFragment instance;// 全局的可被直接调用的单实例

    /**
     * Created once with the root view and reused for every related-list load.
     */
    private SqliteBufferUtil<Video> sqliteUtil;// 数据库帮助类辅助查询

    /**
     * Casts the host to BaseActivity, so attaching to any other activity type throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {

        mActivity = (BaseActivity) activity;

        super.onAttach(activity);
    }

    /**
     * Two paths: first creation inflates, finds views and loads with the first-load listener. A
     * re-created view reuses root and loads with the after-login listener, which also rebinds the
     * controller and the collection state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // sqliteUtil must exist before setProgramListValue runs in the listener. findViews must
        // precede loadVideoView because it reads videoId from the arguments and binds the views
        // the listener writes to.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.netvideo_detail,
                    container, false);
            sqliteUtil = new SqliteBufferUtil<Video>(mActivity);

            // Loading dialog is turned off in setProgramListValue, which runs only after a
            // successful first detail load.
            mActivity.showLoadingDialog(true);
            refreshUI();
            findViews();

            loadVideoView(firstViewLoadedSuccessListener);
        } else {
            ((ViewGroup) root.getParent()).removeAllViews();

            refreshUI();
            // refreshUI is repeated here because the activity chrome may have been restored while
            // the fragment's view was gone.
            loadVideoView(afterLoginViewLoadedSuccessListener);
        }

        // 获取状态栏高度
        Rect frame = new Rect();
        mActivity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        PrintLog.printError(TAG, "获取状态栏高度：" + statusBarHeight);
        SharedPreUtils.setIntToPre(mActivity, "statusBarHeight", statusBarHeight);

        // Assigned on every onCreateView, so the static reference follows the latest view
        // creation.
        instance = this;
        return root;
    }

    /**
     * Pauses playback, sets the share button visibility by orientation, and closes the player's
     * loading indicators so they are not left up while paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (player != null && player.isPlaying()) {
            player.pause();
        }

        // Share button is shown only in portrait; in landscape the big controller covers that
        // role.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        if (player != null) {
            player.hideLoading();
            if (player.getPrepareLoadingDialog() != null) {
                player.getPrepareLoadingDialog().dismiss();
            }
        }

    }

    /**
     * Hides the activity header, then checks the "returnType" preference to see how playback was
     * interrupted before the pause.
     */
    @Override
    public void onResume() {
        super.onResume();

        mActivity.setShowHeader(false);

        if (video != null) {
            // 查看停止播放原因
            String returnType = SharedPreUtils.getPreStringInfo(mActivity,
                    "returnType");
            if ("onHomeKey".equals(returnType)) {
                // Watch time is stored per customer and video, under a key built as
                // "videoWatchTime" + customer id + "netVideo" + video id. For customer 7 and video
                // 42 the key is "videoWatchTime7netVideo42".
                int watchTime = (int) SharedPreUtils
                        .getPreIntInfo(mActivity, "videoWatchTime"
                                + ApplicationHelper.getApplicationHelper()
                                .getCustomerId()
                                + "netVideo"
                                + video.getVideoId());
                Log.d("查看播放时长：watchTime:: ", watchTime + "");
                if (player != null) {

                    root.findViewById(R.id.broadCastBackgroundContainer);
                }
            } else if ("onScreenOff".equals(returnType) && player != null) {

                player.showPrepareLoad();
            }
        }

        // If the activity is locked to landscape, the full-screen flag is cleared and the header
        // and menu hidden, the same way as in onConfigurationChanged.
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mActivity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.setShowHeader(false);
            mActivity.showMenu(false);
        }
    }

    /**
     * Restores the header hidden in onResume and releases the player.
     */
    @Override
    public void onDestroy() {
        mActivity.setShowHeader(true);
        // Clears the static reference only when it still points here, so a newer fragment that
        // already replaced it keeps its reference.
        if (instance == this) {
            instance = null;
        }

        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    /**
     * Id last handed to the player; -1 means nothing has played yet. prePlay compares it with
     * videoId to skip restarting the same video.
     */
    private int currentPlayedVideoId = -1;

    /**
     * Reads arguments, binds views and installs button listeners. getArguments must be non-null,
     * and a non-numeric "videoId" string makes Integer.parseInt throw NumberFormatException.
     */
    private void findViews() {

        // A missing "videoId" argument becomes 0, and that 0 is still sent in the detail request.
        if (getArguments().getString("videoId") == null) {
            videoId = 0;
        } else {
            videoId = Integer.parseInt(getArguments().getString("videoId"));
        }
        fromPage = getArguments().getString("from");

        collectionView = (ImageView) root.findViewById(R.id.net_video_collection);
        relPullListView = (PullToRefreshListView) root.findViewById(R.id.netVideoPullList);
        // Removes dividers, makes the cache color hint transparent and disables the scrolling
        // cache on the inner list.
        relPullListView.getListView().setDivider(null);
        relPullListView.getListView().setCacheColorHint(0);
        relPullListView.getListView().setScrollingCacheEnabled(false);

        playDefaultBg = (RelativeLayout) root
                .findViewById(R.id.broadCastBackgroundContainer);
        playerContainer = (RelativeLayout) root
                .findViewById(R.id.netvideo_container);
        player = (VitamioVideoView) root.findViewById(R.id.netvideo_smallplayer);
        player.setVisibility(View.VISIBLE);

        commentLayout = (CustomerCommentView) root.findViewById(R.id.net_videoComment);

        // Built with the video field, which is still null on first creation. prePlay and the
        // after-login listener later replace it with a controller for the loaded video.
        VideoSmallMediaController controller = new VideoSmallMediaController(
                mActivity, this, "netVideo", video);
        if (player != null) {
            player.setMediaController(controller);
        }

        title = (TextView) root.findViewById(R.id.nd_top_control_title);

        back = (ImageView) root.findViewById(R.id.netvideo_header_image);
        shareButton = (ImageView) root.findViewById(R.id.nd_top_control_share);
        shareButton.setVisibility(View.VISIBLE);

        // 返回按钮
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (player != null) {
                    player.release();
                }
                mActivity
                        .onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(4, -9999999));
            }
        });

        // 分享按钮
        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareMethod(v);
            }
        });

        // 评论按钮
        ((ImageView) root.findViewById(R.id.nd_top_control_commentButton))
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mActivity.isNetOk()) {
                            // 进行评论
                            commentInterface(v);
                        } else {
                            ToaskShow.showToast(mActivity,
                                    getResources().getString(R.string.comment_fail),
                                    1);
                        }
                    }
                });

        // 全屏按钮
        ((ImageView) root.findViewById(R.id.nd_top_control_fullscreen))
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (video != null) {
                            if (mActivity.isNetOk()) {
                                // 判断视频是否可播
                                if (video != null
                                        && video.getVideoId() != null
                                        && video.getProgramName() != null) {

                                    // 取消默认封面
                                    ((RelativeLayout) root
                                            .findViewById(R.id.broadCastBackgroundContainer))
                                            .setVisibility(View.GONE);
                                    // 设置状态为大屏
                                    isFullScreen = true;
                                    // 隐藏返回按钮
                                    back.setVisibility(View.GONE);
                                    // Keyboard is closed against the comment input so it does not
                                    // remain over the landscape player.
                                    InputMethodManager inputManager = (InputMethodManager) mActivity
                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager
                                            .hideSoftInputFromWindow(
                                                    commentLayout.content.getWindowToken(),
                                                    0);

                                    // 旋转屏幕
                                    Boolean notFirstLoadVitamio = SharedPreUtils
                                            .getPreBooleanInfo(mActivity,
                                                    "notFirstLoadVitamio");
                                    if (notFirstLoadVitamio) {
                                        player.fullScreen(true);
                                        mActivity
                                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    } else {
                                        isFullScreen = false;
                                        player.fullScreen(false);
                                        ((RelativeLayout) root
                                                .findViewById(R.id.broadCastBackgroundContainer))
                                                .setVisibility(View.VISIBLE);
                                    }
                                    // prePlay(true) restarts playback even when the same video is
                                    // already loaded.
                                    prePlay(true);
                                } else {

                                    ToaskShow.showToast(
                                            mActivity,
                                            getResources().getString(
                                                    R.string.load_fail),
                                            1);
                                }
                            } else {
                                ToaskShow.showToast(mActivity,
                                        getResources()
                                                .getString(
                                                        R.string.brodcast_fail),
                                        1);

                            }
                        }

                    }
                });

        // 手动点击播放按钮，播放
        playButton = (ImageView) root.findViewById(R.id.nd_top_control_play);
        // Play button: needs a network connection, a video id and a program name; otherwise a
        // broadcast-fail or load-fail toast is shown.
        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mActivity.isNetOk()) {
                    ToaskShow.showToast(mActivity,
                            getResources().getString(R.string.brodcast_fail), 1);
                } else if (video != null && video.getVideoId() != null
                        && video.getProgramName() != null) {
                    // 取消默认封面
                    ((RelativeLayout) root
                            .findViewById(R.id.broadCastBackgroundContainer))
                            .setVisibility(View.GONE);

                    // 播放的时候显示背景
                    Boolean notFirstLoadVitamio = SharedPreUtils
                            .getPreBooleanInfo(mActivity, "notFirstLoadVitamio");
                    // Default background is hidden only once the "notFirstLoadVitamio" preference
                    // is true.
                    if (notFirstLoadVitamio) {
                        playDefaultBg.setVisibility(View.GONE);

                    } else {

                        playDefaultBg.setVisibility(View.VISIBLE);
                    }
                    // 播放
                    prePlay(true);
                } else {

                    ToaskShow.showToast(mActivity,
                            getResources().getString(R.string.load_fail), 1);
                }

            }
        });

    }

    /**
     * Hides the activity's menu, logo, recent view, search and sort bar, and sets the title text
     * size. Both onCreateView paths call it.
     */
    public void refreshUI() {

        mActivity.showMenu(false);
        mActivity.setHideLogo(true);
        mActivity.setHideRecentView(true);
        mActivity.setHideSearch(true);
        mActivity.getSortTypeLayout().setVisibility(View.GONE);
        mActivity.setTittleTextSize(20);

    }

    /**
     * 第一次加载视频详情
     */
    OnDataLoadedSuccessListener<Video> firstViewLoadedSuccessListener = new OnDataLoadedSuccessListener<Video>() {

        @Override
        public void onDataLoadedSuccess(ResultSetsUtils<Video> result) {
            if (100 == result.getResult()) {
                if (100 == result.getResult()) {
                    if (result.getResultSet() != null
                            && result.getResultSet().size() > 0) {
                        // View work happens only while isAlive is true, because the load can
                        // finish after the fragment is torn down.
                        if (isAlive) {

                            video = result.getResultSet().get(0);
                            // 频道id
                            channelId = video.getChannel();
                            // 节目id
                            programId = video.getProgram();
                            // A null collection id is stored as -1, which the collection icon
                            // logic treats as not collected.
                            customerCollectionId = video.getCustomerCollectionId() == null ? -1 : video.getCustomerCollectionId();
                            PrintLog.printError(TAG, "channelId :" + channelId
                                    + " , customerCollectionId :"
                                    + customerCollectionId);
                            title.setText(video.getVideoName());
                            // Needs video to be set first, because setProgramListValue reads
                            // video.getProgram().
                            setProgramListValue();

                            // When opened from a notification, playback starts automatically only
                            // when CommonUtils.getNetworkType returns 1.
                            if ("Notification".equals(fromPage)) {
                                int netOrWifiType = CommonUtils
                                        .getNetworkType(mActivity);
                                if (1 == netOrWifiType) {
                                    prePlay(true);
                                }

                            }
                        }

                    } else {
                        PrintLog.printError(TAG, "根据id获得网络视频信息为空。");
                    }
                }
            } else {
                collectionView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ToaskShow.showToast(
                                mActivity,
                                mActivity.getResources().getString(
                                        R.string.collect_fail), 1);
                    }
                });
            }
        }
    };

    /**
     * 登录返回之后，再次加载数据
     */
    OnDataLoadedSuccessListener<Video> afterLoginViewLoadedSuccessListener = new OnDataLoadedSuccessListener<Video>() {

        @Override
        public void onDataLoadedSuccess(ResultSetsUtils<Video> result) {
            if (100 == result.getResult()) {
                if (result.getResultSet() != null
                        && result.getResultSet().size() > 0) {
                    if (isAlive) {
                        video = result.getResultSet().get(0);
                        // 频道id
                        channelId = video.getChannel();
                        // 节目id
                        programId = video.getProgram();
                        customerCollectionId = video.getCustomerCollectionId() == null ? -1 : video.getCustomerCollectionId();
                        // Reinstalls the controller for the mode in effect when the reload
                        // returns, so a switch made in landscape keeps the big controller.
                        if (isFullScreen) {
                            setBigController(video);
                        } else {
                            setSmallController();
                        }
                        title.setText(video.getVideoName());

                        // Any id other than -1 shows the collected icon. For example 15 shows
                        // "yishoucang" and -1 shows "shoucang".
                        if (-1 != customerCollectionId) {
                            collectionView.setImageResource(R.drawable.bt_gbxq_yishoucang);
                        } else {
                            collectionView.setImageResource(R.drawable.bt_gbxq_shoucang);
                        }
                        // Built with the videoId field rather than the loaded video's id.
                        // setListener below replaces this listener with an equivalent one.
                        collection = new CollectionButtonOnClickListener(
                                mActivity, customerCollectionId, videoId,
                                "netVideo", collectionView,
                                video.getVideoName(), video.getProgramName(),
                                video.getVideoImg());
                        collectionView.setOnClickListener(collection);
                        setListener();
                    }

                } else {
                    PrintLog.printError(TAG, "根据id获得电视点播信息为空。");
                }
            } else {
                collectionView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ToaskShow.showToast(
                                mActivity,
                                mActivity.getResources().getString(
                                        R.string.collect_fail), 1);
                    }
                });
            }
        }
    };

    /**
     * 加载视频的基本信息
     *
     * @param videoViewLoaded 异步任务成功加载完成的监听器
     */
    private void loadVideoView(OnDataLoadedSuccessListener<Video> videoViewLoaded) {

        try {

            Map<String, Object> map = new HashMap<String, Object>();

            map.put("cls", "Video_view");
            map.put("videoId", videoId);
            if (fromPage != null) {
                map.put("from", fromPage);
            }
            map.put("programType", "netVideo");
            map.put("pageCode", "1-tm-nv-detail");
            String[] attrStrings = new String[]{"videoId", "videoName",
                    "playTime", "videoImg", "videoUrl", "videoLong",
                    "customerCollectionId", "program", "programName", "channel",
                    "channelName", "isMounth", "businessType"};

            DataLoadAsyncTask<Video> task = new DataLoadAsyncTask<Video>(
                    mActivity, map, Video.class, attrStrings, videoViewLoaded);
            task.setPageType("netVideo");
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
            PrintLog.printError(TAG,
                    "加载网络视频详情页异常。" + e.toString() + "," + e.getMessage());
        }
    }

    /**
     * 设置左边列表
     */
    private void setProgramListValue() {
        Log.i(TAG, "加载节目列表数据");
        try {

            final String[] attrStrings = new String[]{"videoId", "videoName",
                    "videoImg", "channel", "programName", "customerCollectionId",
                    "playTime", "program"};
            final String[] columns = new String[]{"videoId", "videoName",
                    "videoImg", "channel", "programName", "playTime", "program"};

            TvDemandRelAdapter adapter = new TvDemandRelAdapter(mActivity);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cls", "Video_list");
            map.put("program", video.getProgram());
            map.put("contentType", "netVideo");
            map.put("totalCount", 0);
            map.put("step", 20);
            map.put("sort", "playTime");
            map.put("dir", "desc");
            map.put("beginNum", 0);

            // Adapter is set before loading so changeSel can find it. Hiding the pull header keeps
            // this list from offering pull-to-refresh.
            relPullListView.getListView().setAdapter(adapter);
            relPullListView.setHideHeader();
            sqliteUtil.loadNormalAndShowListView(relPullListView, "暂时还没有内容", map,
                    Video.class, attrStrings, "TvDemandTable", columns,
                    new String[]{"program"}, new String[]{programId + ""},
                    new ISqliteLoadedListener<Video>() {

                        @Override
                        public void dataLoaded(ResultSetsUtils<Video> resultSetsUtils) {
                            // Only a code of 100 with rows updates the list; otherwise playList
                            // and the listeners stay as they were, and the empty text passed above
                            // is left to the helper.
                            if (resultSetsUtils.getResult() == 100 && resultSetsUtils.getResultSet() != null &&
                                    resultSetsUtils.getResultSet().size() > 0) {
                                relPullListView.getListView().setDivider(null);
                                relPullListView.getListView().setSelector(R.drawable.bg_listdown_present);
                                relPullListView.getListView().setDrawSelectorOnTop(true);
                                // Merges the rows into playList, highlights the current video,
                                // then binds the item, tab and collection listeners.
                                setPlayList(resultSetsUtils.getResultSet());
                                changeSel();
                                setListener();
                            }
                        }
                    });
            // Runs right after the load is started, not in its callback, so the dialog closes
            // before the list data arrives.
            mActivity.showLoadingDialog(false);

        } catch (Exception e) {
            // 加载节目列表数据失败
            PrintLog.printError(TAG, "加载节目列表数据失败");
            e.printStackTrace();
        }

    }

    /**
     * 判断是否可以播放
     */
    private void prePlay(Boolean isFirstLoad) {
		/*
		 * 判断所有的网络类型，是否允许播放
		 */
        if (!mActivity.isNetOk()) {
            ToaskShow.showToast(mActivity,
                    getResources().getString(R.string.brodcast_fail), 1);
        } else {
            if (isFirstLoad || currentPlayedVideoId != videoId) {
                currentPlayedVideoId = videoId;
                // 播放视频
                if (player != null && video != null) {
                    // The old stream is released before new data is set, so two sources never play
                    // at once.
                    player.clearFocus();
                    player.release();
                    player.setDataAndPlay("netVideo", Video.class, video,
                            new AfterVitamioVideoCompleteListener() {

                                // Passes the outer video field as it stands when playback
                                // completes, so a later switch that changed video moves auto-next
                                // from the newer video.
                                @Override
                                public void afterVideoComplete(int videoId) {

                                    // 播放完成后继续下一曲
                                    getNext(video);

                                }
                            });
                }
                // The controller is reinstalled even when the player is null, matching the current
                // mode.
                if (isFullScreen) {
                    // 设置控制器
                    setBigController(video);

                } else {
                    // 设置控制器
                    setSmallController();
                }

            }
        }
    }

    /**
     * Binds list item clicks, the two tab headers and the collection button. It is called after
     * every list load and every after-login reload; each setter replaces the earlier listener, so
     * handlers do not pile up.
     */
    private void setListener() {
        relPullListView.getListView().setOnItemClickListener(
                new OnItemClickListener() {

                    @Override
                    public void onItemClick(final AdapterView<?> parent, View view,
                                            final int position, long id) {
                        // After a 300 ms delay: set videoId, request details, set video right away
                        // so prePlay(false) sees a new id and plays it, then highlight the row.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Video playVideo = (Video) parent
                                        .getItemAtPosition(position);

                                videoId = playVideo.getVideoId();

                                loadVideoView(afterLoginViewLoadedSuccessListener);
                                video = playVideo;
                                prePlay(false);
                                changeSel();

                            }
                        }, 300);

                    }
                });
        root.findViewById(R.id.left_relative).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Shows the related list: removes the comment view held at child index 1
                        // of netVideo_details, shows the list, and swaps tab colors and
                        // indicators.
                        if (currentTab != 0) {
                            currentTab = 0;
                            RelativeLayout relativeLayout = (RelativeLayout) root
                                    .findViewById(R.id.netVideo_details);
                            if (relativeLayout.getChildCount() > 1) {
                                relativeLayout.removeViewAt(1);
                            }
                            relPullListView.setVisibility(View.VISIBLE);

                            root.findViewById(
                                    R.id.common_tag_left_relativeImg)
                                    .setVisibility(View.VISIBLE);
                            ((TextView) root
                                    .findViewById(R.id.left_relativeTag))
                                    .setTextColor(getResources().getColor(
                                            R.color.selectedtab));

                            root.findViewById(
                                    R.id.common_tag_right_relativeImg)
                                    .setVisibility(View.INVISIBLE);
                            ((TextView) root
                                    .findViewById(R.id.right_commentTag))
                                    .setTextColor(getResources().getColor(
                                            R.color.tab));
                        }
                    }
                });
        root.findViewById(R.id.right_comment).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the comments tab. The loading dialog is shown only when online,
                        // since CallBackListener, which closes it, runs after comments are
                        // fetched. A new CommentView is created on each switch to this tab.
                        if (currentTab != 1) {
                            if (CommonUtils.isNetOk(mActivity)) {
                                mActivity.showLoadingDialog(true,
                                        BaseActivity.DETAILS_LOCATION);
                            }
                            currentTab = 1;
                            root.findViewById(
                                    R.id.common_tag_left_relativeImg)
                                    .setVisibility(View.INVISIBLE);
                            ((TextView) root
                                    .findViewById(R.id.left_relativeTag))
                                    .setTextColor(getResources().getColor(
                                            R.color.tab));
                            root.findViewById(
                                    R.id.common_tag_right_relativeImg)
                                    .setVisibility(View.VISIBLE);
                            ((TextView) root
                                    .findViewById(R.id.right_commentTag))
                                    .setTextColor(getResources().getColor(
                                            R.color.selectedtab));
                            commentView = new CommentView(mActivity);
                            commentView.getDatas(mActivity, videoId,
                                    "netVideo", new CallBackListener());
                        }
                    }
                });
        // Uses customerCollectionId and videoId as they stand, so it is rebuilt after each reload
        // to track the current video.
        collection = new CollectionButtonOnClickListener(mActivity,
                customerCollectionId, videoId, "netVideo", collectionView,
                video.getVideoName(), video.getProgramName(),
                video.getVideoImg());
        collectionView.setOnClickListener(collection);

    }

    /**
     * 接口：进行评论
     *
     * @param v 视图
     */
    public void commentInterface(View v) {
        if (mActivity.isLogined()) {

            commentLayout.content.setHint("请输入评论内容");
            commentLayout.content.setText("");

            InputMethodManager imm = (InputMethodManager) mActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            root.findViewById(R.id.netvideo_content).setVisibility(View.GONE);
            commentLayout.setVisibility(View.VISIBLE);

            List<View> viewList = new ArrayList<View>();
            viewList.add(commentLayout);
            viewList.add(commentView);
            viewList.add(root.findViewById(R.id.netvideo_content));

            // The close and commit buttons get the same view list. The final argument is 0 for the
            // close button and 1 for the commit button.
            commentLayout.closeButton.setOnClickListener(new CommentListener(
                    mActivity, "netVideo", videoId + "", viewList, 0));

            commentLayout.commitView.setOnClickListener(new CommentListener(
                    mActivity, "netVideo", videoId + "", viewList, 1));

        } else {
            mActivity.videoJumpToLoginPage(true);
        }
    }

    /**
     * 接口：分享
     *
     * @param v 视图
     */
    public void shareInterface(View v) {

        if (video != null) {
            List<View> viewList = new ArrayList<View>();
            viewList.add(commentLayout);
            viewList.add(root.findViewById(R.id.netvideo_content));

            new ShareButtonOnClickListener(mActivity, "netVideo", video,
                    false, viewList).onClick(v);
        }
    }

    /**
     * The first list is taken as playList itself. Later lists insert only ids not already present,
     * at the front. Walking from the end keeps their order: playList [B,C] with list [A,B,D]
     * becomes [D,B,C] and then [A,D,B,C].
     */
    private void setPlayList(List<Video> list) {
        if (playList == null) {
            playList = list;
        } else {
            for (int i = list.size() - 1; i >= 0; i--) {
                Video video = list.get(i);
                boolean notExsit = true;
                for (Video temp : playList) {
                    if (temp.getVideoId().intValue() == video.getVideoId()
                            .intValue()) {
                        notExsit = false;
                        break;
                    }
                }
                if (notExsit) {
                    playList.add(0, video);
                }
            }
        }
    }

    /**
     * @see 注释：设置播放上一首
     */
    public void vlc_before() {
        if (player != null) {
            player.fullScreen(true);
        }
        if (playList == null) {
            playList = new ArrayList<Video>();
            playList.add(video);
        }
        int index = 0;
        for (int j = 0; j < playList.size(); j++) {
            Video indexVideo = playList.get(j);
            if (video.getVideoId().intValue() == indexVideo.getVideoId()
                    .intValue()) {

                index = j;
                break;
            }
        }
        // Example: playList [A,B,C] with B current gives index 1, so A is played. With A current
        // the block is skipped.
        if (index > 0) {
            final Video tempVideo = playList.get(index - 1);
            this.videoId = tempVideo.getVideoId();

            changeSel();

            loadVideoView(afterLoginViewLoadedSuccessListener);

            if (player != null) {
                player.clearFocus();
                player.release();

                player.setDataAndPlay("netVideo", Video.class, tempVideo,
                        new AfterVitamioVideoCompleteListener() {

                            @Override
                            public void afterVideoComplete(int videoId) {

                                // 播放完成后继续下一曲
                                getNext(tempVideo);

                            }
                        });
            }

            title.setText(tempVideo.getVideoName());

            // Records a visit for the new video; the result callback is empty, so failures are not
            // reported.
            CustomerVisitService<CustomerVisit> customerVisit = new CustomerVisitService<CustomerVisit>();
            customerVisit.updateVisit(mActivity, "netVideo",
                    tempVideo.getVideoId(), CustomerVisit.class,
                    new OnDataLoadedSuccessListener<CustomerVisit>() {
                        @Override
                        public void onDataLoadedSuccess(
                                ResultSetsUtils<CustomerVisit> result) {

                        }
                    });
            // 设置控制器
            if (isFullScreen) {
                setBigController(tempVideo);

            } else {
                setSmallController();
            }
        }
    }

    /**
     * @see 注释：设置播放下一首
     */
    public void vlc_next() {
        if (player != null) {
            player.fullScreen(true);
        }
        if (playList == null) {
            playList = new ArrayList<Video>();
            playList.add(video);
        }
        int index = 0;
        for (int j = 0; j < playList.size(); j++) {
            Video indexVideo = playList.get(j);
            if (video.getVideoId().intValue() == indexVideo.getVideoId()
                    .intValue()) {

                index = j;
                break;
            }
        }
        Video tempVideo = null;
        // Example: with 3 entries and index 2, the condition 2 < 2 fails and entry 0 is played.
        if (index < playList.size() - 1) {
            tempVideo = playList.get(index + 1);
        } else {
            tempVideo = playList.get(0);
        }
        this.videoId = tempVideo.getVideoId();
        if (player != null) {

            // Load log is written while the player still holds the old video, before it is
            // released.
            player.writeLoadLogPlayNext();
        }
        changeSel();

        isFullScreen = true;

        loadVideoView(afterLoginViewLoadedSuccessListener);

        if (player != null) {
            player.fullScreen(true);
            player.clearFocus();
            player.release();
            // Captured in a final local so the completion callback chains from the video started
            // here, not from the field.
            final Video video = tempVideo;
            player.setDataAndPlay("netVideo", Video.class, tempVideo,
                    new AfterVitamioVideoCompleteListener() {

                        @Override
                        public void afterVideoComplete(int videoId) {

                            // 播放完成后继续下一曲
                            getNext(video);

                        }
                    });
        }

        title.setText(tempVideo.getVideoName());

        // 设置控制器
        if (isFullScreen) {
            setBigController(tempVideo);

        } else {
            setSmallController();
        }
    }

    /**
     * Called when playback completes. It picks the entry after the finished video, wrapping to 0,
     * and repeats the switch steps. It also sets the video field directly and shows an auto-next
     * toast with the new name. Any exception, such as a null id during the search, is caught and
     * only logged.
     */
    private void getNext(Video videoComplete) {
        Video tempVideo = null;
        try {

            if (playList == null) {
                playList = new ArrayList<Video>();
                playList.add(videoComplete);
            }
            int currentLoaction = 0;
            for (int j = 0; j < playList.size(); j++) {
                Video video = playList.get(j);
                if (video.getVideoId().intValue() == videoComplete.getVideoId()
                        .intValue()) {

                    currentLoaction = j;
                    break;
                }
            }
            // Example: 4 entries with the finished video at 3 gives 3 + 1 < 4 false, so entry 0
            // plays; at 1 it gives entry 2.
            if (currentLoaction + 1 < playList.size()) {
                tempVideo = playList.get(currentLoaction + 1);
            } else {
                tempVideo = playList.get(0);
            }
            videoId = tempVideo.getVideoId();
            changeSel();
            loadVideoView(afterLoginViewLoadedSuccessListener);

            if (player != null) {

                final Video video = tempVideo;
                player.setDataAndPlay("netVideo", Video.class, tempVideo,
                        new AfterVitamioVideoCompleteListener() {

                            @Override
                            public void afterVideoComplete(int videoId) {

                                // 播放完成后继续下一曲
                                getNext(video);
                            }
                        });
            }
            ToaskShow
                    .showToast(
                            mActivity,
                            getResources().getString(
                                    R.string.video_auto_next_play)
                                    + tempVideo.getVideoName(), 1);
            title.setText(tempVideo.getVideoName());
            if (player != null) {

                player.writeLoadLogPlayNext();
            }
            video = tempVideo;
            if (isFullScreen) {
                setBigController(tempVideo);

            } else {
                setSmallController();
            }

        } catch (Exception e) {
            DebugLog.printDebug(TAG, "记载下一条时异常...." + e.getMessage());
        }
    }

    /**
     * Plays the given video directly and records a visit. playList is seeded only when it is null,
     * so a video outside an existing list is not added to it. The big controller is always
     * installed, and exceptions are only logged.
     */
    public void changeVideo(final Video tempVideo) {
        try {

            if (playList == null) {
                playList = new ArrayList<Video>();
                playList.add(tempVideo);
            }
            this.videoId = tempVideo.getVideoId();
            changeSel();
            loadVideoView(afterLoginViewLoadedSuccessListener);

            if (player != null) {
                player.clearFocus();
                player.release();

                player.setDataAndPlay("netVideo", Video.class, tempVideo,
                        new AfterVitamioVideoCompleteListener() {

                            @Override
                            public void afterVideoComplete(int videoId) {

                                // 播放完成后继续下一曲
                                getNext(tempVideo);

                            }
                        });
            }

            title.setText(tempVideo.getVideoName());
            CustomerVisitService<CustomerVisit> customerVisit = new CustomerVisitService<CustomerVisit>();
            customerVisit
                    .updateVisit(mActivity, "netVideo", tempVideo.getVideoId(),
                            CustomerVisit.class,
                            new OnDataLoadedSuccessListener<CustomerVisit>() {

                                @Override
                                public void onDataLoadedSuccess(
                                        ResultSetsUtils<CustomerVisit> result) {

                                }
                            });

            setBigController(tempVideo);

        } catch (Exception e) {
            DebugLog.printDebug(TAG, "记载下一条时异常...." + e.getMessage());
        }
    }

    /**
     * Runs after CommentView has fetched its data. It closes the loading dialog, hides the related
     * list and puts commentView at child index 1 of netVideo_details.
     */
    class CallBackListener implements CallBack {

        @Override
        public void callBackListener() {
            mActivity.showLoadingDialog(false);
            PrintLog.printError(TAG, "回调函数。。。");
            RelativeLayout relativeLayout = (RelativeLayout) root
                    .findViewById(R.id.netVideo_details);
            relPullListView.setVisibility(View.GONE);
            if (commentView == null) {
                commentView = new CommentView(mActivity);
                // Created here with a null callback, so this path does not run the insertion
                // again.
                commentView.getDatas(mActivity, videoId, "netVideo",
                        null);
            }
            // 移除原有CommentView视图，否则，第二次点击会有重复
            if (relativeLayout.getChildCount() > 1) {
                relativeLayout.removeViewAt(1);
            }
            relativeLayout.addView(commentView, 1);
        }

    }

    /**
     * 评论之后显示评论列表
     */
    protected void onCommentFinish() {
        currentTab = 1;
        if (commentView == null) {
            commentView = new CommentView(mActivity);
            commentView.getDatas(mActivity, videoId, "netVideo", new CallBackListener());
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) root
                    .findViewById(R.id.netVideo_details);
            if (relativeLayout.getChildCount() > 1) {
                relativeLayout.removeViewAt(1);
            }
            commentView.getOnPullDownListener().onRefresh();
        }
        root.findViewById(R.id.common_tag_left_relativeImg).setVisibility(
                View.INVISIBLE);
        ((TextView) root.findViewById(R.id.left_relativeTag))
                .setTextColor(getResources().getColor(R.color.tab));
        root.findViewById(R.id.common_tag_right_relativeImg).setVisibility(
                View.VISIBLE);
        ((TextView) root.findViewById(R.id.right_commentTag))
                .setTextColor(getResources().getColor(R.color.selectedtab));
    }

    /*
     * 响应back事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isFinish = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isFullScreen) {
                if (commentLayout != null
                        && commentLayout.getVisibility() == View.VISIBLE) {
                    commentLayout.content.setText("");
                    commentLayout.setVisibility(View.GONE);
                    root.findViewById(R.id.netvideo_content).setVisibility(
                            View.VISIBLE);
                    return true;
                } else {

                    if (player != null) {
                        player.release();
                    }
                    isFinish = super.onKeyDown(keyCode, event);
                }

            } else {

                isFinish = shareFromBigController(false, false);

            }

        } else {
            isFinish = super.onKeyDown(keyCode, event);
        }
        return isFinish;
    }

    /**
     * 退出大屏回到竖屏，并按需打开分享或评论
     */
    public boolean shareFromBigController(boolean isShare,
                                          boolean isClickedButton) {
        if (mActivity instanceof Activity) {
            mActivity
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (!CommonUtils.isNetOk(mActivity)) {
                if (BaseActivity.BaseActivityInstanse != null) {
                    WindowManager.LayoutParams attr = mActivity.getWindow()
                            .getAttributes();
                    // Clears only the full-screen bit and keeps the others: flags &
                    // ~FLAG_FULLSCREEN.
                    attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN; // 取消全屏模式
                    mActivity.getWindow().setAttributes(attr);
                    mActivity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); // 取消设置

                    BaseActivity.BaseActivityInstanse.loadFragment(RecomFragment
                            .getInStance(), true);
                    RecomFragment.getInStance().JudgeNet();
                    BaseActivity.BaseActivityInstanse
                            .setHideBackButton(true);
                    BaseActivity.BaseActivityInstanse.setmCurrentSelectedMenuId(R.id.bottom_menu_radio_recommend);

                }

            } else {

                mActivity.showLoadingDialog(true);
                mActivity
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                WindowManager.LayoutParams attr = mActivity.getWindow()
                        .getAttributes();
                attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN; // 取消全屏模式
                mActivity.getWindow().setAttributes(attr);
                mActivity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); // 取消设置

                // Network state is read again here after the same check in the outer branch; if it
                // is now offline, a back key is sent to the activity.
                if (!CommonUtils.isNetOk(mActivity)) {

                    mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(4,
                            -9999999));
                }
                if (isClickedButton) {

                    if (isShare) {

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                shareInterface(shareButton);
                            }
                        }, 100);

                    } else {

                        commentInterface(root
                                .findViewById(R.id.nd_top_control_commentButton));
                    }
                }
                mActivity.showLoadingDialog(false);

            }
        }
        return true;
    }

    /**
     * @see 自定义有小屏切换成大屏设置
     */
    @Override
    public void onConfigurationChanged(
            final Configuration newConfig) {

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // 切换到横屏
            if (video != null) {
                mActivity.setShowHeader(false);
                mActivity.showMenu(false);
                mActivity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                InputMethodManager inputManager = (InputMethodManager) mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        commentLayout.content.getWindowToken(), 0);

                isFullScreen = true;
                // 隐藏返回按钮
                back.setVisibility(View.GONE);
                // Size is saved before the params are replaced; read afterwards it would already
                // be the full-screen size. For example, 1080 by 608 is stored and restored in
                // portrait.
                mHeightBeforeFullScreen = playerContainer.getHeight();
                mWidthBeforeFullScreen = playerContainer.getWidth();
                root.findViewById(R.id.netvideo_content).setVisibility(
                        View.GONE);
                playerContainer.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                // The collection listener's id is copied into the video so the big controller
                // shows the collection state changed in portrait.
                if (collection != null) {
                    video.setCustomerCollectionId(collection
                            .getCustomerCollectionId());
                }
                if (video.getCustomerCollectionId() != null) {
                    customerCollectionId = video.getCustomerCollectionId();
                } else {
                    customerCollectionId = -1;
                }

                setBigController(video);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mActivity.setShowHeader(false);
                    }
                }, 100);

            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 切换到竖屏
            mActivity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.setShowHeader(false);
            mActivity.showMenu(false);

            isFullScreen = false;
            // 显示返回按钮
            back.setVisibility(View.VISIBLE);
            // 显示评论和节目列表

            if (commentLayout.getVisibility() == View.GONE) {
                root.findViewById(R.id.netvideo_content).setVisibility(
                        View.VISIBLE);
            }
            // 点击评论按钮后切换屏幕显示
            if (currentTab == 1) {
                // 显示评论列表
                onCommentFinish();
            }
            // 更新收藏按钮

            if (customerCollectionId > 0) {
                if (collection != null) {
                    collection.setCustomerCollectionId(CollectionButtonOnClickListener.collectionId);
                }
                collectionView
                        .setImageResource(R.drawable.bt_gbxq_yishoucang);
            } else {
                if (collection != null) {
                    collection.setCustomerCollectionId(-1);
                }
                collectionView
                        .setImageResource(R.drawable.bt_gbxq_shoucang);
            }

            // Restores the saved size; if landscape never happened these are 0 and 0.
            playerContainer.setLayoutParams(new LayoutParams(
                    mWidthBeforeFullScreen, mHeightBeforeFullScreen));

            // 切换控制器
            setSmallController();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mActivity.setShowHeader(false);
                }
            }, 100);

        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Highlights the row whose id equals videoId. The list adapter must be a WrapperListAdapter
     * around a TvDemandRelAdapter, or the casts throw ClassCastException.
     */
    private void changeSel() {
        @SuppressWarnings("unchecked")
        WrapperListAdapter wraperAdp = (WrapperListAdapter) relPullListView
                .getListView().getAdapter();
        TvDemandRelAdapter adp = (TvDemandRelAdapter) wraperAdp
                .getWrappedAdapter();
        adp.setSelection(videoId);
    }

    /**
     * Builds a new big controller each call, tied to the current commentView (possibly null). It
     * puts the player in full screen and routes the controller's comment-finished event to
     * onCommentFinish.
     */
    private void setBigController(final Video tempVideo) {
        final VideoBigMediaController controller = new VideoBigMediaController(
                mActivity, commentView, "netVideo", tempVideo, this);
        if (player != null) {
            player.setMediaController(controller);

            player.fullScreen(true);
            player.setBigController(controller);
        }

        controller
                .setOnCommentFinishListener(new OnCommentFinishListener() {

                    @Override
                    public void OnCommentFinished(View button) {
                        NetVideoDetailFragment.this
                                .onCommentFinish();
                    }
                });
    }

    /**
     * Builds a small controller from the video field, leaves full screen and clears the player's
     * big controller.
     */
    private void setSmallController() {
        VideoSmallMediaController controller = new VideoSmallMediaController(
                NetVideoDetailFragment.this.mActivity,
                NetVideoDetailFragment.this, "netVideo", video);
        if (player != null) {
            player.setMediaController(controller);
            player.fullScreen(false);
            player.setBigController(null);
        }
    }

    /**
     * Shares only when the activity reports a network connection; otherwise a share-failure toast
     * is shown.
     */
    public void shareMethod(View v) {
        if (mActivity.isNetOk()) {
            shareInterface(v);
        } else {
            ToaskShow.showToast(mActivity,
                    getResources().getString(R.string.share_fail), 1);
        }
    }
}
