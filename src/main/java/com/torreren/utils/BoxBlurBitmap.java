/*
 * Blurs a bitmap with three rounds of a separable box blur and wraps the result in a new drawable,
 * leaving the source bitmap untouched. Each blur call averages every row and writes it transposed,
 * so two calls in a row cover rows, then columns, and restore the original orientation.
 */
package com.torreren.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 方框模糊：把音乐封面模糊后作为播放器背景。
 */
public class BoxBlurBitmap {

	/** 水平、竖直模糊半径 */
	private static final int RADIUS = 10;
	/** 模糊次数，越多越接近高斯模糊 */
	private static final int ITERATIONS = 3;

	@SuppressWarnings("deprecation")
	public static Drawable BoxBlurFilter(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] inPixels = new int[width * height];
		int[] outPixels = new int[width * height];
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.getPixels(inPixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < ITERATIONS; i++) {
			// 每次模糊一行并转置写出，两次即完成水平和竖直方向
			blur(inPixels, outPixels, width, height, RADIUS);
			blur(outPixels, inPixels, height, width, RADIUS);
		}
		bitmap.setPixels(inPixels, 0, width, 0, 0, width, height);
		return new BitmapDrawable(bitmap);
	}

	/**
	 * 对 in 的每一行做宽 2*radius+1 的滑动平均，结果转置写入 out（out 为 height 行 width 列的转置）。
	 */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		int tableSize = 2 * radius + 1;
		for (int y = 0; y < height; y++) {
			int inIndex = y * width;
			int outIndex = y;
			int ta = 0, tr = 0, tg = 0, tb = 0;
			for (int i = -radius; i <= radius; i++) {
				// Edges are clamped. With radius 10, the first window counts pixel 0 eleven times
				// plus pixels 1 to 10, and the sum is divided by 21.
				int rgb = in[inIndex + clamp(i, 0, width - 1)];
				ta += (rgb >> 24) & 0xff;
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}
			for (int x = 0; x < width; x++) {
				out[outIndex] = ((ta / tableSize) << 24) | ((tr / tableSize) << 16) | ((tg / tableSize) << 8) | (tb / tableSize);
				// After x is written, the window slides right: the next pixel is added and the
				// leftmost one subtracted, each index clamped to the row.
				int rgb1 = in[inIndex + Math.min(x + radius + 1, width - 1)];
				int rgb2 = in[inIndex + Math.max(x - radius, 0)];
				ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
				tr += ((rgb1 >> 16) & 0xff) - ((rgb2 >> 16) & 0xff);
				tg += ((rgb1 >> 8) & 0xff) - ((rgb2 >> 8) & 0xff);
				tb += (rgb1 & 0xff) - (rgb2 & 0xff);
				// Stepping by height writes out[x * height + y], the transposed position.
				outIndex += height;
			}
		}
	}

	private static int clamp(int x, int a, int b) {
		return x < a ? a : (x > b ? b : x);
	}
}
