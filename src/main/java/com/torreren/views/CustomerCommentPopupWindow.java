/*
 * Shows a full-screen comment-entry popup for one program, sends the typed text to the server, and
 * refreshes the attached comment list afterwards. The constructors store the program data, build
 * the layout and handlers through initPopup and initPopUI, and record the new object as the
 * current static instance. show() pauses any registered video control, forces portrait orientation
 * and, after a delay, places the popup below the top inset. Dismissal puts landscape back if the
 * activity was landscape at construction, resumes playback, and clears the static instance. A
 * submit goes through DataLoadAsyncTask and ends in hide(), which dismisses the popup and may
 * trigger a pull-down refresh.
 */
package com.torreren.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.CommitTextChangeListener;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.CustomerCommit;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.PrintLog;
import com.pelredex.dyst.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CustomerCommentPopupWindow {
    private Context m_context;
    private int m_width;
    private int m_height;
    private View m_contentView;
    private PopupWindow m_popupWindow;

    private TextView comment;
    private EditText content;
    private TextView length;
    //评论内容最大长度
    final int MAX_LENGTH = 100;
    private CommentView commentView;
    private int m_programId = -1;
    private String m_programType = null;

    private String commitcontent;
    private iVideoPlayControl iVideoPlayControl;
    /**
     * Set in initPopup when the activity had requested landscape at construction time; onDismiss
     * reads it to request landscape again.
     */
    private boolean m_isFullScreen = false;

    /**
     * 当前播放视频评论对象
     */
    private static CustomerCommentPopupWindow ccpInstatnce = null;

    /**
     * Fields are assigned before initPopup because initPopUI reads m_programId and m_programType.
     * With this constructor currentTab stays 0, so hide() skips the refresh for the video and book
     * types.
     */
    public CustomerCommentPopupWindow(Context context, CommentView cView,
                                      int programId, String type) {
        this.m_context = context;
        this.commentView = cView;
        this.m_programId = programId;
        this.m_programType = type;
        this.iVideoPlayControl = null;
        initPopup();
        ccpInstatnce = this;
    }

    /**
     * currentTab is read only by hide(), which uses it to decide whether the video and book
     * program types refresh the comment list.
     */
    public CustomerCommentPopupWindow(Context context, CommentView cView,
                                      int programId, String type, int currentTab) {
        this.m_context = context;
        this.commentView = cView;
        this.m_programId = programId;
        this.m_programType = type;
        this.currentTab = currentTab;
        this.iVideoPlayControl = null;
        initPopup();
        ccpInstatnce = this;
    }

    private int currentTab;

    @SuppressLint("InlinedApi")
    private void initPopup() {
        DisplayMetrics dm = m_context.getResources().getDisplayMetrics();
        m_height = dm.heightPixels;
        m_width = dm.widthPixels;

        m_contentView = LayoutInflater.from(m_context).inflate(
                R.layout.customercomment, null);

        m_popupWindow = new PopupWindow(m_context);

        m_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (m_isFullScreen) {
                    ((Activity) m_context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                // Playback resumes 200 ms after dismissal rather than at once. The Handler binds
                // to the calling thread's looper, so dismissal has to happen on a looper thread
                // such as the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (iVideoPlayControl != null)
                            iVideoPlayControl.videoStartPlay();
                    }
                }, 200);
                // After any dismissal getCcpInstatnce returns null until another popup is
                // constructed.
                ccpInstatnce = null;
            }
        });

        m_popupWindow.setFocusable(true);
        m_popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        m_popupWindow.setContentView(m_contentView);

        initPopUI();

        // The context is cast to BaseActivity, so the popup can only be built from such an
        // activity. In landscape, width and height are swapped so the popup is sized for the
        // portrait orientation that show() requests.
        if (((BaseActivity) m_context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            m_isFullScreen = true;
            m_width = dm.heightPixels;
            m_height = dm.widthPixels;
        }
    }

    private void initPopUI() {
        // With an unset id (-1) or an empty type, the popup is dismissed at once and none of the
        // view lookups or click handlers below are set up; hide() may still refresh the list.
        if (m_programId == -1 || m_programType.length() == 0) {
            hide();
            return;
        }
        ImageButton iButton = (ImageButton) m_contentView.findViewById(R.id.close);
        comment = (TextView) m_contentView.findViewById(R.id.comment);
        iButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The keyboard is hidden before dismissing so it does not stay over the activity.
                InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(iButton.getWindowToken(), 0);
                m_popupWindow.dismiss();
            }
        });
        length = (TextView) m_contentView.findViewById(R.id.length);
        content = (EditText) m_contentView.findViewById(R.id.editText);

        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        content.requestFocus();

        // The keyboard is requested 1000 ms later on the timer's own thread, after show()'s 500 ms
        // placement delay has passed. The timer cancels itself after its single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) content
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(content, 0);
            }
        }, 1000);

        // Puts the cursor after any existing text; for a freshly inflated field that is position
        // 0.
        commitcontent = content.getEditableText().toString();
        content.setSelection(commitcontent.length());
        InputMethodManager mInputMethod = (InputMethodManager) content.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        mInputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // The counter starts at the current text length, padded to width 2, for example " 0".
        // CommitTextChangeListener then keeps it updated as the text changes.
        length.setText(String.format("%2d",
                content.getEditableText().length()));

        content.addTextChangedListener(new CommitTextChangeListener(m_context, content, length));

        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Text that is empty or only whitespace just shows the hint toast and sends
                // nothing.
                if (content.getEditableText().toString().trim().length() == 0) {
                    Toast.makeText(
                            m_context,
                            m_context
                                    .getResources()
                                    .getString(
                                            R.string.comment_insert_tip),
                            Toast.LENGTH_LONG).show();
                } else {
                    if (CommonUtils.isNetOk(m_context)) {
                        // Tabs, newlines and carriage returns become spaces, so "a\nb" is sent as
                        // "a b". Surrounding spaces are not trimmed from what is sent.
                        commitcontent = content.getEditableText()
                                .toString()
                                .replaceAll("[\\t\\n\\r]", " ");
                        comment();
                    } else {
                        Toast.makeText(
                                m_context,
                                m_context.getResources().getString(
                                        R.string.net_connect_fail),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Builds the request map from the "Commit_add" class name plus the program type, id
            // and text; attrStrings names the CustomerCommit fields passed to DataLoadAsyncTask.
            // Any exception while building or starting the task is only logged, and the popup
            // stays open.
            private void comment() {
                try {
                    Map<String, Object> m = new HashMap<String, Object>();
                    m.put("cls", "Commit_add");
                    m.put("programType", m_programType);
                    m.put("programId", m_programId);
                    m.put("content", commitcontent);
                    String[] attrStrings = new String[]{
                            "customerCommitId", "customerName",
                            "gradeName", "createTime", "content", "sex", "customerId"
                    };
                    DataLoadAsyncTask<CustomerCommit> task = new DataLoadAsyncTask<CustomerCommit>(
                            m_context, m, CustomerCommit.class,
                            attrStrings,
                            new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerCommit>() {
                                @Override
                                public void onDataLoadedSuccess(
                                        ResultSetsUtils<CustomerCommit> data) {

                                    // 根据网络返回来的数据去判断是否取得了数据
                                    if (100 == data.getResult()) {
                                        // The server message is toasted only when the result code
                                        // is 100; hide() runs whatever the code.
                                        Toast.makeText(m_context, data.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    hide();
                                }
                            });
                    task.execute();
                    // The keyboard is hidden right after the task starts, without waiting for the
                    // response.
                    InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
                } catch (Exception e) {
                    PrintLog.printError("s", "评论出现异常。" + e.toString() + "," + e.getMessage());
                }
            }
        });
    }

    public void show(final View anchor) {
        if (iVideoPlayControl != null)
            iVideoPlayControl.videoPausePlay();

        ((Activity) m_context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Placement waits 500 ms after the portrait request, so the size and top inset are read
        // once the orientation change has had time to apply.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int actionbarHeight = 0;
                // For one specific device brand and firmware build, the top offset is a fixed 66
                // dp converted to pixels. Elsewhere it is the top edge of the window's visible
                // display frame.
                if (Build.BRAND.equals("Meizu") && Build.DISPLAY.contains("Flyme 2.2.4")) {
                    int[] location = new int[2];
                    anchor.getLocationOnScreen(location);
                    actionbarHeight = location[1];
                    actionbarHeight = CommonUtils.dip2px(m_context, 66.0F);
                } else {
                    Rect frame = new Rect();
                    ((Activity) m_context).getWindow().getDecorView()
                            .getWindowVisibleDisplayFrame(frame);
                    actionbarHeight = frame.top;
                }
                m_popupWindow.setWidth(m_width);
                // The offset is subtracted so the popup, shown at y = actionbarHeight, ends at the
                // screen bottom. For example, a 1920 px tall screen with a 72 px inset gives a
                // 1848 px popup placed at y 72.
                m_popupWindow.setHeight(m_height - actionbarHeight);
                m_popupWindow.showAtLocation(anchor, 0, 0, actionbarHeight);
            }
        }, 500);
    }

    /**
     * Dismissing also runs onDismiss, which restores orientation, resumes playback and clears the
     * instance. For the live video, video, book and net video types the list refreshes only when
     * currentTab is non-zero; for any other type it refreshes whenever a CommentView is attached.
     */
    public void hide() {
        m_popupWindow.dismiss();
        if ("liveVideo".equals(m_programType) || "video".equals(m_programType) ||
                "book".equals(m_programType) || "netVideo".equals(m_programType)) {
            if (currentTab != 0 && null != commentView)
                commentView.getOnPullDownListener().onRefresh();
        } else if (commentView != null) {
            commentView.getOnPullDownListener().onRefresh();
        }
    }

    /**
     * Both constructors leave this null, so it must be set before show() for playback to pause and
     * resume.
     */
    public void setiVideoPlayControl(iVideoPlayControl iVideoPlayControl) {
        this.iVideoPlayControl = iVideoPlayControl;
    }

    /**
     * Returns the most recently constructed popup, or null after a dismissal until the next one is
     * built.
     */
    public static CustomerCommentPopupWindow getCcpInstatnce() {
        return ccpInstatnce;
    }

    /**
     * show() calls videoPausePlay, and videoStartPlay is called 200 ms after the popup is
     * dismissed.
     */
    public static interface iVideoPlayControl {
        void videoPausePlay();

        void videoStartPlay();
    }
}
