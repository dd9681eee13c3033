/*
 * Runs a shell activity with a header bar, a three-tab bottom menu and a content frame into which
 * BaseFragment screens are swapped by loadFragment. onCreate does the one-time startup work
 * (screen size, shortcut, reminder alarms, network check). Whichever button path the network
 * dialogs end in decides when initUI, install reporting and auto-login run. Each fragment, once
 * visible, pushes a NavigationStackItem that snapshots header and menu visibility, and back
 * handling pops that item and restores the one beneath it. loadFragment's pushes and
 * doFragmentStackNavigateBack's pops must stay in step with the fragment back stack. A static
 * progress dialog with a 15-second timeout, static instance fields and two Handlers let other
 * components drive the activity.
 */
package com.torreren.base.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.init.InitCmmInterface;
import com.torreren.activity.LoginHelpActivity;
import com.torreren.activity.PushHandleActivity;
import com.torreren.animation.Rotate3dAnimation;
import com.torreren.fragment.BaseFragment;
import com.torreren.fragment.CustomerVisitFragment;
import com.torreren.fragment.NotScrollCommonListFragment;
import com.torreren.fragment.PersonSettingFragment;
import com.torreren.fragment.RecomFragment;
import com.torreren.fragment.SearchFragment;
import com.torreren.fragment.UserHomeFragment;
import com.torreren.fragment.UserLoginFragment;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.Customer;
import com.torreren.pojos.InstallRecords;
import com.torreren.pojos.PushBean;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.AsyncImageLoader;
import com.torreren.utils.Base64CoderUtil;
import com.torreren.utils.BootReceiver;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.Constants;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ImagePutInRoomAsyncTask;
import com.torreren.utils.NavigationStack;
import com.torreren.utils.PrintLog;
import com.torreren.utils.SIMCardInfo;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.RequestErrorPopWindow;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * NewApi lint is suppressed for the whole class, so checking API levels for framework calls made
 * here is left to whoever edits it.
 */
@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity {
    /**
     * getClass() gives the runtime class, so a subclass logs under its own simple name rather than
     * BaseActivity.
     */
    public final String TAG = getClass().getSimpleName();
    private RelativeLayout headerContainer;
    private RelativeLayout menuContainer;
    private FrameLayout contentContainer;
    private ImageView logo;
    private RelativeLayout relativeLayoutBack;
    private TextView title;
    private RelativeLayout sortTypeLayout;
    private TextView sortTypeName;
    private ImageView sortTypeImage;
    private ImageView indexSearchButton;
    private ImageView indexRecentViewButton;
    private TextView head_right_text;

    private RelativeLayout commonListSelectLayout;// 通用二级列表
    private TextView commonListSelectTittle; // 二级标题
    private ImageView commonListSelectImage;// 标题旁边的图片
    /**
     * Id of the bottom tab currently selected. It starts on the recommend tab, and
     * iconClickListener compares against it so tapping the tab already selected only spins the
     * icon and does not reload the page.
     */
    private int mCurrentSelectedMenuId = R.id.bottom_menu_radio_recommend;
    /**
     * Reset to false at the start of every loadFragment and set true in that fragment's visible
     * callback. titleChangeWatcher writes title edits into the top stack item only while it is
     * true, so a title set before the new fragment appears cannot overwrite the previous screen's
     * snapshot.
     */
    private boolean isCurrentFragmentShowed = false;

    /**
     * Rotation settings for the tab-icon spin: 800 ms per turn. The center is recomputed on each
     * tap from the tapped view's half width and height, and depth stays 0.
     */
    private int mDuration = 800;
    private float mCenterX = 0;
    private float mCenterY = 0;
    private float mDepthZ = 0;
    private RelativeLayout recommend;
    private RelativeLayout sort;
    private RelativeLayout management;
    public static final int MSG_WHAT_PROFORM_BACK = 1;
    public static boolean isDestroyVLCing = false;// 是否正在释放VLC资源
    /**
     * Static so other classes can read it without an instance. It is set true in onPause, and
     * false in onResume and in onCreate.
     */
    public static boolean isAPPPasued = false;
    /**
     * Preference key holding the splash image URL, written by downLoadSplashImg, read by
     * getSplashImg and removed by addInstallRecords when no advertisement is returned.
     */
    private final String SPLASH_IMG = "splashImage";
    /**
     * Static, so one dialog is shared by every caller. getProgressDialog builds it lazily against
     * BaseActivityInstanse, and showLoadingDialog(false) sets it back to null so the next show
     * builds a fresh one.
     */
    private static Dialog progressDialog;
    /**
     * Bottom margin of the content frame as laid out, captured in initUI so showMenu(true) can
     * restore it after showMenu(false) set it to 0.
     */
    private int bottomMargin;
    public static Dialog dialog;
    private IDRCodeMethod iDRCodeMethod;// 扫描二维码回调的方法
    public static final String MAINACTIVITY = "MainActivity";// 页面标识
    /**
     * Read once when the activity is constructed. When the stored count is 0, onCreate adds the
     * home-screen shortcut and initUI skips its delayed RecomFragment load. afterShowSplashImg
     * increments the stored count later, but this field keeps the value read at construction.
     */
    private final int loginNum = SharedPreUtils.getPreIntInfo(ApplicationHelper.getAppContext(), "loginCount");

    private FrgmentStackManager stackManager = new FrgmentStackManager();
    /**
     * Static reference to the latest BaseActivity, assigned in onCreate. It is the context for the
     * shared progress dialog, for push handling in addTuisong and initUI, and for the share-button
     * lookup.
     */
    public static BaseActivity BaseActivityInstanse;
    private Boolean isMediaPlaying = false;// 当前视频是否在播放;    默认 false,未播放；

    public FrgmentStackManager getStackManager() {
        return stackManager;
    }

    /**
     * Holds the current fragment and the navigation stack
     */
    public static class FrgmentStackManager {
        /**
         * Fragment that last became visible through loadFragment's listener or was restored by
         * doFragmentStackNavigateBack. onKeyDown offers every key event to it first.
         */
        private BaseFragment mCurrentFragment;
        private NavigationStack stack = NavigationStack.getInstance();

        public BaseFragment getmCurrentFragment() {
            return mCurrentFragment;
        }

        public void setCurrentFragment(BaseFragment mCurrentFragment) {
            this.mCurrentFragment = mCurrentFragment;
        }

        public NavigationStack getStack() {
            return stack;
        }
    }

    /**
     * start a loading dialog cancle handler
     */
    private Handler showHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the 15-second TimerTask. Timer tasks run on the Timer's own thread, so
                // the dismiss is routed through this Handler, which was created with the activity,
                // and the dialog is touched only on the activity's thread.
                case MSG_WHAT_LOADING_DIALOG_TIMER_OUT:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private ShowLoadingDialogRunnable showDialogRunnable;
    private TimerTask timerTask;
    /**
     * One Timer per activity, cancelled in onDestroy. A cancelled java.util.Timer accepts no
     * further tasks.
     */
    private Timer timer = new Timer();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate, and only when Constants.SDK_VERSION is above 10.
        if (Constants.SDK_VERSION > 10) {
            Constants.solveNetWorkForHighSDK();
        }

        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView or Android throws. The window is
        // made title-less and full-screen before base_layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.base_layout);

        PrintLog.printError(TAG, "咪咕音乐初始化！！！！");
        // Initialises the SDK behind InitCmmInterface with this activity. The two log lines around
        // it mark where that call starts and ends.
        InitCmmInterface.initSDK(this); // 初始化咪咕音乐SDK
        PrintLog.printError(TAG, "咪咕音乐初始化完成！！！！");
        splashImageView = (ImageView) findViewById(R.id.recomment_splash_img);
        FrameLayout splashLayout = (FrameLayout) findViewById(R.id.recomment_splash);
        // Returning true consumes every touch on the splash overlay, so taps never reach the views
        // beneath it while it is shown.
        splashLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The screen size is stored in ApplicationHelper for other components, read through the
        // deprecated Display getWidth and getHeight, which is why onCreate suppresses deprecation
        // warnings.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        ApplicationHelper.getApplicationHelper().setScreenWidth(wm.getDefaultDisplay().getWidth());
        ApplicationHelper.getApplicationHelper().setScreenHeight(wm.getDefaultDisplay().getHeight());
        if (loginNum == 0)
            createDestIcon();

        new ImagePutInRoomAsyncTask(BaseActivity.this).execute();
        // checkNetWork may show a dialog and return before the user answers. initUI runs only from
        // netIsUseful or netIsNotUseful, so the header and menu views stay unbound until a button
        // is pressed, except on a non-mobile network, where it continues at once.
        netState = checkNetWork();
        iDRCodeMethod = null;
        BaseActivityInstanse = this;// 获取主页的activity
        isAPPPasued = false;
        // Two epoch-millisecond reminder times are expected, and any other list size skips
        // scheduling. Alarms 10007 and 10015 are deleted first, so each launch replaces them
        // rather than adding more, and each is re-added only while its time is still in the
        // future.
        List<Long> alarmDate = CommonUtils.getWarnLongTime();
        if (alarmDate.size() == 2) {
            long randomTime2 = alarmDate.get(0);
            long randomTime15 = alarmDate.get(1);
            BootReceiver.deleteAlarms(BaseActivity.this, 10007);
            BootReceiver.deleteAlarms(BaseActivity.this, 10015);

            if (new Date().getTime() < randomTime2)
                BootReceiver.addFutureAlarm(BaseActivity.this, "有段日子没登录第一视听了，我们精心推荐了大波热片好片，快来观看吧。", randomTime2, 10007);

            if (new Date().getTime() < randomTime15) {
                PrintLog.printError("测试提示时长:", randomTime15 + ":::" + alarmDate.get(1));
                BootReceiver.addFutureAlarm(BaseActivity.this, "有段日子没登录第一视听了，我们精心推荐了大波热片好片，快来观看吧。", randomTime15, 10015);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PrintLog.printError(TAG, "BaseActivity:: onActivityResult");

        // A result code of 1011 from any started activity loads a new RecomFragment 100 ms later,
        // letting the result delivery finish before the fragment transaction runs.
        if (1011 == resultCode) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFragment(new RecomFragment(), true);
                }
            }, 100);
        }
        // The result then goes to up to three receivers: the registered IDRCodeMethod callback,
        // any live UserLoginFragment instance, and PersonSettingFragment only when it is the
        // current fragment.
        if (iDRCodeMethod != null)
            iDRCodeMethod.drCodeMethod(requestCode, resultCode, data);

        UserLoginFragment loginFragement = UserLoginFragment.getInStance();
        if (loginFragement != null)
            loginFragement.onActivityResult(requestCode, resultCode, data);

        if (PersonSettingFragment.getInStance() != null) {
            if (getStackManager().getmCurrentFragment() == PersonSettingFragment.getInStance())
                PersonSettingFragment.getInStance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs each time the window regains focus, not only on first launch, so
        // afterShowSplashImg and its launch-count increment can run several times in one
        // activity's life.
        if (hasFocus)
            toShowSplash();
    }

    /**
     * 添加推送信息记录
     */
    public void addTuisong() {
        // Acts only when both stored push strings are non-empty and the per-push flag stored under
        // "pushInfoID" plus the id is true. It then records the push, opens its target screen and
        // removes all three preferences, so the same stored push is acted on once.
        String content = (String) SharedPreUtils.getPreStringInfo(BaseActivityInstanse, "pushInfor");
        String pushInfoID = (String) SharedPreUtils.getPreStringInfo(BaseActivityInstanse, "pushInfoID");
        if (content != null && !"".equals(content) && pushInfoID != null && !"".equals(pushInfoID)
                && SharedPreUtils.getPreBooleanInfo(BaseActivityInstanse, "pushInfoID" + pushInfoID)) {
            CommonUtils.addTuiSong(BaseActivityInstanse, pushInfoID);
            Map<String, Object> map = CommonUtils.getPushTitleAndPushBundle(content);
            PushHandleActivity.gotoFragmentByPushBean(BaseActivityInstanse, (PushBean) map.get("com.sdtv.ydsjt.pushBean"));
            SharedPreUtils.removePre(BaseActivityInstanse, "pushInfoID" + pushInfoID);
            SharedPreUtils.removePre(BaseActivityInstanse, "pushInfoID");
            SharedPreUtils.removePre(BaseActivityInstanse, "pushInfor");
        }
    }

    @Override
    protected void onPause() {
        isAPPPasued = true;
        super.onPause();

    }

    @Override
    protected void onResume() {
        isAPPPasued = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The pending show runnable is removed and the timer cancelled, so neither the 10 ms show
        // nor the 15 s timeout fires after the activity is destroyed.
        if (showDialogRunnable != null) {
            showHandler.removeCallbacks(showDialogRunnable);
        }
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Binds the header, menu and content views and wires their listeners. It is reached only
     * through netIsUseful or netIsNotUseful, and it runs again each time afterSetNetOk leads back
     * to one of them.
     */
    private void initUI() {
        headerContainer = (RelativeLayout) findViewById(R.id.base_title);
        menuContainer = (RelativeLayout) findViewById(R.id.base_botoom);
        contentContainer = (FrameLayout) findViewById(R.id.base_container);

        logo = (ImageView) findViewById(R.id.title_logo);

        relativeLayoutBack = (RelativeLayout) findViewById(R.id.relativLayout_back);
        title = (TextView) findViewById(R.id.title_text);


        // Keeps the top navigation item's title in step with later setTittle calls, so going back
        // restores the title the fragment last showed.
        title.addTextChangedListener(titleChangeWatcher);
        sortTypeLayout = (RelativeLayout) findViewById(R.id.sort_type_layout);
        sortTypeName = (TextView) findViewById(R.id.sort_type_name);
        sortTypeImage = (ImageView) findViewById(R.id.sort_type_image);
        head_right_text = (TextView) findViewById(R.id.title_right_text);
        indexSearchButton = (ImageView) findViewById(R.id.search_button);
        indexRecentViewButton = (ImageView) findViewById(R.id.index_recent_view_button);

        commonListSelectLayout = (RelativeLayout) findViewById(R.id.select_channel_layout);
        commonListSelectTittle = (TextView) findViewById(R.id.select_channel_text);
        commonListSelectImage = (ImageView) findViewById(R.id.select_channel_right_img);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
        bottomMargin = param.bottomMargin;

        // The back button starts hidden on the first screen. loadFragment shows it again for every
        // later screen.
        setHideBackButton(true);

        relativeLayoutBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Hides the soft keyboard and then goes through onKeyDown with KEYCODE_BACK as the
                // key code, so the current fragment still gets the first chance to consume the
                // back action.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.KEYCODE_BACK, -9999999));
            }
        });

        indexRecentViewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reuses the static CustomerVisitFragment instance when one exists; otherwise it
                // creates a new one. Either way the fragment is added to history.
                if (CustomerVisitFragment.instance != null) {
                    loadFragment(CustomerVisitFragment.instance, true);
                } else {
                    loadFragment(new CustomerVisitFragment(), true);
                }
            }
        });

        indexSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SearchFragment.getInStance() != null) {
                    // loadFragment always makes the back button visible, so when the existing
                    // SearchFragment is reused it is hidden again right after.
                    loadFragment(SearchFragment.getInStance(), true);
                    setHideBackButton(true);
                } else {
                    loadFragment(new SearchFragment(), true);
                }
            }
        });

        recommend = (RelativeLayout) findViewById(R.id.bottom_menu_radio_recommend);
        sort = (RelativeLayout) findViewById(R.id.bottom_menu_radio_sort);
        management = (RelativeLayout) findViewById(R.id.bottom_menu_radio_person);

        recommend.setOnClickListener(iconClickListener);
        sort.setOnClickListener(iconClickListener);
        management.setOnClickListener(iconClickListener);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Sets the three tab icons so recommend shows as selected, matching the initial
        // mCurrentSelectedMenuId.
        changeMenuAnimation(R.id.bottom_menu_radio_recommend);
        // With a nonzero launch count, RecomFragment loads after 100 ms. With a count of 0 nothing
        // is loaded here, and onActivityResult loads it when a 1011 result code arrives.
        if (loginNum != 0) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFragment(new RecomFragment(), true);
                }
            }, 100);
        }

        String content = (String) getIntent().getSerializableExtra("pushInfor");
        // Push data comes from the BootReceiver.PUSH_BEAN extra when present, otherwise it is
        // parsed from the "pushInfor" string extra. A non-null bean is handled 2500 ms later, well
        // after the 100 ms initial fragment load, so its target screen goes on top of it.
        final PushBean pushBean = getIntent().hasExtra(BootReceiver.PUSH_BEAN) ? (PushBean) getIntent().getSerializableExtra(BootReceiver.PUSH_BEAN) : (PushBean) CommonUtils.getPushTitleAndPushBundle(content).get("com.sdtv.ydsjt.pushBean");
        if (pushBean != null) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String pushInfoID = (String) getIntent().getSerializableExtra("pushInfoID");
                    CommonUtils.addTuiSong(BaseActivityInstanse, pushInfoID);
                    PushHandleActivity.gotoFragmentByPushBean(BaseActivityInstanse, pushBean);
                }
            }, 2500);
        }
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // Picks a request by the stored loginType. A null, empty or "1" value uses the saved
        // Base64 credentials; any other value uses the stored access token, uid and refresh token
        // and sends loginType as loginFlag. Any exception along the way is logged and dropped.
        try {
            String encrypPass = SharedPreUtils.getPreStringInfo(BaseActivity.this, "autoLogin");
            String loginType = SharedPreUtils.getPreStringInfo(BaseActivity.this, "loginType");
            PrintLog.printError(TAG, loginType);
            ApplicationHelper.getApplicationHelper().setVirtualID(SharedPreUtils.getPreStringInfo(BaseActivity.this, "virtualId"));
            if (loginType == null || loginType.equals("1") || "".equals(loginType)) {
                if (encrypPass == null || "".equals(encrypPass)) {

                    return;
                }
                // The decoded text must split on ':' into exactly two non-empty parts, a username
                // and the value sent as md5KeyPassword, or no request is sent. Example:
                // "alice:abc" gives ["alice","abc"] and proceeds; "alice:" splits to ["alice"],
                // has length 1 and returns.
                String encode = new String(Base64CoderUtil.decode(encrypPass.getBytes()));
                String[] attr = encode.split(":");
                DebugLog.printDebug(TAG, "解码后的长度：" + attr.length + "userName :" + attr[0]);

                if (attr.length != 2 || attr[0] == null || "".equals(attr[0]) || attr[1] == null || "".equals(attr[1]))
                    return;

                Map<String, Object> autoLoginMap = new HashMap<String, Object>();
                autoLoginMap.put("cls", "Customer_verifiLand");
                autoLoginMap.put("username", attr[0]);
                autoLoginMap.put("md5KeyPassword", attr[1]);

                Class<Customer> c = Customer.class;
                String[] attrStrings = new String[]{"customerId", "customerName", "score"};
                DataLoadAsyncTask<Customer> detailTask = new DataLoadAsyncTask<Customer>(BaseActivity.this, autoLoginMap, c, attrStrings, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
                    @Override
                    public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
                        // Whatever the outcome, first-login is switched off so netIsUseful will
                        // not auto-login again. Result 100 with a customer id stores that id; an
                        // empty id clears it and the autoLogin preference; any other result clears
                        // the id and the stored credentials.
                        ApplicationHelper.getApplicationHelper().setFirstLogin(false);
                        if (result.getResult() == 100) {
                            Customer customer = (Customer) result.getResultSet().get(0);
                            if (customer.getCustomerId() == null || "".equals(customer.getCustomerId())) {

                                ApplicationHelper.getApplicationHelper().setCustomerId("");
                                SharedPreUtils.removePre(BaseActivity.this, "autoLogin");

                            } else {
                                ApplicationHelper.getApplicationHelper().setCustomerId(customer.getCustomerId() + "");
                                if (customer.getScore() != null) {
                                    ToaskShow.showToast(BaseActivity.this, "自动登陆成功+" + result.getResultSet().get(0).getScore() + "分", 0);
                                }
                                // The qilulogin flag is set only for loginType "1", not for a null
                                // or empty type, even though those take the same request path.
                                if (loginType != null && loginType.equals("1")) {
                                    ApplicationHelper.getApplicationHelper().setQilulogin(true);
                                }

                            }
                        } else {
                            ApplicationHelper.getApplicationHelper().setCustomerId("");
                            SharedPreUtils.removePre(BaseActivity.this, "encrypPass");
                            SharedPreUtils.removePre(BaseActivity.this, "autoLogin");
                            return;
                        }

                    }
                });
                detailTask.execute();
            } else {
                String accessTokenString = SharedPreUtils.getPreStringInfo(BaseActivity.this, "access_token");
                String uid = SharedPreUtils.getPreStringInfo(BaseActivity.this, "uid");
                String refreshtoken = SharedPreUtils.getPreStringInfo(BaseActivity.this, "refreshtoken");
                Map<String, Object> autoLoginMap = new HashMap<String, Object>();
                autoLoginMap.put("cls", "Customer_login");
                autoLoginMap.put("username", uid);
                PrintLog.printError(TAG, "uid:" + uid);
                autoLoginMap.put("loginFlag", loginType);

                // Only whether a token exists is logged, never the token itself.
                PrintLog.printError(TAG, "accessTokenString present:" + (accessTokenString != null && accessTokenString.length() > 0));

                autoLoginMap.put("token", accessTokenString);

                autoLoginMap.put("userId", uid);
                autoLoginMap.put("refreshtoken", refreshtoken);
                Class<Customer> c = Customer.class;
                String[] attrStrings = new String[]{"customerId", "customerName", "score", "encrypPassword"};
                DataLoadAsyncTask<Customer> detailTask = new DataLoadAsyncTask<Customer>(BaseActivity.this, autoLoginMap, c, attrStrings, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
                    @Override
                    public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
                        ApplicationHelper.getApplicationHelper().setFirstLogin(false);
                        // Same handling as the credential path, except that the qilulogin flag is
                        // never set here.
                        if (result.getResult() == 100) {
                            Customer customer = (Customer) result.getResultSet().get(0);
                            if (customer.getCustomerId() == null || "".equals(customer.getCustomerId())) {

                                ApplicationHelper.getApplicationHelper().setCustomerId("");
                                SharedPreUtils.removePre(BaseActivity.this, "autoLogin");

                            } else {
                                ApplicationHelper.getApplicationHelper().setCustomerId(customer.getCustomerId() + "");
                                if (customer.getScore() != null) {
                                    ToaskShow.showToast(BaseActivity.this, "自动登陆成功+" + result.getResultSet().get(0).getScore() + "分", 0);
                                }

                            }
                        } else {
                            ApplicationHelper.getApplicationHelper().setCustomerId("");
                            SharedPreUtils.removePre(BaseActivity.this, "encrypPass");
                            SharedPreUtils.removePre(BaseActivity.this, "autoLogin");
                        }

                    }
                });
                detailTask.execute();
            }

        } catch (Exception e) {
            DebugLog.printError(TAG, "自动登陆异常");
            e.printStackTrace();
        }
    }

    /**
     * Resets the shown flag and header state, dismisses any error pop-up, drops queued failed
     * loads and replaces the content frame. The navigation snapshot is taken in the visible
     * callback rather than here, so header changes the fragment makes while appearing are
     * recorded. A fragment of the same class as the current one is never pushed again.
     */
    public void loadFragment(final BaseFragment fragment, final boolean addToHistory) {
        isCurrentFragmentShowed = false;

        setHideBackButton(false);
        if (RequestErrorPopWindow.getInstancErrorPopWindow() != null)
            RequestErrorPopWindow.getInstancErrorPopWindow().dismiss();
        if (DataLoadAsyncTask.errorDataLoadList != null) {
            try {
                // Removing while iterating is permitted on a ConcurrentLinkedQueue because its
                // iterators are weakly consistent. The field is then pointed at a new empty queue
                // regardless, and any exception is ignored.
                for (DataLoadAsyncTask temp : DataLoadAsyncTask.errorDataLoadList) {
                    DataLoadAsyncTask.errorDataLoadList.remove(temp);
                }
                DataLoadAsyncTask.errorDataLoadList = new ConcurrentLinkedQueue<DataLoadAsyncTask>();
            } catch (Exception e) {
            }
        }
        setShowHeader(true);
        // The right header text is hidden for every new screen, so a fragment that wants it must
        // show it again.
        getHeadRightText().setVisibility(View.GONE);

        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(R.id.base_container, fragment);

        if (addToHistory) {
            // When added to history, the transaction joins the fragment back stack, which
            // super.onBackPressed in onMyBackPress later pops alongside the NavigationStack item.
            trans.addToBackStack(null);
        }

        fragment.setOnFragmentVisibleListener(new BaseFragment.OnFragmentVisibleListener() {
            @Override
            public void showed() {
                // Skips the push when the visible fragment has the same class as the current one.
                // Reopening the same screen type therefore adds no second stack entry, and one
                // back press leaves it.
                if (stackManager != null && stackManager.getmCurrentFragment() != null
                        && stackManager.getmCurrentFragment().getClass() != null
                        && stackManager.getmCurrentFragment().getClass().equals(fragment.getClass()))
                    return;

                isCurrentFragmentShowed = true;
                stackManager.setCurrentFragment(fragment);
                NavigationStack.NavigationStackItem item = new NavigationStack.NavigationStackItem();
                item.mFragment = fragment;
                item.logoVisibileStatus = logo.getVisibility();
                item.backButtonVisibleStatus = relativeLayoutBack.getVisibility();
                item.sortTypeVisiblesStatus = getSortTypeLayout().getVisibility();
                item.headRightTextVisibileStatus = getHeadRightText().getVisibility();
                item.footMenuVisibileStatus = menuContainer.getVisibility();
                item.headerVisibleStatus = headerContainer.getVisibility();
                item.indexSearchVisibileStatus = indexSearchButton.getVisibility();
                item.indexRecentViewVisibileStatus = indexRecentViewButton.getVisibility();
                item.title = title.getText();
                item.headRightText = getHeadRightText().getText();
                stackManager.getStack().push(item);
            }
        });

        // commitAllowingStateLoss does not throw when called after onSaveInstanceState, which is
        // possible here because many callers post delayed loads; the transaction may then be lost
        // if state is restored.
        trans.commitAllowingStateLoss();
    }

    public int getmCurrentSelectedMenuId() {
        return mCurrentSelectedMenuId;
    }

    public void setmCurrentSelectedMenuId(int mCurrentSelectedMenuId) {
        this.mCurrentSelectedMenuId = mCurrentSelectedMenuId;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current fragment sees the key first, and a true return consumes it. Otherwise BACK
        // hides the loading dialog, clears queued failed loads and navigates back, while other
        // keys go to the framework. BACK always returns true, so the framework never handles it
        // here.
        if (stackManager.mCurrentFragment != null && stackManager.mCurrentFragment.onKeyDown(keyCode, event)) {
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog != null) {
                showLoadingDialog(false);
            }
            if (DataLoadAsyncTask.errorDataLoadList != null) {
                try {
                    for (DataLoadAsyncTask temp : DataLoadAsyncTask.errorDataLoadList) {
                        DataLoadAsyncTask.errorDataLoadList.remove(temp);
                    }
                    DataLoadAsyncTask.errorDataLoadList = new ConcurrentLinkedQueue<DataLoadAsyncTask>();
                } catch (Exception e) {
                }
            }
            onMyBackPress();

        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    private ImageView splashImageView;
    private String netState;
    private long setNetLimit = 0;// 跳转到网络设置页面的时间，3秒内不重复跳转

    public void onMyBackPress() {
        // With one item left, back is ignored, so the first screen is never popped. Otherwise the
        // NavigationStack item is popped before the fragment back stack, keeping the two stacks
        // the same depth.
        if (stackManager.stack.size() == 1) {
            return;
        } else {
            doFragmentStackNavigateBack();
            super.onBackPressed();
        }
    }

    /**
     * Pops the top snapshot, makes the new top's fragment current and restores its header, menu
     * and button states. Any exception here, for example when no item is left to peek, finishes
     * the activity.
     */
    private void doFragmentStackNavigateBack() {
        try {
            if (RequestErrorPopWindow.getInstancErrorPopWindow() != null)
                RequestErrorPopWindow.getInstancErrorPopWindow().dismiss();
            stackManager.getStack().pop();
            stackManager.mCurrentFragment = stackManager.stack.peek().mFragment;

            setShowHeader(true);
            logo.setVisibility(stackManager.getStack().peek().logoVisibileStatus);
            relativeLayoutBack.setVisibility(stackManager.getStack().peek().backButtonVisibleStatus);
            getSortTypeLayout().setVisibility(stackManager.getStack().peek().sortTypeVisiblesStatus);
            title.setText(stackManager.getStack().peek().title);
            getHeadRightText().setVisibility(stackManager.getStack().peek().headRightTextVisibileStatus);
            getHeadRightText().setText(stackManager.getStack().peek().headRightText);
            menuContainer.setVisibility(stackManager.getStack().peek().footMenuVisibileStatus);
            headerContainer.setVisibility(stackManager.getStack().peek().headerVisibleStatus);
            indexSearchButton.setVisibility(stackManager.getStack().peek().indexSearchVisibileStatus);
            indexRecentViewButton.setVisibility(stackManager.getStack().peek().indexRecentViewVisibileStatus);
        } catch (Exception e) {
            finish();
        }

    }

    public RelativeLayout getSortTypeLayout() {
        return sortTypeLayout;
    }

    public TextView getSortTypeName() {
        return sortTypeName;
    }

    public ImageView getSortTypeImage() {
        return sortTypeImage;
    }

    public TextView getHeadRightText() {
        return head_right_text;
    }

    /**
     * true sets the back button to GONE and false to VISIBLE. relativeLayoutBack must already be
     * bound by initUI.
     */
    public void setHideBackButton(boolean isHide) {
        if (isHide)
            relativeLayoutBack.setVisibility(View.GONE);
        else
            relativeLayoutBack.setVisibility(View.VISIBLE);
    }

    /**
     * true hides the logo and false shows it. Nothing happens before initUI binds the view.
     */
    public void setHideLogo(boolean isShow) {
        if (logo != null) {
            if (!isShow)
                logo.setVisibility(View.VISIBLE);
            else
                logo.setVisibility(View.GONE);
        }
    }

    /**
     * true hides the recent-view button and false shows it, using the same inverted naming as
     * setHideLogo.
     */
    public void setHideRecentView(boolean isShow) {
        if (indexRecentViewButton != null) {
            if (!isShow)
                indexRecentViewButton.setVisibility(View.VISIBLE);
            else
                indexRecentViewButton.setVisibility(View.GONE);
        }
    }

    /**
     * true hides the search button and false shows it. ToCommonListFragPage and
     * OutCommonListFragPage rely on this.
     */
    public void setHideSearch(boolean isShow) {
        if (indexSearchButton != null) {
            if (!isShow)
                indexSearchButton.setVisibility(View.VISIBLE);
            else
                indexSearchButton.setVisibility(View.GONE);
        }
    }

    public TextView getTitleWidget() {
        return title;
    }

    /**
     * The size is in scaled pixels, so it follows the user's font-size setting.
     */
    public void setTittleTextSize(int size) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTittle(String text) {
        title.setText(text);
    }

    /**
     * Does nothing before initUI has bound the header, and any exception is swallowed, so
     * fragments can call it early.
     */
    public void setShowHeader(boolean show) {
        try {
            if (headerContainer != null) {
                if (show) {
                    headerContainer.setVisibility(View.VISIBLE);
                } else {
                    headerContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Showing the menu restores the captured bottom margin so content sits above it. Hiding it
     * sets the margin to 0 so content fills that space.
     */
    public void showMenu(boolean isShow) {
        if (isShow)
            menuContainer.setVisibility(View.VISIBLE);
        else
            menuContainer.setVisibility(View.GONE);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
        if (isShow) {
            menuContainer.setVisibility(View.VISIBLE);
            param.setMargins(0, 0, 0, bottomMargin);
            contentContainer.setLayoutParams(param);
        } else {
            menuContainer.setVisibility(View.GONE);
            param.setMargins(0, 0, 0, 0);
            contentContainer.setLayoutParams(param);
        }
    }

    /**
     * Only hides the button, using INVISIBLE so its layout space is kept; passing true changes
     * nothing. The view is found through the static instance, not this activity.
     */
    public void showShareButton(boolean isShow) {
        if (!isShow) {
            BaseActivityInstanse.findViewById(R.id.detail_share_button).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 隐藏标题
     */
    public void ToCommonListFragPage() {
        // Swaps the header into channel-list mode: title and back button hidden, search shown
        // (false means show), channel selector visible.
        title.setVisibility(View.GONE);
        relativeLayoutBack.setVisibility(View.GONE);
        setHideSearch(false);
        commonListSelectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 恢复显示标题，隐藏通用二级列表标题
     */
    public void OutCommonListFragPage() {
        // Reverses the list mode for the title, search button and selector. The back button is
        // left as it is, for the next loadFragment to set.
        title.setVisibility(View.VISIBLE);
        setHideSearch(true);
        commonListSelectLayout.setVisibility(View.GONE);
    }

    public RelativeLayout getCommonListTitle() {
        return commonListSelectLayout;
    }

    public void setCommonListTitle(String text) {
        commonListSelectTittle.setText(text);
    }

    /**
     * true shows the collapse arrow and false the expand arrow next to the channel selector title.
     */
    public void isSelectCommonListTitle(boolean isSelect) {

        if (isSelect) {
            commonListSelectImage.setImageDrawable(getResources().getDrawable(R.drawable.bt_pindao_packup));

        } else {
            commonListSelectImage.setImageDrawable(getResources().getDrawable(R.drawable.bt_pindao_more));
        }
    }

    /**
     * 手动从频道页面跳转到推荐页面
     */
    public void resetRecommend() {
        // Does what a tap on the recommend tab does: spins it 360 degrees around its center, then
        // switches page only when recommend is not already selected.
        mCenterX = recommend.getWidth() / 2;
        mCenterY = recommend.getHeight() / 2;
        applyRotation(recommend, 0, 360);
        if (recommend.getId() != mCurrentSelectedMenuId) {
            changePage(recommend, recommend.getId());
        }
    }

    /*
     * 未登录时跳转到登录页面并返回 false
     */
    public boolean isLogined(boolean isDetails) {
        // A customer id that is null, empty or "-1" counts as logged out. In that case the screen
        // is switched from landscape to portrait, the login fragment is loaded 100 ms later with
        // backToPage taken from isDetails, and false returns at once.
        String entraPass = ApplicationHelper.getApplicationHelper().getCustomerId();
        if (entraPass == null || "".equals(entraPass) || "-1".equals(entraPass)) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserLoginFragment loginFragment = new UserLoginFragment();
                    Bundle arg = new Bundle();
                    arg.putBoolean("backToPage", isDetails);
                    loginFragment.setArguments(arg);
                    loadFragment(loginFragment, true);
                }
            }, 100);
            return false;
        } else {
            return true;
        }
    }

    public boolean isLogined() {
        // Same logged-out test as isLogined(boolean), with no navigation side effect.
        String entraPass = ApplicationHelper.getApplicationHelper().getCustomerId();
        if (entraPass == null || "".equals(entraPass) || "-1".equals(entraPass)) {
            return false;
        } else {
            return true;
        }
    }

    public void videoJumpToLoginPage(boolean isDetails) {
        // Unlike isLogined, this navigates unconditionally and also passes isFromvideo=true to the
        // login fragment, with the header re-shown first.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                setShowHeader(true);
                UserLoginFragment loginFragment = new UserLoginFragment();
                Bundle arg = new Bundle();
                arg.putBoolean("backToPage", isDetails);
                arg.putBoolean("isFromvideo", true);
                loginFragment.setArguments(arg);
                loadFragment(loginFragment, true);
            }
        }, 100);
    }

    public boolean isNetOk() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that an active network entry exists; its connection state is not examined.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return false;
        }
        return true;
    }

    /*
     * 此处的key值为收藏的Id号，value(value[6])值为UserId
     */
    public int getCollectionId(String programId) {
        // Scans wltCollectionInfos, where each key is a collection id and each value is an
        // underscore-separated string whose seventh field is the owning customer id. It returns
        // the key as an int when it equals the trimmed programId and belongs to the current
        // customer. Example: key "42", value "a_b_c_d_e_f_77", customer 77, programId " 42 " gives
        // 42; otherwise the result is -1.
        int id = -1;

        SharedPreferences orderPreferences = getSharedPreferences("wltCollectionInfos", MODE_PRIVATE);
        @SuppressWarnings("unchecked")
        HashMap<String, String> orderMap = (HashMap<String, String>) orderPreferences.getAll();
        Iterator it = orderMap.entrySet().iterator();
        PrintLog.printError(TAG, "缓存列表长度 ：" + orderMap.size());
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            String key = pairs.getKey().toString();
            PrintLog.printError(TAG, key + "  ...." + " ,, programId  :-->>" + programId);
            String value = pairs.getValue().toString();
            if (key != null && key.length() > 0 && value != null && value.length() > 0) {
                String customerId = pairs.getValue().toString().split("_")[6].toString();

                if (ApplicationHelper.getApplicationHelper().getCustomerId().equals(customerId)) {
                    if (programId.trim().equals(key)) {

                        id = Integer.parseInt(key);
                        break;
                    }
                } else {
                    id = -1;
                    continue;
                }

            }
        }
        return id;
    }

    /**
     * Registered callbacks receive every onActivityResult call until replaced; onCreate starts it
     * as null.
     */
    public void setiDRCodeMethod(IDRCodeMethod iDRCodeMethod) {
        this.iDRCodeMethod = iDRCodeMethod;
    }

    /**
     * Builds a Rotate3dAnimation from start to end degrees around mCenterX and mCenterY, which
     * callers set to the view's half size just before calling. fillAfter keeps the last frame; 0
     * to 360 ends where it began.
     */
    private void applyRotation(View animView, float start, float end) {
        float centerX;
        float centerY;
        centerX = mCenterX;
        centerY = mCenterY;
        Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, mDepthZ, true);
        rotation.setDuration(mDuration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());

        animView.startAnimation(rotation);
    }

    /**
     * Each of the three tab icons gets its present drawable when its id equals buttonID and its
     * normal drawable otherwise. An id matching no tab leaves all three normal.
     */
    public void changeMenuAnimation(int buttonID) {

        for (int i = 0; i < 3; i++) {
            switch (i) {
                case 0:
                    ImageView selectorImg = (ImageView) findViewById(R.id.bottom_menu_radio_recommend_img);
                    if (buttonID == R.id.bottom_menu_radio_recommend) {
                        selectorImg.setImageResource(R.drawable.ic_nav_index_present);
                    } else {
                        selectorImg.setImageResource(R.drawable.ic_nav_index_normal);
                    }
                    break;
                case 1:
                    selectorImg = (ImageView) findViewById(R.id.bottom_menu_radio_sort_img);
                    if (buttonID == R.id.bottom_menu_radio_sort) {
                        selectorImg.setImageResource(R.drawable.ic_nav_channel_present);
                    } else {
                        selectorImg.setImageResource(R.drawable.ic_nav_channel_normal);
                    }
                    break;
                case 2:
                    selectorImg = (ImageView) findViewById(R.id.bottom_menu_radio_person_img);
                    if (buttonID == R.id.bottom_menu_radio_person) {
                        selectorImg.setImageResource(R.drawable.ic_nav_my_present);
                    } else {
                        selectorImg.setImageResource(R.drawable.ic_nav_my_normal);
                    }
                    break;
            }
        }
    }

    /*
     * 创建第一视听的快捷方式
     */
    private void createDestIcon() {
        // Broadcasts the launcher INSTALL_SHORTCUT action with a name, an icon and a MAIN intent
        // aimed at this activity's class in the app's package. duplicate=false asks the launcher
        // not to add a second copy.
        Intent intentCreatShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intentCreatShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "第一视听");// 快捷名字
        intentCreatShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.torreren));// 快捷图标
        ComponentName comp = new ComponentName("com.pelredex.dyst", getClass().getName());
        intentCreatShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));// 需要运行的类
        intentCreatShortcut.putExtra("duplicate", false); // 不允许重复创建
        sendBroadcast(intentCreatShortcut);// 完成动作
    }

    /*
     * 每隔一小时 检查一下
     */
    private void addPushInfo() {
        // Fires first 20 s from now (20 * 1000 ms), then every 1000 * 60 * 60 = 3,600,000 ms.
        // RTC_WAKEUP wakes the device; FLAG_CANCEL_CURRENT replaces any earlier pending broadcast
        // with the same request code 0.
        long randomTime = new Date().getTime() + 20 * 1000;
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.torreren.pushInfo");
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.setRepeating(AlarmManager.RTC_WAKEUP, randomTime, 1000 * 60 * 60, sender);
    }

    public void toShowSplash() {
        // Loads the cached splash image, if any, then runs afterShowSplashImg after firstWaitTime,
        // which is 10 ms on both paths.
        int firstWaitTime = 10;
        boolean hasSplashImg = getSplashImg();
        if (hasSplashImg) {
            firstWaitTime = 10;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                afterShowSplashImg();
            }
        }, firstWaitTime);
    }

    private void afterShowSplashImg() {
        // When the stored count is 0, starts LoginHelpActivity with request code 1010. In every
        // case the count is incremented, so that activity is started only while the count is still
        // 0.
        int loginCount = SharedPreUtils.getPreIntInfo(this, "loginCount");

        Intent intent = getIntent();

        if (loginCount == 0) {
            Intent intent1 = new Intent(this, LoginHelpActivity.class);
            startActivityForResult(intent1, 1010);
        }
        SharedPreUtils.setIntToPre(BaseActivity.this, "loginCount", loginCount + 1);
    }

    /**
     * 获取闪屏图片
     *
     * @return true 有闪屏图片，false 闪屏图片需要下载
     */
    private boolean getSplashImg() {
        // Returns true when external storage is mounted and a splash URL is stored. A cached
        // drawable is shown at once; otherwise the loader's callback sets it when the download
        // finishes.
        boolean hasSplashImg = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String imgurl = SharedPreUtils.getPreStringInfo(this, SPLASH_IMG);
            if (imgurl.length() > 0) {
                hasSplashImg = true;
                Drawable cacheDw = AsyncImageLoader.getInstance().loadDrawable(this, imgurl, splashImageView, new AsyncImageLoader.ImageCallbacks() {

                    @Override
                    public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {

                        if (imageDrawable != null) {
                            imageView.setImageDrawable(imageDrawable);
                        }
                    }
                });
                if (cacheDw != null) {
                    splashImageView.setImageDrawable(cacheDw);
                }
            }
        } else {
            DebugLog.printError(TAG, "未发现存储卡");
        }
        return hasSplashImg;
    }

    private void downLoadSplashImg(String imgUrl) {
        // The URL is saved under splashImage only after a drawable arrives, so getSplashImg on a
        // later launch finds an image that loaded. A failed load leaves the preference unchanged.
        AsyncImageLoader.getInstance().loadDrawable(this, imgUrl, splashImageView, new AsyncImageLoader.ImageCallbacks() {
            @Override
            public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
                if (imageDrawable != null) {
                    SharedPreUtils.setStringToPre(BaseActivity.this, SPLASH_IMG, imageUrl);
                } else
                    DebugLog.printError(TAG, "异步下载未能获取闪屏图片");
            }
        });
    }

    /**
     * No network: a non-cancelable dialog offers settings, offline viewing (netIsNotUseful) or
     * leaving. Mobile data: a dialog whose dismiss button continues with netIsUseful. Any other
     * type continues at once. Returns "", "wwan" or "wlan", which addInstallRecords sends as the
     * network field.
     */
    private String checkNetWork() {
        netState = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            netState = "";
            // 提示设置wifi
            new AlertDialog.Builder(this).setCancelable(false).setTitle("提示").setMessage(R.string.noNetMessage).setPositiveButton("设置网络", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Presses within 3000 ms of the previous settings jump are ignored. With
                    // setNetLimit at 0 the first press always passes; taps at t and t+2000 ms open
                    // settings once. After opening settings, afterSetNetOk asks whether to check
                    // again.
                    if (System.currentTimeMillis() - setNetLimit > 3000) {
                        dialog.dismiss();
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                        afterSetNetOk();
                        setNetLimit = System.currentTimeMillis();
                    }
                }
            }).setNeutralButton("离线观看", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    netIsNotUseful();// 网络不可用时候执行的
                }
            }).setNegativeButton("稍后再来", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    try {
                        finish();
                    } catch (Exception e) {
                    }
                }
            }).show();

        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            netState = "wwan";
            new AlertDialog.Builder(this).setCancelable(false).setTitle("提示").setMessage((String) getResources().getText(R.string.setNetMessage)).setPositiveButton("设置网络", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Same 3000 ms guard as the no-network dialog. The mobile-data path reaches
                    // initUI only through the dismiss button or a later recheck.
                    if (System.currentTimeMillis() - setNetLimit > 3000) {
                        dialog.dismiss();
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                        afterSetNetOk();
                        setNetLimit = System.currentTimeMillis();
                    }
                }
            }).setNegativeButton("知道了", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    netIsUseful();// 网络可用时候执行的，包含3G网络
                }
            }).show();
        } else {
            netState = "wlan";
            netIsUseful();
        }

        return netState;
    }

    private void afterSetNetOk() {
        // "好了" reruns checkNetWork, which may show the network dialog again or go on to initUI;
        // the other button finishes the activity.
        new AlertDialog.Builder(this).setCancelable(false).setTitle("提示").setMessage("设置好网络了吗？").setPositiveButton("好了", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                checkNetWork();
            }
        }).setNegativeButton("稍后再来", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                try {
                    finish();
                } catch (Exception e) {
                }
            }
        }).show();
    }

    private void netIsNotUseful() {// 网络不可用时候执行的
        // The offline path runs the launch-count step directly and skips install reporting and
        // auto-login.
        afterShowSplashImg();
        initUI();
    }

    private void netIsUseful() {// 网络可用时候执行的，包含3G网络
        addInstallRecords();
        initUI();
        // Auto-login runs only while ApplicationHelper reports a first login, and each auto-login
        // response clears that flag.
        if (ApplicationHelper.getApplicationHelper().isFirstLogin()) {
            autoLogin();
        }
    }

    /**
     * Static, so other classes can read the server's answer. It stays null until addInstallRecords
     * receives a single-record response with code 100 or 500.
     */
    public static InstallRecords installRecords;

    private void addInstallRecords() {
        // Reports this start with a channel from the "qudao" manifest meta-data, the network type,
        // fixed system fields and a comma-joined device description. A null, empty or literal
        // "channel" value is sent as "WAP".
        String channel = "";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cls", "InstallRecords_addAndroid");
        map.put("position", "start-start");
        try {
            ApplicationInfo aInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            channel = aInfo.metaData.getString("qudao");
            PrintLog.printError(TAG, " channel :" + channel);
            if (channel == null || "".equals(channel) || "channel".equals(channel)) {
                map.put("channel", "WAP");
            } else {
                map.put("channel", channel);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PrintLog.printError(TAG, "channel:" + channel);
        map.put("network", netState);
        map.put("systemVersion", "android-v4.4");
        map.put("systemName", "Android");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // The constructed instance is discarded; the constructor runs before the static
        // getProvidersName value is read into the description.
        new SIMCardInfo(this);
        // 安卓版本号，手机品牌，手机型号，分辨率，显示版本，cpu，手机卡运营商
        map.put("description", (android.os.Build.VERSION.RELEASE + "," + android.os.Build.BRAND + "," + android.os.Build.MODEL + "," + screenWidth + "x" + screenHeight + "," + Build.DISPLAY + "," + Build.CPU_ABI + "," + SIMCardInfo.getProvidersName())
                .trim());
        Class<InstallRecords> c = InstallRecords.class;
        String[] attrStrings = new String[]{"appname", "apkname", "apkdescribe", "apkUrl", "verCode", "verName", "advertisementId", "advertisementUrl"};

        DataLoadAsyncTask<InstallRecords> detailTask = new DataLoadAsyncTask<InstallRecords>(this, map, c, attrStrings, new DataLoadAsyncTask.OnDataLoadedSuccessListener<InstallRecords>() {
            @Override
            public void onDataLoadedSuccess(ResultSetsUtils<InstallRecords> result) {
                // Code 100 with exactly one record stores it; a positive advertisementId downloads
                // the advertisement image as the next splash, otherwise the stored splash URL is
                // removed. Code 500 with one record keeps the record with the code and message
                // copied onto it.
                if (result.getResult() == 100) {
                    if (result.getResultSet().size() == 1) {
                        installRecords = result.getResultSet().get(0);
                        if (installRecords.getAdvertisementId() > 0)
                            downLoadSplashImg("http://static.example/" + installRecords.getAdvertisementUrl());
                        else
                            SharedPreUtils.removePre(BaseActivity.this, "splashImage");
                    }
                } else if (500 == result.getResult()) {
                    if (result.getResultSet().size() == 1) {
                        installRecords = result.getResultSet().get(0);
                        installRecords.setCode(result.getResult());
                        installRecords.setMessage(result.getMessage());
                    }
                }

            }
        });

        detailTask.setPageType(MAINACTIVITY);
        detailTask.execute();

    }

    /**
     * start a loading dialog thread
     */
    public void showLoadingDialog(boolean isShow) {
        // Uses the window's decor view as the anchor and location 0.
        showLoadingDialog(isShow, getWindow().getDecorView(), 0);
    }

    public void showLoadingDialog(boolean isShow, int location) {
        showLoadingDialog(isShow, getWindow().getDecorView(), location);
    }

    public void showLoadingDialog(boolean isShow, View anchorView) {
        showLoadingDialog(isShow, getWindow().getDecorView(), 0);
    }

    /**
     * Show cancels the visible dialog and any pending show, then posts a new runnable 10 ms later
     * that shows the dialog and arms a 15 s timeout. Hide removes the pending runnable and
     * timeout, cancels the dialog and drops it, so the next show builds a new one.
     */
    public void showLoadingDialog(boolean isShow, View anchorView, int location) {
        if (progressDialog == null) {
            progressDialog = getProgressDialog();
        }
        if (isShow) {
            progressDialog.cancel();
            if (showDialogRunnable != null) {
                showHandler.removeCallbacks(showDialogRunnable);
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
            }
            showDialogRunnable = new ShowLoadingDialogRunnable();
            showDialogRunnable.setAnchorView(anchorView, location);
            showHandler.postDelayed(showDialogRunnable, 10);
        } else {
            if (showDialogRunnable != null) {
                showHandler.removeCallbacks(showDialogRunnable);
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * The dialog is shown only when an anchor was set, but the timeout is armed in either case.
     */
    private class ShowLoadingDialogRunnable implements Runnable {
        private View mAnchorView;
        @SuppressWarnings("unused")
        private int location;

        public void setAnchorView(View mAnchorView, int location) {
            this.mAnchorView = mAnchorView;
            this.location = location;
        }

        @Override
        public void run() {
            if (mAnchorView != null) {
                progressDialog.show();
            }
            // Any earlier timeout is cancelled before a new one is scheduled for 15 * 1000 =
            // 15,000 ms. When it fires, the Timer thread posts MSG_WHAT_LOADING_DIALOG_TIMER_OUT
            // to showHandler, which dismisses the dialog.
            synchronized (this) {
                if (timerTask != null) {
                    timerTask.cancel();
                }
                timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        showHandler.obtainMessage(MSG_WHAT_LOADING_DIALOG_TIMER_OUT).sendToTarget();
                    }
                };
                timer.schedule(timerTask, 15 * 1000);
            }
        }
    }

    /**
     * properties in this activity will be used by other components
     */
    public static final int MSG_WHAT_LOADING_DIALOG_TIMER_OUT = 1;
    /**
     * MSG_LOGIN_OUT makes baseHandler switch to the person tab. MSG_WHAT_LOADING_DIALOG_TIMER_OUT
     * has the same value, 1, as MSG_WHAT_PROFORM_BACK; the two are told apart only because they go
     * to different Handlers.
     */
    public static final int MSG_LOGIN_OUT = 2;
    public static final int MSG_STOP_PLAY = 3;
    public static final int MSG_NET_ERROR = 4;

    public static int SELECT_LOCATION = 1;
    public static int DETAILS_LOCATION = 2;
    public static int BOOK_LOCATION = 3;

    public boolean isAPPPasued() {
        return isAPPPasued;
    }

    /**
     * Builds the shared dialog lazily with BaseActivityInstanse as its context, so callers without
     * an activity reference can still reach it.
     */
    public static Dialog getProgressDialog() {
        if (progressDialog == null)
            progressDialog = createLoadingDialog(BaseActivityInstanse);
        return progressDialog;
    }

    /**
     * handles back navigation and logout messages
     */
    public Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A back request also forces portrait orientation after navigating back.
                case MSG_WHAT_PROFORM_BACK:
                    onMyBackPress();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case MSG_LOGIN_OUT:
                    // Logout switches to the person tab through changePage, which updates the
                    // icons and loads UserHomeFragment.
                    changePage(management, R.id.bottom_menu_radio_person);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only afterTextChanged acts: while the current fragment has been shown, the final title text
     * is copied into the top NavigationStackItem.
     */
    private TextWatcher titleChangeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isCurrentFragmentShowed)
                stackManager.getStack().peek().title = s.toString();
        }
    };

    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every tap spins the tapped icon around its own center; only a tap on a different tab
            // changes the page.
            mCenterX = v.getWidth() / 2;
            mCenterY = v.getHeight() / 2;
            applyRotation(v, 0, 360);

            if (v.getId() != mCurrentSelectedMenuId) {
                changePage(v, v.getId());
            }
        }
    };

    /**
     * Updates the tab icons and loads the tab's fragment, reusing its static instance when one
     * exists, then records the selected id. Reused fragments have the back button hidden again
     * after loadFragment. Recommend reuse also calls JudgeNet, and the sort tab sets showPop
     * before loading, with a new fragment getting index 0.
     */
    private void changePage(View button, int checkedId) {
        changeMenuAnimation(button.getId());

        switch (checkedId) {
            case R.id.bottom_menu_radio_recommend:
                if (RecomFragment.getInStance() != null) {
                    loadFragment(RecomFragment.getInStance(), true);
                    RecomFragment.getInStance().JudgeNet();
                    setHideBackButton(true);
                } else
                    loadFragment(new RecomFragment(), true);
                setmCurrentSelectedMenuId(R.id.bottom_menu_radio_recommend);
                break;
            case R.id.bottom_menu_radio_sort:
                if (NotScrollCommonListFragment.getInStance() != null) {
                    NotScrollCommonListFragment.getInStance();
                    NotScrollCommonListFragment.showPop = true;
                    loadFragment(NotScrollCommonListFragment.getInStance(), true);
                    setHideBackButton(true);
                } else {
                    Bundle liveVideoArg = new Bundle();
                    liveVideoArg.putInt("index", 0);
                    NotScrollCommonListFragment liveVideoFragment = new NotScrollCommonListFragment();
                    liveVideoFragment.setArguments(liveVideoArg);
                    NotScrollCommonListFragment.showPop = true;
                    loadFragment(liveVideoFragment, true);
                }
                setmCurrentSelectedMenuId(R.id.bottom_menu_radio_sort);
                break;
            case R.id.bottom_menu_radio_person:
                if (UserHomeFragment.getInStance() != null) {
                    loadFragment(UserHomeFragment.getInStance(), true);
                    setHideBackButton(true);
                } else {
                    UserHomeFragment homeFragment = new UserHomeFragment();
                    loadFragment(homeFragment, true);
                }
                setmCurrentSelectedMenuId(R.id.bottom_menu_radio_person);
                break;
            default:
                break;
        }
    }

    /**
     * Set through setiDRCodeMethod. onActivityResult passes every result to it while set, and
     * onCreate clears it.
     */
    public static interface IDRCodeMethod {
        public void drCodeMethod(int requestCode, int resultCode, Intent data);
    }

    /**
     * Inflates the loading layout and uses its dialog_view frame as the dialog content, stretched
     * to fill. The back key dismisses the dialog, while touches outside it do not.
     */
    public static Dialog createLoadingDialog(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.torreren_loading_dialog, null);// 得到加载view
        FrameLayout dialogView = (FrameLayout) v.findViewById(R.id.dialog_view);// 加载布局

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                // Returning false lets the dialog's default key handling run as well after the
                // dismiss.
                return false;
            }
        });

        loadingDialog.setContentView(dialogView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return loadingDialog;

    }

    /**
     * Reads an asset as text, joining lines without separators, so "a\nb" becomes "ab". Any error
     * gives an empty string, and the reader is closed in every case.
     */
    public String getFromAssets(String fileName) {
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line;
            String Result = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                }
            }
        }
        return "";
    }

    public Boolean getIsMediaPlaying() {
        return isMediaPlaying;
    }

    public void setIsMediaPlaying(Boolean isMediaPlaying) {
        this.isMediaPlaying = isMediaPlaying;
    }
}
