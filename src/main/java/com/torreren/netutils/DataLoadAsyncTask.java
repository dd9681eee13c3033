/*
 * Runs one server request off the UI thread and brings its result code back to the UI. execute
 * first calls onPreExecute, which may stop early when there is no network or no request
 * parameters. Otherwise doBackGroundTask runs doInBackground (a CommonService post) on the thread
 * pool. It then posts the result through the handler to onPostExecute, which notifies the listener
 * and calls handRes. handRes turns result codes into toasts, stored-login changes or a shared
 * error popup, and parks failed tasks in the static errorDataLoadList shared by every instance;
 * the popup's refresh callback replays that queue.
 */
package com.torreren.netutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.PrintLog;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ThreadPoolUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.RequestErrorPopWindow;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 异步任务执行
 */
public class DataLoadAsyncTask<T> {

    private String TAG = this.getClass().getSimpleName();

    /**
     * The Context argument is used only when no BaseActivity instance is registered; otherwise
     * BaseActivityInstanse replaces it, so toasts, popups and the connectivity check go through
     * that activity.
     */
    public DataLoadAsyncTask(Context context,
                             Map<String, Object> requestParams, Class<T> pojoObj,
                             String[] attrStrings,
                             OnDataLoadedSuccessListener<T> dataLoadedSuccessListener) {
        this.context = context;
        if (BaseActivity.BaseActivityInstanse != null) {
            this.context = BaseActivity.BaseActivityInstanse;

        }
        this.requestParams = requestParams;
        this.pojoObj = pojoObj;
        this.attrStrings = attrStrings;
        this.dataLoadedSuccessListener = dataLoadedSuccessListener;
    }

    /**
     * Same as the five-argument constructor but also sets pageType, which handRes uses to pick a
     * specific toast, the retry popup, silent queueing or nothing at all.
     */
    public DataLoadAsyncTask(Context context,
                             Map<String, Object> requestParams, Class<T> pojoObj,
                             String[] attrStrings, String pageType,
                             OnDataLoadedSuccessListener<T> dataLoadedSuccessListener) {
        this.context = context;
        if (BaseActivity.BaseActivityInstanse != null) {
            this.context = BaseActivity.BaseActivityInstanse;
        }
        this.requestParams = requestParams;
        this.pojoObj = pojoObj;
        this.attrStrings = attrStrings;
        this.pageType = pageType;
        this.dataLoadedSuccessListener = dataLoadedSuccessListener;
    }

    // 请求的参数
    private Map<String, Object> requestParams;
    // 结果集对象
    private Class<T> pojoObj;
    // 结果集属性字符串数组
    private String[] attrStrings;
    // 上下文对象，用于调用 系统的 dialog
    private Context context;
    // 是否取消默认为false
    private boolean shouldCancel = false;
    /**
     * Receives every outcome, not only successes: it is also called with code 800 when there is no
     * network, and with whatever code the server or the catch blocks produced. May be null,
     * leaving only handRes to react.
     */
    private OnDataLoadedSuccessListener<T> dataLoadedSuccessListener;
    // 页面type
    private String pageType;

    /**
     * Handler message codes: the first carries the finished ResultSetsUtils in msg.obj, the second
     * has no payload and only triggers the timeout toast.
     */
    private static final int WHAT_TASK_FINISHED = 1;
    private static final int CONNECTION_TIME_OUT = 2;
    /*****************异常后 多次请求  begin*****************/
    public static ConcurrentLinkedQueue<DataLoadAsyncTask> errorDataLoadList = new ConcurrentLinkedQueue<DataLoadAsyncTask>();

    /*****************异常后 多次请求 end*****************/


    /***
     * 设置页面来源类型
     *
     * @param pageType
     */
    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    /**
     * onPreExecute runs synchronously on the caller's thread and may show toasts or a popup, so
     * call this from the UI thread; the background request is submitted only if onPreExecute did
     * not cancel.
     */
    public void execute() {

        onPreExecute();
        //这里被取消了！
        if (!shouldCancel) {
            ThreadPoolUtils.execute(new Runnable() {

                @Override
                public void run() {

                    doBackGroundTask();
                }
            });
        }

    }

    /**
     * Two guard cases: with no active network, handRes and the listener both get a fresh result
     * with code 800 and the task is cancelled; with null requestParams the task is cancelled and
     * only a log line is written, so the listener is never called.
     */
    protected void onPreExecute() {
        if (!isNetOk()) {// 网络不可用
            ResultSetsUtils<T> result = new ResultSetsUtils<T>();
            result.setResult(800);
            handRes(result);

            if (dataLoadedSuccessListener != null) {
                dataLoadedSuccessListener.onDataLoadedSuccess(result);
            }
            // Sets shouldCancel, which execute checks right after this method returns; nothing
            // sets it back to false, so a cancelled instance never submits through execute again.
            this.cancel(true);
        } else if (requestParams == null) {
            try {

                // Thrown and caught at once; its only effects are the logged message and the
                // cancel.
                throw new Exception("执行任务前必须设置合法的后台请求参数对象!");
            } catch (Exception e) {
                this.cancel(true);
                DebugLog.printError(TAG, "onPreExecute():" + e.getMessage());
            }
        }
    }

    /**
     * Shared by execute and the netIsReUse replay: it does the blocking request on the current
     * thread and posts WHAT_TASK_FINISHED with the result, whatever its code, to this task's
     * handler.
     */
    @SuppressWarnings("unchecked")
    private void doBackGroundTask() {

        ResultSetsUtils<T> result = doInBackground();
        handler.obtainMessage(WHAT_TASK_FINISHED, result)
                .sendToTarget();
    }

    @SuppressWarnings("unchecked")
    protected ResultSetsUtils<T> doInBackground() {

        // Fresh result kept for the catch blocks: if sendPost throws, the code is set on this
        // object rather than on anything sendPost produced.
        ResultSetsUtils<T> result = new ResultSetsUtils<T>();
        try {

            CommonService<T> httpService = new CommonService<T>();
            result = httpService.sendPost(requestParams,
                    pojoObj, attrStrings);


        } catch (SocketTimeoutException e) {
            // A timeout is reported twice: the timeout toast is posted now, and the returned 800
            // result later goes through handRes's network-failure branch, which may queue this
            // task for retry.
            result.setResult(800);
            handler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
            DebugLog.printError(TAG, "网络异常>>>>>>>>>>>>>>>>>>>>>>>"
                    + e.getMessage());
        } catch (Exception e) {
            // Any other exception becomes code 200, which handRes treats as a failed request.
            result.setResult(200);
            DebugLog.printError(TAG, "数据请求失败" + e.getMessage());
        }
        PrintLog.printError(TAG, "result:" + result.getResult());
        return result;
    }

    private void cancel(boolean isCancel) {

        shouldCancel = isCancel;
    }

    /***
     * 任务执行完毕后 执行的代码:设置成后台任务执行结束
     */

    protected void onPostExecute(ResultSetsUtils<T> result) {
        // Connectivity is checked again on the handler thread; if the network dropped meanwhile,
        // even a successful result is overwritten with 800 before the listener sees it.
        if (!isNetOk()) {// 网络不可用
            result.setResult(800);
            handRes(result);
            if (dataLoadedSuccessListener != null) {
                dataLoadedSuccessListener.onDataLoadedSuccess(result);
            }
            this.cancel(true);
        } else {
            // Normal path calls the listener before handRes, whereas the no-network branch above
            // runs handRes first.
            if (dataLoadedSuccessListener != null) {
                dataLoadedSuccessListener.onDataLoadedSuccess(result);
            }

            handRes(result);
        }

    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the task; tasks must therefore be created on a looper thread, normally the UI
     * thread.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case WHAT_TASK_FINISHED:

                    onPostExecute((ResultSetsUtils<T>) msg.obj);
                    break;
                case CONNECTION_TIME_OUT:

                    ToaskShow.showToast(context, context.getResources().getString(R.string.net_connect_out_time), Toast.LENGTH_LONG);
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * 处理返回码
     *
     * @param result
     */
    private void handRes(ResultSetsUtils<T> result) {
        // Codes without a branch below cause no toast, popup or preference change.
        int code = result.getResult();

        // Without a context nothing can be shown or stored, so only the code is logged.
        if (context == null) {
            DebugLog.printError(TAG, "context为null。服务器返回结果：" + code);
            return;
        } else if (100 == code) {// 请求成功
            String platformRecordId = result.getPlatformRecordId() + "";

        } else if (200 == code) {// 请求失败

            DebugLog.printError(TAG, code + "," + result.getMessage());
            DebugLog.printError(TAG, "网络异常地址：http://server.example/ajax/MbpRequest.do");

            // 首页、空页面类型或正在播放时不提示
            if (!"MainActivity".equals(pageType) && pageType != null && !"".equals(pageType)
                    && (BaseActivity.BaseActivityInstanse == null || !BaseActivity.BaseActivityInstanse.getIsMediaPlaying())) {
                // Reached only when pageType is non-empty, not MainActivity, and no media is
                // playing. Known form page types get a fixed toast and are not queued; for example
                // pageType "regist_submit" shows the registration-failed toast and nothing is
                // retried.
                if ("UserLoginFragment".equals(pageType)) {//登录提示
                    ToaskShow.showToast(context, "登录失败，请重试", Toast.LENGTH_SHORT);
                } else if ("ResetPassWordFragment".equals(pageType)) {//设置密码提示
                    ToaskShow.showToast(context, "提交失败，请重试", Toast.LENGTH_SHORT);
                } else if ("regist_getCode".equals(pageType)) {
                    ToaskShow.showToast(context, "获取验证码失败，请重试", Toast.LENGTH_SHORT);
                } else if ("regist_submit".equals(pageType)) {
                    ToaskShow.showToast(context, "注册失败，请重试", Toast.LENGTH_SHORT);
                } else if ("UpdatePassFragment".equals(pageType)) {
                    ToaskShow.showToast(context, "修改密码失败，请重试", Toast.LENGTH_SHORT);
                } else if (
                        "CommentListener".equals(pageType)) {
                    ToaskShow.showToast(context, "评论失败，请重试", Toast.LENGTH_SHORT);
                } else if (pageType != null && !"LivePromos".equals(pageType)) {
                    // Any other page type except LivePromos is queued for retry and gets the error
                    // popup tagged with pageType plus "ServerError"; context must be a
                    // BaseActivity here or the cast throws ClassCastException.
                    errorDataLoadList.add(DataLoadAsyncTask.this);
                    ((BaseActivity) context).showLoadingDialog(false);
                    //进行弹框操作
                    RequestErrorPopWindow temPopWindow = RequestErrorPopWindow
                            .getInstancErrorPopWindow();
                    // RequestErrorPopWindow hands out one existing instance; when there is none, a
                    // new one is built whose refresh callback replays the queue.
                    if (temPopWindow == null) {
                        RequestErrorPopWindow mPopWindow = new RequestErrorPopWindow(
                                (BaseActivity) context,
                                new RequestErrorPopWindow.RefreshListener() {

                                    @Override
                                    public void refresh() {
                                        netIsReUse();
                                    }
                                });
                        mPopWindow.show(pageType + "ServerError");
                    } else {
                        // Reusing the existing popup: its callback is replaced so refresh runs
                        // netIsReUse from this task, and a visible bar view is swapped for the
                        // image view before it is shown again.
                        temPopWindow.callBackListener = new RequestErrorPopWindow.RefreshListener() {

                            @Override
                            public void refresh() {
                                netIsReUse();
                            }
                        };

                        if (temPopWindow.netErrorBar.getVisibility() == View.VISIBLE) {
                            temPopWindow.netErrorBar.setVisibility(View.GONE);
                            temPopWindow.netErrorImg.setVisibility(View.VISIBLE);
                        }
                        temPopWindow.flag = 1;
                        temPopWindow.show(pageType + "ServerError");
                    }
                }
            }
        } else if (300 == code) {// 账户被他人登陆，自动退出
            // Forced logout: autoLogin and customerId are removed from preferences and the
            // application's customer id is reset to "-1".
            DebugLog.printError(TAG, code + "," + result.getMessage());
            ToaskShow.showToast(context, "您的账号正被他人使用，您被迫下线",
                    Toast.LENGTH_SHORT);

            // 去掉自动登陆的标识
            SharedPreUtils.removePre(context,
                    "autoLogin");
            SharedPreUtils.removePre(context,
                    "customerId");
            ApplicationHelper.getApplicationHelper()
                    .setCustomerId(
                            "-1");

        } else if (400 == code) {
            // Clears the stored platformRecordId and virtualId and resets the customer id to "-1",
            // with no toast.
            DebugLog.printError(TAG, code + "," + result.getMessage());
            SharedPreUtils.removePre(context,
                    "platformRecordId");
            SharedPreUtils.removePre(context,
                    "virtualId");
            ApplicationHelper.getApplicationHelper()
                    .setCustomerId(
                            "-1");
        } else if (500 == code) {
            // The toast shows the server's own message text.
            DebugLog.printError(TAG, code + "," + result.getMessage());
            ToaskShow.showToast(context, result.getMessage(), Toast.LENGTH_SHORT);
        } else if (800 == code) {//网络请求失败
            DebugLog.printError(TAG, "网络异常地址：http://server.example/ajax/MbpRequest.do");
            // isSave marks a failure that is queued silently, with no popup.
            boolean isSave = false;
            // Order matters: MainActivity and active media playback are checked first, so those
            // failures are neither shown nor queued and are never replayed.
            if ("MainActivity".equals(pageType)) {// 首页
                isSave = false;
            } else if (BaseActivity.BaseActivityInstanse != null && BaseActivity.BaseActivityInstanse.getIsMediaPlaying()) {//直播播放页面自动刷新 不提示
                isSave = false;
            } else if (pageType != null && !"".equals(pageType) && !"LivePromos".equals(pageType)) {//用户操作
                //弹框提示
                errorDataLoadList.add(DataLoadAsyncTask.this);
                ((BaseActivity) context).showLoadingDialog(false);
                //进行弹框
                RequestErrorPopWindow temPopWindow = RequestErrorPopWindow
                        .getInstancErrorPopWindow();
                if (temPopWindow == null) {
                    RequestErrorPopWindow mPopWindow = new RequestErrorPopWindow(
                            (BaseActivity) context,
                            new RequestErrorPopWindow.RefreshListener() {

                                @Override
                                public void refresh() {
                                    netIsReUse();
                                }
                            });
                    mPopWindow.show(pageType);
                } else {
                    temPopWindow.callBackListener = new RequestErrorPopWindow.RefreshListener() {

                        @Override
                        public void refresh() {
                            netIsReUse();
                        }
                    };

                    if (temPopWindow.netErrorBar.getVisibility() == View.VISIBLE) {
                        temPopWindow.netErrorBar.setVisibility(View.GONE);
                        temPopWindow.netErrorImg.setVisibility(View.VISIBLE);
                    }
                    temPopWindow.flag = 1;
                    temPopWindow.show(pageType);
                }

            } else {
                // Remaining cases are a null or empty pageType or LivePromos: queued without any
                // UI, so they run again only when a later popup's refresh calls netIsReUse.
                isSave = true;
            }

            if (isSave) {
                errorDataLoadList.add(DataLoadAsyncTask.this);
            }
        }
    }

    /**
     * 判断网络是否可用
     *
     * @return
     */
    private boolean isNetOk() {
        // Returns true when context is null, so a missing context never blocks the request;
        // otherwise only a null active NetworkInfo counts as offline, and the connection state
        // itself is not checked.
        boolean isOk = true;
        if (context != null) {
            ConnectivityManager conManager = (ConnectivityManager) this.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                isOk = false;
            }
        }
        return isOk;
    }


    // 异步加载数据回调接口
    public interface OnDataLoadedSuccessListener<T> {
        /**
         * Called on the handler's thread with the final result; implementations must check
         * getResult, since failure codes such as 200 and 800 arrive here too.
         */
        public void onDataLoadedSuccess(ResultSetsUtils<T> result);
    }

    /**
     * 当网络状态恢复时开启异步加载数据方法
     */
    private void netIsReUse() {
        // Replays every queued task from all pages, not just this one. doBackGroundTask runs on
        // the shared pool, and each result returns through that task's own handler.
        try {
            // The ConcurrentLinkedQueue iterator tolerates the remove below, so each queued task
            // is submitted once and then taken out; a replayed task that fails again is re-added
            // by its own handRes.
            for (DataLoadAsyncTask<T> temp : errorDataLoadList) {
                //进行资源处理
                final DataLoadAsyncTask<T> task = temp;
                ThreadPoolUtils.execute(new Runnable() {

                    @Override
                    public void run() {

                        task.doBackGroundTask();
                    }
                });
                errorDataLoadList.remove(temp);
            }
        } catch (Exception e) {
            // On any exception the queue is replaced by an empty one, dropping every pending
            // retry.
            errorDataLoadList = new ConcurrentLinkedQueue<DataLoadAsyncTask>();
        }

    }

}
