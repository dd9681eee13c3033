/*
 * Backs a two-column grid of songs: getView builds or reuses a cell through a holder, loads the
 * album picture, and wires three buttons for each item. The play button opens AudioPlayActivity
 * with the song name and listening address. The download button asks CPManagerInterface for a
 * full-song download URL. On a result code containing "000000" it saves the result text to a file
 * on external storage, starts GuLuUpdateService with the URL and song name, and posts message 1 to
 * UIHandler for a toast. Any other non-null result is posted as message 0 and shown in a dialog,
 * while the ring button only opens a confirmation dialog.
 */
package com.torreren.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.CPManagerInterface;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.torreren.activity.AudioPlayActivity;
import com.torreren.base.activity.BaseActivity;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.GuLuUpdateService;
import com.torreren.utils.PrintLog;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class GuLu_Detail_Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference; setLaDataList swaps in a new list, and nothing in this class calls
	 * notifyDataSetChanged afterwards.
	 */
	private List<MusicInfo> laDataList;
	/**
	 * The Handler is created with the adapter, so it is bound to the Looper of the thread that
	 * builds the adapter. Messages reach its handleMessage through the message queue.
	 */
	private UIHandler mUIHandler = new UIHandler();
	/**
	 * Joined with the external storage root, these three constants give <root>/sample/sample1.txt,
	 * the single file that writeFile replaces on each successful download result.
	 */
	static final String FILENAME = "sample1";
	static final String FOLDER = "/sample/";
	static final String SUFFIX = ".txt";
	public GuLu_Detail_Adapter(Context cxt, List<MusicInfo> laDataList) {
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
		// Ids are plain positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LA_FP_ITEM holder;
		// With no recycled cell, a new one is inflated, sized and given its holder in the tag;
		// otherwise the holder is read back, so findViewById runs once per cell.
		if (convertView == null) {
			holder = new LA_FP_ITEM();
			convertView = (ViewGroup) inflater.inflate(R.layout.gulu_detail_item, null);

			holder.mImage = (ImageView) convertView.findViewById(R.id.mImage);
			holder.mText = (TextView) convertView.findViewById(R.id.mText);
			holder.tText = (TextView) convertView.findViewById(R.id.tText);
			holder.bofang = (ImageView) convertView.findViewById(R.id.gulubofang);
			holder.download = (ImageView) convertView.findViewById(R.id.download);
			holder.ringDownLoad = (ImageView) convertView.findViewById(R.id.ringdownload);
			// Each cell is half of the grid's measured width less 50 px, using integer division;
			// e.g. a 770 px grid gives (770 - 50) / 2 = 360. The cast requires parent to be a
			// GridView that has already been measured.
			int width = (((GridView) parent).getMeasuredWidth() - 50) / 2;

			// The image is square, width by width.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
			holder.mImage.setLayoutParams(params);

			// The cell height is the image side plus 64 dp converted to pixels; e.g. with width
			// 360 and dip2px returning 128, the cell is 360 by 488.
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width + CommonUtils.dip2px(context, 64)));

			convertView.setTag(holder);
		} else {
			holder = (LA_FP_ITEM) convertView.getTag();
		}
		// The listeners below are set again on every call, replacing those bound to the cell's
		// previous position, and each one captures this final item.
		final MusicInfo item = laDataList.get(position);
		ApplicationHelper.fb.display(holder.mImage, item.getAlbumPicDir());
		holder.mText.setText(item.getSongName());
		holder.tText.setText(item.getSingerName());
		holder.bofang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The extras playName and playUrl carry the title and listening address to
				// AudioPlayActivity.
				Intent intent = new Intent();
				intent.putExtra("playName", item.getSongName());
				intent.putExtra("playUrl", item.getSongListenDir());
				intent.setClass(context, AudioPlayActivity.class);
				context.startActivity(intent);
			}

		});
		holder.download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request is keyed by the item's music id, and the outcome comes back later
				// through operationResult.
				CPManagerInterface.getCPFullSongTimeDownloadUrl(context, item.getMusicId(), new CMMusicCallback<OrderResult>() {

					@Override
					public void operationResult(
							OrderResult downloadResult) {
						// Only a result code containing "000000" starts the download, as in the
						// monthly list; any other result (e.g. 未订购) is shown in the "结果" dialog.
						// A null result is only logged.
						if(downloadResult!=null && !downloadResult.getResCode().contains("000000")){
							// obtainMessage attaches the whole result as obj, and UIHandler case 0
							// shows it through toString().
							mUIHandler.obtainMessage(0, downloadResult).sendToTarget();
						}else if(downloadResult!=null){
							Log.e("GuLu_Detail_Adapter", downloadResult.toString());
							// The raw result text is saved before the download starts, replacing
							// any earlier copy.
							writeFile(downloadResult.toString());
							Intent intent = new Intent();
							 Bundle bundle = new Bundle();
							 // The URL goes under apkUrl and the song name under fileName, the
							 // same keys the monthly adapter sends to GuLuUpdateService.
							 bundle.putString("apkUrl", downloadResult.getDownUrl());
							 bundle.putString("fileName", item.getSongName());
							 intent.putExtras(bundle);
							 intent.setClass(context, GuLuUpdateService.class);
							 context.startService(intent);
						    try {
						        Message msg = new Message();
						        msg.what = 1;
						        // The message goes through the handler's queue, so it is handled on
						        // the handler's Looper, not on the thread that delivers the callback.
						        mUIHandler.sendMessage(msg);
						    }catch (Exception e) {
						        PrintLog.printError("GuLu_Detail_Adapter", e.getMessage());
						    }
						}
						// This line runs for every outcome, including a null result.
						Log.d("GuLu_Detail_Adapter", "vRing Download result is " + downloadResult);
					}
					
				});
			}
		});
		holder.ringDownLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Not cancelable, so back presses and outside taps leave it open; the song name is
				// placed inside the message text.
				AlertDialog.Builder alterDialog = new AlertDialog.Builder(context);
				alterDialog.setTitle("提示："); 
				alterDialog.setCancelable(false);
				alterDialog.setMessage("请确认您已开通彩铃业务，如果已经开通请点击“确认”按钮订购《" + item.getSongName() + "》，如果需要开通请拨打10086，详询当地运营商。");
				alterDialog.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				alterDialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) { 
						return;
					}
				});
				alterDialog.show();
			}
		});
		return convertView;
	}

	public void setLaDataList(List<MusicInfo> laDataList) {
		this.laDataList = laDataList;
	}

	/**
	 * The holder is kept in each cell's tag so that rebinding a recycled cell needs no
	 * findViewById.
	 */
	class LA_FP_ITEM{
		private ImageView mImage,bofang,download,ringDownLoad;
		private TextView mText,tText;
	}
	
	/**
	 * what 0 shows a result dialog, or a toast when obj is null; what 1 shows the download toast;
	 * any other code is ignored.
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
			        // This runs on the handler's Looper thread, so the Toast can be shown here.
			        Toast.makeText(BaseActivity.BaseActivityInstanse, "开始下载，请从通知栏查看下载进度", Toast.LENGTH_LONG).show();
			    } catch(Exception e) {
			        PrintLog.printError("UIHandler:", "toast异常" + e.getMessage());
			    }
			    break;
			}
		}
	}
	/**
	 * Writes the string as UTF-8 to <external root>/sample/sample1.txt, making the folder first
	 * when it is missing. Any existing file is deleted first, so only the latest result is kept,
	 * and I/O errors are printed and swallowed.
	 */
	private void writeFile(String stringToWrite){
		String foldername = Environment.getExternalStorageDirectory().getPath()+FOLDER;
		File folder = new File(foldername);
		if (folder != null) {
            if(!folder.exists()){
                // mkdir also returns false when the directory appears in between, so isDirectory
                // is checked before the write is abandoned.
                if(!folder.mkdir() && !folder.isDirectory()){//创建文件夹
                    return;
                }
            }
        }
		 String targetPath = Environment.getExternalStorageDirectory().getPath()+FOLDER + FILENAME
	                + SUFFIX;
        File targetFile = new File(targetPath);
        if (targetFile != null) {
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
					// close runs even after a failed write, so the file handle is released.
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
	/**
	 * Shows the result text under the given title. The 下载 button hands a non-empty download URL to
	 * whatever activity handles ACTION_VIEW, and a null result shows a short toast instead.
	 */
	private void showDownloadAlertDialog(final OrderResult downloadResult,
	        String title) {
	    if (downloadResult != null) {
	    	
	        new AlertDialog.Builder(context)
	                .setTitle(title)
	                .setMessage(downloadResult.toString())
	                .setPositiveButton("确认", null)
	                .setNeutralButton("下载",
	                        new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                // A null URL and an empty URL both leave the button with
	                                // nothing to do.
	                                if (!(downloadResult.getDownUrl() == null) && downloadResult.getDownUrl().length() > 0) {
	                                    Uri uri = Uri.parse(downloadResult.getDownUrl());
	                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
	                                    context.startActivity(it);
	                                }
	                            }
	                        }).show();
	    }
	    else {
	        Toast.makeText(context, "结果 = null", Toast.LENGTH_SHORT).show();
	    }
	}
}
