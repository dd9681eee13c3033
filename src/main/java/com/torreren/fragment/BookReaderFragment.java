/*
 * Hosts a full-screen WebView that loads a local reader page from the app's assets and hands it
 * the book to open. initUI reads the book id, name, chapter order, index and offset from the
 * fragment arguments, hides the activity header, configures the WebView and exposes
 * JavascriptObject to the page as "Mutual". When the page calls pageInit, the book data and the
 * customer ids are built into a JavaScript call and passed through myHandler, which loads it into
 * the WebView. historyBack goes through the same handler to leave the screen and restore the
 * header.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.utils.PrintLog;
import com.torreren.utils.ToaskShow;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BookReaderFragment extends BaseFragment {
    private static final String TAG = "BookReaderActivity";
    private WebView webView;
    private BaseActivity mActivity;
    private ViewGroup root;
    //数据
    private String bookId,bookName,curBookOrders,curBookIndex,curOffset;

    @Override
    public void onAttach(Activity activity) {
        mActivity = (BaseActivity)activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = (ViewGroup)inflater.inflate(R.layout.bookreader, container, false);
        mActivity.showMenu(false);
        initUI();
        return root;
    }

    /**
     * Requires fragment arguments to be set. Empty or missing values fall back to defaults:
     * chapter order "-2", index "0" and offset "0", so a book opened with no saved place passes
     * those values to the page.
     */
    @SuppressLint("JavascriptInterface")
    @SuppressWarnings("deprecation")
	private void initUI(){
        bookId = getArguments().getString("bookId");
        bookName = getArguments().getString("bookName");
        curBookOrders = getArguments().getString("curBookOrders");
        if("".equals(curBookOrders) || curBookOrders == null){
            curBookOrders = "-2";
        }
        curBookIndex = getArguments().getString("curBookIndex");
        if("".equals(curBookIndex) || curBookIndex == null){
            curBookIndex = "0";
        }
        curOffset = getArguments().getString("curOffset");
        if("".equals(curOffset) || curOffset == null){
            curOffset = "0";
        }
        PrintLog.printError(TAG, "bookId : "+bookId +
                "  , name :  "+bookName+
                ", orders :"+curBookOrders+
                " , index :"+curBookIndex+
                " , offset :"+curOffset);
        mActivity.setShowHeader(false);
        String webViewUrl = "file:///android_asset/sdmp/local/jsp/book/bookReader.html";
        webView = (WebView) root.findViewById(R.id.bookReaderWebView);
        // A colour of 0 is fully transparent, so the activity behind shows through the page
        // background.
        webView.setBackgroundColor(0);
        webView.getSettings().setDatabaseEnabled(true);
        // The web database is stored in a private "database" directory of the app.
        webView.getSettings().setDatabasePath(mActivity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath()); // 设置数据库缓存路径
        webView.getSettings().setDomStorageEnabled(true);	// 支持DOM storage API
        webView.getSettings().setAppCacheEnabled(true); // 开启应用程序缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheMaxSize(8388608L); // 这个属性是设置缓存的大小，单位是byte
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true); // 设置执行javascript
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);  //优先渲染
        //关闭网络图片
        webView.getSettings().setBlockNetworkImage(true);
        webView.setFocusable(true);
        webView.requestFocus();
        // The page reaches pageInit and historyBack through the name Mutual. WebView runs such
        // calls off the UI thread, which is why they post to the handler.
        webView.addJavascriptInterface(new BookReaderFragment.JavascriptObject(), "Mutual");
        // Only calls the default onPageStarted, so page loading behaves as with a plain
        // WebViewClient.
        WebViewClient client = new WebViewClient() {
            /**
             * 页面开始加载
             * */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        };

        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // The page's alert() becomes a toast and is confirmed at once, so the script
                // continues without waiting.
                ToaskShow.showToast(mActivity, message, Toast.LENGTH_SHORT);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // The page's confirm() shows a dialog that cannot be dismissed without a button,
                // so its JsResult is always confirmed or cancelled. Returning true tells the
                // WebView that the app handles the prompt.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("提示：");
                builder.setMessage(message);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        result.confirm();
                    }
                });
                builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        result.cancel();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }
        });

        webView.setWebViewClient(client);
        webView.loadUrl(webViewUrl);
        PrintLog.printError(TAG, "加载webview");

    }


    // js交互类
    private class JavascriptObject {
        /**
         * js初始化之html界面
         * @param func
         */
        public void pageInit(String func) throws JSONException {
            // Builds two JSON object literals by hand and calls the page function named by func
            // with both. Only the book name goes through JSONObject.quote, so a name such as
            // Ti"tle arrives escaped; the other values are placed between quotes as they are.
            StringBuffer params=new StringBuffer();
            params.append("{");
            params.append("\"curBookId\":\"").append(bookId).append("\",");
            // 书名需转义，避免引号等字符破坏脚本
            params.append("\"curBookName\":").append(JSONObject.quote(bookName)).append(",");
            params.append("\"curBookOrders\":\"").append(curBookOrders).append("\",");
            params.append("\"curBookIndex\":\"").append(curBookIndex).append("\",");
            params.append("\"curOffset\":\"").append(curOffset).append("\"");
            params.append("}");
            StringBuffer extraParams = new StringBuffer();
            PrintLog.printError(TAG, "customerId : "+ApplicationHelper.getApplicationHelper().getCustomerId());
            extraParams.append("{");
            extraParams.append("\"customerId\":\"").append(ApplicationHelper.getApplicationHelper().getCustomerId()).append("\",");
            extraParams.append("\"virtualId\":\"").append(ApplicationHelper.getApplicationHelper().getVirtualID()).append("\",");
            extraParams.append("\"pageId\":\"").append("textPage").append("\"");
            extraParams.append("}");
            // The javascript: URL is sent to the handler as message 0 rather than loaded here.
            Message msg = new Message();
            PrintLog.printError(TAG, params.toString()+" ----------   -------------- "+ extraParams.toString());
            msg.what = 0;
            msg.obj = "javascript:" + func + "(" + params.toString() + ","+ extraParams.toString() + ")";
            myHandler.sendMessage(msg);
        }

        /**
         * 返回上一界面
         */
        public void historyBack() {
            // Message 1 asks the handler to go back.
            Message msg = new Message();
            msg.what = 1;
            myHandler.sendMessage(msg);
        }
    }

    /**
     * 数据传递好Handler
     */
    private Handler myHandler = new Handler() {

        // Runs on the looper of the thread that created the handler. Case 0 loads the javascript:
        // URL, which runs the script in the current page. Case 1 goes back and then shows the
        // header that initUI hid.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (null != msg.obj) {
                        webView.loadUrl(msg.obj.toString());
                    }
                    break;
                case 1:
                    mActivity.onBackPressed();
                    mActivity.setShowHeader(true);
                    break;
                default:
                    break;
            }
        };
    };
}
