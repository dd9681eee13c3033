/*
 * Fetches byte ranges of one HTTP resource and copies streams into files. A caller sets the URL
 * plus either the part count and part number, or explicit start and end offsets.
 * getInputStreamByThreadNum asks getURLTotalSize for the length, derives this part's byte range,
 * stores it in startPos and endPos, and opens a stream for it. getInputStreamByPos instead opens a
 * stream for whatever range is already stored. Both return null when the URL is empty or a request
 * throws, and write2SDFromInput drains a stream into a file.
 */
package com.torreren.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程分段下载
 */
public class DownloadFile
{

	private String url; // 要下载的地址
	private File file;
	private String fileName;
	
	/**
	 * Offsets are inclusive byte positions sent in the Range header, so a part covers endPos -
	 * startPos + 1 bytes.
	 */
	private int startPos; // 每个线程开始位置
	private int endPos; // 每个线程结束位置 

	/**
	 * Parts are numbered 1 to threadNumTotal; with these defaults a single part spans the whole
	 * resource, from 0 to totalSize - 1.
	 */
	private int threadNumTotal = 1; // 线程总数
	private int currentThread = 1; // 当前第N个线程
	
	private long totalSize;

	// 缓冲区
	private static int BUFFER_SIZE = 5 * 1024 * 16;

	/**
	 * Read-buffer size for the ranged streams: 5 * 1024 * 16 = 81920 bytes.
	 */
	public int getBUFFER_SIZE() {
		return BUFFER_SIZE;
	}

	public int getThreadNumTotal()
	{
		return threadNumTotal;
	}

	public void setThreadNumTotal(int threadNumTotal)
	{
		this.threadNumTotal = threadNumTotal;
	}

	public int getCurrentThread()
	{
		return currentThread;
	}

	public void setCurrentThread(int currentThread)
	{
		this.currentThread = currentThread;
	}

	public File getFile()
	{
		return file;
	}

	public void setFile(File file)
	{
		this.file = file;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public int getStartPos()
	{
		return startPos;
	}

	public void setStartPos(int startPos)
	{
		this.startPos = startPos;
	}

	public int getEndPos()
	{
		return endPos;
	}

	public void setEndPos(int endPos)
	{
		this.endPos = endPos;
	}

	public long getTotalSize()
	{
		return totalSize;
	}

	public void setTotalSize(long totalSize)
	{
		this.totalSize = totalSize;
	}

	// 获取当前连接指向的文件大小
	public long getURLTotalSize()
	{
		URL url;
		// Stays 0 when the response is not 200 or the request throws, so callers cannot tell an
		// empty resource from a failed lookup.
		long totalSize=0;
		try
		{
			url = new URL(this.url);
			HttpURLConnection httpConn = (HttpURLConnection) url
					.openConnection();
			
			httpConn.setRequestMethod("GET");
			// Only the Content-Length header is used; the connection is dropped without reading
			// the body.
			int code = httpConn.getResponseCode();

			if (code == 200)
			{
				// 获取内容长度
				totalSize = httpConn.getContentLength();
			}
			httpConn.disconnect();
		
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return totalSize;

	}
	
	// 根据线程数进行分割文件流
	public InputStream getInputStreamByThreadNum()
	{
		InputStream is = null;
		try
		{

			// Without a URL nothing is computed and null is returned.
			if (url != null && !"".equals(url))
			{

				long totalSize = this.getURLTotalSize(); // 获取网页文件总长度

				// 计算每个线程的开始位置和结束位置
				Log.d("mydebug", "threadNumTotal         " + threadNumTotal);
				// Each part spans the length divided by the part count, rounded up. With 10 bytes
				// and 3 parts the span is 4, giving parts 0-3, 4-7 and 8-11.
				long spanSize = (long) Math.ceil((double) totalSize
						/ this.threadNumTotal);
				Log.d("mydebug", "spanSize         " + spanSize);

				// Offsets are cast to int, so they only hold for positions up to
				// Integer.MAX_VALUE.
				this.setStartPos((int) ((currentThread - 1) * spanSize));

				int ends = (int) (currentThread * spanSize - 1);

				// The last range is clamped to totalSize - 1 only when its computed end reaches or
				// goes past totalSize. In the example, 11 becomes 9.
				if (ends >= totalSize)
				{
				
					this.setEndPos((int) totalSize - 1);
					
				}
				else
				{
					this.setEndPos(ends);
				}

				// A second connection fetches the part, and the Range header asks for only bytes
				// startPos through endPos.
				URL url = new URL(this.url);
				HttpURLConnection httpConn = (HttpURLConnection) url
						.openConnection();
				httpConn.setRequestMethod("POST");

				httpConn.setRequestProperty("Connection", "Keep-Alive");

				httpConn.setConnectTimeout(15000);
				httpConn.setAllowUserInteraction(true);

				httpConn.setRequestProperty("RANGE", "bytes=" + this.getStartPos()
						+ "-" + this.getEndPos());

				Log.d("mydebug", "         " + this.getStartPos()
						+ "            " + this.getEndPos());
				

				is = new BufferedInputStream(httpConn.getInputStream(),
						BUFFER_SIZE);

			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return is;
	}

	// 返回输入流，以已设置的开始和结束位置为根据
	public InputStream getInputStreamByPos()
	{
		InputStream is = null;
		try
		{
			if (url != null && !"".equals(url))
			{
				// Both offsets left at 0 count as unset, so no request is made and null is
				// returned.
				if (this.startPos != 0 || this.endPos != 0)
				{
					URL url = new URL(this.url);
					HttpURLConnection httpConn = (HttpURLConnection) url
							.openConnection();
					httpConn.setRequestMethod("GET");

					httpConn.setRequestProperty("Connection", "Keep-Alive");

					httpConn.setConnectTimeout(300000);
					httpConn.setAllowUserInteraction(true);

					httpConn.setRequestProperty("RANGE", "bytes=" + this.getStartPos() + "-"
							+ this.getEndPos());

					// getResponseCode already sends the request here, before the stream is opened
					// below.
					Log.d("mydebug", "readding....6" + "           " + httpConn.getResponseCode());
					
					Log.d("mydebug", "readding....8" + "           " + this.startPos + "````````````````````````" + this.endPos);

					Log.d("mydebug", "hello world");
					Log.d("mydebug", "start ------>" + startPos + "  endPos"
							+ this.endPos);
					Log.d("mydebug", "readding....7");
							
					is = new BufferedInputStream(httpConn.getInputStream(),
							BUFFER_SIZE);
				
				}

			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return is;
	}

	public static void main(String[] args) throws Exception
	{

		// With no offsets set, getInputStreamByPos returns null without connecting.
		DownloadFile downloadFile = new DownloadFile();
		downloadFile.setUrl("http://www.baidu.com/index.html");
		downloadFile.getInputStreamByPos();

	}

	// 将输入流写入文件
	public void write2SDFromInput(File file, InputStream input)
	{

		// The input stream is left open; closing it stays with the caller.
		OutputStream output = null;

		try
		{

			output = new FileOutputStream(file);
			// Copies in 4 KB chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[4 * 1024];
			int len;

			while ((len = input.read(buffer)) != -1)
			{

				output.write(buffer, 0, len);

			}

			output.flush();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A copy cut short leaves no partial file that could pass for a whole one.
			file.delete();
		}

		finally
		{

			try
			{
				output.close();

			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}

	}
	
}
