/*
 * Backs a list of songs with a full-song and a ring download button on each row. Each button
 * queries CPManagerInterface with a fixed id string, the item's validity value for that kind and a
 * flag that is "1" on the full-song path and "0" on the ring path. A non-null result is logged and
 * written to an external-storage file. A result code containing "000000" also starts
 * GuLuUpdateService with the download URL and song name and posts message 1 to UIHandler for a
 * toast. Other results stop there without a dialog, since this class never sends message 0.
 */
package com.torreren.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.CPManagerInterface;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.torreren.base.activity.BaseActivity;
import com.torreren.utils.GuLuUpdateService;
import com.torreren.utils.PrintLog;
import com.pelredex.dyst.R;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class GuLu_isMonthlyDetail_Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<MusicInfo> laDataList;
	/**
	 * Created with the adapter, so it is bound to the Looper of the thread that constructs it.
	 */
	private UIHandler mUIHandler = new UIHandler();
	/**
	 * This is the same path GuLu_Detail_Adapter uses, so whichever adapter writes last decides the
	 * file's content.
	 */
	static final String FILENAME = "sample1";
	static final String FOLDER = "/sample/";
	static final String SUFFIX = ".txt";
	public GuLu_isMonthlyDetail_Adapter(Context cxt, List<MusicInfo> laDataList) {
		this.context = cxt;
		this.inflater = LayoutInflater.from(this.context);
		this.laDataList = laDataList;
	}

	@Override
	public int getCount() {
		return laDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return laDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LA_FP_ITEM holder;
		// Rows keep the layout's own size, unlike the grid adapters, which size their cells from
		// the parent width.
		if (convertView == null) {
			holder = new LA_FP_ITEM();
			convertView = (ViewGroup) inflater.inflate(R.layout.gulu_monthlydetail_item, null);
			holder.mText = (TextView) convertView.findViewById(R.id.mText);
			holder.tText = (TextView) convertView.findViewById(R.id.tText);
			holder.fullDownload = (Button) convertView.findViewById(R.id.fullSongDownload);
			holder.ringDownload = (Button) convertView.findViewById(R.id.ringDownload);
			convertView.setTag(holder);
		} else {
			holder = (LA_FP_ITEM) convertView.getTag();
		}
		final MusicInfo item = laDataList.get(position);
		// Logs the song name on each getView call, so it fires again on every rebind while
		// scrolling.
		Log.e("test", "----"+item.getSongName());
		holder.mText.setText(item.getSongName());
		holder.tText.setText(item.getSingerName());
		
		holder.fullDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The full-song query passes getSongValidity() and flag "1"; the id string is the
				// same for every item.
				CPManagerInterface.queryCPFullSongDownloadUrl(context,
						"600927020000006605", item.getSongValidity(), "1", new CMMusicCallback<OrderResult>() {

					@Override
					public void operationResult(
							OrderResult ret) {
						// A null result is dropped, with nothing logged or shown.
						if(ret!=null){
							PrintLog.printError("GuLu_isMonthlyDetail_Adapter", ret.toString()
									);
							writeFile(ret.toString());
							// contains, not equals: a code of "000000", or any longer code holding
							// it, counts as success.
							if(ret.getResCode().contains("000000")){
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								// Same apkUrl and fileName keys as the detail adapter, so
								// GuLuUpdateService gets one format from both.
								bundle.putString("apkUrl", ret.getDownUrl());
								PrintLog.printError("GuLu_isMonthlyDetail_Adapter", "全区下载地址:"+ret.getDownUrl());
								bundle.putString("fileName", item.getSongName());
								intent.putExtras(bundle);
								intent.setClass(context, GuLuUpdateService.class);
								context.startService(intent);
								
								// The toast request goes through the handler so it is shown on the
								// handler's thread.
								Message msg = new Message();
								msg.what = 1;
								mUIHandler.sendMessage(msg);
							}
							
						}
					}
					
				});
			}
		});
		holder.ringDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same flow as the full-song button, but with getRingValidity() and flag "0";
				// the downloaded file is still named after the song.
				CPManagerInterface.queryCPVibrateRingDownloadUrl(context, 
						"600927020000006605", item.getRingValidity(), "0", new CMMusicCallback<OrderResult>() {

							@Override
							public void operationResult(OrderResult ret) {
								if(ret!=null){
									PrintLog.printError("GuLu_isMonthlyDetail_Adapter", ret.toString());
									writeFile(ret.toString());
									PrintLog.printError("GuLu_isMonthlyDetail_Adapter", ret.getResCode());
									if(ret.getResCode().contains("000000")){
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putString("apkUrl", ret.getDownUrl());
										PrintLog.printError("GuLu_isMonthlyDetail_Adapter", "振铃下载地址:"+ret.getDownUrl());
										bundle.putString("fileName", item.getSongName());
										intent.putExtras(bundle);
										intent.setClass(context, GuLuUpdateService.class);
										context.startService(intent);
										try {
									        Message msg = new Message();
									        msg.what = 1;
									        // The message is posted to the handler's own
									        // thread. A failure is logged and ends the callback.
									        mUIHandler.sendMessage(msg);
									    }catch (Exception e) {
									        PrintLog.printError("GuLu_isMonthlyDetail_Adapter", e.getMessage());
									        return;
									    }
									}
								}
							}
					
				});
			}
		});
		return convertView;
	}

	public void setLaDataList(List<MusicInfo> laDataList) {
		this.laDataList = laDataList;
	}

	class LA_FP_ITEM{
		private Button fullDownload,ringDownload;
		private TextView mText,tText;
	}
	
	/**
	 * Same handling as in GuLu_Detail_Adapter, but only case 1 is reached, because this class
	 * sends only what 1.
	 */
	private class UIHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				if (msg.obj == null) {
					Toast.makeText(BaseActivity.BaseActivityInstanse, "结果 = null", Toast.LENGTH_SHORT).show();
					return;
				}
				new AlertDialog.Builder(context)
						.setTitle("结果")
						.setMessage(msg.obj.toString())
						.setPositiveButton("确认", null)
						.show();
				break;
			case 1:
			    try {
			        // Messages are delivered on the handler's own Looper thread, so the Toast is
			        // shown there. Any failure is logged by the catch.
			        Toast.makeText(BaseActivity.BaseActivityInstanse, "开始下载，请从通知栏查看下载进度", Toast.LENGTH_LONG).show();
			    } catch(Exception e) {
			        PrintLog.printError("UIHandler:", "toast异常" + e.getMessage());
			    }
			    break;
			}
		}
	}
	/**
	 * Identical to GuLu_Detail_Adapter.writeFile, so a change to the path, encoding or error
	 * handling has to be made in both.
	 */
	private void writeFile(String stringToWrite){
		String foldername = Environment.getExternalStorageDirectory().getPath()+FOLDER;
		File folder = new File(foldername);
		if (folder != null) {
            if(!folder.exists()){
                if(!folder.mkdir() && !folder.isDirectory()){//创建文件夹
                    return;
                }
            }
        }
		 String targetPath = Environment.getExternalStorageDirectory().getPath()+FOLDER + FILENAME
	                + SUFFIX;
        File targetFile = new File(targetPath);
        if (targetFile != null) {
            // Deleting first keeps exactly one result in the file.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            
            try {
				OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(targetFile), "utf-8");
				try {
					osw.write(stringToWrite);
					osw.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						osw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
        }
	}
}
