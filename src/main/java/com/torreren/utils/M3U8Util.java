/*
 * Downloads an HLS stream to external storage. It fetches a master playlist, builds the chunklist
 * URL from it, parses the chunklist's #EXTINF entries into M3U8 segment records in a static list,
 * and saves segment files under SDPATH through DownloadUtil. The path is parseM3U8 to
 * ParseM3U8CallbackListener, then parseChunkList to ParseChunkCallbackListener, which installs
 * mHandler and starts MyThread and, for live video, GETTSThread; these post GETTS messages, and
 * the handler starts download threads. The static lists and the isDownLoad, firstLoad and isSeekto
 * flags are shared across threads, and progress goes out as broadcasts with action
 * "com.m3u8download.action.broadcast".
 */
package com.torreren.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torreren.pojos.M3U8;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;

public class M3U8Util {

	private static String TAG = M3U8Util.class.getSimpleName();

	private static final String LIVEVIDEO = "liveVideo";
	private static final String VIDEO = "video";

	/**存放TS 的List对象*/
	public static List<M3U8> meidiaTSList = new ArrayList<M3U8>();
	/**
	 * Folder under the external storage root; every saved segment, the rewritten liveVideo.m3u8
	 * and every deletion here resolve against it.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/TSDOWNLOAD/";
	/**
	 * Static, so all instances share it; setVideoUrl also derives lockString from it.
	 */
	private static String videoUrl;
	/**
	 * Query suffix including its leading "?", removed from the chunklist URL and from playlists
	 * written to disk; stays null until a URL with exactly one "?" is set.
	 */
	private static String lockString;
	/**
	 * chunkUrl is built by ParseM3U8CallbackListener, and segment URLs are built from its text
	 * before "chunklist".
	 */
	private String chunkUrl, tsUrl;
	private static M3U8Util instance;

	private Context mContext;

	private List<M3U8> downm3u8List;
	/**
	 * Stays null until a chunklist callback installs it, and startLoad only starts GETTSThread
	 * once it exists.
	 */
	private Handler mHandler = null;
	private Thread gettsThread;
	private DownLoadVideoThread downLoadVideoThread;
	/**
	 * Five worker threads, used only by downLoadNextTS.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5); 
	public static final int DOWNLOADNUM = 1;
	/**
	 * GETTS is the message code that MyThread and GETTSThread send and both handlers test; the
	 * three constants all hold 1.
	 */
	public static final int GETTS = 1;
	public static final int DOWNLOAD = 1;
	
	/**
	 * Gate read by parseM3U8, parseChunkList, GETTSThread and DownLoadVideoThread; several threads
	 * read and write it.
	 */
	private Boolean isDownLoad = false;
	/**
	 * Resume position in milliseconds, compared in calTSSeekto with the summed #EXTINF durations
	 * times 1000.
	 */
	private int videoHasPlayedTime = 0;
	/**
	 * Time of the last chunklist request, used to allow at most one request per three seconds.
	 */
	private long lastRequestLongTime = 0;
	private long nowRequestLongTime;
	/**
	 * Failure count shared by both callbacks; only a successful master playlist response resets
	 * it.
	 */
	private int parseNum = 0;
	/**
	 * Lets the live branch start GETTSThread only once.
	 */
	private Boolean openThread = true;
	/**
	 * Start time in milliseconds of the segment that calTSSeekto resumes from.
	 */
	private double beforeTSTime = 0;

	/**
	 * True until the first "download" broadcast; it also decides whether callbacks write the
	 * playlist and retry on failure.
	 */
	Boolean firstLoad = true;
	/**
	 * Index that DownLoadThread removes from; nothing shown here sets it to anything but 0, so the
	 * head of the list is taken.
	 */
	private int num = 0;
	public static List<M3U8> hasDownLoadTSList = new ArrayList<M3U8>();
	/**
	 * Names of saved segments, oldest first, so index 0 is the next file to delete.
	 */
	public static List<String> loadedTSList = new ArrayList<String>();
	/**
	 * Names claimed for download; markLoading keeps a name from being claimed twice, and
	 * downloadFail releases it.
	 */
	public static List<String> loadTSList = new ArrayList<String>();
	private static List<M3U8> downLoadTSList = new ArrayList<M3U8>();
	Boolean isDownLoadThree = false;
	/**
	 * "liveVideo" selects the live branch in ParseChunkCallbackListener; any other value takes the
	 * on-demand branch.
	 */
	private static String videoType;
	/**
	 * Body of the latest successful response, written by the callbacks and rewritten to disk by
	 * DownLoadThread.
	 */
	private String parseString;
	private Boolean nextLoad = false;
	/**
	 * Segments from the seek point; continueDownload restarts from this list.
	 */
	private List<M3U8> seektoM3u8List;
	/**
	 * Segments counted since a seek; above 1 it triggers the "seekto" broadcast.
	 */
	private int seekToDownNum = 0;
	private boolean isSeekto = false;
	private float videoTotalTime;

	/**
	 * Leaves mContext null, so every broadcast from such an instance is skipped.
	 */
	public M3U8Util() {
	}

	public M3U8Util(Context context) {
		mContext = context;
	}

	public int getVideoHasPlayedTime() {
		return videoHasPlayedTime;
	}

	public void setVideoHasPlayedTime(int videoHasPlayedTime) {
		this.videoHasPlayedTime = videoHasPlayedTime;
	}

	public List<M3U8> getSeektoM3u8List() {
		return seektoM3u8List;
	}

	/**
	 * Also arms isSeekto, so DownLoadVideoThread broadcasts "seekto" once two segments are
	 * counted.
	 */
	public void setSeektoM3u8List(List<M3U8> seektoM3u8List) {
		this.seektoM3u8List = seektoM3u8List;
		this.isSeekto = true;
	}

	/**
	 * The lazily created instance has no Context, so it sends no broadcasts.
	 */
	public static synchronized M3U8Util getInstance() {
		if (instance == null) {
			instance = new M3U8Util();
		}
		return instance;
	}


	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		M3U8Util.videoUrl = videoUrl;

		// Example: "x/playlist.m3u8?k=v" splits into two parts and gives lockString "?k=v"; with
		// no "?" or with more than one, the previous lockString is kept.
		String[] lock = videoUrl.split("\\?");
		if (lock.length == 2) {
			lockString = "?" + lock[1];
			lockString = lockString.trim();
			PrintLog.printError("M3U8Util:", "lockString:"+lockString);
		}
	}

	public String getChunkUrl() {
		return chunkUrl;
	}

	public void setChunkUrl(String chunkUrl) {
		this.chunkUrl = chunkUrl;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		M3U8Util.videoType = videoType;
	}

	/**
	 * 下载并解析m3u8
	 * @return
	 */
	public String parseM3U8() {
		// Runs only while isDownLoad is true, and a URL without ".m3u8" gives "". The response is
		// handled by ParseM3U8CallbackListener.
		if (this.isDownLoad) {
			if (!videoUrl.contains(".m3u8")) {
				return "";
			}
			DoHttpRequest request = new DoHttpRequest(1,
					videoUrl, doColumnget(),
					new ParseM3U8CallbackListener());
			ThreadPoolUtils.execute(request);
			// The callback sets parseString, so this returns whatever parseString held when
			// execute returned.
			return this.parseString;
		}
		return "";
	}

	/**
	 * 初始化下载 
	 */
	public void startLoad() {
		// GETTSThread starts only on a transition out of the stopped state and only once a handler
		// exists; the flag is set either way, which lets later parse calls go through.
		if (!this.isDownLoad && mHandler != null) {
			gettsThread = new GETTSThread();
			gettsThread.start();
		}
		this.isDownLoad = true;
	}
	
	/**
	 * 停止下载
	 */
	public void stopLoad() {
		// GETTSThread's loop and DownLoadVideoThread's check both read this flag.
		this.isDownLoad = false;
	}

	/**
	 * 下载chunklist 解析得到ts
	 * @return
	 */
	public String parseChunkList() {
		if (this.isDownLoad) {
			if (!chunkUrl.contains(".m3u8")) {
				return "";
			}
			nowRequestLongTime = new Date().getTime();
			// Integer division: a 2999 ms gap gives 2 and the call returns "", while 3000 ms gives
			// 3 and proceeds. The first call passes because lastRequestLongTime starts at 0.
			if ((nowRequestLongTime - lastRequestLongTime) / 1000 < 3) {
				return "";
			}
			lastRequestLongTime = nowRequestLongTime;
			DoHttpRequest request = new DoHttpRequest(1, chunkUrl, doColumnget(),
									new ParseChunkCallbackListener());
			ThreadPoolUtils.execute(request);
			return this.parseString;
		}
		return "";
	}
	
	/**
	 * 计算seekto ts 名称
	 * @return
	 */
	private List<M3U8> calTSSeekto() {
		// Walks cumulative durations until a segment's end, in ms, passes videoHasPlayedTime.
		// Example: durations 10,10,10 and played 15000: the first end of 10000 is not past it, so
		// i=1; the second end of 20000 is, so it breaks with beforeTSTime 10000 and the list
		// starts at segment 1.
		List<M3U8> videoTsList = new ArrayList<>();
		List<M3U8> nowList = meidiaTSList;
		if (meidiaTSList != null) {
			int i = 0;
			double time = 0;
			for (M3U8 m3u8 : meidiaTSList) {
				time += Double.parseDouble(m3u8.getTsTime());
				beforeTSTime = (time - Double.parseDouble(m3u8.getTsTime())) * 1000;
				if (time * 1000 > this.videoHasPlayedTime) {
					break;
				}
				i++;
			}
			// No broadcast when resuming inside the first second. With an empty list the loop
			// never runs and the previous beforeTSTime stays.
			if (beforeTSTime > 1000) {
				Intent intent = new Intent();
				intent.setAction("com.m3u8download.action.broadcast");
				intent.putExtra("beforeTSTime",beforeTSTime);
				if (mContext != null && intent != null) {
					mContext.sendBroadcast(intent);
				}
			}
			StringBuffer sBuffer = new StringBuffer();
			// Fixed HLS header with no #EXT-X-ENDLIST, followed by one #EXTINF entry per kept
			// segment.
			sBuffer.append("#EXTM3U\n#EXT-X-VERSION:2\n#EXT-X-ALLOW-CACHE:YES\n#EXT-X-TARGETDURATION:17\n");
			for (int m = i; m < nowList.size(); m++) {
				videoTsList.add(nowList.get(m));
				sBuffer.append("#EXTINF:"+nowList.get(m).getTsTime()+",\n"+nowList.get(m).getFileName()+"\n");
			}
			setFileFromBytes(sBuffer.toString(), SDPATH + LIVEVIDEO + ".m3u8");
			return videoTsList;
		}
		return videoTsList;
	}

	/**
	 * 下载ts并保存到sdcard
	 * @param m3u8List
	 * @param m3u8Content
	 */
	private void downLoadTS(List<M3U8> m3u8List, String m3u8Content) {
		// DownLoadThread handles at most three segments per call.
		DownLoadThread downLoadThread = new DownLoadThread(m3u8List);
		downLoadThread.start();
	}

	public void deleteFile(String fileName) {
		File file = new File(SDPATH + fileName);
		// An empty name targets SDPATH itself. A directory's children are deleted by their bare
		// names under SDPATH, and directories are not removed.
		if ("".equals(fileName)) {
			file = new File(SDPATH);
		}
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i].getName());
				}
			}
		}
	}


	/**
	 * 下载ts并保存到sdcard
	 * @param m3u8List
	 */
	public void downLoadNextTS(List<M3U8> m3u8List) {
		nextLoad = true;
		// Three tasks walk the same list, and markLoading keeps them from saving the same name
		// twice.
		for (int i = 0; i < 3; i++) {
			DownLoadVideoThread downT = new DownLoadVideoThread(m3u8List);
			executorService.submit(downT);
		}
	}

	public List<String> getLoadedTSList() {
		return loadedTSList;
	}

	/**
	 * 重新下载 ts 从头开始
	 * @param m3u8List
	 */
	public void downLoadVideoTS(List<M3U8> m3u8List) {
			downLoadVideoThread = new DownLoadVideoThread(m3u8List);
			downLoadVideoThread.start();
			this.isDownLoad = true;
	}

	/**
	 * 暂停后继续下载
	 */
	public void continueDownload() {
		// Does nothing unless a non-empty seek list was set.
		if (this.seektoM3u8List != null && this.seektoM3u8List.size() > 0) {
			downLoadVideoThread = new DownLoadVideoThread(this.seektoM3u8List);
			downLoadVideoThread.start();
			this.isDownLoad = true;
		}
	}

	/**
	 * 打断线程
	 */
	public void interruptThread() {
		// Clears isDownLoad before interrupting, so the thread sees it at its next check.
		if (downLoadVideoThread != null) {
			if (downLoadVideoThread.isAlive()) {
				this.isDownLoad = false;
				downLoadVideoThread.interrupt();
				downLoadVideoThread = null;
			} 
		}
	}

	/**
	 * 字符串写入 SDPATH 下的 liveVideo.m3u8
	 * @param fileString   文件内容
	 * @param filePath     未使用
	 */
	public static void setFileFromBytes(String fileString, String filePath) {

		// These replacements work on the whole text. Dropping lockString leaves bare segment names
		// in the saved playlist.
		if (fileString.contains("#EXT-X-TARGETDURATION:26")) {
			fileString = fileString.replace("#EXT-X-TARGETDURATION:26",
					"#EXT-X-TARGETDURATION:19");
		}
		if (fileString.contains("#EXT-X-MEDIA-SEQUENCE:0")) {
			fileString = fileString.replace("#EXT-X-MEDIA-SEQUENCE:0",
					"#EXT-X-MEDIA-SEQUENCE:2");
		}
		if (fileString.contains("#EXT-X-ENDLIST")) {
			fileString = fileString.replace("#EXT-X-ENDLIST", "");
		}
		if (lockString != null && fileString.contains(lockString)) {
			fileString = fileString.replace(lockString, "");
		}

		byte[] bfile = fileString.getBytes();
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			File dir = new File(SDPATH);
			makeRootDirectory(SDPATH);
			// The file is always SDPATH/liveVideo.m3u8, and FileOutputStream replaces any earlier
			// content.
			file = new File(dir, LIVEVIDEO + ".m3u8");
			if (!file.exists()) {// 如果文件不存在，则创建一个新文件
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * The same three fixed parameters go with every playlist request.
	 */
	private List<BasicNameValuePair> doColumnget() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Column"));
		postData.add(new BasicNameValuePair("method", "detail"));
		postData.add(new BasicNameValuePair("columnID", "1"));
		return postData;
	}

	/**
	 * 去掉sdcard 文件中多余的内容
	 * @param fileName
	 */
	public void replaceString(String fileName) {
		try {
			// Reads the whole file into memory and then rewrites it in place. Unlike
			// setFileFromBytes, it deletes "#EXT-X-MEDIA-SEQUENCE:0" instead of changing it.
			FileReader fr = new FileReader(fileName);
			BufferedReader br = new BufferedReader(fr);
			String line = null;
			StringBuilder s = new StringBuilder();
			while ((line = br.readLine()) != null) {
				if (line.contains("#EXT-X-TARGETDURATION:26")) {
					line = line.replace("#EXT-X-TARGETDURATION:26",
							"#EXT-X-TARGETDURATION:19");
				} else if (line.contains("#EXT-X-MEDIA-SEQUENCE:0")) {
					line = line.replace("#EXT-X-MEDIA-SEQUENCE:0", "");
				}
				s.append(line).append("\n");
			}
			br.close();
			FileWriter fw = new FileWriter(fileName);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(s.toString());
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a chunklist response into meidiaTSList and, for live or on-demand video, installs the
	 * handler that starts downloads.
	 */
	private class ParseChunkCallbackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String response) {
			if (CommonUtils.isNetOk(mContext)) {
				if ("fail".equals(response)) {
					// On first load it retries the master playlist while parseNum is below 3,
					// which gives two retries; the third failure broadcasts load=false.
					if (firstLoad) {
						parseNum ++;
						if (parseNum < 3) {
							parseM3U8();
						} else {
							Intent intent = new Intent();
							intent.setAction("com.m3u8download.action.broadcast");
							intent.putExtra("load", false);
							if (mContext != null && intent != null) {
								mContext.sendBroadcast(intent);
							}
						}
					}
					return;
				}
				parseString = response;
				if (LIVEVIDEO.equals(videoType)) {
					if (parseString.contains("EXTINF")) {
						if (firstLoad) {
							setFileFromBytes(parseString, SDPATH + LIVEVIDEO + ".m3u8");
						}
						// Example piece "6.0,\nmedia_5.ts?k=v\n": m[0] "6.0" is the duration,
						// m[1].trim() is "media_5.ts?k=v", the file name is "media_5.ts" and the
						// URL is the chunkUrl text before "chunklist" plus "media_5.ts?k=v".
						// Pieces without "media_", such as the header, are skipped.
						String[] infoStr = parseString.split("#EXTINF:");
						for (String info : infoStr) {
							if (info.contains("EXT-X-ENDLIST")) {
								info = info.replace("#EXT-X-ENDLIST", "");
							}
							if (info.contains("media_")) {
								M3U8 m3u8 = new M3U8();
								String[] m = info.split(",");
								m3u8.setTsTime(m[0]);
								String[] url = chunkUrl.split("chunklist");
								String tsUrl = (url[0] + m[1].trim()).trim();
								m3u8.setTsPath(tsUrl);
								Log.d("M3U8UTIL::", m[1].trim());
								m3u8.setFileName(m[1].trim().split("\\?")[0].toString());
								// Names with path separators are rejected, so saved files stay
								// directly in SDPATH.
								if (!tsUrl.contains("media_") || !isPlainFileName(m3u8.getFileName())) {
									continue;
								}
								// A refetched chunklist repeats older entries, so new ones are
								// deduplicated by file name under the list's lock.
								Boolean isHas = false;
								synchronized (meidiaTSList) {
								for (M3U8 media : meidiaTSList) {
									if (media.getFileName().equals(m3u8.getFileName())) {
										isHas = true;
										break;
									}
								}
								if (!isHas) {
									meidiaTSList.add(m3u8);
								}
								}
							}
						}
						// 直播：有 ts 就下载，否则重新请求 chunklist
						mHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (meidiaTSList != null) {
									if (msg.what == GETTS && !meidiaTSList.isEmpty()) {
										downLoadTS(meidiaTSList, parseString);
									} else if (msg.what == GETTS) {
										parseChunkList();
									}
								}
								super.handleMessage(msg);
							}
						};
						// Sends one GETTS at once, and GETTSThread then repeats it every six
						// seconds.
						MyThread myThread = new MyThread();
						myThread.start();
						if (openThread) {
							gettsThread = new GETTSThread();
							gettsThread.start();
							openThread = false;
						}
					}
					return;
				}
				// On-demand branch: the same parsing, without the lock.
				if (parseString.contains("EXTINF")) {
					if (firstLoad) {
						setFileFromBytes(parseString,SDPATH + LIVEVIDEO+ ".m3u8");
					}
					String[] infoStr = parseString.split("#EXTINF:");
					for (String info : infoStr) {
						if (info.contains("EXT-X-ENDLIST")) {
							info = info.replace("#EXT-X-ENDLIST", "");
						}
						if (info.contains("media_")) {
							M3U8 m3u8 = new M3U8();
							String[] m = info.split(",");
							m3u8.setTsTime(m[0]);
							String[] url = chunkUrl.split("chunklist");
							String tsUrl = (url[0] + m[1].trim()).trim();
							m3u8.setTsPath(tsUrl);
							m3u8.setFileName(m[1].trim().split("\\?")[0].toString());
							if (!tsUrl.contains("media_") || !isPlainFileName(m3u8.getFileName())) {
								continue;
							}
							Boolean isHas = false;
							for (M3U8 media : meidiaTSList) {
								if (media.getFileName().equals(m3u8.getFileName())) {
									isHas = true;
									break;
								}
							}
							if (!isHas) {
								meidiaTSList.add(m3u8);
							}
						}
					}
					// Sums every segment duration, in seconds, into videoTotalTime.
					videoTotalTime = 0;
					for (M3U8 m3u8 : meidiaTSList) {
						videoTotalTime = Float.parseFloat(m3u8.getTsTime()) + videoTotalTime;
					}
					Intent intent = new Intent();
					intent.setAction("com.m3u8download.action.broadcast");
					intent.putExtra("videoTotalTime", videoTotalTime);
					intent.putExtra("m3u8List", (Serializable) meidiaTSList);
					if (mContext != null && intent != null) {
						mContext.sendBroadcast(intent);
					}
					// Keeps the full list before calTSSeekto trims meidiaTSList to the resume
					// point.
					downm3u8List = meidiaTSList;
					if (videoHasPlayedTime > 0) {
						meidiaTSList = calTSSeekto();
					}
					// 点播：下载整个 ts 列表
					mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (meidiaTSList != null && msg.what == GETTS && !meidiaTSList.isEmpty()) {
								downLoadVideoTS(meidiaTSList);
							}
							super.handleMessage(msg);
						}
					};
					MyThread myThread = new MyThread();
					myThread.start();
				}
			}
		}
	}
	
	/**
	 * Handles the master playlist: retries like the chunklist callback, but its final failure
	 * sends "load" as the string "loadfalse" rather than a boolean.
	 */
	private class ParseM3U8CallbackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String response) {
			if (CommonUtils.isNetOk(mContext)) {
				if ("fail".equals(response)) {
					if (firstLoad) {
						parseNum ++;
						if (parseNum < 3) {
							parseM3U8();
						} else {
							Intent intent = new Intent();
							intent.setAction("com.m3u8download.action.broadcast");
							intent.putExtra("load", "loadfalse");
							if (mContext != null && intent != null) {
								mContext.sendBroadcast(intent);
							}
						}
					}
					return;
				}
				parseNum = 0;
				parseString = response;
				if (parseString.contains("EXT-X-STREAM-INF")) {
					// Takes everything from the last "chunklist" to the end of the body as the
					// chunklist URI.
					String chunkString = response.substring(response.lastIndexOf("chunklist"));
					// split takes a regular expression, and url[0] is the base before the playlist
					// name. Example: "b/playlist.m3u8?k=v" with "chunklist_w1.m3u8?k=v" gives
					// "b/chunklist_w1.m3u8", with lockString "?k=v" removed.
					String[] url = videoUrl.split("playlist.m3u8?");

					chunkUrl = (url[0] + chunkString).trim();
					if (lockString != null) {
						chunkUrl = chunkUrl.replace(lockString, "");
					}
					Log.d("chunkString： ", chunkUrl);

					parseChunkList();
				}

			}
		}
	}

	public void downloadFail(String fileName) {
		// Frees the claim so a later thread can retry the name.
		if (loadTSList.contains(fileName)) {
			loadTSList.remove(fileName);
		}
	}

	public void removeLoadedData() {
		// Replaces the static lists with new ones, though threads that hold the old lists keep
		// them. It deletes the folder and resets the flags so the next callback writes the
		// playlist and broadcasts again.
		if (gettsThread != null) {
			if (gettsThread.isAlive()) {
				gettsThread.interrupt();
				gettsThread = null;
			} 
		}
		this.num = 0;
		this.isDownLoadThree = false;
		loadTSList = new ArrayList<>();
		loadedTSList = new ArrayList<>();
		meidiaTSList = new ArrayList<M3U8>();
		seektoM3u8List = new ArrayList<>();
		deleteSDCardFolder(new File(SDPATH));
		this.isDownLoad = false;
		firstLoad = true;

	}

	/**
	 * Sends a single GETTS to mHandler, which must already be set.
	 */
	public class MyThread extends Thread {
		public void run() {
			Message msg = new Message();
			msg.what = GETTS;
			mHandler.sendMessage(msg);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Catching InterruptedException clears the interrupt status, so the loop really ends only when
	 * isDownLoad is false, as removeLoadedData and stopLoad set it.
	 */
	public class GETTSThread extends Thread {

		public void run() {
			while (!Thread.currentThread().isInterrupted() && isDownLoad) {
				try {
					Thread.sleep(6000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = GETTS;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Synchronized on the class, so the check and the add happen as one step across threads.
	 */
	private static synchronized boolean markLoading(String name) {
		if (loadTSList.contains(name)) {
			return false;
		}
		loadTSList.add(name);
		return true;
	}

	/**
	 * "media_5.ts" passes, while "../x.ts", "a/b.ts", "." and empty names fail.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
				&& !name.contains("/") && !name.contains("\\")
				&& name.equals(new File(name).getName());
	}

	/**
	 * mkdir creates only the last path level, and failures are ignored.
	 */
	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each of up to three passes removes the head of the list it was given under that list's lock;
	 * for live video that list is meidiaTSList itself, so segments are consumed.
	 */
	public class DownLoadThread extends Thread {

		List<M3U8> m3u8List;

		public DownLoadThread(List<M3U8> m3u8List) {
			this.m3u8List = m3u8List;
		}

		public void run() {
			for (int i = 0; i < 3; i++) {
				if (m3u8List.size() > 0) {
					M3U8 m3u8 = null;
					synchronized (m3u8List) {
						if (m3u8List.size() != 0) {
							m3u8 =  m3u8List.get(num);
							m3u8List.remove(num);
						}
					}
					if (m3u8 != null && !loadTSList.contains(m3u8.getFileName())) {
						loadTSList.add(m3u8.getFileName());
						DownloadUtil downUtil = new DownloadUtil();
						int result = downUtil.Save2SDCard(m3u8.getTsPath(), m3u8.getFileName(), "TSDOWNLOAD/");
						if (result == 0) {
							loadedTSList.add(m3u8.getFileName());
							// After more than three claims, the playlist is rewritten from the
							// latest parseString.
							if (loadTSList.size() > 3) {

								setFileFromBytes(parseString, SDPATH + LIVEVIDEO + ".m3u8");
							}
							// After more than ten claims, each save deletes the oldest saved file.
							if (loadTSList.size() > 10) {
								deleteFile(loadedTSList.get(0));
								loadedTSList.remove(0);
							}
						}
					}
					if (i == 2) {
						isDownLoadThree = true;
					}
				}
				// The ready broadcast goes out once three segments are saved and carries
				// videoTotalTime.
				if (firstLoad && loadedTSList.size() > 2) {
					Intent intent = new Intent();
					intent.setAction("com.m3u8download.action.broadcast");
					intent.putExtra("download", "download");
					intent.putExtra("videoTotalTime", videoTotalTime);
					if (mContext != null && intent != null) {
						mContext.sendBroadcast(intent);
					}
					firstLoad = false;
				}
			}

		}
	}
	
	public void deleteSDCardFolder(File file) {
		// Renames the folder to its name plus the current time before deleting it, which frees the
		// original path. If the rename fails, it falls back to deleteFile(""), which leaves
		// directories.
		File to = new File(file.getParentFile(), file.getName() + System.currentTimeMillis());
		Boolean isR = file.renameTo(to);
		if (isR) {
			if (to.isDirectory()) {
				String[] children = to.list();
				for (int i = 0; i < children.length; i++) {
					File temp = new File(to, children[i]);
					if (temp.isDirectory()) {
						deleteSDCardFolder(temp);
					}else {
						boolean b = temp.delete();
						if (b == false) {
							Log.d("deleteSDCardFolder", "DELETE FAIL");
						}
					}
				}
				to.delete();
			}
		} else {
			deleteFile("");
		}
	}

	/**
	 * Walks the list by index, claims each name with markLoading and saves it; a result of 0
	 * counts as saved.
	 */
	public class DownLoadVideoThread extends Thread {

		List<M3U8> m3u8List;

		public DownLoadVideoThread(List<M3U8> m3u8List) {
			this.m3u8List = m3u8List;
		}

		public void run() {
			for (int i = 0; i < m3u8List.size(); i++) {
				if (m3u8List.size() > 0) {
					// When stopped, it calls continueDownload, which restarts from seektoM3u8List
					// and sets isDownLoad true again if that list is non-empty.
					if (!isDownLoad) {
						//开始下载ts
						continueDownload();
						seekToDownNum = 0;
						isSeekto = true;
						return;
					}
					M3U8 m3u8 = m3u8List.get(i);
					if (markLoading(m3u8.getFileName())) {
						DownloadUtil downUtil = new DownloadUtil();
						int result = downUtil.Save2SDCard(m3u8.getTsPath(), m3u8.getFileName(), "TSDOWNLOAD/");
						if (result == 0) {
							loadedTSList.add(m3u8.getFileName());
							// Outside debug builds, once more than three names are claimed, each
							// save deletes the oldest saved file, leaving a sliding window.
							if (loadTSList.size() > 3 && !CommonUtils.isDebug(mContext)) {
								deleteFile(loadedTSList.get(0));
								loadedTSList.remove(0);
							}
							if (isSeekto) {
								seekToDownNum ++;
							}
						}
					} else if (isSeekto) {
						// Names another thread already claimed still count toward the seek.
						seekToDownNum ++;
					}
					if (i == 2) {
						isDownLoadThree = true;
					}
				}

				// This path broadcasts readiness after two saved segments, where DownLoadThread
				// waits for three.
				if (firstLoad && loadedTSList.size() > 1) {
					Intent intent = new Intent();
					intent.setAction("com.m3u8download.action.broadcast");
					intent.putExtra("download", "download");
					if (mContext != null && intent != null) {
						mContext.sendBroadcast(intent);
					}
					firstLoad = false;
				}

				// Tells the player after two segments from the seek point, then resets the seek
				// state.
				if (isSeekto && seekToDownNum > 1) {
					//信息通知播放器
					Intent intent = new Intent();
					intent.setAction("com.m3u8download.action.broadcast");
					intent.putExtra("seekto", "seekto");
					if (mContext != null && intent != null) {
						mContext.sendBroadcast(intent);
					}
					isSeekto = false;
					seekToDownNum = 0;
				}
			}
		}
	}
}
