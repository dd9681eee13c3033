/*
 * Loads the published comments of one program into this pull-to-refresh list. getDatas builds
 * request parameters for the first 20 comments, newest first, and passes them to SqliteBufferUtil
 * after setting a new CommentAdapter on the list. When the result code is 100, it stamps each
 * comment with the program's type and id, records how many arrived in size and calls the caller's
 * CallBack.
 */
package com.torreren.views;

import android.content.Context;
import android.util.AttributeSet;

import com.torreren.adapter.CommentAdapter;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.CustomerCommit;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论列表视图
 */
public class CommentView extends PullToRefreshListView {
	private  String TAG = getClass().getSimpleName();
	private Context context;
	private int programId;
	private String programType;

	private  CallBack callListener;
	private  CommentAdapter adapter;
	/***
	 * 已加载的评论数,初始为零
	 */
	public int size = 0;
	

	/**
	 * Invoked from the listener in getDatas after a load whose result code is 100.
	 */
	public interface CallBack{
		void callBackListener();
	}
	/**
	 * Only this constructor hides the header; the AttributeSet constructor leaves it shown.
	 */
	public CommentView(Context ctx) {
		super(ctx);
		context = ctx;
		//隐藏头部
		setHideHeader();
	}

	public CommentView(Context ctx,AttributeSet attr) {
		super(ctx,attr);
		context = ctx;
	}
	
	/**
	 * 按programId和programType获取评论列表
	 */
	public void getDatas(Context ctx,int programId,String programType,final CallBack listener){
		context = ctx;
		this.programId = programId;
		this.programType = programType;
		this.callListener = listener;
		// Reset first, so size reflects only this load and stays 0 if the load does not succeed.
		size = 0;
		try{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Commit_list");
			map.put("beginNum",0);
			map.put("programId",programId);
			map.put("status","publish");
			map.put("totalCount",0);
			map.put("step",20);
			map.put("programType",programType);
			map.put("sort","createTime");
			map.put("dir","desc");
			String[] attrStrings = {"customerCommitId",
					"customerName",
					"gradeName",
					"createTime",
					"content",
					"sex",
					"customerId",
					"type",
			};
			// columns adds programType and programId, the two key columns passed below with this
			// view's values. attrStrings lacks them, and setMark copies them onto each loaded
			// comment.
			String[] columns = {
					"customerCommitId",
					"customerName",
					"gradeName",
					"createTime",
					"content",
					"sex",
					"customerId",
					"programType",
					"programId",
					"type",
					};
			
			adapter = new CommentAdapter(context);
			//设置适配器
			this.getListView().setAdapter(adapter);
			SqliteBufferUtil<CustomerCommit> sqlite = new SqliteBufferUtil<CustomerCommit>(context);
			sqlite.setmExpireSpan(600000);
			// Only these three program types set a page type; any other value leaves it unset.
			if("liveVideo".equals(programType)){
				sqlite.setPageType("liveVideo");
			}else if("video".equals(programType)){
				sqlite.setPageType("video");
			}else if("netVideo".equals(programType)){
				sqlite.setPageType("netVideo");
			}
			sqlite.loadNormalAndShowListView(this,"暂无评论，快来抢沙发吧!",map, CustomerCommit.class, attrStrings,
					"CustomerCommentTable", columns, new String[]{"programType","programId"},
					new String[]{programType,programId+""},
					new SqliteBufferUtil.ISqliteLoadedListener<CustomerCommit>() {
						@Override
						public void dataLoaded(ResultSetsUtils<CustomerCommit> result) {
							// Any other result code leaves size at 0 and skips the callback.
							if(result.getResult()==100){
								//设置标识
								setMark(result.getResultSet());
								//设置ui的size
								size=result.getResultSet().size();
								if(callListener!=null){
									callListener.callBackListener();
								}
							}
						}
					});
			
		}catch (Exception e) {
			// Errors thrown while building or starting the load are only logged, and the callback
			// is not called.
			DebugLog.printError(TAG, "加载网友点评失败"+e.getMessage());
		}
		
	}
	
	//数据设置编号
	private void setMark(List<CustomerCommit> commentList){
		// Null or empty input is ignored.
		if(commentList==null||commentList.size()<=0)
			return;
		for (CustomerCommit item : commentList) {
			item.setProgramType(programType);
			item.setProgramId(programId);
		}
	}

}
