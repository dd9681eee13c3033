/*
 * Shows the details of one subject and the list of items in it. After the view is first created, a
 * delayed task reads the subject id from the arguments and requests the subject's image,
 * description, name and type. When that reply has data, the type picks the request parameters, the
 * list adapter, the cache table and the detail page that a tapped item opens. Fields set in the
 * reply callback (subjectId, subjectType, subjectName, paramMap, attrStrings, columns) are read by
 * findViews, doNormalLoadData, setMark and the click listener, so those must run only after the
 * reply. The loading dialog shown at creation is dismissed on each path that ends a successful
 * load.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.adapter.SubjectDetailsAudioAdapter;
import com.torreren.adapter.SubjectDetailsBookAdapter;
import com.torreren.adapter.SubjectDetailsMicblogAdapter;
import com.torreren.adapter.SubjectDetailsVideoAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Audio;
import com.torreren.pojos.Book;
import com.torreren.pojos.Microblog;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Subject;
import com.torreren.pojos.Video;
import com.torreren.utils.DebugLog;
import com.torreren.views.PullToRefreshListView;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectDetailsFragment extends BaseFragment {

    public static final String KEY_COLECTION_NAME = "";
    /**
     * Argument key whose value loadImgAndDescription reads as the subject id.
     */
    public static final String KEY_MUSIC_TYPE_ID = "subjectId";
    /**
     * Bundle key under which an audio item's sonType is passed to AudioDetailFragment.
     */
    public static final String KEY_PROGRAM_ID = "programTypeId";
    public static final String KEY_ITEM_NAME = "itemName";
    /**
     * Host activity, cast in onAttach and used for the dialog, the title bar and opening other
     * fragments.
     */
    private BaseActivity mActivity;
    /**
     * Kept across view recreations, so inflation and the subject request happen only the first
     * time onCreateView runs.
     */
    private ViewGroup root;
    
    private PullToRefreshListView pullListView;
    /**
     * Request parameters built by findViews and passed to the list load.
     */
    private Map<String, Object> paramMap;
    /**
     * Null until the delayed request reads it from the arguments, not set during onCreateView.
     */
    private String subjectId;
    private SqliteBufferUtil sqliteUtil;
    private String subjectType;
    private String subjectName;

    /**
     * Cache column names. These match attrStrings plus a "mark" column, in a different order for
     * audio.
     */
    private String[] columns;
    /**
     * Attribute names passed with the item class for the list request.
     */
    private String[] attrStrings;
    private String fromPage;
    
    @Override
    public void onAttach(Activity activity) {
        // The host must be a BaseActivity, or this cast throws a ClassCastException.
        mActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root表示fragment的最顶层的布局元素。
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.subjectdetails, container, false);
            sqliteUtil = new SqliteBufferUtil(mActivity);
            // The dialog stays up until the subject reply or the list load ends it.
            mActivity.showLoadingDialog(true);
            // The Handler is made on the UI thread, so the request starts there about 200 ms after
            // the view is inflated.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadImgAndDescription();
                }
            }, 200);
        } else {
            ((ViewGroup) root.getParent()).removeAllViews();
        }
        // Runs for both new and reused roots. On first creation subjectName is still null, and the
        // title is set again once the subject reply arrives.
        initUI();
        return root;
    }
    
    /**
     * Sets up the host's title bar for this page: logo, recent view, search and sort bar hidden,
     * title size 20, menu shown.
     */
    private void initUI() {
        mActivity.setHideLogo(true);
        mActivity.setHideRecentView(true);
        mActivity.setHideSearch(true);
        mActivity.setTittleTextSize(20);
        mActivity.getSortTypeLayout().setVisibility(View.GONE);
        mActivity.setTittle(subjectName);
        mActivity.showMenu(true);
    }
    
    /**
     * Needs subjectType and subjectId set. It asks for the first page: begin 0, step 20, sorted by
     * "orders" ascending. For a type that matches no branch, cls, attrStrings and columns stay
     * unset, and doNormalLoadData then only dismisses the dialog.
     */
    private void findViews() {
        pullListView = (PullToRefreshListView) root.findViewById(R.id.subjectDetails_content);
        paramMap = new HashMap<String, Object>();
        paramMap.put("subjectId", subjectId);
        paramMap.put("status", "publish");
        paramMap.put("totalCount", 0);
        paramMap.put("beginNum", 0);
        paramMap.put("step", 20);
        paramMap.put("sort", "orders");
        paramMap.put("dir", "asc");
        // "video" and "netVideo" share one request and one column set. Which detail page opens is
        // decided later per item from its contentType.
        if ("video".equals(subjectType) || "netVideo".equals(subjectType)) {
            paramMap.put("cls", "Video_subjectVideoList");
            attrStrings = new String[] { "videoId", "videoName", "videoImg", "programName", "contentType",
                    "program", "channel", "customerCollectionId" };
            // The extra "mark" column is paired in doNormalLoadData with the value subjectId, the
            // same value setMark writes into each loaded item.
            columns = new String[] { "videoId", "videoName", "videoImg", "programName",
                    "contentType", "program", "channel", "mark", "customerCollectionId" };
        } else if ("audio".equals(subjectType) || "music".equals(subjectType)) {
            paramMap.put("cls", "Audio_subjectAudioList");
            attrStrings = new String[] { "audioId", "audioName", "audioImg", "sonTypeString",
                    "belongType", "sonType", "contentType" , "customerCollectionId"};
            columns = new String[] { "audioId", "audioName", "audioImg", "sonTypeString",
                    "contentType", "belongType", "sonType", "mark", "customerCollectionId" };
        } else if ("book".equals(subjectType)) {
            paramMap.put("cls", "Book_subjectBookList");
            attrStrings = new String[] { "bookId", "bookName", "bookImg", "author", "subtitle",
                    "belongTypeName" ,"customerCollectionId"};
            columns = new String[] { "bookId", "bookName", "bookImg", "author", "subtitle",
                    "belongTypeName", "mark", "customerCollectionId" };
        } else if ("microblog".equals(subjectType)) {
            paramMap.put("cls", "Microblogging_subjectMicroblogList02");
            attrStrings = new String[] { "microblogId", "microblogName", "microblogType",
                    "microblogTypeName", "createTime", "flagImgBak" };
            columns = new String[] { "microblogId", "microblogName", "microblogType",
                    "microblogTypeName", "createTime", "flagImgBak", "mark" };
        }
    }

    /**
     * Any exception thrown while building or starting the request, such as a NullPointerException
     * from missing arguments, is caught and only logged. The UI is then left as it is.
     */
    private void loadImgAndDescription() {
        try{
            subjectId = getArguments().getString(KEY_MUSIC_TYPE_ID);
            // "from" is optional and goes into the request only when the caller set it.
            fromPage = getArguments().getString("from");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cls", "Subject_view");
            map.put("subjectId", subjectId);
            if(fromPage!=null){
                map.put("from", fromPage);
            }
            // The reply is parsed into Subject objects using these attribute names.
            String[] attrString = { "subjectId", "subjectTypeName", "subjectName",
                    "flagImg", "description" };
            DataLoadAsyncTask<Subject> task = new DataLoadAsyncTask<Subject>(mActivity, map, Subject.class, attrString,
                    new DataLoadAsyncTask.OnDataLoadedSuccessListener<Subject>() {
                        @Override
                        public void onDataLoadedSuccess(ResultSetsUtils<Subject> result) {
                            // Only result code 100 is acted on. For any other code this callback
                            // only dismisses the loading dialog.
                            if (result.getResult() == 100) {
                                // Only the first subject in the result set is used.
                                if (result.getResultSet() != null && result.getResultSet().size() > 0) {
                                    Subject subject = (Subject) result.getResultSet().get(0);
                                    ImageView imageView = (ImageView) root.findViewById(R.id.subjectDetails_img);
                                    // A null or empty image path hides the image view, so no empty
                                    // frame is shown.
                                    if(subject.getFlagImg()==null||subject.getFlagImg().length()==0){
                                        imageView.setVisibility(View.GONE);
                                    }else{
                                        imageView.setVisibility(View.VISIBLE);
                                        // The image URL is the fixed host prefix followed by the
                                        // path from the reply.
                                        String url =  "http://img.example/"+subject.getFlagImg();
                                        ApplicationHelper.fb.display(imageView, url);
                                    }
                                    TextView descriptionView = (TextView) root.findViewById(R.id.subjectDetails_description);
                                    String description = subject.getDescription();
                                    // Without a description, the text and the two separator views
                                    // are all hidden so no empty block remains.
                                    if(description==null||"".equals(description)){
                                        descriptionView.setVisibility(View.GONE);
                                        root.findViewById(R.id.subjectDetails_segmention).setVisibility(View.GONE);
                                        root.findViewById(R.id.subject_divier_line).setVisibility(View.GONE);
                                    }else{
                                        descriptionView.setVisibility(View.VISIBLE);
                                        root.findViewById(R.id.subjectDetails_segmention).setVisibility(View.VISIBLE);
                                        root.findViewById(R.id.subject_divier_line).setVisibility(View.VISIBLE);
                                        // Descriptions of 100 characters or more are cut to 100. A
                                        // 150-character text shows its first 100, and a
                                        // 99-character text is unchanged.
                                        if(description.length()>=100){
                                            description = description.substring(0,100);
                                        }
                                        // Two ideographic spaces (U+3000) indent the first line of
                                        // the text.
                                        descriptionView.setText("\u3000\u3000"+description);
                                    }
                                    // The order matters: subjectType must be set before findViews
                                    // chooses the request class, findViews must set pullListView
                                    // and paramMap before doNormalLoadData, and setListener needs
                                    // pullListView.
                                    subjectName = subject.getSubjectName();
                                    subjectType = subject.getSubjectTypeName();
                                    mActivity.setTittle(subjectName);
                                    findViews();
                                    doNormalLoadData();
                                    setListener();
                                } else {
                                    // An empty result hides the list, shows fixed placeholder text
                                    // and the no-content view, and ends the dialog here, since no
                                    // list load follows.
                                    mActivity.setTittle("精彩专题");
                                    root.findViewById(R.id.subjectDetails_content).setVisibility(View.GONE);
                                    TextView descriptionView = (TextView) root.findViewById(R.id.subjectDetails_description);
                                    descriptionView.setText("\u3000\u3000暂时还没有该专题的简介！");
                                    root.findViewById(R.id.subject_details_noContent).setVisibility(View.VISIBLE);
                                    mActivity.showLoadingDialog(false);
                                }
                            } else {
                                mActivity.showLoadingDialog(false);
                            }
                        }
                    });
            // The page type is set before execute so the task has it when it runs.
            task.setPageType("subject");
            task.execute();
        }catch (Exception e) {
            DebugLog.printError(TAG, "专题详情页请求专题图片异常"+e.getMessage());
        }
    }
    /**
     * Sets the adapter for the subject type, then loads the list through the SQLite buffer util
     * with that type's item class, cache table and the "mark" = subjectId pair. Each loaded
     * callback goes to setMark, which dismisses the dialog. A type matching no branch dismisses it
     * at once.
     */
    private void doNormalLoadData() {
        if ("video".equals(subjectType) || "netVideo".equals(subjectType)) {
            pullListView.getListView().setAdapter(new SubjectDetailsVideoAdapter(mActivity));
            sqliteUtil.loadNormalAndShowListView(pullListView, "暂时还没有内容", paramMap, Video.class, attrStrings,
                    "SubjectDetailsVideoTable", columns, new String[] { "mark" },
                    new String[] { subjectId },
                    new SqliteBufferUtil.ISqliteLoadedListener<Video>() {
                        @Override
                        public void dataLoaded(ResultSetsUtils<Video> info) {
                            setMark(info.getResultSet());
                        }
                    });
        } else if ("audio".equals(subjectType) || "music".equals(subjectType)) {
            // The audio and music branch shares one adapter and one cache table, as video and
            // netVideo do.
            pullListView.getListView().setAdapter(new SubjectDetailsAudioAdapter(mActivity));
            sqliteUtil.loadNormalAndShowListView(pullListView, "暂时还没有内容", paramMap, Audio.class, attrStrings,
                    "SubjectDetailsAuidoTable", columns, new String[] { "mark" },
                    new String[] { subjectId },
                    new SqliteBufferUtil.ISqliteLoadedListener<Audio>() {
                        @Override
                        public void dataLoaded(ResultSetsUtils<Audio> info) {
                            setMark(info.getResultSet());
                        }
                    });
        } else if ("book".equals(subjectType)) {
            pullListView.getListView().setAdapter(new SubjectDetailsBookAdapter(mActivity));
            sqliteUtil.loadNormalAndShowListView(pullListView, "暂时还没有内容", paramMap, Book.class,
                    attrStrings, "SubjectDetailsBookTable", columns, new String[] { "mark" }, new String[] { subjectId },
                    new SqliteBufferUtil.ISqliteLoadedListener<Audio>() {
                        @Override
                        public void dataLoaded(ResultSetsUtils<Audio> info) {
                            setMark(info.getResultSet());
                        }
                    });
        } else if ("microblog".equals(subjectType)) {
            // Microblog items are cached in their own table.
            pullListView.getListView().setAdapter(new SubjectDetailsMicblogAdapter(mActivity));
            sqliteUtil.loadNormalAndShowListView(pullListView, "暂时还没有内容", paramMap, Microblog.class,
                    attrStrings, "MicroblogListNewTable", columns, new String[] { "mark" }, new String[] { subjectId },
                    new SqliteBufferUtil.ISqliteLoadedListener<Audio>() {
                        @Override
                        public void dataLoaded(ResultSetsUtils<Audio> info) {
                            setMark(info.getResultSet());
                        }
                    });
        } else {
            mActivity.showLoadingDialog(false);
        }
    }
    
    /**
     * Writes subjectId into the mark of every loaded item, casting each one by the current
     * subjectType. The casts assume the list holds the class that doNormalLoadData requested for
     * that type. A null or empty list skips the loop, but the dialog is still dismissed.
     */
    public void setMark(List<?> resultSet){
        if (resultSet != null && resultSet.size() > 0) {
            for (Object item : resultSet) {
                if ("video".equals(subjectType) || "netVideo".equals(subjectType)) {
                    ((Video)item).setMark(subjectId);
                } else if ("audio".equals(subjectType) || "music".equals(subjectType)) {
                    ((Audio)item).setMark(subjectId);
                }else if ("book".equals(subjectType)) {
                    ((Book)item).setMark(subjectId);
                }else if ("microblog".equals(subjectType)) {
                    ((Microblog)item).setMark(subjectId);
                }
            }
        }
        // Runs on every call, so each finished list load ends the loading dialog.
        mActivity.showLoadingDialog(false);
    }
    
    /**
     * Book, microblog, video, netVideo, audio and music subject types open a detail page.
     */
    public void setListener() {
        // Items come from the adapter view by position and are cast to the class that matches
        // subjectType. Each branch passes "from" = "Subject" to the page it opens.
        pullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("book".equals(subjectType)) {
                    Book book = (Book)parent.getItemAtPosition(position);
                    Bundle bundle = new Bundle();
                    // Adding "" turns the id into a string; a null id becomes the text "null".
                    bundle.putString("bookId", book.getBookId() + "");
                    bundle.putString("from", "Subject");
                    BookContentFragment fragment = new BookContentFragment();
                    fragment.setArguments(bundle);
                    mActivity.loadFragment(fragment, true);
                } else if ("microblog".equals(subjectType)) {
                    Microblog microblog = (Microblog)parent.getItemAtPosition(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("microblogId", microblog.getMicroblogId() + "");
                    // The microblog's type is passed as the channel id, along with its create
                    // time.
                    bundle.putString("channelId", microblog.getMicroblogType() + "");
                    bundle.putString("createTime", microblog.getCreateTime());
                    bundle.putString("from", "Subject");
                    MicroblogDetailsFragment fragment = new MicroblogDetailsFragment();
                    fragment.setArguments(bundle);
                    mActivity.loadFragment(fragment, true);
                } else if ("video".equals(subjectType) || "netVideo".equals(subjectType)) {
                    Video video = (Video)parent.getItemAtPosition(position);
                    // 根据contentType决定加载点播视频还是网络视频
                    if ("video".equals(video.getContentType())) {
                        // Any contentType other than "video", including null, goes to the net
                        // video page instead.
                        Bundle bundle = new Bundle();
                        bundle.putString("tvDemand_videoId", video.getVideoId() + "");
                        bundle.putString("from", "Subject");
                        TvDemandDetailsFragment fragment = new TvDemandDetailsFragment();
                        fragment.setArguments(bundle);
                        mActivity.loadFragment(fragment, true);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("videoId", video.getVideoId() + "");
                        bundle.putString("from", "Subject");
                        NetVideoDetailFragment fragment = new NetVideoDetailFragment();
                        fragment.setArguments(bundle);
                        mActivity.loadFragment(fragment, true);
                    }
                } else if ("audio".equals(subjectType) || "music".equals(subjectType)) {
                    Audio audio = (Audio)parent.getItemAtPosition(position);
                    // contentType "audio" opens AudioDetailFragment with the sonType and audio id.
                    // Any other value opens MusicDetailFragment with only the audio id.
                    if ("audio".equals(audio.getContentType())) {
                        Bundle bundle = new Bundle();
                        // toString is called directly here, so sonType and audioId must not be
                        // null for "audio" items.
                        bundle.putString(KEY_PROGRAM_ID, audio.getSonType().toString());
                        bundle.putString("programId", audio.getAudioId().toString());
                        bundle.putString("from", "Subject");
                        AudioDetailFragment fragment = new AudioDetailFragment();
                        fragment.setArguments(bundle);
                        mActivity.loadFragment(fragment, true);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("audioId",audio.getAudioId()+"");
                        bundle.putString("from", "Subject");
                        MusicDetailFragment fragment = new MusicDetailFragment();
                        fragment.setArguments(bundle);
                        mActivity.loadFragment(fragment, true);
                    }
                }
            }
        });
    }
}
