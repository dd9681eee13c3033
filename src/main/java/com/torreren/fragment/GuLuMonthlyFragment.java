/*
 * Shows a monthly-subscription music screen: on first view creation a background thread queries
 * the subscription state and posts the result to mUIHandler on the main thread. If the reply does
 * not say "未订购" (not subscribed), the handler reads a song list from the bundled asset migu.xml
 * via getMusics and passes it to getBDList. getBDList picks a 20-song window by calendar month and
 * hands it to the adapter through the updateUi runnable. The buttons call the same service to
 * subscribe, query or unsubscribe and show each reply in a dialog.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.CPManagerInterface;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.QueryResult;
import com.cmsc.cmmusic.common.data.Result;
import com.torreren.adapter.GuLu_isMonthlyDetail_Adapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.utils.PrintLog;
import com.pelredex.dyst.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GuLuMonthlyFragment extends BaseFragment{

	/**
	 * Inflated once and reused; later onCreateView calls return this same view instead of
	 * inflating again.
	 */
	private ViewGroup root;
	private BaseActivity mActivity;
	private GuLu_isMonthlyDetail_Adapter isMonthlyAdapter;
	private Button orderMigu;
	private Button orderRelation;
	private Button orderExit;
	private List<MusicInfo> muscicInfoList;
	private ListView myListView;
	private ProgressDialog dialog;
	private Boolean hasOrder = false;//是否下单
	/**
	 * Replaced in getBDList by a subList view backed by muscicInfoList, not a copy, so structural
	 * changes to muscicInfoList afterwards would invalidate it.
	 */
	private List<MusicInfo> muscicShowList = new ArrayList<MusicInfo>();
	/**
	 * Posted by getBDList; swaps the adapter's data for the monthly window and makes the list
	 * visible again if the not-subscribed branch had hidden it.
	 */
	Runnable updateUi=new Runnable() {
        public void run(){
          // 更新UI代码
        	isMonthlyAdapter.setLaDataList(muscicShowList);
        	isMonthlyAdapter.notifyDataSetChanged();
        	myListView.setVisibility(View.VISIBLE);
        }
    };
	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity)activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call builds the UI and starts the query; a cached root is detached from
		// its previous parent so it can be attached to the new container.
		if (root == null) {
			root = (ViewGroup)inflater.inflate(R.layout.gulumonthlylist, container, false);
			mActivity.setTittle("专属包月");
			initUI();
			// The subscription query runs off the main thread and reports back as message 1, which
			// the handler turns into the list or the hidden state.
			Thread t1 = new Thread(new Runnable(){
					@Override
					public void run() {
						//查询包月关系接口，如果返回信息中无已定购关系，则需要进行定购
						QueryResult t = CPManagerInterface.queryCPMonth(mActivity, "YOUR_CP_SERVICE_ID");
						PrintLog.printError(TAG, t.getResMsg()+"--------"+t.getName());
						Message msg = new Message();
						msg.what = 1;
						msg.obj = t;
						// 交给主线程处理，界面只能在主线程更新
						mUIHandler.sendMessage(msg);
					}});
				t1.start();
			// Hidden again by mUIHandler once the query result arrives, including when that result
			// is null.
			mActivity.showLoadingDialog(true);
		
		} else {
			((ViewGroup)root.getParent()).removeAllViews();
		}
		return root;
	}

	
	private void initUI(){
		
		// The adapter starts bound to this empty list and only shows data after updateUi supplies
		// the monthly window.
		muscicInfoList = new ArrayList<MusicInfo>();
		myListView = (ListView) root.findViewById(R.id.gulumonthly_list);
		orderMigu = (Button)root.findViewById(R.id.ordermigu);
		orderRelation = (Button)root.findViewById(R.id.orderrelation);
		orderExit = (Button)root.findViewById(R.id.exitorder);
		// The relation-query button starts hidden, so its listener runs only if something makes it
		// visible.
		orderRelation.setVisibility(View.GONE);
		isMonthlyAdapter = new GuLu_isMonthlyDetail_Adapter(mActivity, muscicInfoList);
		myListView.setAdapter(isMonthlyAdapter);
		
		//按钮监听
		/**
		 * 下单处理过程【展示层】：
			1、查询包月状态
			2、如果未订购，可调用订购接口进行订购
		 */
		orderMigu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The outcome arrives through the callback; a null result shows nothing, any other
				// result is shown as its toString text.
				CPManagerInterface.openCPMonth(mActivity, "YOUR_CP_SERVICE_ID", "900",new CMMusicCallback<OrderResult>() {

					@Override
					public void operationResult(OrderResult result) {
						if (result != null) {
							new AlertDialog.Builder(mActivity)
							.setTitle("订购")
							.setMessage(
									result.toString())
							.setPositiveButton("确认",
									null)
							.show();
						}
					}
				});
			}});
		orderRelation.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//查询包月订购关系
				QueryResult t = CPManagerInterface.queryCPMonth(mActivity, "YOUR_CP_SERVICE_ID");
				new AlertDialog.Builder(mActivity).setTitle("专属包月订购关系").setMessage(t.getResMsg())
				.setPositiveButton("确认",null).show();
			}});
		
		orderExit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//退订功能接口
				Result t = CPManagerInterface.cancelCPMonth(mActivity, "YOUR_CP_SERVICE_ID");
				new AlertDialog.Builder(mActivity).setTitle("包月退订").setMessage(t.getResMsg())
				.setPositiveButton("确认",null).show();
			}});
	}
	
	//获取歌曲列表
		private void getBDList(MusicListRsp rsp) {
			// A null response or a null song list leaves both lists and the screen untouched.
			if (rsp != null) {
				if (rsp.getMusics() != null) {
					// Songs are appended to whatever muscicInfoList already holds; it is never
					// cleared here.
					for (MusicInfo mi : rsp.getMusics()) {
						muscicInfoList.add(mi);
					}
					Log.e(TAG, muscicInfoList.size()+"");
					if (muscicInfoList.size() > 0) {
						Log.e(TAG, muscicInfoList.get(0).getSongName()+"------"+muscicInfoList.size());
					}
					// Calendar.MONTH is zero-based, so month runs 1 to 12 and month%5*20 gives a
					// start of 0, 20, 40, 60 or 80. For March: 3%5=3, start 60, so with more than
					// 80 songs the window is 60–79, otherwise it is 60 to the end.
					int month = Calendar.getInstance().get(Calendar.MONTH)+1;

					// 按月份轮换显示的20首歌曲
					if (Math.abs(month%5)*20+20 < muscicInfoList.size()) {
						muscicShowList = muscicInfoList.subList(month%5*20, month%5*20+20);
					} else {
						muscicShowList = muscicInfoList.subList(Math.abs(month%5)*20, muscicInfoList.size());
					}
					Log.e(TAG, "muscicShowList"+muscicShowList.size());
					// Called from the handler on the main thread, so the runnable runs straight
					// away.
					mActivity.runOnUiThread(updateUi);
					Log.e(TAG, "muscicShowList执行结束");
				}
				
			}
		}

	/**
	 * Resets the host's title area for this screen by hiding the menu, logo, recent view, search
	 * and sort bar.
	 */
	public void refreshUI() {
		mActivity.showMenu(false);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
	}
	
	
	/**
	 * Created with the no-argument constructor, so it handles messages on the thread that builds
	 * the fragment; message 1 carries a QueryResult and message 0 a MusicListRsp.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, "---" + msg.what + "====" + msg.obj);
			switch (msg.what) {
				// A null list hides the loading dialog itself, because the early return skips the
				// cleanup after the switch.
				case 0: {
					// do getBDList
					if(msg.obj == null){
						mActivity.showLoadingDialog(false);
						Toast.makeText(mActivity, "结果 = null", Toast.LENGTH_SHORT).show();
						return;
					}
					
					Log.e(TAG, "读取数据列表成功。。");
					getBDList((MusicListRsp)msg.obj);
					break;
				}
				case 1:{
					// A null query result ends here without touching the list or the title.
					if(msg.obj == null){
						mActivity.showLoadingDialog(false);
						return;
					}
					mActivity.showLoadingDialog(false);
					String s = ((QueryResult)msg.obj).getResMsg().toString();
					// The decision rests only on the reply text: any message without "未订购" is
					// treated as subscribed.
					if (s.contains("未订购")) {
						Log.e(TAG, "weidinggou "+s);
						myListView.setVisibility(View.GONE);
					}
					else {
						Log.e(TAG, "已订购"+s);
						//开始获取Migu.xml文件当中的数据
						Log.e(TAG, "开始获取数据");
						try {
							// Parse failures and a missing asset are logged, and the title update
							// and cleanup below still run.
							InputStream inputStream = mActivity.getResources().getAssets().open("migu.xml");
							MusicListRsp m = getMusics(inputStream);
							getBDList(m);
						}catch (Exception e) {
							PrintLog.printError(TAG, "XmlPullParserException:" + e.getMessage());
							e.printStackTrace();
						}
					}
					// The screen title becomes the name returned by the subscription query,
					// replacing the title set in onCreateView.
					mActivity.setTittle((((QueryResult)msg.obj).getName().toString()));
				}
			}
			// Runs after both cases, except on the early returns above.
			mActivity.showLoadingDialog(false);
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};
	/**
	 * 从xml输入流中获取音乐列表
	 * 
	 * @param resultStream xml输入流
	 * @return 一个MusicInfoList列表，xml中的每条音乐信息对应一个MusicInfo，如果输入流为null，
	 *         则MusicListRsp也为null;
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private static MusicListRsp getMusics(InputStream resultStream) throws IOException, XmlPullParserException{
		// A null stream returns null without parsing; otherwise the result always has a
		// MusicListRsp, whose music list stays null when the XML has no MusicInfo element.
		MusicListRsp musicListRsp = null;
		if(resultStream == null){
			return null;
		}
		try {
			musicListRsp = new MusicListRsp();
			// Both start null: the list is created at the first closing MusicInfo tag, and
			// musicInfo is the entry being filled.
			ArrayList<MusicInfo> musicInfos = null;
			MusicInfo musicInfo = null;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(resultStream, "UTF-8");
			int eventType = parser.getEventType();
			// Tag names are matched without regard to case; text events have no name but reach
			// only the default branch.
			while (XmlPullParser.END_DOCUMENT != eventType) {
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// nextText reads the element's text and moves the parser to its end tag, so
					// that end tag is never seen as a separate END_TAG event.
					if (nodeName.equalsIgnoreCase("resCode")) {
						musicListRsp.setResCode(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("resMsg")) {
						musicListRsp.setResMsg(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("resCounter")) {
						musicListRsp.setResCounter(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("MusicInfo")) {
						musicInfo = new MusicInfo();
					} else if (nodeName.equalsIgnoreCase("musicId")) {
						musicInfo.setMusicId(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("count")) {
						musicInfo.setCount(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("crbtValidity")) {
						musicInfo.setCrbtValidity(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("price")) {
						musicInfo.setPrice(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("songName")) {
						musicInfo.setSongName(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("singerName")) {
						musicInfo.setSingerName(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("singerId")) {
						musicInfo.setSingerId(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("ringValidity")) {
						musicInfo.setRingValidity(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("songValidity")) {
						musicInfo.setSongValidity(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("albumPicDir")) {
						musicInfo.setAlbumPicDir(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("singerPicDir")) {
						musicInfo.setSingerPicDir(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("crbtListenDir")) {
						musicInfo.setCrbtListenDir(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("ringListenDir")) {
						musicInfo.setRingListenDir(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("songListenDir")) {
						musicInfo.setSongListenDir(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("lrcDir")) {
						musicInfo.setLrcDir(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// The finished entry is added when its closing tag arrives; the same list
					// object is put into the response on first use, so later additions show up
					// there.
					if (nodeName.equalsIgnoreCase("MusicInfo")) {
						if (musicInfos == null) {
							musicInfos = new ArrayList<MusicInfo>();
							musicListRsp.setMusics(musicInfos);
						}
						musicInfos.add(musicInfo);
					}
					break;
				default:
					break;
				}
				// The loop stops on END_DOCUMENT; an XML error thrown here propagates after the
				// finally block runs.
				eventType = parser.next();
			}
		} finally {
			// The stream is always closed here, even on parse errors, and any failure to close is
			// ignored.
			if (resultStream != null) {
				try {
					resultStream.close();
				} catch (Exception e) {
				}
			}
		}
		return musicListRsp;
	}
}
