/*
 * Formats a byte count as a KB, MB or GB string with two decimals, cut off rather than rounded;
 * negative sizes return null.
 */
package com.torreren.utils;

import java.math.BigDecimal;

public class GetCache
{
	/**
	 * 计算文件大小
	 * 
	 * @param size
	 *            文件大小(单位字节)
	 * @return KB/MB/GB
	 */
	public static String formatFileSize(long size)
	{
		int index = 0;
		String fileSizeString = null;
		if (size >= 1024 * 1024 * 1024)
		{
			index = String.valueOf(size / (1024 * 1024 * 1024f)).indexOf(".");
			// Appending "000" guarantees two digits after the point before the cut.
			fileSizeString = (String.valueOf(size / (1024 * 1024 * 1024f)) + "000")
					.substring(0, index + 3) + "GB";
		}
		else if (size >= 1024 * 1024)
		{
			index = String.valueOf(size / (1024 * 1024f)).indexOf(".");
			fileSizeString = (String.valueOf(size / (1024 * 1024f)) + "000")
					.substring(0, index + 3) + "MB";
		}
		else if (size > 0)
		{
			// BigDecimal avoids exponent form. For 1 byte, the float string is 9.765625E-4 but the
			// plain string here is 0.0009765625, giving "0.00KB".
			index = new BigDecimal(String.valueOf(size / (1024f))).toPlainString().indexOf(".");
			fileSizeString = (new BigDecimal(String.valueOf(size / (1024f))).toPlainString() + "000").substring(
					0, index + 3) + "KB";
		}
		else if (size == 0)
		{
			fileSizeString = "0KB";
		}
		return fileSizeString;
	}
}
