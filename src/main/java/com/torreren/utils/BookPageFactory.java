/*
 * Lays out one chapter into screen pages and draws the current page with a title header and a
 * progress footer. The current page is the range bufBegin to bufEnd, with its wrapped lines in
 * mLines. nextPage lays out forward from bufEnd. prePage first lays out backwards, paragraph by
 * paragraph, to find where the preceding page begins. Call openbook or setBeginPos, then nextPage,
 * before onDraw, and repeat setBeginPos plus nextPage after a font-size change.
 */
package com.torreren.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 在线阅读的排版：把一章的文字（段落之间以"\n"分隔）按屏幕宽高和字号分成页，画到页面的Bitmap上。
 * 页由字符位置[bufBegin, bufEnd)表示；setBeginPos之后的nextPage从该位置排出一页。
 */
public class BookPageFactory {

	private static final int MARGIN_WIDTH = 15;// 左右边距
	private static final int MARGIN_HEIGHT = 20;// 上下边距
	private static final int LINE_SPACE = 8;// 行距
	private static final int INFO_SIZE = 20;// 书名与进度的字号

	private int mWidth, mHeight;
	private float mVisibleWidth, mVisibleHeight;
	private int mLineCount;// 每页行数
	private int mFontSize = 40;

	private String mText = "";// 当前章节的文字
	private int bufBegin = 0;// 当前页第一个字的位置
	private int bufEnd = 0;// 当前页最后一个字之后的位置
	private List<String> mLines = new ArrayList<String>();// 当前页的各行
	private boolean mIsFirstPage, mIsLastPage;

	private String mFileName = "";
	private Bitmap mBgBitmap;
	private int mBgColor = 0xfff5ecd7;// 没有背景图时的底色
	private int mTextColor = Color.BLACK;
	private Paint mPaint;
	private Paint mInfoPaint;

	public BookPageFactory(int w, int h) {
		mWidth = w;
		mHeight = h;
		mVisibleWidth = mWidth - MARGIN_WIDTH * 2;
		// 顶部留一行书名，底部留一行进度，各空一行
		mVisibleHeight = mHeight - MARGIN_HEIGHT * 2 - INFO_SIZE * 4;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInfoPaint.setTextSize(INFO_SIZE);
		setFontSize(mFontSize);
		setTextcolor(0);
	}

	/** 页眉显示的书名 */
	public void setFileName(String fileName) {
		mFileName = fileName == null ? "" : fileName;
	}

	/** 打开一章文字，从第一个字开始 */
	public void openbook(String text) {
		mText = text == null ? "" : text;
		bufBegin = 0;
		bufEnd = 0;
		mLines.clear();
	}

	/** 下一次nextPage从pos排出一页 */
	public void setBeginPos(int pos) {
		bufBegin = pos;
		bufEnd = pos;
	}

	public int getCurPostionBeg() {
		return bufBegin;
	}

	/** 本章最后一页第一个字的位置 */
	public int getLastPageBufBegin() {
		return pageUpFrom(mText.length());
	}

	public int getBufLen() {
		return mText.length();
	}

	/** 字号（像素），行数随之重算；位置不变，由调用者重新排版 */
	public void setFontSize(int size) {
		mFontSize = size;
		mPaint.setTextSize(size);
		// Example: height 800 gives a visible height of 800 - 40 - 80 = 680, and at size 40 that
		// is 680 / 48 = 14 lines. The floor of one line keeps paging moving on very small screens.
		mLineCount = Math.max(1, (int) (mVisibleHeight / (size + LINE_SPACE)));
	}

	/** 后一页；已是最后一页时不动，islastPage()为true */
	public void nextPage() throws IOException {
		if (bufEnd >= mText.length()) {
			mIsLastPage = true;
			return;
		}
		mIsLastPage = false;
		bufBegin = bufEnd;
		pageDown();
	}

	/** 前一页；已是第一页时不动，isfirstPage()为true */
	public void prePage() throws IOException {
		if (bufBegin <= 0) {
			mIsFirstPage = true;
			return;
		}
		mIsFirstPage = false;
		bufBegin = pageUpFrom(bufBegin);
		bufEnd = bufBegin;
		pageDown();
	}

	public boolean isfirstPage() {
		return mIsFirstPage;
	}

	public boolean islastPage() {
		return mIsLastPage;
	}

	/** 从bufEnd起排满一页，bufEnd移到页尾 */
	private void pageDown() {
		mLines.clear();
		while (mLines.size() < mLineCount && bufEnd < mText.length()) {
			int paraEnd = mText.indexOf('\n', bufEnd);
			if (paraEnd < 0) {
				paraEnd = mText.length();
			}
			if (bufEnd == paraEnd) {
				// 空段落占一行
				mLines.add("");
			}
			// Stops mid-paragraph when the page is full. bufEnd then stays inside the paragraph,
			// and the next page continues it.
			while (bufEnd < paraEnd && mLines.size() < mLineCount) {
				int n = lineLength(bufEnd, paraEnd);
				mLines.add(mText.substring(bufEnd, bufEnd + n));
				bufEnd += n;
			}
			// The newline is skipped only once the paragraph is finished. Example with 2 lines per
			// page and text ab\n\ncd: page one holds "ab" and an empty line and ends at 4, so page
			// two starts at cd.
			if (bufEnd == paraEnd && paraEnd < mText.length()) {
				bufEnd++;// 跳过换行符
			}
		}
	}

	/** pos之前一页的第一个字的位置：向前逐段排版，取最后一页的行 */
	private int pageUpFrom(int pos) {
		List<Integer> starts = new ArrayList<Integer>();// 各行首字的位置
		int end = pos;
		while (end > 0 && starts.size() < mLineCount) {
			int paraEnd = mText.charAt(end - 1) == '\n' ? end - 1 : end;
			// A trailing newline belongs to the paragraph before it. When there is no earlier
			// newline, lastIndexOf returns -1, so the paragraph starts at 0.
			int paraStart = mText.lastIndexOf('\n', paraEnd - 1) + 1;
			List<Integer> paraLines = new ArrayList<Integer>();
			if (paraStart == paraEnd) {
				paraLines.add(paraStart);
			}
			for (int i = paraStart; i < paraEnd; i += lineLength(i, paraEnd)) {
				paraLines.add(i);
			}
			starts.addAll(0, paraLines);
			end = paraStart;
		}
		if (starts.size() >= mLineCount) {
			// Whole paragraphs are added, so starts can exceed a page. The page begins at the line
			// mLineCount from the end, for example index 6 of 20 starts with 14 lines per page.
			// Fewer lines than a page means the page starts at 0.
			return starts.get(starts.size() - mLineCount);
		}
		return 0;
	}

	/** 从start起一行能放下的字数（至少一个） */
	private int lineLength(int start, int paraEnd) {
		int n = mPaint.breakText(mText, start, paraEnd, true, mVisibleWidth, null);
		// breakText returns 0 when even one character is wider than the line. Forcing 1 keeps both
		// layout loops advancing.
		return Math.max(1, n);
	}

	public void onDraw(Canvas c) {
		if (mBgBitmap != null && !mBgBitmap.isRecycled()) {
			c.drawBitmap(mBgBitmap, 0, 0, null);
		} else {
			c.drawColor(mBgColor);
		}
		c.drawText(mFileName, MARGIN_WIDTH, MARGIN_HEIGHT + INFO_SIZE, mInfoPaint);
		int y = MARGIN_HEIGHT + INFO_SIZE * 2;
		for (String line : mLines) {
			y += mFontSize + LINE_SPACE;
			// Each baseline sits LINE_SPACE above the bottom of its slot. At size 40 the first
			// baseline is 20 + 40 + 48 - 8 = 100.
			c.drawText(line, MARGIN_WIDTH, y - LINE_SPACE, mPaint);
		}
		// Progress uses the page start, so bufBegin 1500 of 6000 characters prints 25.0%.
		float percent = mText.length() == 0 ? 0 : (float) bufBegin * 100 / mText.length();
		c.drawText(new DecimalFormat("#0.0").format(percent) + "%", MARGIN_WIDTH,
				mHeight - MARGIN_HEIGHT, mInfoPaint);
	}

	public void setBgBitmap(Bitmap bg) {
		if (mBgBitmap != null && mBgBitmap != bg) {
			// The replaced bitmap is recycled here, so the caller must not use it afterwards.
			mBgBitmap.recycle();
		}
		mBgBitmap = bg;
	}

	/** 0：白天（深色字） 1：夜间（浅色字） */
	public void setTextcolor(int mode) {
		if (mode == 1) {
			mTextColor = 0xff8a8a8a;
			mBgColor = 0xff1e1e1e;
		} else {
			mTextColor = 0xff333333;
			mBgColor = 0xfff5ecd7;
		}
		mPaint.setColor(mTextColor);
		mInfoPaint.setColor(mTextColor);
	}

	/** 不用背景图，换成纯色背景 */
	public void changBackGround(int color) {
		setBgBitmap(null);
		mBgColor = color;
	}

	public void destoryBGResource() {
		setBgBitmap(null);
	}
}
