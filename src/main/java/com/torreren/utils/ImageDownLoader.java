/*
 * Declares an empty class with the NewApi lint warning suppressed.
 */
package com.torreren.utils;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class ImageDownLoader
{
}
