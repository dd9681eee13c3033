/*
 * Lists the available music charts, headed by two fixed entries for keyword search and the monthly
 * section, and opens the chosen one. On first creation it fetches charts at once if shared
 * preferences show an SDK initialisation that succeeded less than 30 minutes earlier. Otherwise it
 * runs register(), which initialises the SDK and then messages testHandler to fetch the first
 * page. Every chart request runs on a worker thread and posts its ChartListRsp to UIHandler, which
 * ends the refresh and passes the response to getBDList to rebuild the list. Picking a chart or
 * confirming a search loads GuLuDetailFragment with the name and chart code as arguments; an empty
 * chart code there means a keyword search.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmsc.cmmusic.common.MusicQueryInterface;
import com.cmsc.cmmusic.common.data.ChartInfo;
import com.cmsc.cmmusic.common.data.ChartListRsp;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.torreren.base.activity.BaseActivity;
import com.torreren.utils.PrintLog;
import com.torreren.utils.SharedPreUtils;
import com.torreren.views.PullToRefreshListView;
import com.pelredex.dyst.R;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GuLuListFragment extends BaseFragment {
    private ViewGroup root;
    private RelativeLayout searchSongWordLayout;
    private BaseActivity mActivity;
    /**
     * Rows shown by LiveAudioAdapter; getBDList replaces this list on every response, and the
     * adapter reads the field directly.
     */
    private List<ChartInfo> bangDanList;
    private UIHandler mUIHandler = new UIHandler();
    private PullToRefreshListView myListView;
    /**
     * 1-based chart page; onRefresh resets it and onMore advances it. getBDList uses it to choose
     * between adding the fixed entries and prepending the earlier rows.
     */
    private int beginNum = 1;
    private ProgressDialog dialog;
    private String listFromType;
    /**
     * Receives register()'s result with what 0 and, whatever the table holds, fetches chart page 1
     * of 10 on a new thread.
     */
    private Handler testHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.e(TAG, "获取列表开始。");
            switch (msg.what) {
                case 0: {
                    // 下面是 获取榜单的。
                    new Thread() {
                        public void run() {
                            // 10 charts per page, the same size getBDList checks against to decide
                            // on the footer.
                            ChartListRsp c = MusicQueryInterface.getChartInfo(mActivity, 1, 10);
                            Log.e(TAG, "获取列表结果 。" + c);
                            mUIHandler.obtainMessage(0, c).sendToTarget();
                        }
                    }.start();

                    break;
                }
                default: {

                    break;
                }
            }

        }

        ;
    };

    @Override
    public void onAttach(Activity activity) {
        this.mActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // root is inflated only once; later calls detach it from its old parent and return the
        // same view.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.gululist, container, false);
            mActivity.showLoadingDialog(true);

            initUI();
            Long lastTime;
            Long time;

            // 初始化不到 30 分钟且成功时直接获取榜单，否则重新注册
            time = new Date().getTime();
            lastTime = SharedPreUtils.getPreLongInfo(mActivity, "initTime");
            PrintLog.printError(TAG, (time - lastTime) / (60 * 1000) + "分钟");
            // Whole minutes since the last initialisation, rounded down by integer division. E.g.
            // 29 minutes 59 seconds gives 29 and skips registration when initSuccess is set, while
            // 30 minutes or more forces register().
            if ((time - lastTime) / (60 * 1000) < 30 && SharedPreUtils.getPreBooleanInfo(mActivity, "initSuccess")) {
                //下面是 获取榜单的。
                Thread connectNet = new Thread() {
                    public void run() {
                        super.run();
                        ChartListRsp c = MusicQueryInterface.getChartInfo(mActivity, 1, 10);
                        mUIHandler.obtainMessage(0, c).sendToTarget();
                    }

                    ;
                };
                connectNet.start();
            } else {
                PrintLog.printError(TAG, "注册");
                // register() is started 100 ms later through a Handler on the calling thread.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        register();
                    }
                }, 100);
            }
        } else {
            ((ViewGroup) root.getParent()).removeAllViews();
        }
        return root;
    }

    private void initUI() {
        searchSongWordLayout = (RelativeLayout) root.findViewById(R.id.songkeySearch);
        myListView = (PullToRefreshListView) root.findViewById(R.id.listView);
        searchSongWordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {// 搜索
                showParameterDialog("请输入歌曲名称");
            }
        });
    }

    /**
     * The text typed becomes the detail screen's name argument and chartID is set to empty, which
     * makes GuLuDetailFragment run a keyword search instead of a chart query.
     */
    void showParameterDialog(String title) {
        View view = View.inflate(mActivity, R.layout.parameter_dialog, null);
        final EditText edt = (EditText) view.findViewById(R.id.editText1);
        new AlertDialog.Builder(mActivity).setTitle(title).setView(view).setMessage("请输入参数:" + title)
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String parameter = edt.getText().toString();
                        Bundle bundle = new Bundle();
                        bundle.putString("name", parameter);
                        bundle.putString("chartID", "");
                        GuLuDetailFragment guluDetailFragment = new GuLuDetailFragment();
                        guluDetailFragment.setArguments(bundle);
                        mActivity.loadFragment(guluDetailFragment, true);

                    }
                }).show();
    }

    ;

    public void setFromType(String fromType) {
        this.listFromType = fromType;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void reInit() {

    }

    public void refreshGridView() {
        doNormalLoadData(1);
    }

    private void doNormalLoadData(int mode) {
    }

    ;

    /**
     * 初始化动作。
     */
    private void register() {
        Thread register = new Thread() {
            public void run() {
                super.run();
                // Gives this worker a Looper while the SDK initialises; the looper is quit at the
                // end, so the thread ends once the result is sent.
                Looper.prepare();
                Log.e(TAG, "初始化开始  测试，。");
                Hashtable<String, String> b = null;
                b = InitCmmInterface.initCmmEnv(mActivity);
                Log.e(TAG, "初始化开始  测试，。");
                // Each entry of the table returned by initCmmEnv is written to the log.
                Iterator iter = b.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = entry.getKey().toString();
                    String value = entry.getValue().toString();
                    Log.e("TEST", "KEY :" + key + "---VALUE :" + value);
                }
                // The timestamp is written whenever initCmmEnv returns; initSuccess holds only when
                // the returned table's code is "0". onCreateView reads both to skip registration
                // for 30 minutes.
                Date date = new Date();
                SharedPreUtils.setLongToPre(getActivity(), "initTime", date.getTime());
                SharedPreUtils.setBooleanToPre(getActivity(), "initSuccess", "0".equals(b.get("code")));
                // The table goes to testHandler, which moves the next step onto that handler's
                // thread; testHandler does not read the table and only starts the page-1 chart
                // fetch.
                Message m = new Message();
                m.what = 0;
                m.obj = b;
                testHandler.sendMessage(m);

                Looper.myLooper().quit();
                Looper.loop();
            }

            ;

        };
        register.start();
    }

    /**
     * 主要目标是 获取榜单列表，然后放入到listView 中。
     */
    private void getBDList(ChartListRsp cl) {

        // The previous rows are kept so that a later page can follow them. Page 1 replaces
        // everything and inserts the search and monthly entries at indexes 0 and 1 with empty
        // chart codes. Any other page prepends the earlier rows; e.g. 12 shown rows (2 fixed
        // entries plus 10 charts) and a 10-row page 2 give 22.
        List<ChartInfo> shownList = bangDanList;
        bangDanList = cl.getChartInfos();
        Log.e(TAG, bangDanList.size() + "");
        if(bangDanList.size() > 0){
            Log.e(TAG, bangDanList.get(0).getChartName());
        }
        // Requests ask for 10 charts, so fewer than 10 hides the footer; the check runs before the
        // fixed entries or earlier rows are added, so it counts only the new page.
        if (bangDanList.size() < 10) {
            myListView.setHideFooter();
        }
        if (beginNum == 1) {
            ChartInfo chartInfo = new ChartInfo();
            chartInfo.setChartName("关键字搜索歌曲");
            chartInfo.setChartCode("");
            bangDanList.add(0,chartInfo);
            ChartInfo chartInfo2 = new ChartInfo();
            chartInfo2.setChartName("专属包月");
            chartInfo2.setChartCode("");
            bangDanList.add(1,chartInfo2);
        } else if (shownList != null) {
            bangDanList.addAll(0, shownList);
        }
        // A new adapter and click listener are set on each response; the adapter reads bangDanList
        // when rows are drawn.
        LiveAudioAdapter adapter = new LiveAudioAdapter(mActivity);
        myListView.getListView().setAdapter(adapter);
        myListView.getListView().setSelector(new ColorDrawable(0));
        myListView.getListView().setDivider(mActivity.getResources().getDrawable(R.drawable.listfg));
        myListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Positions 1 and 2 open the search dialog and the monthly screen; any other
                // position is resolved through getItemAtPosition and opened as a chart in
                // GuLuDetailFragment.
                if(arg2 ==1 ){
                    showParameterDialog("请输入歌曲名称");
                } else if(arg2 == 2){
                    GuLuMonthlyFragment guluDetailFragment = new GuLuMonthlyFragment();
                    mActivity.loadFragment(guluDetailFragment, true);
                } else {
                    ChartInfo videoBean = (ChartInfo) arg0.getItemAtPosition(arg2);
                    Log.e(TAG, videoBean.getChartCode() + "--------------" + videoBean.getChartName());

                    Bundle bundle = new Bundle();
                    bundle.putString("name", videoBean.getChartName());
                    bundle.putString("chartID", videoBean.getChartCode());
                    GuLuDetailFragment guluDetailFragment = new GuLuDetailFragment();
                    guluDetailFragment.setArguments(bundle);
                    mActivity.loadFragment(guluDetailFragment, true);

                }
            }
        });
        myListView.setOnPullDownListener(new PullToRefreshListView.OnPullDownListener() {

            @Override
            public void onRefresh() {
                // Pull-down returns to page 1, so getBDList rebuilds the list with the fixed
                // entries.
                beginNum = 1;
                new Thread() {
                    public void run() {
                        ChartListRsp c = MusicQueryInterface.getChartInfo(mActivity, 1, 10);
                        mUIHandler.obtainMessage(0, c).sendToTarget();
                    }
                }.start();
            }

            @Override
            public void onMore() {
                // The incremented page is captured before the thread starts, so the request uses
                // this moment's value even if beginNum changes again.
                final int page = ++beginNum;
                new Thread() {
                    public void run() {
                        ChartListRsp c = MusicQueryInterface.getChartInfo(mActivity, page, 10);
                        mUIHandler.obtainMessage(0, c).sendToTarget();
                    }
                }.start();
            }
        });
    }

    private class LiveAudioAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private LiveAudioAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Reads the field rather than a copy, so the count follows whichever list getBDList
            // last stored.
            return bangDanList.size();
        }

        public Object getItem(int i) {
            return bangDanList.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled: a new row is inflated only when none is passed in, and its TextView
         * is cached in a ViewHolder tag so that reused rows skip the lookup.
         */
        public View getView(int i, View view, ViewGroup viewgroup) {
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.gulu_list_item, null);
                holder = new ViewHolder();
                holder.bangDanName = (TextView) view.findViewById(R.id.bangdanname);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.bangDanName.setText(bangDanList.get(i).getChartName());
            return view;
        }

    }

    public final class ViewHolder {

        public TextView bangDanName;

    }

    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Every response first ends the pull refresh and hides the loading and
                    // progress dialogs. A null result then only shows a toast, so the list keeps
                    // its previous rows, while a non-null result rebuilds the list. Case 0 falls
                    // through to default, which does nothing more.
                    myListView.RefreshComplete();
                    mActivity.showLoadingDialog(false);
                    hideProgressBar();
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                    if (null == msg.obj) {
                        hideProgressBar();
                        Toast.makeText(mActivity, "结果 = null", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        getBDList((ChartListRsp) msg.obj);
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Single progress dialog, created and cleared only inside runnables posted to mUIHandler, so
     * showing and hiding happen on the handler's thread in the order they were posted.
     */
    private ProgressDialog mProgress = null;

    void showProgressBar(final String msg) {
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                // The null check prevents a second dialog while one is open; hideProgressBar sets
                // the field back to null so that the next call creates a new dialog.
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mActivity);
                    mProgress.setMessage(msg);
                    mProgress.setIndeterminate(false);
                    mProgress.setCancelable(false);
                    mProgress.show();
                }
            }
        });
    }

    void hideProgressBar() {
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mProgress != null) {
                    mProgress.dismiss();
                    mProgress = null;
                }
            }
        });
    }
}
